package syteto.execagent.checkurl;

import java.io.Serializable;
import java.util.Vector;

/**
 * The result of a URL check: the calls made (redirects followed), the final status code
 * (-99 = invalid URL, -100 = no response), the response content (if asked for) and the exit code
 * that the client sets.
 */
public class CheckUrlResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private int inputStatus = 0;
	private int finalUrlStatusCode = -100;
	private String errorText = null;
	private Vector<CheckUrlCallResult> urlCalls = new Vector<CheckUrlCallResult>();
	private transient byte[] responseContent = null;		// sent separately
	private long localTimeStamp = -1;
	private int exitCode = 0;
	private String exitCodeText = null;

	public int getInputStatus() { return inputStatus; }
	public void setInputStatus(int inputStatus) { this.inputStatus = inputStatus; }
	public int getFinalUrlStatusCode() { return finalUrlStatusCode; }
	public void setFinalUrlStatusCode(int code, String errorText) { finalUrlStatusCode = code; this.errorText = errorText; }
	public void addUrlCall(CheckUrlCallResult call) { urlCalls.addElement(call); }
	public CheckUrlCallResult getLastUrlCallResult() { return urlCalls.isEmpty() ? null : urlCalls.lastElement(); }
	public byte[] getResponseContent() { return responseContent; }
	public void setResponseContent(byte[] content) { responseContent = content; }
	public void setLocalTimeStamp(long timeStamp) { localTimeStamp = timeStamp; }

	public void setExitCode(int exitCode, String exitCodeText) {
		this.exitCode = exitCode;
		this.exitCodeText = exitCodeText;
	}
}
