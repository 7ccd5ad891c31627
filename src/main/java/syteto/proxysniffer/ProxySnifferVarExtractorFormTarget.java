package syteto.proxysniffer;

public class ProxySnifferVarExtractorFormTarget {
}
