/*
 * Scans every program line once for FUNCTION declarations and records, by name, each function's
 * zero-based declaration line and its parameter names. The BasicLineReader here has no interpreter
 * or variable map, so it reads only words and single characters and evaluates no expression.
 * BasicLineReader.callFunction later starts a function's body at the line after its declaration,
 * and checks the argument count against the parameter list.
 */
package syteto.basic;

import java.util.Hashtable;
import java.util.Vector;

/**
 * All FUNCTION declarations of a program, found before it runs. A declaration is a line
 * "FUNCTION name(param1, param2, ...)"; the body runs from the next line up to a RETURN.
 */
public class FunctionScanMap {
  private Hashtable<String, Integer> functionLines = new Hashtable<String, Integer>();
  private Hashtable<String, Vector<String>> functionParameters = new Hashtable<String, Vector<String>>();


  public FunctionScanMap(String[] lines) throws SyntaxErrorException {
    for (int i=0; i<lines.length; i++) {
      // Errors count lines from 1, hence i + 1.
      BasicLineReader reader = new BasicLineReader(null, lines[i], i + 1, null);
      if (!reader.getNextWord().equalsIgnoreCase("FUNCTION")) {
        continue;
      }
      String name = reader.getNextWord();
      if (!BasicVar.isValidVarName(name)) {
        throw new SyntaxErrorException(i + 1, reader.getParsePos() + 1, "invalid function name '" + name + "'");
      }
      // Names are compared with case, so "f" and "F" are two different functions.
      if (functionLines.containsKey(name)) {
        throw new SyntaxErrorException(i + 1, reader.getParsePos() + 1, "function '" + name + "' already declared");
      }
      if (!reader.forwardToExpectedChar('(')) {
        throw new SyntaxErrorException(i + 1, reader.getParsePos() + 1, "open bracket '(' expected");
      }
      Vector<String> parameters = new Vector<String>();
      // A ')' right away leaves the parameter list empty; otherwise names are read as long as a
      // ',' follows.
      if (!reader.forwardToExpectedChar(')')) {
        do {
          String parameter = reader.getNextWord();
          if (!BasicVar.isValidVarName(parameter)) {
            throw new SyntaxErrorException(i + 1, reader.getParsePos() + 1, "invalid parameter name '" + parameter + "'");
          }
          if (parameters.contains(parameter)) {
            throw new SyntaxErrorException(i + 1, reader.getParsePos() + 1, "parameter '" + parameter + "' declared twice");
          }
          parameters.add(parameter);
        } while (reader.forwardToExpectedChar(','));
        if (!reader.forwardToExpectedChar(')')) {
          throw new SyntaxErrorException(i + 1, reader.getParsePos() + 1, "close bracket ')' expected");
        }
      }
      // Anything left on the line, such as a trailing "RETURN", is a syntax error.
      String rest = reader.getNextWord();
      if (rest.length() != 0) {
        throw new SyntaxErrorException(i + 1, reader.getParsePos() + 1, "unexpected '" + rest + "' after function declaration");
      }
      // Stored zero-based, unlike the line numbers in errors.
      functionLines.put(name, Integer.valueOf(i));
      functionParameters.put(name, parameters);
    }
  }


  /**
   * The zero based line of the FUNCTION declaration, or -1 if no function has this name.
   */
  public int getFunctionLine(String name) {
    Integer line = functionLines.get(name);
    if (line == null) {
      return -1;
    }
    return line.intValue();
  }


  public Vector<String> getParameterNames(String name) {
    // Returns null for an unknown name, so check getFunctionLine first.
    return functionParameters.get(name);
  }
}
