package syteto.amf;

/**
 * A value of an AMF message with its tree key, see AmfTreeFlatMap.
 */
public class AmfFlatMapElement {

	private String key;
	private AmfElement element;

	AmfFlatMapElement(String key, AmfElement element) {
		this.key = key;
		this.element = element;
	}

	public String getKey() {
		return key;
	}

	public AmfElement getElement() {
		return element;
	}
}
