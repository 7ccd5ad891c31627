package syteto.utils;

public class DNSHosts {
}
