package syteto.proxysniffer;

/**
 * One proxied URL call as a recorder plug-in sees it: the request (which the plug-in may change
 * before it is transmitted), later the response, the recorded data record, the failure if the
 * call failed, and an object of the plug-in's own that it gets back after the response.
 */
public class ProxyRecorderPluginURLContext {

	private HttpRequest httpRequest;
	private int executionStep;
	private HttpResponse httpResponse = null;
	private ProxyDataRecord recordData = null;
	private Object requestResponseContext = null;
	private Exception failureException = null;

	public ProxyRecorderPluginURLContext(int recorderSequenceID, HttpRequest httpRequest, int executionStep) {
		this.httpRequest = httpRequest;
		this.executionStep = executionStep;
	}

	public HttpRequest getHttpRequest() { return httpRequest; }
	public int getExecutionStep() { return executionStep; }
	public HttpResponse getHttpResponse() { return httpResponse; }
	public void setHttpResponse(HttpResponse httpResponse) { this.httpResponse = httpResponse; }
	public ProxyDataRecord getRecordData() { return recordData; }
	public void setRecordData(ProxyDataRecord recordData) { this.recordData = recordData; }
	public Object getRequestResponseContext() { return requestResponseContext; }
	public void setRequestResponseContext(Object requestResponseContext) { this.requestResponseContext = requestResponseContext; }
	/** the failure of the call, null if it succeeded */
	public Exception getFailureException() { return failureException; }
	public void setFailureException(Exception failureException) { this.failureException = failureException; }
}
