package syteto.webadmininterface;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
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
import syteto.utils.Base64Encoder;

/**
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
		String filename = request.getParameterString("filename").trim();
		if (filename.length() == 0) {
			filename = "LoadTest.java";
		}
		int contentTestAlgorithm = Math.max(CreateLoadtestProgram.CONTENT_TEST_HEURISTIC, request.getParameterAsInt("contentTestAlgorithm"));

		ProxyAdminNetCmd cmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
		Vector vector = cmd.getRecordVector();
		ProxyDataDumpSessionFilter sessionFilter = cmd.getSessionFilter();
		HttpFilter filter = new HttpFilter(sessionFilter.hasFilterBinary(), sessionFilter.hasFilterCache(), sessionFilter.hasFilterError(), false, sessionFilter.hasFilterNoHtmlText(), sessionFilter.getFilterHost());
		DisplayListCache displayListCache = new DisplayListCache();
		int testNumber = -1;
		for (int index = 0; index < vector.size(); index++) {
			ProxyDataRecord pdr = (ProxyDataRecord) vector.elementAt(index);
			if (pdr.getDataType() == 10 && filter.isFiltered(pdr)) {
				continue;
			}
			displayListCache.add(pdr, index, ++testNumber);
		}

		CreateLoadtestProgram generator = new CreateLoadtestProgram(Boolean.TRUE.equals(WebAdminHashtable.getAttribute("createLoadtestUseNextProxyConfig")) ? cmd.getProxyRecorderSettings().getNextProxyConfig() : null, contentTestAlgorithm, filename);
		generator.setMaxParallelThreadsPerUser(cmd.getMaxParallelThreadsPerUser());
		generator.setTestDescription(request.getParameter("testDescription"));
		if (Boolean.TRUE.equals(WebAdminHashtable.getAttribute("createLoadtestAddNTLMsupport"))) {
			generator.setNtlmAuthentication(cmd.getNtlmAuthentication(), CreateLoadtestProgram.ADD_SINGLE_NTLM_AUTH);
		}
		PKCS12ContainerItem pkcs12Item = cmd.getPkcs12Container().getActiveItem();
		if (Boolean.TRUE.equals(WebAdminHashtable.getAttribute("createLoadtestAddPKCS12support")) && pkcs12Item != null) {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			new PKCS12Container(pkcs12Item).writeObject(new DataOutputStream(bout));
			generator.embedPKCS12certificate(Base64Encoder.encode(bout.toByteArray()));
		}
		DPClientCertContainerItem dpItem = cmd.getDPClientCertContainer().getActiveItem();
		if (Boolean.TRUE.equals(WebAdminHashtable.getAttribute("createLoadtestAddDPClientCertSupport")) && dpItem != null) {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			new DPClientCertContainer(dpItem).writeObject(new DataOutputStream(bout));
			generator.embedDPClientCert(Base64Encoder.encode(bout.toByteArray()));
		}

		StringWriter sw = new StringWriter();
		generator.write(displayListCache, cmd, cmd.getVarSourceHandler(), cmd.getVarHandler(), cmd.getTransactionHandler(), cmd.getExternalResources(), new PrintWriter(sw));
		byte[] source = sw.toString().getBytes("UTF-8");
		response.setContentType("text/plain; charset=UTF-8");
		response.setAdditionalHeaderField("Prx-IntegrityCheckBytes", String.valueOf(source.length));
		response.setContent(source);
	}
}
