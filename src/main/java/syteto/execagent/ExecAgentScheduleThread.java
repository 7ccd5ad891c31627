package syteto.execagent;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.InflaterInputStream;

import org.apache.logging.log4j.Level;

import syteto.alert.AlertDispatcher;
import syteto.proxysniffer.ObjectTransfer;
import syteto.proxysniffer.Stdout;

/**
 * Starts scheduled jobs when their time has come. A job's schedule is the file job_<n>.schedule in
 * its directory, holding the compressed data that ExecAgentClientThread.processSetScheduleTime
 * writes (client address, licence key, job id, time set, start time, service ticket). The start
 * passes the same licence rules as a direct start; a job scheduled under a service ticket is not
 * started here (its signature can't be checked again without the client).
 */
public class ExecAgentScheduleThread extends Thread {

  private final boolean debug;

  public ExecAgentScheduleThread(boolean debug) {
    super("exec agent schedule");
    this.debug = debug;
  }

  public void run() {
    while (true) {
      try {
        Thread.sleep(1000L);
      } catch (InterruptedException ie) {
        return;
      }
      File[] dirs = new File(ExecAgent.getWorkingDirectory()).listFiles();
      for (int i = 0; dirs != null && i < dirs.length; i++) {
        File scheduleFile = new File(dirs[i], dirs[i].getName() + ".schedule");
        if (dirs[i].getName().startsWith("job_") && scheduleFile.exists()) {
          check(scheduleFile);
        }
      }
    }
  }

  private void check(File scheduleFile) {
    int jobId = -1;
    try (DataInputStream in = new DataInputStream(new InflaterInputStream(new ByteArrayInputStream(Files.readAllBytes(scheduleFile.toPath()))))) {
      String remoteHostIP = ObjectTransfer.readObjectString(in);
      String licenseKey = ObjectTransfer.readObjectString(in);
      jobId = in.readInt();
      in.readLong();
      long startTime = in.readLong();
      boolean hasTicket = in.readBoolean();
      if (startTime > System.currentTimeMillis()) {
        return;
      }
      ExecAgentJob.removeScheduleTime(jobId);
      if (hasTicket) {
        Stdout.log(Level.WARN, "scheduled job " + jobId + " with service ticket not started (remote ip = " + remoteHostIP + ")");
        return;
      }
      if (ExecAgentClientThread.isFreeEditionRefused(licenseKey)) {
        Stdout.log(Level.WARN, "scheduled job " + jobId + " not started: Free Edition not supported by this Load Generator");
        return;
      }
      if (debug) Stdout.log("starting scheduled job " + jobId);
      ExecAgentJobThread jobThread = new ExecAgentJobThread(jobId, ExecAgent.getMinPageBreakMillis(), null, new AlertDispatcher(ExecAgentJob.readJobAlertConfig(jobId)));
      jobThread.setName("JOB" + jobId);
      jobThread.start();
    } catch (Exception ex) {
      Stdout.log(Level.ERROR, "unable to start scheduled job " + jobId + " (" + scheduleFile.getPath() + ")", ex);
      if (jobId == -1) scheduleFile.delete();
    }
  }

}
