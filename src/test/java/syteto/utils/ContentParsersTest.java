/*
 * Checks the content parsers used to extract values. The HTML parser runs on a page fetched
 * through HttpTestURL from a local server, with entity decoding, form items, links and jsessionid
 * rewrite parameters from a link and from the Location header. The XML parser is checked with
 * path-and-occurrence lookups and edits. The AMF response parser runs on a hand-built message with
 * an AMF0 header, an AMF3 body holding a string reference and an AMF0 body that references itself.
 */
package syteto.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;

import org.junit.jupiter.api.Test;

import syteto.amf.AmfData;
import syteto.amf.AmfFlatMapElement;
import syteto.amf.AmfTreeFlatMap;
import syteto.amf.AmfUnsupportedTypeException;

/**
 * The parsers that load test programs extract vars with: HTML forms and hyperlinks, XML paths,
 * AMF0/AMF3 messages.
 */
class ContentParsersTest {

	@Test
	void formsHyperlinksAndRewriteParamsOfAPage() throws Exception {
		// The form "other" comes first, so "login" (tag in upper case) is form 1, and "&amp;" in
		// attributes must decode to "&".
		String html = "<html><a href='/shop/item.jsp;jsessionid=S1?id=7&amp;cat=3'>x</a><form name=\"other\"></form>\n"
				+ "<FORM name=\"login\" action=\"/do?sid=5&amp;x=1\"><input type=hidden name=token value=\"a&amp;b\"><input type=checkbox name=c value=1>"
				+ "<select name=s><option value=\"1\">One<option selected>Two</select><textarea name=t>l1\nl2</textarea></form>";
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "text/html");
			exchange.getResponseHeaders().add("Location", "/next;jsessionid=S2?a=1&b");
			// The page is ASCII only, so html.length() equals the byte count sent.
			exchange.sendResponseHeaders(200, html.length());
			exchange.getResponseBody().write(html.getBytes());
			exchange.close();
		});
		server.start();
		HttpTestURL testURL = new HttpTestURL("http", "127.0.0.1", server.getAddress().getPort(), "GET / HTTP/1.1\r\nHost: x\r\n\r\n", null, 10, null, null, null);
		testURL.execute();
		// The server can stop here because execute has already read the whole response into
		// testURL.
		server.stop(0);

		HtmlContentParser parser = new HtmlContentParser(testURL, null);
		HtmlContentParser.Form login = parser.getFormTable().getForm("login");
		assertSame(login, parser.getFormTable().getForm(1));
		assertEquals("a&b", login.getFormItemValue("token"));
		// An unchecked checkbox yields null, and a select whose chosen option has no value
		// attribute yields the option text "Two".
		assertNull(login.getFormItemValue("c"));                        // unchecked
		assertEquals("Two", login.getFormItemValue("s"));
		// Options are found by index (1 gives "Two") or by label ("One" gives its value "1").
		assertEquals("Two", login.getFormItemTable().getFormItem("s").getOptionValue(1));
		assertEquals("1", login.getFormItemTable().getFormItem("s").getOptionValue("One"));
		assertEquals("l1\nl2", login.getFormItemValue("t"));
		// getActionParam reads only the action URL's query, while getTargetParam also finds form
		// items such as "token".
		assertEquals("5", login.getActionParam("sid"));
		assertEquals("a&b", login.getTargetParam("token"));
		assertEquals("1", login.getTargetParam("x"));
		// A hyperlink's unique key is its path with the rewrite part and its parameter names
		// without values, joined by "&".
		assertEquals("3", parser.getHyperlinkTable().getUniqueHttpCgiHyperlink("/shop/item.jsp;jsessionid=S1?id&cat").getCgiParameter("cat"));
		assertEquals("S1", parser.extractUrlRewriteParamValue("jsessionid"));
		assertEquals("S2", testURL.getRedirectLocation().getRewriteParameterValue());
		// A parameter without "=" gives an empty string, and an absent one gives null.
		assertEquals("", testURL.getRedirectLocation().getParameter("b"));
		assertNull(testURL.getRedirectLocation().getParameter("c"));
	}

	@Test
	void xmlValuesByPathAndOccurrence() throws Exception {
		// Two "i" elements sit directly under r and one inside x, and the path may start with or
		// without "/".
		XmlContentParser xml = new XmlContentParser("<r><i k=\"a-b\">1</i><x><i>no</i></x><i k=\"c\">2 3</i></r>", null);
		assertEquals("1", xml.getNodeValue("/r/i", 1));
		// Occurrence 2 has the text "2 3", and token 2 split at blanks is "3".
		assertEquals("3", xml.getNodeValueToken("r/i", 2, 2, " ", true));
		// Attribute k of occurrence 1 is "a-b", and token 2 split at "-" is "b".
		assertEquals("b", xml.getAttributeValueToken("r/i", 1, "k", 2, "-", false));
		// r/i counts only direct children, so a third occurrence does not exist and gives null.
		assertNull(xml.getNodeValue("r/i", 3));
		// The pattern setters swap the matched text, "c" for "d" and "3" for "4", while
		// setNodeValue replaces the nested element's whole text.
		xml.setAttributeValuePattern("r/i", 2, "k", "c", 1, "d");
		xml.setNodeValuePattern("r/i", 2, "3", 1, "4");
		xml.setNodeValue("r/x/i", 1, "yes");
		assertEquals("d", xml.getAttributeValue("r/i", 2, "k"));
		// endsWith allows for any text the serializer puts before the root element.
		assertTrue(xml.getXMLAsText().endsWith("<r><i k=\"a-b\">1</i><x><i>yes</i></x><i k=\"d\">2 4</i></r>"), xml.getXMLAsText());
	}

	@Test
	void amfMessagesWithAmf3ReferencesAndCycles() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The packet starts with version 3 and one header "h" (must-understand false, length -1)
		// whose AMF0 string value is "hv", followed by a count of two bodies.
		out.writeShort(3);
		out.writeShort(1);                                                  // header "h" = "hv"
		out.writeUTF("h");
		out.writeBoolean(false);
		out.writeInt(-1);
		out.write(new byte[] { 2, 0, 2, 'h', 'v' });
		out.writeShort(2);
		out.writeUTF("/1/onResult");
		out.writeUTF("null");
		out.writeInt(-1);
		// AMF3 dynamic object {a: "x", n: -5, l: ["x" (string reference), 2.5]}
		out.write(new byte[] { 0x11, 0x0A, 0x0B, 0x01, 0x03, 'a', 0x06, 0x03, 'x', 0x03, 'n', 0x04, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFB,
				0x03, 'l', 0x09, 0x05, 0x01, 0x06, 0x02, 0x05 });
		out.writeDouble(2.5);
		out.write(0x01);
		out.writeUTF("/2/onResult");
		out.writeUTF("null");
		out.writeInt(-1);
		out.write(new byte[] { 3, 0, 2, 'm', 'e', 7, 0, 0, 0, 0, 9 });   // AMF0 object referencing itself
		AmfResponseData response = new AmfResponseData(bytes.toByteArray());
		// A path is the body target followed by dotted members and [index] elements, the string
		// reference resolves to "x", and an array as a whole gives null.
		assertEquals("x", response.extractValueFromAmfBodies("/1/onResult.a"));
		assertEquals("-5", response.extractValueFromAmfBodies("/1/onResult.n"));
		assertEquals("x", response.extractValueFromAmfBodies("/1/onResult.l[0]"));
		assertEquals("2.5", response.extractValueFromAmfBodies("/1/onResult.l[1]"));
		assertNull(response.extractValueFromAmfBodies("/1/onResult.l"));
		assertEquals("hv", response.extractValueFromAmfHeaders("h"));

		// The flat map lists the nodes of both bodies, and after sorting by id the target of the
		// second body comes last among 7 elements.
		AmfFlatMapElement[] list = new AmfTreeFlatMap(new AmfData(bytes.toByteArray()).getBodies()).getElements();
		AmfTreeFlatMap.sortById(list);
		assertEquals(7, list.length);                                       // "me" is not listed below itself
		assertEquals("/2/onResult", list[6].getKey());

		// A body value with a type marker the reader does not support fails with the
		// unsupported-type exception.
		assertThrows(AmfUnsupportedTypeException.class, () -> new AmfData(new byte[] { 0, 0, 0, 0, 0, 1, 0, 1, 'x', 0, 1, 'y', -1, -1, -1, -1, 4 }));
	}
}
