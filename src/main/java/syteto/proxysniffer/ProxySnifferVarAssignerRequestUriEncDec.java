/*
 * Holds the settings of an assigner that puts its var's value into a CGI parameter of the request
 * URI, and writes and reads them after the base assigner's fields. The public constructor fixes
 * assigner type 20, and the protected ones let a subclass keep the same fields and stream layout
 * under its own type.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Assigns the value of its var to a URL (CGI) parameter of the request.
 * valueAction tells how the value is encoded before it is assigned (with valueActionCharset,
 * null = default charset).
 */
public class ProxySnifferVarAssignerRequestUriEncDec extends ProxySnifferVarAssignerDataInstance {

	private String cgiParamName;
	private int valueAction;
	private String valueActionCharset;

	/* for readObject */
	public ProxySnifferVarAssignerRequestUriEncDec() {
		// Leaves the three fields unset until readObject fills them from the stream.
		super(20);
	}

	/* for readObject of ProxySnifferVarAssignerRequestContentItemEncDec */
	protected ProxySnifferVarAssignerRequestUriEncDec(int assignerType) {
		super(assignerType);
	}

	public ProxySnifferVarAssignerRequestUriEncDec(String varName, long dataRecordId, String cgiParamName, int valueAction, String valueActionCharset) {
		// Delegates with type 20 so that the field assignment lives in one place shared with
		// subclasses.
		this(20, varName, dataRecordId, cgiParamName, valueAction, valueActionCharset);
	}

	protected ProxySnifferVarAssignerRequestUriEncDec(int assignerType, String varName, long dataRecordId, String cgiParamName, int valueAction, String valueActionCharset) {
		super(assignerType, varName, dataRecordId);
		this.cgiParamName = cgiParamName;
		this.valueAction = valueAction;
		this.valueActionCharset = valueActionCharset;
	}

	public String getCgiParamName() {
		return cgiParamName;
	}

	public int getValueAction() {
		return valueAction;
	}

	public String getValueActionCharset() {
		return valueActionCharset;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		// The order here is cgiParamName, valueAction, valueActionCharset. readObject reads them
		// in the same order, so changing one side breaks the other.
		ObjectTransfer.writeObjectString(dos, cgiParamName);
		dos.writeInt(valueAction);
		ObjectTransfer.writeObjectString(dos, valueActionCharset);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		cgiParamName = ObjectTransfer.readObjectString(dis);
		valueAction = dis.readInt();
		valueActionCharset = ObjectTransfer.readObjectString(dis);
	}
}
