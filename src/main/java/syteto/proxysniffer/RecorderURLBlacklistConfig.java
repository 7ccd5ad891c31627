package syteto.proxysniffer;

import java.util.HashMap;

/**
 * The recorder's URL blacklist: an entry matches every URL that starts with it (ignoring case).
 */
public class RecorderURLBlacklistConfig extends RecorderListConfig<String> {

	public RecorderURLBlacklistConfig() {
	}

	/** from the JSON form {"RecorderURLBlacklist":[{"url":"action"}, ...]} */
	public RecorderURLBlacklistConfig(String json) {
		parseJson(json);
	}

	/** from the text form, one "url action" per line */
	public RecorderURLBlacklistConfig(String[] lines) {
		parseLines(lines);
	}

	@Override
	protected String getJsonName() {
		return "RecorderURLBlacklist";
	}

	@Override
	protected boolean hasActions() {
		return true;
	}

	@Override
	protected String toKey(String entry) {
		return entry;
	}

	@Override
	protected boolean matches(String key, String url) {
		return urlMatches(key, url);
	}

	public HashMap<String, RecorderBlacklistAction> getBlacklistMap() {
		return new HashMap<String, RecorderBlacklistAction>(entries);
	}

	public int getBlacklistSize() {
		return entries.size();
	}

	/**
	 * The action for the URL: that of the first matching entry, otherwise "none" (action 0).
	 */
	public RecorderBlacklistAction getBlacklistAction(String url) {
		String key = findEntry(url);
		return (key == null) ? new RecorderBlacklistAction() : entries.get(key);
	}
}
