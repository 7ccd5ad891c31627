package syteto.proxysniffer;

public class ProxySnifferVarAssignerRequestUriEncDec {
}
