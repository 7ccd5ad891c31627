package syteto.proxysniffer;

public class ProxySnifferVarAssignerRequestContentTextPattern {
}
