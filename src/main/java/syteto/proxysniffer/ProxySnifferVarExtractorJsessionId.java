package syteto.proxysniffer;

public class ProxySnifferVarExtractorJsessionId {
}
