package syteto.utils;

public class DNSCacheResolution {
}
