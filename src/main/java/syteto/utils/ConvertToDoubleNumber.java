package syteto.utils;

/**
 * A text as double number, if it is one ("10", "-3.5", "1e3"; surrounding blanks ignored).
 */
public class ConvertToDoubleNumber {

	private boolean number = false;
	private double value = 0d;

	public ConvertToDoubleNumber(String text) {
		if (text == null)
			return;
		try {
			value = Double.parseDouble(text.trim());
			number = !Double.isNaN(value);
		} catch (NumberFormatException e) {
			number = false;
		}
	}

	public boolean isNumber() {
		return number;
	}

	public double getValue() {
		return value;
	}
}
