package syteto.proxysniffer;

public class ProxySnifferVarExtractorHttpStatusCode {
}
