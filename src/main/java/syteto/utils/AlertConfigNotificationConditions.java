/*
 * Holds the eleven alert conditions of an alert configuration in four groups: job start, internal
 * job error, job end and periodic interval checks. Each condition is created along with this
 * object, so no getter returns null unless a condition's own code changes that. There are no
 * setters: callers change a condition through the object its getter returns. Each getter returns
 * the same stored instance every time, so a change made through one caller is seen by every other
 * holder of this object.
 */
package syteto.utils;

/**
 * The notification conditions of an alert configuration: job start and end, internal errors of a
 * job, and the periodic checks while a job runs.
 */
public class AlertConfigNotificationConditions {

  /**
   * The two start conditions come first: one for the start being reported, and one for a failed
   * start.
   */
  private AlertConfigCondition jobStartInfo = new AlertConfigCondition();
  private AlertConfigCondition jobStartFailed = new AlertConfigCondition();
  private AlertConfigCondition jobInternalError = new AlertConfigCondition();
  private AlertConfigCondition jobEndInfo = new AlertConfigCondition();
  /**
   * The job-end thresholds are session failure rate, average response time per page and average
   * response time of the slowest page.
   */
  private AlertConfigCondition jobEndSessionFailureRateExceeded = new AlertConfigCondition();
  private AlertConfigCondition jobEndAvResponseTimePerPageExceeded = new AlertConfigCondition();
  private AlertConfigCondition jobEndAvResponseTimeOfSlowestPageExceeded = new AlertConfigCondition();
  /**
   * The periodic-interval conditions mirror the four job-end ones but are checked while the job
   * runs.
   */
  private AlertConfigCondition periodicIntervalInfo = new AlertConfigCondition();
  private AlertConfigCondition periodicIntervalSessionFailureRateExceeded = new AlertConfigCondition();
  private AlertConfigCondition periodicIntervalAvResponseTimePerPageExceeded = new AlertConfigCondition();
  private AlertConfigCondition periodicIntervalAvResponseTimeOfSlowestPageExceeded = new AlertConfigCondition();

  /**
   * Getter names carry an AlertConfig prefix that the field names lack.
   */
  public AlertConfigCondition getAlertConfigJobStartInfo() { return jobStartInfo; }
  public AlertConfigCondition getAlertConfigJobStartFailed() { return jobStartFailed; }
  public AlertConfigCondition getAlertConfigJobInternalError() { return jobInternalError; }
  public AlertConfigCondition getAlertConfigJobEndInfo() { return jobEndInfo; }
  public AlertConfigCondition getAlertConfigJobEndSessionFailureRateExceeded() { return jobEndSessionFailureRateExceeded; }
  public AlertConfigCondition getAlertConfigJobEndAvResponseTimePerPageExceeded() { return jobEndAvResponseTimePerPageExceeded; }
  public AlertConfigCondition getAlertConfigJobEndAvResponseTimeOfSlowestPageExceeded() { return jobEndAvResponseTimeOfSlowestPageExceeded; }
  public AlertConfigCondition getAlertConfigPeriodicIntervalInfo() { return periodicIntervalInfo; }
  public AlertConfigCondition getAlertConfigPeriodicIntervalSessionFailureRateExceeded() { return periodicIntervalSessionFailureRateExceeded; }
  public AlertConfigCondition getAlertConfigPeriodicIntervalAvResponseTimePerPageExceeded() { return periodicIntervalAvResponseTimePerPageExceeded; }
  public AlertConfigCondition getAlertConfigPeriodicIntervalAvResponseTimeOfSlowestPageExceeded() { return periodicIntervalAvResponseTimeOfSlowestPageExceeded; }

}
