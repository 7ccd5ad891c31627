/*
 * Same layout as the inline script assigner but with a plug-in's unique key: the base record, then
 * that key and the input parameter number, which only readObject sets.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Hands the value of its var to a load test plug-in as input parameter inputParamNr.
 */
public class ProxySnifferVarAssignerLoadtestPlugin extends ProxySnifferVarAssignerDataInstance {

	private String varSourceLoadtestPluginUniqueKey;
	private int inputParamNr;

	/* for readObject */
	public ProxySnifferVarAssignerLoadtestPlugin() {
		// Type 40 is the case that newInstance maps back to this class.
		super(40);
	}

	public String getVarSourceLoadtestPluginUniqueKey() {
		return varSourceLoadtestPluginUniqueKey;
	}

	public int getInputParamNr() {
		return inputParamNr;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		ObjectTransfer.writeObjectString(dos, varSourceLoadtestPluginUniqueKey);
		dos.writeInt(inputParamNr);
	}

	/**
	 * Reads in the exact order writeObject wrote, after the base fields, so a change to one side
	 * must be made on the other.
	 */
	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		varSourceLoadtestPluginUniqueKey = ObjectTransfer.readObjectString(dis);
		inputParamNr = dis.readInt();
	}
}
