package syteto.utils;

/**
 * A load test whose planned test duration (seconds, 0 = unlimited) can be changed while it runs.
 */
public interface VaryingTestDurationInterface {

	public int getPlannedTestDuration();

	/** adds deltaSeconds to the planned duration; 0 makes it unlimited */
	public void setExtendTestDuration(int deltaSeconds);
}
