package syteto.utils;

public class DNSCacheStatistic {
}
