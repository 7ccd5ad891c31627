package syteto.proxysniffer;

public class ProxySnifferVarAssignerRequestXml {
}
