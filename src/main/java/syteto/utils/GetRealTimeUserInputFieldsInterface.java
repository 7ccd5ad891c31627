package syteto.utils;

import java.util.ArrayList;

/**
 * The user input fields of a load test whose values can be changed while it runs.
 */
public interface GetRealTimeUserInputFieldsInterface {

	public ArrayList<RealTimeUserInputField> getRealTimeUserInputFields();
}
