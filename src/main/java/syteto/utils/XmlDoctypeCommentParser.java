package syteto.utils;

/**
 * Removes the &lt;!DOCTYPE ...&gt; declaration of an XML text before it is parsed and puts it
 * back into the text written by the parser.
 */
public class XmlDoctypeCommentParser {

	private String xmlText;

	public XmlDoctypeCommentParser(String xmlText) {
		this.xmlText = xmlText;
	}

	/** the first &lt;!DOCTYPE&gt; declaration, null if none; maxNesting = depth of nested &lt; &gt; inside it */
	public String getFirstComment(int maxNesting) {
		int start = xmlText.indexOf("<!DOCTYPE");
		if (start == -1)
			return null;
		int depth = 0;
		for (int i = start; i < xmlText.length(); i++) {
			char c = xmlText.charAt(i);
			if (c == '<')
				depth++;
			else if (c == '>') {
				depth--;
				if (depth == 0)
					return xmlText.substring(start, i + 1);
				if (depth < 0 || depth > maxNesting)
					return null;
			}
		}
		return null;
	}

	/** puts the declaration after the XML declaration (or at the start) of xml; xml unchanged if comment is null */
	public String replaceFirstComment(String xml, String comment) {
		if ((comment == null) || (xml.indexOf("<!DOCTYPE") != -1))
			return xml;
		int pos = xml.startsWith("<?") ? xml.indexOf("?>") + 2 : 0;
		return xml.substring(0, pos) + comment + xml.substring(pos);
	}
}
