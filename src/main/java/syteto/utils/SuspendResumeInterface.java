package syteto.utils;

/**
 * A load test that can be suspended and resumed: the users start again one after the other,
 * each after its own wait delay.
 */
public interface SuspendResumeInterface {

	public int getPlannedStartupDelay();

	public void setUserResumeStartWaitDelay(int millis);
}
