package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Assigns the value of its var to a parameter of the (form-encoded) request content.
 * valueAction tells how the value is encoded before it is assigned (with valueActionCharset,
 * null = default charset).
 */
public class ProxySnifferVarAssignerRequestContentItemEncDec extends ProxySnifferVarAssignerDataInstance {

	private String paramName;
	private int valueAction;
	private String valueActionCharset;

	/* for readObject */
	public ProxySnifferVarAssignerRequestContentItemEncDec() {
		super(21);
	}

	public ProxySnifferVarAssignerRequestContentItemEncDec(String varName, long dataRecordId, String paramName, int valueAction, String valueActionCharset) {
		super(21, varName, dataRecordId);
		this.paramName = paramName;
		this.valueAction = valueAction;
		this.valueActionCharset = valueActionCharset;
	}

	public String getParamName() {
		return paramName;
	}

	public int getValueAction() {
		return valueAction;
	}

	public String getValueActionCharset() {
		return valueActionCharset;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		ObjectTransfer.writeObjectString(dos, paramName);
		dos.writeInt(valueAction);
		ObjectTransfer.writeObjectString(dos, valueActionCharset);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		paramName = ObjectTransfer.readObjectString(dis);
		valueAction = dis.readInt();
		valueActionCharset = ObjectTransfer.readObjectString(dis);
	}
}
