package syteto.webadmininterface;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import syteto.prxutils.GenericPluginClassLoader;
import syteto.utils.LoadtestExternalResources;
import syteto.utils.UserInputField;

/**
 * Loads a compiled load test program (classes it needs come from the product and the load test's
 * external resources) and reads what its generated fields declare: the product version that
 * generated it (prxVersion), its user input fields (USER_INPUT_FIELD_*), its input files
 * (VarInputFileReader / VarRandomInputFileReader fields), its plug-ins (String fields
 * plugin&lt;nnnn&gt;&lt;class name&gt;) and its data files for large requests (REQUEST_FILE_CACHE_FILE_*).
 */
public class PopupDirectoryNavigatorClassLoader extends GenericPluginClassLoader {

	private static final Pattern PLUGIN_FIELD = Pattern.compile("plugin\\d{4,}(\\D.*)");

	private Class<?> loadTestClass = null;

	public PopupDirectoryNavigatorClassLoader(LoadtestExternalResources resources) {
		super(resources);
	}

	public static byte[] readFileBytes(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	/**
	 * Defines the load test class from its class file's bytes.
	 * @param name the class name, or null to take it from the code
	 */
	public void defineClass(String name, byte[] code) {
		loadTestClass = defineClass(name, code, 0, code.length);
	}

	private Object staticValue(Field field) {
		try {
			field.setAccessible(true);
			return field.get(null);
		}
		catch (IllegalAccessException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private boolean isStaticString(Field field) {
		return Modifier.isStatic(field.getModifiers()) && field.getType() == String.class;
	}

	public UserInputField[] extractUserInputFields() {
		Vector<UserInputField> fields = new Vector<UserInputField>();
		for (Field f : loadTestClass.getDeclaredFields()) {
			if (isStaticString(f) && f.getName().startsWith(UserInputField.MARKED_VAR_NAME_PREFIX)) {
				fields.addElement(UserInputField.readFromObjectString((String) staticValue(f)));
			}
		}
		return fields.toArray(new UserInputField[0]);
	}

	/** @return the version of the product that generated the program, or null if unknown */
	public String getCompiledProxySnifferVersion() {
		for (Field f : loadTestClass.getDeclaredFields()) {
			if (isStaticString(f) && f.getName().equals("prxVersion")) {
				return (String) staticValue(f);
			}
		}
		return null;
	}

	/** @return the fields that read input files; the field name is the file name with '.' as '_' */
	public Field[] getVarInputFileReaders() {
		Vector<Field> fields = new Vector<Field>();
		for (Field f : loadTestClass.getDeclaredFields()) {
			String type = f.getType().getName();
			if (type.equals("syteto.utils.VarInputFileReader") || type.equals("syteto.utils.VarRandomInputFileReader")) {
				fields.addElement(f);
			}
		}
		return fields.toArray(new Field[0]);
	}

	/** @return the class names of the plug-ins that the program calls, each once */
	public String[] getPluginClasses() {
		Vector<String> names = new Vector<String>();
		for (Field f : loadTestClass.getDeclaredFields()) {
			Matcher m = PLUGIN_FIELD.matcher(f.getName());
			if (isStaticString(f) && m.matches() && !names.contains(m.group(1))) {
				names.addElement(m.group(1));
			}
		}
		return names.toArray(new String[0]);
	}

	public String[] getLargeASCIIrequestExternalFileNames() {
		Vector<String> names = new Vector<String>();
		for (Field f : loadTestClass.getDeclaredFields()) {
			if (isStaticString(f) && f.getName().startsWith("REQUEST_FILE_CACHE_FILE_")) {
				names.addElement((String) staticValue(f));
			}
		}
		return names.toArray(new String[0]);
	}

}
