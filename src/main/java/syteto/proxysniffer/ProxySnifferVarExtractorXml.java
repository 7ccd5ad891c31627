package syteto.proxysniffer;

public class ProxySnifferVarExtractorXml {
}
