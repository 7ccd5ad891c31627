/*
 * Keeps the loaded plug-ins in one volatile array that each scan replaces as a whole, so readers
 * go through a consistent snapshot without locking, while scanForPlugins is synchronized.
 * Activation, manual calls and the outline list all look plug-ins up in the current array, and the
 * sort helpers order a caller's array by execution position.
 */
package syteto.proxysniffer;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

import org.apache.logging.log4j.Level;

import syteto.utils.MD5;

/**
 * Finds, holds and calls the recorder plug-ins: the classes in the recorder's working directory
 * (default package) that implement ProxyRecorderPluginInterface. A rescan loads the class files
 * anew; a plug-in keeps its active state over rescans, a new one starts with its default.
 */
public class ProxyRecorderPluginHandler {

	private static final File pluginDirectory = new File(System.getProperty("user.dir"));
	private static volatile boolean writeDebugInfo = false;
	private static volatile ProxyRecorderPluginInstance[] plugins = new ProxyRecorderPluginInstance[0];

	public static boolean isWriteDebugInfo() {
		return writeDebugInfo;
	}

	public static void setWriteDebugInfo(boolean writeDebugInfo) {
		ProxyRecorderPluginHandler.writeDebugInfo = writeDebugInfo;
	}

	public static synchronized void scanForPlugins() {
		// Active flags of the current plug-ins by class name, so a rescan keeps what was switched
		// on or off.
		HashMap<String, Boolean> activeState = new HashMap<String, Boolean>();
		for (ProxyRecorderPluginInstance instance : plugins)
			activeState.put(instance.getPluginObject().getClass().getName(), instance.isActive());

		Vector<ProxyRecorderPluginInstance> found = new Vector<ProxyRecorderPluginInstance>();
		File[] files = pluginDirectory.listFiles();
		if (files != null) {
			// Sorting by path makes plug-ins load in file-name order, and because the sorts below
			// are stable this order also settles ties between equal execution positions.
			Arrays.sort(files);
			try {
				// A fresh loader per scan loads changed class files again. Its parent is this
				// class's loader, so the plug-in interface is the same Class object and
				// isAssignableFrom can match.
				URLClassLoader loader = new URLClassLoader(new URL[] { pluginDirectory.toURI().toURL() }, ProxyRecorderPluginHandler.class.getClassLoader());
				for (File file : files) {
					String name = file.getName();
					// Skips directories, non-class files, and nested or anonymous classes, whose
					// file names contain '$'.
					if (!file.isFile() || !name.endsWith(".class") || (name.indexOf('$') >= 0))
						continue;
					String className = name.substring(0, name.length() - ".class".length());
					try {
						// With false, static initializers are not run just for the type check;
						// they run when the constructor is called below.
						Class<?> pluginClass = Class.forName(className, false, loader);
						if (!ProxyRecorderPluginInterface.class.isAssignableFrom(pluginClass) || pluginClass.isInterface())
							continue;
						ProxyRecorderPluginInterface plugin = (ProxyRecorderPluginInterface) pluginClass.getDeclaredConstructor().newInstance();
						Boolean active = activeState.get(className);
						// For example, a new plug-in with isDefaultActive true and
						// isAllowManualCallOnly true starts inactive.
						if (active == null)
							active = plugin.isDefaultActive() && !plugin.isAllowManualCallOnly();
						found.add(new ProxyRecorderPluginInstance(plugin, new MD5(Files.readAllBytes(file.toPath())).toString(), active));
						if (writeDebugInfo)
							Stdout.log("recorder plug-in " + className + " loaded, active = " + active);
					} catch (Throwable t) {
						if (writeDebugInfo)
							Stdout.log(Level.WARN, "class " + className + " is no recorder plug-in", t);
					}
				}
			} catch (Exception e) {
				Stdout.log(Level.ERROR, "scan for recorder plug-ins failed", e);
			}
		}
		// Set only after the loop. If listFiles returned null or the loader failed, the array
		// holds only what was found before that, possibly nothing.
		plugins = found.toArray(new ProxyRecorderPluginInstance[0]);
	}

	private static ProxyRecorderPluginInstance getPlugin(String className) {
		for (ProxyRecorderPluginInstance instance : plugins) {
			if (instance.getPluginObject().getClass().getName().equals(className))
				return instance;
		}
		return null;
	}

	/**
	 * @return a new array of the active plug-ins (callers sort it)
	 */
	public static ProxyRecorderPluginInstance[] getActiveRecorderPlugins() {
		Vector<ProxyRecorderPluginInstance> active = new Vector<ProxyRecorderPluginInstance>();
		for (ProxyRecorderPluginInstance instance : plugins) {
			if (instance.isActive())
				active.add(instance);
		}
		return active.toArray(new ProxyRecorderPluginInstance[0]);
	}

	public static ProxyRecorderPluginOutlineInfo[] getAllOutlineInfo() {
		// The local copy makes the length and the elements come from the same array, even if a
		// scan replaces it meanwhile.
		ProxyRecorderPluginInstance[] all = plugins;
		ProxyRecorderPluginOutlineInfo[] infos = new ProxyRecorderPluginOutlineInfo[all.length];
		for (int i = 0; i < all.length; i++)
			infos[i] = new ProxyRecorderPluginOutlineInfo(all[i]);
		return infos;
	}

	/**
	 * @return false if there is no such plug-in, or if it is to be activated but allows manual calls only
	 */
	public static boolean setPluginActive(String className, boolean active) {
		ProxyRecorderPluginInstance instance = getPlugin(className);
		// For a known plug-in, deactivation always succeeds; only activation is refused for a
		// manual-only plug-in.
		if ((instance == null) || (active && instance.getPluginObject().isAllowManualCallOnly()))
			return false;
		instance.setActive(active);
		return true;
	}

	/**
	 * @return null on success, otherwise the error message
	 */
	public static String executeManualCall(String className, String[] arguments) {
		ProxyRecorderPluginInstance instance = getPlugin(className);
		if (instance == null)
			return "recorder plug-in " + className + " not found";
		ProxyRecorderPluginInterface plugin = instance.getPluginObject();
		if (!plugin.isAllowManualCall() && !plugin.isAllowManualCallOnly())
			return "recorder plug-in " + className + " does not allow manual calls";
		try {
			if (writeDebugInfo)
				Stdout.log("manual call of recorder plug-in " + className);
			// Null arguments are passed on as an empty array.
			return plugin.manualCall(ProxySniffer.getProxyRecorderContext(), (arguments == null) ? new String[0] : arguments);
		} catch (Throwable t) {
			Stdout.log(Level.ERROR, "manual call of recorder plug-in " + className + " failed", t);
			// Any failure, errors included, is returned as the throwable's text rather than
			// thrown.
			return t.toString();
		}
	}

	public static void sortByHighExecutionPositionFirst(ProxyRecorderPluginInstance[] instances) {
		sort(instances, -1);
	}

	public static void sortByLowExecutionPositionFirst(ProxyRecorderPluginInstance[] instances) {
		sort(instances, 1);
	}

	private static void sort(ProxyRecorderPluginInstance[] instances, final int direction) {
		Arrays.sort(instances, new Comparator<ProxyRecorderPluginInstance>() {
			@Override
			public int compare(ProxyRecorderPluginInstance o1, ProxyRecorderPluginInstance o2) {
				// Integer.compare avoids the overflow a subtraction could cause, and direction -1
				// reverses the order. For example, positions 10, 50, 30 sort to 50, 30, 10 for
				// high first and to 10, 30, 50 for low first.
				return direction * Integer.compare(o1.getPluginObject().getExecutionPosition(), o2.getPluginObject().getExecutionPosition());
			}
		});
	}
}
