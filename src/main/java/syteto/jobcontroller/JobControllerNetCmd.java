/*
 * Sends each job controller request over its own connection. A Cmd opens it with a command code;
 * the method writes its arguments to c.out, calls flushIn and reads the reply from the stream that
 * call returns, and try-with-resources closes the connection. Replies take three shapes: a bare
 * int or boolean; a boolean flag followed by an object, where false gives null; or an int count
 * followed by that many objects. host is fixed when an instance is built, while the static port is
 * read at each connection.
 */
package syteto.jobcontroller;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.proxysniffer.ObjectTransfer;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.RealTimeUserInputField;
import syteto.webadmininterface.PopupClusterStartSplitDefinition;

/**
 * Client of the job controller (served by JobControllerClientThread on ProxySnifferSettings.jobControllerHost,
 * port 7995): each method opens a connection, sends its command code and arguments and reads the
 * answer in exactly the order in which JobControllerClientThread reads and writes them.
 */
public class JobControllerNetCmd {

	/** the job controller's port */
	public static int port = JobController.PORT;


	/**
	 * Copied from the settings when the object is created; a later change to the setting does not
	 * reach an existing instance.
	 */
	private String host = ProxySnifferSettings.jobControllerHost;

	// --- one connection per command
	private class Cmd extends ProxyAdminNetCmd.Connection {
		/**
		 * An inner class, so each connection uses this instance's host and the static port as it
		 * is at that moment; assigning JobControllerNetCmd.port redirects the later calls of every
		 * instance.
		 */
		Cmd(int command) throws IOException {
			super(host, port, command);
		}
	}

	/**
	 * Shared by commands whose only argument is the job ID and whose reply is one int.
	 * createExecAgentSubdirectories, createExecAgentJobInput, startExecAgentJobs and
	 * deleteClusterJob discard that int, yet still wait for it, so they return only after the
	 * controller has answered.
	 */
	private int intCmd(int command, int jobId) throws IOException {
		try (Cmd c = new Cmd(command)) {
			c.out.writeInt(jobId);
			return c.flushIn().readInt();
		}
	}

	/**
	 * Reads a count, then that many items; a count of 0 gives an empty array, never null.
	 */
	private ClusterJobFileItem[] readFileItems(DataInputStream in) throws IOException {
		ClusterJobFileItem[] items = new ClusterJobFileItem[in.readInt()];
		for (int i = 0; i < items.length; i++) {
			items[i] = new ClusterJobFileItem();
			items[i].readObject(in);
		}
		return items;
	}

	/** @return the cluster job ID, -1 if the job controller could not assign one */
	public int transmitJobRequest(ClusterJob clusterJob, ExecAgentClusterData execAgentClusterData, ExecAgentConnectDataList execAgentList) throws IOException {
		// The three objects are written in this fixed order; the reply int is read only after all
		// of them are sent.
		try (Cmd c = new Cmd(1)) {
			clusterJob.writeObject(c.out);
			execAgentClusterData.writeObject(c.out);
			execAgentList.writeObject(c.out);
			return c.flushIn().readInt();
		}
	}

	public ClusterJobInputFile getJobInputFile(int jobId) throws IOException {
		try (Cmd c = new Cmd(2)) {
			c.out.writeInt(jobId);
			// The flag comes before any object: false ends the exchange and null is returned, so
			// callers must check for null. getClusterData, getExecAgentList,
			// getJobStartProgressStatistics, getClusterJobRealTimeData,
			// getRunningClusterJobJavaSystemProperties and
			// getRunningClusterJobRealTimeUserInputFields follow the same pattern.
			if (!c.flushIn().readBoolean()) return null;
			ClusterJobInputFile inputFile = new ClusterJobInputFile();
			inputFile.readObject(c.in);
			return inputFile;
		}
	}

	public ExecAgentClusterData getClusterData(int jobId) throws IOException {
		try (Cmd c = new Cmd(10)) {
			c.out.writeInt(jobId);
			if (!c.flushIn().readBoolean()) return null;
			ExecAgentClusterData clusterData = new ExecAgentClusterData();
			clusterData.readObject(c.in);
			return clusterData;
		}
	}

	/** stores the cluster data of a job, with the users of each member */
	public void setClusterData(int jobId, ExecAgentClusterData clusterData) throws IOException {
		try (Cmd c = new Cmd(11)) {
			c.out.writeInt(jobId);
			clusterData.writeObject(c.out);
			// The int is discarded; reading it blocks until the controller replies, so the method
			// does not return before the reply arrives.
			c.flushIn().readInt();
		}
	}

	public ExecAgentConnectDataList getExecAgentList(int jobId) throws IOException {
		try (Cmd c = new Cmd(12)) {
			c.out.writeInt(jobId);
			if (!c.flushIn().readBoolean()) return null;
			ExecAgentConnectDataList list = new ExecAgentConnectDataList();
			list.readObject(c.in);
			return list;
		}
	}

	public void createExecAgentSubdirectories(int jobId) throws IOException { intCmd(13, jobId); }

	public void createExecAgentJobInput(int jobId) throws IOException { intCmd(14, jobId); }

	public void createExecAgentJobFile(int jobId, PopupClusterStartSplitDefinition splitDefinition) throws IOException {
		try (Cmd c = new Cmd(15)) {
			c.out.writeInt(jobId);
			splitDefinition.writeObject(c.out);
			c.flushIn().readInt();
		}
	}

	public void startExecAgentJobs(int jobId) throws IOException { intCmd(16, jobId); }

	public ExecAgentJobStartStatus[] getExecAgentJobsStartStatus(int jobId) throws IOException {
		try (Cmd c = new Cmd(17)) {
			c.out.writeInt(jobId);
			// No presence flag: the count comes first, and 0 yields an empty array rather than
			// null.
			ExecAgentJobStartStatus[] status = new ExecAgentJobStartStatus[c.flushIn().readInt()];
			for (int i = 0; i < status.length; i++) {
				status[i] = new ExecAgentJobStartStatus();
				status[i].readObject(c.in);
			}
			return status;
		}
	}

	public int getExecAgentJobId(int jobId, long execAgentId) throws IOException {
		try (Cmd c = new Cmd(18)) {
			c.out.writeInt(jobId);
			c.out.writeLong(execAgentId);
			return c.flushIn().readInt();
		}
	}

	public ClusterJobStatus getClusterJobStatus(int jobId) throws IOException {
		try (Cmd c = new Cmd(19)) {
			c.out.writeInt(jobId);
			ClusterJobStatus status = new ClusterJobStatus();
			// Read straight from the reply with no presence flag, so a ClusterJobStatus object is
			// returned whenever no IOException occurs.
			status.readObject(c.flushIn());
			return status;
		}
	}

	/** @param clusterId the cluster whose jobs are listed, -1 for all */
	public ClusterJobListItem[] getClusterJobsList(long clusterId) throws IOException {
		try (Cmd c = new Cmd(20)) {
			c.out.writeLong(clusterId);
			ClusterJobListItem[] items = new ClusterJobListItem[c.flushIn().readInt()];
			for (int i = 0; i < items.length; i++) {
				items[i] = new ClusterJobListItem();
				items[i].readObject(c.in);
			}
			return items;
		}
	}

	public ExecAgentKeepAliveItem[] checkClusterExecAgentsKeepAlive(int jobId) throws IOException {
		try (Cmd c = new Cmd(22)) {
			c.out.writeInt(jobId);
			ExecAgentKeepAliveItem[] items = new ExecAgentKeepAliveItem[c.flushIn().readInt()];
			for (int i = 0; i < items.length; i++) {
				items[i] = new ExecAgentKeepAliveItem();
				items[i].readObject(c.in);
			}
			return items;
		}
	}

	public String getClusterJobExecutorsAnnotation(int jobId) throws IOException {
		try (Cmd c = new Cmd(23)) {
			c.out.writeInt(jobId);
			return ObjectTransfer.readObjectString(c.flushIn());
		}
	}

	public boolean setClusterJobExecutorsAnnotation(int jobId, String annotationText) throws IOException {
		try (Cmd c = new Cmd(24)) {
			c.out.writeInt(jobId);
			ObjectTransfer.writeObjectString(c.out, annotationText);
			return c.flushIn().readBoolean();
		}
	}

	/** @return the number of cluster members that failed, -1 if no member runs the job */
	public int abortClusterJob(int jobId, long executorState) throws IOException {
		try (Cmd c = new Cmd(25)) {
			c.out.writeInt(jobId);
			c.out.writeLong(executorState);
			return c.flushIn().readInt();
		}
	}

	public void deleteClusterJob(int jobId) throws IOException { intCmd(27, jobId); }

	public void doJobPerformanceDataAggregate(int jobId, boolean aggregateTransactionsAndResources) throws IOException {
		try (Cmd c = new Cmd(30)) {
			c.out.writeInt(jobId);
			c.out.writeBoolean(aggregateTransactionsAndResources);
			c.flushIn().readInt();
		}
	}

	/** @return the number of bytes of the combined file, -1 if none */
	public int getCombinedClusterFile(int jobId, String filenamePattern, String targetFilename) throws IOException {
		try (Cmd c = new Cmd(32)) {
			c.out.writeInt(jobId);
			// Pattern first, then target name, each sent as an ObjectTransfer string; the order
			// fixes which string the controller takes for which.
			ObjectTransfer.writeObjectString(c.out, filenamePattern);
			ObjectTransfer.writeObjectString(c.out, targetFilename);
			return c.flushIn().readInt();
		}
	}

	public byte[] getClusterJobFile(int jobId, String fileName) throws IOException {
		try (Cmd c = new Cmd(33)) {
			c.out.writeInt(jobId);
			ObjectTransfer.writeObjectString(c.out, fileName);
			return ObjectTransfer.readObjectByteArray(c.flushIn());
		}
	}

	public ClusterJobFileItem[] getJobDirectoryLookup(int jobId) throws IOException {
		try (Cmd c = new Cmd(40)) {
			c.out.writeInt(jobId);
			return readFileItems(c.flushIn());
		}
	}

	/** @param directoryType 1 = job directory, 2 = cluster definition directory, 3 = exec agent subdirectory */
	public byte[] acquireJobFile(int jobId, int directoryType, long subDirectoryId, String fileName) throws IOException {
		try (Cmd c = new Cmd(44)) {
			c.out.writeInt(jobId);
			c.out.writeInt(directoryType);
			// The subdirectory ID is written for every directory type, so the message has the same
			// layout for all three.
			c.out.writeLong(subDirectoryId);
			ObjectTransfer.writeObjectString(c.out, fileName);
			return ObjectTransfer.readObjectByteArray(c.flushIn());
		}
	}

	/** @param scheduleDelaySeconds seconds from now, negative to remove the schedule time */
	public boolean setScheduleTime(int jobId, long scheduleDelaySeconds, PopupClusterStartSplitDefinition splitDefinition) throws IOException {
		try (Cmd c = new Cmd(102)) {
			c.out.writeInt(jobId);
			c.out.writeLong(scheduleDelaySeconds);
			// Always written, also when a negative delay removes the schedule, so splitDefinition
			// must not be null.
			splitDefinition.writeObject(c.out);
			return c.flushIn().readBoolean();
		}
	}

	public ClusterJobStartProgressStatistics getJobStartProgressStatistics(int jobId) throws IOException {
		try (Cmd c = new Cmd(117)) {
			c.out.writeInt(jobId);
			if (!c.flushIn().readBoolean()) return null;
			ClusterJobStartProgressStatistics statistics = new ClusterJobStartProgressStatistics();
			statistics.readObject(c.in);
			return statistics;
		}
	}

	public ClusterJobRealTimeData getClusterJobRealTimeData(int jobId, boolean invokeDynaTrace) throws IOException {
		try (Cmd c = new Cmd(119)) {
			c.out.writeInt(jobId);
			c.out.writeBoolean(invokeDynaTrace);
			if (!c.flushIn().readBoolean()) return null;
			ClusterJobRealTimeData data = new ClusterJobRealTimeData();
			data.readObject(c.in);
			return data;
		}
	}

	public ClusterJobJavaSystemPropertiesMap getRunningClusterJobJavaSystemProperties(int jobId, String filter) throws IOException {
		try (Cmd c = new Cmd(240)) {
			c.out.writeInt(jobId);
			ObjectTransfer.writeObjectString(c.out, filter);
			if (!c.flushIn().readBoolean()) return null;
			ClusterJobJavaSystemPropertiesMap map = new ClusterJobJavaSystemPropertiesMap();
			map.readObject(c.in);
			return map;
		}
	}

	/** @return the number of cluster members that failed to take the properties */
	public int setRunningClusterJobJavaSystemProperties(int jobId, long executorState, HashMap<String, String> properties) throws IOException {
		try (Cmd c = new Cmd(241)) {
			c.out.writeInt(jobId);
			c.out.writeLong(executorState);
			// The entry count goes first so the reader knows how many key and value string pairs
			// follow; an empty map sends just 0, and a null map throws before anything is sent.
			c.out.writeInt(properties.size());
			for (Map.Entry<String, String> entry : properties.entrySet()) {
				ObjectTransfer.writeObjectString(c.out, entry.getKey());
				ObjectTransfer.writeObjectString(c.out, entry.getValue());
			}
			return c.flushIn().readInt();
		}
	}

	/** @return the number of users the cluster members accepted, -1 if the change was not executed */
	public int changeRunningClusterJobNumberOfSimulatedUsers(int jobId, long executorState, int userChange, long plannedTestDuration) throws IOException {
		try (Cmd c = new Cmd(244)) {
			c.out.writeInt(jobId);
			c.out.writeLong(executorState);
			c.out.writeInt(userChange);
			c.out.writeLong(plannedTestDuration);
			return c.flushIn().readInt();
		}
	}

	/** @return the number of cluster members that failed, -1 if no member runs the job */
	public int setRunningClusterJobSuspend(int jobId, long executorState, boolean suspend, int userChange) throws IOException {
		try (Cmd c = new Cmd(245)) {
			c.out.writeInt(jobId);
			c.out.writeLong(executorState);
			c.out.writeBoolean(suspend);
			c.out.writeInt(userChange);
			return c.flushIn().readInt();
		}
	}

	/** @return the number of cluster members not suspended, -1 if unknown */
	public int getRunningClusterJobSuspend(int jobId) throws IOException { return intCmd(246, jobId); }

	/** @return the number of cluster members that failed, -1 if unknown */
	public int changeRunningClusterJobPlannedTestDuration(int jobId, long executorState, int plannedTestDuration) throws IOException {
		try (Cmd c = new Cmd(247)) {
			c.out.writeInt(jobId);
			c.out.writeLong(executorState);
			c.out.writeInt(plannedTestDuration);
			return c.flushIn().readInt();
		}
	}

	public ArrayList<RealTimeUserInputField> getRunningClusterJobRealTimeUserInputFields(int jobId) throws IOException {
		try (Cmd c = new Cmd(249)) {
			c.out.writeInt(jobId);
			if (!c.flushIn().readBoolean()) return null;
			// The count is read only after a true flag, and each field is then read in turn from
			// the same stream.
			int size = c.in.readInt();
			ArrayList<RealTimeUserInputField> list = new ArrayList<RealTimeUserInputField>();
			for (int i = 0; i < size; i++) {
				RealTimeUserInputField field = new RealTimeUserInputField();
				field.readObject(c.in);
				list.add(field);
			}
			return list;
		}
	}
}
