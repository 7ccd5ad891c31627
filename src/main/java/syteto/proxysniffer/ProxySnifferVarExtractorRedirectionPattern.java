package syteto.proxysniffer;

public class ProxySnifferVarExtractorRedirectionPattern {
}
