package syteto.prxutils;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Loads one plug-in class from its class file, with its own class loader so that a changed
 * class file can be loaded again. The plug-in object reports its type and GUI label by its
 * methods getPluginType() and getPluginName().
 */
public class GenericPluginClassLoader extends ClassLoader {

	private String className;
	private int pluginType = 0;
	private String pluginName;

	public GenericPluginClassLoader(File classFile) throws Exception {
		super(GenericPluginClassLoader.class.getClassLoader());
		byte[] classData = Files.readAllBytes(classFile.toPath());
		Class<?> pluginClass = defineClass(null, classData, 0, classData.length);
		className = pluginClass.getName();
		Object plugin = pluginClass.getDeclaredConstructor().newInstance();
		Method typeMethod = pluginClass.getMethod("getPluginType");
		pluginType = ((Number) typeMethod.invoke(plugin)).intValue();
		Method nameMethod = pluginClass.getMethod("getPluginName");
		pluginName = String.valueOf(nameMethod.invoke(plugin));
	}

	public String getClassName() {
		return className;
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
