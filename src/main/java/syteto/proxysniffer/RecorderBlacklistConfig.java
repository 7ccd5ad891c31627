package syteto.proxysniffer;

import java.util.HashMap;

/**
 * The recorder's host blacklist: an entry matches the host and its subdomains.
 */
public class RecorderBlacklistConfig extends RecorderListConfig<String> {

	public RecorderBlacklistConfig() {
	}

	/** from the JSON form {"RecorderBlacklist":[{"host":"action"}, ...]} */
	public RecorderBlacklistConfig(String json) {
		parseJson(json);
	}

	/** from the text form, one "host action" per line */
	public RecorderBlacklistConfig(String[] lines) {
		parseLines(lines);
	}

	@Override
	protected String getJsonName() {
		return "RecorderBlacklist";
	}

	@Override
	protected boolean hasActions() {
		return true;
	}

	@Override
	protected String toKey(String entry) {
		return entry.toLowerCase();
	}

	@Override
	protected boolean matches(String key, String host) {
		return hostMatches(key, host);
	}

	public HashMap<String, RecorderBlacklistAction> getBlacklistMap() {
		return new HashMap<String, RecorderBlacklistAction>(entries);
	}

	public int getBlacklistSize() {
		return entries.size();
	}

	/**
	 * The action for the host: that of the first matching entry, otherwise "none" (action 0).
	 */
	public RecorderBlacklistAction getBlacklistAction(String host) {
		String key = findEntry(host);
		return (key == null) ? new RecorderBlacklistAction() : entries.get(key);
	}
}
