package syteto.utils;

/**
 * A simulated user of a load test: its current execution step (thread step = index of the current
 * page break or URL call of execute()).
 */
public interface ThreadStepInterface {

	/** the user executes no step (between two loops) */
	public static final int THREAD_NO_STEP = -1;

	public int getExecutionStep();
}
