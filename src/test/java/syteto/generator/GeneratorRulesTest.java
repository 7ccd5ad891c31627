package syteto.generator;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import syteto.proxysniffer.ProxySnifferVar;

/**
 * The text rules of the load test program generator: Java literals, inline var patterns, text
 * line token assigners, CGI parameters and multipart contents.
 */
class GeneratorRulesTest {

	@Test
	void stringsAreEscapedForJavaLiteralsAndComments() {
		assertEquals("a\\\"b\\\\u0041\\r\\n\\t\\u0001\u00e4", StringToJava.convert("a\"b\\u0041\r\n\t\u0001\u00e4"));
		assertEquals("\\u00e4\\u20ac\\'", StringToJava.convertFull("\u00e4\u20ac'"));
		assertEquals("", StringToJava.convert(null));
		assertEquals("\\'", CharToJava.convert('\''));
		assertEquals("", CharToJava.getFillingSpaces('\'', 2));
		assertEquals(" ", CharToJava.getFillingSpaces(',', 2));
	}

	@Test
	void inlineVarPatternsAndTextLineTokensBecomeVars() throws Exception {
		ProxySnifferVar[] known = { new ProxySnifferVar(2, "user"), new ProxySnifferVar(2, "id") };
		ReplaceVarPattern r = new ReplaceVarPattern("id={$id}&u={$user}&x={$other}", known);
		assertTrue(r.varReplaced());
		assertEquals("id=\" + id + \"&u={$user}&x={$other}", r.getResult());
		r = new ReplaceVarPattern(r.getResult(), known);
		assertEquals("id=\" + id + \"&u=\" + user + \"&x={$other}", r.getResult());
		assertFalse(new ReplaceVarPattern(r.getResult(), known).varReplaced());

		TextLineTokenAssigner assigner = new TextLineTokenAssigner("<req>\n  <id>7</id> <name>x</name>\r\nend");
		assigner.applyAssignerItem(new TextLineTokenAssignerItem(1, "<id>", 0, "<>", 2, "id", null), false);
		assigner.applyAssignerItem(new TextLineTokenAssignerItem(3, "end", -1, "<>", 5, "name", null), false);
		Vector[] lines = assigner.getLineFragments();
		assertEquals(3, lines.length);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lines[1].size(); i++) {
			TextLineTokenAssignerFragment f = (TextLineTokenAssignerFragment) lines[1].elementAt(i);
			sb.append(f.getFragmentType() == 1 ? "[" + f.getFragmentValue() + "]" : f.getFragmentValue());
		}
		assertEquals("[  <id>]id[</id> <name>]name[</name>]", sb.toString());
		assertEquals(1, lines[2].size());
	}

	@Test
	void requestContentsSplitIntoParamsAndMultipartFragments() {
		HttpCgiParamHandler params = new HttpCgiParamHandler("a=1&b&c=x=y&");
		assertEquals("[a, b, c, ]", params.getParamNameVector().toString());
		assertEquals("[=, , =, ]", params.getParamEqualVector().toString());
		assertEquals("[1, , x=y, ]", params.getParamValueVector().toString());

		byte[] multipart = ("--XY\r\nContent-Disposition: form-data; name=\"f\"; filename=\"a.bin\"\r\nContent-Type: image/png\r\n\r\n"
				+ "\u0089PNG\r\n--X\r\n--XY\r\nContent-Disposition: form-data; name=\"t\"\r\n\r\n\r\n--XY--\r\n").getBytes(StandardCharsets.ISO_8859_1);
		Vector fragments = new RequestDispositionBuffer(multipart).getFragmentVector();
		String[] expected = { "--XY", "Content-Disposition: form-data; name=\"f\"; filename=\"a.bin\"", "Content-Type: image/png", "", "\u0089PNG\r\n--X",
				"--XY", "Content-Disposition: form-data; name=\"t\"", "", "", "--XY--" };
		assertEquals(expected.length, fragments.size());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], new String((byte[]) fragments.elementAt(i), StandardCharsets.ISO_8859_1));
		}
	}
}
