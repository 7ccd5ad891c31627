package syteto.proxysniffer;

public class ProxySnifferVarSourceInlineScript {
}
