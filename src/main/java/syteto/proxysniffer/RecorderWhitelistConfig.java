package syteto.proxysniffer;

/**
 * The recorder's host whitelist: an entry matches the host and its subdomains and overrides a
 * hit on the host blacklist.
 */
public class RecorderWhitelistConfig extends RecorderListConfig<String> {

	public RecorderWhitelistConfig() {
	}

	/** from the JSON form {"RecorderWhitelist":["host", ...]} */
	public RecorderWhitelistConfig(String json) {
		parseJson(json);
	}

	/** from the text form, one host per line */
	public RecorderWhitelistConfig(String[] lines) {
		parseLines(lines);
	}

	@Override
	protected String getJsonName() {
		return "RecorderWhitelist";
	}

	@Override
	protected boolean hasActions() {
		return false;
	}

	@Override
	protected String toKey(String entry) {
		return entry.toLowerCase();
	}

	@Override
	protected boolean matches(String key, String host) {
		return hostMatches(key, host);
	}

	public String[] getWhitelist() {
		return entries.keySet().toArray(new String[0]);
	}

	public int getWhitelistSize() {
		return entries.size();
	}

	public boolean isInWhitelist(String host) {
		return findEntry(host) != null;
	}
}
