package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base of the var assigners: an assigner puts the value of its var into a recorded request
 * (dataRecordId) or hands it to an inline script or load test plug-in. The assigner type tells
 * the subclass: 11 request content text line pattern, 13 request content text pattern,
 * 14 request file text pattern, 18 request header, 20 request URI parameter, 21 request content
 * item, 22 request header text pattern, 23 request XML, 24 request binary pattern, 25 request
 * protobuf, 30 request AMF data by id, 40 load test plug-in, 41 inline script.
 */
public abstract class ProxySnifferVarAssignerDataInstance {

	private String uniqueKey = null;
	private int assignerType;
	private String varName = null;
	/* -1 = not bound to a data record */
	private long dataRecordId = -1;

	protected ProxySnifferVarAssignerDataInstance(int assignerType) {
		this.assignerType = assignerType;
	}

	protected ProxySnifferVarAssignerDataInstance(int assignerType, String varName, long dataRecordId) {
		this.assignerType = assignerType;
		this.varName = varName;
		this.dataRecordId = dataRecordId;
		this.uniqueKey = ProxySnifferVar.newUniqueKey("assigner");
	}

	/* an empty assigner of the given type, for readObject */
	static ProxySnifferVarAssignerDataInstance newInstance(int assignerType) throws IOException {
		switch (assignerType) {
			case 11: return new ProxySnifferVarAssignerRequestContentTextLinePattern();
			case 13: return new ProxySnifferVarAssignerRequestContentTextPattern();
			case 14: return new ProxySnifferVarAssignerRequestFileTextPattern();
			case 18: return new ProxySnifferVarAssignerRequestHeader();
			case 20: return new ProxySnifferVarAssignerRequestUriEncDec();
			case 21: return new ProxySnifferVarAssignerRequestContentItemEncDec();
			case 22: return new ProxySnifferVarAssignerRequestHeaderTextPattern();
			case 23: return new ProxySnifferVarAssignerRequestXml();
			case 24: return new ProxySnifferVarAssignerRequestContentBinaryPatternEncDec();
			case 25: return new ProxySnifferVarAssignerRequestProtobuf();
			case 30: return new ProxySnifferVarAssignerRequestAmfDataById();
			case 40: return new ProxySnifferVarAssignerLoadtestPlugin();
			case 41: return new ProxySnifferVarAssignerInlineScript();
			default: throw new IOException("invalid var assigner type: " + assignerType);
		}
	}

	public String getUniqueKey() {
		return uniqueKey;
	}

	public int getAssignerType() {
		return assignerType;
	}

	public String getVarName() {
		return varName;
	}

	public long getDataRecordId() {
		return dataRecordId;
	}

	/* the assigner type is written by the var in front of this record */
	public void writeObject(DataOutputStream dos) throws IOException {
		ObjectTransfer.writeObjectString(dos, uniqueKey);
		ObjectTransfer.writeObjectString(dos, varName);
		dos.writeLong(dataRecordId);
	}

	public void readObject(DataInputStream dis) throws IOException {
		uniqueKey = ObjectTransfer.readObjectString(dis);
		varName = ObjectTransfer.readObjectString(dis);
		dataRecordId = dis.readLong();
	}
}
