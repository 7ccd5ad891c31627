/*
 * Describes an input field that acts as a var source: it holds the var name, a label text and a
 * default value. It streams them after the superclass state in a fixed order that readObject
 * mirrors.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A field that the user fills in when the load test starts, as var source of the var varName.
 */
public class ProxySnifferVarSourceUserInputField extends ProxySnifferVarSourceDataInstance {

	private String varName;
	private String varLabelText;
	private String defaultValue;

	/* for readObject */
	public ProxySnifferVarSourceUserInputField() {
		// Leaves all three strings null until readObject fills them; 3 is the same type number the
		// full constructor passes.
		super(3);
	}

	public ProxySnifferVarSourceUserInputField(String varName, String varLabelText, String defaultValue) {
		// The unique key is built from the var name, so two fields for the same var share one key,
		// e.g. var user gives userInputField_user.
		super(3, "userInputField_" + varName);
		this.varName = varName;
		this.varLabelText = varLabelText;
		this.defaultValue = defaultValue;
	}

	public String getVarName() {
		return varName;
	}

	public String getVarLabelText() {
		return varLabelText;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		ObjectTransfer.writeObjectString(dos, varName);
		ObjectTransfer.writeObjectString(dos, varLabelText);
		ObjectTransfer.writeObjectString(dos, defaultValue);
	}

	/**
	 * Reads the strings in the order writeObject wrote them; changing one order without the other
	 * swaps the fields.
	 */
	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		varName = ObjectTransfer.readObjectString(dis);
		varLabelText = ObjectTransfer.readObjectString(dis);
		defaultValue = ObjectTransfer.readObjectString(dis);
	}
}
