/*
 * Copies the parameters of a load test start, as the start screen posts them, into fields, so that
 * the start can be saved as XML and loaded again to repeat the same test. The constructor reads
 * each parameter by name, decodes the program path from its Base64 form, trims the text options
 * and gathers the user input fields into a sorted map. saveToXml and loadFromXml pass the whole
 * object to XmlDataFile, which writes or reads its fields under the root element loadTestTemplate.
 */
package syteto.xml;

import java.io.File;
import java.io.IOException;
import java.util.TreeMap;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.Base64Decoder;

/**
 * A load test template: the load test program and the input parameters of a start of it (as the
 * start screen posts them), saved as XML file (root element &lt;loadTestTemplate&gt;) to start the
 * same test again.
 */
public class LoadTestTemplateXmlData {

	/**
	 * Kept as the decoded path, not in the Base64 form the request carries it in.
	 */
	private String loadTestProgramPath;
	private String execAgentDescription;
	private String clusterName;
	private int concurrentUsers;
	private int testDuration;
	private int loopsPerUser;
	private long downlinkBandwidth;
	private long uplinkBandwidth;
	private int requestTimeout;
	private int startupDelayPerUser;
	private int statisticSamplingInterval;
	private int percentilePageSamplingPercent;
	private int percentileUrlSamplingPercent;
	private int percentileUrlSamplingPercentAddOption;
	private int maxErrorSnapshots;
	private String debugOptions;
	private String additionalOptions;
	private String sslOptions;
	private String pmaTemplateFileName;
	private String testRunAnnotation;
	/**
	 * Keyed by the full parameter name, USER_INPUT_FIELD_ prefix included; the TreeMap keeps the
	 * entries sorted by that name.
	 */
	private TreeMap<String, String> userInputFields = new TreeMap<String, String>();

	/**
	 * Takes the parameters of the start screen's request.
	 */
	public LoadTestTemplateXmlData(HttpRequest request, String execAgentDescription, String clusterName) {
		// The request carries the path Base64-encoded in filePathB64; it is decoded once here.
		loadTestProgramPath = Base64Decoder.decodeForCGI(request.getParameter("filePathB64"));
		// These two come from the caller, not from the request.
		this.execAgentDescription = execAgentDescription;
		this.clusterName = clusterName;
		concurrentUsers = request.getParameterAsInt("concurrentUsers");
		testDuration = request.getParameterAsInt("testDuration");
		loopsPerUser = request.getParameterAsInt("loopsPerUser");
		downlinkBandwidth = request.getParameterAsLong("downlinkBandwidth");
		uplinkBandwidth = request.getParameterAsLong("uplinkBandwidth");
		requestTimeout = request.getParameterAsInt("requestTimeout");
		startupDelayPerUser = request.getParameterAsInt("startupDelayPerUser");
		statisticSamplingInterval = request.getParameterAsInt("statisticSamplingInterval");
		percentilePageSamplingPercent = request.getParameterAsInt("percentilePageSamplingPercent");
		percentileUrlSamplingPercent = request.getParameterAsInt("percentileUrlSamplingPercent");
		percentileUrlSamplingPercentAddOption = request.getParameterAsInt("percentileUrlSamplingPercentAddOption");
		maxErrorSnapshots = request.getParameterAsInt("maxErrorSnapshots");
		// The text options are trimmed, so blanks around a form entry are not stored.
		debugOptions = request.getParameterString("debugOptions").trim();
		additionalOptions = request.getParameterString("additionalOptions").trim();
		sslOptions = request.getParameterString("sslOptions").trim();
		pmaTemplateFileName = request.getParameterString("pmaTemplateFileName").trim();
		testRunAnnotation = request.getParameterString("testRunAnnotation").trim();
		// The parameter names are scanned, not looked up, because the set of user input fields is
		// not fixed.
		String[] names = request.getParameterNames();
		for (int i = 0; i < names.length; i++) {
			if (names[i].startsWith("USER_INPUT_FIELD_")) {
				// Unlike the text options, the value is stored untrimmed.
				userInputFields.put(names[i], request.getParameterString(names[i]));
			}
		}
	}

	/**
	 * An unreadable file, or one that holds no LoadTestTemplateXmlData, reaches the caller as
	 * IOException through XmlDataFile.load.
	 */
	public static LoadTestTemplateXmlData loadFromXml(File file) throws IOException {
		return XmlDataFile.load(file, LoadTestTemplateXmlData.class);
	}

	/**
	 * A failed write throws to the caller, whereas the template set's saveToXml catches it and
	 * returns false.
	 */
	public void saveToXml(String filePath) throws IOException {
		XmlDataFile.save(this, filePath);
	}

	public int getConcurrentUsers() { return concurrentUsers; }

	/** @return seconds, 0 = unlimited */
	public int getTestDuration() { return testDuration; }

	/** @return 0 = unlimited */
	public int getLoopsPerUser() { return loopsPerUser; }

}
