package syteto.proxysniffer;

public class ProxySnifferListenerHandler {
}
