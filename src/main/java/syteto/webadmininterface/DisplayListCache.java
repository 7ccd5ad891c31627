package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.proxysniffer.HttpResponse;
import syteto.proxysniffer.PageBreakActionInnerLoop;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Lib;
import syteto.utils.LoadtestExternalResources;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

/**
 * Keeps the displayed records as DisplayListCacheItem objects in list order. Every navigation and
 * page method below depends on that order, because a page is the run of items that follows a
 * page-break item.
 */
public class DisplayListCache {
	/**
	 * The list is replaced wholesale by getFromSession. Lookups by display index or record id scan
	 * it linearly and return the first match.
	 */
	private Vector listCache = null;	
	private LoadtestExternalResources loadtestExternalResources = null;
	
	public DisplayListCache() {
		listCache = new Vector();
	}
	
	public void setLoadtestExternalResources(LoadtestExternalResources loadtest) {
		this.loadtestExternalResources = loadtest;
	}
	public LoadtestExternalResources getLoadtestExternalResources() {
		return this.loadtestExternalResources;
	}
	
	/**
	 * The request argument is not used. The list is stored under the fixed key "DisplayListCache",
	 * which must stay identical to the key read in getFromSession.
	 */
	public void putToSession(HttpRequest req) {
		WebAdminHashtable.setAttribute(new String("DisplayListCache"), listCache);
	}
	
	/**
	 * add a list element to cache
	 * @param proxyDataRecord
	 * @param iDisplayIndex
	 * @param iLoadTestIndex
	 */
	public void add(ProxyDataRecord proxyDataRecord, int iDisplayIndex, int iLoadTestIndex) {
		// Items are appended at the end, and the display index is not checked for uniqueness. If a
		// display index is repeated, get() and the navigation methods only ever see the earlier
		// item.
		DisplayListCacheItem item = new DisplayListCacheItem(this, proxyDataRecord, iDisplayIndex,iLoadTestIndex);
		listCache.addElement(item);
	} 
	
	/**
	 * get a list element by its public display index number
	 * @param iDisplayIndex
	 * @return the DisplayList element or NULL if not exists
	 */
	public DisplayListCacheItem get(int iDisplayIndex) {
		for (int i=0; i<listCache.size(); i++) {
			DisplayListCacheItem item  = (DisplayListCacheItem)listCache.elementAt(i);
			if (item.getDisplayIndex() == iDisplayIndex) {
				return item; 
			}
		}
		return null;
	}
	
	/**
	 * reaload cache list from proxy sniffer cache (refresh data)
	 * @throws IOException
	 */
	public void reloadCacheFromProxySniffer() throws IOException {
		// The record vector is fetched before the list is touched, so an IOException leaves the
		// cache unchanged.
		Vector vect = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort).getRecordVector();
		for (int i=0; i<listCache.size(); i++) {
			DisplayListCacheItem item  = (DisplayListCacheItem)listCache.elementAt(i);
			// An item keeps its old record when its id is not in the fetched vector. A matched
			// item is rebuilt with its display index and load-test index kept.
			long iDataRecId = item.getProxyDataRecord().getId();
			for (int j=0; j<vect.size(); j++) {
				ProxyDataRecord rec = (ProxyDataRecord)vect.elementAt(j);
				if (rec.getId() == iDataRecId) {
					DisplayListCacheItem newitem = new DisplayListCacheItem(this, rec, item.getDisplayIndex(), item.getLoadTestIndex());
					listCache.setElementAt(newitem, i);
					break;
				}
			}
		}
	}
	
	/**
	 * Returns the neighbour's display index whatever that neighbour's type is. Returns -1 both for
	 * the first item and for an unknown index.
	 */
	public int getPrevDisplayIndex(int iDisplayIndex) {
		for (int i=0; i<listCache.size(); i++) {
			DisplayListCacheItem item  = (DisplayListCacheItem)listCache.elementAt(i);
			if (item.getDisplayIndex() == iDisplayIndex) {
				if (i > 0) {
					item  = (DisplayListCacheItem)listCache.elementAt(i-1);
					return item.getDisplayIndex();
				}
				else {
					return -1;
				}
			}
		}
		return -1;
	}
	public int getNextUrlDisplayIndex(int iDisplayIndex) {
		for (int i=0; i<listCache.size(); i++) {
			DisplayListCacheItem item  = (DisplayListCacheItem)listCache.elementAt(i);
			if (item.getDisplayIndex() == iDisplayIndex) {
				for (int iaux=i+1; iaux<listCache.size(); iaux++) {
					DisplayListCacheItem aux_item = (DisplayListCacheItem)listCache.elementAt(iaux);
					if (aux_item.getProxyDataRecord().isDataTypeHttpData()) {
						return aux_item.getDisplayIndex();
					}
				}
				return -1; //no more URLs in the list
			}
		}
		return -1;
 	}
	public int getPrevUrlDisplayIndex(int iDisplayIndex) {
		for (int i=0; i<listCache.size(); i++) {
			DisplayListCacheItem item  = (DisplayListCacheItem)listCache.elementAt(i);
			if (item.getDisplayIndex() == iDisplayIndex) {
				for (int iaux=i-1; iaux>=0; iaux--) {
					DisplayListCacheItem aux_item = (DisplayListCacheItem)listCache.elementAt(iaux);
					if (aux_item.getProxyDataRecord().isDataTypeHttpData()) {
						return aux_item.getDisplayIndex();
					}
				}
				return -1; //no more URLs in the list
			}
		}
		return -1;
 	}
	/**
	 * A page break counts only when the item directly after it is HTTP data. Otherwise the search
	 * moves on to later page breaks, and -1 is returned if none qualifies.
	 */
	public int getNextPageFirstUrlDisplayIndex(int iDisplayIndex) {
		for (int i=0; i<listCache.size(); i++) {
			DisplayListCacheItem item  = (DisplayListCacheItem)listCache.elementAt(i);
			if (item.getDisplayIndex() == iDisplayIndex) {
				for (int iaux=i+1; iaux<listCache.size(); iaux++) {
					DisplayListCacheItem aux_item = (DisplayListCacheItem)listCache.elementAt(iaux);
					if (aux_item.getProxyDataRecord().isDataTypePageBreak()) {
						if (iaux < (listCache.size()-1)) {
							DisplayListCacheItem aux_item1 = (DisplayListCacheItem)listCache.elementAt(iaux+1);
							if (aux_item1.getProxyDataRecord().isDataTypeHttpData()) {
								return aux_item1.getDisplayIndex();
							}
						}
					}
				}
				return -1; //no more Pages in the list
			}
		}
		return -1;
 	}
	/**
	 * The first page break met going backwards starts the current page, and the second one starts
	 * the previous page. Example: for [PB1, U1, PB2, U2, U3] starting at U3, PB2 is count 1, PB1
	 * is count 2, and U1 is returned. The start item itself is never counted, so starting on PB2
	 * finds only PB1 and returns -1. iaux+1 never passes the start item, so the lookup stays in
	 * range.
	 */
	public int getPrevPageFirstUrlDisplayIndex(int iDisplayIndex) {
		for (int i=0; i<listCache.size(); i++) {
			DisplayListCacheItem item  = (DisplayListCacheItem)listCache.elementAt(i);
			if (item.getDisplayIndex() == iDisplayIndex) {
				int iPageBreakCount = 0;
				for (int iaux=i-1; iaux>=0; iaux--) {
					DisplayListCacheItem aux_item = (DisplayListCacheItem)listCache.elementAt(iaux);
					if (aux_item.getProxyDataRecord().isDataTypePageBreak()) {
						iPageBreakCount++;
						if (iPageBreakCount == 2) {
							DisplayListCacheItem aux_item1 = (DisplayListCacheItem)listCache.elementAt(iaux+1);
							// If the item after the second break is not HTTP data, the count moves
							// past 2, so -1 is returned.
							if (aux_item1.getProxyDataRecord().isDataTypeHttpData()) {
								return aux_item1.getDisplayIndex();
							}
						}
					}
				}
				return -1; //no more Pages in the list
			}
		}
		return -1;
 	}
	/**
	 * Type 2 marks a page break. Items before the first break get -1, the first break starts page
	 * 1, and each later break adds one. Example: in [U0, PB, U1, PB, U2], U0 gives -1, U1 gives 1
	 * and U2 gives 2. An unknown display index also gives -1.
	 */
	public int getItemPageNumber(int iDisplayIndex) {
		int iPage = -1;
		for (int i=0; i<listCache.size(); i++) {
			DisplayListCacheItem item  = (DisplayListCacheItem)listCache.elementAt(i);
			if (item.getProxyDataRecord().getDataType() == ProxyDataRecord.DATA_TYPE_PAGE_BREAK) { // page break
				if (iPage == -1) {
					iPage = 1;
				}
				else {
					iPage++;
				}
			}
			
			if (iDisplayIndex == item.getDisplayIndex()) {
				return iPage;
			}
		}
		return -1;
	}
	/**
	 * Same numbering as the display-index overload, but matched by record id.
	 */
	public int getItemPageNumber(long id) {
		int iPage = -1;
		for (int i=0; i<listCache.size(); i++) {
			DisplayListCacheItem item  = (DisplayListCacheItem)listCache.elementAt(i);
			if (item.getProxyDataRecord().getDataType() == ProxyDataRecord.DATA_TYPE_PAGE_BREAK) { // page break
				if (iPage == -1) {
					iPage = 1;
				}
				else {
					iPage++;
				}
			}
			
			if (id == item.getProxyDataRecord().getId()) {
				return iPage;
			}
		}
		return -1;
	}
	/**
	 * The backward scan starts at the item itself, so a page-break item returns itself. Returns
	 * null for items before the first break and for unknown indexes.
	 */
	public DisplayListCacheItem getItemPage(int iDisplayIndex) {
		for (int iaux=0; iaux<listCache.size(); iaux++) {
			DisplayListCacheItem aux_item = (DisplayListCacheItem)listCache.elementAt(iaux);
			if (aux_item.getDisplayIndex() == iDisplayIndex) {
				for (int iauxBackward=iaux; iauxBackward>=0; iauxBackward--) {
					DisplayListCacheItem aux_item1 = (DisplayListCacheItem)listCache.elementAt(iauxBackward);
					if (aux_item1.getProxyDataRecord().isDataTypePageBreak()) {
						return (DisplayListCacheItem)listCache.elementAt(iauxBackward);
					}
				}
				return null;
			}
		}
		return null;
	}
	/**
	 * Returns the start time of this HTTP item minus the earliest start time among HTTP items back
	 * to the nearest preceding page break, in milliseconds. Example: earliest 1000 and own 1250
	 * give 250. The item at list position 0 always gets -1, as do non-HTTP items and unknown
	 * indexes.
	 */
	public long getItemPageOffsetTime(int iDisplayIndex) {
		for (int iaux=0; iaux<listCache.size(); iaux++) {
			long lTimeRequest = 0;
			long lTimeEarliestRequest = 0;
			
			DisplayListCacheItem aux_item = (DisplayListCacheItem)listCache.elementAt(iaux);
			if (aux_item.getDisplayIndex() == iDisplayIndex && aux_item.getProxyDataRecord().isDataTypeHttpData()) {
				syteto.proxysniffer.HttpRequest httpreq = ((DisplayListCacheItem)listCache.elementAt(iaux)).getProxyDataRecord().getHttpRequest();
				if (httpreq != null && iaux > 0) {
					lTimeRequest = httpreq.getRequestStartDate().getTime();
					// The earliest time starts at the item's own time, so the item with the
					// earliest start time on its page gets 0.
					lTimeEarliestRequest = httpreq.getRequestStartDate().getTime();
					for (int iauxBackward=iaux-1; iauxBackward>=0; iauxBackward--) {
						DisplayListCacheItem aux_item1 = (DisplayListCacheItem)listCache.elementAt(iauxBackward);
						if (aux_item1.getProxyDataRecord().isDataTypePageBreak()) {
							break;
						}
						else if (aux_item1.getProxyDataRecord().isDataTypeHttpData()) {
							syteto.proxysniffer.HttpRequest httpreq1 = ((DisplayListCacheItem)listCache.elementAt(iauxBackward)).getProxyDataRecord().getHttpRequest();
							if (httpreq1 != null) {
								if (httpreq1.getRequestStartDate().getTime() < lTimeEarliestRequest) {
									lTimeEarliestRequest = httpreq1.getRequestStartDate().getTime();
								}
							}
						}
					}
					
					long lOffsetTime = lTimeRequest - lTimeEarliestRequest;
					if (lOffsetTime < 0) {
						lOffsetTime = -1;
					}
					return lOffsetTime;
				}				
			}
		}
		return -1;
	}
	public int getItemListSize() {
		return listCache.size();
	}
	/**
	 * This count does not require a response, so it can be larger than the serial and parallel
	 * counts added together.
	 */
	public int getTotalUrlCalls() {
		int count = 0;
		for (int iaux=0; iaux<listCache.size(); iaux++) {
			ProxyDataRecord rec = ((DisplayListCacheItem)listCache.elementAt(iaux)).getProxyDataRecord();
			if (rec.isDataTypeHttpData() && rec.hasHttpRequest()) {
				count++;
			}
		}
		return count;
	}
	public int getTotalSerialUrlCalls() {
		int count = 0;
		for (int iaux=0; iaux<listCache.size(); iaux++) {
			ProxyDataRecord rec = ((DisplayListCacheItem)listCache.elementAt(iaux)).getProxyDataRecord();
			if (rec.isDataTypeHttpData() 
					&& rec.hasHttpRequest() 
					&& rec.hasHttpResponse()
					&& !rec.getHttpRequest().getExecuteAsParallelThread()) {
				count++;
			}
		}
		return count;
	}
	public int getTotalParallelUrlCalls() {
		int count = 0;
		for (int iaux=0; iaux<listCache.size(); iaux++) {
			ProxyDataRecord rec = ((DisplayListCacheItem)listCache.elementAt(iaux)).getProxyDataRecord();
			if (rec.isDataTypeHttpData() 
					&& rec.hasHttpRequest() 
					&& rec.hasHttpResponse()
					&& rec.getHttpRequest().getExecuteAsParallelThread()) {
				count++;
			}
		}
		return count;
	}
	public DisplayListCacheItem[] getItemListPageBreaks() {
		Vector vect = new Vector();
		for (int i=0; i<listCache.size(); i++) {
			DisplayListCacheItem item  = (DisplayListCacheItem)listCache.elementAt(i);
			if (item.getProxyDataRecord().isDataTypePageBreak()) {
				vect.addElement(item);
			}
		}
		DisplayListCacheItem[] arr = new DisplayListCacheItem[vect.size()];
		for (int i=0; i<vect.size(); i++) {
			arr[i] = (DisplayListCacheItem)vect.elementAt(i);
		}
		
		return arr;
	}
	/**
	 * The id must belong to a page-break record, and null is returned otherwise. Only type 10
	 * items up to the next page break are collected, so a page without URLs gives an empty array.
	 */
	public DisplayListCacheItem[] getUrlsOfPage(long id) {
		int pageIx = -1;

		for (int i=0; i<listCache.size(); i++) {
			ProxyDataRecord rec = ((DisplayListCacheItem)listCache.elementAt(i)).getProxyDataRecord();
			if (rec.getDataType() == ProxyDataRecord.DATA_TYPE_PAGE_BREAK) { // page break
				if (rec.getId() == id) {
					pageIx = i;
					break;
				}
			}
		}
		if (pageIx == -1) {
			return null;
		}
		Vector vect = new Vector();
		for (int i=pageIx+1; i<listCache.size(); i++) {
			ProxyDataRecord rec = ((DisplayListCacheItem)listCache.elementAt(i)).getProxyDataRecord();
			if (rec.getDataType() == ProxyDataRecord.DATA_TYPE_PAGE_BREAK) {
				//reached the end of the page
				break;
			}
			else if (rec.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA) { // http data
				vect.addElement((DisplayListCacheItem)listCache.elementAt(i));
			}
		}
		DisplayListCacheItem[] arr = new DisplayListCacheItem[vect.size()];
		for (int i=0; i<vect.size(); i++) {
			arr[i] = (DisplayListCacheItem)vect.elementAt(i);
		}
		
		return arr;
			
	}
	public int getItemListPageBreakCount() {
		int iCount = 0;
		for (int i=0; i<listCache.size(); i++) {
			DisplayListCacheItem item  = (DisplayListCacheItem)listCache.elementAt(i);
			if (item.getProxyDataRecord().isDataTypePageBreak()) {
				iCount++;
			}
		}
		return iCount;
	}
	/**
	 * Unlike getItemPageNumber, this counts from 0. Items before the first break give 0, and an
	 * unknown id returns the total number of page breaks instead of -1.
	 */
	public int getPageNrOfDataRecordId(long id) {
		int iPage = 0;
		for (int i=0; i<listCache.size(); i++) {
			DisplayListCacheItem item  = (DisplayListCacheItem)listCache.elementAt(i);
			if (item.getProxyDataRecord().getDataType() == ProxyDataRecord.DATA_TYPE_PAGE_BREAK) { // page break
				iPage++;
			}
			if (item.getProxyDataRecord().getId() == id) {
				return iPage;
			}
		}
		return iPage;
	}
	/**
	 * Page breaks are searched in list order, and the first inner loop whose unique key equals s
	 * is returned.
	 */
	public PageBreakActionInnerLoop getInnerLoop(String s) {
		DisplayListCacheItem[] arr = getItemListPageBreaks();
		for (int i=0; i<arr.length; i++) {
			PageBreakActionInnerLoop[] loops = 
				arr[i].getProxyDataRecord().getHttpPageBreak()
						.getPageBreakActionHandler()
							.getPageBreakActionsInnerLoops();
			for (int j=0; j<loops.length; j++) {
				if (loops[j].getUniqueKey().compareTo(s) == 0) {
					return loops[j];
				}
			}
		}
		return null;
	}
	public int getItemListHttpDataCount() {
		int iCount = 0;
		for (int i=0; i<listCache.size(); i++) {
			DisplayListCacheItem item  = (DisplayListCacheItem)listCache.elementAt(i);
			if (item.getProxyDataRecord().isDataTypeHttpData()) {
				iCount++;
			}
		}
		return iCount;
	}
	public DisplayListCacheItem[] getItemList() {
		DisplayListCacheItem[] arr = new DisplayListCacheItem[listCache.size()];
		for (int i=0; i<listCache.size(); i++) {
			arr[i] = (DisplayListCacheItem)listCache.elementAt(i);
		}
		return arr;
	}
	public DisplayListCacheItem getItem(long id) {
		for (int i=0; i<listCache.size(); i++) {
			if (((DisplayListCacheItem)listCache.elementAt(i)).getProxyDataRecord().getId() == id) {
				return (DisplayListCacheItem)listCache.elementAt(i);
			}
		}
		return null;
	}
	public int getLocalItemIndex(long id) {
		for (int i=0; i<listCache.size(); i++) {
			if (((DisplayListCacheItem)listCache.elementAt(i)).getProxyDataRecord().getId() == id) {
				return i;
			}
		}
		return -1;
	}
	public ProxyDataRecord getProxyDataRecord(long id) {
		for (int i=0; i<listCache.size(); i++) {
			ProxyDataRecord rec = ((DisplayListCacheItem)listCache.elementAt(i)).getProxyDataRecord();
			if (rec.getId() == id) {
				return rec;
			}
		}
		return null;
	}
	/**
	 * Keys are record ids boxed as Long. If an id is repeated, the later item's record replaces
	 * the earlier one.
	 */
	public HashMap getDataRecordIdMap() {
		HashMap map = new HashMap();
		for (int i=0; i<listCache.size(); i++) {
			ProxyDataRecord rec = ((DisplayListCacheItem)listCache.elementAt(i)).getProxyDataRecord();
			map.put(new Long(rec.getId()), rec);
		}
		return map;
	}
	
	/**
	 * A missing session entry yields an empty list rather than null, so the other methods can
	 * always iterate.
	 */
	public void getFromSession(HttpRequest req) {
		listCache = (Vector)WebAdminHashtable.getAttribute(new String("DisplayListCache"));
		if (listCache == null) {
			listCache = new Vector();
		}
	}
	public boolean indexIsValid(int iDisplayIndex) {
		for (int i=0; i<listCache.size(); i++) {
			DisplayListCacheItem item  = (DisplayListCacheItem)listCache.elementAt(i);
			if (item.getDisplayIndex() == iDisplayIndex) {
				return true;
			}
		}
		return false;
	}
	/**
	 * True if any HTTP record has a request or a response whose content type is APPLICATION/X-AMF,
	 * ignoring case, with a content length above 0.
	 */
	public boolean containsAmfData() {
		for (int iaux=0; iaux<listCache.size(); iaux++) {
			ProxyDataRecord rec = ((DisplayListCacheItem)listCache.elementAt(iaux)).getProxyDataRecord();
			if (rec.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA) { // http data
				syteto.proxysniffer.HttpRequest httpreq = rec.getHttpRequest();
				if (httpreq != null) {
					String sType = httpreq.getContentType();
					int iLength = httpreq.getContentLength();
					if (sType != null && iLength > 0) {
						if (sType.equalsIgnoreCase("APPLICATION/X-AMF")) {
							return true;
						}
					}
				}
				HttpResponse httpResp = rec.getHttpResponse();
				if (httpResp != null) {
					String sType = httpResp.getContentType();
					long iLength = httpResp.getContentLength();
					if (sType != null && iLength > 0) {
						if (sType.equalsIgnoreCase("APPLICATION/X-AMF")) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	public boolean containsWebDavLocks() {
		for (int iaux=0; iaux<listCache.size(); iaux++) {
			ProxyDataRecord rec = ((DisplayListCacheItem)listCache.elementAt(iaux)).getProxyDataRecord();
			if (rec.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA) { // http data
				syteto.proxysniffer.HttpRequest httpreq = rec.getHttpRequest();
				if (httpreq != null) {
					String sMethod = httpreq.getHttpMethod();
					if (sMethod.equalsIgnoreCase("LOCK")) {
						return true;
					}
				}
			}
		}

		return false;
	}
	public boolean containsUrlsExecutedAsParallelThreads() {
		for (int iaux=0; iaux<listCache.size(); iaux++) {
			ProxyDataRecord rec = ((DisplayListCacheItem)listCache.elementAt(iaux)).getProxyDataRecord();
			if (rec.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA) { // http data
				syteto.proxysniffer.HttpRequest httpreq = rec.getHttpRequest();
				if (httpreq != null) {
					if (httpreq.getExecuteAsParallelThread()) {
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Content types are upper-cased before being used as keys, so case variants collapse into one
	 * entry before sorting.
	 */
	public String[] getResposeContentTypeList() {
		HashMap map = new HashMap();
		for (int i=0; i<listCache.size(); i++) {
			ProxyDataRecord rec = ((DisplayListCacheItem)listCache.elementAt(i)).getProxyDataRecord();
			if (rec.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA) { // http data
				HttpResponse httpresp = rec.getHttpResponse();
				if (httpresp != null) {
					String sContentType = httpresp.getContentType();
					if (sContentType != null) {
						map.put(sContentType.toUpperCase(), null);
					}
				}				
			}
		}
		
		Object[] objarr = map.keySet().toArray();
		String[] strarr = new String[objarr.length];
		for (int i=0; i<objarr.length; i++) {
			strarr[i] = (String)objarr[i];
		}
		Lib.sortStringArray(strarr);
		return strarr;
	}
	/**
	 * With useAllStatusCodes false, codes below 100 are left out. Each remaining code appears
	 * once, in the order produced by Lib.sortIntegerArray.
	 */
	public int[] getResposeStatusCodeList(boolean useAllStatusCodes) {
		HashMap map = new HashMap();
		for (int i=0; i<listCache.size(); i++) {
			ProxyDataRecord rec = ((DisplayListCacheItem)listCache.elementAt(i)).getProxyDataRecord();
			if (rec.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA) { // http data
				HttpResponse httpresp = rec.getHttpResponse();
				if (httpresp != null) {
					int iStatusCode = httpresp.getStatus();
					if (useAllStatusCodes) {
						map.put(new Integer(iStatusCode), null);
					}
					else if (iStatusCode >= 100) {
						map.put(new Integer(iStatusCode), null);
					}
				}				
			}
		}
		
		Object[] objarr = map.keySet().toArray();
		Integer[] intarr = new Integer[objarr.length];
		for (int i=0; i<objarr.length; i++) {
			intarr[i] = (Integer)objarr[i];
		}
		Lib.sortIntegerArray(intarr);
		int[] intarrResult = new int[intarr.length];
		for (int i=0; i<intarr.length; i++) {
			intarrResult[i] = intarr[i].intValue(); 
		}
		return intarrResult;
	}
	
	
	/**
	 * Apply preview setting of modification to all URL request records
	 * @param id
	 * @param setAsNewProtocol: if not null then the request URL is laid to the new protocol given
	 * @param setAsNewHost: if not null then the request URL is laid to the newHost name given
	 * @param setAsNewPort: if != -1 then the request URL is laid to the newPort number given
	 * @param setAsNewUri: if != null then the request URL is laid to the new file path given
	 * @param uriReplaceOldFragment: if != null then the request URL is replaced with a new file path fragment
	 * @param uriReplaceNewFragment: if != null then the request URL is replaced with the new URI fragment replacing the old URI fragment
	 * @param lookInProtocol: if not null then look for the request URLs with the given protocol (http[s) (as a filter condition BEFORE search)
	 * @param lookInHost: if not null then look for the request URLs with the given host name (as a filter condition BEFORE search)
	 * @param lookInPort: if != -1 then look for the request URLs with the given port number (as a filter condition BEFORE search)
	 * @param lookInURI: if != null then look for the request URLs with the given file path (as a filter condition BEFORE search) -NOT the replace fragment
	 * @return a vector of all request records that match the filter condition
	 */
	@SuppressWarnings("unchecked")
	public Vector<DisplayListCacheItem> sessionEditModifyHttpRequestsPreview(
			long id,
			String setAsNewProtocol, 
			String setAsNewHost, 
			int setAsNewPort, 
			String setAsNewUri,
			String uriReplaceOldFragment,
			String uriReplaceNewFragment,
			String lookInProtocol,
			String lookInHost, 
			int lookInPort, 
			String lookInURI) {

		// An empty old fragment switches replacement off. A non-empty old fragment needs a new
		// fragment, or an IllegalArgumentException is thrown. Without an old fragment, the new
		// fragment is ignored.
		if (uriReplaceOldFragment != null) {
			if (uriReplaceOldFragment.length() == 0) {
				uriReplaceOldFragment = null;
				uriReplaceNewFragment = null;
			}
			else if (uriReplaceNewFragment == null) {
				throw new IllegalArgumentException("urlPathReplaceNewFragment cannot be null if length of urlPathReplaceOldFragment > 0");	
			}
		}
		else {
			uriReplaceNewFragment = null;
		}
		
		Vector<DisplayListCacheItem> v = new Vector<DisplayListCacheItem>();
		
		// An id of -1 means every record. Any other id checks only that one record, and in that
		// mode the filters are optional and the type-10 check is skipped.
		if (id != -1) {
			DisplayListCacheItem item = getItem(id);
			if (item == null) {
				//bad display id
				return v;
			}
			
			ProxyDataRecord rec = item.getProxyDataRecord();
			if (rec == null) {
				//unexpected: no proxy record for this list item
				return v;
			}
			
			syteto.proxysniffer.HttpRequest req = rec.getHttpRequest();
			if (req == null) {
				//not an url request
				return v;
			}

			if (lookInProtocol != null) {
				if (!req.getProtocol().equalsIgnoreCase(lookInProtocol)) {
					//not from the same protocol
					return v;
				}
			}
			if (lookInHost != null) {
				if (!Lib.matchTextWithWildcards(lookInHost, req.getHost())) {
					//not in the same host name
					return v;
				}
			}
			if (lookInPort != -1) {
				if (lookInPort != req.getPort()) {
					//not the same port number
					return v;
				}
			}
			if (lookInURI != null) {
				if (!Lib.matchTextWithWildcards(lookInURI, req.getUri())) {
					//not the same uri
					return v;
				}
			}
			
			// A record is returned only if at least one change would apply to it. A fragment
			// replacement counts only when the URI contains the old fragment.
			boolean isMatched = false;
			if (setAsNewProtocol != null) {
				isMatched = true;
			}
			if (setAsNewHost != null) {
				isMatched = true;
				// A new host containing a space rejects the whole request here. In all-records
				// mode, the same check only skips the current item.
				if (setAsNewHost.indexOf(" ") != -1) {
					return new Vector<DisplayListCacheItem>();
				}
			}
			if (setAsNewPort != -1) {
				isMatched = true;
			}
			if (setAsNewUri != null) {
				isMatched = true;
			}
			if (uriReplaceOldFragment != null) {
				if (req.getUri().indexOf(uriReplaceOldFragment) != -1) {
					isMatched = true;
					
					String modUri = Lib.replaceTextPattern(req.getUri(), uriReplaceOldFragment, uriReplaceNewFragment, 0);
					// A URI produced by the replacement must still start with "/". Otherwise
					// nothing is returned for the single record, while in all-records mode only
					// that item is skipped.
					if (!modUri.startsWith("/")) {
						return new Vector<DisplayListCacheItem>(); //illegal new URI if doesn't start with "/"
					}
				}
			}
			
			//we got a match
			if (isMatched) {
				v.addElement(item);
			}
		}
		else {
			//for all request records
			
			if (setAsNewProtocol == null &&
					setAsNewHost == null &&
					setAsNewPort == -1 &&
					setAsNewUri == null &&
					uriReplaceOldFragment == null) {
				//nothing to do
				return v;
			}
			// Bulk mode needs at least one change and at least one filter, so it never rewrites
			// every record without a filter.
			if (lookInProtocol == null &&
					lookInHost == null &&
					lookInPort == -1 &&
					lookInURI == null) {
				//no filter condition given
				return v;
			}
			
			boolean isMatched = false;
			for (int i=0; i<listCache.size(); i++) {
				DisplayListCacheItem item = (DisplayListCacheItem)listCache.elementAt(i);
			
				ProxyDataRecord rec = item.getProxyDataRecord();
				if (rec == null) {
					//unexpected: no proxy record for this list item
					continue; //next item
				}
				if (rec.getDataType() != ProxyDataRecord.DATA_TYPE_HTTP_DATA) {
					//not an http url request
					continue; //next item
				}
				syteto.proxysniffer.HttpRequest req = rec.getHttpRequest();
				if (req == null) {
					//not an url request
					continue; //next item
				}
				
				if (lookInProtocol != null) {
					if (!req.getProtocol().equalsIgnoreCase(lookInProtocol)) {
						//not from the same protocol
						continue; //next item
					}
				}
				if (lookInHost != null) {
					if (!Lib.matchTextWithWildcards(lookInHost, req.getHost())) {
						//not in the same host name
						continue; //next item
					}
				}
				if (lookInPort != -1) {
					if (lookInPort != req.getPort()) {
						//not the same port number
						continue; //next item
					}
				}
				if (lookInURI != null) {
					if (!Lib.matchTextWithWildcards(lookInURI, req.getUri())) {
						//not the same uri
						continue; //next item
					}
				}
				
				//we got a url record to change
				isMatched = false;
				if (setAsNewProtocol != null) {
					isMatched = true;
				}
				if (setAsNewHost != null) {
					isMatched = true;
					if (setAsNewHost.indexOf(" ") != -1) {
						continue; //next item -> bad url
					}
				}
				if (setAsNewPort != -1) {
					isMatched = true;
				}
				if (setAsNewUri != null) {
					isMatched = true;
				}
				if (uriReplaceOldFragment != null) {
					if (req.getUri().indexOf(uriReplaceOldFragment) != -1) {
						isMatched = true;
						
						String modUri = Lib.replaceTextPattern(req.getUri(), uriReplaceOldFragment, uriReplaceNewFragment, 0);
						if (!modUri.startsWith("/")) {
							continue; //next item -> illegal new URI if doesn't start with "/"
						}
					}
				}
				
				//we got a match
				if (isMatched) {
					v.addElement(item);
				}
			}
		}
		
		return v;
	}
	/**
	 * Apply setting of modification to all URL request records
	 * @param lookInId
	 * @param setAsNewProtocol: if not null then the request URL is laid to the new protocol given
	 * @param setAsNewHost: if not null then the request URL is laid to the newHost name given
	 * @param setAsNewPort: if != -1 then the request URL is laid to the newPort number given
	 * @param setAsNewUri: if != null then the request URL is laid to the new file path given
	 * @param uriReplaceOldFragment: if != null then the request URL is replaced with a new file path fragment
	 * @param uriReplaceNewFragment: if != null then the request URL is replaced with the new URI fragment replacing the old URI fragment
	 * @param lookInProtocol: if not null then look for the request URLs with the given protocol (http[s) (as a filter condition BEFORE search)
	 * @param lookInHost: if not null then look for the request URLs with the given host name (as a filter condition BEFORE search)
	 * @param lookInPort: if != -1 then look for the request URLs with the given port number (as a filter condition BEFORE search)
	 * @param lookInURI: if != null then look for the request URLs with the given file path (as a filter condition BEFORE search) -NOT the replace fragment
	 * @return the number of all request records that match the filter condition
	 */	
	public int sessionEditModifyHttpRequests(long lookInId, 
			String setAsNewProtocol, 
			String setAsNewHost, 
			int setAsNewPort, 
			String setAsNewUri,
			String uriReplaceOldFragment,
			String uriReplaceNewFragment,
			String lookInProtocol,
			String lookInHost, 
			int lookInPort, 
			String lookInURI) {
		if (uriReplaceOldFragment != null) {
			if (uriReplaceOldFragment.length() == 0) {
				uriReplaceOldFragment = null;
				uriReplaceNewFragment = null;
			}
			else if (uriReplaceNewFragment == null) {
				throw new IllegalArgumentException("urlPathReplaceNewFragment cannot be null if length of urlPathReplaceOldFragment > 0");	
			}
		}
		else {
			uriReplaceNewFragment = null;
		}
		
		// Only records chosen by the preview are changed. The preview's filters and rejection
		// rules therefore also decide what gets modified, and the two methods must stay in step.
		Vector<DisplayListCacheItem> v = sessionEditModifyHttpRequestsPreview(
				lookInId,
				setAsNewProtocol,
					setAsNewHost,
					setAsNewPort,
					setAsNewUri,
					uriReplaceOldFragment,
					uriReplaceNewFragment,
					lookInProtocol,
					lookInHost,
					lookInPort,
					lookInURI);

		int modCount = 0;
		
		for (int i=0; i<v.size(); i++) {
			ProxyDataRecord rec = v.elementAt(i).getProxyDataRecord();
			if (rec == null) {
				continue; //next item
			}
			if (rec.getDataType() != ProxyDataRecord.DATA_TYPE_HTTP_DATA) {
				continue; //next item
			}
				
			syteto.proxysniffer.HttpRequest req = rec.getHttpRequest();
			if (req == null) {
				continue; //next item
			}
				
			boolean isModified = false;
			if (setAsNewProtocol != null) {
				// New protocol, host and URI values are trimmed before being stored. The preview
				// rejects any host containing a space, including leading and trailing spaces, so
				// such a host never reaches this line.
				req.setProtocol((setAsNewProtocol).trim());
				isModified = true;
			}
			if (setAsNewHost != null) {
				req.setHost((setAsNewHost).trim());
				isModified = true;
			}
			if (setAsNewPort != -1) {
				req.setPort(setAsNewPort);
				isModified = true;
			}
			if (setAsNewUri != null) {
				req.setUri((setAsNewUri).trim());
				isModified = true;
			}
			if (uriReplaceOldFragment != null) {
				// This check is repeated because a record may have been chosen for another setting
				// while not containing the old fragment. Such a record keeps its URI and only gets
				// the other changes.
				if (req.getUri().indexOf(uriReplaceOldFragment) != -1) {
					req.setUri(Lib.replaceTextPattern(req.getUri(), uriReplaceOldFragment, uriReplaceNewFragment, 0));
					isModified = true;
				}
			}
				
			//we got a match
			if (isModified) {
				// Counts records, not individual changes, so a record with several changes adds
				// one.
				modCount++;
			}
		}
		
		return modCount;
    }
	

}
