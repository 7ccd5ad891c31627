package syteto.basic;

import java.math.BigDecimal;

/**
 * A variable or array element and its value. Values are kept as text in an internal form whose
 * look gives the data type (see getDataType):
 * integer "42" / "-7", fractional "2.5" / "-0.125", string with its double quotes "\"abc\"",
 * boolean "true" / "false".
 */
public class BasicVar {
  // Words of the language that cannot name a variable.
  private static final String[] RESERVED_WORDS = {
    "AND", "OR", "TRUE", "FALSE", "REM", "PRINT", "DIM", "AS", "TO", "STEP", "GLOBAL", "IF", "THEN",
    "ELSE", "ENDIF", "END", "FOR", "NEXT", "DO", "WHILE", "LOOP", "BREAK", "LABEL", "GOTO",
    "FUNCTION", "RETURN"
  };

  private String value;


  /**
   * index is null for a plain variable and the element index for an array element.
   */
  public BasicVar(String name, Long index, String value) throws InvalidVarNameException, InvalidVarValueException {
    if (!isValidVarName(name)) {
      throw new InvalidVarNameException("invalid variable name '" + name + "'");
    }
    int type = -1;
    try {
      type = getDataType(value);
    } catch (NumericValueOutOfRangeException ne) {
      type = -1;
    }
    if (type == -1) {
      throw new InvalidVarValueException("invalid value '" + value + "' for variable '" + name + "'");
    }
    this.value = value;
  }


  public String getValue() {
    return value;
  }


  /**
   * The value as integer; only valid for type 1 values.
   */
  public long getLongValue() {
    return Long.parseLong(value);
  }



  // ---------------------------------------------------------------------------------------------

  /**
   * Data type of an internal value: 1 = integer, 2 = fractional, 3 = string, 4 = boolean, -1 = none
   * of them (also for null). An integer text beyond the long range throws.
   */
  public static int getDataType(String value) throws NumericValueOutOfRangeException {
    if (value == null) {
      return -1;
    }
    if (value.matches("-?[0-9]+")) {
      try {
        Long.parseLong(value);
      } catch (NumberFormatException nfe) {
        throw new NumericValueOutOfRangeException("integer value out of range: " + value);
      }
      return 1;
    }
    if (value.matches("-?[0-9]+\\.[0-9]+")) {
      return 2;
    }
    if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
      return 3;
    }
    if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
      return 4;
    }
    return -1;
  }


  /**
   * A letter followed by letters, digits or underscores, and no reserved word (case ignored).
   */
  public static boolean isValidVarName(String name) {
    if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_]*")) {
      return false;
    }
    for (int i=0; i<RESERVED_WORDS.length; i++) {
      if (RESERVED_WORDS[i].equalsIgnoreCase(name)) {
        return false;
      }
    }
    return true;
  }


  /**
   * The text of an internal string value without its enclosing double quotes.
   */
  public static String convertInternalStringToString(String value) {
    return value.substring(1, value.length() - 1);
  }


  /**
   * Plain decimal text of a double, without exponent and without trailing zeros, so a whole number
   * has no decimal point: 6.0 gives "6", 2.50 gives "2.5", 1.0E-7 gives "0.0000001". Infinity and
   * NaN (e.g. from a division by 0.0) have no such text and throw.
   */
  public static String convertDoubleToString(double value) throws NumericValueOutOfRangeException {
    if (Double.isInfinite(value) || Double.isNaN(value)) {
      throw new NumericValueOutOfRangeException("fractional value out of range: " + value);
    }
    if (value == 0.0) {
      return "0";
    }
    return new BigDecimal(Double.toString(value)).stripTrailingZeros().toPlainString();
  }


  /**
   * The text that PRINT shows: a string without its quotes, any other value as it is kept.
   */
  public static String internalValueToPlainString(String value) throws InvalidInternalValueException, NumericValueOutOfRangeException {
    switch (getDataType(value)) {
      case 1:
      case 2:
      case 4:
        return value;
      case 3:
        return convertInternalStringToString(value);
      default:
        throw new InvalidInternalValueException("invalid internal value '" + value + "'");
    }
  }
}
