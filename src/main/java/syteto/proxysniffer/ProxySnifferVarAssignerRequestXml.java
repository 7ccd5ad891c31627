package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Assigns the value of its var to an XML (or JSON) request element at xmlPath (its attribute
 * attributeName if assignAttribute), as a whole (assign method 1) or in place of replaceText.
 * reordedValue is the recorded value.
 * valueAction tells how the value is encoded before it is assigned (with valueActionCharset,
 * null = default charset).
 */
public class ProxySnifferVarAssignerRequestXml extends ProxySnifferVarAssignerDataInstance {

	private String xmlPath;
	private int occurrenceCount;
	private boolean assignAttribute;
	private String attributeName;
	private int assignMethod;
	private String replaceText;
	private int replaceOccurrencePosition;
	private String reordedValue;
	private boolean removeAllCrLfFromRequest;
	private int valueAction;
	private String valueActionCharset;

	/* for readObject */
	public ProxySnifferVarAssignerRequestXml() {
		super(23);
	}

	public String getXmlPath() {
		return xmlPath;
	}

	public int getOccurrenceCount() {
		return occurrenceCount;
	}

	public boolean assignAttribute() {
		return assignAttribute;
	}

	public String getAttributeName() {
		return attributeName;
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

	public String getReordedValue() {
		return reordedValue;
	}

	public boolean getRemoveAllCrLfFromRequest() {
		return removeAllCrLfFromRequest;
	}

	public int getValueAction() {
		return valueAction;
	}

	public String getValueActionCharset() {
		return valueActionCharset;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		ObjectTransfer.writeObjectString(dos, xmlPath);
		dos.writeInt(occurrenceCount);
		dos.writeBoolean(assignAttribute);
		ObjectTransfer.writeObjectString(dos, attributeName);
		dos.writeInt(assignMethod);
		ObjectTransfer.writeObjectString(dos, replaceText);
		dos.writeInt(replaceOccurrencePosition);
		ObjectTransfer.writeObjectString(dos, reordedValue);
		dos.writeBoolean(removeAllCrLfFromRequest);
		dos.writeInt(valueAction);
		ObjectTransfer.writeObjectString(dos, valueActionCharset);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		xmlPath = ObjectTransfer.readObjectString(dis);
		occurrenceCount = dis.readInt();
		assignAttribute = dis.readBoolean();
		attributeName = ObjectTransfer.readObjectString(dis);
		assignMethod = dis.readInt();
		replaceText = ObjectTransfer.readObjectString(dis);
		replaceOccurrencePosition = dis.readInt();
		reordedValue = ObjectTransfer.readObjectString(dis);
		removeAllCrLfFromRequest = dis.readBoolean();
		valueAction = dis.readInt();
		valueActionCharset = ObjectTransfer.readObjectString(dis);
	}
}
