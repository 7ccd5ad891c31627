package syteto.webadmininterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import syteto.utils.LoadtestExternalResources;
import syteto.utils.UserInputField;

/**
 * A zipped load test program: a .zip file that holds the compiled load test class (named like the
 * zip file, else the first load test class at the top level) with its input files and plug-ins.
 */
public class PopupDirectoryNavigatorMimeZippedLoadTestProgram {

	private File file;
	private String className = null;		// without .class
	private byte[] classBytes = null;
	private PopupDirectoryNavigatorClassLoader classLoader = null;

	public PopupDirectoryNavigatorMimeZippedLoadTestProgram(File file) throws IOException {
		this.file = file;
		String baseName = file.getName().replaceFirst("(?i)\\.zip$", "");
		ZipInputStream in = new ZipInputStream(new FileInputStream(file));
		try {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				String name = entry.getName();
				if (name.endsWith(".class") && name.indexOf('/') == -1 && name.indexOf('$') == -1) {
					String entryClass = name.substring(0, name.length() - 6);
					byte[] bytes = in.readAllBytes();
					if ((className == null || entryClass.equals(baseName)) && new PopupDirectoryNavigatorMimeLoadTestClass(bytes).isLoadTestProgram()) {
						className = entryClass;
						classBytes = bytes;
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

	/**
	 * Also loads the load test class (with the classes of its external resources) to read its user
	 * input fields and the product version that generated it.
	 */
	public PopupDirectoryNavigatorMimeZippedLoadTestProgram(File file, LoadtestExternalResources resources) throws IOException {
		this(file);
		classLoader = new PopupDirectoryNavigatorClassLoader(resources);
		classLoader.defineClass(null, classBytes);
	}

	public File getFile() { return file; }

	public String getClassName() { return className + ".class"; }

	public UserInputField[] getUserInputFields() { return classLoader.extractUserInputFields(); }

	public String getCompiledProxySnifferVersion() { return classLoader.getCompiledProxySnifferVersion(); }
}
