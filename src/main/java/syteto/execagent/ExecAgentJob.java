/*
 * Describes a load test job and carries it through three stages. A client sends the job data and
 * the program bytes with sendJobRequest, and the agent reads them with receiveJobRequest.
 * writeJobRequestToDisk then unpacks the program into the job directory and saves the job data
 * file, which static methods later read and rewrite under one lock to record start time, schedule
 * and classpath. Whether a job is configured or running is derived from the stored start time and
 * ExecAgentJobThread.checkIfJobCompleted. While a job runs, the nested Remote opens one local
 * socket per call to the program's remote agent, writes a command code and its arguments, flushes
 * and reads the answer.
 */
package syteto.execagent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import syteto.proxysniffer.ObjectTransfer;
import syteto.prxutils.ExecOsCommandNowait;
import syteto.prxutils.ExecOsCommandNowaitUnix;
import syteto.utils.AlertConfig;
import syteto.utils.HttpLoadTestRemoteAgent;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataSnapshot;
import syteto.utils.RealTimeUserInputField;
import syteto.webadmininterface.PopupDirectoryNavigatorMimeZippedLoadTestProgram;

/**
 * A load test job: what a client sends (the compiled load test class or zipped program with its
 * arguments), the job store on the exec agent (directory job_&lt;id&gt; of the working directory
 * with the job data file job_&lt;id&gt;.dat, the program, job_&lt;id&gt;.out/.err/.status) and
 * the client of the running program's HttpLoadTestRemoteAgent (127.0.0.1, the job's remote port).
 */
public class ExecAgentJob {

	/**
	 * Serializes every read and write of job data and schedule files across threads; the
	 * read-modify-write methods hold it across both steps, and writeJobDataToDisk takes it again,
	 * which Java's reentrant monitors allow.
	 */
	private static final Object diskLock = new Object();
	/** the environment variable in which a job's program gets how to reach the agent that started it (ExecAgentConnectDataItem.toLine) */
	public static final String AGENT_ENVIRONMENT = "PRXSNIFF_EXEC_AGENT";
	/**
	 * Ids of jobs whose first confirmation succeeded; a renewal is only accepted for an id in
	 * here. Guarded by its own monitor in confirmRunningJob.
	 */
	private static final Vector<Integer> confirmedJobs = new Vector<Integer>();

	/**
	 * -1 until setJobId or readObject assigns it.
	 */
	private int jobId = -1;
	private int ticketId = -1;
	/**
	 * The local port of the job program's remote agent that Remote connects to; -1 until set.
	 */
	private int remotePort = -1;
	private String loadTestFilename = "";		// the class name of the load test program
	private String loadedFromLocalPath = "";
	private String loadTestArgs = "";
	private String execAgentDescription = "";
	private String pmaTemplateFileName = null;
	private String loadedFromIP = "";
	private boolean enableECC = false;
	private int clusterMemberLocalId = -1;
	private int totalClusterMembers = -1;
	/**
	 * Both -1 mean not scheduled and not started; isConfiguredJob and isRunningJob test
	 * execStartTime against -1.
	 */
	private long scheduleTime = -1;
	private long execStartTime = -1;
	private String extraClasspath = "";
	/**
	 * Null until writeJobClasspath stores one.
	 */
	private String classpath = null;

	// --- sent with the job request only
	private boolean zipped = false;
	/**
	 * Sent only by sendJobRequest; writeObject and the job data file include neither zipped nor
	 * the program bytes.
	 */
	private byte[] programData = null;

	public ExecAgentJob() {
	}

	/** a job of a compiled load test class */
	public ExecAgentJob(String loadedFromLocalPath, String className, String loadTestArgs, byte[] classCode, String execAgentDescription, String pmaTemplateFileName) {
		this.loadedFromLocalPath = loadedFromLocalPath;
		this.loadTestFilename = className;
		this.loadTestArgs = loadTestArgs;
		this.programData = classCode;
		this.execAgentDescription = execAgentDescription;
		this.pmaTemplateFileName = pmaTemplateFileName;
		// Copies the process-wide ECC setting when the job is created, so the job carries the
		// sender's setting.
		this.enableECC = syteto.utils.SSLInit.isEnableECC();
	}

	/** a job of a zipped load test program (class, input files, plug-ins and jars) */
	public ExecAgentJob(String loadedFromLocalPath, PopupDirectoryNavigatorMimeZippedLoadTestProgram program, String loadTestArgs, String execAgentDescription, String pmaTemplateFileName) throws IOException {
		// Strips the six characters of ".class" from the class name, so "MyTest.class" becomes
		// "MyTest", and reads the whole zip file into programData.
		this(loadedFromLocalPath, program.getClassName().substring(0, program.getClassName().length() - 6), loadTestArgs,
				Files.readAllBytes(program.getFile().toPath()), execAgentDescription, pmaTemplateFileName);
		// Set after the delegated constructor, so writeJobRequestToDisk unpacks programData
		// instead of writing it as one class file.
		zipped = true;
	}

	// --- job data

	public int getJobId() { return jobId; }
	public int getTicketId() { return ticketId; }
	public int getRemotePort() { return remotePort; }
	public void setRemotePort(int remotePort) { this.remotePort = remotePort; }
	public String getLoadTestFilename() { return loadTestFilename; }
	public String getLoadedFromLocalPath() { return loadedFromLocalPath; }
	public String getLoadTestArgs() { return loadTestArgs; }
	public String getExecAgentDescription() { return execAgentDescription; }
	public String getLoadedFromIP() { return loadedFromIP; }
	public boolean isEnableECC() { return enableECC; }
	public int getClusterMemberLocalId() { return clusterMemberLocalId; }
	public int getTotalClusterMembers() { return totalClusterMembers; }
	/** a job of a cluster job: the member's id and the number of members (set by the job controller) */
	public void setClusterMemberData(int clusterMemberLocalId, int totalClusterMembers) {
		this.clusterMemberLocalId = clusterMemberLocalId;
		this.totalClusterMembers = totalClusterMembers;
	}
	public long getScheduleTime() { return scheduleTime; }
	public long getExecStartTime() { return execStartTime; }
	public String getExtraClasspath() { return extraClasspath; }

	/**
	 * Both ids are set together; writeJobRequestToDisk overwrites ticketId again.
	 */
	public void setJobId(int jobId, int ticketId) {
		this.jobId = jobId;
		this.ticketId = ticketId;
	}

	/** the value of the load test argument -u (concurrent users), -1 if missing */
	public int getConcurrentUsers() {
		return getIntArg("-u");
	}

	/** the value of the load test argument -d (planned duration in seconds, 0 = unlimited), -1 if missing */
	public int getLoadTestDuration() {
		return getIntArg("-d");
	}

	// --- the value after the first argument name, with the words the job is launched with (ExecAgentJobThread.run)
	private int getIntArg(String name) {
		// Splits the arguments by the same rules as the job's launch, Windows or Unix. Example:
		// "-u 50 -d 300" gives the words -u, 50, -d, 300, so -u yields 50; "-u" as the last word,
		// or "-u abc", yields -1.
		ArrayList<String> words = System.getProperty("os.name").toLowerCase().startsWith("windows") ? ExecOsCommandNowait.splitCommandLine(loadTestArgs) : ExecOsCommandNowaitUnix.words(loadTestArgs);
		int i = words.indexOf(name);
		if (i == -1 || i + 1 == words.size()) return -1;
		try {
			return Integer.parseInt(words.get(i + 1).trim());
		} catch (NumberFormatException ex) {
			return -1;
		}
	}

	/**
	 * This field order is the job data file format and the start of the wire request; readObject
	 * must read the same order, and sendJobRequest appends its own fields after it.
	 */
	public void writeObject(DataOutputStream out) throws IOException {
		out.writeInt(jobId);
		out.writeInt(ticketId);
		out.writeInt(remotePort);
		ObjectTransfer.writeObjectString(out, loadTestFilename);
		ObjectTransfer.writeObjectString(out, loadedFromLocalPath);
		ObjectTransfer.writeObjectString(out, loadTestArgs);
		ObjectTransfer.writeObjectString(out, execAgentDescription);
		ObjectTransfer.writeObjectString(out, pmaTemplateFileName);
		ObjectTransfer.writeObjectString(out, loadedFromIP);
		out.writeBoolean(enableECC);
		out.writeInt(clusterMemberLocalId);
		out.writeInt(totalClusterMembers);
		out.writeLong(scheduleTime);
		out.writeLong(execStartTime);
		ObjectTransfer.writeObjectString(out, extraClasspath);
		ObjectTransfer.writeObjectString(out, classpath);
	}

	public void readObject(DataInputStream in) throws IOException {
		jobId = in.readInt();
		ticketId = in.readInt();
		remotePort = in.readInt();
		loadTestFilename = ObjectTransfer.readObjectString(in);
		loadedFromLocalPath = ObjectTransfer.readObjectString(in);
		loadTestArgs = ObjectTransfer.readObjectString(in);
		execAgentDescription = ObjectTransfer.readObjectString(in);
		pmaTemplateFileName = ObjectTransfer.readObjectString(in);
		loadedFromIP = ObjectTransfer.readObjectString(in);
		enableECC = in.readBoolean();
		clusterMemberLocalId = in.readInt();
		totalClusterMembers = in.readInt();
		scheduleTime = in.readLong();
		execStartTime = in.readLong();
		extraClasspath = ObjectTransfer.readObjectString(in);
		classpath = ObjectTransfer.readObjectString(in);
	}

	/** client side: the job request (job data and program) */
	public void sendJobRequest(DataOutputStream out) throws IOException {
		// receiveJobRequest reads the same three parts in this order.
		writeObject(out);
		out.writeBoolean(zipped);
		ObjectTransfer.writeObjectByteArray(out, programData);
	}

	public void receiveJobRequest(DataInputStream in) throws IOException {
		readObject(in);
		zipped = in.readBoolean();
		programData = ObjectTransfer.readObjectByteArray(in);
	}

	// --- job store

	public static File getJobDirectory(int jobId) {
		// Each job id maps to one directory below the agent's working directory.
		return new File(ExecAgent.getWorkingDirectory() + ExecAgent.FILE_SEPARATOR + "job_" + jobId);
	}

	private static File getJobDataFile(int jobId) {
		return new File(getJobDirectory(jobId), "job_" + jobId + ".dat");
	}

	/** creates the job directory with the program and the job data file */
	public void writeJobRequestToDisk(String remoteHostIP, int ticketId) throws IOException {
		this.loadedFromIP = remoteHostIP;
		this.ticketId = ticketId;
		File jobDir = getJobDirectory(jobId);
		// mkdirs also returns false for an existing directory, so a job id can be written only
		// once; a reused id fails here.
		if (!jobDir.mkdirs()) throw new IOException("unable to create job directory " + jobDir);
		// Starts with the job directory itself, ":." on Unix or ";." on Windows; top-level jars of
		// a zipped program are appended after it.
		extraClasspath = File.pathSeparator + ".";
		if (!zipped) {
			File file = new File(jobDir, loadTestFilename + ".class").getCanonicalFile();
			// Canonicalizing resolves ".." and separators in the class name; a name that would
			// land outside the job directory is refused.
			if (!file.getPath().startsWith(jobDir.getCanonicalPath() + File.separator)) throw new IOException("invalid class name " + loadTestFilename);
			Files.write(file.toPath(), programData);
		} else {
			ZipInputStream zin = new ZipInputStream(new java.io.ByteArrayInputStream(programData));
			try {
				for (ZipEntry entry = zin.getNextEntry(); entry != null; entry = zin.getNextEntry()) {
					File file = new File(jobDir, entry.getName()).getCanonicalFile();
					// Entries whose canonical path falls outside the job directory are skipped
					// without failing the job.
					if (!file.getPath().startsWith(jobDir.getCanonicalPath() + File.separator)) continue;	// no path outside the job
					if (entry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					// Parent directories are created here because a zip need not list directory
					// entries before their files.
					file.getParentFile().mkdirs();
					Files.write(file.toPath(), zin.readAllBytes());
					// Only jars at the top of the zip join the classpath; "lib/a.jar" is unpacked
					// but not added.
					if (entry.getName().endsWith(".jar") && entry.getName().indexOf('/') == -1) extraClasspath += File.pathSeparator + entry.getName();
				}
			} finally {
				zin.close();
			}
		}
		// The job data file is written last, after the program, with loadedFromIP and ticketId set
		// above.
		writeJobDataToDisk();
	}

	private void writeJobDataToDisk() throws IOException {
		// Taken here as well as by callers that already hold it, so a direct write from
		// writeJobRequestToDisk is serialized too.
		synchronized (diskLock) {
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(getJobDataFile(jobId))));
			try {
				writeObject(out);
			} finally {
				out.close();
			}
		}
	}

	public static ExecAgentJob readJobDataFromDisk(int jobId) throws IOException {
		synchronized (diskLock) {
			// A missing job data file throws FileNotFoundException, which is an IOException.
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(getJobDataFile(jobId))));
			try {
				ExecAgentJob job = new ExecAgentJob();
				job.readObject(in);
				return job;
			} finally {
				in.close();
			}
		}
	}

	/** defined but not yet started */
	public static boolean isConfiguredJob(int jobId) {
		try {
			// Unreadable job data counts as not configured, unlike isRunningJob, which passes read
			// errors on.
			return readJobDataFromDisk(jobId).execStartTime == -1 && !ExecAgentJobThread.checkIfJobCompleted(jobId);
		} catch (IOException ex) {
			return false;
		}
	}

	/** started and not yet completed */
	public static boolean isRunningJob(int jobId) throws IOException {
		// A missing data file means no job rather than an error; other read failures propagate to
		// the caller.
		if (!getJobDataFile(jobId).exists()) return false;
		return readJobDataFromDisk(jobId).execStartTime != -1 && !ExecAgentJobThread.checkIfJobCompleted(jobId);
	}

	/**
	 * The agent's word to the program of a job (HttpLoadTestExecAgentLicense): the job runs on this
	 * agent with this remote port and these users. The first word is given once; a renewal (every
	 * minute, with the users that run) only to a confirmed job, with no more users than the agent
	 * lets it run and within the max. load test duration (with a minute to end) since its start.
	 */
	public static boolean confirmRunningJob(int jobId, int remotePort, int users, boolean renewal) {
		synchronized (confirmedJobs) {
			try {
				// A job that is not running is treated like an unknown id.
				ExecAgentJob job = isRunningJob(jobId) ? readJobDataFromDisk(jobId) : null;
				// The boolean comparison enforces the order: a first confirmation only for an
				// unconfirmed id and a renewal only for a confirmed one, so a second first word or
				// an early renewal is refused. The remote port must also match the stored one.
				if (job == null || job.remotePort != remotePort || confirmedJobs.contains(jobId) != renewal) return false;
				// null asks for the agent-wide limit, not a ticket's; 0 means no limit.
				int maxDuration = ExecAgent.ticketManager.getMaxLoadTestDuration(null);
				// Example: a limit of 3600 s and a start at T ms accepts renewals until T +
				// 3,660,000 ms. Users may be fewer than the watchdog's count but not more. A
				// renewal returns here without touching confirmedJobs.
				if (renewal) return users <= ExecAgentTicketWatchdog.getJobUsers(jobId) && (maxDuration == 0 || System.currentTimeMillis() <= job.execStartTime + (maxDuration + 60) * 1000L);
				// The first word must name exactly the users recorded for the job.
				if (ExecAgentTicketWatchdog.getJobUsers(jobId) != users) return false;
			} catch (IOException ex) {
				return false;
			}
			// Reached only by a successful first confirmation.
			confirmedJobs.add(jobId);
			return true;
		}
	}

	/** deletes the job directory (not of a running job) */
	public static boolean deleteJob(int jobId) {
		try {
			// If the job data cannot be read, the job is not treated as running and the directory
			// is deleted.
			if (isRunningJob(jobId)) return false;
		} catch (IOException ex) {
			// no readable job data
		}
		File jobDir = getJobDirectory(jobId);
		// Returns false when no directory exists; the result reflects only whether the top
		// directory itself was removed.
		return jobDir.isDirectory() && delete(jobDir);
	}

	private static boolean delete(File file) {
		File[] files = file.listFiles();
		// Children go first, since File.delete cannot remove a non-empty directory; their own
		// results are ignored.
		for (int i = 0; files != null && i < files.length; i++) delete(files[i]);
		return file.delete();
	}

	public static void writeJobExecStartTime(int jobId, long time) throws IOException {
		synchronized (diskLock) {
			// Reading and writing under one lock hold keeps two concurrent updates of different
			// fields from overwriting each other.
			ExecAgentJob job = readJobDataFromDisk(jobId);
			job.execStartTime = time;
			job.writeJobDataToDisk();
		}
	}

	public static void writeJobClasspath(int jobId, String classpath) throws IOException {
		synchronized (diskLock) {
			ExecAgentJob job = readJobDataFromDisk(jobId);
			job.classpath = classpath;
			job.writeJobDataToDisk();
		}
	}

	private static File getScheduleFile(int jobId) {
		return new File(getJobDirectory(jobId), "job_" + jobId + ".schedule");
	}

	/** sets the start time of a configured job; data: the compressed start data that ExecAgentScheduleThread reads */
	public static void addScheduleTime(int jobId, long scheduleTime, byte[] data) throws IOException {
		synchronized (diskLock) {
			ExecAgentJob job = readJobDataFromDisk(jobId);
			// The schedule file is written before the data file's scheduleTime; readScheduleData
			// reads it without the lock.
			Files.write(getScheduleFile(jobId).toPath(), data);
			job.scheduleTime = scheduleTime;
			job.writeJobDataToDisk();
		}
	}

	public static void removeScheduleTime(int jobId) throws IOException {
		synchronized (diskLock) {
			ExecAgentJob job = readJobDataFromDisk(jobId);
			// Deleted unconditionally; the data file is rewritten only when a schedule time was
			// set.
			getScheduleFile(jobId).delete();
			if (job.scheduleTime != -1) {
				job.scheduleTime = -1;
				job.writeJobDataToDisk();
			}
		}
	}

	/** the start data of a scheduled job, or null */
	public static byte[] readScheduleData(int jobId) {
		try {
			// A missing file gives null, as does any other read error.
			return Files.readAllBytes(getScheduleFile(jobId).toPath());
		} catch (IOException ex) {
			return null;
		}
	}

	/** the alert configuration sent with the job (AlertConfig.xml in the job directory), or null */
	public static AlertConfig readJobAlertConfig(int jobId) {
		File file = new File(getJobDirectory(jobId), "AlertConfig.xml");
		try {
			// Any parse or read failure gives null, the same as having no file.
			return file.exists() ? AlertConfig.readFromXmlFile(file) : null;
		} catch (Exception ex) {
			return null;
		}
	}

	public static boolean writeDynaTraceSessionName(int jobId, String name) {
		try {
			// String.valueOf turns a null name into the text "null"; each call replaces the file.
			Files.write(new File(getJobDirectory(jobId), "dynaTraceSessionName.txt").toPath(), String.valueOf(name).getBytes("UTF-8"));
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	// --- the running program's remote agent

	/** a connection to the remote agent of a running job, the command code already sent */
	private static class Remote implements java.io.Closeable {
		/**
		 * One socket per call: the connection serves one command and its answer, and is then
		 * closed.
		 */
		Socket socket = new Socket();
		DataInputStream in;
		DataOutputStream out;

		Remote(int jobId, int command) throws IOException {
			// Checked again here, so calls without their own isRunningJob check still fail with an
			// IOException for a stopped job.
			if (!isRunningJob(jobId)) throw new IOException("job " + jobId + " is not running");
			try {
				// Connect timeout 10 s, read timeout 300 s; a program that never answers ends the
				// call after five minutes with a SocketTimeoutException.
				socket.connect(new InetSocketAddress("127.0.0.1", readJobDataFromDisk(jobId).remotePort), 10000);
				socket.setSoTimeout(300000);
				out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
				// The command code is the first value the remote agent reads; the buffered stream
				// holds it until send flushes.
				out.writeInt(command);
			} catch (IOException ex) {
				// Closes the socket on any failure, so a failed constructor leaves no connection
				// open.
				socket.close();
				throw ex;
			}
		}

		DataInputStream send() throws IOException {
			out.flush();
			// in stays null until send, so answers must be read only after send has been called.
			return in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		}

		public void close() {
			try {
				socket.close();
			} catch (IOException ex) {
				// closed
			}
		}
	}

	/** null if the job is not running or its remote agent is not listening yet */
	public static ExecAgentPerformanceData getJobPerformanceSnapshot(int jobId, boolean includeUrlCallExecuteInfo, boolean includeJavaMemoryData) throws IOException {
		if (!isRunningJob(jobId)) return null;
		Remote r;
		try {
			// A refused connection means the program's remote agent is not listening yet and is
			// reported as null; other IO errors propagate.
			r = new Remote(jobId, HttpLoadTestRemoteAgent.CMD_GET_PERFORMANCE_SNAPSHOT);
		} catch (java.net.ConnectException ex) {
			return null;
		}
		// r is closed when the block ends, after the answer is read or on failure.
		try (r) {
			r.out.writeBoolean(includeUrlCallExecuteInfo);
			r.out.writeBoolean(includeJavaMemoryData);
			ExecAgentPerformanceData data = new ExecAgentPerformanceData();
			data.readObject(r.send());
			return data;
		}
	}

	public static ExecAgentJobJavaMemoryUsage getRunningJobJavaMemoryUsage(int jobId) throws IOException {
		try (Remote r = new Remote(jobId, HttpLoadTestRemoteAgent.CMD_GET_JAVA_MEMORY_USAGE)) {
			ExecAgentJobJavaMemoryUsage usage = new ExecAgentJobJavaMemoryUsage();
			usage.readObject(r.send());
			return usage;
		}
	}

	/** abort with the time offset of the event */
	public static boolean abortRunningJob(int jobId, long timeOffset) throws IOException {
		// Unlike the message variant below, a stopped job returns false here instead of throwing
		// from Remote.
		if (!isRunningJob(jobId)) return false;
		try (Remote r = new Remote(jobId, HttpLoadTestRemoteAgent.CMD_ABORT_LOADTEST)) {
			r.out.writeLong(timeOffset);
			// send flushes the request; no answer is read, and the socket closes when the block
			// ends.
			r.send();
			return true;
		}
	}

	/** abort with a message added to the test description */
	public static boolean abortRunningJob(int jobId, String message) throws IOException {
		try (Remote r = new Remote(jobId, HttpLoadTestRemoteAgent.CMD_ABORT_LOADTEST_WITH_MESSAGE)) {
			ObjectTransfer.writeObjectString(r.out, message);
			r.send();
			return true;
		}
	}

	/** the bytes exchanged by the running job so far */
	public static long getCumulatedTraffic(int jobId) throws IOException {
		try (Remote r = new Remote(jobId, HttpLoadTestRemoteAgent.CMD_GET_CUMULATED_TRAFFIC)) {
			return r.send().readLong();
		}
	}

	private static boolean readBoolean(Remote r) throws IOException {
		// Closes the connection after reading; callers that build Remote without their own try
		// rely on this.
		try (r) {
			return r.send().readBoolean();
		}
	}

	public static boolean increaseErrorSnapshotMemory(int jobId, int megabytes) throws IOException {
		Remote r = new Remote(jobId, HttpLoadTestRemoteAgent.CMD_INCREASE_ERROR_SNAPSHOT_MEMORY);
		r.out.writeInt(megabytes);
		return readBoolean(r);
	}

	/**
	 * Reads from r.in, so send must have been called before.
	 */
	private static PerformanceDataRecord[] readRecords(Remote r, int count, boolean b1, boolean b2, boolean b3, boolean b4) throws IOException {
		PerformanceDataRecord[] records = new PerformanceDataRecord[count];
		for (int i = 0; i < count; i++) {
			records[i] = new PerformanceDataRecord();
			records[i].readObject(r.in, b1, b2, b3, b4, PerformanceData.PRX_VERSION);
		}
		return records;
	}

	public static PerformanceDataRecord[] getJobPerformanceDataRecords(int jobId, boolean b1, boolean b2, boolean b3, boolean b4) throws IOException {
		if (!isRunningJob(jobId)) return null;
		try (Remote r = new Remote(jobId, HttpLoadTestRemoteAgent.CMD_GET_PERFORMANCE_DATA_RECORDS)) {
			r.out.writeBoolean(b1);
			r.out.writeBoolean(b2);
			r.out.writeBoolean(b3);
			r.out.writeBoolean(b4);
			// The answer starts with the record count, then that many records, read with the same
			// four flags.
			return readRecords(r, r.send().readInt(), b1, b2, b3, b4);
		}
	}

	public static PerformanceDataRecord[] getSelectedDataRecords(int jobId, int startIndex, int endIndex, boolean b1, boolean b2, boolean b3, boolean b4) throws IOException {
		if (!isRunningJob(jobId)) return null;
		try (Remote r = new Remote(jobId, HttpLoadTestRemoteAgent.CMD_GET_SELECTED_DATA_RECORDS)) {
			r.out.writeInt(startIndex);
			r.out.writeInt(endIndex);
			r.out.writeBoolean(b1);
			r.out.writeBoolean(b2);
			r.out.writeBoolean(b3);
			r.out.writeBoolean(b4);
			r.send();
			// Both indices are inclusive, so 10 to 14 reads 5 records; the agent sends no count.
			return readRecords(r, endIndex - startIndex + 1, b1, b2, b3, b4);
		}
	}

	/** {number of steps n, users per step (n values), users outside of the steps} */
	public static int[] getUserThreadStepSnapshot(int jobId) throws IOException {
		if (!isRunningJob(jobId)) return null;
		try (Remote r = new Remote(jobId, HttpLoadTestRemoteAgent.CMD_GET_THREAD_STEP_SNAPSHOT)) {
			DataInputStream in = r.send();
			int n = in.readInt();
			// Example n = 3: the agent sends 3, then four ints, giving {3, s1, s2, s3, outside}.
			int[] result = new int[n + 2];
			result[0] = n;
			for (int i = 1; i < n + 2; i++) result[i] = in.readInt();
			return result;
		}
	}

	public static String getPageInfoTextOfUrl(int jobId, int urlIndex) throws IOException {
		if (!isRunningJob(jobId)) return null;
		try (Remote r = new Remote(jobId, HttpLoadTestRemoteAgent.CMD_GET_PAGE_INFO_TEXT_OF_URL)) {
			r.out.writeInt(urlIndex);
			return ObjectTransfer.readObjectString(r.send());
		}
	}

	public static ExecAgentFailureInfoList getFailureInfoList(int jobId, int startIndex, int endIndex, boolean skipDuplicates, boolean compressedMode) throws IOException {
		if (!isRunningJob(jobId)) return null;
		try (Remote r = new Remote(jobId, HttpLoadTestRemoteAgent.CMD_GET_FAILURE_INFO_LIST)) {
			r.out.writeInt(startIndex);
			r.out.writeInt(endIndex);
			r.out.writeBoolean(skipDuplicates);
			r.out.writeBoolean(compressedMode);
			ExecAgentFailureInfoList list = new ExecAgentFailureInfoList();
			list.readObject(r.send());
			return list;
		}
	}

	public static ExecAgentFailureInfoList getFailureInfoListDataRecordRange(int jobId, int startIndex, int endIndex, int maxRecords, boolean skipDuplicates, boolean compressedMode) throws IOException {
		if (!isRunningJob(jobId)) return null;
		try (Remote r = new Remote(jobId, HttpLoadTestRemoteAgent.CMD_GET_FAILURE_INFO_LIST_DATA_RECORD_RANGE)) {
			r.out.writeInt(startIndex);
			r.out.writeInt(endIndex);
			r.out.writeInt(maxRecords);
			r.out.writeBoolean(skipDuplicates);
			r.out.writeBoolean(compressedMode);
			ExecAgentFailureInfoList list = new ExecAgentFailureInfoList();
			list.readObject(r.send());
			return list;
		}
	}

	public static ExecAgentFailureInfoListEntry getFailureInfo(int jobId, int recordIndex, int failureIndex) throws IOException {
		if (!isRunningJob(jobId)) return null;
		try (Remote r = new Remote(jobId, HttpLoadTestRemoteAgent.CMD_GET_FAILURE_INFO)) {
			r.out.writeInt(recordIndex);
			r.out.writeInt(failureIndex);
			// A leading false means no such failure and yields null; only true is followed by an
			// entry.
			if (!r.send().readBoolean()) return null;
			ExecAgentFailureInfoListEntry entry = new ExecAgentFailureInfoListEntry();
			entry.readObject(r.in);
			return entry;
		}
	}

	public static boolean addRealTimeComment(int jobId, long timeOffset, String text) throws IOException {
		if (!isRunningJob(jobId)) return false;
		Remote r = new Remote(jobId, HttpLoadTestRemoteAgent.CMD_ADD_REAL_TIME_COMMENT);
		r.out.writeLong(timeOffset);
		ObjectTransfer.writeObjectString(r.out, text);
		return readBoolean(r);
	}

	public static HashMap getRunningJobJavaSystemProperties(int jobId, String filter) throws IOException {
		try (Remote r = new Remote(jobId, HttpLoadTestRemoteAgent.CMD_GET_JAVA_SYSTEM_PROPERTIES)) {
			ObjectTransfer.writeObjectString(r.out, filter);
			DataInputStream in = r.send();
			HashMap<String, String> map = new HashMap<String, String>();
			// The answer is a count, then key and value strings in pairs.
			for (int i = in.readInt(); i > 0; i--) map.put(ObjectTransfer.readObjectString(in), ObjectTransfer.readObjectString(in));
			return map;
		}
	}

	public static boolean setRunningJobJavaSystemProperties(int jobId, long timeOffset, HashMap map) throws IOException {
		Remote r = new Remote(jobId, HttpLoadTestRemoteAgent.CMD_SET_JAVA_SYSTEM_PROPERTIES);
		r.out.writeLong(timeOffset);
		r.out.writeInt(map.size());
		for (Object key : map.keySet()) {
			// Keys and values must be Strings; another type throws ClassCastException before the
			// request is sent.
			ObjectTransfer.writeObjectString(r.out, (String) key);
			ObjectTransfer.writeObjectString(r.out, (String) map.get(key));
		}
		return readBoolean(r);
	}

	/**
	 * Changes the users of a running job; more users only as far as the licence allows (the
	 * request is cut to the free users). Returns the remote agent's answer.
	 */
	public static int changeNumberOfSimulatedUsers(ExecAgentTicket ticket, int jobId, long timeOffset, int newUsers, long rampTime) throws IOException {
		// Throws if the job data file is missing, before any connection is made.
		ExecAgentJob job = readJobDataFromDisk(jobId);
		int current = ExecAgentTicketWatchdog.getJobUsers(jobId);		// the users that the job runs now
		// -1 from the watchdog means no recorded count, so the job's -u argument is used.
		if (current == -1) current = job.getConcurrentUsers();
		int max = ExecAgent.ticketManager.getMaxConcurrentVirtualExecAgentUsers();
		// Example: current 50, agent limit 200, 180 users running in all leaves 20 free, so a
		// request for 100 becomes min(100, 70) = 70. Reductions pass unchanged; -1 means no agent
		// limit.
		if (max != -1 && newUsers > current) newUsers = Math.min(newUsers, current + Math.max(0, max - ExecAgentTicketWatchdog.getTotalRunningUsers()));
		// The same cut with the ticket's own limit and its running users; when both cuts apply,
		// the smaller result wins.
		if (ticket != null && ticket.getMaxUsers() != -1 && newUsers > current) newUsers = Math.min(newUsers, current + Math.max(0, ticket.getMaxUsers() - ExecAgentTicketWatchdog.getTotalRunningUsers(ticket.getTicketNumber())));
		try (Remote r = new Remote(jobId, HttpLoadTestRemoteAgent.CMD_CHANGE_NUMBER_OF_SIMULATED_USERS)) {
			r.out.writeLong(timeOffset);
			r.out.writeInt(newUsers);
			r.out.writeLong(rampTime);
			int result = r.send().readInt();
			// The watchdog records the possibly cut user count once the remote agent has answered,
			// whatever the answer; the ticket entry is kept only for a job with a ticket.
			ExecAgentTicketWatchdog.addJob(jobId, newUsers);
			if (job.ticketId != -1) ExecAgentTicketWatchdog.addJob(job.ticketId, jobId, newUsers);
			return result;
		}
	}

	public static boolean setSuspend(int jobId, long timeOffset, boolean suspend, int delay) throws IOException {
		Remote r = new Remote(jobId, HttpLoadTestRemoteAgent.CMD_SET_LOADTEST_SUSPEND);
		r.out.writeLong(timeOffset);
		r.out.writeBoolean(suspend);
		r.out.writeInt(delay);
		return readBoolean(r);
	}

	public static boolean getSuspend(int jobId) throws IOException {
		return readBoolean(new Remote(jobId, HttpLoadTestRemoteAgent.CMD_GET_LOADTEST_SUSPEND));
	}

	/** newDuration in minutes, as the program applies it; refused beyond the licensed max. duration of a job (seconds) */
	public static boolean changePlannedTestDuration(ExecAgentTicket ticket, int jobId, long timeOffset, int newDuration) throws IOException {
		int max = ExecAgent.ticketManager.getMaxLoadTestDuration(ticket);
		// max is in seconds and newDuration in minutes: with max 3600, values 1 to 60 pass; a max
		// of 0 turns the check off.
		if (max != 0 && (newDuration <= 0 || newDuration > max / 60)) return false;
		Remote r = new Remote(jobId, HttpLoadTestRemoteAgent.CMD_CHANGE_PLANNED_TEST_DURATION);
		r.out.writeLong(timeOffset);
		r.out.writeInt(newDuration);
		return readBoolean(r);
	}

	public static String getCompiledProductVersion(int jobId) {
		try {
			// Any IO failure, a stopped job included, gives null.
			try (Remote r = new Remote(jobId, HttpLoadTestRemoteAgent.CMD_GET_COMPILED_PRODUCT_VERSION)) {
				return ObjectTransfer.readObjectString(r.send());
			}
		} catch (IOException ex) {
			return null;
		}
	}

	public static ArrayList<RealTimeUserInputField> getRealTimeUserInputFields(int jobId) {
		try {
			try (Remote r = new Remote(jobId, HttpLoadTestRemoteAgent.CMD_GET_REAL_TIME_USER_INPUT_FIELDS)) {
				// false means the program has no such fields and gives null; otherwise a count and
				// that many fields follow.
				if (!r.send().readBoolean()) return null;
				ArrayList<RealTimeUserInputField> list = new ArrayList<RealTimeUserInputField>();
				for (int i = r.in.readInt(); i > 0; i--) {
					RealTimeUserInputField field = new RealTimeUserInputField();
					field.readObject(r.in);
					list.add(field);
				}
				return list;
			}
		} catch (IOException ex) {
			return null;
		}
	}

	public static String getExecutorsAnnotation(int jobId) throws IOException {
		try (Remote r = new Remote(jobId, HttpLoadTestRemoteAgent.CMD_GET_EXECUTORS_ANNOTATION)) {
			return ObjectTransfer.readObjectString(r.send());
		}
	}

	public static boolean setExecutorsAnnotation(int jobId, String annotation) throws IOException {
		Remote r = new Remote(jobId, HttpLoadTestRemoteAgent.CMD_SET_EXECUTORS_ANNOTATION);
		ObjectTransfer.writeObjectString(r.out, annotation);
		return readBoolean(r);
	}

	public static ExecAgentResponseTimeQuantaSet getResponseTimeQuantaSet(int jobId, Vector responseIds, int deltaMinutes, int minSamples, int errorQuotaPercent) throws IOException {
		if (!isRunningJob(jobId)) return null;
		try (Remote r = new Remote(jobId, HttpLoadTestRemoteAgent.CMD_GET_RESPONSE_TIME_QUANTA_SET)) {
			r.out.writeInt(responseIds.size());
			// Each element must be an Integer; another type throws ClassCastException partway
			// through the request.
			for (int i = 0; i < responseIds.size(); i++) r.out.writeInt(((Integer) responseIds.elementAt(i)).intValue());
			r.out.writeInt(deltaMinutes);
			r.out.writeInt(minSamples);
			r.out.writeInt(errorQuotaPercent);
			ExecAgentResponseTimeQuantaSet set = new ExecAgentResponseTimeQuantaSet();
			set.readObject(r.send());
			return set;
		}
	}

	public static PerformanceDataSnapshot[] getJobPerformanceDataSnapshots(int jobId) throws IOException {
		if (!isRunningJob(jobId)) return null;
		try (Remote r = new Remote(jobId, HttpLoadTestRemoteAgent.CMD_GET_JOB_PERFORMANCE_DATA_SNAPSHOTS)) {
			// The answer starts with the number of snapshots to read.
			PerformanceDataSnapshot[] snapshots = new PerformanceDataSnapshot[r.send().readInt()];
			for (int i = 0; i < snapshots.length; i++) {
				snapshots[i] = new PerformanceDataSnapshot();
				snapshots[i].readObject(r.in);
			}
			return snapshots;
		}
	}

	public static byte[] getProtobufDescriptor(int jobId, String className) {
		try {
			try (Remote r = new Remote(jobId, HttpLoadTestRemoteAgent.CMD_GET_PROTOBUF_DESCRIPTOR)) {
				ObjectTransfer.writeObjectString(r.out, className);
				// Failures give null instead of an exception.
				return ObjectTransfer.readObjectByteArray(r.send());
			}
		} catch (IOException ex) {
			return null;
		}
	}
}
