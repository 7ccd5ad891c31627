package syteto.proxysniffer;

public class ProxySnifferVarSourceUserInputField {
}
