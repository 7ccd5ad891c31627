package syteto.execagent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.net.ssl.SSLContext;

import syteto.execagent.checkurl.CheckUrlResult;
import syteto.proxysniffer.ObjectTransfer;
import syteto.proxysniffer.PKCS12ContainerItem;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.IPAddressHostFile;
import syteto.utils.LogVector;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataSnapshot;
import syteto.utils.RealTimeUserInputField;
import syteto.utils.SSLInit;

/**
 * Client of an exec agent (served by ExecAgentClientThread): one connection per command. With the
 * plain protocol the request starts with the authorization (boolean, Base64 user:password); with
 * http and https it is the content of a post to ExecAgentHttpCallFilter, with the authorization
 * as basic authentication, and the answer is the content of the response. Then come the
 * service provider ticket of the agent item (boolean, ticket) and the command code, then each
 * method writes and reads exactly what ExecAgentClientThread reads and writes for its command.
 * Secrets (the GUI licence key, ticket data) go encrypted with the agent's public key.
 */
public class ExecAgentNetCmd {

	private static final int SECRET_PART_SIZE = 100;
	private static final Random random = new Random();

	private ExecAgentConnectDataItem execAgent;
	private IPAddressHostFile outboundIpHostFile;
	private LogVector logVector = new LogVector();
	private Vector<String> content = new Vector<String>();
	private Exception failureException = null;

	private Socket socket = null;
	private DataOutputStream out = null;
	private DataInputStream in = null;
	private ByteArrayOutputStream httpRequestContent = null;

	public ExecAgentNetCmd(ExecAgentConnectDataItem execAgent, IPAddressHostFile outboundIpHostFile) {
		this.execAgent = execAgent;
		this.outboundIpHostFile = outboundIpHostFile;
	}

	/** the exception of the last failed command, or null */
	public Exception getFailureException() { return failureException; }
	/** what the commands did */
	public LogVector getLogVector() { return logVector; }
	/** the lines received beside the protocol data (none with the plain protocol) */
	public Vector getContent() { return content; }

	// --- connection

	private DataOutputStream open(int command) throws IOException {
		logVector.log("exec agent " + execAgent.getAgentHost() + ":" + execAgent.getAgentPort() + " command " + command);
		socket = new Socket();
		try {
			String[] localAddresses = outboundIpHostFile == null ? null : outboundIpHostFile.getAllIpHost();
			if (localAddresses != null && localAddresses.length > 0) socket.bind(new InetSocketAddress(localAddresses[random.nextInt(localAddresses.length)], 0));
			socket.connect(new InetSocketAddress(execAgent.getAgentHost(), execAgent.getAgentPort()), 15000);
			String authorization = execAgent.getAgentAuthorization();
			if (execAgent.getProtocol() == 1) {
				out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
				out.writeBoolean(authorization != null);
				if (authorization != null) out.writeUTF(authorization);
			} else {
				// http and https: the request is the content of a post (see send), the authorization its header field
				httpRequestContent = new ByteArrayOutputStream();
				out = new DataOutputStream(httpRequestContent);
			}
			out.writeBoolean(execAgent.getServiceProviderTicket() != null);
			if (execAgent.getServiceProviderTicket() != null) execAgent.getServiceProviderTicket().writeObject(out, false);
			out.writeInt(command);
			return out;
		} catch (IOException ex) {
			close();
			throw fail(ex);
		}
	}

	/** sends the request, returns the answer stream */
	private DataInputStream send() throws IOException {
		try {
			out.flush();
			if (execAgent.getProtocol() == 1) return in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			return in = postHttpRequest();
		} catch (IOException ex) {
			close();
			throw fail(ex);
		}
	}

	/** http and https: posts the request to the call filter of the agent; the answer is the content of the response */
	private DataInputStream postHttpRequest() throws IOException {
		if (execAgent.getProtocol() == 3) socket = ((SSLContext) SSLInit.getNewSslSessionCache(0)).getSocketFactory().createSocket(socket, execAgent.getAgentHost(), execAgent.getAgentPort(), true);
		String authorization = execAgent.getAgentAuthorization();
		OutputStream os = new BufferedOutputStream(socket.getOutputStream());
		os.write(("POST " + ExecAgentHttpCallFilter.CALL_PATH + " HTTP/1.0\r\nHost: " + execAgent.getAgentHost() + ":" + execAgent.getAgentPort() + "\r\n"
				+ (authorization == null ? "" : "Authorization: Basic " + authorization + "\r\n")
				+ "Content-Type: application/octet-stream\r\nContent-Length: " + httpRequestContent.size() + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		httpRequestContent.writeTo(os);
		os.flush();
		DataInputStream answer = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		String statusLine = String.valueOf(answer.readLine());
		for (String line = answer.readLine(); line != null && line.length() > 0; line = answer.readLine()) {
			// header fields
		}
		if (!statusLine.matches("HTTP/\\S+ 200( .*)?")) throw new IOException("exec agent answered: " + statusLine);
		return answer;
	}

	private IOException fail(IOException ex) {
		failureException = ex;
		logVector.log("*** error: " + ex + " ***");
		return ex;
	}

	private void close() {
		try {
			if (socket != null) socket.close();
		} catch (IOException ex) {
			// closed
		}
		socket = null;
	}

	/** runs a command without arguments and returns its answer stream (the caller reads, then close()) */
	private DataInputStream call(int command) throws IOException {
		open(command);
		return send();
	}

	private String readString(int command) throws IOException {
		try {
			return ObjectTransfer.readObjectString(call(command));
		} catch (IOException ex) {
			throw fail(ex);
		} finally {
			close();
		}
	}

	private boolean readBoolean() throws IOException {
		try {
			return send().readBoolean();
		} catch (IOException ex) {
			throw fail(ex);
		} finally {
			close();
		}
	}

	// --- secrets

	private static byte[] encrypt(String publicKeyB64, String text) throws IOException {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKeyB64))));
			return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		} catch (Exception ex) {
			throw new IOException("unable to encrypt data for the exec agent", ex);
		}
	}

	/** int number of parts, then each part (at most SECRET_PART_SIZE characters) encrypted */
	private void writeSecretParts(String publicKeyB64, String text) throws IOException {
		int parts = (text.length() + SECRET_PART_SIZE - 1) / SECRET_PART_SIZE;
		out.writeInt(parts);
		for (int i = 0; i < parts; i++) {
			ObjectTransfer.writeObjectByteArray(out, encrypt(publicKeyB64, text.substring(i * SECRET_PART_SIZE, Math.min(text.length(), (i + 1) * SECRET_PART_SIZE))));
		}
	}

	private void writeServiceTicketSignature(String publicKeyB64) throws IOException {
		if (execAgent.getServiceProviderTicket() != null) writeSecretParts(publicKeyB64, execAgent.getServiceProviderTicket().getTicketSignature());
	}

	private static String licenseKey() {
		return ProxySnifferSettings.key == null ? "" : ProxySnifferSettings.key.toString();
	}

	// --- agent

	public String getOsType() throws IOException { return readString(0); }
	public String getProxySnifferVersion() throws IOException { return readString(-5); }
	public String getExecAgentDefaultDirectory() throws IOException { return readString(30); }
	public String getJobsDirectory() throws IOException { return readString(31); }
	public String getLocalTimeZone() throws IOException { return readString(-8); }
	public String getExecAgentPublicKey() throws IOException { return readString(-4); }
	public String getOsFilePathSeparator() throws IOException { return readString(1010); }
	public String getOsTypeName() throws IOException { return readString(1013); }

	/** the collected console lines of the exec agent */
	public String[] getLog() throws IOException {
		try {
			return ObjectTransfer.readObjectStringArray(call(-17));
		} finally {
			close();
		}
	}

	public long getSystemTime() throws IOException {
		try {
			return call(-3).readLong();
		} finally {
			close();
		}
	}

	/** the clock of the exec agent minus the local clock, in seconds */
	public float getRemoteTimeOffset() throws IOException {
		long start = System.currentTimeMillis();
		long remote = getSystemTime();
		long end = System.currentTimeMillis();
		return (remote - (start + end) / 2) / 1000F;
	}

	public float getSystemSpeedFactor() throws IOException {
		try {
			return call(-2).readFloat();
		} finally {
			close();
		}
	}

	public ExecAgentJavaJobMemorySettings getJavaJobMemorySettings() throws IOException {
		try {
			ExecAgentJavaJobMemorySettings settings = new ExecAgentJavaJobMemorySettings();
			settings.readObject(call(-19));
			return settings;
		} finally {
			close();
		}
	}

	public ExecAgentCmdVirtualUserInfoResult getVirtualUserInfo() throws IOException {
		try {
			ExecAgentCmdVirtualUserInfoResult result = new ExecAgentCmdVirtualUserInfoResult();
			result.readObject(call(-6));
			return result;
		} finally {
			close();
		}
	}

	public boolean hasAuthorization() throws IOException {
		open(-16);
		return readBoolean();
	}

	/** null/null removes the access protection */
	public boolean setAuthorization(String username, String password) throws IOException {
		open(-15);
		ObjectTransfer.writeObjectString(out, username);
		ObjectTransfer.writeObjectString(out, password);
		return readBoolean();
	}

	// --- load test programs started on their own (automatic load loggers)

	/** id null registers the program's users, else extends its registration; the id, or null if refused */
	public String registerStandAloneProgram(String id, int virtualUsers, int runHours) throws IOException {
		open(-61);
		ObjectTransfer.writeObjectString(out, id);
		out.writeInt(virtualUsers);
		out.writeInt(runHours);
		try {
			return ObjectTransfer.readObjectString(send());
		} finally {
			close();
		}
	}

	/** asked by the program of a job: the job runs on the agent with this remote port and these users (true once per job), then every minute as renewal with the users that run */
	public boolean confirmRunningJob(int jobId, int remotePort, int users, boolean renewal) throws IOException {
		open(-60);
		out.writeInt(jobId);
		out.writeInt(remotePort);
		out.writeInt(users);
		out.writeBoolean(renewal);
		return readBoolean();
	}

	public boolean deregisterStandAloneProgram(String id) throws IOException {
		open(-62);
		ObjectTransfer.writeObjectString(out, id);
		return readBoolean();
	}

	// --- standard ticket

	/** the local standard ticket of the exec agent, or null */
	public ExecAgentTicket getStandardTicketData() throws IOException {
		try {
			DataInputStream answer = call(-14);
			if (!answer.readBoolean()) return null;
			ExecAgentTicket ticket = new ExecAgentTicket();
			ticket.readObject(answer, false);
			return ticket;
		} finally {
			close();
		}
	}

	private ExecAgentCmdLogResult readCmdLogResult() throws IOException {
		try {
			ExecAgentCmdLogResult result = new ExecAgentCmdLogResult();
			result.readObject(send());
			return result;
		} finally {
			close();
		}
	}

	/** uploads a standard ticket (it takes effect in memory; installUploadedStandardTicket writes it to the agent's ticket file) */
	public ExecAgentCmdLogResult uploadStandardTicket(String publicKeyB64, ExecAgentTicket ticket) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream tout = new DataOutputStream(bout);
		ticket.writeObject(tout, true);
		tout.close();
		open(-13);
		writeSecretParts(publicKeyB64, Base64.getEncoder().encodeToString(bout.toByteArray()));
		return readCmdLogResult();
	}

	public ExecAgentCmdLogResult installUploadedStandardTicket() throws IOException {
		open(-12);
		return readCmdLogResult();
	}

	public boolean hasUploadedAndInstalledStandardTicket() throws IOException {
		open(-11);
		return readBoolean();
	}

	public ExecAgentCmdLogResult uninstallUploadedStandardTicket() throws IOException {
		open(-10);
		return readCmdLogResult();
	}

	// --- jobs

	/** sends the job (program and arguments); returns the job id (-1 = no id available) */
	public int transmitJobRequest(ExecAgentJob job) throws IOException {
		open(1);
		job.sendJobRequest(out);
		try {
			return send().readInt();
		} finally {
			close();
		}
	}

	/** starts a configured job with the GUI licence key of this process */
	public ExecAgentStartJobResult startJob(String publicKeyB64, int jobId) throws IOException {
		open(2);
		ObjectTransfer.writeObjectByteArray(out, encrypt(publicKeyB64, licenseKey()));
		out.writeInt(jobId);
		writeServiceTicketSignature(publicKeyB64);
		try {
			ExecAgentStartJobResult result = new ExecAgentStartJobResult();
			result.readObject(send());
			return result;
		} finally {
			close();
		}
	}

	/** starts a configured job in secondsBeforeStart seconds (negative: removes the schedule time) */
	public boolean setScheduleTime(String publicKeyB64, int jobId, long secondsBeforeStart) throws IOException {
		open(102);
		ObjectTransfer.writeObjectByteArray(out, encrypt(publicKeyB64, Base64.getEncoder().encodeToString(licenseKey().getBytes(StandardCharsets.UTF_8))));
		out.writeInt(jobId);
		out.writeLong(secondsBeforeStart);
		writeServiceTicketSignature(publicKeyB64);
		return readBoolean();
	}

	/** -2 = configured, 0 = running, 1 = completed, -1 = unknown */
	public int getJobStatus(int jobId) throws IOException {
		open(4);
		out.writeInt(jobId);
		try {
			return send().readInt();
		} finally {
			close();
		}
	}

	public String getJobDirectory(int jobId) throws IOException {
		open(3);
		out.writeInt(jobId);
		try {
			return ObjectTransfer.readObjectString(send());
		} finally {
			close();
		}
	}

	private ExecAgentJobFileItem[] readFileItems() throws IOException {
		try {
			ExecAgentJobFileItem[] items = new ExecAgentJobFileItem[send().readInt()];
			for (int i = 0; i < items.length; i++) {
				items[i] = new ExecAgentJobFileItem();
				items[i].readObject(in);
			}
			return items;
		} finally {
			close();
		}
	}

	public ExecAgentJobFileItem[] getJobDirectoryLookup(int jobId) throws IOException {
		open(5);
		out.writeInt(jobId);
		return readFileItems();
	}

	public ExecAgentJobFileItem[] getWorkingDirectoryLookup() throws IOException {
		open(10);
		return readFileItems();
	}

	/** a file of the job directory (null if missing) */
	public byte[] acquireJobFile(int jobId, String fileName) throws IOException {
		open(6);
		out.writeInt(jobId);
		ObjectTransfer.writeObjectString(out, fileName);
		try {
			return ObjectTransfer.readObjectByteArray(send());
		} finally {
			close();
		}
	}

	/** the live data of a running job, null if not running */
	public ExecAgentPerformanceData getJobPerformanceSnapshot(int jobId, boolean includeUrlCallExecuteInfo, boolean includeJavaMemoryData) throws IOException {
		open(7);
		out.writeInt(jobId);
		out.writeBoolean(includeUrlCallExecuteInfo);
		out.writeBoolean(includeJavaMemoryData);
		try {
			if (!send().readBoolean()) return null;
			ExecAgentPerformanceData data = new ExecAgentPerformanceData();
			data.readObject(in);
			return data;
		} finally {
			close();
		}
	}

	/** the job data, null if not readable */
	public ExecAgentJob getJobInput(int jobId) throws IOException {
		open(11);
		out.writeInt(jobId);
		try {
			if (!send().readBoolean()) return null;
			ExecAgentJob job = new ExecAgentJob();
			job.readObject(in);
			return job;
		} finally {
			close();
		}
	}

	public boolean deleteJob(int jobId) throws IOException {
		open(12);
		out.writeInt(jobId);
		return readBoolean();
	}

	public boolean abortRunningJob(int jobId, long timeOffset) throws IOException {
		open(8);
		out.writeInt(jobId);
		out.writeLong(timeOffset);
		return readBoolean();
	}

	/** the data records of a running job, null if not running */
	public PerformanceDataRecord[] getJobPerformanceDataRecords(int jobId, boolean b1, boolean b2, boolean b3, boolean b4) throws IOException {
		open(14);
		out.writeInt(jobId);
		out.writeBoolean(b1);
		out.writeBoolean(b2);
		out.writeBoolean(b3);
		out.writeBoolean(b4);
		try {
			if (!send().readBoolean()) return null;
			PerformanceDataRecord[] records = new PerformanceDataRecord[in.readInt()];
			for (int i = 0; i < records.length; i++) {
				records[i] = new PerformanceDataRecord();
				records[i].readObject(in, b1, b2, b3, b4, PerformanceData.PRX_VERSION);
			}
			return records;
		} finally {
			close();
		}
	}

	/** the snapshots that a running job took every sampling interval, null if not running */
	public PerformanceDataSnapshot[] getJobPerformanceDataSnapshots(int jobId) throws IOException {
		open(107);
		out.writeInt(jobId);
		try {
			if (!send().readBoolean()) return null;
			PerformanceDataSnapshot[] snapshots = new PerformanceDataSnapshot[in.readInt()];
			for (int i = 0; i < snapshots.length; i++) {
				snapshots[i] = new PerformanceDataSnapshot();
				snapshots[i].readObject(in);
			}
			return snapshots;
		} finally {
			close();
		}
	}

	/** {number of steps n, users per step (n values), users outside of the steps}, null if not running */
	public int[] getUserThreadStepSnapshot(int jobId) throws IOException {
		open(15);
		out.writeInt(jobId);
		try {
			if (!send().readBoolean()) return null;
			int[] steps = new int[in.readInt()];
			for (int i = 0; i < steps.length; i++) steps[i] = in.readInt();
			return steps;
		} finally {
			close();
		}
	}

	public boolean addRealTimeComment(int jobId, long timeOffset, String text) throws IOException {
		open(21);
		out.writeInt(jobId);
		out.writeLong(timeOffset);
		ObjectTransfer.writeObjectString(out, text);
		return readBoolean();
	}

	public String getJobExecutorsAnnotation(int jobId) throws IOException {
		open(71);
		out.writeInt(jobId);
		try {
			return ObjectTransfer.readObjectString(send());
		} finally {
			close();
		}
	}

	public boolean setJobExecutorsAnnotation(int jobId, String annotation) throws IOException {
		open(72);
		out.writeInt(jobId);
		ObjectTransfer.writeObjectString(out, annotation);
		return readBoolean();
	}

	/** null if the job does not answer */
	public HashMap getRunningJobJavaSystemProperties(int jobId, String filter) throws IOException {
		open(73);
		out.writeInt(jobId);
		ObjectTransfer.writeObjectString(out, filter);
		try {
			if (!send().readBoolean()) return null;
			HashMap<String, String> map = new HashMap<String, String>();
			for (int i = in.readInt(); i > 0; i--) map.put(ObjectTransfer.readObjectString(in), ObjectTransfer.readObjectString(in));
			return map;
		} finally {
			close();
		}
	}

	public boolean setRunningJobJavaSystemProperties(int jobId, long definitionDate, HashMap map) throws IOException {
		open(74);
		out.writeInt(jobId);
		out.writeLong(definitionDate);
		out.writeInt(map.size());
		for (Object key : map.keySet()) {
			ObjectTransfer.writeObjectString(out, (String) key);
			ObjectTransfer.writeObjectString(out, (String) map.get(key));
		}
		return readBoolean();
	}

	public int changeNumberOfSimulatedUsers(int jobId, long changeDate, int newUsers, long definitionTime) throws IOException {
		open(110);
		out.writeInt(jobId);
		out.writeLong(changeDate);
		out.writeInt(newUsers);
		out.writeLong(definitionTime);
		try {
			return send().readInt();
		} finally {
			close();
		}
	}

	public boolean setSuspend(int jobId, long suspendDate, boolean suspend, int delay) throws IOException {
		open(111);
		out.writeInt(jobId);
		out.writeLong(suspendDate);
		out.writeBoolean(suspend);
		out.writeInt(delay);
		return readBoolean();
	}

	public boolean getSuspend(int jobId) throws IOException {
		open(112);
		out.writeInt(jobId);
		return readBoolean();
	}

	public boolean changePlannedTestDuration(int jobId, long changeDate, int newDuration) throws IOException {
		open(113);
		out.writeInt(jobId);
		out.writeLong(changeDate);
		out.writeInt(newDuration);
		return readBoolean();
	}

	/** the product version that generated the job's program, null if unknown */
	public String getCompiledProductVersion(int jobId) throws IOException {
		open(114);
		out.writeInt(jobId);
		try {
			return ObjectTransfer.readObjectString(send());
		} finally {
			close();
		}
	}

	/** the Java memory usage of a running job, null if not running */
	public ExecAgentJobJavaMemoryUsage getRunningJobJavaMemoryUsage(int jobId) throws IOException {
		open(75);
		out.writeInt(jobId);
		try {
			if (!send().readBoolean()) return null;
			ExecAgentJobJavaMemoryUsage usage = new ExecAgentJobJavaMemoryUsage();
			usage.readObject(in);
			return usage;
		} finally {
			close();
		}
	}

	/** null if the job has none or does not answer */
	public ArrayList getRealTimeUserInputFields(int jobId) throws IOException {
		open(115);
		out.writeInt(jobId);
		try {
			if (!send().readBoolean()) return null;
			ArrayList<RealTimeUserInputField> list = new ArrayList<RealTimeUserInputField>();
			for (int i = in.readInt(); i > 0; i--) {
				RealTimeUserInputField field = new RealTimeUserInputField();
				field.readObject(in);
				list.add(field);
			}
			return list;
		} finally {
			close();
		}
	}

	// --- OS commands and files of the agent's machine (only if the agent runs with -enableRemoteOsCommands)

	public ExecAgentOsCommandData executeOsCommand(ExecAgentOsCommandData request) throws IOException {
		open(1000);
		request.writeObject(out);
		try {
			ExecAgentOsCommandData response = new ExecAgentOsCommandData();
			response.readObject(send());
			return response;
		} finally {
			close();
		}
	}

	private boolean fileCommand(int command, String name) throws IOException {
		open(command);
		ObjectTransfer.writeObjectString(out, name);
		return readBoolean();
	}

	public boolean fileExists(String fileName) throws IOException { return fileCommand(1007, fileName); }
	public boolean createDirectory(String directoryName) throws IOException { return fileCommand(1008, directoryName); }
	public boolean deleteFile(String fileName) throws IOException { return fileCommand(1009, fileName); }

	public boolean uploadFile(String fileName, byte[] data) throws IOException {
		open(1011);
		ObjectTransfer.writeObjectString(out, fileName);
		ObjectTransfer.writeObjectByteArray(out, data);
		return readBoolean();
	}

	/** null if not readable */
	public byte[] downloadFile(String fileName) throws IOException {
		open(1012);
		ObjectTransfer.writeObjectString(out, fileName);
		try {
			return ObjectTransfer.readObjectByteArray(send());
		} finally {
			close();
		}
	}

	public String[] getDirectoryFileList(String directory, boolean includeDirectories) throws IOException {
		open(1006);
		ObjectTransfer.writeObjectString(out, directory);
		out.writeBoolean(includeDirectories);
		try {
			return ObjectTransfer.readObjectStringArray(send());
		} finally {
			close();
		}
	}

	// --- probes made by the agent

	/** the IP address of a DNS name as the agent resolves it, null if not resolved */
	public String translateDnsNameToAddress(String dnsName, int timeoutSeconds) throws IOException {
		open(1004);
		ObjectTransfer.writeObjectString(out, dnsName);
		out.writeInt(timeoutSeconds * 1000);
		try {
			return ObjectTransfer.readObjectString(send());
		} finally {
			close();
		}
	}

	public CheckTcpPortResult checkTcpPort(String host, int port, int timeoutSeconds) throws IOException {
		open(1002);
		ObjectTransfer.writeObjectString(out, host);
		out.writeInt(port);
		out.writeInt(timeoutSeconds * 1000);
		try {
			CheckTcpPortResult result = new CheckTcpPortResult();
			result.readObject(send());
			return result;
		} finally {
			close();
		}
	}

	public CheckSslPortResult checkSslPort(String host, int port, String sslParameter, int timeoutSeconds) throws IOException {
		open(1003);
		ObjectTransfer.writeObjectString(out, host);
		out.writeInt(port);
		ObjectTransfer.writeObjectString(out, sslParameter);
		out.writeInt(timeoutSeconds * 1000);
		try {
			CheckSslPortResult result = new CheckSslPortResult();
			result.readObject(send());
			return result;
		} finally {
			close();
		}
	}

	/** calls a URL from the agent; the result carries the input status of the options and, if asked for, the content */
	public CheckUrlResult checkUrl(String url, byte[] postData, PKCS12ContainerItem pkcs12Item, Vector args, boolean getContent) throws IOException {
		open(1005);
		ObjectTransfer.writeObjectString(out, url);
		ObjectTransfer.writeObjectByteArray(out, postData);
		out.writeBoolean(pkcs12Item != null);
		if (pkcs12Item != null) pkcs12Item.writeObject(out);
		ObjectTransfer.writeObjectStringVector(out, args);
		out.writeBoolean(getContent);
		try {
			int inputStatus = send().readInt();
			byte[] responseContent = ObjectTransfer.readObjectByteArray(in);
			CheckUrlResult result = (CheckUrlResult) new ObjectInputStream(in).readObject();
			result.setInputStatus(inputStatus);
			result.setResponseContent(responseContent);
			return result;
		} catch (ClassNotFoundException ex) {
			throw fail(new IOException(ex));
		} finally {
			close();
		}
	}
}
