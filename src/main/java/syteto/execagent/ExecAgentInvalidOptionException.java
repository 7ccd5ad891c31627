package syteto.execagent;

/** a job start refused by the exec agent (the message goes to the client) */
public class ExecAgentInvalidOptionException extends Exception {

	public ExecAgentInvalidOptionException(String message) {
		super(message);
	}
}
