package syteto.basic;

import java.util.Vector;

/**
 * Reads one program line from left to right: words (statement keywords, variable names) and
 * expressions. An expression is read as operands and operators in turn and fed to a
 * CalculationStack, which applies the operator precedence; an operand is a number, a string in
 * double quotes ("" stands for one quote inside it), true or false, a variable, an array element
 * a(index), a FUNCTION call f(arg, ...), or an expression in brackets, each optionally signed with
 * a leading - or +. Operators: * / + - < = > <= <> >= AND OR.
 * Values are returned in the internal form of BasicVar.
 */
public class BasicLineReader {
  // characters that end a word; standing first, each is a word of its own
  private static final String DELIMITERS = "=()<>+-*/,\"";
  private static final String[] OPERATORS = { "<=", "<>", ">=", "<", ">", "=", "+", "-", "*", "/" };
  private static final String[] WORD_OPERATORS = { "AND", "OR" };

  private Interpreter interpreter = null;
  private String line = null;
  private int lineNumber = 0;
  private BasicVarMap varMap = null;
  private int pos = 0;


  /**
   * lineNumber counts from 1 and is the line that errors report. interpreter and varMap may be
   * null when only words are read (no expressions).
   */
  public BasicLineReader(Interpreter interpreter, String line, int lineNumber, BasicVarMap varMap) {
    this.interpreter = interpreter;
    this.line = line;
    this.lineNumber = lineNumber;
    this.varMap = varMap;
  }


  public String getLine() {
    return line;
  }


  /**
   * Reading goes on in the new line at the same position.
   */
  public void replaceLine(String line) {
    this.line = line;
    if (pos > line.length()) {
      pos = line.length();
    }
  }


  /**
   * Zero based position of the next character to read.
   */
  public int getParsePos() {
    return pos;
  }



  // ---------------------------------------------------------------------------------------------

  private void skipBlanks() {
    while (pos < line.length() && Character.isWhitespace(line.charAt(pos))) {
      pos++;
    }
  }


  private static boolean isWordChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_';
  }


  /**
   * The next word after blanks: the characters up to a blank or a delimiter, or a delimiter alone
   * ("=", "(", ...) when it stands first. Returns "" at the end of the line.
   */
  public String getNextWord() {
    skipBlanks();
    if (pos >= line.length()) {
      return "";
    }
    int start = pos;
    if (DELIMITERS.indexOf(line.charAt(pos)) != -1) {
      pos++;
      return line.substring(start, pos);
    }
    while (pos < line.length() && !Character.isWhitespace(line.charAt(pos)) && DELIMITERS.indexOf(line.charAt(pos)) == -1) {
      pos++;
    }
    return line.substring(start, pos);
  }


  /**
   * Skips blanks; if the next character is c it is read and true returned, else nothing is read.
   */
  public boolean forwardToExpectedChar(char c) {
    skipBlanks();
    if (pos < line.length() && line.charAt(pos) == c) {
      pos++;
      return true;
    }
    return false;
  }



  // ---------------------------------------------------------------------------------------------

  /**
   * Evaluates the expression up to the end of the line; null if there is none.
   */
  public String parseExpression() throws SyntaxErrorException, NumericValueOutOfRangeException, InternalErrorException, RuntimeErrorException {
    return parseExpression(false, false, null);
  }


  /**
   * Evaluates the expression at the parse position and returns its value, or null if none stands
   * there. It ends at the end of the line, and also before a ',' (stopAtComma), before a ')' that
   * closes an outer bracket (stopAtCloseBracket), or before the word stopWord (e.g. "TO "; case
   * ignored). The character or word that ends it is not read.
   */
  public String parseExpression(boolean stopAtComma, boolean stopAtCloseBracket, String stopWord) throws SyntaxErrorException, NumericValueOutOfRangeException, InternalErrorException, RuntimeErrorException {
    CalculationStack stack = new CalculationStack();
    skipBlanks();
    int start = pos;
    while (true) {
      skipBlanks();
      if (isExpressionEnd(stopAtComma, stopAtCloseBracket, stopWord)) {
        if (stack.getStackSize() == 0) {
          return null;
        }
        throw new SyntaxErrorException(lineNumber, pos + 1, "malformed expression: value expected after operator");
      }
      stack.addElement(2, parseOperand());
      skipBlanks();
      if (isExpressionEnd(stopAtComma, stopAtCloseBracket, stopWord)) {
        break;
      }
      String operator = parseOperator();
      if (operator == null) {
        throw new SyntaxErrorException(lineNumber, pos + 1, "malformed expression: operator expected at '" + line.substring(pos) + "'");
      }
      stack.addElement(1, operator);
    }
    try {
      return stack.calculateResult();
    } catch (MalformedExpressionException me) {
      throw new SyntaxErrorException(lineNumber, start + 1, "malformed expression: cannot evaluate '" + me.getMessage() + "'");
    } catch (NumericValueOutOfRangeException ne) {
      throw new NumericValueOutOfRangeException(lineNumber, start + 1, ne.getMessage());
    } catch (ArithmeticException ae) {
      throw new RuntimeErrorException(lineNumber, start + 1, "division by zero");
    }
  }


  private boolean isExpressionEnd(boolean stopAtComma, boolean stopAtCloseBracket, String stopWord) {
    if (pos >= line.length()) {
      return true;
    }
    char c = line.charAt(pos);
    if ((stopAtComma && c == ',') || (stopAtCloseBracket && c == ')')) {
      return true;
    }
    if (stopWord != null) {
      // the word also ends the expression when it is the last word of the line
      return line.regionMatches(true, pos, stopWord, 0, stopWord.length()) ||
          line.substring(pos).trim().equalsIgnoreCase(stopWord.trim());
    }
    return false;
  }


  private String parseOperator() {
    for (int i=0; i<OPERATORS.length; i++) {
      if (line.startsWith(OPERATORS[i], pos)) {
        pos += OPERATORS[i].length();
        return OPERATORS[i];
      }
    }
    for (int i=0; i<WORD_OPERATORS.length; i++) {
      int end = pos + WORD_OPERATORS[i].length();
      if (line.regionMatches(true, pos, WORD_OPERATORS[i], 0, WORD_OPERATORS[i].length()) &&
          (end >= line.length() || !isWordChar(line.charAt(end)))) {
        pos = end;
        return WORD_OPERATORS[i];
      }
    }
    return null;
  }


  private String parseOperand() throws SyntaxErrorException, NumericValueOutOfRangeException, InternalErrorException, RuntimeErrorException {
    if (pos >= line.length()) {
      throw new SyntaxErrorException(lineNumber, pos + 1, "malformed expression: value expected");
    }
    int start = pos;
    char c = line.charAt(pos);
    if (c == '-' || c == '+') {
      pos++;
      skipBlanks();
      String value = parseOperand();
      int type = BasicVar.getDataType(value);
      if (type != 1 && type != 2) {
        throw new SyntaxErrorException(lineNumber, start + 1, "numeric value expected after sign '" + c + "'");
      }
      if (c == '+') {
        return value;
      }
      if (value.startsWith("-")) {
        return value.substring(1);
      }
      return value.equals("0") ? value : "-" + value;
    }
    if (c == '(') {
      pos++;
      String value = parseExpression(false, true, null);
      if (value == null) {
        throw new SyntaxErrorException(lineNumber, pos + 1, "malformed expression: value expected");
      }
      if (!forwardToExpectedChar(')')) {
        throw new SyntaxErrorException(lineNumber, pos + 1, "close bracket ')' expected");
      }
      return value;
    }
    if (c == '"') {
      StringBuffer text = new StringBuffer();
      pos++;
      while (true) {
        if (pos >= line.length()) {
          throw new SyntaxErrorException(lineNumber, start + 1, "string not terminated");
        }
        if (line.charAt(pos) == '"') {
          if (pos + 1 < line.length() && line.charAt(pos + 1) == '"') {
            text.append('"');
            pos += 2;
            continue;
          }
          pos++;
          break;
        }
        text.append(line.charAt(pos));
        pos++;
      }
      return "\"" + text + "\"";
    }
    if (Character.isDigit(c)) {
      while (pos < line.length() && Character.isDigit(line.charAt(pos))) {
        pos++;
      }
      if (pos < line.length() && line.charAt(pos) == '.') {
        pos++;
        if (pos >= line.length() || !Character.isDigit(line.charAt(pos))) {
          throw new SyntaxErrorException(lineNumber, pos + 1, "digit expected after decimal point");
        }
        while (pos < line.length() && Character.isDigit(line.charAt(pos))) {
          pos++;
        }
        return line.substring(start, pos);
      }
      try {
        return Long.toString(Long.parseLong(line.substring(start, pos)));
      } catch (NumberFormatException nfe) {
        throw new NumericValueOutOfRangeException(lineNumber, start + 1, "integer value out of range: " + line.substring(start, pos));
      }
    }
    if (Character.isLetter(c)) {
      while (pos < line.length() && isWordChar(line.charAt(pos))) {
        pos++;
      }
      String name = line.substring(start, pos);
      if (name.equalsIgnoreCase("true") || name.equalsIgnoreCase("false")) {
        return name.toLowerCase();
      }
      if (!BasicVar.isValidVarName(name)) {
        throw new SyntaxErrorException(lineNumber, start + 1, "malformed expression: value expected, found '" + name + "'");
      }
      if (forwardToExpectedChar('(')) {
        if (varMap.isArrayVar(name)) {
          return readArrayElement(name, start);
        }
        if (interpreter != null && interpreter.getFunctionScanMap().getFunctionLine(name) != -1) {
          return callFunction(name, start);
        }
        throw new SyntaxErrorException(lineNumber, start + 1, "unknown function or array '" + name + "'");
      }
      BasicVar basicVar = varMap.get(name, null);
      if (basicVar == null) {
        if (varMap.isArrayVar(name)) {
          throw new SyntaxErrorException(lineNumber, pos + 1, "array index of variable '" + name + "' expected");
        }
        throw new RuntimeErrorException(lineNumber, start + 1, "variable '" + name + "' not defined in " + varMap.getScopeName());
      }
      return basicVar.getValue();
    }
    throw new SyntaxErrorException(lineNumber, pos + 1, "malformed expression: value expected at '" + line.substring(pos) + "'");
  }


  // the '(' after the name has been read
  private String readArrayElement(String name, int start) throws SyntaxErrorException, NumericValueOutOfRangeException, InternalErrorException, RuntimeErrorException {
    String index = parseExpression(false, true, null);
    if (index == null) {
      throw new SyntaxErrorException(lineNumber, pos + 1, "array index of variable '" + name + "' expected");
    }
    if (BasicVar.getDataType(index) != 1) {
      throw new SyntaxErrorException(lineNumber, pos + 1, "array index of variable '" + name + "' must be an integer value");
    }
    if (!forwardToExpectedChar(')')) {
      throw new SyntaxErrorException(lineNumber, pos + 1, "close bracket ')' expected");
    }
    BasicVar basicVar = varMap.get(name, Long.valueOf(index));
    if (basicVar == null) {
      throw new RuntimeErrorException(lineNumber, start + 1, "array index of variable '" + name + "' out of range: " + index);
    }
    return basicVar.getValue();
  }


  /**
   * Evaluates the arguments in the caller's scope, then runs the function body in a new scope
   * holding the parameters, with the interpreter's state saved in the function context stack,
   * and returns the value of its RETURN. The '(' after the name has been read.
   */
  private String callFunction(String name, int start) throws SyntaxErrorException, NumericValueOutOfRangeException, InternalErrorException, RuntimeErrorException {
    Vector<String> arguments = new Vector<String>();
    if (!forwardToExpectedChar(')')) {
      do {
        String argument = parseExpression(true, true, null);
        if (argument == null) {
          throw new SyntaxErrorException(lineNumber, pos + 1, "argument of function '" + name + "' expected");
        }
        arguments.add(argument);
      } while (forwardToExpectedChar(','));
      if (!forwardToExpectedChar(')')) {
        throw new SyntaxErrorException(lineNumber, pos + 1, "close bracket ')' expected");
      }
    }
    FunctionScanMap functionScanMap = interpreter.getFunctionScanMap();
    Vector<String> parameters = functionScanMap.getParameterNames(name);
    if (arguments.size() != parameters.size()) {
      throw new SyntaxErrorException(lineNumber, start + 1, "function '" + name + "' expects " + parameters.size() + " argument(s), not " + arguments.size());
    }
    interpreter.pushToFunctionContextStack();
    varMap.openScope("function " + name);
    for (int i=0; i<parameters.size(); i++) {
      try {
        varMap.put(parameters.elementAt(i), null, new BasicVar(parameters.elementAt(i), null, arguments.elementAt(i)), true);
      } catch (BasicException be) {
        throw new InternalErrorException(lineNumber, start + 1, "invalid argument '" + arguments.elementAt(i) + "' of function '" + name + "'");
      }
    }
    String result = interpreter.execute(functionScanMap.getFunctionLine(name) + 1);
    varMap.closeScope();
    interpreter.popFromFunctionContextStack();
    return result;
  }
}
