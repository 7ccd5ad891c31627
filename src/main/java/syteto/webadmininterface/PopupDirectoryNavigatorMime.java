package syteto.webadmininterface;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import syteto.proxysniffer.ProxyDataDump;
import syteto.prxutils.GenericPluginClassLoader;
import syteto.utils.LoadtestExternalResources;
import syteto.utils.PerformanceData;

/**
 * The file types of the project navigator, told by file name, by the root element of an XML file,
 * by the directory that holds a file or by the content of a class or ZIP file.
 */
public class PopupDirectoryNavigatorMime {

	// --- files that the browser can display: extension, MIME type
	private static final String[][] MIME_TYPES = {
		{ ".html", "text/html" }, { ".htm", "text/html" }, { ".txt", "text/plain" }, { ".log", "text/plain" },
		{ ".xml", "text/xml" }, { ".pdf", "application/pdf" }, { ".gif", "image/gif" }, { ".jpg", "image/jpeg" },
		{ ".jpeg", "image/jpeg" }, { ".png", "image/png" }, { ".bmp", "image/bmp" }, { ".svg", "image/svg+xml" },
	};
	private static final String[] TEXT_FILES = { ".txt", ".csv", ".xml", ".properties", ".java", ".bas", ".bat", ".cmd", ".sh", ".html", ".htm", ".json", ".ini", ".log" };
	private static final Pattern XML_ROOT = Pattern.compile("<([A-Za-z_][\\w.:-]*)");

	private static boolean endsWith(String name, String... extensions) {
		String lower = name.toLowerCase();
		for (String extension : extensions) {
			if (lower.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}

	/** @return the MIME type of a file that the browser displays, else null */
	public static String getMimeType(String fileName) {
		for (String[] type : MIME_TYPES) {
			if (endsWith(fileName, type[0])) {
				return type[1];
			}
		}
		return null;
	}

	public static boolean isZipFile(String fileName) { return endsWith(fileName, ".zip"); }

	public static boolean isProxyDataDump(String fileName) { return endsWith(fileName, ".prxdat"); }

	public static boolean isPerformanceData(String fileName) { return endsWith(fileName, ".prxres"); }

	public static boolean isPagePageScannerFile(String fileName) { return endsWith(fileName, ".prxscn"); }

	public static boolean isCsvDataExport(String fileName) { return endsWith(fileName, ".csv"); }

	public static boolean isJavaSourceFile(String fileName) { return endsWith(fileName, ".java"); }

	public static boolean isWindowsScriptFile(String fileName) { return endsWith(fileName, ".bat", ".cmd", ".sh"); }

	public static boolean isInlineScriptFile(String fileName) { return endsWith(fileName, ".bas"); }

	public static boolean isEditableTextFile(String filePath) { return endsWith(filePath, TEXT_FILES); }

	/** a product jar file (prxsniff.jar of another version) */
	public static boolean isPrxJar(String fileName) {
		return fileName.toLowerCase().startsWith("prxsniff") && endsWith(fileName, ".jar");
	}

	public static boolean isHAR(File file) { return endsWith(file.getName(), ".har"); }

	/** a compiled load test program: a class file of a class that extends HttpLoadTest */
	public static boolean isLoadTestProgram(String filePath) {
		return endsWith(filePath, ".class") && new File(filePath).getName().indexOf('$') == -1
				&& new PopupDirectoryNavigatorMimeLoadTestClass(filePath).isLoadTestProgram();
	}

	public static boolean isZipFileWithLoadTestProgram(File file) {
		if (!isZipFile(file.getName()) || !file.isFile()) {
			return false;
		}
		try {
			new PopupDirectoryNavigatorMimeZippedLoadTestProgram(file);
			return true;
		}
		catch (IOException e) {
			return false;
		}
	}

	/** @return the plug-in of a class file that loads as a load test plug-in, else null */
	public static GenericPluginClassLoader isLoadtestPlugin(File file, LoadtestExternalResources resources) {
		String name = file.getName();
		if (!name.endsWith(".class") || name.indexOf('$') != -1 || isLoadTestProgram(file.getPath())) {
			return null;
		}
		try {
			GenericPluginClassLoader plugin = new GenericPluginClassLoader(resources);
			plugin.defineClass(name.substring(0, name.length() - 6), Files.readAllBytes(file.toPath()), file.lastModified());
			return plugin;
		}
		catch (Throwable e) {
			return null;
		}
	}

	// --- XML files: the root element tells the type (see syteto.xml)
	private static String xmlRootElement(File file) {
		if (!endsWith(file.getName(), ".xml") || !file.isFile()) {
			return null;
		}
		try (InputStream in = new FileInputStream(file)) {
			String head = new String(in.readNBytes(4096), StandardCharsets.UTF_8).replaceAll("(?s)<!--.*?(-->|$)", "");
			Matcher m = XML_ROOT.matcher(head);
			return m.find() ? m.group(1) : null;
		}
		catch (IOException e) {
			return null;
		}
	}

	public static boolean isLoadTestXmlTemplate(File file) { return "loadTestTemplate".equals(xmlRootElement(file)); }

	public static boolean isLoadTestXmlTemplateSet(File file) { return "loadTestTemplateSet".equals(xmlRootElement(file)); }

	public static boolean isJUnitPluginTemplate(File file) { return "jUnitPluginTemplate".equals(xmlRootElement(file)); }

	public static boolean isLoadtestPluginTemplate(File file) { return "pluginTemplate".equals(xmlRootElement(file)); }

	/** an XML file in the monitoring templates directory */
	public static boolean isApicaPMAMonitoringTemplate(File file) {
		return endsWith(file.getName(), ".xml") && file.getAbsoluteFile().getParentFile().getName().equals(WebAdmin.MONITORING_TEMPLATES_DIR);
	}

	/** an XML file in the AppDynamics setup directory */
	public static boolean isAppDynamicsSetup(File file) {
		return endsWith(file.getName(), ".xml") && file.getAbsoluteFile().getParentFile().getName().equals(WebAdmin.APPDYNAMICS_SETUP_DIR);
	}

	// --- annotations: the heads of session and result files, null if unreadable
	public static ProxyDataDump readProxyDataDumpPartially(File file) {
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			ProxyDataDump proxyDataDump = new ProxyDataDump(file.getName());
			proxyDataDump.readHeader(in);
			return proxyDataDump;
		}
		catch (Exception e) {
			return null;
		}
	}

	public static PerformanceData readPerformanceDataPartially(File file) {
		try {
			PerformanceData performanceData = new PerformanceData();
			performanceData.readObjectFromFilePartially(file.getPath());
			return performanceData;
		}
		catch (Exception e) {
			return null;
		}
	}

}
