package syteto.utils;

import org.w3c.dom.Document;

import java.io.StringReader;
import java.io.StringWriter;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.xml.sax.InputSource;

/**
 * An XML request or response content parsed into a DOM, from which vars are extracted and into
 * which vars are assigned.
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
}
