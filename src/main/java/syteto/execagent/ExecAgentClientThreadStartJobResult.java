package syteto.execagent;

/** the result of a job start inside the exec agent: the answer and the started job thread (null if refused) */
public class ExecAgentClientThreadStartJobResult {

	private ExecAgentStartJobResult execAgentStartJobResult;
	private Thread execAgentJobThread;

	public ExecAgentClientThreadStartJobResult(ExecAgentStartJobResult execAgentStartJobResult, Thread execAgentJobThread) {
		this.execAgentStartJobResult = execAgentStartJobResult;
		this.execAgentJobThread = execAgentJobThread;
	}

	public ExecAgentStartJobResult getExecAgentStartJobResult() { return execAgentStartJobResult; }
}
