package syteto.prxutils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import syteto.utils.LoadtestExternalLocalResourcesDataRecord;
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
	private byte[] classData = null;
	private Object plugin = null;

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
			plugin = pluginClass.getDeclaredConstructor().newInstance();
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
		this.classData = code;
	}

	/**
	 * @return true if both plug-ins were defined from the same class code
	 */
	public static boolean hasSameBinaryClassData(GenericPluginClassLoader p1, GenericPluginClassLoader p2) {
		return Arrays.equals(p1.classData, p2.classData);
	}

	/**
	 * Loads a class from the external resources: an entry a/b/C.class of their jar and zip files,
	 * or a resource file C.class.
	 */
	@Override
	public Class<?> findClass(String name) throws ClassNotFoundException {
		String entryName = name.replace('.', '/') + ".class";
		LoadtestExternalLocalResourcesDataRecord[] resources = externalResources == null ? new LoadtestExternalLocalResourcesDataRecord[0] : externalResources.getLocalResources();
		for (int i = 0; i < resources.length; i++) {
			File file = new File(resources[i].getLocalFilePath());
			byte[] code = null;
			try {
				if (file.getName().toLowerCase().endsWith(".jar") || file.getName().toLowerCase().endsWith(".zip")) {
					try (ZipFile zip = new ZipFile(file)) {
						ZipEntry entry = zip.getEntry(entryName);
						if (entry != null) {
							code = zip.getInputStream(entry).readAllBytes();
						}
					}
				}
				else if (entryName.endsWith("/" + file.getName()) || entryName.equals(file.getName())) {
					code = Files.readAllBytes(file.toPath());
				}
			}
			catch (IOException ex) {
				// unreadable resource: try the next one
			}
			if (code != null) {
				return defineClass(name, code, 0, code.length);
			}
		}
		throw new ClassNotFoundException(name);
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

	// --- what the plug-in object tells by its own methods of the same names (defaults if it has none)

	private Object callPlugin(String methodName, Object defaultValue) {
		try {
			Object value = plugin.getClass().getMethod(methodName).invoke(plugin);
			return (value == null) ? defaultValue : value;
		}
		catch (NoSuchMethodException ex) {
			return defaultValue;
		}
		catch (ReflectiveOperationException ex) {
			throw new IllegalStateException(methodName + " of plug-in " + className + " failed", ex);
		}
	}

	public String[] getInputParameterLabels() {
		return (String[]) callPlugin("getInputParameterLabels", new String[0]);
	}

	public String[] getOutputParameterLabels() {
		return (String[]) callPlugin("getOutputParameterLabels", new String[0]);
	}

	/** the number of the first optional input parameter (from 0), -1 = all are mandatory */
	public int allowOptionalInputParameter() {
		return ((Number) callPlugin("allowOptionalInputParameter", Integer.valueOf(-1))).intValue();
	}

	/** the number of the first optional output parameter (from 0), -1 = all are mandatory */
	public int allowOptionalOutputParameter() {
		return ((Number) callPlugin("allowOptionalOutputParameter", Integer.valueOf(-1))).intValue();
	}

	public String getPluginDescription() {
		return String.valueOf(callPlugin("getPluginDescription", ""));
	}

	/** true if the plug-in acts on the recorder's var handler: it has a removeVarHandlerAction() */
	public boolean hasVarHandlerPluginInterface() {
		try {
			plugin.getClass().getMethod("removeVarHandlerAction");
			return true;
		}
		catch (NoSuchMethodException ex) {
			return false;
		}
	}

	/** lets the plug-in undo what it did to the recorder's var handler when it is removed */
	public void removeVarHandlerAction() {
		callPlugin("removeVarHandlerAction", null);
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
