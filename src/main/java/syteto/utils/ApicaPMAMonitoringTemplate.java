package syteto.utils;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * A monitoring controller template: an XML file in the MonitoringTemplates directory whose
 * measurements are shown beside a running load test.
 */
public class ApicaPMAMonitoringTemplate {

	private Element template;

	private ApicaPMAMonitoringTemplate(Element template) {
		this.template = template;
	}

	/**
	 * Parses the template file; throws an exception if it is no well-formed XML file.
	 */
	public static ApicaPMAMonitoringTemplate readFromXmlFile(File file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return new ApicaPMAMonitoringTemplate(factory.newDocumentBuilder().parse(file).getDocumentElement());
	}

}
