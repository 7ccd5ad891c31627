package syteto.proxysniffer;

public class ProxySnifferVarExtractorInlineScript {
}
