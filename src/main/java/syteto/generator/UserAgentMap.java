package syteto.generator;

import java.util.HashMap;
import java.util.Vector;

import syteto.proxysniffer.HttpRequest;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.webadmininterface.DisplayListCache;
import syteto.webadmininterface.DisplayListCacheItem;

/**
 * The distinct User-Agent header values of the recorded requests, numbered from 1 in the order
 * they were first recorded, so that the generated program holds each value once.
 */
public class UserAgentMap {

	private Vector items = new Vector();
	private HashMap map = new HashMap(); // user agent -> UserAgentMapItem

	public UserAgentMap(DisplayListCache displayListCache) {
		DisplayListCacheItem[] list = displayListCache.getItemList();
		for (int i = 0; i < list.length; i++) {
			ProxyDataRecord rec = list[i].getProxyDataRecord();
			if (rec.isDataTypeHttpData() && rec.hasHttpRequest()) {
				HttpRequest req = rec.getHttpRequest();
				String userAgent = req.getHeaderField("User-Agent");
				if (userAgent != null && !map.containsKey(userAgent)) {
					UserAgentMapItem item = new UserAgentMapItem(items.size() + 1, userAgent);
					items.addElement(item);
					map.put(userAgent, item);
				}
			}
		}
	}

	/**
	 * The number of the value, or -1 if it was not recorded.
	 */
	public int getItemNumber(String userAgent) {
		UserAgentMapItem item = (UserAgentMapItem) map.get(userAgent);
		return item == null ? -1 : item.getItemNumber();
	}

	/**
	 * All items, by number.
	 */
	public UserAgentMapItem[] getSortedItems() {
		UserAgentMapItem[] arr = new UserAgentMapItem[items.size()];
		items.copyInto(arr);
		return arr;
	}
}
