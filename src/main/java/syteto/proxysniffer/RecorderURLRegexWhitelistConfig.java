package syteto.proxysniffer;

import java.util.regex.Pattern;

/**
 * The recorder's URL regex whitelist: an entry matches every URL in which its regular
 * expression is found and overrides a hit on the URL regex blacklist.
 */
public class RecorderURLRegexWhitelistConfig extends RecorderListConfig<Pattern> {

	public RecorderURLRegexWhitelistConfig() {
	}

	/** from the JSON form {"RecorderURLRegexWhitelist":["regex", ...]} */
	public RecorderURLRegexWhitelistConfig(String json) {
		parseJson(json);
	}

	/** from the text form, one regex per line */
	public RecorderURLRegexWhitelistConfig(String[] lines) {
		parseLines(lines);
	}

	@Override
	protected String getJsonName() {
		return "RecorderURLRegexWhitelist";
	}

	@Override
	protected boolean hasActions() {
		return false;
	}

	@Override
	protected Pattern toKey(String entry) {
		return Pattern.compile(entry);
	}

	@Override
	protected boolean matches(Pattern key, String url) {
		return key.matcher(url).find();
	}

	public String[] getWhitelist() {
		return toTextLines();
	}

	public int getWhitelistSize() {
		return entries.size();
	}

	public boolean isInWhitelist(String url) {
		return findEntry(url) != null;
	}
}
