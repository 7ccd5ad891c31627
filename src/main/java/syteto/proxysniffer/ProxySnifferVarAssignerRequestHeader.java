package syteto.proxysniffer;

public class ProxySnifferVarAssignerRequestHeader {
}
