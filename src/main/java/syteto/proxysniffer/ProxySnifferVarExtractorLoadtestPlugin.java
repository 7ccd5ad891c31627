package syteto.proxysniffer;

public class ProxySnifferVarExtractorLoadtestPlugin {
}
