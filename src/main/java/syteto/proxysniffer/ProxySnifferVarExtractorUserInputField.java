package syteto.proxysniffer;

public class ProxySnifferVarExtractorUserInputField {
}
