/*
 * Describes one inline script held as a var source: its id, title, code, execution scope, bound
 * data record, priority and timeout. These are streamed after the base record's unique key. The
 * unique key is derived from the id, so two scripts with equal ids share one key. Static helpers
 * give a display label for each scope code and sort arrays of scripts by title.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * An inline script as var source, executed at its execution scope (see the EXEC_SCOPE_*
 * constants, which generated load test programs use as well). The scopes of a page or URL
 * (7 to 10) are bound to the data record dataRecordId.
 */
public class ProxySnifferVarSourceInlineScript extends ProxySnifferVarSourceDataInstance {

	public static final int EXEC_SCOPE_GLOBAL_START = 1;
	public static final int EXEC_SCOPE_GLOBAL_END = 2;
	public static final int EXEC_SCOPE_USER_START = 3;
	public static final int EXEC_SCOPE_USER_END = 4;
	public static final int EXEC_SCOPE_LOOP_START = 5;
	public static final int EXEC_SCOPE_LOOP_END = 6;
	public static final int EXEC_SCOPE_LOOP_ITEM_START = 7;
	public static final int EXEC_SCOPE_LOOP_ITEM_END = 8;
	public static final int EXEC_SCOPE_URL_START = 9;
	public static final int EXEC_SCOPE_URL_END = 10;
	public static final int EXEC_SCOPE_ALL_URLS_START = 11;
	public static final int EXEC_SCOPE_ALL_URLS_END = 12;

	private int inlineScriptId;
	private String inlineScriptTitle;
	private String inlineScriptCode;
	private int execScope;
	/**
	 * Starts at -1 for instances made by the no-argument constructor; readObject then overwrites
	 * it with the streamed value.
	 */
	private long dataRecordId = -1;
	private int execPriority;
	/* milliseconds */
	private int execTimeout;

	/* for readObject */
	public ProxySnifferVarSourceInlineScript() {
		super(6);
	}

	public ProxySnifferVarSourceInlineScript(int inlineScriptId, String inlineScriptTitle, String inlineScriptCode, int execScope, long dataRecordId, int execPriority, int execTimeout) {
		// The key is built from the id, so id 7 gives "inlineScript_7".
		super(6, "inlineScript_" + inlineScriptId);
		this.inlineScriptId = inlineScriptId;
		this.inlineScriptTitle = inlineScriptTitle;
		this.inlineScriptCode = inlineScriptCode;
		this.execScope = execScope;
		this.dataRecordId = dataRecordId;
		this.execPriority = execPriority;
		this.execTimeout = execTimeout;
	}

	public static String execScopeToString(int execScope) {
		switch (execScope) {
			case EXEC_SCOPE_GLOBAL_START: return "Start of Load Test";
			case EXEC_SCOPE_GLOBAL_END: return "End of Load Test";
			case EXEC_SCOPE_USER_START: return "Start of User";
			case EXEC_SCOPE_USER_END: return "End of User";
			case EXEC_SCOPE_LOOP_START: return "Start of Loop";
			case EXEC_SCOPE_LOOP_END: return "End of Loop";
			case EXEC_SCOPE_LOOP_ITEM_START: return "Start of Page";
			case EXEC_SCOPE_LOOP_ITEM_END: return "End of Page";
			case EXEC_SCOPE_URL_START: return "Before URL";
			case EXEC_SCOPE_URL_END: return "After URL";
			case EXEC_SCOPE_ALL_URLS_START: return "Before every URL";
			case EXEC_SCOPE_ALL_URLS_END: return "After every URL";
			// Unknown codes still get a label, so 13 gives "Unknown Scope 13" and callers never
			// receive null.
			default: return "Unknown Scope " + execScope;
		}
	}

	/* sorts in place by title, ignoring case */
	public static void sortByScriptTitle(ProxySnifferVarSourceInlineScript[] scripts) {
		// The sort ignores case, so "beta" and "Alpha" end up as Alpha, beta. Every title in the
		// array must be non-null, because compareToIgnoreCase is called on it.
		Arrays.sort(scripts, new Comparator<ProxySnifferVarSourceInlineScript>() {
			public int compare(ProxySnifferVarSourceInlineScript s1, ProxySnifferVarSourceInlineScript s2) {
				return s1.getInlineScriptTitle().compareToIgnoreCase(s2.getInlineScriptTitle());
			}
		});
	}

	public boolean isExecScopeBoundToDataRecordId() {
		// This is true only for scopes 7 to 10 (page start or end, before or after a URL). Scope
		// 11, before every URL, gives false because it is not tied to one record.
		return execScope >= EXEC_SCOPE_LOOP_ITEM_START && execScope <= EXEC_SCOPE_URL_END;
	}

	public int getInlineScriptId() {
		return inlineScriptId;
	}

	public String getInlineScriptTitle() {
		return inlineScriptTitle;
	}

	public String getInlineScriptCode() {
		return inlineScriptCode;
	}

	public int getExecScope() {
		return execScope;
	}

	public long getDataRecordId() {
		return dataRecordId;
	}

	public int getExecPriority() {
		return execPriority;
	}

	public int getExecTimeout() {
		return execTimeout;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		dos.writeInt(inlineScriptId);
		ObjectTransfer.writeObjectString(dos, inlineScriptTitle);
		ObjectTransfer.writeObjectString(dos, inlineScriptCode);
		dos.writeInt(execScope);
		// The id is written with writeLong (8 bytes) and must be read back with readLong at the
		// same position.
		dos.writeLong(dataRecordId);
		dos.writeInt(execPriority);
		dos.writeInt(execTimeout);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		inlineScriptId = dis.readInt();
		inlineScriptTitle = ObjectTransfer.readObjectString(dis);
		inlineScriptCode = ObjectTransfer.readObjectString(dis);
		execScope = dis.readInt();
		dataRecordId = dis.readLong();
		execPriority = dis.readInt();
		execTimeout = dis.readInt();
	}
}
