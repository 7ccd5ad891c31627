/*
 * Holds the parameters of a cluster job's input file as two parallel lists of names and values,
 * read from "name=value" lines and written back in the same order. Each static helper loads the
 * file for a job ID, changes one parameter and rewrites the file through a temp file that replaces
 * the original. The schedule helpers also write or delete the separate schedule data file.
 * writeObject and readObject carry the job ID and both lists over a stream, so a receiver can
 * rebuild the parameters without reading the file.
 */
package syteto.jobcontroller;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.StringTokenizer;
import java.util.Vector;

import syteto.proxysniffer.ObjectTransfer;

/**
 * The input file job_&lt;id&gt;.in of a cluster job: one "name=value" line per parameter
 * (loadTestFilename, isZipped, loadTestArgs, loadedFromIP, ..., scheduleTime). The split
 * definition of a scheduled job is kept in the file schedulejob_&lt;id&gt;.dat.
 */
public class ClusterJobInputFile {

	/**
	 * Stays -1 unless the object is built from a job ID or read from a stream; writeToDisk derives
	 * both of its file names from this value.
	 */
	private int jobId = -1;
	/**
	 * Parallel lists: the value at index i belongs to the name at index i, and the constructor and
	 * setParam always add to both together.
	 */
	private Vector<String> paramNames = new Vector<String>();
	private Vector<String> paramValues = new Vector<String>();

	public ClusterJobInputFile() {
	}

	public ClusterJobInputFile(int jobId) throws IOException {
		// Reads the job's input file before jobId is assigned, because the this(...) call must
		// come first; the file name is derived from the job ID.
		this(JobControllerClientThread.getJobInputFileName(jobId));
		this.jobId = jobId;
	}

	/** reads an input file of the same format, e.g. the execAgent.in of a cluster member */
	ClusterJobInputFile(String fileName) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(fileName));
		try {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				int eq = line.indexOf('=');
				// Lines without '=' or starting with '=' are skipped. Only the first '=' splits,
				// so "a=b=c" gives the name "a" and the value "b=c". Duplicate names are kept as
				// separate entries.
				if (eq > 0) {
					paramNames.addElement(line.substring(0, eq));
					paramValues.addElement(line.substring(eq + 1));
				}
			}
		}
		finally {
			in.close();
		}
	}

	public String[] getParamNames() { return paramNames.toArray(new String[0]); }

	public String[] getParamValues() { return paramValues.toArray(new String[0]); }

	/**
	 * Linear, case-insensitive search in which the first matching name wins; returns defaultValue
	 * when no name matches.
	 */
	private String getParam(String name, String defaultValue) {
		for (int i = 0; i < paramNames.size(); i++) {
			if (paramNames.elementAt(i).equalsIgnoreCase(name)) {
				return paramValues.elementAt(i);
			}
		}
		return defaultValue;
	}

	/**
	 * Unlike getParam, this lookup is case-sensitive, so a name stored with different casing gets
	 * a second entry instead of being replaced.
	 */
	private void setParam(String name, String value) {
		int i = paramNames.indexOf(name);
		if (i == -1) {
			paramNames.addElement(name);
			paramValues.addElement(value);
		}
		else {
			paramValues.setElementAt(value, i);
		}
	}

	public String getLoadTestFilename() { return getParam("loadTestFilename", ""); }

	/**
	 * Only "true", in any casing, counts as zipped; a missing parameter falls back to "false".
	 */
	public boolean isZipped() { return getParam("isZipped", "false").equalsIgnoreCase("true"); }

	public String getLoadTestArgs() { return getParam("loadTestArgs", ""); }

	public String getLoadedFromIP() { return getParam("loadedFromIP", ""); }

	String getLoadedFromLocalPath() { return getParam("loadedFromLocalPath", ""); }

	public String getWebAdminPmaTemplateFileName() { return getParam("webAdminPmaTemplateFileName", ""); }

	/** @return the schedule time (epoch milliseconds), -1 if the job is not scheduled */
	public long getScheduleTime() { return Long.parseLong(getParam("scheduleTime", "-1")); }

	/** @return the planned test duration in seconds (load test argument -d), 0 if none */
	public int getPlannedTestDuration() {
		// Scans the space-separated arguments for the first "-d" followed by another token, so "-u
		// 10 -d 300" gives 300. A "-d" as the last token gives 0, and a non-numeric token after it
		// throws NumberFormatException.
		StringTokenizer st = new StringTokenizer(getLoadTestArgs(), " ");
		while (st.hasMoreTokens()) {
			if (st.nextToken().equals("-d") && st.hasMoreTokens()) {
				return Integer.parseInt(st.nextToken());
			}
		}
		return 0;
	}

	private synchronized void writeToDisk() throws IOException {
		// Writes the whole list to the temp file first, then deletes the input file and renames
		// the temp file in its place, so the old content is removed only after the new file is
		// complete. Lines end in CR LF.
		String tempFileName = JobControllerClientThread.getJobInputTempFileName(jobId);
		FileWriter out = new FileWriter(tempFileName);
		for (int i = 0; i < paramNames.size(); i++) {
			out.write(paramNames.elementAt(i) + "=" + paramValues.elementAt(i) + "\r\n");
		}
		out.close();
		File file = new File(JobControllerClientThread.getJobInputFileName(jobId));
		file.delete();
		new File(tempFileName).renameTo(file);
	}

	/** sets the schedule time of the job and stores the split definition of its start */
	public static void addScheduleTime(int jobId, long scheduleTime, byte[] scheduleData) throws IOException {
		ClusterJobInputFile inputFile = new ClusterJobInputFile(jobId);
		// The schedule data file is written before scheduleTime is set in the input file, so the
		// data already exists once the job shows a schedule time.
		Files.write(new File(JobControllerClientThread.getJobScheduleDataFileName(jobId)).toPath(), scheduleData);
		inputFile.setParam("scheduleTime", "" + scheduleTime);
		inputFile.writeToDisk();
	}

	public static void removeScheduleTime(int jobId) throws IOException {
		ClusterJobInputFile inputFile = new ClusterJobInputFile(jobId);
		new File(JobControllerClientThread.getJobScheduleDataFileName(jobId)).delete();
		// The data file is deleted in every case, but the input file is rewritten only when a
		// schedule time is actually set.
		if (inputFile.getScheduleTime() != -1) {
			inputFile.setParam("scheduleTime", "-1");
			inputFile.writeToDisk();
		}
	}

	/** @return the split definition data stored with the schedule time, null if none */
	public static byte[] readScheduleDataFile(int jobId) {
		try {
			return Files.readAllBytes(new File(JobControllerClientThread.getJobScheduleDataFileName(jobId)).toPath());
		}
		catch (IOException e) {
			// A missing file and an unreadable file both give null.
			return null;
		}
	}

	/** sets the annotation (load test argument -annotation) of the job */
	public static void updateJobAnnotation(int jobId, String annotation) throws IOException {
		ClusterJobInputFile inputFile = new ClusterJobInputFile(jobId);
		String args = inputFile.getLoadTestArgs();
		// Removes an existing annotation argument. A quoted value runs to its closing quote, or to
		// the end if the quote is unclosed; an unquoted value runs to the next space. For example,
		// 'a -annotation "x y" -d 5' becomes 'a -d 5'.
		int pos = args.indexOf("-annotation ");
		if (pos != -1) {
			int start = pos + "-annotation ".length();
			int end;
			if (start < args.length() && args.charAt(start) == '"') {
				end = args.indexOf('"', start + 1);
				end = (end == -1) ? args.length() : end + 1;
			}
			else {
				end = args.indexOf(' ', start);
				if (end == -1) {
					end = args.length();
				}
			}
			args = (args.substring(0, pos).trim() + " " + args.substring(end).trim()).trim();
		}
		// Double quotes in the new annotation become single quotes so the value stays one quoted
		// argument; for example, run "2" is appended as -annotation "run '2'".
		inputFile.setParam("loadTestArgs", (args + " -annotation \"" + annotation.replace("\"", "'") + "\"").trim());
		inputFile.writeToDisk();
	}

	/**
	 * Stream order is job ID, then names, then values; readObject reads them in the same order.
	 */
	public void writeObject(DataOutputStream out) throws IOException {
		out.writeInt(jobId);
		ObjectTransfer.writeObjectStringArray(out, getParamNames());
		ObjectTransfer.writeObjectStringArray(out, getParamValues());
	}

	public void readObject(DataInputStream in) throws IOException {
		jobId = in.readInt();
		// Replaces both lists with new vectors holding the received arrays.
		paramNames = new Vector<String>(java.util.Arrays.asList(ObjectTransfer.readObjectStringArray(in)));
		paramValues = new Vector<String>(java.util.Arrays.asList(ObjectTransfer.readObjectStringArray(in)));
	}
}
