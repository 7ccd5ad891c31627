/*
 * Holds a recorded session and moves it to and from a data stream. writeObject puts out a version
 * string, title, author, comment and the current time, then the record count and each record, then
 * the var sources, vars, external resources, session filter, transactions and thread count.
 * readObject reads the same fields in the same order, so a change to either method must be
 * mirrored in the other.
 */
package syteto.proxysniffer;

import syteto.utils.LoadtestExternalResources;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * A recorded session as stored in a .prxdat file: the descriptive header (title, author, comment,
 * save time), the data records, the var sources, vars, external resources, session filter,
 * transactions and the number of parallel threads per user. The header comes first, so that
 * readHeader can show it without reading the whole file.
 */
public class ProxyDataDump {

	/**
	 * Null unless the file-name constructor sets it; neither readObject nor writeObject touches
	 * it.
	 */
	private String filename = null;
	private String title = "";
	private String author = "";
	private String comment = "";

	private Vector<ProxyDataRecord> proxyData = new Vector<ProxyDataRecord>();
	private ProxySnifferVarSourceHandler varSourceHandler = new ProxySnifferVarSourceHandler();
	private ProxySnifferVarHandler varHandler = new ProxySnifferVarHandler();
	private LoadtestExternalResources externalResources = new LoadtestExternalResources();
	private ProxyDataDumpSessionFilter sessionFilter = new ProxyDataDumpSessionFilter();
	private ProxySnifferTransactionHandler transactionHandler = new ProxySnifferTransactionHandler();
	private int maxParallelThreadsPerUser = 6;

	/* for readObject */
	public ProxyDataDump() {
	}

	/* for readObject of the named file */
	public ProxyDataDump(String filename) {
		this.filename = filename;
	}

	/**
	 * Stores the given objects themselves without copying, so later changes by the caller show in
	 * this dump; a null title, author or comment becomes "", other arguments are kept as given.
	 */
	public ProxyDataDump(Vector proxyData, ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler varHandler, LoadtestExternalResources externalResources, ProxyDataDumpSessionFilter sessionFilter, ProxySnifferTransactionHandler transactionHandler, int maxParallelThreadsPerUser, String title, String author, String comment) {
		this.proxyData = proxyData;
		this.varSourceHandler = varSourceHandler;
		this.varHandler = varHandler;
		this.externalResources = externalResources;
		this.sessionFilter = sessionFilter;
		this.transactionHandler = transactionHandler;
		this.maxParallelThreadsPerUser = maxParallelThreadsPerUser;
		this.title = (title == null) ? "" : title;
		this.author = (author == null) ? "" : author;
		this.comment = (comment == null) ? "" : comment;
	}

	public String getFilename() {
		return filename;
	}

	public String getTitle() {
		return title;
	}

	public String getComment() {
		return comment;
	}

	public Vector getProxyData() {
		return proxyData;
	}

	public ProxySnifferVarSourceHandler getVarSourceHandler() {
		return varSourceHandler;
	}

	public ProxySnifferVarHandler getVarHandler() {
		return varHandler;
	}

	public LoadtestExternalResources getExternalResources() {
		return externalResources;
	}

	public ProxyDataDumpSessionFilter getSessionFilter() {
		return sessionFilter;
	}

	public ProxySnifferTransactionHandler getTransactionHandler() {
		return transactionHandler;
	}

	public int getMaxParallelThreadsPerUser() {
		return maxParallelThreadsPerUser;
	}

	/* decompresses the gzip or deflate content of all requests (they are compressed again when sent) */
	public void decompressAllRequestContent() {
		// Changes the requests in place; page breaks and records without a request are skipped.
		for (int i = 0; i < proxyData.size(); i++) {
			ProxyDataRecord dataRecord = proxyData.elementAt(i);
			if (dataRecord.isDataTypeHttpData() && dataRecord.hasHttpRequest()) {
				dataRecord.getHttpRequest().decompressContent();
			}
		}
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		// readHeader accepts any version string starting with "V", so "V5.3-A" passes.
		ObjectTransfer.writeObjectString(dos, ProxyDataRecord.VERSION);
		ObjectTransfer.writeObjectString(dos, title);
		ObjectTransfer.writeObjectString(dos, author);
		ObjectTransfer.writeObjectString(dos, comment);
		// The save time is the moment of writing, not a stored value; readHeader reads and
		// discards it.
		ObjectTransfer.writeDate(dos, new Date());
		// Locking proxyData keeps the written count equal to the records that follow, since
		// Vector's own methods lock on the same object.
		synchronized (proxyData) {
			dos.writeInt(proxyData.size());
			for (int i = 0; i < proxyData.size(); i++) {
				proxyData.elementAt(i).writeObject(dos);
			}
		}
		varSourceHandler.writeObject(dos);
		varHandler.writeObject(dos);
		externalResources.writeObject(dos);
		sessionFilter.writeObject(dos);
		transactionHandler.writeObject(dos);
		dos.writeInt(maxParallelThreadsPerUser);
		// Flushes but does not close; the caller owns the stream.
		dos.flush();
	}

	/* reads the descriptive header only (title, author, comment, save time) */
	public void readHeader(DataInputStream dis) throws IOException {
		String version = ObjectTransfer.readObjectString(dis);
		// A null or non-"V" first string stops reading before any field of this dump is changed.
		if (version == null || !version.startsWith("V")) {
			throw new IOException("no session data (.prxdat) stream");
		}
		title = ObjectTransfer.readObjectString(dis);
		author = ObjectTransfer.readObjectString(dis);
		comment = ObjectTransfer.readObjectString(dis);
		ObjectTransfer.readDate(dis);	// save time
	}

	/* reads the whole session; a var that breaks the var handler's rules gives an IOException */
	public void readObject(DataInputStream dis) throws IOException {
		readHeader(dis);
		// Every part is replaced by a new instance, so nothing from an earlier state survives; a
		// failure midway leaves the parts read so far in place.
		proxyData = new Vector<ProxyDataRecord>();
		// The count comes straight from the stream; zero yields an empty session.
		int count = dis.readInt();
		for (int i = 0; i < count; i++) {
			ProxyDataRecord dataRecord = new ProxyDataRecord();
			dataRecord.readObject(dis);
			proxyData.addElement(dataRecord);
		}
		varSourceHandler = new ProxySnifferVarSourceHandler();
		varSourceHandler.readObject(dis);
		varHandler = new ProxySnifferVarHandler();
		// The var handler's three rule exceptions become IOException, so readObject declares only
		// IOException.
		try {
			varHandler.readObject(dis);
		} catch (ProxySnifferVarHandlerDupScopeException | ProxySnifferVarHandlerInvNameException | ProxySnifferVarHandlerKeywordException e) {
			throw new IOException("invalid var in session data: " + e.getMessage(), e);
		}
		externalResources = new LoadtestExternalResources();
		externalResources.readObject(dis);
		sessionFilter = new ProxyDataDumpSessionFilter();
		sessionFilter.readObject(dis);
		transactionHandler = new ProxySnifferTransactionHandler();
		transactionHandler.readObject(dis);
		// Last field, matching the final writeInt in writeObject.
		maxParallelThreadsPerUser = dis.readInt();
	}
}
