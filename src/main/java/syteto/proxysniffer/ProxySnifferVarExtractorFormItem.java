/*
 * Holds the settings of an extractor that takes the value of an HTML form item, or of one of its
 * options, and serializes them after the base extractor fields in a fixed order that readObject
 * mirrors.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Extracts the value of an HTML form item, or of one of its options (selected by index,
 * formOptionExtractType 0, or by text, formOptionExtractType 1).
 */
public class ProxySnifferVarExtractorFormItem extends ProxySnifferVarExtractorDataInstance {

	private int formSelectorType;
	private int formIndex;
	private String formName;
	private String formParamName;
	/**
	 * Chooses between the form item itself and one of its options. formOptionExtractType then
	 * picks either formOptionIndex or formOptionText.
	 */
	private boolean useFormOption;
	private int formOptionExtractType;
	private int formOptionIndex;
	private String formOptionText;

	/* for readObject */
	public ProxySnifferVarExtractorFormItem() {
		super(12);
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

	public String getFormParamName() {
		return formParamName;
	}

	public boolean useFormOption() {
		return useFormOption;
	}

	public int getFormOptionExtractType() {
		return formOptionExtractType;
	}

	public int getFormOptionIndex() {
		return formOptionIndex;
	}

	public String getFormOptionText() {
		return formOptionText;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		dos.writeInt(formSelectorType);
		dos.writeInt(formIndex);
		ObjectTransfer.writeObjectString(dos, formName);
		ObjectTransfer.writeObjectString(dos, formParamName);
		// The option fields are written even when useFormOption is false, which keeps one fixed
		// layout for every type 12 record. readObject reads them back in this order.
		dos.writeBoolean(useFormOption);
		dos.writeInt(formOptionExtractType);
		dos.writeInt(formOptionIndex);
		ObjectTransfer.writeObjectString(dos, formOptionText);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		formSelectorType = dis.readInt();
		formIndex = dis.readInt();
		formName = ObjectTransfer.readObjectString(dis);
		formParamName = ObjectTransfer.readObjectString(dis);
		useFormOption = dis.readBoolean();
		formOptionExtractType = dis.readInt();
		formOptionIndex = dis.readInt();
		formOptionText = ObjectTransfer.readObjectString(dis);
	}
}
