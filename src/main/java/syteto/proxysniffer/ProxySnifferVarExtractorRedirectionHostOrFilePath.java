package syteto.proxysniffer;

public class ProxySnifferVarExtractorRedirectionHostOrFilePath {
}
