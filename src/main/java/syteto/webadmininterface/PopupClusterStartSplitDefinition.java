package syteto.webadmininterface;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import syteto.proxysniffer.ObjectTransfer;

/**
 * Which input files of a zipped load test program are split among the cluster members at the
 * start of a cluster job, each with the marker of its comment lines.
 */
public class PopupClusterStartSplitDefinition {

	private String[] splitFileNames = new String[0];
	private String[] splitFileCommentTags = new String[0];

	public PopupClusterStartSplitDefinition() {
	}

	public PopupClusterStartSplitDefinition(Vector splitFileNames, Vector splitFileCommentTags) {
		this.splitFileNames = (String[]) splitFileNames.toArray(new String[0]);
		this.splitFileCommentTags = (String[]) splitFileCommentTags.toArray(new String[0]);
	}

	public String[] getSplitFileNames() { return splitFileNames; }

	public String[] getSplitFileCommentTags() { return splitFileCommentTags; }

	public void writeObject(DataOutputStream out) throws IOException {
		ObjectTransfer.writeObjectStringArray(out, splitFileNames);
		ObjectTransfer.writeObjectStringArray(out, splitFileCommentTags);
	}

	public void readObject(DataInputStream in) throws IOException {
		splitFileNames = ObjectTransfer.readObjectStringArray(in);
		splitFileCommentTags = ObjectTransfer.readObjectStringArray(in);
	}
}
