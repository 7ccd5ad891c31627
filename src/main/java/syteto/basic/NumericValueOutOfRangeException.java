package syteto.basic;

/**
 * A number does not fit its data type: an integer beyond the long range, or a fractional result
 * that is infinite or not a number.
 */
public class NumericValueOutOfRangeException extends BasicException {

  public NumericValueOutOfRangeException(String message) {
    super(message);
  }


  public NumericValueOutOfRangeException(int lineNumber, int column, String message) {
    super(lineNumber, column, message);
  }
}
