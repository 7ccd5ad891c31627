package syteto.webadmininterface;

import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;

/**
 * What the project navigator's action "storeNewFile" stores: a file that a weblet of this web
 * admin serves (context type 1: downloaded by a GET of its hyperlink) under a proposed file name,
 * with the options what to do after saving. The context travels as one URL parameter
 * (getObjectString / setObjectString).
 */
public class DirectoryNavigatorStoreContext {

	private int contextType = 0;
	private String proposedFilename = "";
	private String hyperlink = "";
	private boolean createLoadtestPluginClasses = false;
	private boolean loadProxyDataDump = false;
	private int loadProxyDataDumpTarget = 0;		// 0 = project navigator, 1 and 2 = main menu
	private String specialCompileMessage = null;

	public DirectoryNavigatorStoreContext() {
	}

	/**
	 * @param hyperlink the path (with query) of the weblet that delivers the file's content
	 */
	public DirectoryNavigatorStoreContext(String proposedFilename, String hyperlink) {
		this.contextType = 1;
		this.proposedFilename = proposedFilename;
		this.hyperlink = hyperlink;
	}

	public String getObjectString() {
		return Base64Encoder.encodeForCGI(contextType + "\t" + proposedFilename + "\t" + hyperlink + "\t" + createLoadtestPluginClasses + "\t"
				+ loadProxyDataDump + "\t" + loadProxyDataDumpTarget + "\t" + (specialCompileMessage == null ? "" : specialCompileMessage));
	}

	/**
	 * Reads a context written by getObjectString; a missing or malformed string gives context type 0
	 * (nothing to store).
	 */
	public void setObjectString(String objectString) {
		String[] v = objectString == null ? new String[0] : Base64Decoder.decodeForCGI(objectString).split("\t", -1);
		if (v.length != 7) {
			contextType = 0;
			return;
		}
		contextType = Integer.parseInt(v[0]);
		proposedFilename = v[1];
		hyperlink = v[2];
		createLoadtestPluginClasses = Boolean.parseBoolean(v[3]);
		loadProxyDataDump = Boolean.parseBoolean(v[4]);
		loadProxyDataDumpTarget = Integer.parseInt(v[5]);
		specialCompileMessage = v[6].length() == 0 ? null : v[6];
	}

	public int getContextType() { return contextType; }

	public String getProposedFilename() { return proposedFilename; }

	public String getHyperlink() { return hyperlink; }

	public boolean createLoadtestPluginClasses() { return createLoadtestPluginClasses; }

	public boolean loadProxyDataDump() { return loadProxyDataDump; }

	public int getLoadProxyDataDumpTarget() { return loadProxyDataDumpTarget; }

	public String getSpecialCompileMessage() { return specialCompileMessage; }

}
