package syteto.proxysniffer;

/**
 * A recorder plug-in: a class in the recorder's working directory that implements this
 * interface and has a public no-argument constructor. Active plug-ins are told of recording
 * start, stop and clear, and see every proxied URL call before it goes to the server (highest
 * execution position first) and after its response came back (lowest first). A plug-in that
 * allows it can also be called by hand with string arguments.
 */
public interface ProxyRecorderPluginInterface {

	String getDescription();

	String getExtendedHTMLDescription();

	int getExecutionPosition();

	boolean isDefaultActive();

	boolean isAllowManualCall();

	/** a plug-in that is only called by hand is never active */
	boolean isAllowManualCallOnly();

	ProxyRecorderPluginArgumentDescriptor[] getManualCallArgumentDescriptors();

	/** @return null on success, otherwise the error message */
	String manualCall(ProxyRecorderContext proxyRecorderContext, String[] arguments);

	void startRecording(ProxyRecorderContext proxyRecorderContext);

	void stopRecording(ProxyRecorderContext proxyRecorderContext);

	void clearRecording(ProxyRecorderContext proxyRecorderContext);

	void beforeURLTransmitToServer(ProxyRecorderContext proxyRecorderContext, ProxyRecorderPluginURLContext urlContext);

	void afterURLReceiveFromServer(ProxyRecorderContext proxyRecorderContext, ProxyRecorderPluginURLContext urlContext);
}
