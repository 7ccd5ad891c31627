package syteto.execagent;

/**
 * The licence limits of this exec agent: its local ticket (if any) and, without a ticket, local
 * jobs of at most V virtual users and FREE_MAX_DURATION seconds.
 */
public class ExecAgentTicketManager {

	/** the virtual users an exec agent without ticket may run */
	public static final int V = 5;
	/** the max. duration of a job in seconds on an exec agent without ticket (free edition: 10 minutes) */
	public static final int FREE_MAX_DURATION = 600;

	private ExecAgentTicketLoader localTicketLoader;
	private ExecAgentTicket localTicket;

	public ExecAgentTicketManager(int execAgentPort) {
		localTicketLoader = new ExecAgentTicketLoader();
		localTicketLoader.loadFromFile(execAgentPort);
		localTicket = localTicketLoader.getLoadedTicket();
	}

	public synchronized ExecAgentTicket getLocalTicket() { return localTicket; }
	public synchronized ExecAgentTicketLoader getLocalTicketLoader() { return localTicketLoader; }

	/** -1 = no ticket */
	public synchronized int getLocalTicketType() {
		return localTicket == null ? -1 : localTicket.getTicketType();
	}

	public synchronized void replaceUploadedTicket(ExecAgentTicketLoader loader) {
		localTicketLoader = loader;
		localTicket = loader.getLoadedTicket();
	}

	/** -1 = unlimited */
	public synchronized int getMaxConcurrentVirtualExecAgentUsers() {
		return localTicket == null ? V : localTicket.getMaxUsers();
	}

	/** the max. duration of a job in seconds (0 = unlimited), the lower of the local and the service ticket */
	public synchronized int getMaxLoadTestDuration(ExecAgentTicket serviceTicket) {
		int local = localTicket == null ? FREE_MAX_DURATION : localTicket.getMaxTestDuration();
		int service = serviceTicket == null ? 0 : serviceTicket.getMaxTestDuration();
		if (local == 0) return service;
		if (service == 0) return local;
		return Math.min(local, service);
	}

	/** true if the users fit beside the running ones within the local (and service) ticket */
	public boolean hasFreeVirtualUsers(int users, ExecAgentTicket serviceTicket) {
		int max = getMaxConcurrentVirtualExecAgentUsers();
		if (max != -1 && ExecAgentTicketWatchdog.getTotalRunningUsers() + users > max) return false;
		if (serviceTicket != null && serviceTicket.getMaxUsers() != -1
				&& ExecAgentTicketWatchdog.getTotalRunningUsers(serviceTicket.getTicketNumber()) + users > serviceTicket.getMaxUsers()) return false;
		return true;
	}
}
