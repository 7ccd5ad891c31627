package syteto.proxysniffer;

public class ProxySnifferVarExtractorFormAction {
}
