package syteto.basic;

/**
 * A variable is given a value that is none of the internal forms of a data type.
 */
public class InvalidVarValueException extends BasicException {

  public InvalidVarValueException(String message) {
    super(message);
  }
}
