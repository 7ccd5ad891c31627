package syteto.proxysniffer;

public class ProxySnifferWindowThread {
}
