package syteto.proxysniffer;

public class ProxySnifferVarAssignerRequestAmfDataById {
}
