package syteto.amf;

import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * One decoded AMF value: a simple value (string, number, boolean, date as milliseconds, null),
 * an object (its members by name) or an array (its elements). The id numbers the values of an
 * AMF message in the order they were read.
 */
public class AmfElement {

	private int id;
	private Object value;          // String, Double, Integer, Boolean, null, LinkedHashMap (object) or Vector (array)

	AmfElement(int id, Object value) {
		this.id = id;
		this.value = value;
	}

	public int getId() {
		return id;
	}

	public boolean isSimpleDataType() {
		return !(value instanceof LinkedHashMap) && !(value instanceof Vector);
	}

	/** the simple value as text: whole numbers without decimals, null as "null" */
	public String getSimpleValueAsString() {
		if ((value instanceof Double) && (((Double) value).doubleValue() == Math.rint((Double) value)) && !((Double) value).isInfinite())
			return "" + ((Double) value).longValue();
		return String.valueOf(value);
	}

	Object getValue() {
		return value;
	}

	void setValue(Object value) {
		this.value = value;
	}
}
