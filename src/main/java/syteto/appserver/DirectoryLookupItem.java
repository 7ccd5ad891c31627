package syteto.appserver;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Lists the subdirectories (and, after addFileInfo(), the files) of a directory, optionally only
 * the files whose names match a wildcard pattern (* and ?), ignoring case.
 */
public class DirectoryLookupItem {

	private File directory;
	private boolean withFiles = false;
	private Pattern filter = null;
	private File[] directoryFiles = new File[0];
	private File[] fileFiles = new File[0];

	/** @param depth levels of subdirectories to look into; the lookup covers the directory itself */
	public DirectoryLookupItem(String directory, int depth) {
		this.directory = new File(directory);
	}

	/** the lookup also lists the files, not only the subdirectories */
	public void addFileInfo() {
		withFiles = true;
	}

	public void setPatternFilterIgnoreCase(String pattern) {
		filter = Pattern.compile(convertFilePatternToRegex(pattern), Pattern.CASE_INSENSITIVE);
	}

	public void scan() {
		Vector<File> dirs = new Vector<File>();
		Vector<File> files = new Vector<File>();
		File[] list = directory.listFiles();
		if (list != null) {
			for (File f : list) {
				if (f.isDirectory()) {
					dirs.addElement(f);
				}
				else if (withFiles && (filter == null || filter.matcher(f.getName()).matches())) {
					files.addElement(f);
				}
			}
		}
		directoryFiles = dirs.toArray(new File[0]);
		fileFiles = files.toArray(new File[0]);
	}

	public File[] getDirectoryFiles() { return directoryFiles; }

	public File[] getFileFiles() { return fileFiles; }

	/** @return the regular expression of a file name pattern: * matches any text, ? one character */
	public static String convertFilePatternToRegex(String pattern) {
		StringBuilder sb = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			if (c == '*') sb.append(".*");
			else if (c == '?') sb.append('.');
			else sb.append(Pattern.quote("" + c));
		}
		return sb.toString();
	}

	private static final Comparator<File> BY_NAME = new Comparator<File>() {
		public int compare(File a, File b) { return a.getName().compareToIgnoreCase(b.getName()); }
	};
	private static final Comparator<File> BY_LAST_MODIFIED = new Comparator<File>() {
		public int compare(File a, File b) { return Long.compare(a.lastModified(), b.lastModified()); }
	};

	public static void sortFileFilesByName(File[] files) { Arrays.sort(files, BY_NAME); }

	public static void sortFileFilesByNameReverse(File[] files) { Arrays.sort(files, BY_NAME.reversed()); }

	public static void sortFileFilesByLastModified(File[] files) { Arrays.sort(files, BY_LAST_MODIFIED); }

	public static void sortFileFilesByLastModifiedReverse(File[] files) { Arrays.sort(files, BY_LAST_MODIFIED.reversed()); }
}
