package syteto.proxysniffer;

public class ProxySnifferVarAssignerRequestHeaderTextPattern {
}
