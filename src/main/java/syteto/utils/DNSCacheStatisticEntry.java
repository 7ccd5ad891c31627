package syteto.utils;

public class DNSCacheStatisticEntry {
}
