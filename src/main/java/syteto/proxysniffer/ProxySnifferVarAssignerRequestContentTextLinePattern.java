package syteto.proxysniffer;

public class ProxySnifferVarAssignerRequestContentTextLinePattern {
}
