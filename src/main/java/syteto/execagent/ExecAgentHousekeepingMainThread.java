package syteto.execagent;

import syteto.proxysniffer.Stdout;

/**
 * Housekeeping of a service provider's exec agent (meta ticket): once an hour the service tickets
 * whose validity has ended are dropped from the ticket table.
 */
public class ExecAgentHousekeepingMainThread extends Thread {

  public ExecAgentHousekeepingMainThread() {
    super("exec agent housekeeping");
  }

  public void run() {
    while (true) {
      try {
        Thread.sleep(3600000L);
      } catch (InterruptedException ie) {
        return;
      }
      if (ExecAgent.ticketHousekeepingTable != null) {
        int removed = ExecAgent.ticketHousekeepingTable.removeExpiredTickets();
        if (removed > 0) Stdout.log("housekeeping: " + removed + " expired service ticket(s) removed");
      }
    }
  }

}
