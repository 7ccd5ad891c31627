package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A user input field of a running load test whose value can be changed in real time: through the
 * Java system property javaSystemPropertyKey, read by the users at the start of each loop.
 */
public class RealTimeUserInputField {

	private UserInputField userInputField;
	private String javaSystemPropertyKey;
	private String currentValue;

	public RealTimeUserInputField() {
	}

	public RealTimeUserInputField(UserInputField userInputField, String javaSystemPropertyKey, String currentValue) {
		this.userInputField = userInputField;
		this.javaSystemPropertyKey = javaSystemPropertyKey;
		this.currentValue = currentValue;
	}

	public UserInputField getUserInputField() {
		return userInputField;
	}

	public String getJavaSystemPropertyKey() {
		return javaSystemPropertyKey;
	}

	public String getCurrentValue() {
		return currentValue;
	}

	public void writeObject(DataOutputStream out) throws IOException {
		ObjectTransfer.writeObjectString(out, userInputField.writeToObjectString());
		ObjectTransfer.writeObjectString(out, javaSystemPropertyKey);
		ObjectTransfer.writeObjectString(out, currentValue);
	}

	public void readObject(DataInputStream in) throws IOException {
		userInputField = UserInputField.readFromObjectString(ObjectTransfer.readObjectString(in));
		javaSystemPropertyKey = ObjectTransfer.readObjectString(in);
		currentValue = ObjectTransfer.readObjectString(in);
	}
}
