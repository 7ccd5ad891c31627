package syteto.utils;

public class SSLSessionCacheStatistic {
}
