/*
 * Forwards UDP DNS queries to one server and records each query and answer in a shared session.
 * main reads the server host and optional port and builds the proxy, and start launches two
 * threads: one receives datagrams and passes each to forward, the other serves admin connections.
 * forward records the query and then, on its own thread, sends it through the resolver, records
 * the answer and returns it to the client's address and port. Both loops run until close shuts
 * their sockets.
 */
package syteto.dnsproxy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.logging.log4j.Level;
import org.xbill.DNS.Message;
import org.xbill.DNS.SimpleResolver;

import syteto.proxysniffer.Stdout;
import syteto.utils.ParseArgs;

/**
 * The DNS proxy: receives DNS queries over UDP, forwards each through dnsjava to the DNS server
 * (-dnsServer host[:port]), sends the answer back and records query and answer in its session.
 * The admin port (-adminPort, default 7991) serves the recorded session to DNSProxyNetCmd.
 * <p>
 * java -cp prxsniff.jar syteto.dnsproxy.DNSProxy -dnsPort 53 -dnsServer 192.168.0.1
 */
public class DNSProxy {

	public static volatile int adminPort = 7991;

	private DNSProxySession session = new DNSProxySession();
	private DatagramSocket dnsSocket;
	private ServerSocket adminSocket;
	private SimpleResolver resolver;

	public DNSProxy(int dnsPort, String dnsServer, int dnsServerPort, int adminPort) throws IOException {
		resolver = new SimpleResolver(dnsServer);
		resolver.setPort(dnsServerPort);
		dnsSocket = new DatagramSocket(dnsPort);
		adminSocket = new ServerSocket(adminPort);
		// The static port is set to the port actually bound, so DNSProxyNetCmd's default
		// constructor reaches this proxy even when port 0 let the system pick one.
		DNSProxy.adminPort = adminSocket.getLocalPort();
	}

	public int getDnsPort() {
		return dnsSocket.getLocalPort();
	}

	public void start() {
		new Thread("DNSProxy") {
			public void run() {
				while (!dnsSocket.isClosed()) {
					try {
						// A fresh 65535 byte buffer, the largest UDP payload, is used for each
						// datagram, so a query handed to forward is never overwritten by the next
						// receive.
						DatagramPacket packet = new DatagramPacket(new byte[65535], 65535);
						dnsSocket.receive(packet);
						forward(packet);
					}
					catch (IOException e) {
						// receive throws once close has shut the socket; that error is expected
						// and is not logged.
						if (!dnsSocket.isClosed()) Stdout.log(Level.ERROR, "DNS query failed", e);
					}
				}
			}
		}.start();
		new Thread("DNSProxyAdmin") {
			public void run() {
				while (!adminSocket.isClosed()) {
					try (Socket s = adminSocket.accept()) {
						DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
						DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
						// Any other command code gets no answer, and the connection is closed
						// after the flush.
						if (in.readInt() == DNSProxyNetCmd.CMD_GET_RECORDED_SESSION)
							session.writeObject(out);
						out.flush();
					}
					catch (IOException e) {
						if (!adminSocket.isClosed()) Stdout.log(Level.ERROR, "admin command failed", e);
					}
				}
			}
		}.start();
	}

	// --- one query: record it, ask the DNS server, record and send back the answer
	private void forward(DatagramPacket packet) {
		final byte[] query = new byte[packet.getLength()];
		// Only the received bytes are copied, starting at the packet's offset, so the query array
		// has exactly the message's length.
		System.arraycopy(packet.getData(), packet.getOffset(), query, 0, query.length);
		final InetAddress client = packet.getAddress();
		final int clientPort = packet.getPort();
		// The query is recorded on the receive thread before any forwarding, so its id is lower
		// than the id of its answer.
		session.addElement(new DNSProxyRequest(session.nextElementId(), System.currentTimeMillis(), DNSProxySession.PROTOCOL_UDP, query, clientPort));
		// Each query gets its own thread so a slow server does not hold up the receive loop;
		// answers may therefore be recorded in a different order than their queries.
		new Thread("DNSProxyQuery") {
			public void run() {
				try {
					byte[] answer = resolver.send(new Message(query)).toWire();
					session.addElement(new DNSProxyResponse(session.nextElementId(), System.currentTimeMillis(), DNSProxySession.PROTOCOL_UDP, answer));
					dnsSocket.send(new DatagramPacket(answer, answer.length, client, clientPort));
				}
				catch (IOException e) {
					// On failure no answer is recorded and the client gets no reply.
					System.out.println("*** DNS query of client port " + clientPort + " failed: " + e);
				}
			}
		}.start();
	}

	public void close() throws IOException {
		dnsSocket.close();
		adminSocket.close();
	}

	public static void main(String[] args) throws IOException {
		String server = ParseArgs.getString(args, "-dnsServer");
		if (server == null) {
			System.out.println("usage: DNSProxy -dnsServer <host[:port]> [-dnsPort <port, default 53>] [-adminPort <port, default 7991>]");
			return;
		}
		int colon = server.lastIndexOf(':');
		Integer dnsPort = ParseArgs.getInteger(args, "-dnsPort");
		Integer admin = ParseArgs.getInteger(args, "-adminPort");
		int serverPort = colon > 0 ? Integer.parseInt(server.substring(colon + 1)) : 53;
		DNSProxy proxy = new DNSProxy(dnsPort == null ? 53 : dnsPort, colon > 0 ? server.substring(0, colon) : server, serverPort, admin == null ? adminPort : admin);
		proxy.start();
		System.out.println("DNS proxy on port " + proxy.getDnsPort() + ", admin port " + DNSProxy.adminPort);
	}
}
