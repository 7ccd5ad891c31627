package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Extracts the value of an XML element at xmlPath (its attribute attributeName if not null), as a
 * whole (extract method 1) or one token split by delimiterChars. JSON content is converted to
 * XML first when extractFromJsonData is set.
 */
public class ProxySnifferVarExtractorXml extends ProxySnifferVarExtractorDataInstance {

	private String xmlPath;
	private int occurrenceCount;
	private String attributeName;
	private int extractMethod;
	private String delimiterChars;
	private int tokenNumber;
	private boolean tokenTrim;
	private boolean extractFromJsonData;

	/* for readObject */
	public ProxySnifferVarExtractorXml() {
		super(23);
	}

	public String getXmlPath() {
		return xmlPath;
	}

	public int getOccurrenceCount() {
		return occurrenceCount;
	}

	public String getAttributeName() {
		return attributeName;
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

	public boolean isTokenTrim() {
		return tokenTrim;
	}

	public boolean doExtractFromJsonData() {
		return extractFromJsonData;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		ObjectTransfer.writeObjectString(dos, xmlPath);
		dos.writeInt(occurrenceCount);
		ObjectTransfer.writeObjectString(dos, attributeName);
		dos.writeInt(extractMethod);
		ObjectTransfer.writeObjectString(dos, delimiterChars);
		dos.writeInt(tokenNumber);
		dos.writeBoolean(tokenTrim);
		dos.writeBoolean(extractFromJsonData);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		xmlPath = ObjectTransfer.readObjectString(dis);
		occurrenceCount = dis.readInt();
		attributeName = ObjectTransfer.readObjectString(dis);
		extractMethod = dis.readInt();
		delimiterChars = ObjectTransfer.readObjectString(dis);
		tokenNumber = dis.readInt();
		tokenTrim = dis.readBoolean();
		extractFromJsonData = dis.readBoolean();
	}
}
