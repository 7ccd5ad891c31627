/*
 * Sends a DNS query through the DNS proxy and checks that the recorded exchange shows up decoded
 * on the session page of the web admin. A thread on a local UDP socket answers one query with a
 * fixed A record, the proxy forwards to that socket, and an Httpd on a free port serves the weblet
 * page that is fetched once the lookup has returned.
 */
package syteto.dnsproxywebadmin;

import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

import syteto.dnsproxy.DNSProxy;
import syteto.femtowebserver.httpd.Httpd;
import syteto.femtowebserver.httpd.HttpdTest;

class DisplayRecordedSessionIframeWebletTest
{
	// --- a query through the DNS proxy (to a local DNS server stub) shows up decoded in the session view
	@Test
	@Timeout(20)
	void queryThroughTheProxyAppearsDecodedInTheSessionView() throws Exception
	{
		// Port 0 lets the OS pick a free port, which is passed to the proxy as
		// stub.getLocalPort().
		final DatagramSocket stub = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		Thread stubThread = new Thread() {
			public void run() {
				try {
					// 512 bytes is the classic size limit of a DNS message over UDP.
					DatagramPacket p = new DatagramPacket(new byte[512], 512);
					stub.receive(p);
					Message query = new Message(p.getData());
					// The answer reuses the query's ID and sets the QR flag, so that the resolver
					// accepts it as the response to its query.
					Message answer = new Message(query.getHeader().getID());
					answer.getHeader().setFlag(Flags.QR);
					answer.addRecord(query.getQuestion(), Section.QUESTION);
					answer.addRecord(new ARecord(query.getQuestion().getName(), DClass.IN, 60, InetAddress.getByName("10.1.2.3")), Section.ANSWER);
					byte[] b = answer.toWire();
					stub.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
				}
				catch (Exception e) { }
			}
		};
		stubThread.start();
		// The port the proxy serves on is read back later through getDnsPort.
		DNSProxy proxy = new DNSProxy(0, "127.0.0.1", stub.getLocalPort(), 0);
		proxy.start();
		Httpd httpd = new Httpd();
		httpd.setServerPort(0);
		httpd.setRestrictedMimeMapping();
		httpd.start();
		try {
			SimpleResolver resolver = new SimpleResolver("127.0.0.1");
			resolver.setPort(proxy.getDnsPort());
			Message answer = resolver.send(Message.newQuery(Record.newRecord(Name.fromString("test.example."), Type.A, DClass.IN)));
			// The address set by the stub proves that the query went through the proxy to the stub
			// and back.
			assertEquals("10.1.2.3", ((ARecord) answer.getSectionArray(Section.ANSWER)[0]).getAddress().getHostAddress());
			// The page is fetched only after the lookup has completed, so the exchange is already
			// recorded.
			String page = HttpdTest.content(HttpdTest.request("http://127.0.0.1:" + httpd.getServerPort() + "/syteto/dnsproxywebadmin/DisplayRecordedSessionIframeWeblet", null, null));
			assertTrue(page.contains("Request<BR>"), page);
			assertTrue(page.contains("Response<BR>"), page);
			assertTrue(page.contains("A name = test.example.<BR>"), page);
			assertTrue(page.contains("Address = test.example./10.1.2.3<BR>"), page);
			assertTrue(page.contains("QR = 1 (response)"), page);
		}
		finally {
			// Done in finally, so the server, the proxy and the socket are closed even when an
			// assertion fails.
			httpd.shutdown();
			proxy.close();
			stub.close();
		}
	}
}
