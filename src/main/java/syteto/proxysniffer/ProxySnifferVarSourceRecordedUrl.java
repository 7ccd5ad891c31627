package syteto.proxysniffer;

public class ProxySnifferVarSourceRecordedUrl {
}
