package syteto.basic;

/**
 * A statement cannot be carried out, e.g. a variable that is read before it is set.
 */
public class RuntimeErrorException extends BasicException {

  public RuntimeErrorException(int lineNumber, int column, String message) {
    super(lineNumber, column, message);
  }
}
