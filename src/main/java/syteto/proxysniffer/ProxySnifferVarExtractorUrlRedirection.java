package syteto.proxysniffer;

public class ProxySnifferVarExtractorUrlRedirection {
}
