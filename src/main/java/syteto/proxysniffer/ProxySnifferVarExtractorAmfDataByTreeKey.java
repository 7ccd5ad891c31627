/*
 * Holds the settings of the AMF extractor, which is type 60 in the base class's newInstance:
 * whether to read from the bodies or the headers, and which tree key to extract. writeObject and
 * readObject add the boolean and then the key after the base fields, in matching order.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Extracts the value of the AMF response element amfTreeKey (from the AMF bodies or headers).
 */
public class ProxySnifferVarExtractorAmfDataByTreeKey extends ProxySnifferVarExtractorDataInstance {

	private boolean extractFromBodies;
	private String amfTreeKey;

	/* for readObject */
	public ProxySnifferVarExtractorAmfDataByTreeKey() {
		super(60);
	}

	public boolean extractFromBodies() {
		return extractFromBodies;
	}

	public String getAmfTreeKey() {
		return amfTreeKey;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		dos.writeBoolean(extractFromBodies);
		ObjectTransfer.writeObjectString(dos, amfTreeKey);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		extractFromBodies = dis.readBoolean();
		amfTreeKey = ObjectTransfer.readObjectString(dis);
	}
}
