package syteto.proxysniffer;

public class ProxySnifferVarAssignerRequestProtobuf {
}
