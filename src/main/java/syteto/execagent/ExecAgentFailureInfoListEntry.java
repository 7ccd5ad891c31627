/*
 * One failure of a load test, with its position (record and failure index), page and request text,
 * error type, failure info, failure action and optional compressed URL data. writeObject and
 * readObject define one fixed stream layout and must stay in step field by field.
 */
package syteto.execagent;

import syteto.proxysniffer.ObjectTransfer;
import syteto.utils.PerformanceDataRecordFailureInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One failure (error snapshot) of a running load test: where it happened (record and failure
 * index, page), the request, the error type, the failure info and, in compressed mode, the
 * failed URL call as compressed HttpTestURL data.
 */
public class ExecAgentFailureInfoListEntry {

	private int recordIndex;
	private int failureIndex;
	private String pageInfoText;
	private String httpTextInfo;
	private String errorTypeString;
	private PerformanceDataRecordFailureInfo failureInfo;
	private int failureActionType;
	private boolean failureActionForceTerminateUser;
	/**
	 * Stays null unless setCompressedHttpTestURL is called, as ExecAgentFailureInfoList does in
	 * compressed mode.
	 */
	private byte[] compressedHttpTestURL = null;

	public ExecAgentFailureInfoListEntry() {
	}

	public ExecAgentFailureInfoListEntry(int recordIndex, int failureIndex, String pageInfoText, String httpTextInfo, String errorTypeString,
			PerformanceDataRecordFailureInfo failureInfo, int failureActionType, boolean failureActionForceTerminateUser) {
		this.recordIndex = recordIndex;
		this.failureIndex = failureIndex;
		this.pageInfoText = pageInfoText;
		this.httpTextInfo = httpTextInfo;
		this.errorTypeString = errorTypeString;
		this.failureInfo = failureInfo;
		this.failureActionType = failureActionType;
		this.failureActionForceTerminateUser = failureActionForceTerminateUser;
	}

	public int getRecordIndex() { return recordIndex; }
	public int getFailureIndex() { return failureIndex; }
	public String getPageInfoText() { return pageInfoText; }
	public String getHttpTextInfo() { return httpTextInfo; }
	public String getErrorTypeString() { return errorTypeString; }
	public PerformanceDataRecordFailureInfo getFailureInfo() { return failureInfo; }
	public int getFailureActionType() { return failureActionType; }
	public boolean isFailureActionForceTerminateUser() { return failureActionForceTerminateUser; }
	public byte[] getCompressedHttpTestURL() { return compressedHttpTestURL; }
	public void setCompressedHttpTestURL(byte[] compressedHttpTestURL) { this.compressedHttpTestURL = compressedHttpTestURL; }

	public void writeObject(DataOutputStream out) throws IOException {
		out.writeInt(recordIndex);
		out.writeInt(failureIndex);
		ObjectTransfer.writeObjectString(out, pageInfoText);
		ObjectTransfer.writeObjectString(out, httpTextInfo);
		ObjectTransfer.writeObjectString(out, errorTypeString);
		// failureInfo must not be null here; an entry made with the no-argument constructor gets
		// one only through readObject.
		failureInfo.writeObject(out);
		out.writeInt(failureActionType);
		out.writeBoolean(failureActionForceTerminateUser);
		ObjectTransfer.writeObjectByteArray(out, compressedHttpTestURL);
	}

	public void readObject(DataInputStream in) throws IOException {
		recordIndex = in.readInt();
		failureIndex = in.readInt();
		pageInfoText = ObjectTransfer.readObjectString(in);
		httpTextInfo = ObjectTransfer.readObjectString(in);
		errorTypeString = ObjectTransfer.readObjectString(in);
		// A fresh failure info is created and filled in the layout of PerformanceData.PRX_VERSION.
		failureInfo = new PerformanceDataRecordFailureInfo();
		failureInfo.readObject(in, syteto.utils.PerformanceData.PRX_VERSION);
		failureActionType = in.readInt();
		failureActionForceTerminateUser = in.readBoolean();
		// The compressed URL data is the last field, matching the last write in writeObject.
		compressedHttpTestURL = ObjectTransfer.readObjectByteArray(in);
	}
}
