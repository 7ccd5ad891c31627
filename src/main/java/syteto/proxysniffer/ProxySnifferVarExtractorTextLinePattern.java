package syteto.proxysniffer;

public class ProxySnifferVarExtractorTextLinePattern {
}
