package syteto.execagent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import syteto.proxysniffer.ObjectTransfer;

/**
 * An OS command run by the exec agent for a client, and its result. State: 1 = not executed
 * (remote OS commands not enabled), 2 = start failed, 3 = done, 4 = timed out.
 */
public class ExecAgentOsCommandData {

	private String[] osArgs = new String[0];
	private Vector<String> setEnv = new Vector<String>();
	private int timeoutSeconds = 0;
	private String osCommandDefaultDirectory = null;
	private byte[] inputStreamData = null;
	private int osCommandState = 1;
	private int exitValue = -1;
	private byte[] outputStreamData = null;
	private String errorText = null;

	public ExecAgentOsCommandData() {
	}

	public ExecAgentOsCommandData(String[] osArgs, Vector setEnv, int timeoutSeconds) {
		this.osArgs = osArgs;
		this.setEnv = setEnv;
		this.timeoutSeconds = timeoutSeconds;
	}

	public String[] getOsArgs() { return osArgs; }
	public Vector<String> getSetEnv() { return setEnv; }
	public int getTimeoutSeconds() { return timeoutSeconds; }
	public String getOsCommandDefaultDirectory() { return osCommandDefaultDirectory; }
	public void setOsCommandDefaultDirectory(String directory) { osCommandDefaultDirectory = directory; }
	public byte[] getInputStreamData() { return inputStreamData; }
	public void setInputStreamData(byte[] data) { inputStreamData = data; }
	public byte[] getOutputStreamData() { return outputStreamData; }
	public int getOsCommandState() { return osCommandState; }
	public int getExitValue() { return exitValue; }

	public void setResult(int osCommandState, int exitValue, byte[] outputStreamData, String errorText) {
		this.osCommandState = osCommandState;
		this.exitValue = exitValue;
		this.outputStreamData = outputStreamData;
		this.errorText = errorText;
	}

	public void dump() {
		dumpNoOutputStreamData();
		if (outputStreamData != null) System.out.println(new String(outputStreamData));
	}

	public void dumpNoOutputStreamData() {
		System.out.println("os command = " + String.join(" ", osArgs) + ", environment = " + setEnv + ", timeout = " + timeoutSeconds + " s, directory = " + osCommandDefaultDirectory);
		System.out.println("state = " + osCommandState + ", exit value = " + exitValue + (errorText == null ? "" : ", error = " + errorText));
	}

	public void writeObject(DataOutputStream out) throws IOException {
		ObjectTransfer.writeObjectStringArray(out, osArgs);
		ObjectTransfer.writeObjectStringVector(out, setEnv);
		out.writeInt(timeoutSeconds);
		ObjectTransfer.writeObjectString(out, osCommandDefaultDirectory);
		ObjectTransfer.writeObjectByteArray(out, inputStreamData);
		out.writeInt(osCommandState);
		out.writeInt(exitValue);
		ObjectTransfer.writeObjectByteArray(out, outputStreamData);
		ObjectTransfer.writeObjectString(out, errorText);
	}

	public void readObject(DataInputStream in) throws IOException {
		osArgs = ObjectTransfer.readObjectStringArray(in);
		setEnv = ObjectTransfer.readObjectStringVector(in);
		timeoutSeconds = in.readInt();
		osCommandDefaultDirectory = ObjectTransfer.readObjectString(in);
		inputStreamData = ObjectTransfer.readObjectByteArray(in);
		osCommandState = in.readInt();
		exitValue = in.readInt();
		outputStreamData = ObjectTransfer.readObjectByteArray(in);
		errorText = ObjectTransfer.readObjectString(in);
	}
}
