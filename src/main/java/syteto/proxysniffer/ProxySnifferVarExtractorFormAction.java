/*
 * Holds the settings of an extractor that takes a CGI parameter from an HTML form's action URL,
 * and serializes them after the base extractor fields. The protected constructor lets
 * ProxySnifferVarExtractorFormTarget keep the same fields and layout under type 11.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Extracts a CGI parameter of the action URL of an HTML form, selected by index
 * (formSelectorType 0) or by name (formSelectorType 1).
 */
public class ProxySnifferVarExtractorFormAction extends ProxySnifferVarExtractorDataInstance {

	private int formSelectorType;
	private int formIndex;
	private String formName;
	private String cgiParamName;

	/* for readObject */
	public ProxySnifferVarExtractorFormAction() {
		super(10);
	}

	/* for readObject of ProxySnifferVarExtractorFormTarget */
	protected ProxySnifferVarExtractorFormAction(int extractorType) {
		super(extractorType);
	}

	public int getFormSelectorType() {
		return formSelectorType;
	}

	public int getFormIndex() {
		return formIndex;
	}

	public String getFormName() {
		return formName;
	}

	public String getCgiParamName() {
		return cgiParamName;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		// Both formIndex and formName are written whatever formSelectorType is, so every record
		// has the same layout. readObject must read these four fields in this same order.
		dos.writeInt(formSelectorType);
		dos.writeInt(formIndex);
		ObjectTransfer.writeObjectString(dos, formName);
		ObjectTransfer.writeObjectString(dos, cgiParamName);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		formSelectorType = dis.readInt();
		formIndex = dis.readInt();
		formName = ObjectTransfer.readObjectString(dis);
		cgiParamName = ObjectTransfer.readObjectString(dis);
	}
}
