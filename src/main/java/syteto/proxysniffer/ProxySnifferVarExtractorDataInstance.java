package syteto.proxysniffer;

public class ProxySnifferVarExtractorDataInstance {
}
