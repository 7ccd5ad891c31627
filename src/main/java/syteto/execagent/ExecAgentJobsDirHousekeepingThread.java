package syteto.execagent;

import java.io.File;

import syteto.proxysniffer.Stdout;

/**
 * Deletes corrupt job data in the working directory once an hour: a job_<n> directory that has been
 * left empty for more than an hour (a job whose data was never written).
 */
public class ExecAgentJobsDirHousekeepingThread extends Thread {

  private final boolean debug;

  public ExecAgentJobsDirHousekeepingThread(boolean debug) {
    super("exec agent jobs dir housekeeping");
    this.debug = debug;
  }

  public void run() {
    while (true) {
      cleanup(new File(ExecAgent.getWorkingDirectory()), System.currentTimeMillis() - 3600000L, debug);
      try {
        Thread.sleep(3600000L);
      } catch (InterruptedException ie) {
        return;
      }
    }
  }

  // --- deletes the empty job directories last modified before the given time; returns their number
  static int cleanup(File workingDir, long before, boolean debug) {
    int deleted = 0;
    File[] files = workingDir.listFiles();
    for (int i = 0; files != null && i < files.length; i++) {
      String[] content = files[i].list();
      if (files[i].isDirectory() && files[i].getName().startsWith("job_") && content != null && content.length == 0
          && files[i].lastModified() < before && files[i].delete()) {
        deleted++;
        if (debug) Stdout.log("housekeeping: empty job directory " + files[i].getPath() + " deleted");
      }
    }
    return deleted;
  }

}
