package syteto.proxysniffer;

public class ProxySnifferVarExtractorResponseHeader {
}
