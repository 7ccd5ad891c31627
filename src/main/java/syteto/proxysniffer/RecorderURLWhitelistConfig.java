package syteto.proxysniffer;

/**
 * The recorder's URL whitelist: an entry matches every URL that starts with it (ignoring case)
 * and overrides a hit on the URL blacklist.
 */
public class RecorderURLWhitelistConfig extends RecorderListConfig<String> {

	public RecorderURLWhitelistConfig() {
	}

	/** from the JSON form {"RecorderURLWhitelist":["url", ...]} */
	public RecorderURLWhitelistConfig(String json) {
		parseJson(json);
	}

	/** from the text form, one URL per line */
	public RecorderURLWhitelistConfig(String[] lines) {
		parseLines(lines);
	}

	@Override
	protected String getJsonName() {
		return "RecorderURLWhitelist";
	}

	@Override
	protected boolean hasActions() {
		return false;
	}

	@Override
	protected String toKey(String entry) {
		return entry;
	}

	@Override
	protected boolean matches(String key, String url) {
		return urlMatches(key, url);
	}

	public String[] getWhitelist() {
		return entries.keySet().toArray(new String[0]);
	}

	public int getWhitelistSize() {
		return entries.size();
	}

	public boolean isInWhitelist(String url) {
		return findEntry(url) != null;
	}
}
