/*
 * Checks that SplitInputFile gives every member the comment line plus a share of the data lines
 * proportional to its users, in file order, through both getSplit and writeSplit.
 */
package syteto.jobcontroller;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SplitInputFileTest {

	@Test
	void linesSplitInProportionToUsersCommentsToAll(@TempDir Path dir) throws Exception {
		File input = dir.resolve("users.csv").toFile();
		// The empty line counts as neither data nor comment: member 2's file has 7 lines, the
		// comment plus u3 to u8, so it appears in no split.
		Files.write(input.toPath(), Arrays.asList("# user;password", "u1;p1", "u2;p2", "", "u3;p3", "u4;p4", "u5;p5", "u6;p6", "u7;p7", "u8;p8"));
		// members: 1 user, no users, 3 users -> 2, 0 and 6 of the 8 data lines, in order
		SplitInputFile split = new SplitInputFile(input, "#", new int[] { 1, 0, 3 });
		assertEquals(Arrays.asList("# user;password", "u1;p1", "u2;p2"), Arrays.asList(split.getSplit(0)));
		assertEquals(Arrays.asList("# user;password"), Arrays.asList(split.getSplit(1)));
		File out = dir.resolve("member2.csv").toFile();
		split.writeSplit(2, out);
		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals(7, lines.size());
		assertEquals("# user;password", lines.get(0));
		assertEquals("u3;p3", lines.get(1));
		assertEquals("u8;p8", lines.get(6));
	}
}
