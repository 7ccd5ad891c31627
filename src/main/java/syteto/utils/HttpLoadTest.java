package syteto.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Base of the load-test programs. So far only the file helper that the recorder, PrxControl and
 * the BASIC utilities call.
 */
public class HttpLoadTest {

	/**
	 * The content of a disk file, or null if the file does not exist or can't be read.
	 */
	public static byte[] contentFromDiskFile(File file) {
		if (!file.isFile())
			return null;
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			return null;
		}
	}

	public static byte[] contentFromDiskFile(String fileName) {
		return contentFromDiskFile(new File(fileName));
	}

	// --- one simulated user: its log
	private LogVector logVector = new LogVector();

	public LogVector getLogVector() {
		return logVector;
	}

	public void log(String line) {
		logVector.log(line);
	}
}
