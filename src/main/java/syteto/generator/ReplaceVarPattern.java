package syteto.generator;

import syteto.proxysniffer.ProxySnifferVar;

/**
 * Replaces the first inline var pattern {$name} of a known var in the content of a generated
 * string literal with the var's value at run time ("..." + name + "..."). Callers repeat until
 * varReplaced() is false.
 */
public class ReplaceVarPattern {

	private String result;
	private boolean varReplaced = false;

	public ReplaceVarPattern(String text, ProxySnifferVar[] vars) {
		result = text;
		int best = -1;
		String bestName = null;
		for (int i = 0; i < vars.length; i++) {
			int idx = text.indexOf("{$" + vars[i].getName() + "}");
			if (idx != -1 && (best == -1 || idx < best)) {
				best = idx;
				bestName = vars[i].getName();
			}
		}
		if (best != -1) {
			result = text.substring(0, best) + "\" + " + bestName + " + \"" + text.substring(best + bestName.length() + 3);
			varReplaced = true;
		}
	}

	public String getResult() {
		return result;
	}

	public boolean varReplaced() {
		return varReplaced;
	}
}
