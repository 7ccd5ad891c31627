package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ConvertHARToSession;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataDump;
import syteto.proxysniffer.ProxyDataDumpSessionFilter;
import syteto.proxysniffer.ProxySnifferTransactionHandler;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.utils.Base64Decoder;
import syteto.utils.LoadtestExternalResources;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

/**
 * The project navigator's conversion of a .har file (filePathB64): answers the file converted to a
 * recorded session as .prxdat content, which the navigator's action storeNewFile stores.
 */
public class ConvertHarToProxyDataDumpWeblet implements HttpdWebletInterface
{
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception
	{
		byte[] har = Files.readAllBytes(Paths.get(Base64Decoder.decodeForCGI(request.getParameter("filePathB64"))));
		response.setContentType("application/octet-stream");
		response.setContent(getProxyDataDump(new ConvertHARToSession(ConvertHARToSession.fromHarFileData(har)).convert()));
	}

	/**
	 * The data records as .prxdat content: a session without vars, external resources and
	 * transactions, with the recorder's max. parallel threads per user.
	 */
	static byte[] getProxyDataDump(Vector records) throws IOException
	{
		ProxyDataDump dataDump = new ProxyDataDump(records, new ProxySnifferVarSourceHandler(), new ProxySnifferVarHandler(), new LoadtestExternalResources(),
				new ProxyDataDumpSessionFilter(), new ProxySnifferTransactionHandler(), new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort).getMaxParallelThreadsPerUser(), "", "", "");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		dataDump.writeObject(new DataOutputStream(bos));
		return bos.toByteArray();
	}
}
