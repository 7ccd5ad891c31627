package syteto.execagent;

/** a job start refused by the exec agent (the message goes to the client) */
public class ExecAgentExternalRemoteResourcesFileNotFoundException extends Exception {

	public ExecAgentExternalRemoteResourcesFileNotFoundException(String message) {
		super(message);
	}
}
