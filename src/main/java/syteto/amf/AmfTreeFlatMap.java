package syteto.amf;

import java.util.Arrays;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * All values of the bodies (or headers) of an AMF message in one list, each with its tree key:
 * the name of its body or header, then ".member" for a member of an object and "[index]" for an
 * element of an array, e.g. "/1/onResult.body.list[2].name". A value referenced again below
 * itself is listed once.
 */
public class AmfTreeFlatMap {

	private Vector<AmfFlatMapElement> elements = new Vector<AmfFlatMapElement>();

	public AmfTreeFlatMap(AmfBodies bodies) {
		for (int i = 0; i < bodies.names.size(); i++)
			add(bodies.names.elementAt(i), bodies.elements.elementAt(i), new IdentityHashMap<AmfElement, Boolean>());
	}

	@SuppressWarnings("unchecked")
	private void add(String key, AmfElement element, IdentityHashMap<AmfElement, Boolean> path) {
		if (path.containsKey(element))
			return;
		elements.addElement(new AmfFlatMapElement(key, element));
		path.put(element, Boolean.TRUE);
		if (element.getValue() instanceof LinkedHashMap) {
			for (Map.Entry<String, AmfElement> member : ((LinkedHashMap<String, AmfElement>) element.getValue()).entrySet())
				add(key + "." + member.getKey(), member.getValue(), path);
		}
		else if (element.getValue() instanceof Vector) {
			Vector<AmfElement> array = (Vector<AmfElement>) element.getValue();
			for (int i = 0; i < array.size(); i++)
				add(key + "[" + i + "]", array.elementAt(i), path);
		}
		path.remove(element);
	}

	public AmfFlatMapElement[] getElements() {
		return elements.toArray(new AmfFlatMapElement[0]);
	}

	/** sorts by the id of the values, that is in the order they were read */
	public static void sortById(AmfFlatMapElement[] list) {
		Arrays.sort(list, new Comparator<AmfFlatMapElement>() {
			public int compare(AmfFlatMapElement a, AmfFlatMapElement b) {
				return Integer.compare(a.getElement().getId(), b.getElement().getId());
			}
		});
	}
}
