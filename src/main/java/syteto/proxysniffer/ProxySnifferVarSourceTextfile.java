package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An input text file of the external resources as var source: each line holds var values
 * separated by varDelimiter; lines starting with commentTag are skipped. A new line is read per
 * file scope (0 inner loop, 1 loop, 2 user, 3 global), in file order (line order 1) or at random
 * (line order 2). eofAction tells what happens at the end of the file. There is one source per
 * file name: its unique key is derived from it.
 */
public class ProxySnifferVarSourceTextfile extends ProxySnifferVarSourceDataInstance {

	private String filename;
	private int fileScope;
	private int lineOrder;
	private String commentTag;
	private String varDelimiter;
	private boolean trimExtractedVars;
	private int eofAction;
	/* unique key of the inner loop of a scope 0 file, "" otherwise */
	private String innerLoopUniqueKey = "";

	/* for readObject */
	public ProxySnifferVarSourceTextfile() {
		super(2);
	}

	public ProxySnifferVarSourceTextfile(String filename, int fileScope, int lineOrder, String commentTag, String varDelimiter, boolean trimExtractedVars, int eofAction) {
		super(2, "textfile_" + filename);
		this.filename = filename;
		this.fileScope = fileScope;
		this.lineOrder = lineOrder;
		this.commentTag = commentTag;
		this.varDelimiter = varDelimiter;
		this.trimExtractedVars = trimExtractedVars;
		this.eofAction = eofAction;
	}

	/* letters, digits, '.', '-' and '_' only, not starting with '.' */
	public static boolean isValidFileName(String filename) {
		if (filename == null || filename.length() == 0 || filename.startsWith(".")) {
			return false;
		}
		for (int i = 0; i < filename.length(); i++) {
			char c = filename.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_')) {
				return false;
			}
		}
		return true;
	}

	public String getFilename() {
		return filename;
	}

	/* the file name as Java identifier, e.g. "users-1.txt" gives "users_1_txt" */
	public String getFilenameAsJavaVar() {
		StringBuffer sb = new StringBuffer(filename.length() + 1);
		for (int i = 0; i < filename.length(); i++) {
			char c = filename.charAt(i);
			sb.append(Character.isJavaIdentifierPart(c) ? c : '_');
		}
		if (sb.length() == 0 || !Character.isJavaIdentifierStart(sb.charAt(0))) {
			sb.insert(0, '_');
		}
		return sb.toString();
	}

	public int getFileScope() {
		return fileScope;
	}

	public String getFileScopeText() {
		switch (fileScope) {
			case 0: return "per inner loop";
			case 1: return "per loop";
			case 2: return "per user";
			case 3: return "global";
			default: return "unknown scope " + fileScope;
		}
	}

	public String getInnerLoopUniqueKey() {
		return innerLoopUniqueKey;
	}

	public int getLineOrder() {
		return lineOrder;
	}

	public String getCommentTag() {
		return commentTag;
	}

	public String getVarDelimiter() {
		return varDelimiter;
	}

	public boolean trimExtractedVars() {
		return trimExtractedVars;
	}

	public int getEofAction() {
		return eofAction;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		ObjectTransfer.writeObjectString(dos, filename);
		dos.writeInt(fileScope);
		dos.writeInt(lineOrder);
		ObjectTransfer.writeObjectString(dos, commentTag);
		ObjectTransfer.writeObjectString(dos, varDelimiter);
		dos.writeBoolean(trimExtractedVars);
		dos.writeInt(eofAction);
		ObjectTransfer.writeObjectString(dos, innerLoopUniqueKey);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		filename = ObjectTransfer.readObjectString(dis);
		fileScope = dis.readInt();
		lineOrder = dis.readInt();
		commentTag = ObjectTransfer.readObjectString(dis);
		varDelimiter = ObjectTransfer.readObjectString(dis);
		trimExtractedVars = dis.readBoolean();
		eofAction = dis.readInt();
		innerLoopUniqueKey = ObjectTransfer.readObjectString(dis);
	}
}
