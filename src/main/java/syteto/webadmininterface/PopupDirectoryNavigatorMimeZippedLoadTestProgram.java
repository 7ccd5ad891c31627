package syteto.webadmininterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A zipped load test program: a .zip file that holds the compiled load test class (named like the
 * zip file, else the first class file at the top level) with its input files and plug-ins.
 */
public class PopupDirectoryNavigatorMimeZippedLoadTestProgram {

	private File file;
	private String className = null;

	public PopupDirectoryNavigatorMimeZippedLoadTestProgram(File file) throws IOException {
		this.file = file;
		String baseName = file.getName().replaceFirst("(?i)\\.zip$", "");
		ZipInputStream in = new ZipInputStream(new FileInputStream(file));
		try {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				String name = entry.getName();
				if (name.endsWith(".class") && name.indexOf('/') == -1 && name.indexOf('$') == -1) {
					String entryClass = name.substring(0, name.length() - 6);
					if (className == null || entryClass.equals(baseName)) {
						className = entryClass;
					}
				}
			}
		}
		finally {
			in.close();
		}
		if (className == null) {
			throw new IOException("no load test class in " + file);
		}
	}

	public File getFile() { return file; }

	public String getClassName() { return className; }
}
