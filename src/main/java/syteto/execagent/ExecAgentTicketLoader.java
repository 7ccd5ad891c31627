package syteto.execagent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.Vector;

import syteto.utils.PerformanceData;

/**
 * Loads the local exec agent ticket from the file ExecAgentTicket.dat (Base64, in the current
 * directory) or takes an uploaded one, and checks it (signature, product version, validity dates,
 * exec agent port). A file ticket counts only if its signature verifies; this program holds no
 * key to verify it with, so a file ticket is never accepted here.
 */
public class ExecAgentTicketLoader {

	public static final String TICKET_FILE = "ExecAgentTicket.dat";
	public static final String BACKUP_FILE = "ExecAgentTicket_Backup.dat";
	public static final int EXTRA_DAYS = 3;

	private Vector<String> log = new Vector<String>();
	private ExecAgentTicket loadedTicket = null;
	private String loadedB64 = null;

	public Vector getLog() { return log; }
	public ExecAgentTicket getLoadedTicket() { return loadedTicket; }

	/** the backup of a ticket replaced by an uploaded one, or null */
	public File getBackupFile() {
		File file = new File(BACKUP_FILE).getAbsoluteFile();
		return file.exists() ? file : null;
	}

	public boolean loadFromFile(int execAgentPort) {
		loadedTicket = null;
		File file = new File(TICKET_FILE);
		if (!file.exists()) {
			log.addElement("no exec agent ticket file " + file.getAbsolutePath() + " found");
			return false;
		}
		ExecAgentTicket ticket = new ExecAgentTicket();
		try {
			ticket.readFromB64TextArea(new String(Files.readAllBytes(file.toPath())));
		} catch (IOException ex) {
			log.addElement("*** error: unable to read ticket file " + file.getAbsolutePath() + ": " + ex.getMessage() + " ***");
			return false;
		}
		log.addElement("*** error: signature of ticket id " + ticket.getTicketNumber() + " in " + file.getAbsolutePath() + " can't be verified - ticket not accepted ***");
		return false;
	}

	/** checks an uploaded ticket whose signature the caller has verified */
	public boolean loadFromUpload(int execAgentPort, ExecAgentTicket ticket) {
		loadedTicket = null;
		if (!ticketProductVersionValid(ticket)) {
			log.addElement("*** error: ticket valid only up to product version V" + ticket.getMaxMajorPrxVersion() + "." + ticket.getMaxMinorPrxVersion() + " ***");
			return false;
		}
		if (!ticketStartDateValid(ticket) || !ticketEndDateValid(ticket)) {
			log.addElement("*** error: ticket not valid at this date ***");
			return false;
		}
		if (ticket.getExecAgentPort() != -1 && ticket.getExecAgentPort() != execAgentPort) {
			log.addElement("*** error: ticket not valid for exec agent port " + execAgentPort + " ***");
			return false;
		}
		loadedTicket = ticket;
		try {
			java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream();
			java.io.DataOutputStream out = new java.io.DataOutputStream(bout);
			ticket.writeObject(out, true);
			out.close();
			loadedB64 = java.util.Base64.getMimeEncoder().encodeToString(bout.toByteArray());
		} catch (IOException ex) {
			loadedB64 = null;
		}
		log.addElement("ok: ticket id " + ticket.getTicketNumber() + " accepted");
		return true;
	}

	/** writes the uploaded ticket to ExecAgentTicket.dat, the old file becomes the backup */
	public ExecAgentCmdLogResult writeTicketToFile() {
		ExecAgentCmdLogResult result = new ExecAgentCmdLogResult();
		if (loadedTicket == null || loadedB64 == null) {
			result.addLog("*** error: no uploaded ticket to install ***");
			return result;
		}
		try {
			File file = new File(TICKET_FILE);
			if (file.exists() && !file.renameTo(new File(BACKUP_FILE))) {
				result.addLog("*** error: unable to rename " + file.getAbsolutePath() + " ***");
				return result;
			}
			Files.write(file.toPath(), (loadedB64 + "\r\n").getBytes());
			result.addLog("ok: ticket id " + loadedTicket.getTicketNumber() + " written to " + file.getAbsolutePath());
			result.setCmdResultStatus(true);
		} catch (IOException ex) {
			result.addLog("*** error: unable to write ticket file: " + ex.getMessage() + " ***");
		}
		return result;
	}

	/** the logo of the service provider (file ServiceProviderLogo.gif, 270 x 80 pixels), or null */
	public byte[] readServiceProviderLogo() {
		try {
			return Files.readAllBytes(new File("ServiceProviderLogo.gif").toPath());
		} catch (IOException ex) {
			return null;
		}
	}

	// --- validity rules

	public static boolean ticketProductVersionValid(ExecAgentTicket ticket) {
		int major = PerformanceData.PRX_VERSION.charAt(1) - '0';
		int minor = PerformanceData.PRX_VERSION.charAt(3) - '0';
		return major < ticket.getMaxMajorPrxVersion() || (major == ticket.getMaxMajorPrxVersion() && minor <= ticket.getMaxMinorPrxVersion());
	}

	public static boolean ticketStartDateValid(ExecAgentTicket ticket) { return ticketStartDateValid(ticket, new GregorianCalendar()); }
	public static boolean ticketEndDateValid(ExecAgentTicket ticket) { return ticketEndDateValid(ticket, new GregorianCalendar()); }

	public static boolean ticketStartDateValidExtraDays(ExecAgentTicket ticket) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.add(GregorianCalendar.DAY_OF_MONTH, EXTRA_DAYS);
		return ticketStartDateValid(ticket, cal);
	}

	public static boolean ticketEndDateValidExtraDays(ExecAgentTicket ticket) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.add(GregorianCalendar.DAY_OF_MONTH, -EXTRA_DAYS);
		return ticketEndDateValid(ticket, cal);
	}

	/** valid from the start day 00:00 */
	public static boolean ticketStartDateValid(ExecAgentTicket ticket, GregorianCalendar cal) {
		if (!ticket.hasRestrictTicketStartDate()) return true;
		return !cal.before(new GregorianCalendar(ticket.getTicketStartYear(), ticket.getTicketStartMonth(), ticket.getTicketStartDay()));
	}

	/** valid up to the end day 23:59 */
	public static boolean ticketEndDateValid(ExecAgentTicket ticket, GregorianCalendar cal) {
		if (!ticket.hasRestrictTicketEndDate()) return true;
		return cal.before(new GregorianCalendar(ticket.getTicketEndYear(), ticket.getTicketEndMonth(), ticket.getTicketEndDay() + 1));
	}
}
