/*
 * Serves two requests: the form page and the generated Java source. Without a filename, or with
 * action=store, printForm runs. A store post checks the chosen name and, if it is valid, opens the
 * project navigator with a storeNewFile context whose URL points back here with a filename and no
 * action, so the navigator's fetch takes the generating branch. That branch reads the recorder's
 * records over the admin port, drops the HTTP records the session filter hides and numbers the
 * rest. It then configures CreateLoadtestProgram from the personal settings and answers the source
 * as UTF-8 text, with its byte count in Prx-IntegrityCheckBytes.
 */
package syteto.webadmininterface;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.Vector;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.generator.CreateLoadtestProgram;
import syteto.proxysniffer.DPClientCertContainer;
import syteto.proxysniffer.DPClientCertContainerItem;
import syteto.proxysniffer.PKCS12Container;
import syteto.proxysniffer.PKCS12ContainerItem;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataDumpSessionFilter;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;

/**
 * "Generate Load Test Program" of the main view: without a filename parameter it shows the form
 * (the project folders to pick one, file name, content test, test description and the option
 * "save and compile", kept as PopupCreateLoadtestWeblet-optionSaveAndCompile); action=store lets
 * the project navigator store the program in the picked folder (storeNewFile) and, with the
 * option, compile it. The navigator fetches the source from the hyperlink below.
 *
 * Generates the load test program of the recorder's current session (taken over the admin port,
 * without the URLs the session filter hides) and answers its Java source, with the options of the
 * personal settings (createLoadtest* attributes). Parameters: filename (the .java file, default
 * LoadTest.java), contentTestAlgorithm (0 = heuristic, 1 = size, 2 = none) and testDescription.
 * The header Prx-IntegrityCheckBytes carries the source's size, which the project navigator checks
 * when it stores the file (storeNewFile); the generator leaves the large request contents, the
 * external resources and the external parameter file in the WebAdminHashtable for it.
 */
public class PopupCreateLoadtestWeblet implements HttpdWebletInterface {

	@Override
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		// A store post also carries a filename, so the action must be tested here as well;
		// otherwise the form's submit would generate source instead of opening the navigator.
		if (request.getParameter("filename") == null || request.getParameterString("action").equals("store")) {
			printForm(request, response);
			return;
		}
		String filename = request.getParameterString("filename").trim();
		// A blank name falls back to LoadTest.java. The URL built by printForm already ends the
		// name with .java, and the name goes to the generator as given.
		if (filename.length() == 0) {
			filename = "LoadTest.java";
		}
		// A value below CONTENT_TEST_HEURISTIC is raised to it; values above it pass through
		// unchanged, so the form's 1 and 2 stay as they are.
		int contentTestAlgorithm = Math.max(CreateLoadtestProgram.CONTENT_TEST_HEURISTIC, request.getParameterAsInt("contentTestAlgorithm"));

		ProxyAdminNetCmd cmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
		Vector vector = cmd.getRecordVector();
		ProxyDataDumpSessionFilter sessionFilter = cmd.getSessionFilter();
		HttpFilter filter = new HttpFilter(sessionFilter.hasFilterBinary(), sessionFilter.hasFilterCache(), sessionFilter.hasFilterError(), false, sessionFilter.hasFilterNoHtmlText(), sessionFilter.getFilterHost());
		DisplayListCache displayListCache = new DisplayListCache();
		// testNumber starts at -1 and is pre-incremented, so the kept records are numbered 0, 1, 2
		// without gaps, while index keeps each record's position in the full vector. For example,
		// with record 1 filtered, records 0, 2 and 3 get numbers 0, 1 and 2.
		int testNumber = -1;
		for (int index = 0; index < vector.size(); index++) {
			ProxyDataRecord pdr = (ProxyDataRecord) vector.elementAt(index);
			// Only HTTP data records are tested against the filter; records of every other type
			// are always kept.
			if (pdr.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA && filter.isFiltered(pdr)) {
				continue;
			}
			displayListCache.add(pdr, index, ++testNumber);
		}

		// The next proxy config is used only when the personal setting is exactly Boolean.TRUE; a
		// missing attribute counts as off, and the generator then gets null.
		CreateLoadtestProgram generator = new CreateLoadtestProgram(Boolean.TRUE.equals(WebAdminHashtable.getAttribute("createLoadtestUseNextProxyConfig")) ? cmd.getProxyRecorderSettings().getNextProxyConfig() : null, contentTestAlgorithm, filename);
		generator.setMaxParallelThreadsPerUser(cmd.getMaxParallelThreadsPerUser());
		generator.setTestDescription(request.getParameter("testDescription"));
		if (Boolean.TRUE.equals(WebAdminHashtable.getAttribute("createLoadtestAddNTLMsupport"))) {
			generator.setNtlmAuthentication(cmd.getNtlmAuthentication(), CreateLoadtestProgram.ADD_SINGLE_NTLM_AUTH);
		}
		PKCS12ContainerItem pkcs12Item = cmd.getPkcs12Container().getActiveItem();
		// Embedding needs both the setting and an active item on the recorder. The item is
		// serialized with the container's own writeObject, and the bytes are Base64-encoded into
		// the source.
		if (Boolean.TRUE.equals(WebAdminHashtable.getAttribute("createLoadtestAddPKCS12support")) && pkcs12Item != null) {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			new PKCS12Container(pkcs12Item).writeObject(new DataOutputStream(bout));
			generator.embedPKCS12certificate(Base64Encoder.encode(bout.toByteArray()));
		}
		DPClientCertContainerItem dpItem = cmd.getDPClientCertContainer().getActiveItem();
		// The same steps apply to the client certificate: setting on, active item present, then
		// serialize and Base64-encode.
		if (Boolean.TRUE.equals(WebAdminHashtable.getAttribute("createLoadtestAddDPClientCertSupport")) && dpItem != null) {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			new DPClientCertContainer(dpItem).writeObject(new DataOutputStream(bout));
			generator.embedDPClientCert(Base64Encoder.encode(bout.toByteArray()));
		}

		StringWriter sw = new StringWriter();
		generator.write(displayListCache, cmd, cmd.getVarSourceHandler(), cmd.getVarHandler(), cmd.getTransactionHandler(), cmd.getExternalResources(), new PrintWriter(sw));
		// The header counts UTF-8 bytes, not characters, so it matches the body exactly. A source
		// holding non-ASCII text has more bytes than characters.
		byte[] source = sw.toString().getBytes("UTF-8");
		response.setContentType("text/plain; charset=UTF-8");
		response.setAdditionalHeaderField("Prx-IntegrityCheckBytes", String.valueOf(source.length));
		response.setContent(source);
	}

	private void printForm(HttpRequest request, HttpResponse response) throws Exception {
		WebAdminLib.printPopupHtmlHeader(request, response, "Generate Load Test Program", null);
		// Without a license key only the error text is shown, and no form is printed.
		if (ProxySnifferSettings.key == null) {
			response.println("<B>Invalid GUI License Key</B>");
			WebAdminLib.printHtmlFooter(response);
			return;
		}

		String filename = "LoadTest";
		int contentTestAlgorithm = CreateLoadtestProgram.CONTENT_TEST_HEURISTIC;
		String testDescription = "";
		// The stored option only sets the checkbox's first state; on a store post, the posted
		// checkbox replaces it.
		boolean saveAndCompile = WebAdminHashtable.getInt("PopupCreateLoadtestWeblet-optionSaveAndCompile", 0) == 1;
		if (request.getParameterString("action").equals("store")) {
			filename = request.getParameterString("filename").trim();
			contentTestAlgorithm = Math.max(CreateLoadtestProgram.CONTENT_TEST_HEURISTIC, request.getParameterAsInt("contentTestAlgorithm"));
			testDescription = request.getParameterString("testDescription").trim();
			saveAndCompile = request.getParameterAsInt("optionSaveAndCompile") == 1;
			// Every trailing .java is stripped, so Test.java.java becomes Test. The checks below
			// test the bare name, because it becomes the class name, and .java is appended again
			// for the file and the URL.
			while (filename.endsWith(".java"))
				filename = filename.substring(0, filename.length() - ".java".length());
			// the file name is the name of the program's class
			if (!PopupDirectoryNavigatorWeblet.isValidFileName(filename + ".java") || !ProxySnifferVar.isVarNameValid(filename) || ProxySnifferVar.isJavaKeyword(filename))
				response.println("<B><FONT COLOR=\"RED\">Input Error: invalid file name</FONT></B><BR>&nbsp;<BR>");
			else {
				// The URL has a filename but no action, so the navigator's fetch lands in
				// execute's generating branch. The name and the description are URL-encoded so
				// that they survive as query values.
				String url = request.getRequest() + "?filename=" + URLEncoder.encode(filename + ".java", "UTF-8") + "&contentTestAlgorithm=" + contentTestAlgorithm + "&testDescription=" + URLEncoder.encode(testDescription, "UTF-8");
				DirectoryNavigatorStoreContext context = new DirectoryNavigatorStoreContext(filename + ".java", url);
				response.println("<script type=\"text/javascript\">");
				response.println("<!--");
				// The navigator opens in the window named DirectoryNavigator; the save-and-compile
				// flag is added to its URL only when the box was checked.
				response.println("f = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorWeblet?action=storeNewFile&context=" + context.getObjectString() + (saveAndCompile ? "&optionSaveAndCompile=1" : "") + "\", \"DirectoryNavigator\", \"width=1050,height=620,resizable=yes,scrollbars=yes\");");
				response.println("// -->");
				response.println("</script>");
			}
		}

		// Prints the folder tree and opens the form and its table. The rows below belong to that
		// table, and the closing tags after them end the table, the form and the enclosing layout.
		PopupStoreDataWeblet.printFolderTreeAndFormStart(request, response, "PopupCreateLoadtestIframe", "Generate the Load Test Program of the Recorded Session into the Project Navigator Directory chosen on the left");
		response.println("<TR><TD NOWRAP>Filename:</TD><TD NOWRAP><INPUT TYPE=TEXT SIZE=30 MAXLENGTH=128 NAME=\"filename\" VALUE=\"" + Lib.toHtmlText(filename) + "\">.java</TD></TR>");
		response.println("<TR><TD NOWRAP>Content Test:</TD><TD NOWRAP><SELECT NAME=\"contentTestAlgorithm\">");
		String[] contentTests = { "Heuristic (recorded content)", "Content Size", "None (HTTP status only)" };
		for (int i = 0; i < contentTests.length; i++)
			response.println("<OPTION VALUE=\"" + i + "\"" + ((i == contentTestAlgorithm) ? " SELECTED" : "") + ">" + contentTests[i] + "</OPTION>");
		response.println("</SELECT></TD></TR>");
		response.println("<TR><TD NOWRAP>Test Description:</TD><TD NOWRAP><INPUT TYPE=TEXT SIZE=40 MAXLENGTH=256 NAME=\"testDescription\" VALUE=\"" + Lib.toHtmlText(testDescription) + "\"></TD></TR>");
		response.println("<TR><TD>&nbsp;</TD><TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"optionSaveAndCompile\" VALUE=\"1\"" + (saveAndCompile ? " CHECKED" : "") + "> Save and Compile</TD></TR>");
		response.println("<TR><TD>&nbsp;</TD><TD><INPUT TYPE=\"SUBMIT\" VALUE=\"Generate\" CLASS=\"smallFormTextBold\"></TD></TR>");
		response.println("</TABLE>");
		response.println("</FORM>");
		response.println("</TD>");
		response.println("</TR></TABLE>");
		WebAdminLib.printHtmlFooter(response);
	}
}
