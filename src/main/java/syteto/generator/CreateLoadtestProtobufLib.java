/*
 * Collects the protobuf descriptor file names that a generated load test needs from two sources:
 * the recorded HTTP requests and responses of the display list, and the protobuf extractors and
 * assigners of every variable. Every name goes through add, which drops null and empty names. A
 * TreeSet keeps the rest sorted and each only once.
 */
package syteto.generator;

import java.util.TreeSet;

import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarAssignerDataInstance;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestProtobuf;
import syteto.proxysniffer.ProxySnifferVarExtractorDataInstance;
import syteto.proxysniffer.ProxySnifferVarExtractorProtobuf;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.webadmininterface.DisplayListCache;
import syteto.webadmininterface.DisplayListCacheItem;

/**
 * Protobuf support of the generator.
 */
public class CreateLoadtestProtobufLib {

	/**
	 * The protobuf descriptor files the generated program must load, sorted and each once: the
	 * default descriptors of the recorded requests and responses and those of the protobuf var
	 * extractors (type 28) and assigners (type 25).
	 */
	public static String[] getAllProtobufDescriptionFileNames(DisplayListCache displayListCache, ProxySnifferVarHandler varHandler) {
		// Natural String order, so "b.desc", "a.desc", "b.desc" end up as { "a.desc", "b.desc" }.
		TreeSet names = new TreeSet();
		DisplayListCacheItem[] list = displayListCache.getItemList();
		for (int i = 0; i < list.length; i++) {
			ProxyDataRecord rec = list[i].getProxyDataRecord();
			if (rec.isDataTypeHttpData() && rec.hasHttpRequest()) {
				add(names, rec.getHttpRequest().getProtobufDefaultDesciptionFile());
			}
			if (rec.isDataTypeHttpData() && rec.hasHttpResponse()) {
				add(names, rec.getHttpResponse().getProtobufDefaultDesciptionFile());
			}
		}
		ProxySnifferVar[] vars = varHandler.getVars();
		for (int i = 0; i < vars.length; i++) {
			// The cast below expects getVarExtractors(28) to return only protobuf extractors.
			ProxySnifferVarExtractorDataInstance[] extractors = vars[i].getVarExtractors(28);
			for (int j = 0; j < extractors.length; j++) {
				add(names, ((ProxySnifferVarExtractorProtobuf) extractors[j]).getProtobufDesciptionFile());
			}
			ProxySnifferVarAssignerDataInstance[] assigners = vars[i].getVarAssigners();
			for (int j = 0; j < assigners.length; j++) {
				// Assigners come unfiltered, so the type is checked before the cast.
				if (assigners[j].getAssignerType() == 25) {
					add(names, ((ProxySnifferVarAssignerRequestProtobuf) assigners[j]).getProtobufDesciptionFile());
				}
			}
		}
		// The array is in the set's sorted order.
		return (String[]) names.toArray(new String[0]);
	}

	private static void add(TreeSet names, String name) {
		// A null name would throw in TreeSet.add under natural ordering, so null and "" are
		// skipped here.
		if (name != null && name.length() > 0) {
			names.add(name);
		}
	}
}
