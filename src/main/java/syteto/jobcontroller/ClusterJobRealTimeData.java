/*
 * Aggregates the performance data of a cluster job's members into one snapshot. The constructor
 * records the job status, addClusterMemberPerformanceData is called once per member, and
 * doFinalCalculations must then run before writeObject, because only it turns the sums into the
 * averaged fields. Counters and the transaction rate and throughput are summed, while times and
 * the recycled connection rate are averaged. The near-end and suspended flags are true only if
 * every counted member reports them. Only the final values go over the stream.
 */
package syteto.jobcontroller;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.proxysniffer.ObjectTransfer;

/**
 * The real time data of a running cluster job: the counters of all cluster members added up, the
 * times and rates averaged over the members that report them (-1 = no member reports it).
 */
public class ClusterJobRealTimeData {

	private int clusterJobId;
	private int clusterJobStatus;
	private long clusterJobStatusTimestamp;
	/**
	 * Stays null unless the constructor is asked to include the DynaTrace session name.
	 */
	private String dynaTraceSessionName = null;
	/**
	 * Counts the members whose data was non-null; it is the divisor for the recycled rate and the
	 * think time.
	 */
	private int clusterMembers = 0;
	private long activeThreads = 0, outstandingRequests = 0, passedUrlCalls = 0, failedUrlCallsHandleAsError = 0, failedUrlCallsIgnoreError = 0;
	private long passedLoops = 0, failedLoops = 0, totalSize = 0;
	private float averageWebTransactionRate = 0f, totalNetworkThroughput = 0f;
	private boolean nearEndOfTest = false, suspended = false;
	/**
	 * Remain -1 until doFinalCalculations runs and finds at least one member, or one valid report
	 * for each time.
	 */
	private float recycledNetworkConnectionRate = -1f;
	private long userThinkTime = -1, sessionTime = -1, dnsResolveTime = -1, networkEstablishTime = -1, sslHandshakeTime = -1;

	/**
	 * Running sums and valid-report counts used only by doFinalCalculations; they are not written
	 * to the stream.
	 */
	private float sumOfRecycledNetworkConnectionRate = 0f;
	private long sumOfUserThinkTime = 0, sumOfSessionTime = 0, sumOfDNSResolveTime = 0, sumOfNetworkEstablishTime = 0, sumOfSSLHandshakeTime = 0;
	private int validSessionTimeCount = 0, validDNSResolveTimeCount = 0, validNetworkEstablishTimeCount = 0, validSSLHandshakeTimeCount = 0;
	private int nearEndOfTestCount = 0, suspendedCount = 0;

	public ClusterJobRealTimeData() {
	}

	/** @param invokeDynaTrace true to include the cluster job's DynaTrace session name */
	public ClusterJobRealTimeData(int clusterJobId, ClusterJobStatus clusterJobStatus, boolean invokeDynaTrace) {
		this.clusterJobId = clusterJobId;
		this.clusterJobStatus = clusterJobStatus.getStatus();
		this.clusterJobStatusTimestamp = clusterJobStatus.getTimestamp();
		if (invokeDynaTrace) {
			dynaTraceSessionName = JobControllerClientThread.getDynaTraceSessionName(clusterJobId);
		}
	}

	public void addClusterMemberPerformanceData(ExecAgentConnectDataItem execAgentConnectDataItem, int execAgentJobId, ExecAgentPerformanceData data) {
		// A member without data is not counted at all, so it neither lowers the averages nor
		// prevents the near-end and suspended flags.
		if (data == null) {
			return;
		}
		clusterMembers++;
		activeThreads += data.getActiveThreads();
		outstandingRequests += data.getOutstandingRequests();
		passedUrlCalls += data.getPassedUrlCalls();
		failedUrlCallsHandleAsError += data.getFailedUrlCallsHandleAsError();
		failedUrlCallsIgnoreError += data.getFailedUrlCallsIgnoreError();
		passedLoops += data.getPassedLoops();
		failedLoops += data.getFailedLoops();
		totalSize += data.getTotalSize();
		averageWebTransactionRate += data.getAverageWebTransactionRate();
		totalNetworkThroughput += data.getTotalNetworkThroughput();
		sumOfRecycledNetworkConnectionRate += data.getRecycledNetworkConnectionRate();
		sumOfUserThinkTime += data.getUserThinkTime();
		// A session time counts only when it is set and the member has passed loops. A DNS time
		// counts when it is not negative, and network and SSL times count when they are not -1.
		// Each time is averaged over its own valid count.
		if (data.getActualSessionTime() != -1L && data.getPassedLoops() > 0L) { sumOfSessionTime += data.getActualSessionTime(); validSessionTimeCount++; }
		if (data.getActualDNSResolveTime() >= 0L) { sumOfDNSResolveTime += data.getActualDNSResolveTime(); validDNSResolveTimeCount++; }
		if (data.getActualNetworkEstablishTime() != -1L) { sumOfNetworkEstablishTime += data.getActualNetworkEstablishTime(); validNetworkEstablishTimeCount++; }
		if (data.getActualSSLHandshakeTime() != -1L) { sumOfSSLHandshakeTime += data.getActualSSLHandshakeTime(); validSSLHandshakeTimeCount++; }
		if (data.isNearEndOfTest()) nearEndOfTestCount++;
		if (data.isSuspended()) suspendedCount++;
	}

	/** computes the averages once all members are added */
	public void doFinalCalculations() {
		if (clusterMembers > 0) {
			// Averaged over all counted members with integer division, so think times of 100 and
			// 151 give 125; with no members both stay -1.
			recycledNetworkConnectionRate = sumOfRecycledNetworkConnectionRate / clusterMembers;
			userThinkTime = sumOfUserThinkTime / clusterMembers;
		}
		// For example, session times of 200 and 301 from two valid members give 250, and no valid
		// member gives -1.
		sessionTime = validSessionTimeCount == 0 ? -1 : sumOfSessionTime / validSessionTimeCount;
		dnsResolveTime = validDNSResolveTimeCount == 0 ? -1 : sumOfDNSResolveTime / validDNSResolveTimeCount;
		networkEstablishTime = validNetworkEstablishTimeCount == 0 ? -1 : sumOfNetworkEstablishTime / validNetworkEstablishTimeCount;
		sslHandshakeTime = validSSLHandshakeTimeCount == 0 ? -1 : sumOfSSLHandshakeTime / validSSLHandshakeTimeCount;
		// Three members with two near the end give false, and zero members give false for both
		// flags.
		nearEndOfTest = clusterMembers > 0 && nearEndOfTestCount == clusterMembers;
		suspended = clusterMembers > 0 && suspendedCount == clusterMembers;
	}

	public void writeObject(DataOutputStream out) throws IOException {
		out.writeInt(clusterJobId);
		out.writeInt(clusterJobStatus);
		out.writeLong(clusterJobStatusTimestamp);
		ObjectTransfer.writeObjectString(out, dynaTraceSessionName);
		out.writeInt(clusterMembers);
		// The longs are written in this fixed order, and readObject reads them in the same order,
		// so both lists must change together.
		for (long value : new long[] { activeThreads, outstandingRequests, passedUrlCalls, failedUrlCallsHandleAsError, failedUrlCallsIgnoreError, passedLoops, failedLoops, totalSize, userThinkTime, sessionTime, dnsResolveTime, networkEstablishTime, sslHandshakeTime }) {
			out.writeLong(value);
		}
		out.writeFloat(averageWebTransactionRate);
		out.writeFloat(totalNetworkThroughput);
		out.writeFloat(recycledNetworkConnectionRate);
		out.writeBoolean(nearEndOfTest);
		out.writeBoolean(suspended);
	}

	public void readObject(DataInputStream in) throws IOException {
		clusterJobId = in.readInt();
		clusterJobStatus = in.readInt();
		clusterJobStatusTimestamp = in.readLong();
		dynaTraceSessionName = ObjectTransfer.readObjectString(in);
		clusterMembers = in.readInt();
		activeThreads = in.readLong(); outstandingRequests = in.readLong(); passedUrlCalls = in.readLong();
		failedUrlCallsHandleAsError = in.readLong(); failedUrlCallsIgnoreError = in.readLong(); passedLoops = in.readLong();
		failedLoops = in.readLong(); totalSize = in.readLong(); userThinkTime = in.readLong(); sessionTime = in.readLong();
		dnsResolveTime = in.readLong(); networkEstablishTime = in.readLong(); sslHandshakeTime = in.readLong();
		averageWebTransactionRate = in.readFloat();
		totalNetworkThroughput = in.readFloat();
		recycledNetworkConnectionRate = in.readFloat();
		nearEndOfTest = in.readBoolean();
		suspended = in.readBoolean();
	}
}
