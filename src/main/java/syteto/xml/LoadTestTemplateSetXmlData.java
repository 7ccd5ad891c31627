package syteto.xml;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A labelled set of load test templates, started together; saved as XML file (root element
 * &lt;loadTestTemplateSet&gt;).
 */
public class LoadTestTemplateSetXmlData {

	private String setLabel;
	private ArrayList<LoadTestTemplateXmlData> templates = new ArrayList<LoadTestTemplateXmlData>();

	public LoadTestTemplateSetXmlData(String setLabel) {
		this.setLabel = setLabel;
	}

	public static LoadTestTemplateSetXmlData loadFromXml(File file) throws IOException {
		return XmlDataFile.load(file, LoadTestTemplateSetXmlData.class);
	}

	/**
	 * @return false if the file could not be written
	 */
	public boolean saveToXml(String filePath) {
		try {
			XmlDataFile.save(this, filePath);
			return true;
		}
		catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public void addTemplate(LoadTestTemplateXmlData template) { templates.add(template); }

	public LoadTestTemplateXmlData[] getTemplates() { return templates.toArray(new LoadTestTemplateXmlData[0]); }

	public String getSetLabel() { return setLabel; }

}
