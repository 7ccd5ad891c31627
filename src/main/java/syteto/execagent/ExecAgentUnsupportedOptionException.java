package syteto.execagent;

/** a job start refused by the exec agent (the message goes to the client) */
public class ExecAgentUnsupportedOptionException extends Exception {

	public ExecAgentUnsupportedOptionException(String message) {
		super(message);
	}
}
