package syteto.basic;

/**
 * A variable name is not a letter followed by letters, digits or underscores, or is a reserved
 * word.
 */
public class InvalidVarNameException extends BasicException {

  public InvalidVarNameException(String message) {
    super(message);
  }
}
