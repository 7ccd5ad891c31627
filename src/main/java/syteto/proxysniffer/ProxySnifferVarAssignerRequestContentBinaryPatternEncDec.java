package syteto.proxysniffer;

public class ProxySnifferVarAssignerRequestContentBinaryPatternEncDec {
}
