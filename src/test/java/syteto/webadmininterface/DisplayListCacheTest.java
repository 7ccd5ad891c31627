/*
 * Checks three parts of the session view. DisplayListCache splits records into pages at each page
 * break and moves between pages by display index. The request content editor's urlencoded check
 * accepts or refuses form bodies. DisplayListCacheItem.searchText reports matches in a recorded
 * request and response, with their region, offsets and a highlighted fragment.
 */
package syteto.webadmininterface;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import syteto.pagescanner.HtmlPageScannerElement;
import syteto.proxysniffer.HttpPageBreak;
import syteto.proxysniffer.HttpRequest;
import syteto.proxysniffer.ProxyDataRecord;

/**
 * The session view's page navigation (DisplayListCache with its items) and the urlencoded
 * content check of the request content editor.
 */
class DisplayListCacheTest {

	/**
	 * Wraps a GET of the given path on shop.local, port 80, in a record, so each call gives a URL
	 * entry with its own path.
	 */
	static ProxyDataRecord url(String file) throws Exception {
		return new ProxyDataRecord(1, new HttpRequest(new HtmlPageScannerElement("http", "shop.local", 80, file, new String[] { "GET " + file + " HTTP/1.1", "Host: shop.local" }, 1000, 0, 0, 0)));
	}

	/**
	 * A page-break record; in the cache it heads the page of the URLs that follow it.
	 */
	static ProxyDataRecord pageBreak() {
		return new ProxyDataRecord(1, new HttpPageBreak("page", 0, null, 0));
	}

	@Test
	void displayListCacheNavigatesPagesOfItems() throws Exception {
		// Two pages result: the break at display index 0 with /1 and /2, and the break at index 3
		// with /3 at index 4.
		ProxyDataRecord[] records = { pageBreak(), url("/1"), url("/2"), pageBreak(), url("/3") };
		DisplayListCache cache = new DisplayListCache();
		for (int i = 0; i < records.length; i++) {
			// The loop counter becomes the display index and 100 plus it the load-test index, so
			// the item of records[3] below reports 103.
			cache.add(records[i], i, 100 + i);
		}
		assertEquals(2, cache.getItemPageNumber(4));
		// Moving on from /1 at index 1 skips the break at 3 and lands on /3 at 4; moving back from
		// 4 lands on /1 at 1.
		assertEquals(4, cache.getNextPageFirstUrlDisplayIndex(1));
		assertEquals(1, cache.getPrevPageFirstUrlDisplayIndex(4));
		assertEquals(2, cache.getUrlsOfPage(records[0].getId()).length);
		assertEquals(103, cache.getItem(records[3].getId()).getLoadTestIndex());
		// getItemPage returns the item of the break that heads the page holding display index 4.
		assertSame(records[3], cache.getItemPage(4).getProxyDataRecord());
	}

	@Test
	void urlencodedCheckAcceptsOnlyEncodedFormData() {
		// Letters, digits, equals signs, ampersands, plus signs, escapes of two hex digits and the
		// characters ( ) * all pass.
		assertTrue(DataRecordEditReplaceHttpRequestContentPopupWeblet.isValidUrlencoded("a=1&b=x%2Fy+z&c=(ok)*"));
		assertTrue(DataRecordEditReplaceHttpRequestContentPopupWeblet.isValidUrlencoded(""));
		// A raw space, a percent sign without two hex digits, a non-hex escape, and an unescaped /
		// or ? each fail.
		assertFalse(DataRecordEditReplaceHttpRequestContentPopupWeblet.isValidUrlencoded("a=x y"));
		assertFalse(DataRecordEditReplaceHttpRequestContentPopupWeblet.isValidUrlencoded("a=100%"));
		assertFalse(DataRecordEditReplaceHttpRequestContentPopupWeblet.isValidUrlencoded("a=%G1"));
		assertFalse(DataRecordEditReplaceHttpRequestContentPopupWeblet.isValidUrlencoded("p=a/b?c"));
		// The byte overload refuses non-ASCII UTF-8 bytes; the cast on null picks the String
		// overload, which also refuses it.
		assertFalse(DataRecordEditReplaceHttpRequestContentPopupWeblet.isValidUrlencoded("n=\u00e4".getBytes(StandardCharsets.UTF_8)));
		assertFalse(DataRecordEditReplaceHttpRequestContentPopupWeblet.isValidUrlencoded((String) null));
	}

	@Test
	void searchFindsTextWithPositionsInSelectedRegions() throws Exception {
		Vector<String> header = new Vector<String>();
		header.addElement("GET /find HTTP/1.1");
		header.addElement("X-Q: a+b");
		header.addElement("Cookie: a+b");
		ProxyDataRecord rec = new ProxyDataRecord(1, new HttpRequest("http://shop.local/find", header, null, 0, 0, 0));
		Vector<String> responseHeader = new Vector<String>();
		responseHeader.addElement("HTTP/1.1 200 OK");
		// The body mixes a bare \n and a \r\n line end; both count as breaks, which gives the body
		// matches line offsets 1 and 2.
		rec.setHttpResponse(new syteto.proxysniffer.HttpResponse(responseHeader, "x\nfoo A B a b\r\nCookie: a b".getBytes(StandardCharsets.ISO_8859_1), 0, 0, 0, 0));
		DisplayListCacheSearchResultItem[] found = new DisplayListCacheItem(new DisplayListCache(), rec, 1, 1).searchText("a b", true, true, true, false, false, true, false, true);
		// The header hit a+b is reported as the URL-encoded form of the search text, with type 1;
		// the body hits have type 4 and ignore case, so A B counts.
		assertEquals(4, found.length);
		assertEquals(1, found[0].getFoundType());
		assertEquals("a+b", found[0].getFoundString());
		assertTrue(found[0].isUrlEncoded());
		assertEquals(4, found[1].getFoundType());
		assertEquals(1, found[1].getLineOffset());
		assertEquals(4, found[1].getCharOffset());
		assertEquals("A B", found[1].getFoundString());
		// The fragment is the whole matched line with the hit wrapped in bold red.
		assertEquals("foo <B><FONT COLOR=\"RED\">A B</FONT></B> a b", found[1].getHtmlTextFragment());
		assertEquals(8, found[2].getCharOffset());
		assertEquals(2, found[3].getLineOffset());
	}
}
