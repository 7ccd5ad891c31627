import java.io.File;
import java.nio.file.Files;

import syteto.utils.HttpLoadTest;
import syteto.utils.PerformanceData;

/**
 * A load test program as small as the exec agent can run (tests only): one passed loop per user
 * (-u), one failed loop per data line of its input file users.txt, written to TinyLoadProgram.prxres;
 * the test lasts 100 ms per user. -exec cmd first runs the OS command and prints what became of it.
 */
public class TinyLoadProgram extends HttpLoadTest {

	public static void main(String[] args) throws Exception {
		int users = 1;
		for (int i = 0; i < args.length - 1; i++) {
			if (args[i].equals("-u")) {
				users = Integer.parseInt(args[i + 1]);
			}
			if (args[i].equals("-exec")) {
				try {
					System.out.println("exit value " + Runtime.getRuntime().exec(args[i + 1]).waitFor());
				} catch (SecurityException e) {
					System.out.println(e.getMessage());
				}
			}
		}
		PerformanceData result = new PerformanceData(0, 0, users, 1, 0, 1, "1.1", 0, 60, 15, 0, 0, 0);
		result.setStartDate();
		Thread.sleep(100L * users);
		result.setEndDate();
		for (int i = 0; i < users; i++) {
			result.addPassedLoop();
		}
		if (new File("users.txt").exists()) {
			for (String line : Files.readAllLines(new File("users.txt").toPath())) {
				if (!line.startsWith("#")) {
					result.addFailedLoop();
				}
			}
		}
		result.writeObjectToFile("TinyLoadProgram.prxres");
	}
}
