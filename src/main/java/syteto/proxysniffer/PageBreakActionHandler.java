package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

/**
 * The actions that start at one page break (currently inner loops), kept in the order they were
 * added. Each action is identified by its unique key.
 */
public class PageBreakActionHandler {

	private Vector<PageBreakActionDataInstance> pageBreakActions = new Vector<PageBreakActionDataInstance>();

	public PageBreakActionHandler() {
	}

	/* replaces the action with the same unique key, or adds the action */
	public void updatePageBreakAction(PageBreakActionDataInstance pageBreakAction) {
		for (int i = 0; i < pageBreakActions.size(); i++) {
			if (pageBreakActions.elementAt(i).getUniqueKey().equals(pageBreakAction.getUniqueKey())) {
				pageBreakActions.setElementAt(pageBreakAction, i);
				return;
			}
		}
		pageBreakActions.addElement(pageBreakAction);
	}

	public boolean removePageBreakAction(String uniqueKey) {
		for (int i = 0; i < pageBreakActions.size(); i++) {
			if (pageBreakActions.elementAt(i).getUniqueKey().equals(uniqueKey)) {
				pageBreakActions.removeElementAt(i);
				return true;
			}
		}
		return false;
	}

	public PageBreakActionInnerLoop[] getPageBreakActionsInnerLoops() {
		Vector<PageBreakActionInnerLoop> v = new Vector<PageBreakActionInnerLoop>();
		for (int i = 0; i < pageBreakActions.size(); i++) {
			if (pageBreakActions.elementAt(i).getActionType() == PageBreakActionDataInstance.ACTION_TYPE_INNER_LOOP) {
				v.addElement((PageBreakActionInnerLoop) pageBreakActions.elementAt(i));
			}
		}
		return v.toArray(new PageBreakActionInnerLoop[0]);
	}

	/* the inner loop with this unique key, or else with this description; null if none */
	public PageBreakActionInnerLoop getPageBreakActionInnerLoop(String loopName) {
		PageBreakActionInnerLoop[] loops = getPageBreakActionsInnerLoops();
		for (int i = 0; i < loops.length; i++) {
			if (loops[i].getUniqueKey().equals(loopName)) {
				return loops[i];
			}
		}
		for (int i = 0; i < loops.length; i++) {
			if (loops[i].getLoopDescription().equals(loopName)) {
				return loops[i];
			}
		}
		return null;
	}

	/**
	 * Removes the inner loops whose end page break no longer exists, or whose iterations var no
	 * longer exists; a pacing var that no longer exists disables pacing. Returns the number of
	 * removed or changed loops.
	 */
	public int cleanupPageBreakActionsInnerLoops(long[] pageBreakIds, String[] varNames) {
		int cleaned = 0;
		PageBreakActionInnerLoop[] loops = getPageBreakActionsInnerLoops();
		for (int i = 0; i < loops.length; i++) {
			boolean endExists = false;
			for (int j = 0; j < pageBreakIds.length; j++) {
				if (pageBreakIds[j] == loops[i].getEndPageBreakId()) {
					endExists = true;
				}
			}
			if (!endExists || (loops[i].getLoopType() == 2 && !contains(varNames, loops[i].getVarIterationsVarName()))) {
				removePageBreakAction(loops[i].getUniqueKey());
				cleaned++;
			} else if (loops[i].isEnablePacing() && loops[i].getPacingType() == 2 && !contains(varNames, loops[i].getVarPacingTimeVarName())) {
				loops[i].setEnablePacing(false);
				cleaned++;
			}
		}
		return cleaned;
	}

	/**
	 * Removes, in all inner loops of the session, the break conditions whose tested data record no
	 * longer exists, and the var conditions (types 3 and 4) whose var no longer exists.
	 */
	public static void cleanupBreakInnerLoopConditions(Vector<ProxyDataRecord> recordVector, String[] varNames) {
		HashMap<Long, ProxyDataRecord> ids = new HashMap<Long, ProxyDataRecord>();
		for (int i = 0; i < recordVector.size(); i++) {
			ids.put(new Long(recordVector.elementAt(i).getId()), recordVector.elementAt(i));
		}
		for (int i = 0; i < recordVector.size(); i++) {
			ProxyDataRecord dataRecord = recordVector.elementAt(i);
			if (!dataRecord.isDataTypePageBreak()) {
				continue;
			}
			PageBreakActionInnerLoop[] loops = dataRecord.getHttpPageBreak().getPageBreakActionHandler().getPageBreakActionsInnerLoops();
			for (int j = 0; j < loops.length; j++) {
				BreakInnerLoopCondition[] conditions = loops[j].getBreakInnerLoopConditions();
				for (int k = 0; k < conditions.length; k++) {
					boolean varCondition = conditions[k].getConditionType() == 3 || conditions[k].getConditionType() == 4;
					if (!ids.containsKey(new Long(conditions[k].getTestDataRecordId()))
							|| (varCondition && !contains(varNames, conditions[k].getCheckVarName()))) {
						loops[j].deleteBreakInnerLoopCondition(conditions[k].getConditionId());
					}
				}
			}
		}
	}

	private static boolean contains(String[] names, String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return true;
			}
		}
		return false;
	}

	/* int count, then per action its action type and its own record */
	public void writeObject(DataOutputStream dos) throws IOException {
		dos.writeInt(pageBreakActions.size());
		for (int i = 0; i < pageBreakActions.size(); i++) {
			dos.writeInt(pageBreakActions.elementAt(i).getActionType());
			pageBreakActions.elementAt(i).writeObject(dos);
		}
	}

	public void readObject(DataInputStream dis) throws IOException {
		pageBreakActions = new Vector<PageBreakActionDataInstance>();
		int count = dis.readInt();
		for (int i = 0; i < count; i++) {
			int actionType = dis.readInt();
			PageBreakActionDataInstance action;
			switch (actionType) {
				case PageBreakActionDataInstance.ACTION_TYPE_INNER_LOOP:
					action = new PageBreakActionInnerLoop();
					break;
				default:
					throw new IOException("invalid page break action type: " + actionType);
			}
			action.readObject(dis);
			pageBreakActions.addElement(action);
		}
	}
}
