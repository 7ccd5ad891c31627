package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One element of a recorded session: an HTTP request with its response and response
 * verification (data type 10), or a page break (data type 2). The id is the creation time in
 * milliseconds, made unique within the process; the sequence id is the recorder's
 * recording sequence the record belongs to.
 */
public class ProxyDataRecord {

	/* stream version written by writeObject, compared as text by the readObject methods */
	public static final String VERSION = "V5.3-A";

	public static final int DATA_TYPE_PAGE_BREAK = 2;
	public static final int DATA_TYPE_HTTP_DATA = 10;

	private long id = -1;
	private int sequenceId = -1;
	private int dataType = -1;

	private HttpRequest httpRequest = null;
	private HttpResponse httpResponse = null;
	private HttpContentTest httpContentTest = null;
	private HttpPageBreak httpPageBreak = null;

	/* how far the request got (see executionStepToString), -1 = not set */
	private int executionStep = -1;
	private String failureExceptionText = null;
	private boolean markedAsNonexecutable = false;
	/* -1 = no limit */
	private long maxAcceptableResponseTime = -1;

	/* for readObject */
	public ProxyDataRecord() {
	}

	public ProxyDataRecord(int sequenceId, HttpRequest httpRequest) {
		this.id = Stdlib.getSaveTimeStamp();
		this.sequenceId = sequenceId;
		this.dataType = DATA_TYPE_HTTP_DATA;
		this.httpRequest = httpRequest;
	}

	public ProxyDataRecord(int sequenceId, HttpPageBreak httpPageBreak) {
		this.id = Stdlib.getSaveTimeStamp();
		this.sequenceId = sequenceId;
		this.dataType = DATA_TYPE_PAGE_BREAK;
		this.httpPageBreak = httpPageBreak;
	}

	public long getId() {
		return id;
	}

	/* gives the record a new unique id (e.g. when a copy is inserted into the session) */
	public void setNewId() {
		id = Stdlib.getSaveTimeStamp();
	}

	public void setNewId(long newId) {
		id = newId;
	}

	public int getDataType() {
		return dataType;
	}

	public boolean isDataTypeHttpData() {
		return dataType == DATA_TYPE_HTTP_DATA;
	}

	public boolean isDataTypePageBreak() {
		return dataType == DATA_TYPE_PAGE_BREAK;
	}

	public HttpRequest getHttpRequest() {
		return httpRequest;
	}

	public boolean hasHttpRequest() {
		return httpRequest != null;
	}

	public HttpResponse getHttpResponse() {
		return httpResponse;
	}

	public boolean hasHttpResponse() {
		return httpResponse != null;
	}

	/* a new response gets the default response verification derived from it */
	public void setHttpResponse(HttpResponse httpResponse) {
		this.httpResponse = httpResponse;
		if (httpResponse != null) {
			httpContentTest = new HttpContentTest(httpResponse);
		}
	}

	public HttpContentTest getHttpContentTest() {
		return httpContentTest;
	}

	public boolean hasHttpContentTest() {
		return httpContentTest != null;
	}

	public void setHttpContentTest(HttpContentTest httpContentTest) {
		this.httpContentTest = httpContentTest;
	}

	public HttpPageBreak getHttpPageBreak() {
		return httpPageBreak;
	}

	public int getExecutionStep() {
		return executionStep;
	}

	public void setExecutionStep(int executionStep) {
		this.executionStep = executionStep;
	}

	public String getFailureExceptionText() {
		return failureExceptionText;
	}

	public void setFailureExceptionText(Exception e) {
		failureExceptionText = (e == null) ? null : e.toString();
	}

	public boolean isMarkedAsNonexecutable() {
		return markedAsNonexecutable;
	}

	public void setAsNonexecutable(boolean nonexecutable) {
		markedAsNonexecutable = nonexecutable;
	}

	public long getMaxAcceptableResponseTime() {
		return maxAcceptableResponseTime;
	}

	public void setMaxAcceptableResponseTime(long maxAcceptableResponseTime) {
		this.maxAcceptableResponseTime = maxAcceptableResponseTime;
	}

	/* the step the recorder thread had reached, as set by ProxyClientThread / ProxySSLServerThread */
	public static String executionStepToString(int executionStep) {
		switch (executionStep) {
			case -1:
				return "Not Set";
			case 10:
				return "DNS Resolve";
			case 11:
			case 20:
				return "Open Network Connection";
			case 30:
				return "SSL Handshake";
			case 40:
				return "Transmit HTTP Request";
			case 50:
				return "Receive HTTP Response";
			case 60:
				return "Done";
			default:
				return "Unknown Step " + executionStep;
		}
	}

	/**
	 * Writes the stream version first, so that readObject can skip fields that older streams do
	 * not hold. Each part is preceded by a flag telling whether it is present.
	 */
	public void writeObject(DataOutputStream dos) throws IOException {
		ObjectTransfer.writeObjectString(dos, VERSION);
		dos.writeLong(id);
		dos.writeInt(sequenceId);
		dos.writeInt(dataType);
		dos.writeBoolean(httpRequest != null);
		if (httpRequest != null) {
			httpRequest.writeObject(dos);
		}
		dos.writeBoolean(httpResponse != null);
		if (httpResponse != null) {
			httpResponse.writeObject(dos);
		}
		dos.writeBoolean(httpContentTest != null);
		if (httpContentTest != null) {
			httpContentTest.writeObject(dos);
		}
		dos.writeBoolean(httpPageBreak != null);
		if (httpPageBreak != null) {
			httpPageBreak.writeObject(dos);
		}
		dos.writeInt(executionStep);
		ObjectTransfer.writeObjectString(dos, failureExceptionText);
		dos.writeBoolean(markedAsNonexecutable);
		dos.writeLong(maxAcceptableResponseTime);
	}

	public void readObject(DataInputStream dis) throws IOException {
		String version = ObjectTransfer.readObjectString(dis);
		if (version == null || !version.startsWith("V")) {
			throw new IOException("invalid data record stream version: " + version);
		}
		id = dis.readLong();
		sequenceId = dis.readInt();
		dataType = dis.readInt();
		httpRequest = null;
		if (dis.readBoolean()) {
			httpRequest = new HttpRequest();
			httpRequest.readObject(dis, version);
		}
		httpResponse = null;
		if (dis.readBoolean()) {
			httpResponse = new HttpResponse();
			httpResponse.readObject(dis, version);
		}
		httpContentTest = null;
		if (dis.readBoolean()) {
			httpContentTest = new HttpContentTest();
			httpContentTest.readObject(dis);
		}
		httpPageBreak = null;
		if (dis.readBoolean()) {
			httpPageBreak = new HttpPageBreak();
			httpPageBreak.readObject(dis);
		}
		executionStep = dis.readInt();
		failureExceptionText = ObjectTransfer.readObjectString(dis);
		markedAsNonexecutable = dis.readBoolean();
		maxAcceptableResponseTime = dis.readLong();
	}
}
