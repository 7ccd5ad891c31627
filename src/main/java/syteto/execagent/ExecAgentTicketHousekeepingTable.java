package syteto.execagent;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The service tickets seen by a service provider's exec agent (ticket number -> ticket and time
 * last used), so that housekeeping knows which tickets are still in use.
 */
public class ExecAgentTicketHousekeepingTable {

  private final Hashtable<Integer, Object[]> tickets = new Hashtable<Integer, Object[]>();

  public synchronized void addTicket(ExecAgentTicket ticket, boolean updateLastUsed) {
    Object[] entry = tickets.get(ticket.getTicketNumber());
    if (entry == null) {
      tickets.put(ticket.getTicketNumber(), new Object[] { ticket, System.currentTimeMillis() });
    } else {
      entry[0] = ticket;
      if (updateLastUsed) {
        entry[1] = System.currentTimeMillis();
      }
    }
  }

  // --- removes the tickets whose validity has ended; returns their number
  public synchronized int removeExpiredTickets() {
    int removed = 0;
    for (Enumeration<Integer> e = tickets.keys(); e.hasMoreElements();) {
      Integer id = e.nextElement();
      if (!ExecAgentTicketLoader.ticketEndDateValidExtraDays((ExecAgentTicket) tickets.get(id)[0])) {
        tickets.remove(id);
        removed++;
      }
    }
    return removed;
  }

}
