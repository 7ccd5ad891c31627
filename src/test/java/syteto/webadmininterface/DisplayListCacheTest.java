package syteto.webadmininterface;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;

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

	static ProxyDataRecord url(String file) throws Exception {
		return new ProxyDataRecord(1, new HttpRequest(new HtmlPageScannerElement("http", "shop.local", 80, file, new String[] { "GET " + file + " HTTP/1.1", "Host: shop.local" }, 1000, 0, 0, 0)));
	}

	static ProxyDataRecord pageBreak() {
		return new ProxyDataRecord(1, new HttpPageBreak("page", 0, null, 0));
	}

	@Test
	void displayListCacheNavigatesPagesOfItems() throws Exception {
		ProxyDataRecord[] records = { pageBreak(), url("/1"), url("/2"), pageBreak(), url("/3") };
		DisplayListCache cache = new DisplayListCache();
		for (int i = 0; i < records.length; i++) {
			cache.add(records[i], i, 100 + i);
		}
		assertEquals(2, cache.getItemPageNumber(4));
		assertEquals(4, cache.getNextPageFirstUrlDisplayIndex(1));
		assertEquals(1, cache.getPrevPageFirstUrlDisplayIndex(4));
		assertEquals(2, cache.getUrlsOfPage(records[0].getId()).length);
		assertEquals(103, cache.getItem(records[3].getId()).getLoadTestIndex());
		assertSame(records[3], cache.getItemPage(4).getProxyDataRecord());
	}

	@Test
	void urlencodedCheckAcceptsOnlyEncodedFormData() {
		assertTrue(DataRecordEditReplaceHttpRequestContentPopupWeblet.isValidUrlencoded("a=1&b=x%2Fy+z&c=(ok)*"));
		assertTrue(DataRecordEditReplaceHttpRequestContentPopupWeblet.isValidUrlencoded(""));
		assertFalse(DataRecordEditReplaceHttpRequestContentPopupWeblet.isValidUrlencoded("a=x y"));
		assertFalse(DataRecordEditReplaceHttpRequestContentPopupWeblet.isValidUrlencoded("a=100%"));
		assertFalse(DataRecordEditReplaceHttpRequestContentPopupWeblet.isValidUrlencoded("a=%G1"));
		assertFalse(DataRecordEditReplaceHttpRequestContentPopupWeblet.isValidUrlencoded("p=a/b?c"));
		assertFalse(DataRecordEditReplaceHttpRequestContentPopupWeblet.isValidUrlencoded("n=\u00e4".getBytes(StandardCharsets.UTF_8)));
		assertFalse(DataRecordEditReplaceHttpRequestContentPopupWeblet.isValidUrlencoded((String) null));
	}
}
