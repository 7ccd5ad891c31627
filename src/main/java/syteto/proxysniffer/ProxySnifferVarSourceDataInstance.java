package syteto.proxysniffer;

public class ProxySnifferVarSourceDataInstance {
}
