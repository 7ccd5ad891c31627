package syteto.proxysniffer;

public class ProxySnifferVarExtractorUniqueHyperlink {
}
