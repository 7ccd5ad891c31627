package syteto.proxysniffer;

public class ConvertSessionToHAR {
}
