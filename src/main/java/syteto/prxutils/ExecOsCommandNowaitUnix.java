package syteto.prxutils;

import java.io.File;
import java.util.ArrayList;

/**
 * ExecOsCommandNowait for Unix-like systems: the command line is handed to /bin/sh, so that quotes
 * and blanks are read the way a shell reads them.
 */
public class ExecOsCommandNowaitUnix extends ExecOsCommandNowait {

  public ExecOsCommandNowaitUnix(String commandLine, String[] envp, File dir, File stdoutFile, File stderrFile, boolean noStdoutLog) {
    super(shell(commandLine), envp, dir, stdoutFile, stderrFile, noStdoutLog);
  }

  private static ArrayList<String> shell(String commandLine) {
    ArrayList<String> command = new ArrayList<String>();
    command.add("/bin/sh");
    command.add("-c");
    command.add(commandLine);
    return command;
  }

}
