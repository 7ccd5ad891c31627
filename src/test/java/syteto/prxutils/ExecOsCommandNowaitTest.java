/*
 * Checks three utilities: the no-wait OS command runner on Unix, a print stream that passes output
 * on while keeping the last lines, and a global text replace in a file. The command test runs a
 * shell script in a temporary directory with stdout and stderr sent to files. It then waits on the
 * thread that exec returns, reads the exit value, and checks that the arguments reach the script
 * word by word.
 */
package syteto.prxutils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.PrintStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExecOsCommandNowaitTest {

	@Test
	void jobCommandRunsInItsDirectoryWithOutputInFilesAndExitValue(@TempDir Path dir) throws Exception {
		// The test is skipped where no /bin/sh exists.
		Assumptions.assumeTrue(new File("/bin/sh").exists());
		File out = dir.resolve("job_1.out").toFile();
		File err = dir.resolve("job_1.err").toFile();
		Files.write(dir.resolve("job.sh"), "echo \"$1|$2\" > here.txt; echo out; echo err >&2; exit 3\n".getBytes());
		// The command line has a double blank, a glob pattern and an unbalanced quote, and the
		// script writes its first two arguments to here.txt so that the split can be checked.
		ExecOsCommandNowaitUnix command = new ExecOsCommandNowaitUnix("/bin/sh job.sh  a*  \"b", null, dir.toFile(), out, err, true);
		Thread thread = command.exec();
		// The exit value and the output files are read only after the thread has ended, waiting
		// ten seconds at most.
		thread.join(10000);
		assertFalse(thread.isAlive());
		assertEquals(3, command.getExitValue());
		assertEquals("out\n", new String(Files.readAllBytes(out.toPath())));
		assertEquals("err\n", new String(Files.readAllBytes(err.toPath())));
		assertEquals("a*|\"b\n", new String(Files.readAllBytes(dir.resolve("here.txt"))));	// words as given: no shell, no quotes
		// Double quotes group a path that contains a space and are then removed, and repeated
		// blanks separate words without making empty ones.
		assertEquals(Arrays.asList("C:\\Program Files\\x.exe", "-a", "b c"), ExecOsCommandNowait.splitCommandLine("\"C:\\Program Files\\x.exe\"  -a \"b c\""));
	}

	@Test
	void collectingStreamPassesOnAndKeepsOnlyTheLastLines() {
		ByteArrayOutputStream target = new ByteArrayOutputStream();
		// With a limit of 2 lines, only "two" and "three" stay collected, and the unterminated
		// "unfinished" is not a line yet, while the target still receives all text with its CRLF.
		CollectingPrintStream stream = new CollectingPrintStream(new PrintStream(target), 2);
		stream.print("one\r\ntwo\n");
		stream.println("three");
		stream.print("unfinished");
		assertArrayEquals(new String[] { "two", "three" }, stream.getCollectedLines());
		assertTrue(target.toString().startsWith("one\r\ntwo\nthree"));
	}

	@Test
	void globalReplaceCountsAndRewritesEveryOccurrence(@TempDir Path dir) throws Exception {
		File file = dir.resolve("Old.java").toFile();
		Files.write(file.toPath(), "class Old { Old() {} } // Olds".getBytes(StandardCharsets.ISO_8859_1));
		TextFileGlobalReplace replace = new TextFileGlobalReplace(file);
		// The count is 3 because matching is by substring: "Old" twice as a word and once inside
		// "Olds".
		assertEquals(0, replace.getSearchCount("GenericPluginInterface"));
		assertEquals(3, replace.replace("Old", "New"));
		replace.writeOutput(file);
		assertEquals("class New { New() {} } // News", new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
	}

}
