package syteto.jobcontroller;

import java.io.File;
import java.nio.file.Files;

import org.apache.logging.log4j.Level;

import syteto.execagent.ExecAgentClusterDataMember;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentJobFileItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.proxysniffer.Stdout;
import syteto.utils.PerformanceData;

/**
 * Aggregates the results of a completed cluster job: fetches the .prxres file of each cluster
 * member's job from its exec agent (kept in the member's subdirectory), adds up the members'
 * performance data and writes the result under the members' file name to the job directory.
 */
public class AggregatePerformanceData {

	private int jobId;

	public AggregatePerformanceData(int jobId) {
		this.jobId = jobId;
	}

	/** @param aggregateTransactionsAndResources passed on by the client; the members' records are always merged */
	public void executeAggregate(boolean aggregateTransactionsAndResources) {
		try {
			ClusterJobStatus clusterJobStatus = JobControllerClientThread.getClusterJobStatus(jobId);
			PerformanceData aggregated = new PerformanceData();
			String resultFileName = null;
			for (ExecAgentClusterDataMember member : JobControllerClientThread.getClusterData(jobId).getMembers()) {
				if (member.getConcurrentUsers() <= 0) {
					continue;
				}
				ExecAgentJobStartStatus status = JobControllerClientThread.getExecAgentJobStartStatus(jobId, member.getExecAgentId());
				ExecAgentConnectDataItem item = JobControllerClientThread.getExecAgentList(jobId).getDataItem(member.getExecAgentId());
				if (status.getExecAgentJobId() <= 0 || item == null) {
					continue;
				}
				ExecAgentNetCmd netCmd = new ExecAgentNetCmd(item, JobController.outboundIpHostFile);
				for (ExecAgentJobFileItem file : netCmd.getJobDirectoryLookup(status.getExecAgentJobId())) {
					if (!file.isDirectory() && file.getFileName().endsWith(".prxres")) {
						String memberFile = JobControllerClientThread.getExecAgentSubdir(jobId, member.getExecAgentId()) + JobController.FILE_SEPARATOR + file.getFileName();
						Files.write(new File(memberFile).toPath(), netCmd.acquireJobFile(status.getExecAgentJobId(), file.getFileName()));
						PerformanceData memberData = new PerformanceData();
						memberData.readObjectFromFile(memberFile);
						aggregated.addClusterMemberData(memberData, item.getDescription(), item.getAgentHost(), -status.getRemoteTimeOffset());
						if (resultFileName == null) {
							resultFileName = file.getFileName();
						}
						break;
					}
				}
			}
			if (resultFileName != null) {
				aggregated.writeObjectToFile(JobControllerClientThread.getJobDirectory(jobId) + JobController.FILE_SEPARATOR + resultFileName);
				clusterJobStatus.setAggregatePerformanceDataStatus(1);
				JobControllerClientThread.setClusterJobStatus(jobId, clusterJobStatus);
				Stdout.log("cluster job " + jobId + ": performance data aggregated to " + resultFileName);
			}
		}
		catch (Exception e) {
			Stdout.log(Level.ERROR, "failed to aggregate performance data, cluster job ID = " + jobId, e);
		}
	}
}
