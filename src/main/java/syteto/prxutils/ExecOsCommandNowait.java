package syteto.prxutils;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.logging.log4j.Level;

import syteto.proxysniffer.Stdout;

/**
 * Starts an operating system command without waiting for it: exec() returns a thread that runs
 * until the process has ended (join it to wait). stdout and stderr go to the given files (or, where
 * no file is given, to the console). The command line is split into words at blanks; double quotes
 * keep a word with blanks together (the Windows form).
 */
public class ExecOsCommandNowait {

  protected ArrayList<String> command;
  protected String[] envp;
  protected File dir;
  protected File stdoutFile;
  protected File stderrFile;
  protected boolean noStdoutLog;
  protected boolean debug = false;
  protected volatile int exitValue = -1;

  public ExecOsCommandNowait(String commandLine, String[] envp, File dir, File stdoutFile, File stderrFile, boolean noStdoutLog) {
    this(splitCommandLine(commandLine), envp, dir, stdoutFile, stderrFile, noStdoutLog);
  }

  protected ExecOsCommandNowait(ArrayList<String> command, String[] envp, File dir, File stdoutFile, File stderrFile, boolean noStdoutLog) {
    this.command = command;
    this.envp = envp;
    this.dir = dir;
    this.stdoutFile = stdoutFile;
    this.stderrFile = stderrFile;
    this.noStdoutLog = noStdoutLog;
  }

  // --- words of a command line; a quoted part stays one word (without its quotes)
  public static ArrayList<String> splitCommandLine(String commandLine) {
    ArrayList<String> words = new ArrayList<String>();
    StringBuilder word = new StringBuilder();
    boolean quoted = false;
    boolean inWord = false;
    for (int i = 0; i < commandLine.length(); i++) {
      char c = commandLine.charAt(i);
      if (c == '"') {
        quoted = !quoted;
        inWord = true;
      } else if ((c == ' ' || c == '\t') && !quoted) {
        if (inWord) {
          words.add(word.toString());
          word.setLength(0);
          inWord = false;
        }
      } else {
        word.append(c);
        inWord = true;
      }
    }
    if (inWord) {
      words.add(word.toString());
    }
    return words;
  }

  public void setDebug() {
    debug = true;
  }

  public int getExitValue() {
    return exitValue;
  }

  // --- starts the process; the returned thread ends when the process has ended
  public Thread exec() {
    Thread thread = new Thread() {
      public void run() {
        try {
          ProcessBuilder builder = new ProcessBuilder(command);
          if (dir != null) {
            builder.directory(dir);
          }
          if (envp != null) {
            builder.environment().clear();
            for (int i = 0; i < envp.length; i++) {
              int eq = envp[i].indexOf('=');
              if (eq > 0) {
                builder.environment().put(envp[i].substring(0, eq), envp[i].substring(eq + 1));
              }
            }
          }
          builder.redirectOutput(stdoutFile != null ? ProcessBuilder.Redirect.to(stdoutFile) : ProcessBuilder.Redirect.INHERIT);
          builder.redirectError(stderrFile != null ? ProcessBuilder.Redirect.to(stderrFile) : ProcessBuilder.Redirect.INHERIT);
          if (debug || !noStdoutLog) {
            Stdout.log("exec: " + command);
          }
          Process process = builder.start();
          exitValue = process.waitFor();
          if (debug) {
            Stdout.log("exec done, exit status = " + exitValue + ": " + command);
          }
        } catch (Exception ex) {
          Stdout.log(Level.ERROR, "unable to execute " + command, ex);
        }
      }
    };
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

}
