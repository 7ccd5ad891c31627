package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.ProxySnifferVarSourceDataInstance;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarSourceInlineScript;
import syteto.utils.Lib;

/**
 * The overlay of the page that holds the var handler iframe (parent.overlayDefineInlineScriptOn):
 * adds an inline script to the recorder's session, or modifies the script uniqueKeyB64 (action
 * loadAddedInlineScript). Stored, it closes the overlay and reloads the var handler iframe.
 */
public class OverlayDefineInlineScriptIframeWeblet implements HttpdWebletInterface {

	/* the execution scopes offered; Before URL and After URL are bound to the displayed URL */
	private static final int[] EXEC_SCOPES = { ProxySnifferVarSourceInlineScript.EXEC_SCOPE_GLOBAL_START, ProxySnifferVarSourceInlineScript.EXEC_SCOPE_USER_START,
			ProxySnifferVarSourceInlineScript.EXEC_SCOPE_LOOP_START, ProxySnifferVarSourceInlineScript.EXEC_SCOPE_ALL_URLS_START,
			ProxySnifferVarSourceInlineScript.EXEC_SCOPE_ALL_URLS_END, ProxySnifferVarSourceInlineScript.EXEC_SCOPE_LOOP_END,
			ProxySnifferVarSourceInlineScript.EXEC_SCOPE_USER_END, ProxySnifferVarSourceInlineScript.EXEC_SCOPE_GLOBAL_END,
			ProxySnifferVarSourceInlineScript.EXEC_SCOPE_URL_START, ProxySnifferVarSourceInlineScript.EXEC_SCOPE_URL_END };

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		WebAdminLib.printIframeHtmlHeader(request, response);
		if (ProxySnifferSettings.key == null) {
			response.println("<B>Invalid GUI License Key</B>");
			WebAdminLib.printHtmlFooter(response);
			return;
		}
		ProxyAdminNetCmd cmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
		ProxySnifferVarSourceHandler varSourceHandler = cmd.getVarSourceHandler();
		DisplayListCache cache = new DisplayListCache();
		cache.getFromSession(request);
		int displayIndex = request.getParameterAsInt("displayIndex");
		ProxyDataRecord dataRecord = cache.indexIsValid(displayIndex) ? cache.get(displayIndex).getProxyDataRecord() : null;
		String uniqueKey = DataRecordVarHandlerTextLineTokenWeblet.b64Param(request, "uniqueKeyB64");
		ProxySnifferVarSourceDataInstance old = varSourceHandler.getVarSource(uniqueKey);
		ProxySnifferVarSourceInlineScript script = (old instanceof ProxySnifferVarSourceInlineScript) ? (ProxySnifferVarSourceInlineScript) old : null;

		String title = request.getParameterString("inlineScriptTitle").trim();
		int execScope = request.getParameterAsInt("execScope");
		boolean boundToUrl = execScope == ProxySnifferVarSourceInlineScript.EXEC_SCOPE_URL_START || execScope == ProxySnifferVarSourceInlineScript.EXEC_SCOPE_URL_END;
		if (request.getParameterString("action").equals("doDefineInlineScript")) {
			if (title.length() == 0 || execScope < 1 || (boundToUrl && (dataRecord == null || dataRecord.getDataType() != ProxyDataRecord.DATA_TYPE_HTTP_DATA))) {
				response.println("<B><FONT COLOR=RED>Input Error:</FONT></B> a title and an execution scope are required (Before URL and After URL only for a URL).<BR>");
			}
			else {
				int id = 1;
				ProxySnifferVarSourceDataInstance[] scripts = varSourceHandler.getVarSources(6);
				for (int i = 0; i < scripts.length; i++)
					id = Math.max(id, ((ProxySnifferVarSourceInlineScript) scripts[i]).getInlineScriptId() + 1);
				if (script != null) {
					id = script.getInlineScriptId();
					varSourceHandler.removeVarSource(script);
				}
				int timeout = request.getParameterAsInt("execTimeout");
				varSourceHandler.addVarSource(new ProxySnifferVarSourceInlineScript(id, title, request.getParameterString("inlineScriptCode"), execScope, boundToUrl ? dataRecord.getId() : -1,
						Math.max(request.getParameterAsInt("execPriority"), 0), (timeout > 0) ? timeout : -1));
				cmd.setVarSourceHandler(varSourceHandler);
				response.println("<script type=\"text/javascript\">");
				response.println("parent.overlayDefineInlineScriptClose();");
				response.println("parent.document.getElementById('DataRecordVarHandlerIframe').contentWindow.location.reload();");
				response.println("</script>");
				response.println("Inline Script <B>" + Lib.toHtmlText(title) + "</B> stored.");
				WebAdminLib.printHtmlFooter(response);
				return;
			}
		}
		else if (script != null) {
			title = script.getInlineScriptTitle();
			execScope = script.getExecScope();
		}
		response.println("<FORM NAME=\"defineInlineScriptForm\" style=\"display:inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
		response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"doDefineInlineScript\">");
		response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
		response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + displayIndex + "\">");
		response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"uniqueKeyB64\" VALUE=\"" + Lib.toHtmlText(request.getParameterString("uniqueKeyB64")) + "\">");
		response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
		response.println("<TR><TD NOWRAP>Title:</TD><TD NOWRAP><INPUT TYPE=\"TEXT\" NAME=\"inlineScriptTitle\" SIZE=40 VALUE=\"" + Lib.toHtmlText(title) + "\" class=\"smallFormText\"></TD></TR>");
		response.println("<TR><TD NOWRAP>Execution:</TD><TD NOWRAP><SELECT NAME=\"execScope\" class=\"smallFormText\">");
		for (int i = 0; i < EXEC_SCOPES.length; i++) {
			String url = (EXEC_SCOPES[i] == ProxySnifferVarSourceInlineScript.EXEC_SCOPE_URL_START || EXEC_SCOPES[i] == ProxySnifferVarSourceInlineScript.EXEC_SCOPE_URL_END) ? " " + displayIndex : "";
			response.println("<OPTION VALUE=\"" + EXEC_SCOPES[i] + "\"" + DataRecordVarHandlerTextLineTokenWeblet.selected(execScope == EXEC_SCOPES[i]) + ">" + ProxySnifferVarSourceInlineScript.execScopeToString(EXEC_SCOPES[i]) + url + "</OPTION>");
		}
		response.println("</SELECT></TD></TR>");
		response.println("<TR><TD NOWRAP>Priority:</TD><TD NOWRAP><INPUT TYPE=\"TEXT\" NAME=\"execPriority\" SIZE=4 VALUE=\"" + ((script == null) ? 0 : script.getExecPriority()) + "\" class=\"smallFormText\"></TD></TR>");
		response.println("<TR><TD NOWRAP>Timeout:</TD><TD NOWRAP><INPUT TYPE=\"TEXT\" NAME=\"execTimeout\" SIZE=4 VALUE=\"" + ((script == null || script.getExecTimeout() == -1) ? "" : "" + script.getExecTimeout()) + "\" class=\"smallFormText\"> Seconds (empty: no timeout)</TD></TR>");
		response.println("</TABLE>");
		response.println("<TEXTAREA NAME=\"inlineScriptCode\" ROWS=\"15\" COLS=\"80\" wrap=\"off\" class=\"smallFormText\">" + Lib.toHtmlText((script == null) ? request.getParameterString("inlineScriptCode") : script.getInlineScriptCode()) + "</TEXTAREA><BR>");
		response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Apply\" class=\"smallFormText\">");
		response.println("</FORM>");
		WebAdminLib.printHtmlFooter(response);
	}
}
