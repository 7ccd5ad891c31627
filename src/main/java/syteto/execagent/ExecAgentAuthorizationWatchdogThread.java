package syteto.execagent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;

import org.apache.logging.log4j.Level;

import syteto.proxysniffer.Stdout;
import syteto.utils.Base64Decoder;

/**
 * Watches the file ExecAgentAuthUsrPwd.dat: when it is created, changed or deleted from outside,
 * the agent's user name and password are set from it (or removed). A change the agent makes itself
 * is recorded with updateThreadToLastState (under synchLock) so that it is not applied twice.
 */
public class ExecAgentAuthorizationWatchdogThread extends Thread {

  public final Object synchLock = new Object();

  private long lastModified;

  public ExecAgentAuthorizationWatchdogThread() {
    super("exec agent authorization watchdog");
    setDaemon(true);
    updateThreadToLastState();
  }

  private static File file() {
    return new File(ExecAgent.AUTH_USERPWD_FILE);
  }

  // --- the file's state now counts as known; callers hold synchLock
  public void updateThreadToLastState() {
    lastModified = file().exists() ? file().lastModified() : -1;
  }

  public void run() {
    while (true) {
      try {
        Thread.sleep(5000L);
      } catch (InterruptedException ie) {
        return;
      }
      synchronized (synchLock) {
        File file = file();
        long modified = file.exists() ? file.lastModified() : -1;
        if (modified == lastModified) {
          continue;
        }
        lastModified = modified;
        if (modified == -1) {
          ExecAgent.setAuthorization(null, null);
          Stdout.log("access protection disabled on exec agent (" + ExecAgent.AUTH_USERPWD_FILE + " removed)");
          continue;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
          String line = reader.readLine();
          while (line != null && line.trim().length() == 0) {
            line = reader.readLine();
          }
          StringTokenizer st = new StringTokenizer(line == null ? "" : new Base64Decoder(line.trim()).processString(), ":");
          if (st.countTokens() < 2) {
            throw new RuntimeException("B64 user name AND password required");
          }
          ExecAgent.setAuthorization(st.nextToken(), st.nextToken("").substring(1));
          Stdout.log("access protection of exec agent updated from " + ExecAgent.AUTH_USERPWD_FILE);
        } catch (Exception ex) {
          Stdout.log(Level.ERROR, "unable to read " + ExecAgent.AUTH_USERPWD_FILE, ex);
        }
      }
    }
  }

}
