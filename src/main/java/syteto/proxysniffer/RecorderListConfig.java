package syteto.proxysniffer;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Common part of the recorder's host, URL and URL regex black- and whitelists: the entries in
 * their order, their text form (one entry per line, for blacklists followed by the action
 * "abort", "webbugimage" or an HTTP status code; empty lines and lines starting with # are
 * skipped), their JSON form (as the REST API returns it) and their stream form.
 */
public abstract class RecorderListConfig<K> {

	// entry -> action (null for whitelists)
	protected LinkedHashMap<K, RecorderBlacklistAction> entries = new LinkedHashMap<K, RecorderBlacklistAction>();

	// --- what the concrete list defines

	/** key of the JSON array */
	protected abstract String getJsonName();

	/** true for blacklists: each entry has an action */
	protected abstract boolean hasActions();

	/** converts the text of an entry to its key */
	protected abstract K toKey(String entry);

	/** does the entry match the host or URL? */
	protected abstract boolean matches(K key, String value);

	// --- parsing

	protected void parseLines(String[] lines) {
		LinkedHashMap<K, RecorderBlacklistAction> newEntries = new LinkedHashMap<K, RecorderBlacklistAction>();
		for (String line : lines) {
			String text = line.trim();
			if ((text.length() == 0) || text.startsWith("#"))
				continue;
			if (!hasActions()) {
				newEntries.put(toKey(text), null);
				continue;
			}
			int split = Math.max(text.lastIndexOf(' '), text.lastIndexOf('\t'));
			if (split < 0)
				throw new IllegalArgumentException("blacklist entry without action: " + text);
			newEntries.put(toKey(text.substring(0, split).trim()), RecorderBlacklistAction.parse(text.substring(split + 1)));
		}
		entries = newEntries;
	}

	protected void parseJson(String json) {
		JSONArray array = new JSONObject(json).getJSONArray(getJsonName());
		String[] lines = new String[array.length()];
		for (int i = 0; i < array.length(); i++) {
			if (hasActions()) {
				JSONObject item = array.getJSONObject(i);
				String entry = JSONObject.getNames(item)[0];
				lines[i] = entry + " " + item.get(entry);
			} else {
				lines[i] = array.getString(i);
			}
		}
		parseLines(lines);
	}

	/**
	 * The list in its text form.
	 */
	public String[] toTextLines() {
		Vector<String> lines = new Vector<String>();
		for (Map.Entry<K, RecorderBlacklistAction> entry : entries.entrySet()) {
			String line = entry.getKey().toString();
			if (entry.getValue() != null)
				line += " " + entry.getValue().getBlacklistActionString();
			lines.add(line);
		}
		return lines.toArray(new String[0]);
	}

	// --- matching

	/**
	 * The first entry that matches the host or URL, or null.
	 */
	protected K findEntry(String value) {
		if (value == null)
			return null;
		for (K key : entries.keySet()) {
			if (matches(key, value))
				return key;
		}
		return null;
	}

	/**
	 * A host entry matches the host itself and its subdomains, ignoring case and a port.
	 */
	protected static boolean hostMatches(String entry, String host) {
		String h = host.trim().toLowerCase();
		int colon = h.indexOf(':');
		if ((colon >= 0) && (h.indexOf(':', colon + 1) < 0))
			h = h.substring(0, colon);
		return h.equals(entry) || h.endsWith("." + entry);
	}

	/**
	 * A URL entry matches every URL that starts with it, ignoring case.
	 */
	protected static boolean urlMatches(String entry, String url) {
		return url.regionMatches(true, 0, entry, 0, entry.length());
	}

	// --- files and streams

	/**
	 * Reads the list from a file in its text form. A missing file leaves the list empty.
	 */
	public void readFromFile(File file) throws IOException {
		if (!file.exists())
			return;
		Vector<String> lines = new Vector<String>();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = in.readLine()) != null)
				lines.add(line);
		} finally {
			in.close();
		}
		parseLines(lines.toArray(new String[0]));
	}

	public void writeObject(DataOutputStream out) throws IOException {
		ObjectTransfer.writeObjectStringArray(out, toTextLines());
	}

	public void readObject(DataInputStream in) throws IOException {
		String[] lines = ObjectTransfer.readObjectStringArray(in);
		parseLines(lines == null ? new String[0] : lines);
	}

	/**
	 * Logs the list, each line preceded by the prefix (null = none).
	 */
	public void dumpConfig(String prefix) {
		String p = (prefix == null) ? "" : prefix;
		Stdout.log(p + "recorder " + getJsonName().substring("Recorder".length()) + " (" + entries.size() + " entries):");
		for (String line : toTextLines())
			Stdout.log(p + "  " + line);
	}
}
