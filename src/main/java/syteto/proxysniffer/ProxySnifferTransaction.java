package syteto.proxysniffer;

public class ProxySnifferTransaction {
}
