/*
 * Renders the live status page for one cluster load-test job as an HTML iframe, and records a
 * summary of it for the graph images. execute reads the job id and then gets the job input file,
 * the agent connect list and the cluster data through helpers that cache them per job id in
 * WebAdminHashtable. It gets the per-agent start status and the cluster status fresh on each call.
 * While the cluster status is 3, it polls every agent whose final status is 3 in parallel and
 * stores each result in that hashtable. Later passes read only the hashtable to sum the totals,
 * build the JobPerformanceSetItem and draw the tables. The doDisplay helpers run when the request
 * carries an action and emit script that opens popup windows.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentJob;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.execagent.ExecAgentPerformanceSet;
import syteto.execagent.ExecAgentTransactionPerformance;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.jobcontroller.ClusterJobInputFile;
import syteto.jobcontroller.ClusterJobStatus;
import syteto.jobcontroller.ExecAgentJobStartStatus;
import syteto.jobcontroller.JobController;
import syteto.jobcontroller.JobControllerNetCmd;
import syteto.jobcontroller.JobControllerProperties;
import syteto.jobcontroller.JobPerformanceSetItem;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.MD5;
import syteto.utils.ZoneTime;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds no fields. Each request works only on locals and on the process-wide WebAdminHashtable and
 * WebAdmin tables, so data kept across refreshes lives in those shared tables and not in this
 * object.
 */
public class PopupClusterStartFinalIframeWeblet implements HttpdWebletInterface
{

	
	/**
	 * Works in a fixed order: fetch job data, poll running agents, aggregate from the hashtable,
	 * publish the JobPerformanceSetItem, then print header, scripts, action popups, summary,
	 * graphs, actions row, per-agent table and startup failures. Aggregation must follow the
	 * polling step because it reads the entries that step writes.
	 */
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
	{
		// The job id keys every cache entry and link on the page. autoRefresh is true only when
		// the parameter is exactly 1, and the auto-refresh checkbox form below submits exactly
		// that value.
		int clusterJobId = request.getParameterAsInt("jobId");
		boolean autoRefresh = request.getParameterAsInt("autoRefresh") == 1;
		
		//
		// Get cluster job input file, slave machine job information and ClusterJobStatus
		//
		JobControllerNetCmd netCmd = new JobControllerNetCmd();
		// This key is stored with the JobPerformanceSetItem near the end of the aggregation. It is
		// also passed as jobPerformanceKey in every graph image URL, so the images and this page
		// refer to the same entry.
		String jobPerformanceKey = WebAdmin.clusterJobPerformanceTable.getPerformanceSetKey(clusterJobId, ProxySnifferSettings.jobControllerHost);
		// These three lookups hit the network only the first time a job id is seen. After that the
		// cached objects are returned unchanged, even across page refreshes.
		ClusterJobInputFile clusterJobInputFile = hashgetClusterJobInputFile(clusterJobId, netCmd);
		ExecAgentConnectDataList connectDataList = hashgetExecAgentConnectDataList(clusterJobId, netCmd);
		ExecAgentClusterData clusterData = hashgetExecAgentClusterData(clusterJobId, netCmd);
		// The start status array and the cluster status are not cached, so each refresh sees
		// current agent states. The array's order sets the order of the rows in every loop and
		// table below.
		ExecAgentJobStartStatus[] execAgentJobsStartStatus = netCmd.getExecAgentJobsStartStatus(clusterJobId);
		ClusterJobStatus clusterJobStatus = netCmd.getClusterJobStatus(clusterJobId);

		// Auto refresh only while the cluster job is active
		if (clusterJobStatus.getStatus() != 3)
			autoRefresh = false;
		
		// Get data in simultaneous threads.
		// This allows distributing pending get data requests to simultaneous threads.
		// At a timeout at a single agent this approach prevents that other agents are blocked by this.
		int finishedJobCount = 0; 
		// Both arrays stay null unless the cluster status is 3. In that case no agent is polled,
		// and all later figures come only from hashtable entries left by earlier refreshes, or
		// from empty data objects.
		ExecAgentPerformanceData[] execAgentPerformanceDataList = null;
		PopupClusterStartFinalGetPerformanceThread[] clusterStartFinalGetPerformanceThreads = null;
		if (clusterJobStatus.getStatus() == 3)
		{
		      // Every slot first gets an empty data object and a null thread. Only agents with
		      // final status 3 get a thread, and the copy loop below uses the null check to skip
		      // the rest.
		      execAgentPerformanceDataList = new ExecAgentPerformanceData[execAgentJobsStartStatus.length];
			clusterStartFinalGetPerformanceThreads = new PopupClusterStartFinalGetPerformanceThread[execAgentJobsStartStatus.length];
			// The pool size comes from the job controller properties. With more running agents
			// than pool threads, the extra fetches queue and run as earlier ones finish.
			ExecutorService clusterStartFinalGetPerformanceThreadPool = Executors.newFixedThreadPool(JobController.jobControllerProperties.getSimultaneousThreadPoolSize());
			for (int i=0; i<execAgentJobsStartStatus.length; i++)
			{
				// Call GetData threads only for running Exec Agent jobs . 
				// Set all other entries to null.
  				execAgentPerformanceDataList[i] = new ExecAgentPerformanceData();
				clusterStartFinalGetPerformanceThreads[i] = null;
				
				// finishedJobCount counts exactly the agents with final status 3 that are polled
				// here. It stays 0 when the cluster status is not 3, which matters for the
				// suspended test further down.
				if (execAgentJobsStartStatus[i].getFinalStatus() == 3)
				{
					finishedJobCount++;

					// The connect data is found by exec agent id in the cached list. The thread
					// gets it together with the agent's job id and the outbound host file.
					ExecAgentConnectDataItem dataItem = connectDataList.getDataItem(execAgentJobsStartStatus[i].getExecAgentId());
					int execAgentJobId = execAgentJobsStartStatus[i].getExecAgentJobId();
					clusterStartFinalGetPerformanceThreads[i] = new PopupClusterStartFinalGetPerformanceThread
					(
				    		dataItem, 
				    		WebAdmin.outboundIpHostFile, 
				    		execAgentJobId,
				    		true, true
				   );		
					// The thread is handed to the pool and its reference is kept in the array. The
					// results are read from these references after the pool has terminated.
					clusterStartFinalGetPerformanceThreadPool.execute(clusterStartFinalGetPerformanceThreads[i]);		
					// Sleeps for the configured start delay after each submission, so the fetches
					// start staggered rather than all at once. With N running agents the loop
					// itself takes at least N times that delay.
					JobControllerProperties.sleep(JobController.jobControllerProperties.getSimultaneousThreadStartDelay());		
				}
			}
			
			// Wait for ending all running threads
			clusterStartFinalGetPerformanceThreadPool.shutdown();
			// shutdown accepts no new tasks. This loop polls every 20 ms until all submitted
			// fetches have finished, so the request blocks until the slowest agent returns.
			while (! clusterStartFinalGetPerformanceThreadPool.isTerminated())
			{
				// An interrupt is caught and ignored, so the loop keeps waiting until the pool
				// reports termination.
				try { Thread.currentThread();
				Thread.sleep(20L); } catch (InterruptedException ie) { }
			}			
			
			// Copy Get Data result to internal data object and overwrite hash entry for each exec agent
			for (int i=0; i<execAgentJobsStartStatus.length; i++)
			{
				// Agents that had no thread keep whatever is in the hashtable from earlier
				// refreshes. This loop leaves them untouched.
				if (clusterStartFinalGetPerformanceThreads[i] == null) continue;
				
				// The array slot is overwritten with the fetched object, although the aggregation
				// below reads the values back from the hashtable rather than from this array.
				execAgentPerformanceDataList[i] = clusterStartFinalGetPerformanceThreads[i].getExecAgentPerformanceData();
				// A timestamp of -1 marks a fetch that produced no data. A good result replaces
				// the cached entry for this cluster job, agent job and agent id.
				if (execAgentPerformanceDataList[i].getTimeStamp() != -1L)				
				{
					hashputPerformanceData(clusterJobId,
							               clusterStartFinalGetPerformanceThreads[i].getExecAgentJobId(), 
							                       clusterStartFinalGetPerformanceThreads[i].getExecAgentId(), 
							                                clusterStartFinalGetPerformanceThreads[i].getExecAgentPerformanceData());
				}
				else
				{
					// On a failed fetch the last cached data is kept, or a new empty object if
					// none exists. It is only marked with an invalid timestamp and stored again,
					// so its counters stay visible but the averages below skip it.
					ExecAgentPerformanceData performanceData = hashgetPerformanceData(clusterJobId, clusterStartFinalGetPerformanceThreads[i].getExecAgentJobId(), clusterStartFinalGetPerformanceThreads[i].getExecAgentId());
					performanceData.setInvalidTimeStamp();
					hashputPerformanceData(clusterJobId,
							               clusterStartFinalGetPerformanceThreads[i].getExecAgentJobId(), 
							                       clusterStartFinalGetPerformanceThreads[i].getExecAgentId(), 
							                                performanceData);
				}
			}
		}
		
		// Sum performance data over all exec agents
		int activeThreads = 0;
		// These totals are plain sums across all agents, including agents that were not polled
		// this time and whose values come from the cache.
		int outstandingRequests = 0;
		long passedUrlCalls = 0;
		long failedUrlCallsHandleAsError = 0;
		long failedUrlCallsIgnoreError = 0;
		long passedLoops = 0;
		long failedLoops = 0;
		float averageWebTransactionRate = 0F;
		long totalSize = 0;
		float totalNetworkThroughput = 0F;
		float recycledNetworkConnectionRate = 0F;
		long userThinkTime = 0;
		long actualSessionTime = 0;
		// The -1 marks a timing with no sample yet. The first valid sample resets the sum to 0
		// before adding, so the -1 never gets into the sum.
		long actualDNSResolveTime = -1;
		float DNSResolveRate = -1F;
		long actualNetworkEstablishTime = -1;
		long actualSSLHandshakeTime = -1;
		int nearEndOfTestCounter = 0;
		int suspendedNum = 0;
		// Starts at -1 so that any duration an agent reports replaces it. If it is still -1 after
		// the loop, the duration from the job input file is used instead.
		int plannedTestDuration = -1;
		// Each average below has its own sample counter, because agents can have a valid timestamp
		// yet lack a given timing.
		int nPerformanceDataValid = 0;      // Number of performance data items having a valid time stamp
		int nPerformanceDataActualSessionSamples = 0;
		int nPerformanceDataDnsSamples = 0;
		int nPerformanceDataNetworkEstablishSamples = 0;
		int nPerformanceDataSSLHandshakeSamples = 0;
		// Used as a set: only the keys matter and every value is null, so a name reported by
		// several agents appears once.
		HashMap transactionNameHash = new HashMap(); // Collects the transaction names of all agents
		int lowMemory = 0;
		long maxGarbageCollectionsTotalCount = 0;
		long maxGarbageCollectionsTotalTime  = 0;
		// Reads each agent's entry back from the hashtable. A missing entry gives an empty data
		// object, so an agent that never reported adds its zero defaults.
		for (int i=0; i<execAgentJobsStartStatus.length; i++) {
			ExecAgentPerformanceData data = hashgetPerformanceData(clusterJobId, execAgentJobsStartStatus[i].getExecAgentJobId(), execAgentJobsStartStatus[i].getExecAgentId());
			// Only data with a valid timestamp feeds the averaged figures: keep-alive rate, think
			// time, session, DNS, connect and SSL times. Counters such as URL calls and loops are
			// added regardless of the timestamp.
			if (data.hasValidTimeStamp())
			{
				nPerformanceDataValid++;
				recycledNetworkConnectionRate += data.getRecycledNetworkConnectionRate();
				userThinkTime += data.getUserThinkTime();
				// Session time counts only when the agent reports one (not -1) and has at least
				// one passed loop, so agents without completed loops do not pull the average
				// toward zero.
				if ((data.getActualSessionTime() != -1L) && (data.getPassedLoops() > 0L))
				{
					actualSessionTime += data.getActualSessionTime();
					nPerformanceDataActualSessionSamples += 1;
				}
				// DNS time and DNS rate are sampled together, and only when both are non-negative.
				// That keeps the two sums on the same sample count, which both later divide by.
				if ((data.getActualDNSResolveTime() >= 0L) && (data.getDNSResolveRate() >= 0F))
				{
					if (actualDNSResolveTime == -1L) actualDNSResolveTime = 0L;
					actualDNSResolveTime += data.getActualDNSResolveTime();
					if (DNSResolveRate < 0F) DNSResolveRate = 0F;
					DNSResolveRate += data.getDNSResolveRate();
					nPerformanceDataDnsSamples += 1;
				}
				if (data.getActualNetworkEstablishTime() != -1L)
				{
					if (actualNetworkEstablishTime == -1L) actualNetworkEstablishTime = 0L;
					actualNetworkEstablishTime += data.getActualNetworkEstablishTime();
					nPerformanceDataNetworkEstablishSamples += 1;
				}				
				if (data.getActualSSLHandshakeTime() != -1L)
				{
					if (actualSSLHandshakeTime == -1L) actualSSLHandshakeTime = 0L;
					actualSSLHandshakeTime += data.getActualSSLHandshakeTime();
					nPerformanceDataSSLHandshakeSamples += 1;
				}				
			}
			
			// Users are summed only for agents with final status 3, while the other counters below
			// also include stopped or finished agents.
			if (execAgentJobsStartStatus[i].getFinalStatus() == 3)
				activeThreads += data.getActiveThreads();
			outstandingRequests += data.getOutstandingRequests();
			passedUrlCalls += data.getPassedUrlCalls();
			failedUrlCallsHandleAsError += data.getFailedUrlCallsHandleAsError();
			failedUrlCallsIgnoreError += data.getFailedUrlCallsIgnoreError();
			passedLoops += data.getPassedLoops();
			failedLoops += data.getFailedLoops();
			averageWebTransactionRate += data.getAverageWebTransactionRate();
			totalSize += data.getTotalSize();
			totalNetworkThroughput += data.getTotalNetworkThroughput();
			if (data.isNearEndOfTest())
				nearEndOfTestCounter++;
			if (data.isSuspended()) suspendedNum++;
			// Keeps the largest planned duration any agent reports. For example, agents reporting
			// 300 and 600 give 600.
			if (data.getPlannedTestDuration() > plannedTestDuration)
				plannedTestDuration = data.getPlannedTestDuration();
			
			// Collects transaction names from every agent's list, including cached lists from
			// agents that were not polled this time.
			for (ExecAgentTransactionPerformance transactionPerformance : data.getTransactionList())
			{
				transactionNameHash.put(transactionPerformance.getTransactionName(), null);
			}
			
			// Handle statistics information for current Exec Agent
			if (data.getExecAgentJobJavaMemoryUsage() != null) {
				// The value passed is the number of milliseconds since the cluster job's
				// timestamp. If any agent's check returns true, the low memory warning is shown.
				long garbageCollectionsTotalTime = (System.currentTimeMillis() - clusterJobStatus.getTimestamp());
				boolean jobMemoryUsageThresholdExceeded = data.getExecAgentJobJavaMemoryUsage().checkGarbageCollectorWarning(garbageCollectionsTotalTime, WebAdmin.jobJavaMemoryUsageThresholdSettings);		
				if (jobMemoryUsageThresholdExceeded)
					lowMemory = 1;
				// Keeps the maximum, not the sum, of each agent's garbage collection count and
				// time. The maximum time is the GC-Time shown next to the warning icon.
				if (data.getExecAgentJobJavaMemoryUsage().getGarbageCollectionsTotalCount() > maxGarbageCollectionsTotalCount)
					maxGarbageCollectionsTotalCount = data.getExecAgentJobJavaMemoryUsage().getGarbageCollectionsTotalCount();
				if (data.getExecAgentJobJavaMemoryUsage().getGarbageCollectionsTotalTime() > maxGarbageCollectionsTotalTime)
					maxGarbageCollectionsTotalTime = data.getExecAgentJobJavaMemoryUsage().getGarbageCollectionsTotalTime();
			}

		}

		
		// Protect against division byZero at nPerformanceDataValid
		float thinkTimePerLoop = 0F;  // in seconds
		float recycledNetworkConnectionRateAV = 0F; // in percent
		// The keep-alive rate and the think time are averaged over agents with valid timestamps.
		// For example, think times of 4000 and 6000 ms give 5000 ms, shown as 5.0 seconds.
		if (nPerformanceDataValid > 0) {
			recycledNetworkConnectionRateAV = recycledNetworkConnectionRate / (float) nPerformanceDataValid;
			float userThinkTimeAV = (float) userThinkTime / (float) nPerformanceDataValid;
			thinkTimePerLoop = userThinkTimeAV/1000F;
		}
		String actualSessionTimeFormatted = "-";
		if (nPerformanceDataActualSessionSamples > 0)    // division by zero protection
		{
			// Average in seconds over the sampled agents. For example, 30000 and 50000 ms from 2
			// agents give 40.0. With no samples the cell shows "-".
			float actualSessionTimeInSeconds  = ((float) actualSessionTime) / ((float) nPerformanceDataActualSessionSamples) / 1000F;  // AV value over nPerformanceDataActualSessionSamples
			actualSessionTimeFormatted = Lib.formatFloat(actualSessionTimeInSeconds, 1);
		}
		String actualDNSResolveTimeFormatted = "-";
		if (nPerformanceDataDnsSamples > 0)   // division by zero protection
		{
			// The DNS rate sum is divided in place. From here on DNSResolveRate holds the average,
			// not the sum.
			DNSResolveRate = DNSResolveRate / ((float) nPerformanceDataDnsSamples);    // AV value over nPerformanceDataDnsSamples
			// Example: 12 and 7 ms from 2 agents give 9.5, which Math.round turns into 10, so no
			// pad is added. An average below 10 gets one &nbsp; so that it aligns with two-digit
			// values.
			int averageDNSResolveTime = Math.round(((float) actualDNSResolveTime) / ((float) nPerformanceDataDnsSamples));    // AV value over nPerformanceDataDnsSamples
			// Right align even if we have 2 digits
			String dnsBufferSpace = "";
			if (averageDNSResolveTime < 10) dnsBufferSpace = "&nbsp;";
			float DNSResolveRateAV = DNSResolveRate;
			actualDNSResolveTimeFormatted = "(" + Lib.formatFloat(DNSResolveRateAV, 1) + "%)&nbsp;&nbsp;&nbsp;" +  dnsBufferSpace + Lib.formatInt(averageDNSResolveTime);
		}
		String actualNetworkEstablishTimeFormatted = "-";
		if (nPerformanceDataNetworkEstablishSamples > 0)   // division by zero protection
		{
			// Rounded to whole milliseconds. For example, 10 and 15 ms give 12.5, which Math.round
			// turns into 13.
			int averageNetworkEstablishTime = Math.round(((float) actualNetworkEstablishTime) / ((float) nPerformanceDataNetworkEstablishSamples));    // AV value over nPerformanceDataNetworkEstablishSamples
			actualNetworkEstablishTimeFormatted = Lib.formatInt(averageNetworkEstablishTime);
		}
		String actualSSLHandshakeTimeFormatted = "-";
		if (nPerformanceDataSSLHandshakeSamples > 0)
		{
			// The SSL handshake average is computed and rounded the same way as the connect time,
			// and shows "-" when no agent reported one.
			int averageSSLHandshakeTime = Math.round(((float) actualSSLHandshakeTime) / ((float) nPerformanceDataSSLHandshakeSamples));
			actualSSLHandshakeTimeFormatted = Lib.formatInt(averageSSLHandshakeTime);
		}
		// The case-insensitive sort fixes which three transactions the summary shows. For example,
		// "beta", "Alpha" and "gamma" sort as Alpha, beta, gamma.
		String[] allTransactionNames = (String[]) transactionNameHash.keySet().toArray(new String[0]);
		Arrays.sort(allTransactionNames, String.CASE_INSENSITIVE_ORDER);
		
		// Get transaction performance over all agents
		HashMap averageTransactionRateHash = new HashMap();
		HashMap totalTransactionTimeHash = new HashMap();
		HashMap nTransactionTimeValidHash = new HashMap();
		// For each name, scans every agent's transaction list. The work grows with names times
		// agents times transactions per agent, and each lookup reads the hashtable again.
		for (int i=0; i<allTransactionNames.length; i++) // Loop through all transaction names of all agents
		{
			for (int j=0; j<execAgentJobsStartStatus.length; j++)     // Loop through all Exec Agents
			{
				ExecAgentPerformanceData data = hashgetPerformanceData(clusterJobId, execAgentJobsStartStatus[j].getExecAgentJobId(), execAgentJobsStartStatus[j].getExecAgentId());
				for (ExecAgentTransactionPerformance transactionPerformance : data.getTransactionList())  // Loop through all transactions of all Exec Agents
				{
					// The match is exact and case-sensitive, so names that differ only in case
					// stay separate entries even though the sort grouped them together.
					if (allTransactionNames[i].compareTo(transactionPerformance.getTransactionName()) == 0)
					{
						// Sum of the transaction rates of all Exec Agents
						Float averageTransactionRateFloat = (Float) averageTransactionRateHash.get(allTransactionNames[i]);
						// The transaction rates of all agents are added, not averaged. For
						// example, 2.5 and 1.5 tr/sec give 4.0.
						if (averageTransactionRateFloat != null)
							averageTransactionRateHash.put(allTransactionNames[i], new Float(averageTransactionRateFloat.floatValue() + transactionPerformance.getActualTransactionRate()));
						else
							averageTransactionRateHash.put(allTransactionNames[i], new Float(transactionPerformance.getActualTransactionRate()));
								
						// Calculate average Response Time for all Exec Agents
						Long latestTransactionTimeValue = transactionPerformance.getLatestTransactionTime();
						// Only non-negative latest times count toward the response time. The rate
						// above is added even when the time is negative.
						if (latestTransactionTimeValue >= 0L)
						{
							Long totalTransactionTimeLong = (Long) totalTransactionTimeHash.get(allTransactionNames[i]);
							if (totalTransactionTimeLong != null)
							{
								totalTransactionTimeHash.put(allTransactionNames[i], new Long(totalTransactionTimeLong.longValue() + latestTransactionTimeValue.longValue()));
								// The count of valid samples is kept in its own map, so the
								// average below divides only by agents that had a time. For
								// example, 200 and 300 ms give a sum of 500 and a count of 2.
								nTransactionTimeValidHash.put(allTransactionNames[i], (Long) nTransactionTimeValidHash.get(allTransactionNames[i]) + 1L);
							}
							else
							{
								totalTransactionTimeHash.put(allTransactionNames[i], latestTransactionTimeValue);
								// The first valid time for a name seeds both maps. The count
								// starts at 1 as a Long, matching the cast used when it is
								// incremented.
								nTransactionTimeValidHash.put(allTransactionNames[i], 1L);       // first valid entry
							}	
						}
					}
				}
			}
		}
		
		// Determine if all exec agents are near end of test.
		boolean isNearEndOfTest = nearEndOfTestCounter == execAgentJobsStartStatus.length;
		
		//
		// Compose JobPerformanceSetItem object and write to WebAdmin JobPerformanceTable object
		//
		boolean suspended = (suspendedNum > 0) && (suspendedNum == finishedJobCount);
		// failedLoops and failedUrlCallsIgnoreError are cast from long to int here. Only ignored
		// failed URL calls are passed, not the handle-as-error count.
		JobPerformanceSetItem jobPerformanceSetItem = new JobPerformanceSetItem
		(
				passedUrlCalls,
				(int) failedLoops,
				(int) failedUrlCallsIgnoreError,
				activeThreads,
				outstandingRequests,
				isNearEndOfTest,	
				suspended
		);
		// Written on every request under the key computed at the start, so the graph images read
		// the values from this refresh.
		WebAdmin.clusterJobPerformanceTable.putPerformanceData(jobPerformanceKey, jobPerformanceSetItem);
		
		
		//
		// Compose IFRAME HTML header
		//
		ArrayList additionalHeaderLineArray = null;
		// Adds a meta refresh that reloads this same path every 5 seconds with autoRefresh=1, so
		// the mode stays on until the status leaves 3 or the user clears the checkbox.
		if (autoRefresh) {
			additionalHeaderLineArray = new ArrayList();
			String requestPath = request.getRequest();
			String refreshParams = "?jobId=" + clusterJobId + "&autoRefresh=1";
			String refreshSeconds = "5";    // Refresh rate in seconds
			additionalHeaderLineArray.add(
					"<meta http-equiv=\"refresh\" content=\"" + refreshSeconds + "; URL=" + requestPath + refreshParams + "\">");
		}
		// The header must come before any response.println below, because the script and the
		// tables are written into the body it opens.
		WebAdminLib.printIframeHtmlHeader(request, response, null, additionalHeaderLineArray);
	
		//
		// Compose <script> section
		//
		response.println("<script type=\"text/javascript\">");
		// The PMA popup receives the template path already Base64 encoded for CGI, and the window
		// name is supplied by the caller.
		response.println("function displayPMARealtimeMeasurements(templateFilePathB64,windowName) {");
		response.println("F = window.open(\"/syteto/webadmininterface/ApicaMonitoringControllerDisplayRealtimeMeasurementsWeblet?templateFilePathB64=\" + templateFilePathB64,windowName,\"width=980,height=720,resizable=yes,scrollbars=yes\");");
		response.println("}");
		// Swaps the first child of the acquireInProgress cell for "Please wait ..." and disables
		// the button. Returning true lets the form submit. That cell and form are only emitted
		// when the cluster status is 5.
		response.println("function DisplayAcquireFeedback() {");
		response.println("var Textknoten = document.createTextNode(\"Please wait ...\");");
		response.println("document.getElementById(\"acquireInProgress\").replaceChild(Textknoten, document.getElementById(\"acquireInProgress\").firstChild);");
		response.println("document.AcquireForm.AcquireButton.disabled = true;");
		response.println("return true;");                                                 // submit form
		response.println("}");
		// Each cluster job gets its own window name, built from the id, so clicking again reuses
		// that job's window instead of opening more.
		response.println("function PopupClusterDisplayErrorOverview(clusterJobId,params) {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupClusterDirectoryNavigatorDisplayLiveErrorOverviewWeblet\" + params,\"DisplayClusterJob\" + clusterJobId + \"LiveErrorOverview\",\"width=1150,height=780,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupClusterDisplayStatisticCurves(clusterJobId,params) {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupClusterDirectoryNavigatorDisplayLiveStatisticsCurvesWeblet\" + params,\"DisplayClusterJob\" + clusterJobId + \"LiveStatisticsOverview\",\"width=800,height=780,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupHelpLowMemory() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpLowMemoryAtClusterLoadGenerator.html\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("</script>");
		
		
		//
		// Handle detail actions
		//
		String actionString = request.getParameterString("action");
		// The parameter name execAgentjobId, with a lowercase j, must match the links built in the
		// per-agent rows below, or the agent job id is not read.
		if (actionString.equalsIgnoreCase("displayExecAgentDetails")) {
			long execAgentId  = request.getParameterAsLong("execAgentId");
			int execAgentJobId = request.getParameterAsInt("execAgentjobId");
			ExecAgentConnectDataItem dataItem = connectDataList.getDataItem(execAgentId);
			doDisplayExecAgentDetails(request, response, execAgentId, execAgentJobId, dataItem, clusterJobId);
		}
		// The agent ids come from the link, and the connect data is looked up again in the cached
		// list before the popup script is emitted.
		if (actionString.equalsIgnoreCase("displayExecAgentErrorOverview")) {
			long execAgentId  = request.getParameterAsLong("execAgentId");
			int execAgentJobId = request.getParameterAsInt("execAgentjobId");
			ExecAgentConnectDataItem dataItem = connectDataList.getDataItem(execAgentId);
			doDisplayExecAgentErrorOverview(request, response, execAgentId, execAgentJobId, dataItem);
		}
		if (actionString.equalsIgnoreCase("displayExecAgentResponseTimeOverview")) {
			long execAgentId  = request.getParameterAsLong("execAgentId");
			int execAgentJobId = request.getParameterAsInt("execAgentjobId");
			ExecAgentConnectDataItem dataItem = connectDataList.getDataItem(execAgentId);
			doDisplayExecAgentResponseTimeOverview(request, response, execAgentId, execAgentJobId, dataItem);
		}
		
		// Notify the parent frame when all agents are near the end of the test.
		if (jobPerformanceSetItem.isNearEndOfTest())
		{	
			// Emitted before the tables when every agent reports near end of test, so the parent
			// frame is told on this load.
			response.println("<script type=\"text/javascript\">");
			response.println("<!--");
			response.println("parent.triggerNearEndOfTest();");
			response.println("// -->");
			response.println("</script>");			
		}
		
		
		//
		// Table start
		//
		// small vertical spacer
		response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3><BR>");
	
	
		//
		// Compose catalog cover table
		//
		boolean hasRunningLoadGeneratorJobs = false;
		// True if any agent has final status 3. Only then is the Cluster Job Actions button shown.
		for (int i=0; i<execAgentJobsStartStatus.length; i++) {
			if (execAgentJobsStartStatus[i].getFinalStatus() == 3)
				hasRunningLoadGeneratorJobs = true;
		}
		
		// Determine job progress
		float progress = 0F;
		// Progress stays 0 unless the cluster status is 5, where it is fixed at 100, or 3, where
		// it is computed from the elapsed time below.
		if (clusterJobStatus.getStatus() == 5)
			progress = 100F;
	
		// Status 3 gets the blue box behind the status text. Every other status gets gray.
		String clusterJobStatusRectBackGroundColor = "#CCCCCC";
		if (clusterJobStatus.getStatus() == 3)
			clusterJobStatusRectBackGroundColor = "#64BDE6";
					
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		response.print("<TD NOWRAP BGCOLOR=\"" + clusterJobStatusRectBackGroundColor + "\">"); // Outer background color box (inside the color box compared to table border)	
		response.print("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\"><TR>");
		response.print("<TD NOWRAP CLASS=\"blackBorderSmallText\">"); 
		response.print("&nbsp;<B>Cluster Job Status = " + ClusterJobStatus.statusToString(clusterJobStatus.getStatus()) + "</B>&nbsp;");
		response.println("</TD></TR></TABLE></TD>");                     // Close black border table and outer background color table
		// The start time is the cluster status timestamp, shown in the default zone. The same
		// timestamp is the base for the elapsed seconds.
		response.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;&nbsp;Test started at " + ZoneTime.dateToShortString(new Date(clusterJobStatus.getTimestamp()), false) + " " + ZoneTime.getDefaultTimeZone() + "&nbsp;&nbsp;/&nbsp;&nbsp;</SPAN></TD>");
		// The input file gives the default. Any duration reported by an agent replaces it with the
		// agents' maximum.
		int plannedTestDurationSeconds = clusterJobInputFile.getPlannedTestDuration();
		// Test duration is max of individual Exec Agent test durations
		if (plannedTestDuration != -1) {
			plannedTestDurationSeconds = plannedTestDuration;
		}
		response.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">Planned test duration " + Lib.formatElapsedSeconds(plannedTestDurationSeconds) + "</SPAN></TD>");	
		int elapsedSeconds = 0;
		if (clusterJobStatus.getStatus() == 3) {
			// Milliseconds are rounded to whole seconds. For example, 89600 ms gives 90 seconds.
			elapsedSeconds = Math.round(((float) (System.currentTimeMillis() - clusterJobStatus.getTimestamp()))/1000F);
			response.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;&nbsp;/&nbsp;&nbsp;" + Lib.formatElapsedSeconds(elapsedSeconds) + " elapsed</SPAN></TD>");	
			// For example, 90 seconds elapsed of a 300 second plan gives 30 percent. Values past
			// the plan are capped at 100, and a plan of 0 or less shows 100.
			if (plannedTestDurationSeconds <= 0)           // Division by zero protection
				progress = 100F;
			else
				progress = (((float) elapsedSeconds) * 100F) / ((float) plannedTestDurationSeconds);
			if (progress > 100F) progress = 100F;
		}
		
		
		//
		// Low memory icon and link
		//
		if (lowMemory != 0) {
			// Shown only when some agent tripped the garbage collector check. The icon opens the
			// low memory help popup, and the text shows the largest GC time among the agents.
			String imgSrc         = "/syteto/webadmininterface/htdocs/caution16x13red.gif";
			final String imgWidth = "16";
			final String imgHeight= "13";
			final String imgTitle = "Warning: Low Memory in Java Job at Load Generator";
			final String popupLink = "PopupHelpLowMemory()";
			String anchorIconString = "<A HREF=\"javascript:" + popupLink +"\">" + "<IMG SRC=\"" + imgSrc + "\" WIDTH=" + imgWidth + " HEIGHT=" + imgHeight + " BORDER=0 TITLE=\"" + imgTitle + "\"></A>";
			String anchorTextString = "<B><FONT COLOR=\"RED\">GC-Time: " + Lib.formatLong(maxGarbageCollectionsTotalTime) + " ms" + "</FONT></B>";
			response.print("<TD NOWRAP CLASS=\"smallFormText\" style=\"padding-left:16px\">" + anchorIconString + " " + anchorTextString + "</TD>");
		}
		

		//
		// Performance Monitoring icon and link
		//
		if (clusterJobInputFile.getWebAdminPmaTemplateFileName().length() > 0) {
			// Shown only when the input file names a PMA template. The name must contain a dot,
			// since the base name is cut at the last dot. For example, "web.xml" shows as "web".
			String realtimeMeasurementTemplateFileName = clusterJobInputFile.getWebAdminPmaTemplateFileName();
			String templateFilePath = WebAdmin.getMonitoringTemplatesPath() + File.separator + realtimeMeasurementTemplateFileName;
			String templateFileName = realtimeMeasurementTemplateFileName.substring(0, realtimeMeasurementTemplateFileName.lastIndexOf("."));
			
				
			response.print("<TD NOWRAP WIDTH=\"60%\" ALIGN=\"RIGHT\" CLASS=\"smallFormText\" style=\"padding-left:36px\">" + Lib.toHtmlText(templateFileName) + "</TD>");
			// The window name adds the base template name, so each template gets its own realtime
			// window.
			String pmaScriptString = "javascript:displayPMARealtimeMeasurements('" + Base64Encoder.encodeForCGI(templateFilePath) + "','PMARealTimeWindow" + templateFileName + "')"; 
			response.print("<TD NOWRAP style=\"padding-left:4px;padding-right:3px\">" + "<A HREF=\"" + pmaScriptString + "\"" + " TITLE=\"Display Apica Performance Monitoring Measurements\">" + "<IMG SRC=\"" + "/syteto/webadmininterface/htdocs/statisticsIconGreen.gif" + "\" WIDTH=16 HEIGHT=13 BORDER=0></A></TD>");
		}
		
		
		response.println("</TR></TABLE>");

		
		// add a small gap
		response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=12><BR>");

		//
		// Graphics section start
		//
		int imgRefreshRateSeconds = 5;
		// All three graph images share this size and a 5 second refresh value passed in the image
		// URL.
		int statisticsImageWidth = 246;
		int statisticsImageHeight = 158;
		
		// Every image URL carries the same jobPerformanceKey under which the JobPerformanceSetItem
		// was stored above.
		String statisticsImageParameter      = "?jobPerformanceKey=" + jobPerformanceKey;
		String loadGeneratorPerformanceImageString    = "/syteto/jobcontroller/JobPerformanceDataImageWeblet" + statisticsImageParameter;
		int graphicTableLeftPadding = 19;
		int textTableTopPadding = 5;
		
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-bottom:10px\">");   // Third table, image container
		
		
			//
			// First graphics table row
			//
			response.println("<TR>");																							// Row start
		
			//
			// 	1.1 Performance Data Image
			// 
			final int performanceGrapicId = 1;
			response.println("<TD>");																		// Cell start
			
			// The first image, imageType 1, has no link. Only the error and statistics images open
			// popups.
			response.println	(																				// Image tag
							"<IMG SRC=\""         + loadGeneratorPerformanceImageString 
			                + "&imageType="       + performanceGrapicId +
			                  "&refreshSeconds="  + imgRefreshRateSeconds   + "\"" +
			                " WIDTH="             + statisticsImageWidth +
			                " HEIGHT="            + statisticsImageHeight +
			                ">"
			);																								// Image tag end
			response.println("</TD>");																		// Cell end
	
			//
			// 	1.2  Cluster Error Overview Image
			// 
			int grapicId = 2;
			int minYValueInPixel = 5;
			// The error image is imageType 2 and adds minYvalue=5. The same URL pattern is reused
			// for imageType 3 below.
			String clusterErrorOverviewImageString =  "/syteto/jobcontroller/JobPerformanceDataImageWeblet" + statisticsImageParameter +
                    "&imageType="  + grapicId         +
                    "&refreshSeconds=" + imgRefreshRateSeconds +
                    "&minYvalue=" + minYValueInPixel;
			String clusterErrorOverviewLink = "?clusterJobId=" + clusterJobId;
			// The popup function receives the id for the window name and a query string with
			// clusterJobId, which it appends to the weblet path.
			String clusterErrorOverviewScript = "javascript:PopupClusterDisplayErrorOverview('" + clusterJobId + "','" + clusterErrorOverviewLink + "')"; 
			
			response.println("<TD style=\"padding-left:" + graphicTableLeftPadding + "px\">");																							// Cell start
			response.println(		"<A HREF=\""        + clusterErrorOverviewScript +
					            "\" TITLE=\"Click on Image to Display Cluster-Wide Error Overview\">" +
			                    "<IMG SRC=\""         + clusterErrorOverviewImageString +                
			                    "\""               +
			                    " WIDTH="          + statisticsImageWidth +
			                    " HEIGHT="         + statisticsImageHeight + 
			                    " BORDER=0></A>"
        	);																								// Image tag end
			response.println("</TD>");																		// Cell end
			
		
			//
			// 	1.3  Cluster Statistics Curves Image
			// 
			grapicId = 3;
			minYValueInPixel = 5;
			// The statistics image reuses the key and parameters, with imageType 3 and the same
			// minimum Y value of 5.
			String clusterStatisticCurvesImageString =  "/syteto/jobcontroller/JobPerformanceDataImageWeblet" + statisticsImageParameter +
                    "&imageType="  + grapicId         +
                    "&refreshSeconds=" + imgRefreshRateSeconds +
                    "&minYvalue=" + minYValueInPixel;
			String clusterStatisticCurvesLink = "?clusterJobId=" + clusterJobId;
			String clusterStatisticCurvesScript = "javascript:PopupClusterDisplayStatisticCurves('" + clusterJobId + "','" + clusterStatisticCurvesLink + "')"; 
			
			response.println("<TD style=\"padding-left:" + graphicTableLeftPadding + "px\">");																							// Cell start
			response.println(		"<A HREF=\""        + clusterStatisticCurvesScript +
					            "\" TITLE=\"Click on Image to Display Statistical Overview\">" +
			                    "<IMG SRC=\""         + clusterStatisticCurvesImageString +                
			                    "\""               +
			                    " WIDTH="          + statisticsImageWidth +
			                    " HEIGHT="         + statisticsImageHeight + 
			                    " BORDER=0></A>"
        	);																								// Image tag end
			response.println("</TD>");																		// Cell end
		
			
			response.println("</TR>");																			// Row end
			
		
			//
			// Second graphics table row
			//
			response.println("<TR>");																				// Row start
			response.println("<TD VALIGN=TOP style=\"padding-top:" + textTableTopPadding + "px\">");    // Text section container start
			response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");         // First nested table, column 1
			
			// Passed URL Calls 
			response.println("<TR>");
			response.println("<TD NOWRAP CLASS=\"icontext\">Total Passed URL Calls:&nbsp;</TD>");
			response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"icontext\">" + Lib.formatLong(passedUrlCalls) + "</TD>");
			response.println("</TR>");
	
			// Failed URL Calls
			response.println("<TR>");
			response.println("<TD NOWRAP CLASS=\"icontext\">Total Failed URL Calls:&nbsp;</TD>");
			// The failed URL calls total adds both kinds of failure, handle-as-error and ignored,
			// even though the stored item kept only the ignored count.
			response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"icontext\">" + Lib.formatLong(failedUrlCallsHandleAsError + failedUrlCallsIgnoreError) + "</TD>");
			response.println("</TR>");
			
			// HTTP Keep Alive Efficiency (%)
			response.println("<TR>");
			response.println("<TD NOWRAP CLASS=\"icontext\">HTTP Keep-Alive Efficiency (%):&nbsp;</TD>");
			response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"icontext\">" + Lib.formatFloat(recycledNetworkConnectionRateAV, 1)  + "</TD>");
			response.println("</TR>");
	
			// AV Web Transation Rate (URL Calls/sec)	
			response.println("<TR>");
			response.println("<TD NOWRAP CLASS=\"icontext\">AV Web Trans. Rate (URL calls/sec):&nbsp;</TD>");
			// The cluster web transaction rate is the sum of all agents' rates, not an average,
			// despite the "AV" label.
			response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"icontext\">" + Lib.formatFloat(averageWebTransactionRate, 1) + "</TD>");
			response.println("</TR>");
			
			// Per Transaction Rate (in transactions/sec)
			int cnt = 0;
			// Shows at most the first three names in sorted order. cnt is incremented before the
			// test, so the fourth name stops the loop.
			for (int i=0; i<allTransactionNames.length; i++)
			{   
				if (++cnt > 3) break;     // Show only the first 3 transactions
				String transactionNameStr = allTransactionNames[i];
				
				// A name with no entry in the rate map shows "-" instead of a number.
				Float averageRateFloat = (Float) averageTransactionRateHash.get(transactionNameStr);
				String averageRateFloatAsString = "-";                                // Avoid NullPointerException at averageRateFloat
				if (averageRateFloat != null)
					averageRateFloatAsString = Lib.formatFloat(averageRateFloat.floatValue(), 1);
				
				response.println("<TR>");
				// Names are cut to 25 characters with "..", then escaped for HTML.
				response.println("<TD NOWRAP><SPAN CLASS=\"icontext\">" + Lib.toHtmlText(Lib.truncateString(transactionNameStr, 25, "..")) + " (tr/sec):&nbsp;</SPAN></TD>");
				response.println("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"icontext\">" + averageRateFloatAsString + "</SPAN></TD>");	
				response.println("</TR>");
		    }
			
			
			response.println("</TABLE>");       // Close container table for text cell
			response.println("</TD>"); // Text section container end
			
		
			response.println("<TD VALIGN=TOP style=\"padding-left:" + graphicTableLeftPadding + "px; padding-top:" + textTableTopPadding + "px\">"); // Middle text section container start
			response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");         // Second nested table, column 2
			
			// Passed Loops
			response.println("<TR>");
			response.println("<TD NOWRAP CLASS=\"icontext\">Total Passed Loops:&nbsp;</TD>");
			response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"icontext\">" + Lib.formatLong(passedLoops) + "</TD>");
			response.println("</TR>");
			
			// Failed Loops
			response.println("<TR>");
			response.println("<TD NOWRAP CLASS=\"icontext\">Total Failed Loops:&nbsp;</TD>");
			response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"icontext\">" + Lib.formatLong(failedLoops) + "</TD>");
			response.println("</TR>");
			
			// Average User Think Time per Loop (sec)
			response.println("<TR>");
			response.println("<TD NOWRAP CLASS=\"icontext\">&Sigma; User's Think Time per Loop (sec):&nbsp;</TD>");
			// The think time value is the per-agent average computed above, in seconds with one
			// decimal.
			response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"icontext\">" + Lib.formatFloat(thinkTimePerLoop,  1) + "</TD>");
			response.println("</TR>");
			
			// Session Time per Loop (sec)
			response.println("<TR>");
			response.println("<TD NOWRAP CLASS=\"icontext\">Session Time per Loop (sec):&nbsp;</TD>");
			response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"icontext\">" + actualSessionTimeFormatted  + "</TD>");
			response.println("</TR>");
			
			// Average Response Time (ms)
			cnt = 0;
			// This loop covers the same first three names as the rate column, so the rate and the
			// response time rows line up by transaction.
			for (int i=0; i<allTransactionNames.length; i++)
			{   
				if (++cnt > 3) break;     // Show only the first 3 transactions
				String transactionNameStr = allTransactionNames[i];
				
				Long totalTransactionTimeLong = (Long) totalTransactionTimeHash.get(transactionNameStr);
				Long nTransactionTimeValid = (Long) nTransactionTimeValidHash.get(transactionNameStr); 
				// The time map and the count map are always filled together, but both null checks
				// are done before the division.
				String averageTransactionTimeLongAsString = "-";               // Avoid NullPointerException at totalTransactionTimeLong or at nTransactionTimeValid
				if ((totalTransactionTimeLong != null) && (nTransactionTimeValid != null))
				{
					// The division is done in double before rounding. For example, a total of 900
					// ms over 4 samples gives 225.
					long averageTransactionTimeLong = Math.round(totalTransactionTimeLong.longValue() / (double) nTransactionTimeValid.longValue());
					averageTransactionTimeLongAsString = Lib.formatLong(averageTransactionTimeLong);
				}
				response.println("<TR>");
				response.println("<TD NOWRAP><SPAN CLASS=\"icontext\">" + Lib.toHtmlText(Lib.truncateString(transactionNameStr, 25, "..")) + " (ms):&nbsp;</SPAN></TD>");
				response.println("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"icontext\">" + averageTransactionTimeLongAsString + "</SPAN></TD>");
				response.println("</TR>");
		    }
	
	
			response.println("</TABLE>");       // Close inner table for text cell
			response.println("</TD>"); // Middle text section container end
			
			
			response.println("<TD VALIGN=TOP style=\"padding-left:" + graphicTableLeftPadding + "px; padding-top:" + textTableTopPadding + "px\">"); // Right text section container start
			response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");         // Nested table, column 3
			
			// Active Threads
			response.println("<TR>");
			response.println("<TD NOWRAP CLASS=\"icontext\">Number of Users:&nbsp;</TD>");
			// Shows the user count summed only over agents with final status 3, the same value
			// stored in the item.
			response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"icontext\">" + Lib.formatInt(activeThreads) + "</TD>");
			response.println("</TR>");
			
			// Outstanding Requests
			response.println("<TR>");
			response.println("<TD NOWRAP CLASS=\"icontext\">Outstanding HTTP/S Requests:&nbsp;</TD>");
			response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"icontext\">" + Lib.formatInt(outstandingRequests) + "</TD>");
			response.println("</TR>");
			
			// DNS Resolve Time
			response.println("<TR>");
			response.println("<TD NOWRAP CLASS=\"icontext\">DNS Resolve Time (ms):&nbsp;</TD>");
			response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"icontext\">" + actualDNSResolveTimeFormatted + "</TD>");
			response.println("</TR>");

			// Network Establish Time (ms)
			response.println("<TR>");
			response.println("<TD NOWRAP CLASS=\"icontext\">TCP Socket Connect Time (ms):&nbsp;</TD>");
			response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"icontext\">" + actualNetworkEstablishTimeFormatted + "</TD>");
			response.println("</TR>");
			
			// Average SSL Handshake Time (ms)
			response.println("<TR>");
			response.println("<TD NOWRAP CLASS=\"icontext\">SSL/TLS Handshake Time (ms):&nbsp;</TD>");
			response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"icontext\">" + actualSSLHandshakeTimeFormatted + "</TD>");
			response.println("</TR>");
			
			// Network Throughput (Mbps)
			response.println("<TR>");
			response.println("<TD NOWRAP CLASS=\"icontext\">AV Network Throughput (Mbit/s):&nbsp;</TD>");
			// The summed throughput is multiplied by 8 and divided by 1000. For example, 1250
			// gives 10.0.
			response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"icontext\">" + Lib.formatFloat(((totalNetworkThroughput * 8F)/1000F)) + "</TD>");
			response.println("</TR>");
	
			// Total Transferred Bytes
			response.println("<TR>");
			response.println("<TD NOWRAP CLASS=\"icontext\">Total Transmitted Bytes:&nbsp;</TD>");
			response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"icontext\">" + Lib.formatLong(totalSize) + "</TD>");
			response.println("</TR>");
	
			response.println("</TABLE>");       // Close inner table for text cell
			response.println("</TD>"); // Right text section container end
		
			response.println("</TR>");     // Closing second graphics table row
			response.println("</TABLE>");  // Closing table for image container
		

		response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2>");           // Table start for actions
		response.println("<TR>");                 // Row start for actions

		// Cluster Job Actions column
		if (hasRunningLoadGeneratorJobs)
		{
			response.println("<TD WIDTH=152>");
			// Passes the planned duration, the elapsed seconds (0 unless the status is 3) and the
			// user count to the parent frame's overlay.
			response.println("<INPUT TYPE=\"BUTTON\" class=\"smallFormText\" VALUE=\"Cluster Job Actions\" onclick=\"javascript:parent.overlayClusterJobActionsOn('" + plannedTestDurationSeconds +  "','" + elapsedSeconds + "','" + activeThreads + "')\">");		
			response.println("</TD>");
		}
		
		// Acquire Final Data column
		if (clusterJobStatus.getStatus() == 5)
		{
			response.println("<TD WIDTH=152>");
			// The form targets the parent frame, so the acquire result replaces the whole page,
			// not this iframe. The onsubmit handler shows the wait text first.
			response.println("<FORM style=\"display: inline\" NAME=\"AcquireForm\" ACTION=\"/syteto/webadmininterface/PopupClusterAcquireLoadTestWeblet\" TARGET=\"_parent\" METHOD=\"GET\" onsubmit=\"return DisplayAcquireFeedback();\">"); // Target _parent displays the result in the parent frame
			response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"acquireFinalAggregate\">");
			response.println("<INPUT TYPE=HIDDEN NAME=\"jobId\" VALUE=\"" + clusterJobId + "\">");
			response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			response.println("<TD NOWRAP><INPUT TYPE=\"SUBMIT\" NAME=\"AcquireButton\" VALUE=\"Cluster Job Completed&nbsp;&nbsp;-&nbsp;&nbsp;Acquire Test Result\" class=\"smallFormTextBold\"></TD>");
			// The checkbox starts from the saved user setting appendDiscreteExecAgentResults,
			// which is false when not set.
			response.println("<TD NOWRAP style=\"padding-left:5px;padding-right:2px\"><INPUT TYPE=\"CHECKBOX\" NAME=\"appendDiscreteExecAgentResults\" VALUE=\"1\"" + checked(WebAdminPermanentUserSettings.getBoolean("appendDiscreteExecAgentResults", false)) + "></TD>");
			response.println("<TD NOWRAP class=\"smallFormText\">Append Discrete Exec Agent Results</TD>");
			response.println("</TR></TABLE>");
			response.println("</FORM>");
			response.println("</TD>");
	
			// Acquisition in Progress column
			response.println("<TD NOWRAP>");
			response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;</TD>");
			response.println("<TD NOWRAP ID=\"acquireInProgress\" style=\"color:red; font-weight:bold\">&nbsp;</TD>");
			response.println("</TR></TABLE>");
			response.println("</TD>");
		}           	
		
		// Progress Bar and Percentage column
		if (clusterJobStatus.getStatus() == 3)
		{
			int statisticsImageWidth2 = 300;
			int statisticsImageHeight2 = 12;
			// Progress is put into the URL as a float string, for example 30.0, and the image
			// weblet draws the bar at that percentage.
			String imageString = "/syteto/execagent/ExecAgentJobProgressImageWeblet?width=" + statisticsImageWidth2 + "&height=" + statisticsImageHeight2 +
			"&progress=" + progress;
			response.println("<TD>");
			response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			response.println("<TD VALIGN=CENTER NOWRAP><SPAN CLASS=\"smallFormText\">Progress:</SPAN></TD>");
			response.println("<TD VALIGN=CENTER NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;0%&nbsp;</SPAN></TD>");
			
			// ProgressBar
			response.println("<TD VALIGN=CENTER><IMG SRC=\"" + imageString + "\" WIDTH=" + statisticsImageWidth2 + " HEIGHT=" + statisticsImageHeight2 + "></TD>");
			
			response.println("<TD VALIGN=CENTER NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;100%</SPAN></TD>");
			response.println("</TR></TABLE>");
			response.println("</TD>");
		}
			
		
		// Auto Refresh checkbox column
		if (clusterJobStatus.getStatus() == 3)
		{
			response.println("<TD NOWRAP WIDTH=20><SPAN CLASS=\"smallFormText\">&nbsp;</SPAN></TD>");
			response.println("<TD>");
			// Submits back to this same path with the job id. The autoRefresh value is sent only
			// when the checkbox is ticked, and ticking it turns on the meta refresh.
			response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"GET\">");
			response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"jobId\" VALUE=\"" + clusterJobId + "\">");
	
			response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"autoRefresh\" VALUE=\"1\"" + checked(autoRefresh) + "></TD>");
			response.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">Auto Refresh&nbsp;&nbsp;</SPAN></TD>");
			response.println("<TD NOWRAP><INPUT TYPE=\"SUBMIT\" VALUE=\"Apply\" class=\"smallFormText\"></TD>");
			response.println("</TR></TABLE>");
	
			response.println("</FORM>");
			response.println("</TD>");
		}
		
		
		response.println("</TR>");                      // Closing row for actions
		response.println("</TABLE>");                   // Closing table for actions
		response.println("&nbsp;<BR>");
	
		
		// Notify the parent frame again once the cluster job has ended.
		if (clusterJobStatus.getStatus() == 5)
		{
			// When the cluster status is 5, triggerNearEndOfTest is emitted again here, so the
			// parent is told even if the agents did not all report near end.
			response.println("<script type=\"text/javascript\">");
			response.println("<!--");
			response.println("parent.triggerNearEndOfTest();");
			response.println("// -->");
			response.println("</script>");
		}
		
		//
		// Compose catalog body table
		//
		response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2>");                // Table start
		response.println("<TR BGCOLOR=\"#CCCCCC\">");  // title row
		response.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;<B>Cluster Member</B>&nbsp;</SPAN></TD>");
		response.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;<B>Job Id</B>&nbsp;</SPAN></TD>");
		response.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;<B>State</B>&nbsp;</SPAN></TD>");
		response.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;<B>User</B>&nbsp;</SPAN></TD>");
		response.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;<B>Web Trans. Rate</B>&nbsp;</SPAN></TD>");
		response.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;<B>Trans. Bytes</B>&nbsp;</SPAN></TD>");
		response.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;<B>Passed Loops</B>&nbsp;</SPAN></TD>");
		response.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;<B>Failed Loops</B>&nbsp;</SPAN></TD>");
		response.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;<B>Passed URL Calls</B>&nbsp;</SPAN></TD>");
		response.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;<B>Failed URL Calls</B>&nbsp;</SPAN></TD>");
		response.println("</TR>");
		
		// Each row reads that agent's entry back from the hashtable, so a row shows cached figures
		// when this refresh got nothing.
		for (int i=0; i<execAgentJobsStartStatus.length; i++) {
			ExecAgentPerformanceData data = hashgetPerformanceData(clusterJobId, execAgentJobsStartStatus[i].getExecAgentJobId(), execAgentJobsStartStatus[i].getExecAgentId());
			String rowBackgroundColor = "#EEEEEE";  // standard table color
			// A row turns red only for an agent with final status 3 whose entry has never held
			// data. An entry that was fetched once and then failed keeps its old timestamp value
			// and stays gray.
			if ((data.getTimeStamp() == -1L) && (execAgentJobsStartStatus[i].getFinalStatus() == 3))   // no data received from a running job
				rowBackgroundColor = "#EEA9A9";
			
			// Get suspended feedback
			boolean agentSuspended = false;
			// The suspended label replaces the status text only for agents with final status 3 and
			// a valid timestamp, so stale data cannot show a suspension.
			if (data.hasValidTimeStamp() && (execAgentJobsStartStatus[i].getFinalStatus() == 3))
			{
				agentSuspended = data.isSuspended();
			}
			
			response.println("<TR BGCOLOR=\"" + rowBackgroundColor + "\">");
			response.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;" + Lib.toHtmlText(execAgentJobsStartStatus[i].getExecAgentDescription()) + "&nbsp;</SPAN></TD>");
			// The link reloads this iframe with the details action. It adds autoRefresh=1 only
			// while refresh is on, so following it keeps the mode.
			String linkString = request.getRequest() + "?jobId=" + clusterJobId + "&action=displayExecAgentDetails&execAgentId=" + execAgentJobsStartStatus[i].getExecAgentId() + "&execAgentjobId=" + execAgentJobsStartStatus[i].getExecAgentJobId(); 
			if (autoRefresh) linkString = linkString + "&autoRefresh=1";
			response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			response.println("<TD NOWRAP ALIGN=RIGHT WIDTH=100%><SPAN CLASS=\"smallFormText\">&nbsp;" + execAgentJobsStartStatus[i].getExecAgentJobId() + "&nbsp;</SPAN></TD>");
			// The details icon appears for final status 3 or 4. Other agents get a blank spacer of
			// the same size so the columns stay aligned.
			if ((execAgentJobsStartStatus[i].getFinalStatus() != 3) && (execAgentJobsStartStatus[i].getFinalStatus() != 4))
				response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=11 HEIGHT=11 BORDER=0></TD>");
			else
				response.println("<TD><A HREF=\"" + linkString + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Job Details\"></A></TD>");
			response.println("<TD>&nbsp;</TD>");
			response.println("</TR></TABLE></TD>");
			String finalStatus = ExecAgentJobStartStatus.finalStatusToString(execAgentJobsStartStatus[i].getFinalStatus());
			if (agentSuspended)
				finalStatus = "suspended";
			String statusColor = "";
			if (execAgentJobsStartStatus[i].getFinalStatus() == 3)
				statusColor = " BGCOLOR=\"#64BDE6\"";
			// Status 3 cells get the same blue as the cluster status box. Other cells use the row
			// color.
			response.println("<TD NOWRAP"      + statusColor           + "><SPAN CLASS=\"smallFormText\">&nbsp;" + finalStatus + "&nbsp;</SPAN></TD>");
			response.println("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"smallFormText\">&nbsp;" + data.getActiveThreads() + "&nbsp;</SPAN></TD>");

			response.print("<TD NOWRAP ALIGN=RIGHT><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			// Rates are shown per agent with two decimals, and the total row uses the same format.
			response.print("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;" + Lib.formatFloat(data.getAverageWebTransactionRate(), 2) + "&nbsp;</TD>");
			// Single Exec Agent response time overview
			if (execAgentJobsStartStatus[i].getFinalStatus() == 3) {
				// The response time icon, like the error icon below, is shown only for agents with
				// final status 3.
				String statisticsIconLink = request.getRequest() + "?jobId=" + clusterJobId + "&action=displayExecAgentResponseTimeOverview&execAgentId=" + execAgentJobsStartStatus[i].getExecAgentId() + "&execAgentjobId=" + execAgentJobsStartStatus[i].getExecAgentJobId(); 
				if (autoRefresh) statisticsIconLink = statisticsIconLink + "&autoRefresh=1";
				String statisticsIconImage = "/syteto/webadmininterface/htdocs/statisticsIcon.gif";  // 16x13 pixel
				response.print("<TD NOWRAP><A HREF=\"" + statisticsIconLink + "\"" + " TITLE=\"Response Time Overview\">" + "<IMG SRC=\"" + statisticsIconImage + "\" WIDTH=16 HEIGHT=13 BORDER=0></A></TD>");
				response.print("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;</TD>");
			}
	
			response.println("</TR></TABLE></TD>");
			response.println("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"smallFormText\">&nbsp;" + Lib.formatLong(data.getTotalSize()) + "&nbsp;</SPAN></TD>");
			response.println("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"smallFormText\">&nbsp;" + Lib.formatLong(data.getPassedLoops()) + "&nbsp;</SPAN></TD>");
			statusColor = "";
			// Any failed loops turn that cell red, separately from the row color.
			if (data.getFailedLoops() > 0L)
				statusColor = " BGCOLOR=\"#EEA9A9\"";                                 // mark failed loops in red
			response.println("<TD NOWRAP ALIGN=RIGHT" + statusColor    + "><SPAN CLASS=\"smallFormText\">&nbsp;" + Lib.formatLong(data.getFailedLoops()) + "&nbsp;</SPAN></TD>");
			
			response.println("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"smallFormText\">&nbsp;" + Lib.formatLong(data.getPassedUrlCalls()) + "&nbsp;</SPAN></TD>");
			
			String failedUrlString = "0";
			String itemBackgroundColor = "";                     // Default color for failed url call column
			String statisticsIconImage = "/syteto/webadmininterface/htdocs/statisticsIconGrayInactive.gif";   // 16x13 pixel. "inactive graph" stands for "no errors at all"
			// Gray icon and "0" when there are no failures. Yellow with the ignored count when
			// only ignored failures exist. Otherwise red with the handle-as-error count. For
			// example, 3 errors and 2 ignored show "3 +2", with the "+2" in yellow.
			if (data.getFailedUrlCallsHandleAsError() + data.getFailedUrlCallsIgnoreError() > 0) {
				statisticsIconImage = "/syteto/webadmininterface/htdocs/statisticsIconRed.gif";    // 16x13 pixel. "red graph" stands for "errors present"
				if ((data.getFailedUrlCallsHandleAsError() == 0) && (data.getFailedUrlCallsIgnoreError() > 0)) {
					failedUrlString = Lib.formatLong(data.getFailedUrlCallsIgnoreError());
					itemBackgroundColor = " BGCOLOR=\"#FCF398\"";         // mark failed URL calls in yellow, because we have only "warnings" in the error overview
				}
				else
				{
					failedUrlString = Lib.formatLong(data.getFailedUrlCallsHandleAsError());
					itemBackgroundColor = " BGCOLOR=\"#EEA9A9\"";         // mark failed URL calls in red
					if (data.getFailedUrlCallsIgnoreError() > 0) {
						// If even ignored errors are displayed in red, it could create the impression that
						// the number of ignored errors is part of the primary error value.
						// Explicitly highlight in yellow at the number of ignored errors.
						failedUrlString = failedUrlString + "&nbsp;<SPAN style=\"background-color:#FCF398\">+"  + Lib.formatLong(data.getFailedUrlCallsIgnoreError()) + "</SPAN>";
					}
				}
			}
			response.print("<TD NOWRAP ALIGN=RIGHT><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0" + itemBackgroundColor + "><TR>");
			response.print("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;" + failedUrlString + "&nbsp;</TD>");
			// Single Exec Agent error overview
			if (execAgentJobsStartStatus[i].getFinalStatus() == 3) {
				String failedUrlLink = request.getRequest() + "?jobId=" + clusterJobId + "&action=displayExecAgentErrorOverview&execAgentId=" + execAgentJobsStartStatus[i].getExecAgentId() + "&execAgentjobId=" + execAgentJobsStartStatus[i].getExecAgentJobId();
				if (autoRefresh) failedUrlLink = failedUrlLink + "&autoRefresh=1";
				response.print("<TD NOWRAP><A HREF=\"" + failedUrlLink + "\"" + " TITLE=\"Error Overview\">" + "<IMG SRC=\"" + statisticsIconImage + "\" WIDTH=16 HEIGHT=13 BORDER=0></A></TD>");
				response.print("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;</TD>");
			}
			
			response.println("</TR></TABLE></TD>");
			response.println("</TR>");
		}
		
		// Total and Average line
		response.println("<TR BGCOLOR=\"#CCCCCC\">");
		// COLSPAN=3 covers the member, job id and state columns, so the totals line up under users
		// through failed URL calls.
		response.println("<TD NOWRAP COLSPAN=3><SPAN CLASS=\"smallFormText\">&nbsp;<B>Total: " + Lib.toHtmlText(clusterData.getClusterName())  + "</B>&nbsp;</SPAN></TD>");
		// The totals reuse the sums from the aggregation loop, so they include cached data from
		// agents not polled this time.
		response.println("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"smallFormText\">&nbsp;" + activeThreads + "&nbsp;</SPAN></TD>");
		response.println("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"smallFormText\">&nbsp;" + Lib.formatFloat(averageWebTransactionRate, 2) + "&nbsp;</SPAN></TD>");
		response.println("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"smallFormText\">&nbsp;" + Lib.formatLong(totalSize) + "&nbsp;</SPAN></TD>");
		response.println("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"smallFormText\">&nbsp;" + Lib.formatLong(passedLoops) + "&nbsp;</SPAN></TD>");
		response.println("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"smallFormText\">&nbsp;" + Lib.formatLong(failedLoops) + "&nbsp;</SPAN></TD>");
		response.println("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"smallFormText\">&nbsp;" + Lib.formatLong(passedUrlCalls) + "&nbsp;</SPAN></TD>");
		response.println("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"smallFormText\">&nbsp;" + Lib.formatLong(failedUrlCallsHandleAsError + failedUrlCallsIgnoreError) + "&nbsp;</SPAN></TD>");
		response.println("</TR>");

		response.println("</TABLE>");                   // Table end

		
		//
		// If available display failed agents in a second table
		//
		boolean failedAgentsExist = false;
		// Final status 2 marks the agents listed in the startup failures table, together with each
		// one's start exception message.
		for (int i=0; i<execAgentJobsStartStatus.length; i++) {
			if (execAgentJobsStartStatus[i].getFinalStatus() == 2)
				failedAgentsExist = true;
		}
	
		
		if (failedAgentsExist) {
			response.println("&nbsp;<BR>");
			response.println("&nbsp;&nbsp;<SPAN CLASS=\"smallFormText\"><B>Startup Failures:</B></SPAN><BR>");
			response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2>");               // Table start
			response.println("<TR BGCOLOR=\"#CCCCCC\">");  // title row
			response.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;<B>Cluster Member</B>&nbsp;</SPAN></TD>");
			response.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;<B>Job Id</B>&nbsp;</SPAN></TD>");
			response.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;<B>State</B>&nbsp;</SPAN></TD>");
			response.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;<B>Error Reason</B>&nbsp;</SPAN></TD>");
			response.println("</TR>");
	
			// Display failed Exec Agents
			for (int i=0; i<execAgentJobsStartStatus.length; i++) {
				if (execAgentJobsStartStatus[i].getFinalStatus() == 2) {
					response.println("<TR BGCOLOR=\"#EEA9A9\">");
					response.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;" + Lib.toHtmlText(execAgentJobsStartStatus[i].getExecAgentDescription()) + "&nbsp;</SPAN></TD>");
					response.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;" + execAgentJobsStartStatus[i].getExecAgentJobId() + "&nbsp;</SPAN></TD>");
					response.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;" + ExecAgentJobStartStatus.finalStatusToString(execAgentJobsStartStatus[i].getFinalStatus()) + "&nbsp;</SPAN></TD>");
					// The exception message is escaped before output, like the agent description.
					response.println("<TD NOWRAP><SPAN CLASS=\"smallFormText\">&nbsp;" + Lib.toHtmlText(execAgentJobsStartStatus[i].getStartExceptionMessage()) + "&nbsp;</SPAN></TD>");
					response.println("</TR>");
				}
			}
	
			response.println("</TABLE>");                   // Table end
		}
	
		// The footer closes the page opened by the iframe header. Every path through execute
		// reaches it unless an exception is thrown.
		WebAdminLib.printHtmlFooter(response);
		
	}

	
	//
	// ---------------------------------------------------------
	// 			Helper functions
	// ---------------------------------------------------------
	//

	
	public static ExecAgentClusterData hashgetExecAgentClusterData(int clusterJobId, JobControllerNetCmd netCmd) throws IOException
	{
		// Cache key "<clusterJobId>:clusterData". On a hit the stored object is returned without
		// contacting the job controller.
		String attributeName = "" + clusterJobId + ":clusterData";
		Object attributeValueObject = WebAdminHashtable.getAttribute(attributeName);
		if (attributeValueObject != null)                     // found object
			return (ExecAgentClusterData) attributeValueObject;
		// On a miss the data is fetched once and stored. Later calls for this job id return the
		// stored object without fetching again.
		ExecAgentClusterData clusterData = netCmd.getClusterData(clusterJobId);
		WebAdminHashtable.setAttribute(attributeName, clusterData);
		return clusterData;
	}
	
	
	public static ClusterJobInputFile hashgetClusterJobInputFile(int clusterJobId, JobControllerNetCmd netCmd) throws IOException
	{
		// Shares the key "<clusterJobId>:clusterJobIn" with hashputClusterJobInputFile, so a put
		// replaces what this getter returns.
		String attributeName = "" + clusterJobId + ":clusterJobIn"; 
		Object attributeValueObject = WebAdminHashtable.getAttribute(attributeName);
		if (attributeValueObject != null)                     // found object
			return (ClusterJobInputFile) attributeValueObject;
		ClusterJobInputFile clusterJobInputFileObj = netCmd.getJobInputFile(clusterJobId);
		WebAdminHashtable.setAttribute(attributeName, clusterJobInputFileObj);
		return clusterJobInputFileObj;
	}
	

	/**
	 * Always fetches the input file and overwrites the cached entry, then returns the new object.
	 * This is the only helper here that refreshes a cached item.
	 */
	public static ClusterJobInputFile hashputClusterJobInputFile(int clusterJobId, JobControllerNetCmd netCmd) throws IOException
	{
		String attributeName = "" + clusterJobId + ":clusterJobIn"; 
		ClusterJobInputFile clusterJobInputFileObj = netCmd.getJobInputFile(clusterJobId);
		WebAdminHashtable.setAttribute(attributeName, clusterJobInputFileObj);
		return clusterJobInputFileObj;
	}

	
	public static ExecAgentConnectDataList hashgetExecAgentConnectDataList(int clusterJobId, JobControllerNetCmd netCmd) throws IOException
	{
		// Caches the agent connect list under "<clusterJobId>:clusterExecAgentList". Every
		// details, error and response time popup looks agents up in this list.
		String attributeName = "" + clusterJobId + ":clusterExecAgentList";
		Object attributeValueObject = WebAdminHashtable.getAttribute(attributeName);
		if (attributeValueObject != null)                     // found object
			return (ExecAgentConnectDataList) attributeValueObject;
		ExecAgentConnectDataList execAgentConnectDataList = netCmd.getExecAgentList(clusterJobId);
		WebAdminHashtable.setAttribute(attributeName, execAgentConnectDataList);
		return execAgentConnectDataList;
	}

	
	/**
	 * The key joins the cluster job id, agent job id and agent id with the suffix clusterPerf. For
	 * example, job 7, agent job 12 and agent 3 give "7:12:3:clusterPerf".
	 */
	private static void hashputPerformanceData(int clusterJobId, int execAgentJobId, long execAgentId, ExecAgentPerformanceData performanceData)
	{
		WebAdminHashtable.setAttribute("" + clusterJobId + ":" + execAgentJobId + ":" + execAgentId + ":clusterPerf", performanceData);
	}

	
	private static ExecAgentPerformanceData hashgetPerformanceData(int clusterJobId, int execAgentJobId, long execAgentId)
	{
		// A missing entry returns a new empty object without storing it. Callers therefore always
		// get a non-null object, and the hashtable only gains entries through
		// hashputPerformanceData.
		Object singleAgentPerformanceDataHashObject = WebAdminHashtable.getAttribute("" + clusterJobId + ":" + execAgentJobId + ":" + execAgentId + ":clusterPerf");
		if (singleAgentPerformanceDataHashObject == null) 
			return new ExecAgentPerformanceData();                     // return an empty data object
		else
			return (ExecAgentPerformanceData) singleAgentPerformanceDataHashObject;     // return the stored data object
	}

	
    /**
     * Helper function for set/clear checkbox buttons.
     * @param toBeSet  whether the checkbox is checked
     * @return The string <code> CHECKED</code> if toBeSet is true, otherwise an empty string.
     */
    private static String checked(boolean toBeSet)
    {
		if (toBeSet)
			return(" CHECKED");
		else
			return("");
    }
	

    /**
     * Contacts the agent directly for the job input and status, then emits script that opens the
     * acquire weblet, or the display weblet when the job status is 0.
     */
    public static void doDisplayExecAgentDetails
	(
			HttpRequest request, 
			HttpResponse response,
			long execAgentId,
			int execAgentJobId,
			ExecAgentConnectDataItem execAgentConnectData,
			int clusterJobId
	) throws IOException
	{
		String mainClassDirectory = null;
		String loadTestFilePathB64 = null;
		String url = null;
		String loadTestArgsB64 = null;
		int jobStatus = 0;
		ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(execAgentConnectData, WebAdmin.outboundIpHostFile);
		ExecAgentJob execAgentJobInputObj = execAgentNetCmd.getJobInput(execAgentJobId);
		// The job status decides below which weblet URL is opened in the popup.
		jobStatus = execAgentNetCmd.getJobStatus(execAgentJobId);
		mainClassDirectory = PopupClusterStartFinalIframeWeblet.getProjectNavigatorDirectory(execAgentJobInputObj, request);
		// The class file path is the chosen directory plus the load test name and ".class",
		// encoded for the query string.
		loadTestFilePathB64 = Base64Encoder.encodeForCGI(mainClassDirectory + WebAdmin.fileSeparator + execAgentJobInputObj.getLoadTestFilename() + ".class");
		long TimeStamp = execAgentJobInputObj.getExecStartTime();
		loadTestArgsB64 = Base64Encoder.encodeForCGI(execAgentJobInputObj.getLoadTestArgs());
		url = "/syteto/webadmininterface/PopupDirectoryNavigatorAcquireLoadTestWeblet?filePathB64=" + loadTestFilePathB64 + "&execAgentId=" + execAgentId + "&jobId=" + execAgentJobId + "&clusterJobId=" + clusterJobId  + "&startTime=" + TimeStamp + "&programParamsB64=" + loadTestArgsB64;
		// With job status 0 the popup URL switches to the display weblet with waitRemoteEnd and
		// without clusterJobId, and the per-agent performance set is reset.
		if (jobStatus == 0)
		{
			url = "/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLoadTestWeblet?filePathB64=" + loadTestFilePathB64 + "&action=waitRemoteEnd" + "&execAgentId=" + execAgentId + "&jobId=" + execAgentJobId + "&startTime=" + TimeStamp + "&programParamsB64=" + loadTestArgsB64;		
			// Remove performance data object from hashtable
			String jobPerformanceKey = ExecAgentPerformanceSet.getKey(execAgentJobId, execAgentConnectData);
			// The set is removed and then created again under the key from the agent job id and
			// connect data, so the popup starts from a new set.
			WebAdmin.jobPerformanceTable.remove(jobPerformanceKey);
			// Create performance data object again
			WebAdmin.jobPerformanceTable.createPerformanceSet(execAgentJobId, execAgentConnectData);
		}
		// The window name uses an MD5 of "agentId:jobId", so repeated clicks for the same agent
		// job reuse one popup window.
		MD5 md5 = new MD5("" + execAgentId + ":" + execAgentJobId);
		md5.calc();
		String md5Str = md5.toString();				
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		response.println("F = window.open(\"" + url + "\"" + ", \"StartLoadTest" + md5Str + "\", \"width=810,height=525,resizable=yes,scrollbars=yes\");");
		response.println("// -->");
		response.println("</script>"); 
	}

    /**
     * Like the details method, but it always opens the live error overview. The window name is
     * built from the agent job id, so each job gets its own window.
     */
    public static void doDisplayExecAgentErrorOverview
	(
			HttpRequest request, 
			HttpResponse response,
			long execAgentId,
			int execAgentJobId,
			ExecAgentConnectDataItem execAgentConnectData
	) throws IOException
	{
		String mainClassDirectory = null;
		String loadTestFilePathB64 = null;
		String url = null;
		String loadTestArgsB64 = null;

		ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(execAgentConnectData, WebAdmin.outboundIpHostFile);
		ExecAgentJob execAgentJobInputObj = execAgentNetCmd.getJobInput(execAgentJobId);
		mainClassDirectory = PopupClusterStartFinalIframeWeblet.getProjectNavigatorDirectory(execAgentJobInputObj, request);
		loadTestFilePathB64 = Base64Encoder.encodeForCGI(mainClassDirectory + WebAdmin.fileSeparator + execAgentJobInputObj.getLoadTestFilename() + ".class");
		loadTestArgsB64 = Base64Encoder.encodeForCGI(execAgentJobInputObj.getLoadTestArgs());
		url = "/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveErrorOverviewWeblet?filePathB64=" + loadTestFilePathB64 + "&execAgentId=" + execAgentId + "&jobId=" + execAgentJobId + "&programParamsB64=" + loadTestArgsB64;
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		response.println("F = window.open(\"" + url + "\",\"DisplayJob" + execAgentJobId + "LiveErrorOverview\",\"width=1150,height=780,resizable=yes,scrollbars=yes\");");
		response.println("// -->");
		response.println("</script>"); 
	}

    /**
     * Same steps as the error overview, pointing at the live statistics weblet. Its window name
     * also ends in LiveStatisticsOverview.
     */
    public static void doDisplayExecAgentResponseTimeOverview
	(
			HttpRequest request, 
			HttpResponse response,
			long execAgentId,
			int execAgentJobId,
			ExecAgentConnectDataItem execAgentConnectData
	) throws IOException
	{
		String mainClassDirectory = null;
		String loadTestFilePathB64 = null;
		String url = null;
		String loadTestArgsB64 = null;

		ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(execAgentConnectData, WebAdmin.outboundIpHostFile);
		ExecAgentJob execAgentJobInputObj = execAgentNetCmd.getJobInput(execAgentJobId);
		mainClassDirectory = PopupClusterStartFinalIframeWeblet.getProjectNavigatorDirectory(execAgentJobInputObj, request);
		loadTestFilePathB64 = Base64Encoder.encodeForCGI(mainClassDirectory + WebAdmin.fileSeparator + execAgentJobInputObj.getLoadTestFilename() + ".class");
		loadTestArgsB64 = Base64Encoder.encodeForCGI(execAgentJobInputObj.getLoadTestArgs());
		url = "/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveStatisticsOverviewWeblet?filePathB64=" + loadTestFilePathB64 + "&execAgentId=" + execAgentId + "&jobId=" + execAgentJobId + "&programParamsB64=" + loadTestArgsB64;
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		response.println("F = window.open(\"" + url + "\",\"DisplayJob" + execAgentJobId + "LiveStatisticsOverview\",\"width=1150,height=780,resizable=yes,scrollbars=yes\");");
		response.println("// -->");
		response.println("</script>"); 
	}


    /**
     * Returns the first writable directory in order: the parent of the file the job was loaded
     * from, then the user's current project directory, then the My Tests path.
     */
    public static String getProjectNavigatorDirectory(ExecAgentJob execAgentJobInputObj, HttpRequest request)
    {
    	// Check for original program file directory ...
		String firstPreference = execAgentJobInputObj.getLoadedFromLocalPath();
		if (firstPreference != null) {
			try {
				File localFile = new File(firstPreference);
				File localDirectory = localFile.getParentFile();
				if ((localDirectory != null) && (localDirectory.exists()) && (localDirectory.isDirectory()))  {
					// The first choice is returned as a canonical path only if the parent exists,
					// is a directory and is writable. An exception is printed and falls through to
					// the next choice.
					if (localDirectory.canWrite()) return localDirectory.getCanonicalPath();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		// ... if original program file directory not exists, goto last selected directory ...
		String secondPreference = WebUserContextFilter.getWebUserContext(request).getCurrentProjectDirectory();
		if (secondPreference != null) {
			try {
				File secondDirectory = new File(secondPreference);
				if ((secondDirectory.exists()) && (secondDirectory.isDirectory()))  {
					if (secondDirectory.canWrite()) return secondPreference;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		// ... if last selected directory not exists, as last resort fallback to the My Tests path
		return WebAdmin.getMyTestsPath();
    }
}
