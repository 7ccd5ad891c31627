package syteto.webadmininterface;

import java.io.File;
import java.util.Properties;

import org.apache.logging.log4j.Level;

import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.Stdout;
import syteto.utils.Lib;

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
		Properties p;
		try {
			p = Lib.readPropertiesFile(new File(ProxySnifferSettings.getRuntimeDataDirectory() + SETUP_FILE));
		}
		catch (Exception ex) {
			Stdout.log(Level.ERROR, "unable to read " + SETUP_FILE, ex);
			return setup;
		}
		setup.enableDynaTraceOnGUI = Boolean.parseBoolean(p.getProperty("enableDynaTraceOnGUI", "false").trim());
		setup.startCommandlineToolCmd = p.getProperty("startCommandlineToolCmd", "").trim();
		return setup;
	}

	public boolean getEnableDynaTraceOnGUI() { return enableDynaTraceOnGUI; }

	public String getStartCommandlineToolCmd() { return startCommandlineToolCmd; }

}
