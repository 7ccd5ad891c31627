package syteto.utils;

public class DNSCache {
}
