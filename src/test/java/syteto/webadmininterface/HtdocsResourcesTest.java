package syteto.webadmininterface;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class HtdocsResourcesTest
{
	// --- every htdocs file the sources name (directly, or as a quoted file name in a file that builds htdocs paths) is on the class path;
	//     the .js files of the git history page come from the build ---
	@Test
	void namedStaticFilesAreOnTheClassPath() throws Exception
	{
		Pattern direct = Pattern.compile("htdocs/([A-Za-z0-9_.-]+)");
		Pattern quoted = Pattern.compile("\"([A-Za-z0-9_-]+\\.(gif|png|html))\"");
		TreeSet<String> names = new TreeSet<String>();
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
				String text = new String(Files.readAllBytes(p), "UTF-8");
				for (Matcher m = direct.matcher(text); m.find(); )
					names.add(m.group(1));
				if (text.contains("htdocs/"))
					for (Matcher m = quoted.matcher(text); m.find(); )
						names.add(m.group(1));
			}
		}
		names.removeIf(n -> n.endsWith(".js"));
		assertTrue(names.size() > 150);
		TreeSet<String> missing = new TreeSet<String>();
		for (String n : names)
			if (getClass().getResource("/syteto/webadmininterface/htdocs/" + n) == null)
				missing.add(n);
		assertEquals("[]", missing.toString());
	}
}
