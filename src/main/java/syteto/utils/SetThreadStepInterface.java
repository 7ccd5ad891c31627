package syteto.utils;

/**
 * Sets the current execution step (thread step) of a simulated user.
 */
public interface SetThreadStepInterface {

	public void setExecutionStep(int threadStep);
}
