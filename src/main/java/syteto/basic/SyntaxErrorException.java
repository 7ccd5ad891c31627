package syteto.basic;

/**
 * A program line does not follow the syntax of a statement or an expression.
 */
public class SyntaxErrorException extends BasicException {

  public SyntaxErrorException(int lineNumber, int column, String message) {
    super(lineNumber, column, message);
  }
}
