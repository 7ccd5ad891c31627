package syteto.prxutils;

import java.io.File;
import java.util.ArrayList;

/**
 * Starts a command given as a list of words (program first) without waiting; its output goes to the
 * console.
 */
public class ExecOsCommandNowait3 extends ExecOsCommandNowait {

  public ExecOsCommandNowait3(ArrayList parameters, String[] envp, File dir) {
    super(new ArrayList<String>(parameters), envp, dir, null, null, false);
  }

}
