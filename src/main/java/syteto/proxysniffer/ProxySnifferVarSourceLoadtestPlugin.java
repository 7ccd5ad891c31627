package syteto.proxysniffer;

public class ProxySnifferVarSourceLoadtestPlugin {
}
