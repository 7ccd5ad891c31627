package syteto.utils;

/**
 * A value that the user enters when a load test starts: the variable name, the label shown for
 * it and the proposed value. A generated load test program holds each field as a String
 * constant named getMarkedVarName() whose value is writeToObjectString(); the GUI finds the
 * constants by that name and rebuilds the fields with readFromObjectString().
 */
public class UserInputField {

  /** Prefix of the constant name, and of the HTML input field name, of a user input field. */
  public static final String MARKED_VAR_NAME_PREFIX = "USER_INPUT_FIELD_";

  private static final String OBJECT_STRING_HEADER = "UIF1";

  private String varName;
  private String varLabelText;
  private String defaultValue;

  public UserInputField(String varName, String varLabelText, String defaultValue) {
    this.varName = varName;
    this.varLabelText = varLabelText;
    this.defaultValue = defaultValue;
  }

  public String getVarName() {
    return varName;
  }

  public String getVarLabelText() {
    return varLabelText;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  /**
   * The value given by the main argument -varName; without it the label is written to standard
   * output and one line is read from standard input (an empty line or end of input gives the
   * default value).
   */
  public String readUserInputValue(String[] args) throws java.io.IOException {
    if (ParseArgs.hasOption(args, "-" + varName)) {
      return ParseArgs.getString(args, "-" + varName);
    }
    System.out.print(varLabelText + ", <RETURN>=" + Lib.nullToBlank(defaultValue) + " : ");
    System.out.flush();
    java.io.ByteArrayOutputStream line = new java.io.ByteArrayOutputStream();
    int c;
    while ((c = System.in.read()) != -1 && c != '\n') {    // unbuffered: the next questions read the following lines
      if (c != '\r') {
        line.write(c);
      }
    }
    return (line.toString().trim().length() == 0) ? Lib.nullToBlank(defaultValue) : line.toString().trim();
  }

  /** "USER_INPUT_FIELD_" + the variable name. */
  public String getMarkedVarName() {
    return MARKED_VAR_NAME_PREFIX + varName;
  }

  /**
   * The field as one line of plain characters (letters, digits, '+', '/', '=', ':' and '-'),
   * safe inside a Java string constant: "UIF1:" and the three texts in Base64, separated by ':';
   * a null text is written as "-".
   */
  public String writeToObjectString() {
    return OBJECT_STRING_HEADER + ":" + encode(varName) + ":" + encode(varLabelText) + ":" + encode(defaultValue);
  }

  /** The field written by writeToObjectString(); IllegalArgumentException if the text is not one. */
  public static UserInputField readFromObjectString(String objectString) {
    String[] parts = objectString.split(":", -1);
    if (parts.length != 4 || !parts[0].equals(OBJECT_STRING_HEADER)) {
      throw new IllegalArgumentException("not a user input field: " + objectString);
    }
    return new UserInputField(decode(parts[1]), decode(parts[2]), decode(parts[3]));
  }

  private static String encode(String text) {
    return text == null ? "-" : Base64Encoder.encode(text);
  }

  private static String decode(String text) {
    return text.equals("-") ? null : new Base64Decoder(text).processString();
  }

}
