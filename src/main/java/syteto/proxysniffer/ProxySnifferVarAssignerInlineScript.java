package syteto.proxysniffer;

public class ProxySnifferVarAssignerInlineScript {
}
