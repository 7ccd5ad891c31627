package syteto.proxysniffer;

/**
 * Describes one argument of the manual call of a recorder plug-in: its label and default value.
 */
public class ProxyRecorderPluginArgumentDescriptor {

	private String label;
	private String defaultValue;

	public ProxyRecorderPluginArgumentDescriptor(String label, String defaultValue) {
		this.label = label;
		this.defaultValue = defaultValue;
	}

	public String getLabel() {
		return label;
	}

	public String getDefaultValue() {
		return defaultValue;
	}
}
