package syteto.proxysniffer;

public class ProxyMainThread {
}
