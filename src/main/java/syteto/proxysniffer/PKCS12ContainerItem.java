package syteto.proxysniffer;

public class PKCS12ContainerItem {
}
