package syteto.prxutils;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;

import syteto.utils.LoadtestExternalResources;

/**
 * Class loader of one plug-in class, given by its class code (so that a changed plug-in can be
 * loaded again by a new loader). The plug-in object reports its type and GUI label by its
 * methods getPluginType() and getPluginName().
 */
public class GenericPluginClassLoader extends ClassLoader {

	private LoadtestExternalResources externalResources;
	private String className = null;
	private long fileLastModified = 0;
	private int pluginType = 0;
	private String pluginName = null;

	/**
	 * @param externalResources the resources of the load test that the plug-in belongs to
	 */
	public GenericPluginClassLoader(LoadtestExternalResources externalResources) {
		super(GenericPluginClassLoader.class.getClassLoader());
		this.externalResources = externalResources;
	}

	/**
	 * Defines the plug-in class from its code and asks a plug-in object for its type and GUI
	 * label. Throws an unchecked exception or error when the code is no plug-in class.
	 */
	public void defineClass(String className, byte[] code, long fileLastModified) {
		Class<?> pluginClass = defineClass(className, code, 0, code.length);
		try {
			Object plugin = pluginClass.getDeclaredConstructor().newInstance();
			Method typeMethod = pluginClass.getMethod("getPluginType");
			Method nameMethod = pluginClass.getMethod("getPluginName");
			pluginType = ((Number) typeMethod.invoke(plugin)).intValue();
			pluginName = String.valueOf(nameMethod.invoke(plugin));
		}
		catch (ReflectiveOperationException ex) {
			throw new IllegalArgumentException(className + " is no plug-in class", ex);
		}
		this.className = pluginClass.getName();
		this.fileLastModified = fileLastModified;
	}

	public String getClassName() {
		return className;
	}

	public long getFileLastModified() {
		return fileLastModified;
	}

	public int getPluginType() {
		return pluginType;
	}

	public String getPluginName() {
		return pluginName;
	}

	/**
	 * Sorts by GUI label, ignoring case.
	 */
	public static void sortByPluginName(GenericPluginClassLoader[] plugins) {
		Arrays.sort(
			plugins,
			new Comparator<GenericPluginClassLoader>() {
				public int compare(GenericPluginClassLoader p1, GenericPluginClassLoader p2) {
					return p1.getPluginName().compareToIgnoreCase(p2.getPluginName());
				}
			}
		);
	}

}
