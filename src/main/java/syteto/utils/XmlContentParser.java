package syteto.utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.StringReader;
import java.io.StringWriter;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.xml.sax.InputSource;

/**
 * An XML request or response content parsed into a DOM, from which vars are extracted and into
 * which vars are assigned. An XML path names the elements from the root element down, separated by
 * "/" (a leading "/" is allowed); occurrence selects the n-th element on that path in document
 * order, counted from 1.
 */
public class XmlContentParser {

	private Document document;

	public XmlContentParser(HttpTestURL testURL, HttpLoadTest httpLoadTest) throws Exception {
		this(testURL.getContentString(), httpLoadTest);
	}

	public XmlContentParser(String xml, HttpLoadTest httpLoadTest) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/** the document as XML text */
	public String getXMLAsText() throws Exception {
		StringWriter out = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
		return out.toString();
	}

	// --- extract

	/** the text of the element, null if there is no such element */
	public String getNodeValue(String xmlPath, int occurrence) {
		Element element = getElement(xmlPath, occurrence);
		return (element == null) ? null : element.getTextContent();
	}

	/** the value of an attribute of the element, null if there is no such element or attribute */
	public String getAttributeValue(String xmlPath, int occurrence, String attributeName) {
		Element element = getElement(xmlPath, occurrence);
		return ((element == null) || !element.hasAttribute(attributeName)) ? null : element.getAttribute(attributeName);
	}

	/** token tokenNumber (from 1) of the text of the element, split at any of the delimiter chars */
	public String getNodeValueToken(String xmlPath, int occurrence, int tokenNumber, String delimiterChars, boolean trim) {
		return token(getNodeValue(xmlPath, occurrence), tokenNumber, delimiterChars, trim);
	}

	public String getAttributeValueToken(String xmlPath, int occurrence, String attributeName, int tokenNumber, String delimiterChars, boolean trim) {
		return token(getAttributeValue(xmlPath, occurrence, attributeName), tokenNumber, delimiterChars, trim);
	}

	private static String token(String value, int tokenNumber, String delimiterChars, boolean trim) {
		String token = Lib.extractTextToken(value, tokenNumber, delimiterChars);
		return (trim && (token != null)) ? token.trim() : token;
	}

	// --- assign (an element or attribute that does not exist is left as it is)

	public void setNodeValue(String xmlPath, int occurrence, String value) {
		Element element = getElement(xmlPath, occurrence);
		if (element != null)
			element.setTextContent(value);
	}

	/** replaces the replaceOccurrence-th (from 1, 0 = every) replaceText in the text of the element by value */
	public void setNodeValuePattern(String xmlPath, int occurrence, String replaceText, int replaceOccurrence, String value) {
		Element element = getElement(xmlPath, occurrence);
		if (element != null)
			element.setTextContent(Lib.replaceTextPattern(element.getTextContent(), replaceText, value, replaceOccurrence));
	}

	public void setAttributeValue(String xmlPath, int occurrence, String attributeName, String value) {
		Element element = getElement(xmlPath, occurrence);
		if ((element != null) && element.hasAttribute(attributeName))
			element.setAttribute(attributeName, value);
	}

	public void setAttributeValuePattern(String xmlPath, int occurrence, String attributeName, String replaceText, int replaceOccurrence, String value) {
		Element element = getElement(xmlPath, occurrence);
		if ((element != null) && element.hasAttribute(attributeName))
			element.setAttribute(attributeName, Lib.replaceTextPattern(element.getAttribute(attributeName), replaceText, value, replaceOccurrence));
	}

	/** the occurrence-th element on the path, in document order */
	private Element getElement(String xmlPath, int occurrence) {
		String[] names = (xmlPath.startsWith("/") ? xmlPath.substring(1) : xmlPath).split("/");
		int[] count = new int[] {0};
		Element root = document.getDocumentElement();
		return root.getNodeName().equals(names[0]) ? find(root, names, 1, occurrence, count) : null;
	}

	private static Element find(Element element, String[] names, int depth, int occurrence, int[] count) {
		if (depth == names.length)
			return (++count[0] == occurrence) ? element : null;
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if ((child.getNodeType() == Node.ELEMENT_NODE) && child.getNodeName().equals(names[depth])) {
				Element found = find((Element) child, names, depth + 1, occurrence, count);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
