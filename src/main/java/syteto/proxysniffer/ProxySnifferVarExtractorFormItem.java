package syteto.proxysniffer;

public class ProxySnifferVarExtractorFormItem {
}
