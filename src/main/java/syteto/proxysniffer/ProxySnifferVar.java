package syteto.proxysniffer;

public class ProxySnifferVar {
}
