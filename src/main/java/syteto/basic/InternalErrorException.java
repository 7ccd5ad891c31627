package syteto.basic;

/**
 * The interpreter has reached a state that a valid program cannot cause.
 */
public class InternalErrorException extends BasicException {

  public InternalErrorException(String message) {
    super(message);
  }


  public InternalErrorException(int lineNumber, int column, String message) {
    super(lineNumber, column, message);
  }
}
