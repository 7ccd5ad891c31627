package syteto.proxysniffer;

public class ProxySnifferSocketWatchdog {
}
