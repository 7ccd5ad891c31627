/*
 * Every ten seconds until stopThread or an interrupt, reads the job's byte count from its traffic
 * file, converts it to megabytes and adds the traffic already booked for the ticket in the agent's
 * shared maxTrafficTable. The thread ends after its first warning. A missing ticket, a negative
 * limit or an absent file only skips the round.
 */
package syteto.execagent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;

import org.apache.logging.log4j.Level;

import syteto.proxysniffer.Stdout;

/**
 * Watches the traffic of a running job of a service ticket (the job's job_traffic.out) against the
 * ticket's max. cumulated traffic and logs once when the limit is passed.
 */
public class ExecAgentJobMaxTrafficThread extends Thread {

  private final int jobId;
  private final ExecAgentTicket ticket;
  /**
   * Volatile so the write in stopThread is seen by the watching thread.
   */
  private volatile boolean stop = false;

  public ExecAgentJobMaxTrafficThread(int jobId, ExecAgentTicket ticket) {
    super("max traffic job " + jobId);
    setDaemon(true);
    this.jobId = jobId;
    this.ticket = ticket;
  }

  public void stopThread() {
    stop = true;
    // The interrupt wakes the sleep, so the thread ends at once instead of after up to ten
    // seconds.
    interrupt();
  }

  public void run() {
    File trafficFile = new File(ExecAgentJob.getJobDirectory(jobId), "job_traffic.out");
    while (!stop) {
      try {
        Thread.sleep(10000L);
      } catch (InterruptedException ie) {
        return;
      }
      if (ticket == null || ticket.getMaxCumulatedTraffic() < 0 || !trafficFile.exists()) {
        continue;
      }
      try (BufferedReader reader = new BufferedReader(new FileReader(trafficFile))) {
        // Only the first space-separated token of the first line counts; an empty file or a
        // non-numeric token throws, and the catch skips the round.
        long jobBytes = Long.parseLong(new StringTokenizer(reader.readLine(), " ").nextToken());
        // E.g. 5242880 bytes / 1048576 = 5.0 MB, added to the ticket's booked megabytes.
        float usedMb = ExecAgent.maxTrafficTable.getTrafficMb(ticket.getTicketNumber()) + jobBytes / (1024f * 1024f);
        if (usedMb > ticket.getMaxCumulatedTraffic()) {
          Stdout.log(Level.WARN, "max. cumulated traffic for ticket id " + ticket.getTicketNumber() + " exceeded by job " + jobId + " - used = " + usedMb + " MB, max. allowed = " + ticket.getMaxCumulatedTraffic() + " MB");
          // Returning after the log makes the warning a single one per job.
          return;
        }
      } catch (Exception ex) {
        // file being written: try again later
      }
    }
  }

}
