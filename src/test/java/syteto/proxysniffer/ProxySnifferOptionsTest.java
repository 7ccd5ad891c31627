package syteto.proxysniffer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProxySnifferOptionsTest
{
	@Test
	void readsOptionsAndValues(@TempDir Path dir) throws Exception
	{
		File file = dir.resolve(ProxySnifferOptions.OPTIONS_FILE_NAME).toFile();
		Files.writeString(file.toPath(),
				"# -log4j is commented out\n"
				+ "-tz Europe/Zurich  -ecc\n"
				+ "-runtimedatadir \"/tmp/my data\"\n"
				+ "-RESTAPIServer\n"
				+ "-dnsfixttl -1 -dgs c\n");
		ProxySnifferOptions options = new ProxySnifferOptions(file);

		assertEquals("Europe/Zurich", options.getParameter("-tz"));
		assertTrue(options.hasParameter("-ECC"));					// case is ignored
		assertNull(options.getParameter("-ecc"));					// followed by an option, no value
		assertEquals("/tmp/my data", options.getParameter("-runtimedatadir"));
		assertTrue(options.hasParameter("-RESTAPIServer"));
		assertNull(options.getParameter("-RESTAPIServer"));			// no value: the code's default port
		assertEquals("-1", options.getParameter("-dnsfixttl"));		// a negative number is a value
		assertEquals("c", options.getParameter("-dgs"));
		assertFalse(options.hasParameter("-log4j"));
		assertFalse(options.hasParameter("Europe/Zurich"));			// a value is no option
	}

}
