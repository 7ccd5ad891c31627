package syteto.xml;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import syteto.femtowebserver.httpd.HttpRequest;

/**
 * The template of a load test plug-in that runs JUnit test methods: the JUnit class and methods,
 * how they run, and the plug-in's class name, label and input parameters, as the JUnit plug-in
 * screen posts them. Saved as XML file (root element &lt;jUnitPluginTemplate&gt;).
 */
public class LoadTestJUnitPluginTemplateXmlData {

	public static final int MAX_INPUT_PARAMS = 3;

	/** one input parameter of the plug-in */
	public static class ParamData {
		private String label = "";
		private String localVar = "";
		private boolean userInputField = false;
		private String defaultValue = "";

		public String getLabel() { return label; }
		public void setLabel(String label) { this.label = label; }
		public String getLocalVar() { return localVar; }
		public void setLocalVar(String localVar) { this.localVar = localVar; }
		public boolean isUserInputField() { return userInputField; }
		public void setUserInputField(boolean userInputField) { this.userInputField = userInputField; }
		public String getDefaultValue() { return defaultValue; }
		public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }
	}

	private String jUnitClassName;
	private ArrayList<String> jUnitTestMethods = new ArrayList<String>();
	private int jUnitExecutionOrder;		// 1 reflection, 2 alphabetical, 3 random per loop, 4 parallel threads
	private String systemPropertiesFileName;
	private int combineErrorTypes;			// 1 class + method, 2 failure text, 3 exception text, 4 stack trace
	private String className;
	private String pluginLabel;
	private String description;
	private int inputOptional;				// index of the first optional input parameter, -1 = all mandatory
	private ParamData[] inputData = new ParamData[MAX_INPUT_PARAMS];

	/**
	 * Takes the fields of the JUnit plug-in screen's form.
	 */
	public LoadTestJUnitPluginTemplateXmlData(HttpRequest request) {
		jUnitClassName = request.getParameterString("jUnitClassName").trim();
		String[] names = request.getParameterNames();
		for (int i = 0; i < names.length; i++) {
			if (names[i].startsWith("jUnitTestMethod_")) {
				jUnitTestMethods.add(request.getParameterString(names[i]));
			}
		}
		jUnitExecutionOrder = Math.max(1, request.getParameterAsInt("jUnitExecutionOrder"));
		systemPropertiesFileName = request.getParameterString("systemPropertiesFileName");
		combineErrorTypes = Math.max(1, request.getParameterAsInt("combineErrorTypes"));
		className = request.getParameterString("className").trim();
		pluginLabel = request.getParameterString("pluginLabel").trim();
		description = request.getParameterString("description");
		inputOptional = request.getParameterAsInt("inputOptional");
		for (int q = 0; q < MAX_INPUT_PARAMS; q++) {
			inputData[q] = new ParamData();
			inputData[q].label = request.getParameterString("inputLabel" + q).trim();
			inputData[q].localVar = request.getParameterString("inputVar" + q).trim();
			inputData[q].userInputField = request.getParameterAsInt("inputIsUserInputField" + q) == 1;
			inputData[q].defaultValue = request.getParameterString("inputDefaultValue" + q);
		}
	}

	public static LoadTestJUnitPluginTemplateXmlData loadFromXml(String filePath) throws IOException {
		return XmlDataFile.load(new File(filePath), LoadTestJUnitPluginTemplateXmlData.class);
	}

	/**
	 * Saves the template as &lt;class name&gt;.xml in the directory.
	 * @return the path of the saved file
	 */
	public String saveToXml(String directory) throws IOException {
		File file = new File(directory, className + ".xml");
		if (!file.getName().equals(className + ".xml")) {
			throw new IOException("invalid plug-in class name: " + className);
		}
		String filePath = file.getPath();
		XmlDataFile.save(this, filePath);
		return filePath;
	}

	public String getJUnitClassName() { return jUnitClassName; }

	public boolean containsJUnitTestMethod(String methodName) { return jUnitTestMethods.contains(methodName); }

	public String[] getJUnitTestMethods() { return jUnitTestMethods.toArray(new String[0]); }

	public int getJUnitExecutionOrder() { return jUnitExecutionOrder; }

	public String getSystemPropertiesFileName() { return systemPropertiesFileName; }

	public int getCombineErrorTypes() { return combineErrorTypes; }

	public String getClassName() { return className; }

	public void setClassName(String className) { this.className = className; }

	public String getPluginLabel() { return pluginLabel; }

	public void setPluginLabel(String pluginLabel) { this.pluginLabel = pluginLabel; }

	public String getDescription() { return description; }

	public int getInputOptional() { return inputOptional; }

	public ParamData getInputData(int index) { return inputData[index]; }

}
