package syteto.proxysniffer;

/**
 * Starts the recorder's admin port (as ProxySniffer.main does) on a free port for tests of
 * other packages; interrupt the returned thread to close it.
 */
public class AdminPortForTests
{
	public static Thread start() throws Exception
	{
		ProxyAdminThread admin = new ProxyAdminThread(0);
		admin.setDaemon(true);
		admin.start();
		return admin;
	}

	public static int port(Thread admin)
	{
		return ((ProxyAdminThread) admin).getPort();
	}
}
