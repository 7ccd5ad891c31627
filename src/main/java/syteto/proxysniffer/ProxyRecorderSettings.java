package syteto.proxysniffer;

public class ProxyRecorderSettings {
}
