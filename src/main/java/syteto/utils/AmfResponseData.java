package syteto.utils;

import java.io.IOException;

import syteto.amf.AmfBodies;
import syteto.amf.AmfData;
import syteto.amf.AmfFlatMapElement;
import syteto.amf.AmfTreeFlatMap;

/**
 * The AMF content of a response, from which vars are extracted by their tree key (see
 * AmfTreeFlatMap).
 */
public class AmfResponseData {

	private AmfData amfData;

	public AmfResponseData(byte[] content) throws IOException {
		amfData = new AmfData(content);
	}

	/** the simple value at the tree key in the bodies, null if there is none */
	public String extractValueFromAmfBodies(String treeKey) {
		return extractValue(amfData.getBodies(), treeKey);
	}

	public String extractValueFromAmfHeaders(String treeKey) {
		return extractValue(amfData.getHeaders(), treeKey);
	}

	private static String extractValue(AmfBodies bodies, String treeKey) {
		AmfFlatMapElement[] elements = new AmfTreeFlatMap(bodies).getElements();
		for (int i = 0; i < elements.length; i++)
			if (elements[i].getKey().equals(treeKey) && elements[i].getElement().isSimpleDataType())
				return elements[i].getElement().getSimpleValueAsString();
		return null;
	}
}
