package syteto.proxysniffer;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * The recorder's URL regex blacklist: an entry matches every URL in which its regular
 * expression is found.
 */
public class RecorderURLRegexBlacklistConfig extends RecorderListConfig<Pattern> {

	public RecorderURLRegexBlacklistConfig() {
	}

	/** from the JSON form {"RecorderURLRegexBlacklist":[{"regex":"action"}, ...]} */
	public RecorderURLRegexBlacklistConfig(String json) {
		parseJson(json);
	}

	/** from the text form, one "regex action" per line */
	public RecorderURLRegexBlacklistConfig(String[] lines) {
		parseLines(lines);
	}

	@Override
	protected String getJsonName() {
		return "RecorderURLRegexBlacklist";
	}

	@Override
	protected boolean hasActions() {
		return true;
	}

	@Override
	protected Pattern toKey(String entry) {
		return Pattern.compile(entry);
	}

	@Override
	protected boolean matches(Pattern key, String url) {
		return key.matcher(url).find();
	}

	public HashMap<Pattern, RecorderBlacklistAction> getBlacklistMap() {
		return new HashMap<Pattern, RecorderBlacklistAction>(entries);
	}

	public int getBlacklistSize() {
		return entries.size();
	}

	/**
	 * The action for the URL: that of the first matching entry, otherwise "none" (action 0).
	 */
	public RecorderBlacklistAction getBlacklistAction(String url) {
		Pattern key = findEntry(url);
		return (key == null) ? new RecorderBlacklistAction() : entries.get(key);
	}
}
