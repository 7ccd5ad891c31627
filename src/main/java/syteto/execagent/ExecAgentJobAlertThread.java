/*
 * Runs beside a job's execution thread and, once a second while that thread is alive, checks
 * whether either periodic condition is proposed for transmission and its interval has passed. Only
 * when one is due does it fetch a snapshot of the job by its id, derive the failure rate and hand
 * notifications to the shared dispatcher. Each condition keeps its own last-sent time, so the two
 * intervals run independently.
 */
package syteto.execagent;

import org.apache.logging.log4j.Level;

import syteto.alert.AlertDispatcher;
import syteto.proxysniffer.Stdout;
import syteto.utils.AlertConfig;
import syteto.utils.AlertConfigCondition;

/**
 * Sends the periodic alerts of a running job: at each interval of an enabled periodic condition
 * the job's live snapshot is taken; an info alert goes out each time, a failure-rate alert when the
 * session failure rate (failed of all loops, in percent) is above the condition's limit. Ends with
 * the job (or when interrupted).
 */
public class ExecAgentJobAlertThread extends Thread {

  private final AlertDispatcher alertDispatcher;
  private final ExecAgentJob execAgentJob;
  private final int jobId;
  private final Thread execThread;

  public ExecAgentJobAlertThread(AlertDispatcher alertDispatcher, ExecAgentJob execAgentJob, int jobId, Thread execThread) {
    super("alerts job " + jobId);
    // As a daemon it never keeps the JVM running on its own.
    setDaemon(true);
    this.alertDispatcher = alertDispatcher;
    this.execAgentJob = execAgentJob;
    this.jobId = jobId;
    this.execThread = execThread;
  }

  public void run() {
    AlertConfig config = alertDispatcher.getAlertConfig();
    AlertConfigCondition info = config.getNotificationConditions().getAlertConfigPeriodicIntervalInfo();
    AlertConfigCondition failureRate = config.getNotificationConditions().getAlertConfigPeriodicIntervalSessionFailureRateExceeded();
    long start = System.currentTimeMillis();
    // Both timers start at thread start, so the first alert of each condition comes one full
    // interval later, not at once.
    long lastInfo = start;
    long lastFailureRate = start;
    // Checked after each sleep, so the loop can run up to one second past the end of the execution
    // thread.
    while (execThread.isAlive()) {
      try {
        Thread.sleep(1000L);
      } catch (InterruptedException ie) {
        // An interrupt ends the thread without a further alert.
        return;
      }
      long now = System.currentTimeMillis();
      // Interval seconds become milliseconds, e.g. 300 s is due once 300000 ms have passed since
      // the last send.
      boolean infoDue = config.alertTransmissionProposed(info) && now - lastInfo >= info.getIntervalSeconds() * 1000L;
      boolean rateDue = config.alertTransmissionProposed(failureRate) && now - lastFailureRate >= failureRate.getIntervalSeconds() * 1000L;
      if (!infoDue && !rateDue) {
        continue;
      }
      try {
        ExecAgentPerformanceData snapshot = ExecAgentJob.getJobPerformanceSnapshot(jobId, false, false);
        if (snapshot == null) {
          // A missing snapshot leaves both timers untouched, so the due alert is tried again a
          // second later.
          continue;
        }
        long loops = snapshot.getPassedLoops() + snapshot.getFailedLoops();
        // E.g. 90 passed and 10 failed loops give 10 * 100 / 100 = 10.0 %; with no loops the rate
        // is 0 instead of a division by zero.
        float rate = loops == 0 ? 0f : snapshot.getFailedLoops() * 100f / loops;
        String detail = "passed loops = " + snapshot.getPassedLoops() + ", failed loops = " + snapshot.getFailedLoops() + ", session failure rate = " + rate + " %";
        if (infoDue) {
          lastInfo = now;
          alertDispatcher.sendNotification(alertDispatcher.getInstancePeriodic(info, execAgentJob, "running", detail));
        }
        if (rateDue) {
          // The timer is reset even when no alert is sent, so the rate is judged once per
          // interval, not every second.
          lastFailureRate = now;
          // Strictly greater: a rate equal to the limit sends nothing.
          if (rate > failureRate.getSessionFailureRateLimit()) {
            alertDispatcher.sendNotification(alertDispatcher.getInstancePeriodic(failureRate, execAgentJob, "session failure rate exceeded", detail));
          }
        }
      } catch (Exception ex) {
        // The loop goes on; if the failure came before a timer was reset, that alert is retried a
        // second later.
        Stdout.log(Level.ERROR, "unable to get periodic alert data, job ID = " + jobId, ex);
      }
    }
  }

}
