package syteto.proxysniffer;

public class ProxySnifferVarSourceHandler {
}
