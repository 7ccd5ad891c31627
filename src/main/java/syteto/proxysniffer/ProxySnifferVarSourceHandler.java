package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Registry of the var sources of a session, keyed by their unique key. Lists returned by the
 * get methods are sorted: sources by unique key, plug-ins by plug-in number, inline scripts by
 * execution priority and title.
 */
public class ProxySnifferVarSourceHandler extends Hashtable {

	public ProxySnifferVarSourceHandler() {
	}

	/* registers the source and returns it; a source already registered under the same key is kept and returned instead */
	public ProxySnifferVarSourceDataInstance addVarSource(ProxySnifferVarSourceDataInstance varSource) {
		ProxySnifferVarSourceDataInstance existing = getVarSource(varSource.getUniqueKey());
		if (existing != null) {
			return existing;
		}
		put(varSource.getUniqueKey(), varSource);
		return varSource;
	}

	public ProxySnifferVarSourceDataInstance getVarSource(String uniqueKey) {
		if (uniqueKey == null) {
			return null;
		}
		return (ProxySnifferVarSourceDataInstance) get(uniqueKey);
	}

	/* the recorded URL source of the data record, or null if no extractor uses its response */
	public ProxySnifferVarSourceRecordedUrl getRecordedUrlVarSource(long dataRecordId) {
		return (ProxySnifferVarSourceRecordedUrl) getVarSource(new ProxySnifferVarSourceRecordedUrl(dataRecordId).getUniqueKey());
	}

	public void removeVarSource(ProxySnifferVarSourceDataInstance varSource) {
		remove(varSource.getUniqueKey());
	}

	public void removeVarSource(String uniqueKey) {
		remove(uniqueKey);
	}

	/* all sources, sorted by unique key */
	public ProxySnifferVarSourceDataInstance[] getVarSources() {
		ProxySnifferVarSourceDataInstance[] sources = (ProxySnifferVarSourceDataInstance[]) values().toArray(new ProxySnifferVarSourceDataInstance[0]);
		Arrays.sort(sources, new Comparator<ProxySnifferVarSourceDataInstance>() {
			public int compare(ProxySnifferVarSourceDataInstance s1, ProxySnifferVarSourceDataInstance s2) {
				return s1.getUniqueKey().compareTo(s2.getUniqueKey());
			}
		});
		return sources;
	}

	/* the sources of one source type */
	public ProxySnifferVarSourceDataInstance[] getVarSources(int sourceType) {
		ProxySnifferVarSourceDataInstance[] sources = getVarSources();
		Vector<ProxySnifferVarSourceDataInstance> v = new Vector<ProxySnifferVarSourceDataInstance>();
		for (int i = 0; i < sources.length; i++) {
			if (sources[i].getSourceType() == sourceType) {
				v.addElement(sources[i]);
			}
		}
		return v.toArray(new ProxySnifferVarSourceDataInstance[0]);
	}

	/* the input files of one file scope */
	public ProxySnifferVarSourceTextfile[] getVarSourceTextfiles(int fileScope) {
		ProxySnifferVarSourceDataInstance[] sources = getVarSources(2);
		Vector<ProxySnifferVarSourceTextfile> v = new Vector<ProxySnifferVarSourceTextfile>();
		for (int i = 0; i < sources.length; i++) {
			if (((ProxySnifferVarSourceTextfile) sources[i]).getFileScope() == fileScope) {
				v.addElement((ProxySnifferVarSourceTextfile) sources[i]);
			}
		}
		return v.toArray(new ProxySnifferVarSourceTextfile[0]);
	}

	/* the input files read per iteration of the given inner loop */
	public ProxySnifferVarSourceTextfile[] getVarSourceTextfiles(String innerLoopUniqueKey) {
		ProxySnifferVarSourceTextfile[] textfiles = getVarSourceTextfiles(0);
		Vector<ProxySnifferVarSourceTextfile> v = new Vector<ProxySnifferVarSourceTextfile>();
		for (int i = 0; i < textfiles.length; i++) {
			if (textfiles[i].getInnerLoopUniqueKey().equals(innerLoopUniqueKey)) {
				v.addElement(textfiles[i]);
			}
		}
		return v.toArray(new ProxySnifferVarSourceTextfile[0]);
	}

	public ProxySnifferVarSourceInlineScript[] getInlineScripts(int execScope, long dataRecordId) {
		return getInlineScripts(new int[] { execScope }, dataRecordId);
	}

	/**
	 * The inline scripts of the given execution scopes. Scripts of a scope bound to a data record
	 * (a page or a URL) are returned only for that data record id.
	 */
	public ProxySnifferVarSourceInlineScript[] getInlineScripts(int[] execScopes, long dataRecordId) {
		ProxySnifferVarSourceDataInstance[] sources = getVarSources(6);
		Vector<ProxySnifferVarSourceInlineScript> v = new Vector<ProxySnifferVarSourceInlineScript>();
		for (int i = 0; i < sources.length; i++) {
			ProxySnifferVarSourceInlineScript script = (ProxySnifferVarSourceInlineScript) sources[i];
			for (int j = 0; j < execScopes.length; j++) {
				if (script.getExecScope() == execScopes[j] && (!script.isExecScopeBoundToDataRecordId() || script.getDataRecordId() == dataRecordId)) {
					v.addElement(script);
					break;
				}
			}
		}
		ProxySnifferVarSourceInlineScript[] scripts = v.toArray(new ProxySnifferVarSourceInlineScript[0]);
		Arrays.sort(scripts, new Comparator<ProxySnifferVarSourceInlineScript>() {
			public int compare(ProxySnifferVarSourceInlineScript s1, ProxySnifferVarSourceInlineScript s2) {
				int c = Integer.compare(s1.getExecPriority(), s2.getExecPriority());
				return (c != 0) ? c : s1.getInlineScriptTitle().compareToIgnoreCase(s2.getInlineScriptTitle());
			}
		});
		return scripts;
	}

	/* all load test plug-ins, by plug-in number */
	private ProxySnifferVarSourceLoadtestPlugin[] getPlugins() {
		ProxySnifferVarSourceDataInstance[] sources = getVarSources(5);
		ProxySnifferVarSourceLoadtestPlugin[] plugins = new ProxySnifferVarSourceLoadtestPlugin[sources.length];
		for (int i = 0; i < sources.length; i++) {
			plugins[i] = (ProxySnifferVarSourceLoadtestPlugin) sources[i];
		}
		Arrays.sort(plugins, new Comparator<ProxySnifferVarSourceLoadtestPlugin>() {
			public int compare(ProxySnifferVarSourceLoadtestPlugin p1, ProxySnifferVarSourceLoadtestPlugin p2) {
				return Integer.compare(p1.getPluginNr(), p2.getPluginNr());
			}
		});
		return plugins;
	}

	public ProxySnifferVarSourceLoadtestPlugin[] getPluginsByConstructScope(int constructScope) {
		ProxySnifferVarSourceLoadtestPlugin[] plugins = getPlugins();
		Vector<ProxySnifferVarSourceLoadtestPlugin> v = new Vector<ProxySnifferVarSourceLoadtestPlugin>();
		for (int i = 0; i < plugins.length; i++) {
			if (plugins[i].getConstructScope() == constructScope) {
				v.addElement(plugins[i]);
			}
		}
		return v.toArray(new ProxySnifferVarSourceLoadtestPlugin[0]);
	}

	public ProxySnifferVarSourceLoadtestPlugin[] getPluginsByExecutionScope(int execScope, boolean executedBefore) {
		ProxySnifferVarSourceLoadtestPlugin[] plugins = getPlugins();
		Vector<ProxySnifferVarSourceLoadtestPlugin> v = new Vector<ProxySnifferVarSourceLoadtestPlugin>();
		for (int i = 0; i < plugins.length; i++) {
			if (plugins[i].getExecScope() == execScope && plugins[i].isExecutedBefore() == executedBefore) {
				v.addElement(plugins[i]);
			}
		}
		return v.toArray(new ProxySnifferVarSourceLoadtestPlugin[0]);
	}

	/* the plug-ins executed before or after the URL with this data record id */
	public ProxySnifferVarSourceLoadtestPlugin[] getPluginsByUrlExecutionScope(long dataRecordId, boolean executedBefore) {
		ProxySnifferVarSourceLoadtestPlugin[] plugins = getPluginsByExecutionScope(5, executedBefore);
		Vector<ProxySnifferVarSourceLoadtestPlugin> v = new Vector<ProxySnifferVarSourceLoadtestPlugin>();
		for (int i = 0; i < plugins.length; i++) {
			if (plugins[i].getUrlDataRecordId() == dataRecordId) {
				v.addElement(plugins[i]);
			}
		}
		return v.toArray(new ProxySnifferVarSourceLoadtestPlugin[0]);
	}

	public ProxySnifferVarSourceLoadtestPlugin[] getPluginsByClassName(String pluginClassName) {
		ProxySnifferVarSourceLoadtestPlugin[] plugins = getPlugins();
		Vector<ProxySnifferVarSourceLoadtestPlugin> v = new Vector<ProxySnifferVarSourceLoadtestPlugin>();
		for (int i = 0; i < plugins.length; i++) {
			if (plugins[i].getPluginClassName().equals(pluginClassName)) {
				v.addElement(plugins[i]);
			}
		}
		return v.toArray(new ProxySnifferVarSourceLoadtestPlugin[0]);
	}

	/* numbers the plug-ins 1, 2, 3, ... keeping their order */
	public void renumberPlugins() {
		ProxySnifferVarSourceLoadtestPlugin[] plugins = getPlugins();
		for (int i = 0; i < plugins.length; i++) {
			plugins[i].setPluginNr(i + 1);
		}
	}

	/**
	 * Removes the recorded URL sources that no extractor of the var handler uses any more, and the
	 * user input fields whose var no longer exists.
	 */
	public void cleanup(ProxySnifferVarHandler varHandler) {
		HashMap<String, String> usedKeys = new HashMap<String, String>();
		ProxySnifferVar[] vars = varHandler.getVars();
		for (int i = 0; i < vars.length; i++) {
			ProxySnifferVarExtractorDataInstance[] extractors = vars[i].getVarExtractors();
			for (int j = 0; j < extractors.length; j++) {
				if (extractors[j].getVarSourceKey() != null) {
					usedKeys.put(extractors[j].getVarSourceKey(), extractors[j].getUniqueKey());
				}
			}
		}
		ProxySnifferVarSourceDataInstance[] sources = getVarSources();
		for (int i = 0; i < sources.length; i++) {
			if (sources[i].getSourceType() == 1 && !usedKeys.containsKey(sources[i].getUniqueKey())) {
				removeVarSource(sources[i]);
			}
			if (sources[i].getSourceType() == 3 && varHandler.getVar(((ProxySnifferVarSourceUserInputField) sources[i]).getVarName()) == null) {
				removeVarSource(sources[i]);
			}
		}
	}

	/* int count, then per source its source type and its own record */
	public void writeObject(DataOutputStream dos) throws IOException {
		ProxySnifferVarSourceDataInstance[] sources = getVarSources();
		dos.writeInt(sources.length);
		for (int i = 0; i < sources.length; i++) {
			dos.writeInt(sources[i].getSourceType());
			sources[i].writeObject(dos);
		}
	}

	public void readObject(DataInputStream dis) throws IOException {
		clear();
		int count = dis.readInt();
		for (int i = 0; i < count; i++) {
			ProxySnifferVarSourceDataInstance source = ProxySnifferVarSourceDataInstance.newInstance(dis.readInt());
			source.readObject(dis);
			put(source.getUniqueKey(), source);
		}
	}
}
