package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Takes the value of its var from column lineColumn (counted from 1) of the current line of an
 * input text file.
 */
public class ProxySnifferVarExtractorInputFile extends ProxySnifferVarExtractorDataInstance {

	private int lineColumn;

	/* for readObject */
	public ProxySnifferVarExtractorInputFile() {
		super(30);
	}

	public ProxySnifferVarExtractorInputFile(String varName, String varSourceKey, int lineColumn) {
		super(30, varName, varSourceKey, null);
		this.lineColumn = lineColumn;
	}

	public int getLineColumn() {
		return lineColumn;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		dos.writeInt(lineColumn);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		lineColumn = dis.readInt();
	}
}
