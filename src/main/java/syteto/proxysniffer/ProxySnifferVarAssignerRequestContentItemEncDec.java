package syteto.proxysniffer;

public class ProxySnifferVarAssignerRequestContentItemEncDec {
}
