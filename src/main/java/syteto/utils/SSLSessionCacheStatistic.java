package syteto.utils;

/**
 * Counts the TLS handshakes of a socket pool: new sessions (full handshake) and resumed
 * sessions taken from the session cache.
 */
public class SSLSessionCacheStatistic {

    private long newSSLSessionCount = 0;
    private long reusedSSLSessionCount = 0;

    public SSLSessionCacheStatistic() {
    }

    public synchronized void addSSLSession(boolean reused) {
        if (reused) {
            reusedSSLSessionCount++;
        } else {
            newSSLSessionCount++;
        }
    }

    public synchronized long getNewSSLSessionCount() {
        return newSSLSessionCount;
    }

    public synchronized long getReusedSSLSessionCount() {
        return reusedSSLSessionCount;
    }

    /** a copy of the counts so far, to be added to the result */
    public synchronized SSLSessionCacheStatistic getSSLSessionCacheStatisticResult() {
        SSLSessionCacheStatistic result = new SSLSessionCacheStatistic();
        result.newSSLSessionCount = newSSLSessionCount;
        result.reusedSSLSessionCount = reusedSSLSessionCount;
        return result;
    }

    public synchronized void reset() {
        newSSLSessionCount = 0;
        reusedSSLSessionCount = 0;
    }

}
