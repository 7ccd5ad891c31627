package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Takes the value of its var from a user input field when the load test starts, or from the Java
 * system property realTimeJavaSystemPropertyKey (null = none) while it runs.
 */
public class ProxySnifferVarExtractorUserInputField extends ProxySnifferVarExtractorDataInstance {

	private String realTimeJavaSystemPropertyKey;

	/* for readObject */
	public ProxySnifferVarExtractorUserInputField() {
		super(40);
	}

	public ProxySnifferVarExtractorUserInputField(String varName, String varSourceKey, String recordedValue, String realTimeJavaSystemPropertyKey) {
		super(40, varName, varSourceKey, recordedValue);
		this.realTimeJavaSystemPropertyKey = realTimeJavaSystemPropertyKey;
	}

	public String getRealTimeJavaSystemPropertyKey() {
		return realTimeJavaSystemPropertyKey;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		ObjectTransfer.writeObjectString(dos, realTimeJavaSystemPropertyKey);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		realTimeJavaSystemPropertyKey = ObjectTransfer.readObjectString(dis);
	}
}
