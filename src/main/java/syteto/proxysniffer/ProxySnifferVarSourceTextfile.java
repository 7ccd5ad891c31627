package syteto.proxysniffer;

public class ProxySnifferVarSourceTextfile {
}
