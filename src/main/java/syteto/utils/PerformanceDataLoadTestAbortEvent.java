package syteto.utils;

/**
 * The load test was aborted by a remote command.
 */
public class PerformanceDataLoadTestAbortEvent extends PerformanceDataAbstractLoadTestChangeEvent {

  public PerformanceDataLoadTestAbortEvent(long timeOffset, long timeStamp) {
    super(timeOffset, timeStamp);
  }


  public int getEventType() {
    return EVENT_TYPE_ABORT;
  }


  public String getSpecificInfoText() {
    return "aborted by remote command";
  }
}
