package syteto.jobcontroller;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import syteto.proxysniffer.ObjectTransfer;

/**
 * Splits the lines of a load test input file among the members of a cluster in proportion to
 * their users: each member gets its own contiguous block of data lines, and every member gets all
 * comment lines (lines that begin with the comment marker). Members without users get no data lines.
 */
public class SplitInputFile {

	private Vector<String>[] splits;

	@SuppressWarnings("unchecked")
	public SplitInputFile(File inputFile, String commentMarker, int[] memberUserCount) throws IOException {
		List<String> lines = Files.readAllLines(inputFile.toPath(), StandardCharsets.ISO_8859_1);
		Vector<String> comments = new Vector<String>();
		Vector<String> data = new Vector<String>();
		for (String line : lines) {
			if (commentMarker != null && commentMarker.length() > 0 && line.startsWith(commentMarker)) {
				comments.addElement(line);
			}
			else if (line.trim().length() > 0) {
				data.addElement(line);
			}
		}
		long totalUsers = 0;
		for (int users : memberUserCount) {
			totalUsers += Math.max(users, 0);
		}
		splits = new Vector[memberUserCount.length];
		long usersBefore = 0;
		for (int k = 0; k < memberUserCount.length; k++) {
			int from = totalUsers == 0 ? 0 : (int) (data.size() * usersBefore / totalUsers);
			usersBefore += Math.max(memberUserCount[k], 0);
			int to = totalUsers == 0 ? 0 : (int) (data.size() * usersBefore / totalUsers);
			splits[k] = new Vector<String>(comments);
			splits[k].addAll(data.subList(from, to));
		}
	}

	/** @return the lines of the member's part */
	public String[] getSplit(int member) {
		return splits[member].toArray(new String[0]);
	}

	/** writes the member's part to a file */
	public void writeSplit(int member, File file) throws IOException {
		FileWriter out = new FileWriter(file, StandardCharsets.ISO_8859_1);
		try {
			for (String line : splits[member]) {
				out.write(line + "\r\n");
			}
		}
		finally {
			out.close();
		}
	}

	public void writeObject(DataOutputStream out) throws IOException {
		out.writeInt(splits.length);
		for (int k = 0; k < splits.length; k++) {
			ObjectTransfer.writeObjectStringArray(out, getSplit(k));
		}
	}
}
