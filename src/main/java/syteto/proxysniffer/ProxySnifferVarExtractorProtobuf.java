/*
 * Holds the settings of a protobuf response extractor and serializes them after the base extractor
 * fields. The six constructors differ only in which private setters they call. Each one calls
 * setMessage, some then call setDirectIndex or setFindTextPattern to move the delimited algorithm
 * away from 0, and only the string-field ones call setTokenExtraction. Fields a constructor does
 * not touch keep their initializer defaults, and an instance made for readObject also holds those
 * defaults until readObject overwrites every field.
 */
package syteto.proxysniffer;

import com.google.protobuf.Descriptors.FieldDescriptor.JavaType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Extracts the value of a field (protobufKey) of a protobuf response message, described by a
 * protobuf description file of the external resources. delimitedAlgorithm 0 = single message,
 * 1 = message at delimitedDirectIndex of a delimited stream, 2 = the message found by a text
 * pattern (plus an index offset). A string field can be taken as a whole (extract method 1) or
 * as one token split by delimiterChars (tokenTrim 1 = trimmed).
 */
public class ProxySnifferVarExtractorProtobuf extends ProxySnifferVarExtractorDataInstance {

	private String protobufDesciptionFile;
	private String protobufMessageTypeName;
	/**
	 * Stays 0 unless setDirectIndex sets it to 1 or setFindTextPattern sets it to 2; no
	 * constructor calls both.
	 */
	private int delimitedAlgorithm = 0;
	/**
	 * -1 means no index, and it stays -1 under algorithms 0 and 2.
	 */
	private int delimitedDirectIndex = -1;
	private String delimitedFindTextPattern = null;
	private int delimitedFindTextPatternIndexOffset = 0;
	private String protobufKey;
	/**
	 * Defaults to STRING. The non-string constructors replace it with the given type, and
	 * readObject can set it to null.
	 */
	private JavaType javaType = JavaType.STRING;
	/**
	 * These token defaults stay in force for every non-string field, because those constructors
	 * never call setTokenExtraction: extract method 1, no delimiters, token 0, no trim.
	 */
	private int extractMethod = 1;
	private String delimiterChars = null;
	private int tokenNumber = 0;
	private int tokenTrim = 0;

	/* for readObject */
	public ProxySnifferVarExtractorProtobuf() {
		super(28);
	}

	/* string field of a single message */
	public ProxySnifferVarExtractorProtobuf(String varName, String varSourceKey, String protobufDesciptionFile, String protobufMessageTypeName, String protobufKey, int extractMethod, String delimiterChars, int tokenNumber, int tokenTrim, String recordedValue) {
		super(28, varName, varSourceKey, recordedValue);
		setMessage(protobufDesciptionFile, protobufMessageTypeName, protobufKey, JavaType.STRING);
		setTokenExtraction(extractMethod, delimiterChars, tokenNumber, tokenTrim);
	}

	/* non-string field of a single message */
	public ProxySnifferVarExtractorProtobuf(String varName, String varSourceKey, String protobufDesciptionFile, String protobufMessageTypeName, String protobufKey, JavaType javaType, String recordedValue) {
		super(28, varName, varSourceKey, recordedValue);
		setMessage(protobufDesciptionFile, protobufMessageTypeName, protobufKey, javaType);
	}

	/* string field of the message at an index of a delimited stream */
	public ProxySnifferVarExtractorProtobuf(String varName, String varSourceKey, String protobufDesciptionFile, String protobufMessageTypeName, int delimitedDirectIndex, String protobufKey, int extractMethod, String delimiterChars, int tokenNumber, int tokenTrim, String recordedValue) {
		super(28, varName, varSourceKey, recordedValue);
		setMessage(protobufDesciptionFile, protobufMessageTypeName, protobufKey, JavaType.STRING);
		// For example, delimitedDirectIndex 3 gives delimitedAlgorithm 1 and index 3, while
		// delimitedFindTextPattern stays null and its offset stays 0.
		setDirectIndex(delimitedDirectIndex);
		setTokenExtraction(extractMethod, delimiterChars, tokenNumber, tokenTrim);
	}

	/* string field of the message found by a text pattern in a delimited stream */
	public ProxySnifferVarExtractorProtobuf(String varName, String varSourceKey, String protobufDesciptionFile, String protobufMessageTypeName, String delimitedFindTextPattern, int delimitedFindTextPatternIndexOffset, String protobufKey, int extractMethod, String delimiterChars, int tokenNumber, int tokenTrim, String recordedValue) {
		super(28, varName, varSourceKey, recordedValue);
		setMessage(protobufDesciptionFile, protobufMessageTypeName, protobufKey, JavaType.STRING);
		// Sets algorithm 2 and leaves delimitedDirectIndex at -1, so a reader must check
		// delimitedAlgorithm before relying on either index field.
		setFindTextPattern(delimitedFindTextPattern, delimitedFindTextPatternIndexOffset);
		setTokenExtraction(extractMethod, delimiterChars, tokenNumber, tokenTrim);
	}

	/* non-string field of the message at an index of a delimited stream */
	public ProxySnifferVarExtractorProtobuf(String varName, String varSourceKey, String protobufDesciptionFile, String protobufMessageTypeName, int delimitedDirectIndex, String protobufKey, JavaType javaType, String recordedValue) {
		super(28, varName, varSourceKey, recordedValue);
		setMessage(protobufDesciptionFile, protobufMessageTypeName, protobufKey, javaType);
		setDirectIndex(delimitedDirectIndex);
	}

	/* non-string field of the message found by a text pattern in a delimited stream */
	public ProxySnifferVarExtractorProtobuf(String varName, String varSourceKey, String protobufDesciptionFile, String protobufMessageTypeName, String delimitedFindTextPattern, int delimitedFindTextPatternIndexOffset, String protobufKey, JavaType javaType, String recordedValue) {
		super(28, varName, varSourceKey, recordedValue);
		setMessage(protobufDesciptionFile, protobufMessageTypeName, protobufKey, javaType);
		setFindTextPattern(delimitedFindTextPattern, delimitedFindTextPatternIndexOffset);
	}

	/**
	 * Called by all six constructors, so each one sets the description file, the message type, the
	 * field key and the Java type.
	 */
	private void setMessage(String protobufDesciptionFile, String protobufMessageTypeName, String protobufKey, JavaType javaType) {
		this.protobufDesciptionFile = protobufDesciptionFile;
		this.protobufMessageTypeName = protobufMessageTypeName;
		this.protobufKey = protobufKey;
		this.javaType = javaType;
	}

	private void setDirectIndex(int delimitedDirectIndex) {
		this.delimitedAlgorithm = 1;
		this.delimitedDirectIndex = delimitedDirectIndex;
	}

	private void setFindTextPattern(String delimitedFindTextPattern, int delimitedFindTextPatternIndexOffset) {
		this.delimitedAlgorithm = 2;
		this.delimitedFindTextPattern = delimitedFindTextPattern;
		this.delimitedFindTextPatternIndexOffset = delimitedFindTextPatternIndexOffset;
	}

	/**
	 * Only the three string-field constructors call this.
	 */
	private void setTokenExtraction(int extractMethod, String delimiterChars, int tokenNumber, int tokenTrim) {
		this.extractMethod = extractMethod;
		this.delimiterChars = delimiterChars;
		this.tokenNumber = tokenNumber;
		this.tokenTrim = tokenTrim;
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

	public String getDelimitedFindTextPattern() {
		return delimitedFindTextPattern;
	}

	public int getDelimitedFindTextPatternIndexOffset() {
		return delimitedFindTextPatternIndexOffset;
	}

	public String getProtobufKey() {
		return protobufKey;
	}

	public JavaType getJavaType() {
		return javaType;
	}

	public int getExtractMethod() {
		return extractMethod;
	}

	public String getDelimiterChars() {
		return delimiterChars;
	}

	public int getTokenNumber() {
		return tokenNumber;
	}

	public int getTokenTrim() {
		return tokenTrim;
	}

	/**
	 * True only for tokenTrim 1; any other value, such as 0 or 2, counts as untrimmed.
	 */
	public boolean isTokenTrim() {
		return tokenTrim == 1;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		ObjectTransfer.writeObjectString(dos, protobufDesciptionFile);
		ObjectTransfer.writeObjectString(dos, protobufMessageTypeName);
		dos.writeInt(delimitedAlgorithm);
		dos.writeInt(delimitedDirectIndex);
		ObjectTransfer.writeObjectString(dos, delimitedFindTextPattern);
		dos.writeInt(delimitedFindTextPatternIndexOffset);
		ObjectTransfer.writeObjectString(dos, protobufKey);
		// The enum is stored by its name, so renaming a JavaType constant would make records
		// already written unreadable. A null type is written as a null string.
		ObjectTransfer.writeObjectString(dos, (javaType == null) ? null : javaType.name());
		dos.writeInt(extractMethod);
		ObjectTransfer.writeObjectString(dos, delimiterChars);
		dos.writeInt(tokenNumber);
		dos.writeInt(tokenTrim);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		protobufDesciptionFile = ObjectTransfer.readObjectString(dis);
		protobufMessageTypeName = ObjectTransfer.readObjectString(dis);
		// Fields are read in the order writeObject writes them, so an extra or missing field on
		// either side shifts every later read.
		delimitedAlgorithm = dis.readInt();
		delimitedDirectIndex = dis.readInt();
		delimitedFindTextPattern = ObjectTransfer.readObjectString(dis);
		delimitedFindTextPatternIndexOffset = dis.readInt();
		protobufKey = ObjectTransfer.readObjectString(dis);
		String javaTypeName = ObjectTransfer.readObjectString(dis);
		// JavaType.valueOf throws IllegalArgumentException, not IOException, for a name that is
		// not a constant of the enum.
		javaType = (javaTypeName == null) ? null : JavaType.valueOf(javaTypeName);
		extractMethod = dis.readInt();
		delimiterChars = ObjectTransfer.readObjectString(dis);
		tokenNumber = dis.readInt();
		tokenTrim = dis.readInt();
	}
}
