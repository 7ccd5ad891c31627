package syteto.proxysniffer;

public class ProxyDataDump {
}
