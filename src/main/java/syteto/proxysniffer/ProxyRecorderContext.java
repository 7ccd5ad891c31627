/*
 * Gathers the recorder's state into one object for each plug-in call. The constructor stores the
 * references it is given, and since there are no setters a plug-in sees the same settings, record
 * state and handlers for the whole call. The record vector is the live recording and not a copy,
 * so any change a plug-in makes to it changes the recording.
 */
package syteto.proxysniffer;

import java.util.Vector;

import syteto.utils.LoadtestExternalResources;

/**
 * The state of the recorder handed to a recorder plug-in at each call: settings, record state,
 * the current recording and its variable, transaction and resource handlers.
 */
public class ProxyRecorderContext {

	private ProxyRecorderSettings proxyRecorderSettings;
	private int recordState;
	private Vector<ProxyDataRecord> recordVector;
	private ProxySnifferVarSourceHandler varSourceHandler;
	private ProxySnifferVarHandler varHandler;
	private ProxySnifferTransactionHandler transactionHandler;
	private LoadtestExternalResources externalResources;
	private boolean writeDebugInfo;

	public ProxyRecorderContext(ProxyRecorderSettings proxyRecorderSettings, int recordState, int recorderSequenceID,
			Vector<ProxyDataRecord> recordVector, ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler varHandler,
			ProxySnifferTransactionHandler transactionHandler, LoadtestExternalResources externalResources, boolean writeDebugInfo) {
		this.proxyRecorderSettings = proxyRecorderSettings;
		this.recordState = recordState;
		// Keeps the reference, so the context and the recorder share a single vector.
		this.recordVector = recordVector;
		this.varSourceHandler = varSourceHandler;
		this.varHandler = varHandler;
		this.transactionHandler = transactionHandler;
		this.externalResources = externalResources;
		this.writeDebugInfo = writeDebugInfo;
	}

	public ProxyRecorderSettings getProxyRecorderSettings() { return proxyRecorderSettings; }
	public int getRecordState() { return recordState; }
	/** the recording; synchronize on it while reading or changing it */
	public Vector<ProxyDataRecord> getRecordVector() { return recordVector; }
	public ProxySnifferVarSourceHandler getVarSourceHandler() { return varSourceHandler; }
	public ProxySnifferVarHandler getVarHandler() { return varHandler; }
	public ProxySnifferTransactionHandler getTransactionHandler() { return transactionHandler; }
	public LoadtestExternalResources getExternalResources() { return externalResources; }
	public boolean isWriteDebugInfo() { return writeDebugInfo; }
}
