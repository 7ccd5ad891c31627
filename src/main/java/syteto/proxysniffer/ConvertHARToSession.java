package syteto.proxysniffer;

public class ConvertHARToSession {
}
