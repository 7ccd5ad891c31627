/*
 * Holds the settings of an extractor that takes the whole response content, including whether and
 * how that content is also saved to files. It streams them after the base extractor record. Only
 * the no-argument constructor exists, so an instance gets its values from readObject alone.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Takes the whole response content as value (decoded with varExtractCharEncoding, null =
 * default), and optionally saves every saveFileSamplingRate-th content into a file.
 */
public class ProxySnifferVarExtractorResponseContent extends ProxySnifferVarExtractorDataInstance {

	private String varExtractCharEncoding;
	private boolean saveContentInFile;
	private String filePrefix;
	private String fileExtension;
	private int saveFileSamplingRate;

	/* for readObject */
	public ProxySnifferVarExtractorResponseContent() {
		// Type 27 goes to the base class before any field of this extractor is set.
		super(27);
	}

	public String getVarExtractCharEncoding() {
		return varExtractCharEncoding;
	}

	public boolean saveContentInFile() {
		return saveContentInFile;
	}

	public String getFilePrefix() {
		return filePrefix;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public int getSaveFileSamplingRate() {
		return saveFileSamplingRate;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		// Written as encoding, flag, prefix, extension, then sampling rate, which is the exact
		// order readObject reads them back.
		ObjectTransfer.writeObjectString(dos, varExtractCharEncoding);
		dos.writeBoolean(saveContentInFile);
		ObjectTransfer.writeObjectString(dos, filePrefix);
		ObjectTransfer.writeObjectString(dos, fileExtension);
		// The sampling rate n means every n-th content is saved: with 3, the 3rd, 6th and 9th
		// contents go to files.
		dos.writeInt(saveFileSamplingRate);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		varExtractCharEncoding = ObjectTransfer.readObjectString(dis);
		saveContentInFile = dis.readBoolean();
		filePrefix = ObjectTransfer.readObjectString(dis);
		fileExtension = ObjectTransfer.readObjectString(dis);
		saveFileSamplingRate = dis.readInt();
	}
}
