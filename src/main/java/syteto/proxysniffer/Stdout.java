package syteto.proxysniffer;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The programs' log. By default every line goes to the current System.out (looked up at each
 * call, so a redirected System.out also gets the log), headed by the date and time in the
 * settings' time zone; after setLog4jEnabled() the lines go to the log4j logger "syteto"
 * instead, which adds its own time stamps.
 */
public class Stdout
{
	private static volatile Logger log4jLogger = null;
	private static final SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Routes the log through log4j from now on.
	 */
	public static synchronized void setLog4jEnabled()
	{
		if (log4jLogger == null)
			log4jLogger = LogManager.getLogger("syteto");
	}

	// --- plain lines (level INFO) ---

	/**
	 * Logs an empty line.
	 */
	public static void log()
	{
		log("");
	}

	public static void log(String text)
	{
		Logger logger = log4jLogger;
		if (logger != null) {
			logger.info(text);
			return;
		}
		synchronized (Stdout.class) {
			if (text == null || text.length() == 0)
				System.out.println();
			else
				System.out.println(timeStamp() + " " + text);
		}
	}

	/**
	 * Logs each element of the vector (for example the lines of an HTTP header) as one line.
	 */
	public static void log(Vector lines)
	{
		if (lines == null)
			return;
		synchronized (Stdout.class) {
			for (int i = 0; i < lines.size(); i++)
				log(String.valueOf(lines.elementAt(i)));
		}
	}

	// --- lines with a level ---

	public static void log(Level level, String text)
	{
		log(level, text, null);
	}

	/**
	 * Logs the text with its level and, if given, the throwable with its stack trace.
	 */
	public static void log(Level level, String text, Throwable throwable)
	{
		if (level == null)
			level = Level.INFO;
		Logger logger = log4jLogger;
		if (logger != null) {
			logger.log(level, text, throwable);
			return;
		}
		synchronized (Stdout.class) {
			PrintStream out = System.out;
			out.println(timeStamp() + " " + level.name() + " " + text);
			if (throwable != null)
				throwable.printStackTrace(out);
		}
	}

	// --- helpers ---

	/**
	 * The current date and time; called with the class lock held (SimpleDateFormat is not thread-safe).
	 */
	private static String timeStamp()
	{
		timeStampFormat.setTimeZone(TimeZone.getTimeZone(ProxySnifferSettings.getTimeZone()));
		return timeStampFormat.format(new Date());
	}
}
