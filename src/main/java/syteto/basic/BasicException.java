package syteto.basic;

/**
 * Base of all errors of the BASIC interpreter. An error found while a program line is read carries
 * the line number and the column (both counted from 1), and its message names them.
 */
public class BasicException extends Exception {
  private int lineNumber = 0;


  public BasicException(String message) {
    super(message);
  }


  public BasicException(int lineNumber, int column, String message) {
    super("line " + lineNumber + ", column " + column + ": " + message);
    this.lineNumber = lineNumber;
  }


  public int getLineNumber() {
    return lineNumber;
  }
}
