package syteto.proxysniffer;

import syteto.webadmininterface.HttpFilter;

import java.util.HashMap;
import java.util.Vector;

/**
 * Decides which recorded URLs a load test executes in parallel threads, as a browser loads the
 * embedded resources of a page: a URL runs in parallel if it is a GET request that is not the
 * first URL of its page, its response was successful (2xx or 304) and is no HTML document, no
 * var is extracted from its response or assigned to it, and no inline script is bound to it.
 * All other URLs run serially. URLs protected from auto configuration and URLs hidden by the
 * session filter are left as they are.
 */
public class AutoconfigureExecuteParallelHTTPThreads {

	private Vector<ProxyDataRecord> recordVector;
	private ProxyDataDumpSessionFilter sessionFilter;
	private ProxySnifferVarSourceHandler varSourceHandler;
	private ProxySnifferVarHandler varHandler;

	public AutoconfigureExecuteParallelHTTPThreads(Vector<ProxyDataRecord> recordVector, ProxyDataDumpSessionFilter sessionFilter, ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler varHandler) {
		this.recordVector = recordVector;
		this.sessionFilter = sessionFilter;
		this.varSourceHandler = varSourceHandler;
		this.varHandler = varHandler;
	}

	/* returns the number of URLs set to run in parallel */
	public int configureParallelExecution() {
		HttpFilter httpFilter = new HttpFilter(sessionFilter.hasFilterBinary(), sessionFilter.hasFilterCache(), sessionFilter.hasFilterError(), false, sessionFilter.hasFilterNoHtmlText(), sessionFilter.getFilterHost());

		/* data record ids whose response is the source of a var extractor */
		HashMap<Long, String> extractedIds = new HashMap<Long, String>();
		ProxySnifferVar[] vars = varHandler.getVars();
		for (int i = 0; i < vars.length; i++) {
			ProxySnifferVarExtractorDataInstance[] extractors = vars[i].getVarExtractors();
			for (int j = 0; j < extractors.length; j++) {
				ProxySnifferVarSourceDataInstance source = extractors[j].getVarSource(varSourceHandler);
				if (source != null && source.getSourceType() == 1) {
					extractedIds.put(new Long(((ProxySnifferVarSourceRecordedUrl) source).getDataRecordId()), vars[i].getName());
				}
			}
		}

		int parallel = 0;
		boolean firstUrlOfPage = true;
		synchronized (recordVector) {
			for (int i = 0; i < recordVector.size(); i++) {
				ProxyDataRecord dataRecord = recordVector.elementAt(i);
				if (dataRecord.isDataTypePageBreak()) {
					firstUrlOfPage = true;
					continue;
				}
				if (!dataRecord.isDataTypeHttpData() || !dataRecord.hasHttpRequest()) {
					continue;
				}
				boolean first = firstUrlOfPage;
				firstUrlOfPage = false;
				HttpRequest request = dataRecord.getHttpRequest();
				if (request.getProtectFromAutoConfig() || httpFilter.isFiltered(dataRecord)) {
					continue;
				}
				boolean executeParallel = !first && "GET".equalsIgnoreCase(request.getHttpMethod()) && isEmbeddedResource(dataRecord.getHttpResponse());
				if (executeParallel) {
					varHandler.selectVarsAndAssigners(dataRecord.getId());
					executeParallel = !extractedIds.containsKey(new Long(dataRecord.getId()))
							&& varHandler.getSelectedVars().length == 0
							&& varSourceHandler.getInlineScripts(new int[] { 9, 10 }, dataRecord.getId()).length == 0;
				}
				request.setExecuteAsParallelThread(executeParallel);
				if (executeParallel) {
					parallel++;
				}
			}
		}
		return parallel;
	}

	private static boolean isEmbeddedResource(HttpResponse response) {
		if (response == null) {
			return false;
		}
		int status = response.getStatus();
		if (!((status >= 200 && status < 300) || status == 304)) {
			return false;
		}
		String contentType = response.getContentType();
		return contentType == null || contentType.indexOf("HTML") == -1;
	}
}
