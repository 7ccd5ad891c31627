package syteto.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A ZIP input file of a load test (e.g. the PKCS#12 certificates of the users), read at start:
 * the data of each entry by its file name.
 */
public class VarInputFileZipTable {

	private String zipFileName;
	private Hashtable<String, byte[]> entries = new Hashtable<String, byte[]>();

	public VarInputFileZipTable(String zipFileName) throws IOException {
		this.zipFileName = zipFileName;
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFileName))) {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null)
				if (!entry.isDirectory())
					entries.put(entry.getName(), in.readAllBytes());
		}
	}

	public String getZipFileName() {
		return zipFileName;
	}

	/** the data of the entry, null if the file has no such entry */
	public byte[] getFileEntryData(String fileName) {
		return entries.get(fileName);
	}
}
