package syteto.proxysniffer;

public class DPClientCertContainer {
}
