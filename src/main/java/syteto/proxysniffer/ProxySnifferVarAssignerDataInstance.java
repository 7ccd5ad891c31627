package syteto.proxysniffer;

public class ProxySnifferVarAssignerDataInstance {
}
