package syteto.proxysniffer;

public class ProxyRecorderPluginURLContext {
}
