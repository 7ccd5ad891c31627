package syteto.webadmininterface;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import syteto.prxutils.GenericPluginClassLoader;
import syteto.utils.LoadtestExternalResources;

/**
 * The plug-ins of the Plugins directory tree below MyTests: every class file (inner classes
 * excepted) that loads as a plug-in class of the default package, named by its file name. Class
 * files that are no plug-in are left out.
 */
public class PluginList {

	private LoadtestExternalResources externalResources;
	private Vector<PluginListElement> pluginList = new Vector<PluginListElement>();

	public PluginList(LoadtestExternalResources externalResources) {
		this.externalResources = externalResources;
		File pluginDir = new File(WebAdmin.getMyTestsPath() + WebAdmin.fileSeparator + WebAdmin.PLUGINDIR);
		scanDirectory(pluginDir);
	}

	private void scanDirectory(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				scanDirectory(files[i]);
			}
			else if (files[i].getName().endsWith(".class") && files[i].getName().indexOf('$') < 0) {
				try {
					String name = files[i].getName();
					GenericPluginClassLoader loader = new GenericPluginClassLoader(externalResources);
					loader.defineClass(name.substring(0, name.length() - ".class".length()), Files.readAllBytes(files[i].toPath()), files[i].lastModified());
					pluginList.addElement(new PluginListElement(files[i], loader));
				}
				catch (Throwable th) {
					// not a plug-in
				}
			}
		}
	}

	public PluginListElement[] getPluginList() {
		return pluginList.toArray(new PluginListElement[0]);
	}

	/**
	 * @return the Java class names that more than one plug-in file has, each with its plug-ins (a
	 * Vector of PluginListElement)
	 */
	public HashMap<String, Vector<PluginListElement>> getDuplicatedClassNameMap() {
		return getDuplicatedMap(false);
	}

	/**
	 * @return the GUI labels (getPluginName) that more than one plug-in has, each with its plug-ins
	 */
	public HashMap<String, Vector<PluginListElement>> getDuplicatedPluginNameMap() {
		return getDuplicatedMap(true);
	}

	private HashMap<String, Vector<PluginListElement>> getDuplicatedMap(boolean byPluginName) {
		HashMap<String, Vector<PluginListElement>> map = new HashMap<String, Vector<PluginListElement>>();
		for (PluginListElement e : pluginList) {
			String key = byPluginName ? e.getPluginClassLoader().getPluginName() : e.getPluginClassLoader().getClassName();
			if (!map.containsKey(key)) {
				map.put(key, new Vector<PluginListElement>());
			}
			map.get(key).addElement(e);
		}
		for (Iterator<Vector<PluginListElement>> it = map.values().iterator(); it.hasNext(); ) {
			if (it.next().size() < 2) {
				it.remove();
			}
		}
		return map;
	}

}
