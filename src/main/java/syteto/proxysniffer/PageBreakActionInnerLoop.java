/*
 * Holds the settings of one inner loop and stores them as one flat record. writeObject and
 * readObject walk the fields in exactly the same order, with strings in the ObjectTransfer form
 * (an int length, -1 for null), so a field added to one must be added at the same place in the
 * other. The action type int that tells the reader which class to build is written by
 * PageBreakActionHandler before this record, so the record itself starts with the unique key.
 * Break conditions live in a vector that only add and delete change, both keyed by condition id.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * An inner loop of a load test: the pages from the page break that holds this action up to the
 * end page break (inclusive) are repeated. Loop type 1 runs a fixed number of iterations, loop
 * type 2 takes the number from a var. Pacing type 1 gives each iteration a fixed minimum time in
 * seconds, type 2 takes it from a var. Break conditions may continue or break the loop.
 */
public class PageBreakActionInnerLoop extends PageBreakActionDataInstance {

	/**
	 * Defaults to the empty string; PageBreakActionHandler looks a loop up by this text when no
	 * unique key matches the given name.
	 */
	private String loopDescription = "";
	/**
	 * Page break record ids, -1 until set; PageBreakActionHandler's cleanup removes the loop
	 * unless endPageBreakId is among the page break ids it is given.
	 */
	private long startPageBreakId = -1;
	private long endPageBreakId = -1;
	/**
	 * With loop type 2, the cleanup also removes the loop when varIterationsVarName is not among
	 * the current var names.
	 */
	private int loopType = 1;
	private int fixedIterationsCount = 1;
	private String varIterationsVarName = null;
	private boolean enablePacing = false;
	/**
	 * With pacing enabled and pacing type 2, the cleanup turns pacing off, rather than removing
	 * the loop, when varPacingTimeVarName is missing.
	 */
	private int pacingType = 1;
	private int fixedPacingTime = 0;
	private String varPacingTimeVarName = null;
	/* 0 = ignore, 1 = leave the loop when the test time is exceeded */
	private int onTestTimeExceededAction = 0;
	private boolean reportErrorIfAllIterationsDone = false;
	private String allIterationsDoneErrorMessage = "";
	/**
	 * Kept in insertion order; the writer emits them in this order and the reader appends them in
	 * the same order.
	 */
	private Vector<BreakInnerLoopCondition> breakInnerLoopConditions = new Vector<BreakInnerLoopCondition>();

	/* for readObject */
	public PageBreakActionInnerLoop() {
	}

	public int getActionType() {
		return ACTION_TYPE_INNER_LOOP;
	}

	public String getLoopDescription() {
		return loopDescription;
	}

	public long getStartPageBreakId() {
		return startPageBreakId;
	}

	public long getEndPageBreakId() {
		return endPageBreakId;
	}

	public int getLoopType() {
		return loopType;
	}

	public int getFixedIterationsCount() {
		return fixedIterationsCount;
	}

	public String getVarIterationsVarName() {
		return varIterationsVarName;
	}

	public boolean isEnablePacing() {
		return enablePacing;
	}

	public void setEnablePacing(boolean enablePacing) {
		this.enablePacing = enablePacing;
	}

	public int getPacingType() {
		return pacingType;
	}

	public int getFixedPacingTime() {
		return fixedPacingTime;
	}

	public String getVarPacingTimeVarName() {
		return varPacingTimeVarName;
	}

	public int getOnTestTimeExceededAction() {
		return onTestTimeExceededAction;
	}

	public boolean getReportErrorIfAllIterationsDone() {
		return reportErrorIfAllIterationsDone;
	}

	public String getAllIterationsDoneErrorMessage() {
		return allIterationsDoneErrorMessage;
	}

	/**
	 * Returns a new array, so a caller can walk it while deleteBreakInnerLoopCondition removes
	 * entries from the vector, as the handler's condition cleanup does.
	 */
	public BreakInnerLoopCondition[] getBreakInnerLoopConditions() {
		return breakInnerLoopConditions.toArray(new BreakInnerLoopCondition[0]);
	}

	/* the condition gets a new condition id, unique within the session */
	public void addBreakInnerLoopCondition(BreakInnerLoopCondition breakInnerLoopCondition) {
		// Any id the condition already had is replaced before it is stored, so
		// deleteBreakInnerLoopCondition can find it by the new id.
		breakInnerLoopCondition.setNewConditionId();
		breakInnerLoopConditions.addElement(breakInnerLoopCondition);
	}

	/**
	 * Removes only the first condition with this id and returns false if none has it.
	 */
	public boolean deleteBreakInnerLoopCondition(long conditionId) {
		for (int i = 0; i < breakInnerLoopConditions.size(); i++) {
			if (breakInnerLoopConditions.elementAt(i).getConditionId() == conditionId) {
				breakInnerLoopConditions.removeElementAt(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * A freshly built loop with no key and no conditions takes 62 bytes: five strings of 4 bytes
	 * each (null or empty), two longs (16), five ints (20), two booleans (2) and the condition
	 * count (4).
	 */
	public void writeObject(DataOutputStream dos) throws IOException {
		ObjectTransfer.writeObjectString(dos, uniqueKey);
		ObjectTransfer.writeObjectString(dos, loopDescription);
		dos.writeLong(startPageBreakId);
		dos.writeLong(endPageBreakId);
		dos.writeInt(loopType);
		dos.writeInt(fixedIterationsCount);
		ObjectTransfer.writeObjectString(dos, varIterationsVarName);
		dos.writeBoolean(enablePacing);
		dos.writeInt(pacingType);
		dos.writeInt(fixedPacingTime);
		ObjectTransfer.writeObjectString(dos, varPacingTimeVarName);
		dos.writeInt(onTestTimeExceededAction);
		dos.writeBoolean(reportErrorIfAllIterationsDone);
		ObjectTransfer.writeObjectString(dos, allIterationsDoneErrorMessage);
		// The count comes first so that readObject knows how many condition records follow; each
		// condition writes its own record.
		dos.writeInt(breakInnerLoopConditions.size());
		for (int i = 0; i < breakInnerLoopConditions.size(); i++) {
			breakInnerLoopConditions.elementAt(i).writeObject(dos);
		}
	}

	/**
	 * Overwrites every field, so one instance can be refilled; the conditions keep the ids stored
	 * in the stream because setNewConditionId is not called here.
	 */
	public void readObject(DataInputStream dis) throws IOException {
		uniqueKey = ObjectTransfer.readObjectString(dis);
		loopDescription = ObjectTransfer.readObjectString(dis);
		startPageBreakId = dis.readLong();
		endPageBreakId = dis.readLong();
		loopType = dis.readInt();
		fixedIterationsCount = dis.readInt();
		varIterationsVarName = ObjectTransfer.readObjectString(dis);
		enablePacing = dis.readBoolean();
		pacingType = dis.readInt();
		fixedPacingTime = dis.readInt();
		varPacingTimeVarName = ObjectTransfer.readObjectString(dis);
		onTestTimeExceededAction = dis.readInt();
		reportErrorIfAllIterationsDone = dis.readBoolean();
		allIterationsDoneErrorMessage = ObjectTransfer.readObjectString(dis);
		// A new vector, so conditions from an earlier read are dropped rather than merged.
		breakInnerLoopConditions = new Vector<BreakInnerLoopCondition>();
		int count = dis.readInt();
		for (int i = 0; i < count; i++) {
			BreakInnerLoopCondition condition = new BreakInnerLoopCondition();
			condition.readObject(dis);
			breakInnerLoopConditions.addElement(condition);
		}
	}
}
