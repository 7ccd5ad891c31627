package syteto.proxysniffer;

public class ProxySnifferVarExtractorResponseContent {
}
