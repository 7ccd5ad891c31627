package syteto.webadmininterface;

/**
 * An XHTML report template: the web path of its page, its title, and whether it comes with the
 * product or was defined by the user (MyTests/ReportTemplates).
 */
public class XhtmlReportTemplateItem {

	private String webPath;
	private String title;
	private boolean predefined;

	public XhtmlReportTemplateItem(String webPath, String title, boolean predefined) {
		this.webPath = webPath;
		this.title = title;
		this.predefined = predefined;
	}

}
