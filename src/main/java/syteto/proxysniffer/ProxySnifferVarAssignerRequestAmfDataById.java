package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Assigns the value of its var to the AMF data element uniqueAmfId of the request (in the AMF
 * bodies or, if assignToBodies is false, in the AMF headers).
 */
public class ProxySnifferVarAssignerRequestAmfDataById extends ProxySnifferVarAssignerDataInstance {

	private boolean assignToBodies;
	private int uniqueAmfId;

	/* for readObject */
	public ProxySnifferVarAssignerRequestAmfDataById() {
		super(30);
	}

	public boolean assignToBodies() {
		return assignToBodies;
	}

	public int getUniqueAmfId() {
		return uniqueAmfId;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		dos.writeBoolean(assignToBodies);
		dos.writeInt(uniqueAmfId);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		assignToBodies = dis.readBoolean();
		uniqueAmfId = dis.readInt();
	}
}
