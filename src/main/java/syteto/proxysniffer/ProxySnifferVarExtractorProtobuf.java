package syteto.proxysniffer;

public class ProxySnifferVarExtractorProtobuf {
}
