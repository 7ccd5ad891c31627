/*
 * Holds one load test plug-in as a var source: its class name and class bytes, the file's
 * modification time, and its number among the plug-ins. It also records when the plug-in is
 * constructed and run, plus the var source keys and var names that depend on it. The fields are
 * streamed after the base record's unique key in one fixed order. Since only the no-argument
 * constructor exists, every value comes from readObject or the setters. Static helpers turn scope
 * codes and the before/after flag into display labels.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A load test plug-in (its compiled class) as var source. It is constructed per construct scope
 * (1 global, 2 user, 3 loop) and executed before or after its execution scope (1 global, 2 user,
 * 3 loop, 5 the URL urlDataRecordId). The dependent var sources and vars were added together with
 * the plug-in and are removed with it.
 */
public class ProxySnifferVarSourceLoadtestPlugin extends ProxySnifferVarSourceDataInstance {

	private int pluginNr;
	private String pluginClassName;
	private byte[] pluginCode;
	private long fileLastModified;
	private int constructScope;
	private int execScope;
	private boolean executedBefore;
	/**
	 * Starts at -1 and is overwritten by readObject.
	 */
	private long urlDataRecordId = -1;
	/**
	 * Both arrays start empty rather than null, so loops over them work before readObject has run.
	 */
	private String[] dependentVarSourceKeys = new String[0];
	private String[] dependentVarNames = new String[0];

	/* for readObject */
	public ProxySnifferVarSourceLoadtestPlugin() {
		super(5);
	}

	public static String constructScopeToString(int constructScope) {
		switch (constructScope) {
			case 1: return "Global";
			case 2: return "Per User";
			case 3: return "Per Loop";
			default: return "Unknown Scope " + constructScope;
		}
	}

	public static String execScopeToString(int execScope) {
		switch (execScope) {
			case 1: return "Global";
			case 2: return "User";
			case 3: return "Loop";
			case 5: return "URL";
			default: return "Unknown Scope " + execScope;
		}
	}

	public static String executedBeforeToString(boolean executedBefore) {
		return executedBefore ? "Before" : "After";
	}

	public int getPluginNr() {
		return pluginNr;
	}

	/**
	 * This is package-private, so only classes in this package renumber plug-ins; renumberPlugins
	 * in the handler assigns 1, 2, 3 in the current order.
	 */
	void setPluginNr(int pluginNr) {
		this.pluginNr = pluginNr;
	}

	public String getPluginClassName() {
		return pluginClassName;
	}

	/**
	 * This returns the stored array itself, so a caller that changes its contents changes this
	 * plug-in's code.
	 */
	public byte[] getPluginCode() {
		return pluginCode;
	}

	public long getFileLastModified() {
		return fileLastModified;
	}

	/* a newer class file of the same plug-in */
	public void setPluginCode(byte[] pluginCode, long fileLastModified) {
		// The code and its modification time are set together so they always describe the same
		// class file.
		this.pluginCode = pluginCode;
		this.fileLastModified = fileLastModified;
	}

	public int getConstructScope() {
		return constructScope;
	}

	public int getExecScope() {
		return execScope;
	}

	public boolean isExecutedBefore() {
		return executedBefore;
	}

	public long getUrlDataRecordId() {
		return urlDataRecordId;
	}

	public String[] getDependentVarSourceKeys() {
		return dependentVarSourceKeys;
	}

	public String[] getDependentVarNames() {
		return dependentVarNames;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		dos.writeInt(pluginNr);
		ObjectTransfer.writeObjectString(dos, pluginClassName);
		// Byte and string arrays go through ObjectTransfer helpers; readObject must call the
		// matching read helpers in this same order.
		ObjectTransfer.writeObjectByteArray(dos, pluginCode);
		dos.writeLong(fileLastModified);
		dos.writeInt(constructScope);
		dos.writeInt(execScope);
		dos.writeBoolean(executedBefore);
		dos.writeLong(urlDataRecordId);
		ObjectTransfer.writeObjectStringArray(dos, dependentVarSourceKeys);
		ObjectTransfer.writeObjectStringArray(dos, dependentVarNames);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		pluginNr = dis.readInt();
		pluginClassName = ObjectTransfer.readObjectString(dis);
		pluginCode = ObjectTransfer.readObjectByteArray(dis);
		fileLastModified = dis.readLong();
		constructScope = dis.readInt();
		execScope = dis.readInt();
		executedBefore = dis.readBoolean();
		urlDataRecordId = dis.readLong();
		dependentVarSourceKeys = ObjectTransfer.readObjectStringArray(dis);
		dependentVarNames = ObjectTransfer.readObjectStringArray(dis);
	}
}
