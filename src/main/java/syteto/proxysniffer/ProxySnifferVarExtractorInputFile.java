package syteto.proxysniffer;

public class ProxySnifferVarExtractorInputFile {
}
