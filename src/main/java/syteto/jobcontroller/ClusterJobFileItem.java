package syteto.jobcontroller;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

import syteto.proxysniffer.ObjectTransfer;

/**
 * A file or directory of a cluster job's directory as listed to a client.
 */
public class ClusterJobFileItem {

	private String fileName;
	private boolean directory;
	private long size;
	private long lastModified;

	public ClusterJobFileItem() {
	}

	public ClusterJobFileItem(File file) {
		fileName = file.getName();
		directory = file.isDirectory();
		size = file.length();
		lastModified = file.lastModified();
	}

	public String getFileName() { return fileName; }

	public void writeObject(DataOutputStream out) throws IOException {
		ObjectTransfer.writeObjectString(out, fileName);
		out.writeBoolean(directory);
		out.writeLong(size);
		out.writeLong(lastModified);
	}

	public void readObject(DataInputStream in) throws IOException {
		fileName = ObjectTransfer.readObjectString(in);
		directory = in.readBoolean();
		size = in.readLong();
		lastModified = in.readLong();
	}
}
