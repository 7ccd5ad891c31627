package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base of the actions that start at a page break. The action type tells the subclass
 * (1 = inner loop, PageBreakActionInnerLoop); the unique key identifies the action within the
 * session.
 */
public abstract class PageBreakActionDataInstance {

	public static final int ACTION_TYPE_INNER_LOOP = 1;

	protected String uniqueKey = null;

	protected PageBreakActionDataInstance() {
	}

	public abstract int getActionType();

	public String getUniqueKey() {
		return uniqueKey;
	}

	public abstract void writeObject(DataOutputStream dos) throws IOException;

	public abstract void readObject(DataInputStream dis) throws IOException;
}
