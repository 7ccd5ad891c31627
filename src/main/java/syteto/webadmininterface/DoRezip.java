package syteto.webadmininterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Brings a zipped load test program up to date before it starts: every entry of the ZIP file is
 * looked up under the same name in the project navigator's directory; if one of these files is
 * newer than the ZIP file, the ZIP file is written again from the current files.
 */
public class DoRezip {

	private File zipFile;
	private String directory;
	private boolean rezipDone = false;
	private Vector<String> missingFileNames = new Vector<String>();
	private HashMap<String, String> noMatchFileMap = new HashMap<String, String>();

	public DoRezip(String zipFilePath, String directory) {
		this.zipFile = new File(zipFilePath);
		this.directory = directory;
	}

	/**
	 * @return 0 = the ZIP file is up to date (getRezipDone: it was written again), 1 = entries
	 * without a file in the directory (getMissingFileNames; nothing done), 2 = the ZIP file is
	 * outdated but could not be replaced (open or locked)
	 */
	public int execute() throws IOException {
		Vector<String> entryNames = new Vector<String>();
		boolean outdated = false;
		try (ZipFile zip = new ZipFile(zipFile)) {
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
				ZipEntry entry = e.nextElement();
				if (entry.isDirectory()) {
					continue;
				}
				File file = getFile(entry.getName());
				if (!file.isFile()) {
					missingFileNames.addElement(entry.getName());
					noMatchFileMap.put(entry.getName(), file.getPath());
				}
				else if (file.lastModified() > zipFile.lastModified()) {
					outdated = true;
				}
				entryNames.addElement(entry.getName());
			}
		}
		if (missingFileNames.size() > 0) {
			return 1;
		}
		if (!outdated) {
			return 0;
		}
		File newZipFile = new File(zipFile.getPath() + ".rezip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(newZipFile))) {
			for (String name : entryNames) {
				out.putNextEntry(new ZipEntry(name));
				out.write(Files.readAllBytes(getFile(name).toPath()));
				out.closeEntry();
			}
		}
		if (!zipFile.delete()) {
			newZipFile.delete();
			return 2;
		}
		if (!newZipFile.renameTo(zipFile)) {
			throw new IOException("unable to rename " + newZipFile + " to " + zipFile);
		}
		rezipDone = true;
		return 0;
	}

	private File getFile(String entryName) {
		return new File(directory, entryName.replace('/', File.separatorChar).replace('\\', File.separatorChar));
	}

	public boolean getRezipDone() { return rezipDone; }

	public String[] getMissingFileNames() { return missingFileNames.toArray(new String[0]); }

	/** @return for each missing entry name, the path of the file it was looked up as */
	public HashMap<String, String> getNoMatchFileMap() { return noMatchFileMap; }

}
