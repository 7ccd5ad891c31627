package syteto.appserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

/**
 * The directories that the user has collapsed in the GUI's directory tree, kept in the file
 * DirectoryLookupCollapseTable.dat (one path per line) in the tree's top directory.
 */
public class DirectoryLookupCollapseTable {

	public static final String TABLE_FILE = "DirectoryLookupCollapseTable.dat";

	private static Vector<String> collapsedDirectories = new Vector<String>();

	/**
	 * Reads the table of the directory tree below topDirectory; a missing or unreadable file
	 * gives an empty table. With removeMissingDirectories, directories that no longer exist are
	 * left out.
	 */
	public static synchronized void readFromDisk(String topDirectory, boolean removeMissingDirectories) {
		Vector<String> v = new Vector<String>();
		File file = new File(topDirectory, TABLE_FILE);
		if (file.isFile()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(file));
				try {
					String line;
					while ((line = br.readLine()) != null) {
						line = line.trim();
						if (line.length() > 0 && (!removeMissingDirectories || new File(line).isDirectory())) {
							v.addElement(line);
						}
					}
				}
				finally {
					br.close();
				}
			}
			catch (Exception ex) {
				v.clear();
			}
		}
		collapsedDirectories = v;
	}

}
