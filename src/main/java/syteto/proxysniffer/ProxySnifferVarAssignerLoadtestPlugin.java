package syteto.proxysniffer;

public class ProxySnifferVarAssignerLoadtestPlugin {
}
