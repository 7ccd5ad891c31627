package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The header of an HTTP response as read from the server: the status line (element 0 of the
 * header vector) and the header fields, up to the empty line.
 */
public class HttpResponseHeader {

    private static final int MAX_LINE_LENGTH = 65536;

    private Vector<String> headerVector = new Vector<String>();
    private String httpProtocol = null;
    private int httpStatusCode = -1;
    private long firstByteNanos = -1;
    private int headerSize = 0;

    public HttpResponseHeader() {
    }

    /**
     * Reads the header. Throws EOFException if the server closes the connection before the
     * first byte, ProtocolViolation (an IOException) if the status line is not HTTP.
     */
    public HttpResponseHeader(BufferedInputStream in, Object log) throws IOException {
        int first = in.read();
        if (first == -1) {
            throw new EOFException("connection closed by server - no response header received");
        }
        firstByteNanos = System.nanoTime();
        headerSize = 0;
        String line = readLine(in, first);
        if (!line.startsWith("HTTP/")) {
            throw new HttpProtocolViolationException("invalid HTTP response status line: '" + Lib.truncateString(line, 100, "...") + "'");
        }
        StringTokenizer st = new StringTokenizer(line, " ");
        httpProtocol = st.nextToken();
        try {
            httpStatusCode = Integer.parseInt(st.nextToken());
        } catch (Exception e) {
            throw new HttpProtocolViolationException("invalid HTTP response status line: '" + line + "'");
        }
        headerVector.addElement(line);
        if (log != null) ((LogVectorInterface) log).log("<<< " + line);
        while (true) {
            line = readLine(in, -2);
            if (line.length() == 0) {
                break;
            }
            if (log != null) ((LogVectorInterface) log).log("<<< " + line);
            if ((line.startsWith(" ") || line.startsWith("\t")) && headerVector.size() > 1) {
                // continues the previous field (RFC 2616 section 2.2)
                headerVector.setElementAt(headerVector.lastElement() + " " + line.trim(), headerVector.size() - 1);
            } else {
                headerVector.addElement(line);
            }
        }
    }

    // --- a header line without CR LF; first is an already read byte (-2 = none)
    private String readLine(BufferedInputStream in, int first) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(128);
        int b = (first == -2) ? in.read() : first;
        while (b != '\n') {
            if (b == -1) {
                throw new EOFException("connection closed by server during receive of response header");
            }
            if (b != '\r') {
                buffer.write(b);
            }
            if (buffer.size() > MAX_LINE_LENGTH) {
                throw new HttpProtocolViolationException("response header line too long");
            }
            b = in.read();
            headerSize++;
        }
        headerSize++;
        return new String(buffer.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /**
     * A response that does not follow the HTTP protocol.
     */
    public static class HttpProtocolViolationException extends IOException {
        public HttpProtocolViolationException(String message) {
            super(message);
        }
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    /**
     * The header lines; element 0 is the status line.
     */
    public Vector<String> getHeaderVector() {
        return headerVector;
    }

    public long getFirstByteNanos() {
        return firstByteNanos;
    }

    public int getHeaderSize() {
        return headerSize;
    }

    /**
     * The value of the first header field of this name (case ignored), or null.
     */
    public String getHeaderField(String name) {
        Vector<String> values = getHeaderFields(name);
        return (values.size() == 0) ? null : values.elementAt(0);
    }

    /**
     * The values of all header fields of this name (e.g. Set-Cookie).
     */
    public Vector<String> getHeaderFields(String name) {
        Vector<String> values = new Vector<String>();
        for (int i = 1; i < headerVector.size(); i++) {
            String line = headerVector.elementAt(i);
            int offs = line.indexOf(':');
            if (offs > 0 && line.substring(0, offs).trim().equalsIgnoreCase(name)) {
                values.addElement(line.substring(offs + 1).trim());
            }
        }
        return values;
    }

    /**
     * The Content-Length, or -1 if the header field is missing or invalid.
     */
    public long getHeaderContentLength() {
        String value = getHeaderField("Content-Length");
        if (value == null) {
            return -1;
        }
        try {
            long length = Long.parseLong(value.trim());
            return (length < 0) ? -1 : length;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public boolean hasChunkedResponse() {
        String value = getHeaderField("Transfer-Encoding");
        return value != null && value.toLowerCase().indexOf("chunked") != -1;
    }

    /**
     * Whether the server keeps the connection open after this response: HTTP/1.1 unless
     * "Connection: close", HTTP/1.0 only with "Connection: keep-alive". proxyConnection also
     * reads the Proxy-Connection field of a proxy.
     */
    public boolean isKeepAlive(boolean proxyConnection) {
        String connection = getHeaderField("Connection");
        if (connection == null && proxyConnection) {
            connection = getHeaderField("Proxy-Connection");
        }
        if ("HTTP/1.1".equals(httpProtocol)) {
            return connection == null || !connection.equalsIgnoreCase("close");
        }
        return connection != null && connection.equalsIgnoreCase("keep-alive");
    }

    void writeObject(DataOutputStream dos) throws IOException {
        ObjectTransfer.writeObjectString(dos, "V5.4-I");
        ObjectTransfer.writeObjectStringVector(dos, headerVector);
        ObjectTransfer.writeObjectString(dos, httpProtocol);
        dos.writeInt(httpStatusCode);
        dos.writeInt(headerSize);
    }

    void readObject(DataInputStream dis) throws IOException {
        ObjectTransfer.readObjectString(dis);
        headerVector = ObjectTransfer.readObjectStringVector(dis);
        httpProtocol = ObjectTransfer.readObjectString(dis);
        httpStatusCode = dis.readInt();
        headerSize = dis.readInt();
    }

}
