package syteto.execagent;

import java.util.Enumeration;
import java.util.Hashtable;

import syteto.proxysniffer.Stdout;

/**
 * Stand-alone programs (automatic load loggers) that run virtual users beside the agent's jobs
 * register here for some hours. Their users count like a running job's (in ExecAgentTicketWatchdog,
 * under negative ids), so a registration is refused when the ticket's users are used up. A
 * registration ends at the latest one minute after the max. load test duration.
 */
public class ExecAgentTicketStandAloneUserTable {

  private final boolean debug;
  private final Hashtable<String, long[]> programs = new Hashtable<String, long[]>();	// id -> {watchdog id, expiry millis, registration millis}
  private int counter = 0;

  public ExecAgentTicketStandAloneUserTable(boolean debug) {
    this.debug = debug;
  }

  // --- returns the new program's id, or null if its users are not free
  public synchronized String registerNewProgram(int virtualUsers, int runHours) {
    removeExpired();
    if (virtualUsers < 0 || runHours <= 0 || !ExecAgent.ticketManager.hasFreeVirtualUsers(virtualUsers, null)) {
      return null;
    }
    counter++;
    String id = "SA" + System.currentTimeMillis() + "_" + counter;
    long now = System.currentTimeMillis();
    programs.put(id, new long[] { -counter, expiry(now, runHours), now });
    ExecAgentTicketWatchdog.addJob(-counter, virtualUsers);
    if (debug) Stdout.log("stand-alone program " + id + " registered: " + virtualUsers + " users, " + runHours + " hours");
    return id;
  }

  // --- with the users that run now: refused when the ones added are not free
  public synchronized boolean extendRegistrationTime(String id, int virtualUsers, int runHours) {
    removeExpired();
    long[] entry = programs.get(id);
    if (entry == null || virtualUsers < 0 || runHours <= 0) {
      return false;
    }
    int registered = ExecAgentTicketWatchdog.getJobUsers((int) entry[0]);
    if (virtualUsers > registered && !ExecAgent.ticketManager.hasFreeVirtualUsers(virtualUsers - registered, null)) {
      return false;
    }
    ExecAgentTicketWatchdog.addJob((int) entry[0], virtualUsers);
    entry[1] = expiry(entry[2], runHours);
    return true;
  }

  // --- runHours from now, but not past the max. load test duration (with a minute to end) since the registration
  private static long expiry(long registered, int runHours) {
    long expiry = System.currentTimeMillis() + runHours * 3600000L;
    int maxDuration = ExecAgent.ticketManager.getMaxLoadTestDuration(null);
    return maxDuration == 0 ? expiry : Math.min(expiry, registered + (maxDuration + 60) * 1000L);
  }

  public synchronized boolean deregisterProgram(String id) {
    removeExpired();
    long[] entry = id == null ? null : programs.remove(id);
    if (entry == null) {
      return false;
    }
    ExecAgentTicketWatchdog.removeJob((int) entry[0]);
    return true;
  }

  private void removeExpired() {
    long now = System.currentTimeMillis();
    for (Enumeration<String> e = programs.keys(); e.hasMoreElements();) {
      String id = e.nextElement();
      if (programs.get(id)[1] < now) {
        ExecAgentTicketWatchdog.removeJob((int) programs.remove(id)[0]);
      }
    }
  }

}
