package syteto.proxysniffer;

public class ProxyRecorderContext {
}
