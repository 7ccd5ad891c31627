package syteto.proxysniffer;

public class ProxyRecorderPluginHandler {
}
