package syteto.proxysniffer;

public class ProxySnifferVarExtractorAmfDataByTreeKey {
}
