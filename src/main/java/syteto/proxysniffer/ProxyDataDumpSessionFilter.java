package syteto.proxysniffer;

public class ProxyDataDumpSessionFilter {
}
