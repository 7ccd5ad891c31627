package syteto.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import com.thoughtworks.xstream.XStream;

/**
 * Writes and reads the template objects of this package as XML files (UTF-8) through XStream:
 * the root element is the alias of the object's class, e.g. &lt;loadTestTemplate&gt;.
 */
class XmlDataFile {

	private static XStream xstream() {
		XStream xs = new XStream();
		xs.alias("loadTestTemplate", LoadTestTemplateXmlData.class);
		xs.alias("loadTestTemplateSet", LoadTestTemplateSetXmlData.class);
		xs.alias("jUnitPluginTemplate", LoadTestJUnitPluginTemplateXmlData.class);
		xs.alias("param", LoadTestJUnitPluginTemplateXmlData.ParamData.class);
		xs.allowTypes(new Class[] { LoadTestTemplateXmlData.class, LoadTestTemplateSetXmlData.class, LoadTestJUnitPluginTemplateXmlData.class,
				LoadTestJUnitPluginTemplateXmlData.ParamData.class });
		return xs;
	}

	static void save(Object data, String filePath) throws IOException {
		try (Writer w = new OutputStreamWriter(new FileOutputStream(filePath), StandardCharsets.UTF_8)) {
			w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
			xstream().toXML(data, w);
		}
	}

	/**
	 * @return the object of the file; an IOException when the file holds no object of that class
	 */
	static <T> T load(File file, Class<T> type) throws IOException {
		try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			return type.cast(xstream().fromXML(r));
		}
		catch (RuntimeException ex) {
			throw new IOException("no " + type.getSimpleName() + " in " + file.getPath(), ex);
		}
	}

}
