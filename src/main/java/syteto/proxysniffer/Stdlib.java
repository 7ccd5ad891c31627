package syteto.proxysniffer;

/**
 * Small helpers shared by the programs.
 */
public class Stdlib
{
	private static long lastSaveTimeStamp = 0;

	/**
	 * Returns the current time in milliseconds, but always greater than any value returned
	 * before in this process. It dates a change sent to an exec agent or job controller (abort,
	 * new number of users, ...), so two changes made within the same millisecond still keep
	 * their order.
	 */
	public static synchronized long getSaveTimeStamp()
	{
		long now = System.currentTimeMillis();
		if (now <= lastSaveTimeStamp)
			now = lastSaveTimeStamp + 1;
		lastSaveTimeStamp = now;
		return now;
	}
}
