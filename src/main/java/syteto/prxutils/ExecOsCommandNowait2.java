package syteto.prxutils;

import java.io.File;

/**
 * Starts a script file without waiting; its output goes to the console.
 */
public class ExecOsCommandNowait2 extends ExecOsCommandNowait {

  public ExecOsCommandNowait2(String scriptPath, String[] envp, File dir) {
    super(splitCommandLine("\"" + scriptPath + "\""), envp, dir, null, null, false);
  }

}
