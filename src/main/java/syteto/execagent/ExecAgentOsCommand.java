package syteto.execagent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * Runs an OS command that a client sent (only with -enableRemoteOsCommands): its arguments, extra
 * environment ("name=value"), directory and stdin data come from the ExecAgentOsCommandData, which
 * then carries back stdout and stderr (merged), the exit value and the state: 2 = could not be
 * started, 3 = ended, 4 = killed after its timeout.
 */
public class ExecAgentOsCommand extends Thread {

  private final ExecAgentOsCommandData data;

  public ExecAgentOsCommand(ExecAgentOsCommandData data) {
    this.data = data;
    setDaemon(true);
  }

  public void run() {
    Process process;
    try {
      ProcessBuilder builder = new ProcessBuilder(data.getOsArgs());
      builder.redirectErrorStream(true);
      if (data.getOsCommandDefaultDirectory() != null) {
        builder.directory(new File(data.getOsCommandDefaultDirectory()));
      }
      Vector env = data.getSetEnv();
      for (int i = 0; env != null && i < env.size(); i++) {
        String entry = (String) env.elementAt(i);
        int eq = entry.indexOf('=');
        if (eq > 0) {
          builder.environment().put(entry.substring(0, eq), entry.substring(eq + 1));
        }
      }
      process = builder.start();
    } catch (Exception ex) {
      data.setResult(2, -1, null, ex.toString());
      return;
    }
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    final InputStream processOut = process.getInputStream();
    Thread reader = new Thread() {
      public void run() {
        try {
          processOut.transferTo(output);
        } catch (Exception ex) {
        }
      }
    };
    reader.setDaemon(true);
    reader.start();
    try (OutputStream stdin = process.getOutputStream()) {
      if (data.getInputStreamData() != null) {
        stdin.write(data.getInputStreamData());
      }
    } catch (Exception ex) {
    }
    int state = 4;
    try {
      if (process.waitFor(data.getTimeoutSeconds(), TimeUnit.SECONDS)) {
        state = 3;
      } else {
        process.destroyForcibly();
      }
      reader.join(5000L);
    } catch (InterruptedException ie) {
      process.destroyForcibly();
    }
    synchronized (output) {
      data.setResult(state, state == 3 ? process.exitValue() : -1, output.toByteArray(), state == 4 ? "timeout after " + data.getTimeoutSeconds() + " seconds" : null);
    }
  }

  public void waitForResult() {
    try {
      join();
    } catch (InterruptedException ie) {
    }
  }

  public ExecAgentOsCommandData getResult() {
    return data;
  }

}
