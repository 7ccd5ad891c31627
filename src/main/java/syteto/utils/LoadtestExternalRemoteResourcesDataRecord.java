package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A file that a load test program needs and that must already exist on each exec agent (remote
 * resource type 1 = file, by its absolute path there), optionally added to the class path or the
 * boot class path of the load test's JVM.
 */
public class LoadtestExternalRemoteResourcesDataRecord {

	private int remoteResourceType;
	private String remoteFilePath;
	private boolean addToClassPath;
	private boolean addToXbootclasspath;

	/* for readObject */
	LoadtestExternalRemoteResourcesDataRecord() {
	}

	public LoadtestExternalRemoteResourcesDataRecord(int remoteResourceType, String remoteFilePath, boolean addToClassPath, boolean addToXbootclasspath) {
		this.remoteResourceType = remoteResourceType;
		this.remoteFilePath = remoteFilePath;
		this.addToClassPath = addToClassPath;
		this.addToXbootclasspath = addToXbootclasspath;
	}

	public int getRemoteResourceType() {
		return remoteResourceType;
	}

	public String getRemoteFilePath() {
		return remoteFilePath;
	}

	public boolean getAddToClassPath() {
		return addToClassPath;
	}

	public boolean getAddToXbootclasspath() {
		return addToXbootclasspath;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		dos.writeInt(remoteResourceType);
		ObjectTransfer.writeObjectString(dos, remoteFilePath);
		dos.writeBoolean(addToClassPath);
		dos.writeBoolean(addToXbootclasspath);
	}

	public void readObject(DataInputStream dis) throws IOException {
		remoteResourceType = dis.readInt();
		remoteFilePath = ObjectTransfer.readObjectString(dis);
		addToClassPath = dis.readBoolean();
		addToXbootclasspath = dis.readBoolean();
	}
}
