package syteto.webadmininterface;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import syteto.proxysniffer.ProxySnifferVarSourceDataInstance;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarSourceLoadtestPlugin;
import syteto.utils.LoadtestExternalResources;

/**
 * Compares the load test plug-ins of a recorded session with the class files of the same name in
 * the Plugins directory: a class file whose code differs is an update of the plug-in.
 */
public class CheckUpdatedLoadtestPlugins
{
	private Vector updates = new Vector();    // Object[] { var source, new code, last modified }

	public CheckUpdatedLoadtestPlugins(ProxySnifferVarSourceHandler varSourceHandler, LoadtestExternalResources externalResources)
	{
		PluginListElement[] files = new PluginList(externalResources).getPluginList();
		ProxySnifferVarSourceDataInstance[] plugins = varSourceHandler.getVarSources(5);
		for (int i = 0; i < plugins.length; i++) {
			ProxySnifferVarSourceLoadtestPlugin plugin = (ProxySnifferVarSourceLoadtestPlugin) plugins[i];
			for (int k = 0; k < files.length; k++) {
				if (!files[k].getPluginClassLoader().getClassName().equals(plugin.getPluginClassName())) continue;
				try {
					byte[] code = Files.readAllBytes(files[k].getPluginFile().toPath());
					if (!Arrays.equals(code, plugin.getPluginCode()))
						updates.addElement(new Object[] { plugin, code, Long.valueOf(files[k].getPluginFile().lastModified()) });
				}
				catch (IOException ex) {
					// file gone meanwhile: no update
				}
				break;
			}
		}
	}

	public boolean needUpdate()
	{
		return updates.size() > 0;
	}

	/** puts the code of the updated plug-in files into the var source handler */
	public static void doVarSourceHandlerUpdate(ProxySnifferVarSourceHandler varSourceHandler, LoadtestExternalResources externalResources)
	{
		Vector updates = new CheckUpdatedLoadtestPlugins(varSourceHandler, externalResources).updates;
		for (int i = 0; i < updates.size(); i++) {
			Object[] update = (Object[]) updates.elementAt(i);
			((ProxySnifferVarSourceLoadtestPlugin) update[0]).setPluginCode((byte[]) update[1], ((Long) update[2]).longValue());
		}
	}
}
