/*
 * Turns job events (start, start failure, end, threshold breaches, internal errors, periodic
 * reports) into HTML notifications and sends them one at a time from a single background thread to
 * the named devices of their condition. sendNotification is the only producer: it appends to a
 * shared queue under this object's lock, starts the thread on first use and wakes it.
 * transmitQueue is the consumer. stopAlertTransmitQueues sets the stopped flag, after which new
 * notifications are dropped while those already queued are still sent before the thread ends. The
 * getInstance methods only build notifications, and they return null when there is no alert
 * configuration.
 */
package syteto.alert;

import java.util.Vector;

import org.apache.logging.log4j.Level;

import syteto.execagent.ExecAgentJob;
import syteto.proxysniffer.Stdout;
import syteto.utils.AlertConfig;
import syteto.utils.AlertConfigCondition;
import syteto.utils.AlertConfigGenericDevice;
import syteto.utils.AlertConfigGenericDeviceTransmissionTranscript;
import syteto.utils.AlertGenericNotificationInstance;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;

/**
 * Builds the alert notifications of a job and sends them, in the background and in order, to the
 * devices of their condition in the alert configuration. Without a configuration nothing is sent.
 */
public class AlertDispatcher {

  /**
   * May be null; every path then becomes a no-op or yields a null notification.
   */
  private final AlertConfig alertConfig;
  /**
   * Notifications waiting to be sent, oldest first; read and written only while holding this
   * object's lock.
   */
  private final Vector queue = new Vector();
  /**
   * Created by the first accepted notification and never replaced, so at most one sender thread
   * exists per dispatcher.
   */
  private Thread transmitThread = null;
  /**
   * Once set it is never cleared: nothing more is accepted, and the sender exits as soon as the
   * queue is empty.
   */
  private boolean stopped = false;

  public AlertDispatcher(AlertConfig alertConfig) {
    this.alertConfig = alertConfig;
  }

  public AlertConfig getAlertConfig() {
    return alertConfig;
  }

  // --- queues a notification if its condition proposes a transmission (null is ignored)
  public synchronized void sendNotification(AlertGenericNotificationInstance notification) {
    // A notification is dropped silently unless the configuration proposes a transmission for its
    // condition; after stopping, nothing new is accepted.
    if (notification == null || stopped || alertConfig == null || !alertConfig.alertTransmissionProposed(notification.getCondition())) {
      return;
    }
    queue.addElement(notification);
    if (transmitThread == null) {
      transmitThread = new Thread("alert transmit queue") {
        public void run() {
          transmitQueue();
        }
      };
      // A daemon thread does not keep the JVM alive if stopAlertTransmitQueues is never called.
      transmitThread.setDaemon(true);
      transmitThread.start();
    }
    // Wakes the sender if it is waiting on an empty queue.
    notifyAll();
  }

  private void transmitQueue() {
    while (true) {
      AlertGenericNotificationInstance notification;
      synchronized (this) {
        // Loops because wait can return with nothing new; it leaves only when work exists or the
        // dispatcher is stopped.
        while (queue.isEmpty() && !stopped) {
          try {
            wait();
          } catch (InterruptedException ie) {
            // An interrupt ends the thread, and any notifications still queued stay unsent.
            return;
          }
        }
        // Reached only when stopped with nothing left, so every notification queued before the
        // stop is sent first.
        if (queue.isEmpty()) {
          return;
        }
        // Taken from the front, so notifications go out in the order they were queued; the lock is
        // released before sending so producers are not held up by slow devices.
        notification = (AlertGenericNotificationInstance) queue.remove(0);
      }
      Vector deviceNames = notification.getCondition().getDeviceNames();
      for (int i = 0; i < deviceNames.size(); i++) {
        // Names without a configured device, or whose device is not ready, are skipped; each
        // remaining device is tried even if an earlier one failed.
        AlertConfigGenericDevice device = alertConfig.getNotificationDevices().getAlertDevice((String) deviceNames.elementAt(i));
        if (device != null && device.deviceIsReady()) {
          AlertConfigGenericDeviceTransmissionTranscript transcript = device.sendNotification(alertConfig, notification);
          // A failed transmission is only logged together with the device's transcript; there is
          // no retry.
          if (transcript != null && !transcript.isSuccess()) {
            Stdout.log(Level.WARN, "alert notification '" + notification.getMessageHeadline() + "' to device " + deviceNames.elementAt(i) + " failed: " + transcript.getLines());
          }
        }
      }
    }
  }

  // --- sends what is queued, then ends the transmission thread
  public void stopAlertTransmitQueues() {
    Thread thread;
    synchronized (this) {
      // Done under the lock so that the sender sees the flag and is woken in one step; the thread
      // reference is copied so that the join happens outside the lock, which the sender needs in
      // order to drain the queue.
      stopped = true;
      notifyAll();
      thread = transmitThread;
    }
    if (thread != null) {
      try {
        // Waits at most 60 seconds for the queue to drain; an interrupt just ends the wait.
        thread.join(60000L);
      } catch (InterruptedException ie) {
      }
    }
  }

  // --- notifications
  private AlertGenericNotificationInstance instance(AlertConfigCondition condition, ExecAgentJob job, String event, String detailHTML) {
    if (alertConfig == null) {
      return null;
    }
    // {$timestamp} stays a placeholder in both headline and text and is not filled in here; for
    // job 42 completing, the headline reads "Job 42 completed - {$timestamp}".
    String headline = "Job " + job.getJobId() + " " + event + " - {$timestamp}";
    // The file name and the event are HTML-escaped, but detailHTML is appended as is, so callers
    // pass markup whose text they have already escaped, as the getInstance methods do.
    String text = "<p>Job <b>" + job.getJobId() + "</b> (" + Lib.toHtmlText(job.getLoadTestFilename()) + ") " + Lib.toHtmlText(event) + " at {$timestamp}</p>" + detailHTML;
    return new AlertGenericNotificationInstance(condition, headline, text);
  }

  private static String results(PerformanceData pd) {
    if (pd == null) {
      return "";
    }
    // The average page time is divided by 1000 and shown as seconds, e.g. 2500 becomes 2.5 s; the
    // failure rate is printed as is with a percent sign.
    return "<p>session failure rate: " + pd.getSessionErrorRate() + " %<br>average response time per page: " + (pd.getAveragePageTime() / 1000f) + " s</p>";
  }

  public AlertGenericNotificationInstance getInstanceExecAgentJobStartInfo(ExecAgentJob job) {
    return alertConfig == null ? null : instance(alertConfig.getNotificationConditions().getAlertConfigJobStartInfo(), job, "started", "");
  }

  public AlertGenericNotificationInstance getInstanceExecAgentJobStartFailed(ExecAgentJob job, String message, Exception ex) {
    return alertConfig == null ? null : instance(alertConfig.getNotificationConditions().getAlertConfigJobStartFailed(), job, "start failed",
        "<p>" + Lib.toHtmlText(message) + (ex == null ? "" : "<br>" + Lib.toHtmlText(ex.toString())) + "</p>");
  }

  public AlertGenericNotificationInstance getInstanceExecAgentJobEndInfo(ExecAgentJob job, PerformanceData pd) {
    return alertConfig == null ? null : instance(alertConfig.getNotificationConditions().getAlertConfigJobEndInfo(), job, "completed", results(pd));
  }

  public AlertGenericNotificationInstance getInstanceJobEndSessionFailureRateExceeded(ExecAgentJob job, PerformanceData pd) {
    return alertConfig == null ? null : instance(alertConfig.getNotificationConditions().getAlertConfigJobEndSessionFailureRateExceeded(), job, "session failure rate exceeded", results(pd));
  }

  public AlertGenericNotificationInstance getInstanceJobEndAvResponseTimePerPageExceeded(ExecAgentJob job, PerformanceData pd) {
    return alertConfig == null ? null : instance(alertConfig.getNotificationConditions().getAlertConfigJobEndAvResponseTimePerPageExceeded(), job, "average response time per page exceeded", results(pd));
  }

  public AlertGenericNotificationInstance getInstanceJobEndAvResponseTimeOfSlowestPageExceeded(ExecAgentJob job, PerformanceData pd) {
    // -1 means no page had a positive time, and the slowest-page line is then left out.
    int index = getPageBreakIndexOfSlowestPage(pd);
    String page = index == -1 ? "" : "<p>average response time of slowest page: " + (pd.getPageTime(index) / 1000f) + " s</p>";
    return alertConfig == null ? null : instance(alertConfig.getNotificationConditions().getAlertConfigJobEndAvResponseTimeOfSlowestPageExceeded(), job, "response time of slowest page exceeded", results(pd) + page);
  }

  public AlertGenericNotificationInstance getInstanceExecAgentJobInternalError(ExecAgentJob job, Vector errorLog) {
    StringBuilder text = new StringBuilder("<pre>");
    // A null log gives an empty pre block; each entry is escaped and put on its own line.
    for (int i = 0; errorLog != null && i < errorLog.size(); i++) {
      text.append(Lib.toHtmlText((String) errorLog.elementAt(i))).append("\n");
    }
    return alertConfig == null ? null : instance(alertConfig.getNotificationConditions().getAlertConfigJobInternalError(), job, "internal error", text.append("</pre>").toString());
  }

  // --- periodic notification while the job runs (condition = one of the periodic conditions)
  public AlertGenericNotificationInstance getInstancePeriodic(AlertConfigCondition condition, ExecAgentJob job, String event, String detail) {
    // The condition comes from the caller, which picks the periodic condition that applies; detail
    // is escaped as plain text.
    return instance(condition, job, event, "<p>" + Lib.toHtmlText(detail) + "</p>");
  }

  // --- the page break index of the page with the longest average time, -1 if no page was measured
  public static int getPageBreakIndexOfSlowestPage(PerformanceData pd) {
    int slowest = -1;
    long max = -1;
    int[] indexes = pd.getPageBreakIndexes();
    for (int i = 0; indexes != null && i < indexes.length; i++) {
      long time = pd.getPageTime(indexes[i]);
      // Only positive times count, and a later page must be strictly slower to win, so ties keep
      // the first. E.g. indexes {3, 7, 9} with times {400, 0, 900} give 9; if all times are 0 the
      // result is -1.
      if (time > max && time > 0) {
        max = time;
        slowest = indexes[i];
      }
    }
    return slowest;
  }

}
