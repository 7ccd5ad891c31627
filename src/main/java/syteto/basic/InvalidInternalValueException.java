package syteto.basic;

/**
 * A value is none of the internal forms of integer, fractional, string or boolean.
 */
public class InvalidInternalValueException extends BasicException {

  public InvalidInternalValueException(String message) {
    super(message);
  }
}
