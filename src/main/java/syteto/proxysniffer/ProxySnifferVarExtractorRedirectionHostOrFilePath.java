package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Extracts a part of the redirection URL (Location header), e.g. the host or the file path.
 */
public class ProxySnifferVarExtractorRedirectionHostOrFilePath extends ProxySnifferVarExtractorDataInstance {

	private int extractUrlComponent;

	/* for readObject */
	public ProxySnifferVarExtractorRedirectionHostOrFilePath() {
		super(24);
	}

	public int getExtractUrlComponent() {
		return extractUrlComponent;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		dos.writeInt(extractUrlComponent);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		extractUrlComponent = dis.readInt();
	}
}
