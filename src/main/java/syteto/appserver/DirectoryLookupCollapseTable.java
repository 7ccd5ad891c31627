package syteto.appserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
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

	public static boolean isCollapsedDirectory(String directory) {
		return collapsedDirectories.contains(new File(directory).getPath());
	}

	/**
	 * Marks the directory as collapsed and writes the table of the tree below topDirectory.
	 */
	public static synchronized void addCollapsedDirectory(String directory, String topDirectory) {
		String path = new File(directory).getPath();
		if (!collapsedDirectories.contains(path)) {
			collapsedDirectories.addElement(path);
			writeToDisk(topDirectory);
		}
	}

	public static synchronized void removeCollapsedDirectory(String directory, String topDirectory) {
		if (collapsedDirectories.removeElement(new File(directory).getPath())) {
			writeToDisk(topDirectory);
		}
	}

	/**
	 * Expands the directory and all its parents up to topDirectory, so that the directory is shown
	 * in the tree, and writes the table.
	 */
	public static synchronized void removeCollapsedDirectoryTree(String directory, String topDirectory) {
		boolean changed = false;
		File top = new File(topDirectory);
		for (File f = new File(directory); f != null; f = f.getParentFile()) {
			changed |= collapsedDirectories.removeElement(f.getPath());
			if (f.equals(top)) {
				break;
			}
		}
		if (changed) {
			writeToDisk(topDirectory);
		}
	}

	private static void writeToDisk(String topDirectory) {
		try (PrintWriter pw = new PrintWriter(new FileWriter(new File(topDirectory, TABLE_FILE)))) {
			for (String dir : collapsedDirectories) {
				pw.println(dir);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
