package syteto.utils;

/**
 * The SSL session cache statistic of a simulated user.
 */
public interface SSLSessionCacheStatisticInterface {

	public SSLSessionCacheStatistic getSSLSessionCacheStatistic();
}
