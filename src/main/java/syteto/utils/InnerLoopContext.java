package syteto.utils;

/**
 * Flags set within an inner loop of a load test to continue with its next iteration or to break it.
 */
public class InnerLoopContext {

	private boolean continueLoopFlag = false;
	private boolean breakLoopFlag = false;

	public boolean getContinueLoopFlag() {
		return continueLoopFlag;
	}

	public void setContinueLoopFlag(boolean continueLoopFlag) {
		this.continueLoopFlag = continueLoopFlag;
	}

	public boolean getBreakLoopFlag() {
		return breakLoopFlag;
	}

	public void setBreakLoopFlag(boolean breakLoopFlag) {
		this.breakLoopFlag = breakLoopFlag;
	}
}
