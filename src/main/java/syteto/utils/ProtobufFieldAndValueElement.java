package syteto.utils;

/**
 * A field of a G-PROTOBUF message (key = path of field names, separated by '.') and its value.
 */
public class ProtobufFieldAndValueElement {

	private String key;
	private Object value;

	public ProtobufFieldAndValueElement(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}
}
