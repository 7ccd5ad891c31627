package syteto.execagent;

/** a job start refused by the exec agent (the message goes to the client) */
public class ExecAgentInsufficientLicenseException extends Exception {

	public ExecAgentInsufficientLicenseException(String message) {
		super(message);
	}
}
