package syteto.execagent;

import java.io.File;

import syteto.proxysniffer.Stdout;

/**
 * Watches the ticket file: when it is created, changed or deleted from outside, the ticket is
 * loaded again (through ExecAgentTicketLoader, whose checks decide) and replaces the agent's ticket.
 * A change the agent makes itself is recorded with updateThreadToLastState (under synchLock).
 */
public class ExecAgentTicketLoaderWatchdogThread extends Thread {

  public final Object synchLock = new Object();

  private long lastModified;

  public ExecAgentTicketLoaderWatchdogThread() {
    super("exec agent ticket loader watchdog");
    setDaemon(true);
    updateThreadToLastState();
  }

  private static long fileState() {
    File file = new File(ExecAgentTicketLoader.TICKET_FILE);
    return file.exists() ? file.lastModified() : -1;
  }

  public void updateThreadToLastState() {
    lastModified = fileState();
  }

  public void run() {
    while (true) {
      try {
        Thread.sleep(10000L);
      } catch (InterruptedException ie) {
        return;
      }
      synchronized (synchLock) {
        long modified = fileState();
        if (modified != lastModified) {
          lastModified = modified;
          ExecAgentTicketLoader loader = new ExecAgentTicketLoader();
          loader.loadFromFile(ExecAgent.getDispatcherPort());
          Stdout.log(loader.getLog());
          ExecAgent.ticketManager.replaceUploadedTicket(loader);
        }
      }
    }
  }

}
