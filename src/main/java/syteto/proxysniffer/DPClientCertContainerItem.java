package syteto.proxysniffer;

public class DPClientCertContainerItem {
}
