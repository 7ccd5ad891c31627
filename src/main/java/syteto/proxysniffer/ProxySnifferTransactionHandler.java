package syteto.proxysniffer;

public class ProxySnifferTransactionHandler {
}
