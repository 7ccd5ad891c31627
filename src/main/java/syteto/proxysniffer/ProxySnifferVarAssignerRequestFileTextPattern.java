package syteto.proxysniffer;

public class ProxySnifferVarAssignerRequestFileTextPattern {
}
