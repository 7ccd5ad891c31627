package syteto.femtowebserver.httpd;

import java.io.IOException;
import java.net.Socket;

/**
 * Set by class name (Httpd.setConnectionAdapterClass): turns every accepted connection into the
 * socket that the server reads the requests from, for example an SSL socket layered over it.
 */
public interface HttpdConnectionAdapterInterface {

	public Socket adaptConnection(Socket socket) throws IOException;

}
