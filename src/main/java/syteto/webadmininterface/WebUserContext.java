package syteto.webadmininterface;

/**
 * What the GUI remembers per web user between requests (see WebUserContextFilter).
 */
public class WebUserContext {

	private String currentProjectDirectory = null;

	/**
	 * The directory last opened in the project navigator, or null.
	 */
	public String getCurrentProjectDirectory() {
		return currentProjectDirectory;
	}

	public void setCurrentProjectDirectory(String currentProjectDirectory) {
		this.currentProjectDirectory = currentProjectDirectory;
	}

}
