/*
 * Holds the parameters of one inner-loop condition and writes or reads them in one fixed binary
 * field order. By default the condition has type 1 and action 2, and its id and test data record
 * are -1 until set.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A condition that continues (action 1) or breaks (action 2) an inner loop, checked at the data
 * record testDataRecordId. Condition types: 1 = HTTP status is httpStatus1 or httpStatus2,
 * 2 = response content contains responseText1 (and/or responseText2; "![text]" negates),
 * 3 = var condition before the request, 4 = var condition after the request. execType tells
 * which code path of the generated program checks it (1 or 2).
 */
public class BreakInnerLoopCondition {

	/**
	 * Stays -1 until setNewConditionId() takes a value from Stdlib.getSaveTimeStamp().
	 */
	private long conditionId = -1;
	private int conditionType = 1;
	private int conditionAction = 2;
	private int execType = 1;
	private long testDataRecordId = -1;
	/**
	 * null means there is no status to compare. In the binary form it is stored as -1.
	 */
	private Integer httpStatus1 = null;
	private Integer httpStatus2 = null;
	private String responseText1 = null;
	private String responseText2 = null;
	/* 1 = OR, 2 = AND */
	private int responseTextOp = 1;
	private String checkVarName = null;
	/* 1 ==, 2 !=, 3 <, 4 <=, 5 >, 6 >=, 10 contains */
	private int checkVarValueCondition = 1;
	/**
	 * The value that checkVarName is compared with, using checkVarValueCondition.
	 */
	private String checkVarValueText = "";

	/* for readObject */
	public BreakInnerLoopCondition() {
	}

	void setNewConditionId() {
		conditionId = Stdlib.getSaveTimeStamp();
	}

	public static String conditionActionToString(int conditionAction) {
		switch (conditionAction) {
			// Any action other than 1 or 2 is shown as Unknown.
			case 1:
				return "Continue";
			case 2:
				return "Break";
			default:
				return "Unknown";
		}
	}

	/* the Java operator of a var value condition; contains (10) has none */
	public static String checkVarValueConditionToJavaCode(int checkVarValueCondition) {
		switch (checkVarValueCondition) {
			case 1:
				return "==";
			case 2:
				return "!=";
			case 3:
				return "<";
			case 4:
				return "<=";
			case 5:
				return ">";
			case 6:
				return ">=";
			default:
				// Value 10 (contains) and any unknown value end here, so callers must handle
				// contains before asking for an operator.
				throw new IllegalArgumentException("no java operator for var value condition " + checkVarValueCondition);
		}
	}

	public long getConditionId() {
		return conditionId;
	}

	public int getConditionType() {
		return conditionType;
	}

	public int getConditionAction() {
		return conditionAction;
	}

	public int getExecType() {
		return execType;
	}

	public long getTestDataRecordId() {
		return testDataRecordId;
	}

	public Integer getHttpStatus1() {
		return httpStatus1;
	}

	public Integer getHttpStatus2() {
		return httpStatus2;
	}

	public String getResponseText1() {
		return responseText1;
	}

	public String getResponseText2() {
		return responseText2;
	}

	public int getResponseTextOp() {
		return responseTextOp;
	}

	public String getCheckVarName() {
		return checkVarName;
	}

	public int getCheckVarValueCondition() {
		return checkVarValueCondition;
	}

	public String getCheckVarValueText() {
		return checkVarValueText;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		dos.writeLong(conditionId);
		dos.writeInt(conditionType);
		dos.writeInt(conditionAction);
		dos.writeInt(execType);
		dos.writeLong(testDataRecordId);
		// null is written as -1 and readObject turns -1 back into null, so a status of -1 cannot
		// be stored.
		dos.writeInt((httpStatus1 == null) ? -1 : httpStatus1.intValue());
		dos.writeInt((httpStatus2 == null) ? -1 : httpStatus2.intValue());
		// readObject must read the fields back in exactly this order, so adding a field means
		// changing both methods together.
		ObjectTransfer.writeObjectString(dos, responseText1);
		ObjectTransfer.writeObjectString(dos, responseText2);
		dos.writeInt(responseTextOp);
		ObjectTransfer.writeObjectString(dos, checkVarName);
		dos.writeInt(checkVarValueCondition);
		ObjectTransfer.writeObjectString(dos, checkVarValueText);
	}

	/**
	 * Overwrites every field of this instance from the stream, so an instance made with the empty
	 * constructor is filled completely.
	 */
	public void readObject(DataInputStream dis) throws IOException {
		conditionId = dis.readLong();
		conditionType = dis.readInt();
		conditionAction = dis.readInt();
		execType = dis.readInt();
		testDataRecordId = dis.readLong();
		int status = dis.readInt();
		httpStatus1 = (status == -1) ? null : new Integer(status);
		status = dis.readInt();
		httpStatus2 = (status == -1) ? null : new Integer(status);
		responseText1 = ObjectTransfer.readObjectString(dis);
		responseText2 = ObjectTransfer.readObjectString(dis);
		responseTextOp = dis.readInt();
		checkVarName = ObjectTransfer.readObjectString(dis);
		checkVarValueCondition = dis.readInt();
		checkVarValueText = ObjectTransfer.readObjectString(dis);
	}
}
