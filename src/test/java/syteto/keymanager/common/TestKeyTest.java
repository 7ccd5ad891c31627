/*
 * Checks that TestKey, which reads its key file from the runtime data directory, validates nothing
 * both when the file is missing and when it holds a key. dumpLog tells the two cases apart.
 */
package syteto.keymanager.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import syteto.proxysniffer.ProxySnifferSettings;

class TestKeyTest
{
	/**
	 * The runtime data directory is a static setting, so each test's temp directory is cleared
	 * after it.
	 */
	@AfterEach
	void resetRuntimeDataDirectory()
	{
		ProxySnifferSettings.setRuntimeDataDirectory(null);
	}

	private static String log(TestKey testKey)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		testKey.dumpLog(new PrintStream(bytes, true));
		return bytes.toString();
	}

	@Test
	void noKeyFileMeansNoKey(@TempDir Path dir)
	{
		ProxySnifferSettings.setRuntimeDataDirectory(dir.toString());
		TestKey testKey = new TestKey();
		assertFalse(testKey.validate(false, true));
		assertNull(testKey.getKey());
		assertTrue(log(testKey).contains("no licence key file found"));
	}

	@Test
	void everyKeyReadFromDiskIsRefused(@TempDir Path dir) throws Exception
	{
		// A leading empty line comes before the key; refusal is expected all the same.
		Files.writeString(dir.resolve(TestKey.KEY_FILE_NAME), "\nABCD-EFGH-IJKL-MNOP\n");
		ProxySnifferSettings.setRuntimeDataDirectory(dir.toString());
		TestKey testKey = new TestKey();
		assertFalse(testKey.validate(false, true));
		assertNull(testKey.getKey());
		assertTrue(log(testKey).contains("refused"));
	}
}
