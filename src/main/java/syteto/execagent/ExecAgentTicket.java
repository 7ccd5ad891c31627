/*
 * Holds the fields of a licence ticket, converts them to and from a fixed binary layout, and
 * verifies an RSA signature over that layout. writeObject and readObject walk the fields in the
 * same order. The bytes written without the signature are exactly what getSignedData hands to the
 * verifier. The signature string is appended at the end only when asked for. readFromB64String
 * decodes Base64 text and fills the fields through readObject, after which signatureValid can
 * check the filled ticket against a public key. Fields keep their defaults until a read overwrites
 * them.
 */
package syteto.execagent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import syteto.proxysniffer.ObjectTransfer;

/**
 * An exec agent licence ticket (type 1 = standard ticket of one exec agent, 3 = service ticket
 * of a service provider's customer, 4 = meta ticket of a service provider). A ticket counts only
 * if its signature verifies against the maker's public key (RSA, X.509, Base64).
 */
public class ExecAgentTicket {

	/**
	 * Stays -1 until readObject fills it.
	 */
	private int ticketNumber = -1;
	private int ticketType = -1;
	private String ticketServiceProvider = "";
	private int maxUsers = 0;
	private int maxMajorPrxVersion = 0;
	private int maxMinorPrxVersion = 0;
	private boolean restrictTicketStartDate = false;
	/**
	 * The loader passes these to GregorianCalendar as year, month and day, so January is 0. They
	 * are only checked when restrictTicketStartDate is true.
	 */
	private int ticketStartDay, ticketStartMonth, ticketStartYear;		// month 0..11
	private boolean restrictTicketEndDate = false;
	/**
	 * Same month convention as the start date. The loader builds a calendar for day + 1 and the
	 * ticket counts while now is before it. For example, end 31, month 11 rolls over leniently to
	 * 1 January of the next year.
	 */
	private int ticketEndDay, ticketEndMonth, ticketEndYear;
	/**
	 * -1 leaves the ticket unbound to a port: loadFromUpload compares the port only when it isn't
	 * -1.
	 */
	private int execAgentPort = -1;
	private String execAgentIpOrHost = "";
	private String execAgentClusterName = "";
	private float maxCumulatedTraffic = 0;		// MB
	/**
	 * ExecAgentTicketManager takes the lower of this and a service ticket's duration, ignoring a
	 * 0. For example, local 0 and service 1800 give 1800.
	 */
	private int maxTestDuration = 0;			// seconds, 0 = unlimited
	private String comment = "";
	private String issuedForCompany = "";
	private boolean extraBilledTicket = false;
	private int extraBilledTicketResellerId = -1;
	private long ticketCreationTime = 0;
	/**
	 * hasTicketFlag takes a bit position, not a mask: flag 1 tests value 2 and flag 2 tests value
	 * 4.
	 */
	private int ticketFlags = 0;				// bit 1 = no remote jobs, bit 2 = jobs of the free edition allowed
	/**
	 * Not part of the signed data. signatureValid decodes it with the MIME decoder, so line breaks
	 * in it are tolerated.
	 */
	private String ticketSignature = "";

	/**
	 * Type 2 and any other value not listed fall to the default and show the number, e.g. "unknown
	 * (2)".
	 */
	public static String ticketTypeToShortString(int ticketType) {
		switch (ticketType) {
			case 1: return "standard";
			case 3: return "service";
			case 4: return "meta (service provider)";
			default: return "unknown (" + ticketType + ")";
		}
	}

	/**
	 * Unlisted types fall through to the short form, so both methods give the same "unknown (n)"
	 * text.
	 */
	public static String ticketTypeToString(int ticketType) {
		switch (ticketType) {
			case 1: return "Standard Exec Agent Ticket";
			case 3: return "Service Ticket of a Service Provider Customer";
			case 4: return "Meta Ticket (Service Provider Mode)";
			default: return ticketTypeToShortString(ticketType);
		}
	}

	public int getTicketNumber() { return ticketNumber; }
	public int getTicketType() { return ticketType; }
	public String getTicketServiceProvider() { return ticketServiceProvider; }
	public int getMaxUsers() { return maxUsers; }
	public int getMaxMajorPrxVersion() { return maxMajorPrxVersion; }
	public int getMaxMinorPrxVersion() { return maxMinorPrxVersion; }
	public boolean hasRestrictTicketStartDate() { return restrictTicketStartDate; }
	public int getTicketStartDay() { return ticketStartDay; }
	public int getTicketStartMonth() { return ticketStartMonth; }
	public int getTicketStartYear() { return ticketStartYear; }
	public boolean hasRestrictTicketEndDate() { return restrictTicketEndDate; }
	public int getTicketEndDay() { return ticketEndDay; }
	public int getTicketEndMonth() { return ticketEndMonth; }
	public int getTicketEndYear() { return ticketEndYear; }
	public int getExecAgentPort() { return execAgentPort; }
	public String getExecAgentIpOrHost() { return execAgentIpOrHost; }
	public String getExecAgentClusterName() { return execAgentClusterName; }
	public float getMaxCumulatedTraffic() { return maxCumulatedTraffic; }
	public int getMaxTestDuration() { return maxTestDuration; }
	public String getComment() { return comment; }
	public String getIssuedForCompany() { return issuedForCompany; }
	public boolean isExtraBilledTicket() { return extraBilledTicket; }
	public int getExtraBilledTicketResellerId() { return extraBilledTicketResellerId; }
	public long getTicketCreationTime() { return ticketCreationTime; }
	public String getTicketSignature() { return ticketSignature; }
	public void setTicketSignature(String ticketSignature) { this.ticketSignature = ticketSignature; }

	/**
	 * For example, ticketFlags 6 makes hasTicketFlag(1) and hasTicketFlag(2) true and
	 * hasTicketFlag(0) false.
	 */
	public boolean hasTicketFlag(int flag) {
		return (ticketFlags & (1 << flag)) != 0;
	}

	/** the signed data: the ticket without its signature */
	private byte[] getSignedData() throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bout);
		// Passing false leaves out the trailing signature string, so the verifier hashes the field
		// layout alone. Any change to writeObject's field order makes existing signatures fail.
		writeObject(out, false);
		out.close();
		return bout.toByteArray();
	}

	/**
	 * Verifies the signature (SHA1withRSA, Base64) with a public key in X.509 form, Base64
	 * encoded; throws if the key can't be read.
	 */
	public boolean signatureValid(String publicKeyB64) throws Exception {
		// The key text goes through the basic Base64 decoder, which rejects line breaks, unlike
		// the MIME decoder used for the signature. Bad Base64 or a non-X.509 key throws instead of
		// returning false.
		PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKeyB64)));
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initVerify(publicKey);
		signature.update(getSignedData());
		// A signature that doesn't match returns false; a malformed one can throw a
		// SignatureException instead.
		return signature.verify(Base64.getMimeDecoder().decode(ticketSignature));
	}

	/** reads a ticket (with signature) from its Base64 form */
	public void readFromB64String(String b64) throws IOException {
		try {
			// Truncated data ends in an EOFException from readObject. The fields read before the
			// failure keep their new values.
			readObject(new DataInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(b64.trim()))), true);
		} catch (IllegalArgumentException ex) {
			// Base64 errors arrive as IllegalArgumentException; wrapping them leaves IOException
			// as the only failure callers must handle.
			throw new IOException("invalid ticket data", ex);
		}
	}

	/** reads a ticket as pasted into a text area (line breaks and blanks are ignored) */
	public void readFromB64TextArea(String text) throws IOException {
		// \s removes blanks, tabs and line breaks, so several pasted lines join into one Base64
		// string.
		readFromB64String(text.replaceAll("\\s", ""));
	}

	/**
	 * This order is both the transfer format and the signed format. readObject must read the
	 * fields in exactly this sequence.
	 */
	public void writeObject(DataOutputStream out, boolean withSignature) throws IOException {
		out.writeInt(ticketNumber);
		out.writeInt(ticketType);
		ObjectTransfer.writeObjectString(out, ticketServiceProvider);
		out.writeInt(maxUsers);
		out.writeInt(maxMajorPrxVersion);
		out.writeInt(maxMinorPrxVersion);
		out.writeBoolean(restrictTicketStartDate);
		out.writeInt(ticketStartDay);
		out.writeInt(ticketStartMonth);
		out.writeInt(ticketStartYear);
		out.writeBoolean(restrictTicketEndDate);
		out.writeInt(ticketEndDay);
		out.writeInt(ticketEndMonth);
		out.writeInt(ticketEndYear);
		out.writeInt(execAgentPort);
		ObjectTransfer.writeObjectString(out, execAgentIpOrHost);
		ObjectTransfer.writeObjectString(out, execAgentClusterName);
		out.writeFloat(maxCumulatedTraffic);
		out.writeInt(maxTestDuration);
		ObjectTransfer.writeObjectString(out, comment);
		ObjectTransfer.writeObjectString(out, issuedForCompany);
		out.writeBoolean(extraBilledTicket);
		out.writeInt(extraBilledTicketResellerId);
		out.writeLong(ticketCreationTime);
		out.writeInt(ticketFlags);
		if (withSignature) {
			ObjectTransfer.writeObjectString(out, ticketSignature);
		}
	}

	/**
	 * Mirrors writeObject field by field. withSignature must match how the bytes were written, or
	 * the last read runs past the data or leaves bytes unread.
	 */
	public void readObject(DataInputStream in, boolean withSignature) throws IOException {
		ticketNumber = in.readInt();
		ticketType = in.readInt();
		ticketServiceProvider = ObjectTransfer.readObjectString(in);
		maxUsers = in.readInt();
		maxMajorPrxVersion = in.readInt();
		maxMinorPrxVersion = in.readInt();
		restrictTicketStartDate = in.readBoolean();
		ticketStartDay = in.readInt();
		ticketStartMonth = in.readInt();
		ticketStartYear = in.readInt();
		restrictTicketEndDate = in.readBoolean();
		ticketEndDay = in.readInt();
		ticketEndMonth = in.readInt();
		ticketEndYear = in.readInt();
		execAgentPort = in.readInt();
		execAgentIpOrHost = ObjectTransfer.readObjectString(in);
		execAgentClusterName = ObjectTransfer.readObjectString(in);
		maxCumulatedTraffic = in.readFloat();
		maxTestDuration = in.readInt();
		comment = ObjectTransfer.readObjectString(in);
		issuedForCompany = ObjectTransfer.readObjectString(in);
		extraBilledTicket = in.readBoolean();
		extraBilledTicketResellerId = in.readInt();
		ticketCreationTime = in.readLong();
		ticketFlags = in.readInt();
		if (withSignature) {
			ticketSignature = ObjectTransfer.readObjectString(in);
		}
	}
}
