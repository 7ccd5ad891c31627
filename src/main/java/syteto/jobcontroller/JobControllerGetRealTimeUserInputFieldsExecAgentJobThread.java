/*
 * Fetches the real-time changeable input fields of one member's running job; the base class run
 * builds the connection and passes the exec agent job ID.
 */
package syteto.jobcontroller;

import java.io.IOException;
import java.util.ArrayList;

import syteto.utils.RealTimeUserInputField;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;

/**
 * Gets the real time changeable input fields of the running job of a cluster member.
 */
public class JobControllerGetRealTimeUserInputFieldsExecAgentJobThread extends JobControllerExecAgentJobThread {

	/**
	 * Null until run succeeds; a thrown call leaves it null, which differs from an empty list
	 * reported by the exec agent.
	 */
	private ArrayList<RealTimeUserInputField> realTimeUserInputFieldList = null;

	public JobControllerGetRealTimeUserInputFieldsExecAgentJobThread(ExecAgentJobStartStatus execAgentJobStartStatus, ExecAgentConnectDataItem execAgentConnectDataItem) {
		super(execAgentJobStartStatus, execAgentConnectDataItem);
	}

	protected void execute(ExecAgentNetCmd netCmd, int execAgentJobId) throws IOException {
		realTimeUserInputFieldList = netCmd.getRealTimeUserInputFields(execAgentJobId);
	}

	public ArrayList<RealTimeUserInputField> getRealTimeUserInputFieldList() { return realTimeUserInputFieldList; }
}
