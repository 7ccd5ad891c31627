package syteto.webadmininterface;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import syteto.prxutils.GenericPluginClassLoader;

/**
 * One plug-in found by PluginList: its class file and the loaded plug-in class.
 */
public class PluginListElement {

	private File pluginFile;
	private GenericPluginClassLoader pluginClassLoader;

	public PluginListElement(File pluginFile, GenericPluginClassLoader pluginClassLoader) {
		this.pluginFile = pluginFile;
		this.pluginClassLoader = pluginClassLoader;
	}

	public File getPluginFile() {
		return pluginFile;
	}

	public GenericPluginClassLoader getPluginClassLoader() {
		return pluginClassLoader;
	}

	/**
	 * Sorts by the plug-ins' GUI label, ignoring case.
	 */
	public static void sortByPluginName(PluginListElement[] elements) {
		Arrays.sort(
			elements,
			new Comparator<PluginListElement>() {
				public int compare(PluginListElement e1, PluginListElement e2) {
					return e1.getPluginClassLoader().getPluginName().compareToIgnoreCase(e2.getPluginClassLoader().getPluginName());
				}
			}
		);
	}

}
