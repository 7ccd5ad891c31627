package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A var of a recorded session, which becomes a String field of the generated load test program.
 * Scope 0 = per inner loop (bound to the inner loop's unique key), 1 = per loop, 2 = per user,
 * 3 = global. The initial value type tells how the var is set when its scope starts; extractors
 * set the var from var sources, assigners put its value into requests, scripts and plug-ins.
 */
public class ProxySnifferVar {

	private static final String[] JAVA_KEYWORDS = {
		"abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
		"continue", "default", "do", "double", "else", "enum", "extends", "final", "finally", "float",
		"for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long", "native",
		"new", "package", "private", "protected", "public", "return", "short", "static", "strictfp", "super",
		"switch", "synchronized", "this", "throw", "throws", "transient", "try", "void", "volatile", "while",
		"true", "false", "null", "_" };

	private String name = null;
	private int scope = 2;
	/* unique key of the inner loop of a scope 0 var, "" otherwise */
	private String pageBreakActionUniqueKey = "";

	/* 0 = none (null), 1 = text, 2 = user counter, 3 = loop counter, 5 = current time millis,
	   6 = host name, 7 = IP address, 8 = date and time, 9 = random number, 10 = Java system property */
	private int initialValueType = 0;
	private String initialValueText = "";
	private String dateAndTimeFormat = "";
	private int dateAndTimeDayOffset = 0;
	private String dateAndTimeTimeZone = "";
	private long randomNumberStartRange = 0;
	private long randomNumberEndRange = 0;
	private boolean randomNumberFillLeadingZeros = false;
	private String systemPropertyKey = "";
	private String systemPropertyKeyDefaultValue = "";

	/* 1 = fail the URL call (abort the loop), 2 = continue with the failover text as value */
	private int extractVarErrorHandlingAction = 1;
	private String extractVarErrorHandlingFailoverText = "";

	private Vector<ProxySnifferVarExtractorDataInstance> varExtractors = new Vector<ProxySnifferVarExtractorDataInstance>();
	private Vector<ProxySnifferVarAssignerDataInstance> varAssigners = new Vector<ProxySnifferVarAssignerDataInstance>();

	/* for readObject */
	public ProxySnifferVar() {
	}

	public ProxySnifferVar(int scope, String name) {
		this.scope = scope;
		this.name = name;
	}

	/* a new key for extractors and assigners, unique within this process and time-based across runs */
	static String newUniqueKey(String prefix) {
		return prefix + Stdlib.getSaveTimeStamp();
	}

	/* a var name must be a Java identifier, because it becomes a field of the load test program */
	public static boolean isVarNameValid(String name) {
		if (name == null || name.length() == 0) {
			return false;
		}
		if (!Character.isJavaIdentifierStart(name.charAt(0))) {
			return false;
		}
		for (int i = 1; i < name.length(); i++) {
			if (!Character.isJavaIdentifierPart(name.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/* Java keywords and literals, compared case-sensitively ("Class" is no keyword) */
	public static boolean isJavaKeyword(String name) {
		for (int i = 0; i < JAVA_KEYWORDS.length; i++) {
			if (JAVA_KEYWORDS[i].equals(name)) {
				return true;
			}
		}
		return false;
	}

	public static String scopeToString(int scope) {
		switch (scope) {
			case 0: return "Inner Loop";
			case 1: return "Loop";
			case 2: return "User";
			case 3: return "Global";
			default: return "Unknown Scope " + scope;
		}
	}

	public static String initialValueTypeToString(int initialValueType) {
		switch (initialValueType) {
			case 0: return "None";
			case 1: return "Text";
			case 2: return "User Counter";
			case 3: return "Loop Counter";
			case 5: return "Current Time (Milliseconds)";
			case 6: return "Load Generator Host Name";
			case 7: return "Load Generator IP Address";
			case 8: return "Date and Time";
			case 9: return "Random Number";
			case 10: return "Java System Property";
			default: return "Unknown Type " + initialValueType;
		}
	}

	/* a var of scope 0 belongs to this inner loop */
	public void setPageBreakActionUniqueKey(String pageBreakActionUniqueKey) {
		this.pageBreakActionUniqueKey = pageBreakActionUniqueKey;
	}

	/* the initial value as the var handler screen defines it; the fields of other types stay unused */
	public void setInitialValue(int initialValueType, String initialValueText, String dateAndTimeFormat, int dateAndTimeDayOffset, String dateAndTimeTimeZone,
			long randomNumberStartRange, long randomNumberEndRange, boolean randomNumberFillLeadingZeros, String systemPropertyKey, String systemPropertyKeyDefaultValue) {
		this.initialValueType = initialValueType;
		this.initialValueText = initialValueText;
		this.dateAndTimeFormat = dateAndTimeFormat;
		this.dateAndTimeDayOffset = dateAndTimeDayOffset;
		this.dateAndTimeTimeZone = dateAndTimeTimeZone;
		this.randomNumberStartRange = randomNumberStartRange;
		this.randomNumberEndRange = randomNumberEndRange;
		this.randomNumberFillLeadingZeros = randomNumberFillLeadingZeros;
		this.systemPropertyKey = systemPropertyKey;
		this.systemPropertyKeyDefaultValue = systemPropertyKeyDefaultValue;
	}

	public String getName() {
		return name;
	}

	public int getScope() {
		return scope;
	}

	public String getPageBreakActionUniqueKey() {
		return pageBreakActionUniqueKey;
	}

	// --- initial value ---

	public int getInitialValueType() {
		return initialValueType;
	}

	public String getInitialValueText() {
		return initialValueText;
	}

	public String getDateAndTimeFormat() {
		return dateAndTimeFormat;
	}

	public int getDateAndTimeDayOffset() {
		return dateAndTimeDayOffset;
	}

	public String getDateAndTimeTimeZone() {
		return dateAndTimeTimeZone;
	}

	public long getRandomNumberStartRange() {
		return randomNumberStartRange;
	}

	public long getRandomNumberEndRange() {
		return randomNumberEndRange;
	}

	public boolean getRandomNumberFillLeadingZeros() {
		return randomNumberFillLeadingZeros;
	}

	public String getSystemPropertyKey() {
		return systemPropertyKey;
	}

	public String getSystemPropertyKeyDefaultValue() {
		return systemPropertyKeyDefaultValue;
	}

	// --- extract error handling ---

	public int getExtractVarErrorHandlingAction() {
		return extractVarErrorHandlingAction;
	}

	public void setExtractVarErrorHandlingAction(int extractVarErrorHandlingAction) {
		this.extractVarErrorHandlingAction = extractVarErrorHandlingAction;
	}

	public String getExtractVarErrorHandlingFailoverText() {
		return extractVarErrorHandlingFailoverText;
	}

	public void setExtractVarErrorHandlingFailoverText(String failoverText) {
		this.extractVarErrorHandlingFailoverText = (failoverText == null) ? "" : failoverText;
	}

	// --- extractors and assigners ---

	/* adds the extractor and returns it */
	public ProxySnifferVarExtractorDataInstance addVarExtractor(ProxySnifferVarExtractorDataInstance varExtractor) {
		varExtractors.addElement(varExtractor);
		return varExtractor;
	}

	public ProxySnifferVarExtractorDataInstance[] getVarExtractors() {
		return varExtractors.toArray(new ProxySnifferVarExtractorDataInstance[0]);
	}

	/* the extractors of the given extractor type */
	public ProxySnifferVarExtractorDataInstance[] getVarExtractors(int extractorType) {
		Vector<ProxySnifferVarExtractorDataInstance> v = new Vector<ProxySnifferVarExtractorDataInstance>();
		for (int i = 0; i < varExtractors.size(); i++) {
			if (varExtractors.elementAt(i).getExtractorType() == extractorType) {
				v.addElement(varExtractors.elementAt(i));
			}
		}
		return v.toArray(new ProxySnifferVarExtractorDataInstance[0]);
	}

	/* adds the assigner and returns it */
	public ProxySnifferVarAssignerDataInstance addVarAssigner(ProxySnifferVarAssignerDataInstance varAssigner) {
		varAssigners.addElement(varAssigner);
		return varAssigner;
	}

	public ProxySnifferVarAssignerDataInstance[] getVarAssigners() {
		return varAssigners.toArray(new ProxySnifferVarAssignerDataInstance[0]);
	}

	public boolean deleteVarExtractor(String uniqueKey) {
		for (int i = 0; i < varExtractors.size(); i++) {
			if (varExtractors.elementAt(i).getUniqueKey().equals(uniqueKey)) {
				varExtractors.removeElementAt(i);
				return true;
			}
		}
		return false;
	}

	public boolean deleteVarAssigner(String uniqueKey) {
		for (int i = 0; i < varAssigners.size(); i++) {
			if (varAssigners.elementAt(i).getUniqueKey().equals(uniqueKey)) {
				varAssigners.removeElementAt(i);
				return true;
			}
		}
		return false;
	}

	/* extractors and assigners are each written as a count, then per item its type and its record */
	public void writeObject(DataOutputStream dos) throws IOException {
		ObjectTransfer.writeObjectString(dos, name);
		dos.writeInt(scope);
		ObjectTransfer.writeObjectString(dos, pageBreakActionUniqueKey);
		dos.writeInt(initialValueType);
		ObjectTransfer.writeObjectString(dos, initialValueText);
		ObjectTransfer.writeObjectString(dos, dateAndTimeFormat);
		dos.writeInt(dateAndTimeDayOffset);
		ObjectTransfer.writeObjectString(dos, dateAndTimeTimeZone);
		dos.writeLong(randomNumberStartRange);
		dos.writeLong(randomNumberEndRange);
		dos.writeBoolean(randomNumberFillLeadingZeros);
		ObjectTransfer.writeObjectString(dos, systemPropertyKey);
		ObjectTransfer.writeObjectString(dos, systemPropertyKeyDefaultValue);
		dos.writeInt(extractVarErrorHandlingAction);
		ObjectTransfer.writeObjectString(dos, extractVarErrorHandlingFailoverText);
		dos.writeInt(varExtractors.size());
		for (int i = 0; i < varExtractors.size(); i++) {
			dos.writeInt(varExtractors.elementAt(i).getExtractorType());
			varExtractors.elementAt(i).writeObject(dos);
		}
		dos.writeInt(varAssigners.size());
		for (int i = 0; i < varAssigners.size(); i++) {
			dos.writeInt(varAssigners.elementAt(i).getAssignerType());
			varAssigners.elementAt(i).writeObject(dos);
		}
	}

	public void readObject(DataInputStream dis) throws IOException {
		name = ObjectTransfer.readObjectString(dis);
		scope = dis.readInt();
		pageBreakActionUniqueKey = ObjectTransfer.readObjectString(dis);
		initialValueType = dis.readInt();
		initialValueText = ObjectTransfer.readObjectString(dis);
		dateAndTimeFormat = ObjectTransfer.readObjectString(dis);
		dateAndTimeDayOffset = dis.readInt();
		dateAndTimeTimeZone = ObjectTransfer.readObjectString(dis);
		randomNumberStartRange = dis.readLong();
		randomNumberEndRange = dis.readLong();
		randomNumberFillLeadingZeros = dis.readBoolean();
		systemPropertyKey = ObjectTransfer.readObjectString(dis);
		systemPropertyKeyDefaultValue = ObjectTransfer.readObjectString(dis);
		extractVarErrorHandlingAction = dis.readInt();
		extractVarErrorHandlingFailoverText = ObjectTransfer.readObjectString(dis);
		varExtractors = new Vector<ProxySnifferVarExtractorDataInstance>();
		int count = dis.readInt();
		for (int i = 0; i < count; i++) {
			ProxySnifferVarExtractorDataInstance extractor = ProxySnifferVarExtractorDataInstance.newInstance(dis.readInt());
			extractor.readObject(dis);
			varExtractors.addElement(extractor);
		}
		varAssigners = new Vector<ProxySnifferVarAssignerDataInstance>();
		count = dis.readInt();
		for (int i = 0; i < count; i++) {
			ProxySnifferVarAssignerDataInstance assigner = ProxySnifferVarAssignerDataInstance.newInstance(dis.readInt());
			assigner.readObject(dis);
			varAssigners.addElement(assigner);
		}
	}
}
