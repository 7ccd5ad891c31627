package syteto.dnsproxyutils;

/**
 * The fixed 12 byte header of a DNS message (RFC 1035 4.1.1): ID, flags and the four section
 * counts, shown as an HTML block.
 */
public class DNSRequestHeader {

	private static final String[] OPCODES = { "QUERY", "IQUERY", "STATUS", "3", "NOTIFY", "UPDATE" };
	private static final String[] RCODES = { "NOERROR", "FORMERR", "SERVFAIL", "NXDOMAIN", "NOTIMP", "REFUSED" };

	private int id;
	private int flags;
	private int[] counts = new int[4];

	public DNSRequestHeader(byte[] header) {
		id = u16(header, 0);
		flags = u16(header, 2);
		for (int i = 0; i < 4; i++)
			counts[i] = u16(header, 4 + 2 * i);
	}

	private static int u16(byte[] b, int offset) {
		return ((b[offset] & 0xff) << 8) | (b[offset + 1] & 0xff);
	}

	public int getID() {
		return id;
	}

	/**
	 * The header fields, one per line, preceded by an anchor named anchorName; the ID links to href
	 * (the matching request or response).
	 */
	public String toHtmlHyperString(String anchorName, String href) {
		int opcode = (flags >> 11) & 0xf;
		int rcode = flags & 0xf;
		StringBuffer sb = new StringBuffer();
		sb.append("<A NAME=\"" + anchorName + "\"></A>");
		sb.append("ID = <A HREF=\"" + href + "\">" + id + "</A><BR>");
		sb.append("QR = " + ((flags & 0x8000) != 0 ? "1 (response)" : "0 (query)") + "<BR>");
		sb.append("Opcode = " + (opcode < OPCODES.length ? OPCODES[opcode] : "" + opcode) + "<BR>");
		sb.append("Flags =" + flag(0x0400, " AA") + flag(0x0200, " TC") + flag(0x0100, " RD") + flag(0x0080, " RA") + flag(0x0020, " AD") + flag(0x0010, " CD") + "<BR>");
		sb.append("Rcode = " + (rcode < RCODES.length ? RCODES[rcode] : "" + rcode) + "<BR>");
		sb.append("Questions = " + counts[0] + ", Answers = " + counts[1] + ", Authority = " + counts[2] + ", Additional = " + counts[3] + "<BR>");
		return sb.toString();
	}

	private String flag(int mask, String name) {
		return (flags & mask) != 0 ? name : "";
	}
}
