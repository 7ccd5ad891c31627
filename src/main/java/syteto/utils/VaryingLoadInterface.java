package syteto.utils;

/**
 * A load test whose number of simulated users can be changed while it runs.
 */
public interface VaryingLoadInterface {

	/** the user ends at the end of its current loop */
	public void setDecrementEndOfLoopFlag(boolean decrementEndOfLoopFlag);

	public boolean isDecrementEndOfLoopFlag();

	public void setIncrementUser(long startTime);

	public boolean isIncrementUser();

	public long getIncrementUserStartTime();

	public void setIncrementUserStartTime(long startTime);

	public void clearIncrementUser();

	/** starts numAddUsers new users, startupDelay milliseconds one after the other (-1 = planned delay); returns the number started */
	public int incrementUsers(int numAddUsers, long startupDelay);
}
