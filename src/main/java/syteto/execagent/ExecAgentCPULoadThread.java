package syteto.execagent;

import java.lang.management.ManagementFactory;

/**
 * Measures the CPU load of the exec agent's machine every few seconds; cpuLoad is the last value in
 * percent (-1 while unknown).
 */
public class ExecAgentCPULoadThread extends Thread {

  public static volatile float cpuLoad = -1f;

  public ExecAgentCPULoadThread() {
    super("exec agent CPU load");
  }

  public void run() {
    if (!(ManagementFactory.getOperatingSystemMXBean() instanceof com.sun.management.OperatingSystemMXBean)) {
      return;
    }
    com.sun.management.OperatingSystemMXBean os = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
    while (true) {
      double load = os.getCpuLoad();
      if (load >= 0) {
        cpuLoad = (float) (load * 100.0);
      }
      try {
        Thread.sleep(5000);
      } catch (InterruptedException ie) {
        return;
      }
    }
  }

}
