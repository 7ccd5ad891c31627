package syteto.proxysniffer;

/**
 * A loaded recorder plug-in: its object, the MD5 of its class file and whether it is active.
 */
public class ProxyRecorderPluginInstance {

	private ProxyRecorderPluginInterface pluginObject;
	private String classMD5;
	private volatile boolean active;

	public ProxyRecorderPluginInstance(ProxyRecorderPluginInterface pluginObject, String classMD5, boolean active) {
		this.pluginObject = pluginObject;
		this.classMD5 = classMD5;
		this.active = active;
	}

	public ProxyRecorderPluginInterface getPluginObject() {
		return pluginObject;
	}

	public String getClassMD5() {
		return classMD5;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
