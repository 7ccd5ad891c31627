/*
 * Runs a cluster job end to end. Two exec agent processes and a job controller thread are started
 * on loopback. A zipped TinyLoadProgram with a six-line input file is then sent to a three-member
 * cluster, and the controller's steps split, start and await it. The members' results are
 * aggregated into one .prxres file, whose totals and per-member data are checked. The finally
 * block stops the processes and resets the static configuration directory whether or not an
 * assertion fails.
 */
package syteto.jobcontroller;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentClusterDataMember;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.utils.PerformanceData;
import syteto.webadmininterface.PopupClusterStartSplitDefinition;
import syteto.webadmininterface.PopupDirectoryNavigatorMimeZippedLoadTestProgram;

class ClusterJobRunTest {

	@Test
	@Timeout(120)
	void clusterJobIsSplitRunOnBothMembersAndAggregated(@TempDir Path dir) throws Exception {
		// freePort closes its probe socket at once, so each port is only likely, not held, to be
		// free when an agent binds it; the third port never gets an agent.
		int[] ports = { ExecAgentsForTests.freePort(), ExecAgentsForTests.freePort(), ExecAgentsForTests.freePort() };
		Process agent1 = ExecAgentsForTests.start(dir.resolve("a1").toFile(), ports[0]);
		Process agent2 = ExecAgentsForTests.start(dir.resolve("a2").toFile(), ports[1]);
		final ServerSocket controller = new ServerSocket(0);
		try {
			// Each await retries a connect every 50 ms and throws after about 300 failures, so
			// both agents listen before anything is sent to them.
			ExecAgentsForTests.await(ports[0]);
			ExecAgentsForTests.await(ports[1]);
			// startJobController also sets JobControllerNetCmd.port, so it has to run before the
			// JobControllerNetCmd below sends its first request.
			ExecAgentsForTests.startJobController(controller, dir.resolve("jobs").toFile());

			// two members share the users, a third one (load factor 0, nothing listens) gets none and is left out
			ExecAgentConnectDataList.setConfigurationDirectory(dir.toString());
			// The configuration directory is set before the connect data list is built; being
			// static, it is reset to null in finally so later tests do not inherit the temp
			// directory.
			ExecAgentConnectDataList agents = new ExecAgentConnectDataList();
			ExecAgentClusterData cluster = new ExecAgentClusterData(7, "c");
			for (int i = 0; i < 3; i++) {
				// Agent item i+1 pairs with member id i+1, and cluster id 7 matches the cluster's
				// own, which ties each member to its agent; the load factors are 1, 1 and 0.
				agents.addDataItem(ExecAgentsForTests.item("a" + i, ports[i]), i + 1);
				cluster.addMember(new ExecAgentClusterDataMember(7, i + 1, i < 2 ? 1f : 0f));
			}
			// a zipped program with an input file of 6 data lines, split in proportion to the users
			File zip = dir.resolve("TinyLoadProgram.zip").toFile();
			try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
				out.putNextEntry(new ZipEntry("TinyLoadProgram.class"));
				out.write(ExecAgentsForTests.program());
				out.putNextEntry(new ZipEntry("users.txt"));
				out.write("# user\nu1\nu2\nu3\nu4\nu5\nu6\n".getBytes());
			}
			JobControllerNetCmd cmd = new JobControllerNetCmd();
			// The option -u 3 gives three users, which the two factor-1 members share as 2 and 1,
			// as the member assertions below show.
			int jobId = cmd.transmitJobRequest(new ClusterJob(zip.getPath(), new PopupDirectoryNavigatorMimeZippedLoadTestProgram(zip), "-u 3 -d 1", "c", null), cluster, agents);
			assertEquals(1, cmd.getClusterJobStatus(jobId).getStatus());
			cmd.createExecAgentSubdirectories(jobId);
			cmd.createExecAgentJobInput(jobId);
			// users.txt is named for splitting, with # as its comment prefix, so its six data
			// lines go 4 and 2 to the two members.
			cmd.createExecAgentJobFile(jobId, new PopupClusterStartSplitDefinition(new Vector<String>(Arrays.asList("users.txt")), new Vector<String>(Arrays.asList("#"))));
			cmd.startExecAgentJobs(jobId);
			ExecAgentJobStartStatus[] started;
			// Polls every 200 ms until the job status is 5; the loop has no bound of its own, so
			// only the 120 s timeout ends a hang, and started keeps the last statuses read.
			do {
				Thread.sleep(200);
				started = cmd.getExecAgentJobsStartStatus(jobId);
			} while (cmd.getClusterJobStatus(jobId).getStatus() != 5);
			// Only two start statuses: the member with load factor 0 is left out.
			assertEquals(2, started.length);
			assertEquals(4, started[0].getFinalStatus());
			assertEquals(4, started[1].getFinalStatus());

			cmd.doJobPerformanceDataAggregate(jobId, true);
			// The totals asserted below are those of a single aggregation, so the repeated call
			// must leave the result file unchanged.
			cmd.doJobPerformanceDataAggregate(jobId, true);		// aggregated once only
			File result = dir.resolve("result.prxres").toFile();
			Files.write(result.toPath(), cmd.getClusterJobFile(jobId, "TinyLoadProgram.prxres"));
			PerformanceData aggregated = new PerformanceData();
			aggregated.readObjectFromFile(result.getPath());
			// 3 = 2 + 1 passed and 6 = 4 + 2 failed loops, the sums of the two members' figures.
			assertEquals(3, aggregated.getPassedLoops());
			assertEquals(6, aggregated.getFailedLoops());
			PerformanceData[] members = aggregated.getClusterMemberPerformanceData();
			assertEquals(2, members.length);
			assertEquals(2, members[0].getPassedLoops());		// users 2 and 1, input lines 4 and 2
			assertEquals(4, members[0].getFailedLoops());
			assertEquals(1, members[1].getPassedLoops());
			assertEquals(2, members[1].getFailedLoops());
			// the users of both members, the longest of their tests (200 and 100 ms)
			assertEquals(3, aggregated.getParallelUsers());
			assertTrue(members[0].getTestDurationMillis() > members[1].getTestDurationMillis());
			assertEquals(members[0].getTestDurationMillis(), aggregated.getTestDurationMillis());
			assertEquals(60, aggregated.getRequestTimeout());		// the test's parameters
		}
		finally {
			ExecAgentConnectDataList.setConfigurationDirectory(null);
			controller.close();
			agent1.destroy();
			agent2.destroy();
		}
	}
}
