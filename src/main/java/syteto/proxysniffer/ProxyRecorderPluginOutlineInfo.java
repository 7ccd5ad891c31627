/*
 * Copies a loaded plug-in's flags, position, argument descriptors and descriptions into a plain
 * value object. That object can be listed, sorted by class name, printed as console text, or
 * written to a data stream. On the other side it is rebuilt through the no-argument constructor
 * and readObject.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * What the recorder tells its clients about a loaded recorder plug-in.
 */
public class ProxyRecorderPluginOutlineInfo {

	private String className;
	private String classMD5;
	private boolean active;
	private boolean defaultActive;
	private int executionPosition;
	private boolean allowManualCall;
	private boolean allowManualCallOnly;
	/**
	 * Starts as an empty array, and no code in this class sets it to null, so getInfoText and
	 * writeObject loop over it without a check; a plug-in that returns null leaves it empty.
	 */
	private ProxyRecorderPluginArgumentDescriptor[] manualCallArgumentDescriptors = new ProxyRecorderPluginArgumentDescriptor[0];
	private String description;
	private String extendedHTMLDescription;

	/**
	 * Used before readObject fills the fields from a stream.
	 */
	public ProxyRecorderPluginOutlineInfo() {
	}

	public ProxyRecorderPluginOutlineInfo(ProxyRecorderPluginInstance instance) {
		ProxyRecorderPluginInterface plugin = instance.getPluginObject();
		className = plugin.getClass().getName();
		classMD5 = instance.getClassMD5();
		// This is a snapshot, so later activation changes on the instance do not show here.
		active = instance.isActive();
		defaultActive = plugin.isDefaultActive();
		executionPosition = plugin.getExecutionPosition();
		allowManualCall = plugin.isAllowManualCall();
		allowManualCallOnly = plugin.isAllowManualCallOnly();
		if (plugin.getManualCallArgumentDescriptors() != null)
			manualCallArgumentDescriptors = plugin.getManualCallArgumentDescriptors();
		description = plugin.getDescription();
		extendedHTMLDescription = plugin.getExtendedHTMLDescription();
	}

	public String getClassName() { return className; }
	public String getClassMD5() { return classMD5; }
	public boolean isActive() { return active; }
	public boolean isDefaultActive() { return defaultActive; }
	public int getExecutionPosition() { return executionPosition; }
	public boolean isAllowManualCall() { return allowManualCall; }
	public boolean isAllowManualCallOnly() { return allowManualCallOnly; }
	public ProxyRecorderPluginArgumentDescriptor[] getManualCallArgumentDescriptors() { return manualCallArgumentDescriptors; }
	public String getDescription() { return description; }
	public String getExtendedHTMLDescription() { return extendedHTMLDescription; }

	/**
	 * The plug-in as shown on a console.
	 */
	public String getInfoText() {
		StringBuilder text = new StringBuilder();
		text.append(className).append(" (").append(active ? "active" : "inactive").append(", execution position ").append(executionPosition);
		// When a plug-in reports both flags, manual-only is the one shown.
		if (allowManualCallOnly)
			text.append(", manual call only");
		else if (allowManualCall)
			text.append(", manual call allowed");
		// Example: "P (active, execution position 10, manual call allowed)", then CRLF, three
		// spaces and the description, followed by one indented line like that for each argument.
		text.append(")\r\n   ").append(description);
		for (int i = 0; i < manualCallArgumentDescriptors.length; i++)
			text.append("\r\n   argument[" + i + "] = " + manualCallArgumentDescriptors[i].getLabel() + " (default: " + manualCallArgumentDescriptors[i].getDefaultValue() + ")");
		return text.toString();
	}

	public static void sortByClassName(ProxyRecorderPluginOutlineInfo[] infos) {
		Arrays.sort(infos, new Comparator<ProxyRecorderPluginOutlineInfo>() {
			@Override
			public int compare(ProxyRecorderPluginOutlineInfo o1, ProxyRecorderPluginOutlineInfo o2) {
				// String.compareTo is case-sensitive, so upper-case names sort before lower-case
				// ones.
				return o1.getClassName().compareTo(o2.getClassName());
			}
		});
	}

	public void writeObject(DataOutputStream out) throws IOException {
		ObjectTransfer.writeObjectString(out, className);
		ObjectTransfer.writeObjectString(out, classMD5);
		out.writeBoolean(active);
		out.writeBoolean(defaultActive);
		out.writeInt(executionPosition);
		out.writeBoolean(allowManualCall);
		out.writeBoolean(allowManualCallOnly);
		// The count is written first so that readObject can size the array before it reads the
		// label and default pairs.
		out.writeInt(manualCallArgumentDescriptors.length);
		for (ProxyRecorderPluginArgumentDescriptor descriptor : manualCallArgumentDescriptors) {
			ObjectTransfer.writeObjectString(out, descriptor.getLabel());
			ObjectTransfer.writeObjectString(out, descriptor.getDefaultValue());
		}
		ObjectTransfer.writeObjectString(out, description);
		ObjectTransfer.writeObjectString(out, extendedHTMLDescription);
	}

	public void readObject(DataInputStream in) throws IOException {
		className = ObjectTransfer.readObjectString(in);
		classMD5 = ObjectTransfer.readObjectString(in);
		// The order must match writeObject exactly. Changing either method without the other makes
		// every later field read out of place.
		active = in.readBoolean();
		defaultActive = in.readBoolean();
		executionPosition = in.readInt();
		allowManualCall = in.readBoolean();
		allowManualCallOnly = in.readBoolean();
		manualCallArgumentDescriptors = new ProxyRecorderPluginArgumentDescriptor[in.readInt()];
		for (int i = 0; i < manualCallArgumentDescriptors.length; i++)
			manualCallArgumentDescriptors[i] = new ProxyRecorderPluginArgumentDescriptor(ObjectTransfer.readObjectString(in), ObjectTransfer.readObjectString(in));
		description = ObjectTransfer.readObjectString(in);
		extendedHTMLDescription = ObjectTransfer.readObjectString(in);
	}
}
