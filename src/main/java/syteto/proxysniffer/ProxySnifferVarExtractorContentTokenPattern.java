package syteto.proxysniffer;

public class ProxySnifferVarExtractorContentTokenPattern {
}
