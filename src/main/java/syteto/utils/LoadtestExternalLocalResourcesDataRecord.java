package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * A file that is transferred together with a load test program (zipped with it): local resource
 * type 1 = Java archive or class file (optionally added to the boot class path), 2 = any other
 * file (input files, protobuf description files, ...). The id identifies it within its list.
 */
public class LoadtestExternalLocalResourcesDataRecord {

	private long localResourceId;
	private int localResourceType;
	private String localFilePath;
	private boolean addToXbootclasspath;

	/* for readObject */
	LoadtestExternalLocalResourcesDataRecord() {
	}

	public LoadtestExternalLocalResourcesDataRecord(long localResourceId, int localResourceType, String localFilePath, boolean addToXbootclasspath) {
		this.localResourceId = localResourceId;
		this.localResourceType = localResourceType;
		this.localFilePath = localFilePath;
		this.addToXbootclasspath = addToXbootclasspath;
	}

	public long getLocalResourceId() {
		return localResourceId;
	}

	public int getLocalResourceType() {
		return localResourceType;
	}

	public String getLocalFilePath() {
		return localFilePath;
	}

	/* the file name without directories */
	public String getLocalPlainFileName() {
		return new File(localFilePath.replace('\\', '/')).getName();
	}

	public boolean getAddToXbootclasspath() {
		return addToXbootclasspath;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		dos.writeLong(localResourceId);
		dos.writeInt(localResourceType);
		ObjectTransfer.writeObjectString(dos, localFilePath);
		dos.writeBoolean(addToXbootclasspath);
	}

	public void readObject(DataInputStream dis) throws IOException {
		localResourceId = dis.readLong();
		localResourceType = dis.readInt();
		localFilePath = ObjectTransfer.readObjectString(dis);
		addToXbootclasspath = dis.readBoolean();
	}
}
