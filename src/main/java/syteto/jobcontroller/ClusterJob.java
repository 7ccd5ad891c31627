/*
 * Holds one submitted cluster job and moves it between three places: the network stream through
 * writeObject and readObject, and the job directory on disk through writeJobRequestToDisk. A job
 * comes either from raw class bytes or from a zipped program, and the zipped flag decides how
 * fileContent is written out. The job directory and file names are derived from jobId, so setJobId
 * has to run before writeJobRequestToDisk; otherwise the default -1 is used.
 */
package syteto.jobcontroller;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import syteto.proxysniffer.ObjectTransfer;
import syteto.webadmininterface.PopupDirectoryNavigatorMimeZippedLoadTestProgram;

/**
 * A load test job for a cluster of exec agents as it is submitted to the job controller: the
 * load test program (a .class file or a zipped program with its input files) and its arguments.
 */
public class ClusterJob {

	private int jobId = -1;
	private String loadedFromLocalPath = "";
	private String loadTestFilename = "";		// class name
	private String loadTestArgs = "";
	private boolean zipped = false;
	/**
	 * Holds class bytes when zipped is false and archive bytes when it is true; no other field
	 * records which of the two it is.
	 */
	private byte[] fileContent = new byte[0];	// .class or .zip
	private String clusterName = "";
	private String webAdminPmaTemplateFileName = null;

	public ClusterJob() {
	}

	public ClusterJob(String loadedFromLocalPath, String loadTestFilename, String loadTestArgs, byte[] classCode, String clusterName, String webAdminPmaTemplateFileName) {
		this.loadedFromLocalPath = loadedFromLocalPath;
		this.loadTestFilename = loadTestFilename;
		this.loadTestArgs = loadTestArgs;
		this.fileContent = classCode;
		this.clusterName = clusterName;
		this.webAdminPmaTemplateFileName = webAdminPmaTemplateFileName;
	}

	public ClusterJob(String loadedFromLocalPath, PopupDirectoryNavigatorMimeZippedLoadTestProgram zippedProgram, String loadTestArgs, String clusterName, String webAdminPmaTemplateFileName) throws IOException {
		// Strips one trailing ".class", so "MyTest.class" becomes "MyTest". The archive is read
		// into memory whole, and zipped can only be set after this() returns.
		this(loadedFromLocalPath, zippedProgram.getClassName().replaceFirst("\\.class$", ""), loadTestArgs, Files.readAllBytes(zippedProgram.getFile().toPath()), clusterName, webAdminPmaTemplateFileName);
		zipped = true;
	}

	public int getJobId() { return jobId; }

	public void setJobId(int jobId) { this.jobId = jobId; }

	/** @return the number of users of the load test arguments (-u), 1 if none is given */
	public int parseConcurrentUsers() {
		// Splits on single spaces, so "-n 3 -u 20" yields 20. A non-numeric value after -u throws
		// NumberFormatException, and a trailing "-u" with nothing after it gives 1.
		StringTokenizer st = new StringTokenizer(loadTestArgs, " ");
		while (st.hasMoreTokens()) {
			if (st.nextToken().equalsIgnoreCase("-u") && st.hasMoreTokens()) {
				return Integer.parseInt(st.nextToken());
			}
		}
		return 1;
	}

	/**
	 * creates the job directory and writes the job input file job_&lt;id&gt;.in and the load test
	 * program to it; a zipped program is unpacked and its file names are listed in job_&lt;id&gt;.ziplist
	 * @param clientAddress address of the client that submitted the job
	 */
	public void writeJobRequestToDisk(String clientAddress) throws IOException {
		File jobDir = new File(JobControllerClientThread.getJobDirectory(jobId));
		// mkdirs also returns false when the directory already exists, so a job whose directory is
		// already present fails here.
		if (!jobDir.mkdirs()) {
			throw new IOException("unable to create directory " + jobDir);
		}
		if (!zipped) {
			File classFile = new File(jobDir, loadTestFilename + ".class");
			// The added separator makes the prefix test match a whole directory. A file must
			// resolve inside jobDir itself, and a sibling such as job_50 beside job_5 does not
			// pass.
			if (!classFile.getCanonicalPath().startsWith(jobDir.getCanonicalPath() + File.separator)) {
				throw new IOException("invalid load test file name " + loadTestFilename);
			}
			Files.write(classFile.toPath(), fileContent);
		}
		else {
			FileWriter ziplist = new FileWriter(JobControllerClientThread.getJobFileZiplistFileName(jobId));
			ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(fileContent));
			try {
				for (ZipEntry entry = zin.getNextEntry(); entry != null; entry = zin.getNextEntry()) {
					File file = new File(jobDir, entry.getName());
					// Skipped entries are neither written nor listed; parent directories for the
					// entries that are kept are created just below.
					if (entry.isDirectory() || !file.getCanonicalPath().startsWith(jobDir.getCanonicalPath() + File.separator)) {
						continue;
					}
					file.getParentFile().mkdirs();
					try (FileOutputStream out = new FileOutputStream(file)) {
						zin.transferTo(out);
					}
					// The list holds only extracted entries, one per CRLF-terminated line, in
					// archive order.
					ziplist.write(entry.getName() + "\r\n");
				}
			}
			finally {
				// Runs even when extraction fails, but files already extracted stay on disk.
				zin.close();
				ziplist.close();
			}
		}
		// Writes CRLF key=value lines; a null template name is written as an empty value.
		FileWriter out = new FileWriter(JobControllerClientThread.getJobInputFileName(jobId));
		out.write("loadTestFilename=" + loadTestFilename + "\r\n");
		out.write("isZipped=" + zipped + "\r\n");
		out.write("loadTestArgs=" + loadTestArgs + "\r\n");
		out.write("loadedFromIP=" + clientAddress + "\r\n");
		out.write("loadedFromLocalPath=" + loadedFromLocalPath + "\r\n");
		out.write("clusterName=" + clusterName + "\r\n");
		out.write("webAdminPmaTemplateFileName=" + (webAdminPmaTemplateFileName == null ? "" : webAdminPmaTemplateFileName) + "\r\n");
		out.write("scheduleTime=-1\r\n");
		out.close();
	}

	/**
	 * Field order and types must match readObject exactly, since the stream carries no field
	 * names.
	 */
	public void writeObject(DataOutputStream out) throws IOException {
		out.writeInt(jobId);
		ObjectTransfer.writeObjectString(out, loadedFromLocalPath);
		ObjectTransfer.writeObjectString(out, loadTestFilename);
		ObjectTransfer.writeObjectString(out, loadTestArgs);
		out.writeBoolean(zipped);
		ObjectTransfer.writeObjectByteArray(out, fileContent);
		ObjectTransfer.writeObjectString(out, clusterName);
		ObjectTransfer.writeObjectString(out, webAdminPmaTemplateFileName);
	}

	public void readObject(DataInputStream in) throws IOException {
		jobId = in.readInt();
		loadedFromLocalPath = ObjectTransfer.readObjectString(in);
		loadTestFilename = ObjectTransfer.readObjectString(in);
		loadTestArgs = ObjectTransfer.readObjectString(in);
		zipped = in.readBoolean();
		fileContent = ObjectTransfer.readObjectByteArray(in);
		clusterName = ObjectTransfer.readObjectString(in);
		webAdminPmaTemplateFileName = ObjectTransfer.readObjectString(in);
	}
}
