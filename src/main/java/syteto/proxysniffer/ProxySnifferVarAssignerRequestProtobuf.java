/*
 * Holds a protobuf request assigner's data: which description file and message type decode the
 * request, which message of a delimited stream to pick, the field key and its protobuf Java type,
 * and how the var's value replaces the field. All eleven fields follow the base record in the
 * stream, and only readObject sets them.
 */
package syteto.proxysniffer;

import com.google.protobuf.Descriptors.FieldDescriptor.JavaType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Assigns the value of its var to a field (protobufKey) of a protobuf request message, as a whole
 * (assign method 1) or in place of replaceText (assign method 2). delimitedAlgorithm 0 = single
 * message, 1 = message at delimitedDirectIndex of a delimited stream.
 * valueAction tells how the value is encoded before it is assigned (with valueActionCharset,
 * null = default charset).
 */
public class ProxySnifferVarAssignerRequestProtobuf extends ProxySnifferVarAssignerDataInstance {

	private String protobufDesciptionFile;
	private String protobufMessageTypeName;
	private int delimitedAlgorithm;
	private int delimitedDirectIndex;
	private String protobufKey;
	/**
	 * The field's protobuf Java type, stored by enum constant name so that the stream holds only a
	 * string.
	 */
	private JavaType javaType;
	private int assignMethod;
	private String replaceText;
	private int replaceOccurrencePosition;
	private int valueAction;
	private String valueActionCharset;

	/* for readObject */
	public ProxySnifferVarAssignerRequestProtobuf() {
		// Type 25 is the case that newInstance maps to this class.
		super(25);
	}

	public String getProtobufDesciptionFile() {
		return protobufDesciptionFile;
	}

	public String getProtobufMessageTypeName() {
		return protobufMessageTypeName;
	}

	public int getDelimitedAlgorithm() {
		return delimitedAlgorithm;
	}

	public int getDelimitedDirectIndex() {
		return delimitedDirectIndex;
	}

	public String getProtobufKey() {
		return protobufKey;
	}

	public JavaType getJavaType() {
		return javaType;
	}

	public int getAssignMethod() {
		return assignMethod;
	}

	public String getReplaceText() {
		return replaceText;
	}

	public int getReplaceOccurrencePosition() {
		return replaceOccurrencePosition;
	}

	public int getValueAction() {
		return valueAction;
	}

	public String getValueActionCharset() {
		return valueActionCharset;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		ObjectTransfer.writeObjectString(dos, protobufDesciptionFile);
		ObjectTransfer.writeObjectString(dos, protobufMessageTypeName);
		// delimitedDirectIndex is written even for a single message (algorithm 0), so the sequence
		// of values does not depend on the algorithm.
		dos.writeInt(delimitedAlgorithm);
		dos.writeInt(delimitedDirectIndex);
		ObjectTransfer.writeObjectString(dos, protobufKey);
		// A null type is written as a null string, and readObject turns that back into null.
		ObjectTransfer.writeObjectString(dos, (javaType == null) ? null : javaType.name());
		dos.writeInt(assignMethod);
		ObjectTransfer.writeObjectString(dos, replaceText);
		dos.writeInt(replaceOccurrencePosition);
		dos.writeInt(valueAction);
		ObjectTransfer.writeObjectString(dos, valueActionCharset);
	}

	/**
	 * Reads the eleven values in writeObject's order; any mismatch shifts every later value of the
	 * var's stream.
	 */
	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		protobufDesciptionFile = ObjectTransfer.readObjectString(dis);
		protobufMessageTypeName = ObjectTransfer.readObjectString(dis);
		delimitedAlgorithm = dis.readInt();
		delimitedDirectIndex = dis.readInt();
		protobufKey = ObjectTransfer.readObjectString(dis);
		String javaTypeName = ObjectTransfer.readObjectString(dis);
		// For a name that is not a JavaType constant, JavaType.valueOf throws
		// IllegalArgumentException rather than IOException; the name must match exactly as
		// javaType.name() wrote it.
		javaType = (javaTypeName == null) ? null : JavaType.valueOf(javaTypeName);
		assignMethod = dis.readInt();
		replaceText = ObjectTransfer.readObjectString(dis);
		replaceOccurrencePosition = dis.readInt();
		valueAction = dis.readInt();
		valueActionCharset = ObjectTransfer.readObjectString(dis);
	}
}
