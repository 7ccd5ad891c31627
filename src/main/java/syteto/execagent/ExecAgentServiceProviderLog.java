package syteto.execagent;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

import org.apache.logging.log4j.Level;

import syteto.proxysniffer.Stdout;
import syteto.utils.ZoneTime;

/**
 * The service provider's accounting log (ExecAgentServiceProvider.log in the working directory):
 * one line per job start and job end with the client's address, job id, ticket id and, at the end,
 * the job's traffic in bytes.
 */
public class ExecAgentServiceProviderLog {

  public static final String LOG_FILE = "ExecAgentServiceProvider.log";

  public static void appendStartJobLog(String remoteIp, int jobId, int ticketId, String osCommand) {
    append("START " + remoteIp + " job=" + jobId + " ticket=" + ticketId + " cmd=" + osCommand);
  }

  public static void appendEndJobLog(String remoteIp, int jobId, int ticketId, long trafficBytes) {
    append("END " + remoteIp + " job=" + jobId + " ticket=" + ticketId + " traffic=" + trafficBytes);
  }

  private static synchronized void append(String text) {
    try (PrintWriter writer = new PrintWriter(new FileWriter(ExecAgent.getWorkingDirectory() + ExecAgent.FILE_SEPARATOR + LOG_FILE, true))) {
      writer.print(ZoneTime.dateToShortString(new Date(), false) + " " + text + "\r\n");
    } catch (Exception ex) {
      Stdout.log(Level.ERROR, "unable to write service provider log", ex);
    }
  }

}
