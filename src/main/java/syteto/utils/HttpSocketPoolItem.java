/*
 * Wraps one open socket for a connection pool. The constructor takes the socket and the connect
 * and handshake times its caller measured, and builds 16 KB buffered streams on top of it,
 * optionally with a bandwidth limit below the buffers. It also turns the TLS session id into hex
 * text. The pool side uses the package-private members to count reuses, track the last use and
 * close the socket, while users read and write only through the two buffered streams. The nested
 * Throttle paces each direction by sleeping after every transfer until the bytes moved fit the
 * kbit/s rate.
 */
package syteto.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.SSLSocket;

/**
 * One network connection of an HttpSocketPool (plain or TLS, direct or tunnelled through a next
 * proxy) with its buffered streams and what was measured when it was opened.
 */
public class HttpSocketPoolItem {

    private String poolKey;
    private Socket socket;
    private BufferedInputStream in;
    private BufferedOutputStream out;
    /**
     * Incremented only by markReused, so it stays 0 for a connection used for the first time and
     * is n after n reuses.
     */
    private int reuseCount = 0;
    /**
     * Stays -1 unless the constructor gets a value; nothing in this class times the connect or the
     * handshake, it only keeps what the caller measured.
     */
    private long networkEstablishTime = -1;     // ms: TCP connect (and proxy CONNECT)
    private long sslHandshakeTime = -1;         // ms
    /**
     * Both timestamps start at construction, so an item that was never reused or returned reports
     * its creation time as its last use.
     */
    private long socketCreateTimestamp = System.currentTimeMillis();
    private long lastUseTimestamp = System.currentTimeMillis();
    private String sslSessionIdIaikFormat = null;

    /**
     * A bandwidth of 0 or less leaves that direction unthrottled. The throttling streams sit below
     * the 16384-byte buffers, so pacing applies to the bytes actually moved on the socket, in the
     * chunks the buffer asks for, not to each small read or write of the user.
     */
    HttpSocketPoolItem(String poolKey, Socket socket, long networkEstablishTime, long sslHandshakeTime, int downlinkBandwidth, int uplinkBandwidth) throws IOException {
        this.poolKey = poolKey;
        this.socket = socket;
        this.networkEstablishTime = networkEstablishTime;
        this.sslHandshakeTime = sslHandshakeTime;
        InputStream rawIn = socket.getInputStream();
        OutputStream rawOut = socket.getOutputStream();
        if (downlinkBandwidth > 0) rawIn = new ThrottledInputStream(rawIn, downlinkBandwidth);
        if (uplinkBandwidth > 0) rawOut = new ThrottledOutputStream(rawOut, uplinkBandwidth);
        in = new BufferedInputStream(rawIn, 16384);
        out = new BufferedOutputStream(rawOut, 16384);
        // For TLS the session id bytes become upper-case hex pairs joined by ':', e.g. bytes 0x0A
        // and 0xFF give "0A:FF". A null or empty id leaves the field null, as does a plain socket.
        if (socket instanceof SSLSocket) {
            byte[] id = ((SSLSocket) socket).getSession().getId();
            StringBuffer text = new StringBuffer();
            for (int i = 0; id != null && i < id.length; i++) {
                if (i > 0) text.append(':');
                text.append(String.format("%02X", id[i] & 0xff));
            }
            sslSessionIdIaikFormat = (text.length() == 0) ? null : text.toString();
        }
    }

    String getPoolKey() {
        return poolKey;
    }

    /**
     * Counts one more use of an existing connection and refreshes the last use time; markReturned
     * only refreshes the time, without counting.
     */
    void markReused() {
        reuseCount++;
        lastUseTimestamp = System.currentTimeMillis();
    }

    void markReturned() {
        lastUseTimestamp = System.currentTimeMillis();
    }

    long getLastUseTimestamp() {
        return lastUseTimestamp;
    }

    public BufferedInputStream getBufferedInputStream() {
        return in;
    }

    public BufferedOutputStream getBufferedOutputStream() {
        return out;
    }

    /**
     * 0 = new connection, n = used n times before.
     */
    public int getReuseCount() {
        return reuseCount;
    }

    public long getNetworkEstablishTime() {
        return networkEstablishTime;
    }

    public long getSSLHandshakeTime() {
        return sslHandshakeTime;
    }

    public long getSocketCreateTimestamp() {
        return socketCreateTimestamp;
    }

    /**
     * The TLS session id as upper case hex bytes separated by ':', null for a plain connection.
     */
    public String getSSLSessionIdIaikFormat() {
        return sslSessionIdIaikFormat;
    }

    public String getLocalTCPAddress() {
        return socket.getLocalAddress().getHostAddress();
    }

    public int getLocalTCPPort() {
        return socket.getLocalPort();
    }

    public String getRemoteTCPAddress() {
        return socket.getInetAddress().getHostAddress();
    }

    public int getRemoteTCPPort() {
        return socket.getPort();
    }

    public void setSoTimeout(int millis) throws SocketException {
        socket.setSoTimeout(millis);
    }

    public boolean isClosed() {
        return socket.isClosed();
    }

    /**
     * Closing the socket also closes its streams. The IOException is swallowed, so closing twice
     * or closing a broken connection never throws to the caller.
     */
    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    // --- limits the data rate: after each transfer wait until bytes/elapsed time is within the limit
    private static class Throttle {
        /**
         * bytesPerSecond comes from the kbit/s limit. startNanos marks the virtual start of a
         * transfer that ran without pause at exactly that rate, and bytes counts everything
         * transferred since creation.
         */
        private long bytesPerSecond;
        private long startNanos = System.nanoTime();
        private long bytes = 0;

        Throttle(int kbitPerSecond) {
            // kbit/s times 1000 over 8: e.g. 800 gives 100000 bytes per second and 1 gives 125.
            // The floor of 1 keeps the divisions in transferred from dividing by zero.
            bytesPerSecond = Math.max(1, kbitPerSecond * 1000L / 8);
        }

        void transferred(int count) throws IOException {
            // Idle time is the elapsed time beyond what the bytes so far needed at the rate.
            // Moving startNanos forward by it means a pause earns no burst allowance: after 1 s
            // without traffic at 100000 B/s, the next chunk is paced as if the pause never
            // happened.
            long idleNanos = System.nanoTime() - startNanos - bytes * 1000000000L / bytesPerSecond;
            if (idleNanos > 0) startNanos += idleNanos;     // time without transfer gives no credit
            bytes += count;
            // This is the time the total should have taken minus the time actually taken,
            // truncated to whole ms. The first 1460 bytes at 100000 B/s are due after 14.6 ms, so
            // right after them the thread sleeps 14 ms. A remainder below 1 ms causes no sleep and
            // is made up on a later call.
            long dueNanos = bytes * 1000000000L / bytesPerSecond;
            long waitMillis = (dueNanos - (System.nanoTime() - startNanos)) / 1000000L;
            if (waitMillis > 0) {
                try {
                    Thread.sleep(waitMillis);
                } catch (InterruptedException e) {
                    // The interrupt surfaces as InterruptedIOException, which is an IOException,
                    // so the stream's user sees a failed transfer.
                    throw new InterruptedIOException("bandwidth limit wait interrupted");
                }
            }
        }
    }

    private static class ThrottledInputStream extends FilterInputStream {
        private Throttle throttle;

        ThrottledInputStream(InputStream in, int kbitPerSecond) {
            super(in);
            throttle = new Throttle(kbitPerSecond);
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            // End of stream (-1) is not charged.
            if (b != -1) throttle.transferred(1);
            return b;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            // Each read asks for at most 1460 bytes, so one call never earns a wait for a large
            // block. Only a positive count is charged, so 0 or -1 pass through with no wait.
            int count = super.read(buffer, offset, Math.min(length, 1460));
            if (count > 0) throttle.transferred(count);
            return count;
        }
    }

    private static class ThrottledOutputStream extends FilterOutputStream {
        private Throttle throttle;

        ThrottledOutputStream(OutputStream out, int kbitPerSecond) {
            super(out);
            throttle = new Throttle(kbitPerSecond);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            throttle.transferred(1);
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            // Splits a large write into pieces of at most 1460 bytes and waits after each, e.g.
            // 4000 bytes go out as 1460, 1460 and 1080. Writing to out directly bypasses
            // FilterOutputStream's byte-by-byte array write.
            while (length > 0) {
                int count = Math.min(length, 1460);
                out.write(buffer, offset, count);
                throttle.transferred(count);
                offset += count;
                length -= count;
            }
        }
    }

}
