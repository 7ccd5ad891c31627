package syteto.prxutils;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * ExecOsCommandNowait for Unix-like systems: the command line is split into words at white space
 * only (no quotes, no shell), as Runtime.exec(String) does.
 */
public class ExecOsCommandNowaitUnix extends ExecOsCommandNowait {

  public ExecOsCommandNowaitUnix(String commandLine, String[] envp, File dir, File stdoutFile, File stderrFile, boolean noStdoutLog) {
    super(words(commandLine), envp, dir, stdoutFile, stderrFile, noStdoutLog);
  }

  public static ArrayList<String> words(String commandLine) {
    ArrayList<String> command = new ArrayList<String>();
    for (StringTokenizer st = new StringTokenizer(commandLine); st.hasMoreTokens();) {
      command.add(st.nextToken());
    }
    return command;
  }

}
