package syteto.femtowebserver.httpd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The small web server of the GUI (femto web server). A request path names either a weblet
 * class - "/syteto/webadmininterface/X" runs syteto.webadmininterface.X, a class that implements
 * HttpdWebletInterface - or a static file, looked up in the disk directories added by
 * addDiskDirectoryPath and then on the class path under the same path. Static files are served
 * only when their extension is in the MIME mapping. Filters (HttpdFilterInterface) run for every
 * request in the order they were added.
 * <p>
 * HTML pages may call server side includes (HttpdSssiInterface):
 * <code>&lt;!--#sssi class="package.Class" args="arg1,arg2" --&gt;</code> is replaced by the text
 * that the class returns.
 */
public class Httpd extends Thread {

	private static volatile PrintStream logStream = System.out;
	private static volatile TimeZone timeZone = TimeZone.getDefault();

	// --- the MIME types of the restricted mapping; "class" is the type of weblet output ---
	private static final String[][] RESTRICTED_MIME_MAPPING = {
		{ "class", "text/html" },
		{ "html", "text/html" },
		{ "htm", "text/html" },
		{ "xhtml", "application/xhtml+xml" },
		{ "css", "text/css" },
		{ "js", "application/javascript" },
		{ "gif", "image/gif" },
		{ "jpg", "image/jpeg" },
		{ "jpeg", "image/jpeg" },
		{ "png", "image/png" },
		{ "bmp", "image/bmp" },
		{ "ico", "image/x-icon" },
		{ "svg", "image/svg+xml" },
		{ "txt", "text/plain" },
		{ "xml", "text/xml" },
		{ "json", "application/json" },
		{ "pdf", "application/pdf" },
	};

	private static final Pattern SSSI_PATTERN = Pattern.compile("<!--#sssi\\s+class=\"([^\"]+)\"(?:\\s+args=\"([^\"]*)\")?\\s*-->");

	private String serverName = "localhost";
	private int serverPort = 80;
	private String bindAddress = null;
	private String welcomePage = null;
	private int requestTimeout = 60;
	private String defaultContent = null;
	private String connectionAdapterClass = null;
	private Hashtable<String, String> mimeMapping = new Hashtable<String, String>();
	private Vector<String[]> urlFileMappings = new Vector<String[]>();
	private Vector<String[]> diskDirectoryPaths = new Vector<String[]>();
	private Vector<Object[]> filters = new Vector<Object[]>();			// { class name, HttpdFilterInterface }
	private ServerSocket serverSocket = null;
	private HttpdProperties properties = null;

	public Httpd() {
		setName("httpd");
		putMimeMapping(RESTRICTED_MIME_MAPPING);
	}

	// --------------------------------------------------------------------------------
	// settings
	// --------------------------------------------------------------------------------

	/**
	 * Sets the stream that gets one line per request and the errors; null switches logging off.
	 */
	public static void setLogStream(PrintStream stream) {
		logStream = stream;
	}

	/**
	 * Sets the time zone of the log's time stamps (e.g. "Europe/Zurich").
	 */
	public static void setTimeZone(String timeZoneId) {
		timeZone = TimeZone.getTimeZone(timeZoneId);
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	/**
	 * 0 takes any free port; getServerPort returns it once the server was started.
	 */
	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public int getServerPort() {
		return serverPort;
	}

	/**
	 * Listens only on this local address instead of all addresses.
	 */
	public void setBindAddress(String bindAddress) {
		this.bindAddress = bindAddress;
	}

	/**
	 * The path served for "/".
	 */
	public void setWelcomePage(String welcomePage) {
		this.welcomePage = welcomePage;
	}

	/**
	 * Seconds after which a connection that sends nothing is closed.
	 */
	public void setRequestTimeout(int seconds) {
		this.requestTimeout = seconds;
	}

	/**
	 * Sets the content of responses that have none (by default an error page for status 400 and
	 * above, nothing otherwise).
	 */
	public void setDefaultContent(String defaultContent) {
		this.defaultContent = defaultContent;
	}

	/**
	 * Replaces the MIME mapping by the given { extension, type } pairs.
	 */
	public void setMimeMapping(String[][] mapping) {
		mimeMapping.clear();
		putMimeMapping(mapping);
	}

	/**
	 * Limits the static files served to the usual web page types (HTML, style sheets, scripts,
	 * images, text, XML, JSON, PDF).
	 */
	public void setRestrictedMimeMapping() {
		setMimeMapping(RESTRICTED_MIME_MAPPING);
	}

	private void putMimeMapping(String[][] mapping) {
		for (int i = 0; i < mapping.length; i++) {
			mimeMapping.put(mapping[i][0].toLowerCase(), mapping[i][1]);
		}
	}

	/**
	 * Serves requests for urlPattern by filePath. A pattern ending with "*" matches every path
	 * that starts with the text before it.
	 */
	public void addUrlFileMapping(String urlPattern, String filePath) {
		urlFileMappings.addElement(new String[] { urlPattern, filePath });
	}

	/**
	 * Serves the files of the disk directory diskPath under the web path webPath (e.g.
	 * "/ReportTemplates/x.html" from diskPath + "/x.html").
	 */
	public void addDiskDirectoryPath(String webPath, String diskPath) {
		if (webPath.endsWith("/")) {
			webPath = webPath.substring(0, webPath.length() - 1);
		}
		diskDirectoryPaths.addElement(new String[] { webPath, diskPath });
	}

	/**
	 * Names a class that implements HttpdConnectionAdapterInterface, applied to every accepted
	 * connection.
	 */
	public void setConnectionAdapterClass(String className) {
		this.connectionAdapterClass = className;
	}

	public void addFilter(String className) throws Exception {
		addFilter(className, new String[0]);
	}

	/**
	 * Creates the filter (a class implementing HttpdFilterInterface) and calls its init with args.
	 */
	public void addFilter(String className, String[] args) throws Exception {
		HttpdFilterInterface filter = (HttpdFilterInterface) newInstance(className, HttpdFilterInterface.class);
		filter.init(args == null ? new String[0] : args);
		filters.addElement(new Object[] { className, filter });
	}

	/**
	 * Removes every filter of that class.
	 */
	public void removeFilter(String className) {
		synchronized (filters) {
			for (int i = filters.size() - 1; i >= 0; i--) {
				if (filters.elementAt(i)[0].equals(className)) {
					filters.removeElementAt(i);
				}
			}
		}
	}

	// --------------------------------------------------------------------------------
	// server thread
	// --------------------------------------------------------------------------------

	/**
	 * Opens the listening port, then starts the server thread. Throws UncheckedIOException when
	 * the port can't be opened.
	 */
	@Override
	public synchronized void start() {
		try {
			serverSocket = new ServerSocket();
			serverSocket.setReuseAddress(true);
			if (bindAddress != null) {
				serverSocket.bind(new InetSocketAddress(InetAddress.getByName(bindAddress), serverPort), 256);
			}
			else {
				serverSocket.bind(new InetSocketAddress(serverPort), 256);
			}
		}
		catch (IOException ex) {
			shutdown();
			throw new UncheckedIOException("unable to listen on port " + serverPort, ex);
		}
		serverPort = serverSocket.getLocalPort();
		properties = new HttpdProperties(serverPort, requestTimeout);
		super.start();
	}

	@Override
	public void run() {
		log("web server " + serverName + " listening on port " + serverPort);
		while (!serverSocket.isClosed()) {
			Socket socket;
			try {
				socket = serverSocket.accept();
			}
			catch (IOException ex) {
				if (!serverSocket.isClosed()) {
					log("accept failed: " + ex);
				}
				continue;
			}
			HttpdClientThread clientThread = new HttpdClientThread(this, socket);
			clientThread.setDaemon(true);
			clientThread.start();
		}
	}

	/**
	 * Closes the listening port: the server thread ends, open connections finish their request.
	 */
	public void shutdown() {
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		}
		catch (IOException ex) {
		}
	}

	int getRequestTimeout() {
		return requestTimeout;
	}

	String getServerName() {
		return serverName;
	}

	/**
	 * Applies the connection adapter, if one is set.
	 */
	Socket adaptConnection(Socket socket) throws Exception {
		if (connectionAdapterClass == null) {
			return socket;
		}
		HttpdConnectionAdapterInterface adapter = (HttpdConnectionAdapterInterface) newInstance(connectionAdapterClass, HttpdConnectionAdapterInterface.class);
		return adapter.adaptConnection(socket);
	}

	// --------------------------------------------------------------------------------
	// serving one request
	// --------------------------------------------------------------------------------

	/**
	 * Runs the filters and serves the request into the response.
	 */
	void serve(HttpRequest request, HttpResponse response) {
		Object[] filterList;
		synchronized (filters) {
			filterList = filters.toArray();
		}
		int filtersCalled = 0;
		boolean answered = false;
		try {
			for (int i = 0; i < filterList.length && !answered; i++) {
				filtersCalled++;
				answered = !((HttpdFilterInterface) ((Object[]) filterList[i])[1]).filterRequest(request, response, properties);
			}
			if (!answered) {
				serveContent(request, response);
			}
			for (int i = 0; i < filtersCalled; i++) {
				((HttpdFilterInterface) ((Object[]) filterList[i])[1]).filterResponse(request, response, properties);
			}
		}
		catch (Throwable th) {
			logError("error serving " + request.getRequest(), th);
			response.setStatus(500, "Internal Server Error");
			response.setContentType("text/html");
			response.setContent(errorPage(500, "Internal Server Error", th.toString()));
		}
		if (response.getContentLength() == 0) {
			if (defaultContent != null) {
				response.print(defaultContent);
			}
			else if (response.getStatus() >= 400) {
				response.setContentType("text/html");
				response.setContent(errorPage(response.getStatus(), response.getStatusText(), null));
			}
		}
	}

	private void serveContent(HttpRequest request, HttpResponse response) throws Exception {
		String path = HttpRequest.urlDecode(request.getRequest().replace("+", "%2B"));
		if (path.equals("/") && welcomePage != null) {
			path = welcomePage;
		}
		for (int i = 0; i < urlFileMappings.size(); i++) {
			String pattern = urlFileMappings.elementAt(i)[0];
			if (pattern.endsWith("*") ? path.startsWith(pattern.substring(0, pattern.length() - 1)) : path.equals(pattern)) {
				path = urlFileMappings.elementAt(i)[1];
				break;
			}
		}
		request.setRequestFile(path);
		if (!path.startsWith("/") || path.indexOf("..") >= 0 || path.indexOf('\\') >= 0 || path.indexOf('\0') >= 0 || path.indexOf("//") >= 0) {
			response.setStatus(404, "Not Found");
			return;
		}

		String fileName = path.substring(path.lastIndexOf('/') + 1);
		int dot = fileName.lastIndexOf('.');
		if (dot < 0) {
			// --- weblet ---
			Class<?> webletClass = loadClass(path.substring(1).replace('/', '.'), HttpdWebletInterface.class);
			if (webletClass == null) {
				response.setStatus(404, "Not Found");
				return;
			}
			HttpdWebletInterface weblet = (HttpdWebletInterface) webletClass.getDeclaredConstructor().newInstance();
			weblet.execute(request, response, properties);
			if (response.getContentType() == null) {
				String type = mimeMapping.get("class");
				response.setContentType(type == null ? "text/html" : type);
			}
			return;
		}

		// --- static file ---
		String extension = fileName.substring(dot + 1).toLowerCase();
		String type = mimeMapping.get(extension);
		byte[] data = null;
		if (type != null && !extension.equals("class")) {
			data = readStaticFile(path);
		}
		if (data == null) {
			response.setStatus(404, "Not Found");
			return;
		}
		if (extension.equals("html") || extension.equals("htm")) {
			data = processServerSideIncludes(data, request);
		}
		response.setContentType(type);
		response.setContent(data);
	}

	/**
	 * Reads the file from the disk directory whose web path starts the path, or else from the
	 * class path. Returns null when there is no such file.
	 */
	private byte[] readStaticFile(String path) throws IOException {
		for (int i = 0; i < diskDirectoryPaths.size(); i++) {
			String webPath = diskDirectoryPaths.elementAt(i)[0];
			if (path.startsWith(webPath + "/")) {
				File file = new File(diskDirectoryPaths.elementAt(i)[1], path.substring(webPath.length() + 1));
				if (file.isFile()) {
					return readAll(new FileInputStream(file));
				}
			}
		}
		URL url = Httpd.class.getClassLoader().getResource(path.substring(1));
		if (url == null) {
			return null;
		}
		try {
			if (url.getProtocol().equals("file") && !new File(url.toURI()).isFile()) {
				return null;		// a directory
			}
		}
		catch (URISyntaxException ex) {
			return null;
		}
		return readAll(url.openStream());
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			return in.readAllBytes();
		}
		finally {
			in.close();
		}
	}

	/**
	 * Replaces every &lt;!--#sssi class="..." args="..." --&gt; by the output of that class.
	 */
	private byte[] processServerSideIncludes(byte[] data, HttpRequest request) {
		String page = new String(data, StandardCharsets.UTF_8);
		if (page.indexOf("<!--#sssi") < 0) {
			return data;
		}
		Matcher matcher = SSSI_PATTERN.matcher(page);
		StringBuffer sb = new StringBuffer(page.length() + 4096);
		while (matcher.find()) {
			String output;
			try {
				Vector<String> args = new Vector<String>();
				if (matcher.group(2) != null) {
					StringTokenizer st = new StringTokenizer(matcher.group(2), ",");
					while (st.hasMoreTokens()) {
						args.addElement(st.nextToken());
					}
				}
				HttpdSssiInterface sssi = (HttpdSssiInterface) newInstance(matcher.group(1), HttpdSssiInterface.class);
				output = sssi.execute(args.toArray(new String[0]), request, properties);
			}
			catch (Throwable th) {
				logError("server side include " + matcher.group(1) + " failed", th);
				output = "<!-- server side include failed: " + th.toString().replace("--", "- -") + " -->";
			}
			matcher.appendReplacement(sb, Matcher.quoteReplacement(output == null ? "" : output));
		}
		matcher.appendTail(sb);
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Loads the class when its name is a valid class name and it implements the interface,
	 * else returns null.
	 */
	private static Class<?> loadClass(String className, Class<?> requiredInterface) {
		StringTokenizer st = new StringTokenizer(className, ".", true);
		boolean expectName = true;
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (expectName != !token.equals(".")) {
				return null;
			}
			if (expectName) {
				if (!Character.isJavaIdentifierStart(token.charAt(0))) {
					return null;
				}
				for (int i = 1; i < token.length(); i++) {
					if (!Character.isJavaIdentifierPart(token.charAt(i))) {
						return null;
					}
				}
			}
			expectName = !expectName;
		}
		if (expectName) {
			return null;		// empty or ending with "."
		}
		try {
			Class<?> c = Class.forName(className, false, Httpd.class.getClassLoader());
			if (requiredInterface.isAssignableFrom(c)) {
				return c;
			}
		}
		catch (ClassNotFoundException | LinkageError ex) {
		}
		return null;
	}

	private static Object newInstance(String className, Class<?> requiredInterface) throws Exception {
		Class<?> c = loadClass(className, requiredInterface);
		if (c == null) {
			throw new ClassNotFoundException(className + " (or it does not implement " + requiredInterface.getSimpleName() + ")");
		}
		return c.getDeclaredConstructor().newInstance();
	}

	private static byte[] errorPage(int status, String statusText, String detail) {
		String html = "<HTML><HEAD><TITLE>" + status + " " + statusText + "</TITLE></HEAD><BODY><H2>" + status + " " + statusText + "</H2>";
		if (detail != null) {
			html += "<PRE>" + detail.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</PRE>";
		}
		return (html + "</BODY></HTML>").getBytes(StandardCharsets.UTF_8);
	}

	// --------------------------------------------------------------------------------
	// log
	// --------------------------------------------------------------------------------

	static void log(String text) {
		PrintStream ps = logStream;
		if (ps != null) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			df.setTimeZone(timeZone);
			ps.println("[" + df.format(new Date()) + "] " + text);
		}
	}

	static void logError(String text, Throwable th) {
		PrintStream ps = logStream;
		if (ps != null) {
			log(text);
			th.printStackTrace(ps);
		}
	}

}
