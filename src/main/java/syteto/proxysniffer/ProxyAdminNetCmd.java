package syteto.proxysniffer;

public class ProxyAdminNetCmd {
}
