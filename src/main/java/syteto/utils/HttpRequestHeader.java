package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The header of an HTTP request that HttpTestURL sends: the request line and the header fields,
 * together with the target (protocol, host, port) that the request goes to. The header fields
 * are kept as text lines "Name: value" in a Vector, so callers may add lines to it.
 */
public class HttpRequestHeader {

    private String protocol = "http";
    private String targetHost = null;
    private int targetPort = -1;
    private String httpRequestMethod = null;
    private String requestUri = null;
    private String httpVersion = "HTTP/1.1";
    private Vector<String> headerVector = new Vector<String>();

    public HttpRequestHeader() {
    }

    /**
     * headerText holds the request line and the header fields, separated by CR LF (a bare LF is
     * accepted too); an empty line ends it.
     */
    public HttpRequestHeader(String protocol, String targetHost, int targetPort, String headerText) throws IOException {
        this.protocol = protocol.toLowerCase();
        this.targetHost = targetHost;
        this.targetPort = targetPort;

        String[] lines = headerText.split("\r?\n", -1);
        int i = 0;
        while (i < lines.length && lines[i].trim().length() == 0) {
            i++;
        }
        if (i == lines.length) {
            throw new IOException("invalid HTTP request header - no request line");
        }
        StringTokenizer st = new StringTokenizer(lines[i], " ");
        if (st.countTokens() < 2) {
            throw new IOException("invalid HTTP request line: " + lines[i]);
        }
        httpRequestMethod = st.nextToken();
        requestUri = st.nextToken();
        if (st.hasMoreTokens()) {
            httpVersion = st.nextToken();
        }
        for (i++; i < lines.length; i++) {
            if (lines[i].length() == 0) {
                break;
            }
            headerVector.addElement(lines[i]);
        }
    }

    public HttpRequestHeader(HttpRequestHeader other) {
        this.protocol = other.protocol;
        this.targetHost = other.targetHost;
        this.targetPort = other.targetPort;
        this.httpRequestMethod = other.httpRequestMethod;
        this.requestUri = other.requestUri;
        this.httpVersion = other.httpVersion;
        this.headerVector = new Vector<String>(other.headerVector);
    }

    public String getHttpRequestMethod() {
        return httpRequestMethod;
    }

    public String getTargetHost() {
        return targetHost;
    }

    public int getTargetPort() {
        return targetPort;
    }

    public boolean useSSL() {
        return protocol.equals("https");
    }

    /**
     * A request line with an absolute URL ("GET http://host/path HTTP/1.1") is the form a proxy
     * receives.
     */
    public boolean isHttpProxyRequest() {
        String uri = requestUri.toLowerCase();
        return uri.startsWith("http://") || uri.startsWith("https://");
    }

    /**
     * The path and query of the request, also when the request line holds an absolute URL.
     */
    public String getTargetPath() {
        if (requestUri == null || !isHttpProxyRequest()) {
            return requestUri;
        }
        int offs = requestUri.indexOf('/', requestUri.indexOf("//") + 2);
        return (offs == -1) ? "/" : requestUri.substring(offs);
    }

    public Vector<String> getHeaderVector() {
        return headerVector;
    }

    /**
     * The value of the first header field of this name (case ignored), or null.
     */
    public String getHeaderField(String name) {
        for (int i = 0; i < headerVector.size(); i++) {
            String line = headerVector.elementAt(i);
            int offs = line.indexOf(':');
            if (offs > 0 && line.substring(0, offs).trim().equalsIgnoreCase(name)) {
                return line.substring(offs + 1).trim();
            }
        }
        return null;
    }

    /**
     * Replaces the value of the first header field of this name, or adds the field at the end.
     */
    public void setHeaderField(String name, String value) {
        for (int i = 0; i < headerVector.size(); i++) {
            String line = headerVector.elementAt(i);
            int offs = line.indexOf(':');
            if (offs > 0 && line.substring(0, offs).trim().equalsIgnoreCase(name)) {
                headerVector.setElementAt(name + ": " + value, i);
                return;
            }
        }
        headerVector.addElement(name + ": " + value);
    }

    /**
     * e.g. "GET http://www.example.com/index.html"; withDefaultPort adds the port also when it is
     * the default port of the protocol.
     */
    public String getUrlRequestInfoText(boolean withDefaultPort) {
        if (isHttpProxyRequest()) {
            return httpRequestMethod + " " + requestUri;
        }
        boolean defaultPort = (protocol.equals("http") && targetPort == 80) || (protocol.equals("https") && targetPort == 443);
        return httpRequestMethod + " " + protocol + "://" + targetHost + ((withDefaultPort || !defaultPort) ? ":" + targetPort : "") + requestUri;
    }

    /**
     * The header as sent. absoluteUri puts the full URL into the request line (request to a
     * proxy). Characters above 0xFF are sent as UTF-8, all others as one byte each.
     */
    public byte[] getHeaderBytes(boolean absoluteUri) {
        StringBuffer buffer = new StringBuffer(512);
        buffer.append(httpRequestMethod + " ");
        if (absoluteUri && !isHttpProxyRequest()) {
            buffer.append(protocol + "://" + targetHost + ":" + targetPort);
        }
        buffer.append(requestUri + " " + httpVersion + "\r\n");
        for (int i = 0; i < headerVector.size(); i++) {
            buffer.append(headerVector.elementAt(i) + "\r\n");
        }
        buffer.append("\r\n");
        String text = buffer.toString();
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > 0xFF) {
                return text.getBytes(StandardCharsets.UTF_8);
            }
        }
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    @Override
    public String toString() {
        return new String(getHeaderBytes(false), StandardCharsets.ISO_8859_1);
    }

    void writeObject(DataOutputStream dos) throws IOException {
        ObjectTransfer.writeObjectString(dos, "V5.4-I");
        ObjectTransfer.writeObjectString(dos, protocol);
        ObjectTransfer.writeObjectString(dos, targetHost);
        dos.writeInt(targetPort);
        ObjectTransfer.writeObjectString(dos, httpRequestMethod);
        ObjectTransfer.writeObjectString(dos, requestUri);
        ObjectTransfer.writeObjectString(dos, httpVersion);
        ObjectTransfer.writeObjectStringVector(dos, headerVector);
    }

    void readObject(DataInputStream dis) throws IOException {
        ObjectTransfer.readObjectString(dis);
        protocol = ObjectTransfer.readObjectString(dis);
        targetHost = ObjectTransfer.readObjectString(dis);
        targetPort = dis.readInt();
        httpRequestMethod = ObjectTransfer.readObjectString(dis);
        requestUri = ObjectTransfer.readObjectString(dis);
        httpVersion = ObjectTransfer.readObjectString(dis);
        headerVector = ObjectTransfer.readObjectStringVector(dis);
    }

}
