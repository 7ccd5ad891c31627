package syteto.pagescanner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The elements of a page scan by absolute URL, each with a reference count. The scan's own map
 * (assignElementIds = true) numbers the elements in the order they are added; other maps keep
 * the numbers of the elements they are given.
 */
public class HtmlPageScannerProcessedMap {

	private boolean assignElementIds;
	private long lastElementId = 0;
	private Hashtable<String, HtmlPageScannerElement> elements = new Hashtable<String, HtmlPageScannerElement>();
	private Hashtable<String, Integer> referenceCounts = new Hashtable<String, Integer>();

	public HtmlPageScannerProcessedMap(boolean assignElementIds) {
		this.assignElementIds = assignElementIds;
	}

	public synchronized void add(HtmlPageScannerElement element) {
		if (assignElementIds) element.setElementId(++lastElementId);
		elements.put(element.getAbsoluteUrl(), element);
		referenceCounts.put(element.getAbsoluteUrl(), 1);
	}

	public boolean exists(String absoluteUrl) {
		return elements.containsKey(absoluteUrl);
	}

	public synchronized void incReferenceCount(String absoluteUrl) {
		Integer count = referenceCounts.get(absoluteUrl);
		if (count != null) referenceCounts.put(absoluteUrl, count + 1);
	}

	public HtmlPageScannerElement getPageScannerElement(String absoluteUrl) {
		return elements.get(absoluteUrl);
	}

	/**
	 * The elements of the type; includeFailed = false leaves out those whose call failed
	 * (no HTTP status).
	 */
	public synchronized HtmlPageScannerElement[] getPageScannerElements(int elementType, boolean includeFailed) {
		Vector<HtmlPageScannerElement> v = new Vector<HtmlPageScannerElement>();
		for (HtmlPageScannerElement e : elements.values())
			if (e.getElementType() == elementType && (includeFailed || e.getHttpStatus() >= 100)) v.addElement(e);
		return v.toArray(new HtmlPageScannerElement[0]);
	}

	/** redirections that no scanned web page links to, e.g. the starting web page's */
	public synchronized HtmlPageScannerElement[] getNonReferencedRedirections() {
		Vector<HtmlPageScannerElement> v = new Vector<HtmlPageScannerElement>();
		for (HtmlPageScannerElement e : elements.values())
			if (e.getHttpStatus() >= 300 && e.getHttpStatus() < 400 && !e.isReferencedInWebPage()) v.addElement(e);
		return v.toArray(new HtmlPageScannerElement[0]);
	}

	/**
	 * Removes the elements with the content type (any case; "[any]" = every type, "[none]" = no
	 * content type) and the HTTP status (-9999 = any).
	 */
	public synchronized void removeMimeTypeWithStatusCode(String mimeType, int httpStatus) {
		for (HtmlPageScannerElement e : elements.values().toArray(new HtmlPageScannerElement[0])) {
			boolean mimeMatch = mimeType.equals("[any]") || (mimeType.equals("[none]") ? e.getContentType() == null : mimeType.equalsIgnoreCase(e.getContentType()));
			if (mimeMatch && (httpStatus == -9999 || httpStatus == e.getHttpStatus())) remove(e.getAbsoluteUrl());
		}
	}

	public synchronized void removeElements(HtmlPageScannerProcessedMap map) {
		for (String absoluteUrl : map.elements.keySet())
			remove(absoluteUrl);
	}

	private void remove(String absoluteUrl) {
		elements.remove(absoluteUrl);
		referenceCounts.remove(absoluteUrl);
	}

	public static HtmlPageScannerElement[] mergeElements(HtmlPageScannerElement[] a, HtmlPageScannerElement[] b) {
		HtmlPageScannerElement[] merged = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, merged, a.length, b.length);
		return merged;
	}

	public static void sortByElementId(HtmlPageScannerElement[] elements) {
		Arrays.sort(elements, Comparator.comparingLong(HtmlPageScannerElement::getElementId));
	}

	public static void sortByRequestStartTime(HtmlPageScannerElement[] elements) {
		Arrays.sort(elements, Comparator.comparingLong(HtmlPageScannerElement::getRequestStartTime));
	}

	public synchronized void writeObject(DataOutputStream out) throws IOException {
		out.writeLong(lastElementId);
		out.writeInt(elements.size());
		for (HtmlPageScannerElement e : elements.values())
			e.writeObject(out);
	}

	public static HtmlPageScannerProcessedMap readObject(DataInputStream in) throws IOException {
		HtmlPageScannerProcessedMap map = new HtmlPageScannerProcessedMap(true);
		map.lastElementId = in.readLong();
		for (int i = in.readInt(); i > 0; i--) {
			HtmlPageScannerElement e = HtmlPageScannerElement.readObject(in);
			map.elements.put(e.getAbsoluteUrl(), e);
			map.referenceCounts.put(e.getAbsoluteUrl(), 1);
		}
		return map;
	}
}
