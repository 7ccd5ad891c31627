package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base of the var extractors: an extractor gets the value of its var from a var source (a
 * recorded URL's response, an input file, a user input field, an inline script or a load test
 * plug-in), identified by varSourceKey in the var source handler. recordedValue is the value
 * found in the recorded session, if any. The extractor type tells the subclass (see
 * extractorTypeToString).
 */
public abstract class ProxySnifferVarExtractorDataInstance {

	private String uniqueKey = null;
	private int extractorType;
	private String varName = null;
	private String varSourceKey = null;
	private String recordedValue = null;

	protected ProxySnifferVarExtractorDataInstance(int extractorType) {
		this.extractorType = extractorType;
	}

	protected ProxySnifferVarExtractorDataInstance(int extractorType, String varName, String varSourceKey, String recordedValue) {
		this.extractorType = extractorType;
		this.varName = varName;
		this.varSourceKey = varSourceKey;
		this.recordedValue = recordedValue;
		this.uniqueKey = ProxySnifferVar.newUniqueKey("extractor");
	}

	/* an empty extractor of the given type, for readObject */
	static ProxySnifferVarExtractorDataInstance newInstance(int extractorType) throws IOException {
		switch (extractorType) {
			case 1: return new ProxySnifferVarExtractorUrlRedirection();
			case 10: return new ProxySnifferVarExtractorFormAction();
			case 11: return new ProxySnifferVarExtractorFormTarget();
			case 12: return new ProxySnifferVarExtractorFormItem();
			case 20: return new ProxySnifferVarExtractorUniqueHyperlink();
			case 21: return new ProxySnifferVarExtractorTextLinePattern();
			case 211: return new ProxySnifferVarExtractorContentTokenPattern();
			case 22: return new ProxySnifferVarExtractorRedirectionPattern();
			case 23: return new ProxySnifferVarExtractorXml();
			case 24: return new ProxySnifferVarExtractorRedirectionHostOrFilePath();
			case 25: return new ProxySnifferVarExtractorResponseHeader();
			case 26: return new ProxySnifferVarExtractorHttpStatusCode();
			case 27: return new ProxySnifferVarExtractorResponseContent();
			case 28: return new ProxySnifferVarExtractorProtobuf();
			case 30: return new ProxySnifferVarExtractorInputFile();
			case 40: return new ProxySnifferVarExtractorUserInputField();
			case 50: return new ProxySnifferVarExtractorJsessionId();
			case 60: return new ProxySnifferVarExtractorAmfDataByTreeKey();
			case 70: return new ProxySnifferVarExtractorLoadtestPlugin();
			case 71: return new ProxySnifferVarExtractorInlineScript();
			default: throw new IOException("invalid var extractor type: " + extractorType);
		}
	}

	public String getUniqueKey() {
		return uniqueKey;
	}

	public int getExtractorType() {
		return extractorType;
	}

	public String getVarName() {
		return varName;
	}

	public String getVarSourceKey() {
		return varSourceKey;
	}

	/* the var source of this extractor, or null if the handler no longer holds it */
	public ProxySnifferVarSourceDataInstance getVarSource(ProxySnifferVarSourceHandler varSourceHandler) {
		if (varSourceKey == null) {
			return null;
		}
		return varSourceHandler.getVarSource(varSourceKey);
	}

	public String getRecordedValue() {
		return recordedValue;
	}

	public String extractorTypeToString() {
		switch (extractorType) {
			case 1: return "URL Redirection";
			case 10: return "Form Action";
			case 11: return "Form Target";
			case 12: return "Form Item";
			case 20: return "Unique Hyperlink";
			case 21: return "Text Line Pattern";
			case 211: return "Content Token Pattern";
			case 22: return "Redirection Pattern";
			case 23: return "XML / JSON";
			case 24: return "Redirection Host or File Path";
			case 25: return "Response Header";
			case 26: return "HTTP Status Code";
			case 27: return "Response Content";
			case 28: return "Protobuf";
			case 30: return "Input File";
			case 40: return "User Input Field";
			case 50: return "Session Id";
			case 60: return "AMF Data";
			case 70: return "Load Test Plug-in";
			case 71: return "Inline Script";
			default: return "Unknown Extractor " + extractorType;
		}
	}

	/* the extractor type is written by the var in front of this record */
	public void writeObject(DataOutputStream dos) throws IOException {
		ObjectTransfer.writeObjectString(dos, uniqueKey);
		ObjectTransfer.writeObjectString(dos, varName);
		ObjectTransfer.writeObjectString(dos, varSourceKey);
		ObjectTransfer.writeObjectString(dos, recordedValue);
	}

	public void readObject(DataInputStream dis) throws IOException {
		uniqueKey = ObjectTransfer.readObjectString(dis);
		varName = ObjectTransfer.readObjectString(dis);
		varSourceKey = ObjectTransfer.readObjectString(dis);
		recordedValue = ObjectTransfer.readObjectString(dis);
	}
}
