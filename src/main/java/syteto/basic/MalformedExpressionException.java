package syteto.basic;

/**
 * The calculation stack could not reduce an expression to a single value; the message holds what
 * was left of it.
 */
public class MalformedExpressionException extends BasicException {

  public MalformedExpressionException(String message) {
    super(message);
  }
}
