package syteto.basic;

/**
 * Base of all errors of the BASIC interpreter. An error found while a program line is read names
 * the line number and the column (both counted from 1) at the start of its message.
 */
public class BasicException extends Exception {

  public BasicException(String message) {
    super(message);
  }


  public BasicException(int lineNumber, int column, String message) {
    super("line " + lineNumber + ", column " + column + ": " + message);
  }
}
