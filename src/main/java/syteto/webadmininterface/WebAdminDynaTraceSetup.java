package syteto.webadmininterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import syteto.proxysniffer.ProxySnifferSettings;

/**
 * The dynaTrace setup of the GUI: whether dynaTrace functions are shown and the command that
 * starts the dynaTrace command line tool. Kept in the file WebAdminDynaTraceSetup.dat (properties
 * enableDynaTraceOnGUI, startCommandlineToolCmd) in the runtime data directory; a missing file
 * means dynaTrace is off.
 */
public class WebAdminDynaTraceSetup {

	public static final String SETUP_FILE = "WebAdminDynaTraceSetup.dat";

	private boolean enableDynaTraceOnGUI = false;
	private String startCommandlineToolCmd = "";

	public static WebAdminDynaTraceSetup readFromDisk() {
		WebAdminDynaTraceSetup setup = new WebAdminDynaTraceSetup();
		File file = new File(ProxySnifferSettings.getRuntimeDataDirectory() + SETUP_FILE);
		if (file.isFile()) {
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(file)) {
				p.load(in);
			}
			catch (Exception ex) {
				ex.printStackTrace();
				return setup;
			}
			setup.enableDynaTraceOnGUI = Boolean.parseBoolean(p.getProperty("enableDynaTraceOnGUI", "false").trim());
			setup.startCommandlineToolCmd = p.getProperty("startCommandlineToolCmd", "").trim();
		}
		return setup;
	}

	public boolean getEnableDynaTraceOnGUI() { return enableDynaTraceOnGUI; }

	public String getStartCommandlineToolCmd() { return startCommandlineToolCmd; }

}
