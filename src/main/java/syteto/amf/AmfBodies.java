package syteto.amf;

import java.util.Vector;

/**
 * The bodies (or the headers) of an AMF message: each a name (the target URI of a body, the name
 * of a header) and its value.
 */
public class AmfBodies {

	Vector<String> names = new Vector<String>();
	Vector<AmfElement> elements = new Vector<AmfElement>();

	void add(String name, AmfElement element) {
		names.addElement(name);
		elements.addElement(element);
	}
}
