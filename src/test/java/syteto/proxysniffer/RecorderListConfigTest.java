/*
 * Tests the host, URL and URL-regex black- and whitelists on their own, built from text lines or
 * from JSON, and the canned answers that a blacklist action writes. The action codes compared
 * follow the entries that produce them: 0 when nothing matches, 1 for abort, 2 for a status code
 * and 3 for webbugimage.
 */
package syteto.proxysniffer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class RecorderListConfigTest
{
	@Test
	void hostListsMatchHostAndSubdomainsIgnoringCaseAndPort()
	{
		// The comment line and the empty line are skipped, so three entries remain. Host and
		// action may be split by spaces or a tab.
		RecorderBlacklistConfig blacklist = new RecorderBlacklistConfig(new String[] { "# ads", "", "Ads.Example.com abort", "tracker.example.org  404", "pixel.example.net\twebbugimage" });
		assertEquals(3, blacklist.getBlacklistSize());
		assertEquals(1, blacklist.getBlacklistAction("ads.example.com").getBlacklistAction());
		// A subdomain matches, with case and port ignored.
		assertEquals(1, blacklist.getBlacklistAction("eu.ADS.example.com:8080").getBlacklistAction());
		// badads.example.com does not count as a subdomain of ads.example.com, as no dot separates
		// them.
		assertEquals(0, blacklist.getBlacklistAction("badads.example.com").getBlacklistAction());
		// The parent domain example.com does not match either.
		assertEquals(0, blacklist.getBlacklistAction("example.com").getBlacklistAction());
		// A null host gives no match, not an error.
		assertEquals(0, blacklist.getBlacklistAction(null).getBlacklistAction());
		RecorderBlacklistAction notFound = blacklist.getBlacklistAction("tracker.example.org");
		assertEquals(2, notFound.getBlacklistAction());
		assertEquals(404, notFound.getHttpStatusCode());
		assertEquals(3, blacklist.getBlacklistAction("pixel.example.net").getBlacklistAction());

		// In JSON form the list is an array of host names under the RecorderWhitelist key.
		RecorderWhitelistConfig whitelist = new RecorderWhitelistConfig("{\"RecorderWhitelist\":[\"www.example.com\"]}");
		assertTrue(whitelist.isInWhitelist("WWW.example.com"));
		assertTrue(whitelist.isInWhitelist("a.www.example.com"));
		assertFalse(whitelist.isInWhitelist("example.com"));
	}

	@Test
	void urlListsMatchPrefixesAndRegexListsFindTheirPattern()
	{
		RecorderURLBlacklistConfig urlBlacklist = new RecorderURLBlacklistConfig("{\"RecorderURLBlacklist\":[{\"http://example.com/ads/\":\"410\"}]}");
		// URL entries match as prefixes, and the upper-case scheme still matches.
		assertEquals(410, urlBlacklist.getBlacklistAction("HTTP://example.com/ads/x.gif").getHttpStatusCode());
		assertEquals(0, urlBlacklist.getBlacklistAction("http://example.com/").getBlacklistAction());
		assertTrue(new RecorderURLWhitelistConfig(new String[] { "http://example.com/ads/ok" }).isInWhitelist("http://example.com/ads/ok.gif"));

		// A regex entry is a pattern, then an action. The pattern is found anywhere in the URL and
		// need not match it whole.
		RecorderURLRegexBlacklistConfig regexBlacklist = new RecorderURLRegexBlacklistConfig(new String[] { "/track(er)?\\.js webbugimage" });
		assertEquals(3, regexBlacklist.getBlacklistAction("http://a.example.com/lib/tracker.js?x=1").getBlacklistAction());
		assertEquals(0, regexBlacklist.getBlacklistAction("http://a.example.com/lib/app.js").getBlacklistAction());
		// Java "\\\\." is \\. in JSON and \. in the regex, a literal dot. The ^ anchor keeps
		// "intra." later in the query from matching.
		RecorderURLRegexWhitelistConfig regexWhitelist = new RecorderURLRegexWhitelistConfig("{\"RecorderURLRegexWhitelist\":[\"^https?://intra\\\\.\"]}");
		assertTrue(regexWhitelist.isInWhitelist("https://intra.example.com/"));
		assertFalse(regexWhitelist.isInWhitelist("https://www.example.com/?intra."));
	}

	@Test
	void invalidEntriesAreRejected()
	{
		// A host without an action, an unknown action, a status of 99 and a regex that does not
		// compile are all rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> new RecorderBlacklistConfig(new String[] { "ads.example.com" }));
		assertThrows(IllegalArgumentException.class, () -> new RecorderBlacklistConfig(new String[] { "ads.example.com deny" }));
		assertThrows(IllegalArgumentException.class, () -> new RecorderURLBlacklistConfig(new String[] { "http://x/ 99" }));
		assertThrows(IllegalArgumentException.class, () -> new RecorderURLRegexWhitelistConfig(new String[] { "(unclosed" }));
		// JSON stored under another list's key fails.
		assertThrows(RuntimeException.class, () -> new RecorderBlacklistConfig("{\"RecorderWhitelist\":[]}"));
	}

	@Test
	void cannedAnswersOfTheBlacklistActions() throws Exception
	{
		String image = transmit(RecorderBlacklistAction.parse("webbugimage"));
		// webbugimage answers 200 with a GIF of 43 bytes, matching the Content-Length.
		assertTrue(image.startsWith("HTTP/1.1 200 OK\r\nContent-Type: image/gif\r\nContent-Length: 43\r\n"));
		String body = image.substring(image.indexOf("\r\n\r\n") + 4);
		assertTrue(body.startsWith("GIF89a") && (body.length() == 43));
		// abort writes nothing at all.
		assertEquals("", transmit(RecorderBlacklistAction.parse("abort")));
	}

	private static String transmit(RecorderBlacklistAction action) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		BufferedOutputStream out = new BufferedOutputStream(bytes);
		RecorderBlacklistAction.transmitHttpBlacklistAction(out, action);
		// The flush is needed before reading the bytes, as the buffered stream may still hold the
		// answer.
		out.flush();
		return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
	}
}
