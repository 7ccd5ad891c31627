package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Takes the value of its var from output parameter outputParameterNr of a load test plug-in.
 */
public class ProxySnifferVarExtractorLoadtestPlugin extends ProxySnifferVarExtractorDataInstance {

	private int outputParameterNr;

	/* for readObject */
	public ProxySnifferVarExtractorLoadtestPlugin() {
		super(70);
	}

	public int getOutputParameterNr() {
		return outputParameterNr;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		dos.writeInt(outputParameterNr);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		outputParameterNr = dis.readInt();
	}
}
