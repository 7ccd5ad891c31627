package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarSourceDataInstance;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarSourceInlineScript;
import syteto.proxysniffer.ProxySnifferVarSourceLoadtestPlugin;
import syteto.prxutils.GenericPluginClassLoader;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.LoadtestExternalResources;

public class DataRecordVarHandlerIframeWeblet implements HttpdWebletInterface {

private static void inputFormDefineUserInputField(HttpRequest request,HttpResponse response,int index,int displayIndex,String backHrefB64) {

	response.println("<FORM NAME=\"askUserInputFieldForm\" style=\"display: inline\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\">");
	response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+index+"\">");
	response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+displayIndex+"\">");
	response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"addUserInputField\">");
	if (backHrefB64.length()>0) {
		response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"addUserInputFieldBackHrefB64\" VALUE=\""+backHrefB64+"\">");
	}
	response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
	response.println("<TR BGCOLOR=\"#EEEEEE\">");
	response.println("<TD NOWRAP>&nbsp;<B>Var Name:</B>&nbsp;<SMALL><FONT COLOR=RED>*</FONT></SMALL>&nbsp;</B></TD>");
	response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT class=\"smallFormText\" NAME=\"javaVarName\" VALUE=\"\" SIZE=\"24\" MAXLENGTH=\"128\">&nbsp;</TD>");
	response.println("</TR>");
	response.println("<TR BGCOLOR=\"#EEEEEE\">");
	response.println("<TD NOWRAP>&nbsp;<B>Var Label Text</B>:&nbsp;<SMALL><FONT COLOR=RED>*</FONT></SMALL>&nbsp;</B></TD>");
	response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT class=\"smallFormText\" NAME=\"varLabelText\" VALUE=\"\" SIZE=\"24\" MAXLENGTH=\"128\">&nbsp;</TD>");
	response.println("</TR>");
  response.println("<TR BGCOLOR=\"#EEEEEE\">");
  response.println("<TD NOWRAP>&nbsp;Default Value:&nbsp;</B></TD>");
  response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT class=\"smallFormText\" NAME=\"defaultValue\" VALUE=\"\" SIZE=\"24\" MAXLENGTH=\"128\">&nbsp;</TD>");
  response.println("</TR>");
	response.println("<TR BGCOLOR=\"#EEEEEE\">");
	response.println("<TD NOWRAP HEIGHT=22>&nbsp;Var Scope:&nbsp;</TD>");
	response.println("<TD>&nbsp;["+ProxySnifferVar.scopeToString(3)+" var]&nbsp;</TD>");
	response.println("</TR>");
	response.println("<TR>");
	response.println("<TD NOWRAP HEIGHT=22 COLSPAN=2 STYLE=\"padding-bottom:12px\">&nbsp;<B><SMALL><FONT COLOR=RED>* required</FONT></SMALL></B></TD>");
	response.println("</TR>");
  response.println("<TR>");
  response.println("<TD NOWRAP COLSPAN=2><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0></TR>");
  response.print("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"enableValueChangesAtRealTime\" VALUE=\"1\"></TD>");
  response.print("<TD NOWRAP>Enable Value Changes in Real-Time - During Test Execution</TD>");
  response.println("</TR></TABLE></TD>");
  response.println("</TR>");
	response.println("</TABLE>");
	response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
	response.println("<INPUT TYPE=\"SUBMIT\" class=\"smallFormText\" VALUE=\"Add\">");
	response.println("</FORM>");

} // inputFormDefineUserInputField

	private static void displayVarAssignerType(HttpResponse response,int varType,String paramName) {

		switch (varType) {
			case 20:
				response.println("<B>Assign Var to CGI Parameter</B><BR>");
				break;
			case 21:
				response.println("<B>Assign Var to Parameter<BR>");
        response.println("'"+Lib.toHtmlText(paramName)+"'</B><BR>");
				break;
			case 11:
				response.println("<B>Assign Var to Text Line Pattern</B><BR>");
				break;
			case 12:
				response.println("<B>Assign Var to Multipart Form</B><BR>");
				break;
			case 13:
				response.println("<B>Assign Var to Request-Content Pattern</B><BR>");
				break;
			case 24:
				response.println("<B>Assign Var to Request-Content Pattern</B><BR>");
				break;
			case 14:
				response.println("<B>Assign Var to Request-File Pattern</B><BR>");
				break;
			case 18:
				response.println("<B>Assign Var to HTTP Header Field</B><BR>");
				break;
			case 22:
				response.println("<B>Assign Var to HTTP Header Field Pattern</B><BR>");
				break;
			case 17:
				response.println("<B>Assign Var to Protocol / Host / Port</B><BR>");
				break;
			case 23:
				response.println("<B>Assign Var to XML Request Data</B><BR>");
				break;
			case 25:
				response.println("<B>Assign Var to G-PROTOBUF Request Data</B><BR>");
				break;
		}

	} // displayVarAssignerType

	private void displayLoadtestPlugin(HttpRequest request,HttpResponse response,int index,int displayIndex,DisplayListCache dataRecordDisplayListCache,ProxySnifferVarSourceHandler varSourceHandler,LoadtestExternalResources loadtestExternalResources,String sourceUniqueKey) {

		ProxySnifferVarSourceLoadtestPlugin loadtestPlugin = (ProxySnifferVarSourceLoadtestPlugin)varSourceHandler.getVarSource(sourceUniqueKey);
		GenericPluginClassLoader            classLoader    = new GenericPluginClassLoader(loadtestExternalResources);
		classLoader.defineClass(loadtestPlugin.getPluginClassName(),loadtestPlugin.getPluginCode(),loadtestPlugin.getFileLastModified());
		String backHref = request.getRequest()+"?index="+index+"&displayIndex="+displayIndex;
		response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1><TR>");
		response.println("<TD NOWRAP><B>Load Test Plug-in Details:</B></TD>");
		response.println("<TD WIDTH=100% ALIGN=RIGHT><A HREF=\""+backHref+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedLeft13x15.gif\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"Back\"></A></TD>");
		response.println("<TD>&nbsp;</TD>");
		response.println("</TR></TABLE>");
		response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1>");
		response.println("<TR BGCOLOR=\"#CCCCCC\">");
		response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;<B>Plug-in #"+loadtestPlugin.getPluginNr()+":</B>&nbsp;</TD>");
		response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;<B>"+Lib.toHtmlText(classLoader.getPluginName())+"</B>&nbsp;</TD>");
		response.println("</TR>");
		response.println("<TR BGCOLOR=\"#EEEEEE\">");
		response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Class:&nbsp;</TD>");
		response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;"+loadtestPlugin.getPluginClassName()+".class&nbsp;</TD>");
		response.println("</TR>");
	  response.println("<TR BGCOLOR=\"#EEEEEE\">");
	  response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Constructed:&nbsp;</TD>");
	  response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;"+ProxySnifferVarSourceLoadtestPlugin.constructScopeToString(loadtestPlugin.getConstructScope())+"&nbsp;</TD>");
	  response.println("</TR>");
	  String executedBeforeText = ProxySnifferVarSourceLoadtestPlugin.executedBeforeToString(loadtestPlugin.isExecutedBefore());
	  String execScopeText = executedBeforeText+" "+ProxySnifferVarSourceLoadtestPlugin.execScopeToString(loadtestPlugin.getExecScope());
	  // execution bound to a single data record: link to that record
	  if (loadtestPlugin.getExecScope()==5) {
		  DisplayListCacheItem item = dataRecordDisplayListCache.getItem(loadtestPlugin.getUrlDataRecordId());
		  if (item!=null) {
		  	String href = "/syteto/webadmininterface/htdocs/dataRecordDetails.html?displayIndex="+item.getDisplayIndex();
		  	execScopeText += " <A HREF=\""+href+"\" TARGET=\"_parent\" class=\"smallFormText\">"+item.getDisplayIndex()+"</A>";
		  }
		  else {
		  	execScopeText += " ??? &#060;undefined&#062;";
		  }
	  }
	  response.println("<TR BGCOLOR=\"#EEEEEE\">");
	  response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Execution:&nbsp;</TD>");
	  response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;"+execScopeText+"&nbsp;</TD>");
	  response.println("</TR>");
	  boolean mandatoryInputParameterDisplayed = false;
	  String[] inputParameterLabels = classLoader.getInputParameterLabels();
	  int allowOptionalInputParameter = classLoader.allowOptionalInputParameter();
	  if (inputParameterLabels.length>0) {
		  for (int i=0;i<inputParameterLabels.length;i++) {
		  	boolean isMandatoryInputParameter = !(allowOptionalInputParameter!=-1 && i>=allowOptionalInputParameter);
		  	String mandatoryMarker = "<FONT COLOR=\"RED\">*</FONT>&nbsp;";
        if (!isMandatoryInputParameter) {
      	  mandatoryMarker = "";
        }
		  	else {
		  		mandatoryInputParameterDisplayed = true;
		  	}
			  response.println("<TR BGCOLOR=\"#EEEEEE\">");
			  response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Input Param. "+(i+1)+":&nbsp;"+mandatoryMarker+"</TD>");
			  response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;"+Lib.toHtmlText(inputParameterLabels[i])+"&nbsp;</TD>");
			  response.println("</TR>");
		  }
	  }
	  boolean mandatoryOutputParameterDisplayed = false;
	  String[] outputParameterLabels = classLoader.getOutputParameterLabels();
	  int allowOptionalOutputParameter = classLoader.allowOptionalOutputParameter();
	  if (outputParameterLabels.length>0) {
		  for (int i=0;i<outputParameterLabels.length;i++) {
		  	boolean isMandatoryOutputParameter = !(allowOptionalOutputParameter!=-1 && i>=allowOptionalOutputParameter);
		  	String mandatoryMarker = "<FONT COLOR=\"RED\">*</FONT>&nbsp;";
        if (!isMandatoryOutputParameter) {
      	  mandatoryMarker = "";
        }
		  	else {
		  		mandatoryOutputParameterDisplayed = true;
		  	}
			  response.println("<TR BGCOLOR=\"#EEEEEE\">");
			  response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Output Param. "+(i+1)+":&nbsp;"+mandatoryMarker+"</TD>");
			  response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;"+Lib.toHtmlText(outputParameterLabels[i])+"&nbsp;</TD>");
			  response.println("</TR>");
		  }
	  }
		response.println("</TABLE>");
		if (mandatoryInputParameterDisplayed || mandatoryOutputParameterDisplayed) {
			response.println("<FONT COLOR=\"RED\" class=\"smallFormText\">&nbsp;&nbsp;*&nbsp;mandatory</FONT></FONT><BR>");
		}
		String description = Lib.replaceTextPattern(Lib.toHtmlText(classLoader.getPluginDescription()),"\n","<BR>",0);
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1>");
    response.println("<TR>");
    response.println("<TD VALIGN=TOP NOWRAP class=\"smallFormText\">&nbsp;Description:&nbsp;</TD>");
    response.println("<TD VALIGN=TOP class=\"smallFormText\">"+description+"</TD>");
    response.println("</TR>");
    response.println("</TABLE>");
		response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
		response.println("<HR class=\"almostBlackHR\">");

	} // displayLoadtestPlugin

private void displayAllInlineScripts(HttpRequest request,HttpResponse response,int index,int displayIndex,ProxySnifferVarSourceHandler varSourceHandler,DisplayListCache dataRecordDisplayListCache) {

	response.println(xxxImg(1,10)+"<BR>");
	response.println("<HR class=\"almostBlackHR\">");
	response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 WIDTH=100% BGCOLOR=\"#999999\"><TR>");
	response.println("<TD NOWRAP>&nbsp;<B>Inline Scripts:</B></TD>");
	response.println("<TD NOWRAP ALIGN=RIGHT><BUTTON TYPE=\"BUTTON\" class=\"smallFormTextBold\" onclick=\"parent.overlayDefineInlineScriptOn('"+index+"','"+displayIndex+"','Add Inline Script','','')\">Add Inline Script...</BUTTON></TD>");
	response.println("<TD>&nbsp;</TD>");
	response.println("</TR></TABLE>");

	// var sources of type inline script
	ProxySnifferVarSourceDataInstance[] instances = varSourceHandler.getVarSources(6);
	ProxySnifferVarSourceInlineScript[] inlineScripts = new ProxySnifferVarSourceInlineScript[instances.length];
	for (int i=0;i<instances.length;i++) {
		inlineScripts[i] = (ProxySnifferVarSourceInlineScript)instances[i];
	}
	ProxySnifferVarSourceInlineScript.sortByScriptTitle(inlineScripts);
	for (ProxySnifferVarSourceInlineScript inlineScript : inlineScripts) {
		String hrefKeyValues = request.getRequest()+"?index="+index+"&displayIndex="+displayIndex;
  	String uniqueKeyB64  = Base64Encoder.encodeForCGI(inlineScript.getUniqueKey());
  	String hrefKeyValuesAskDeleteInlineScript    = hrefKeyValues+"&action=askDeleteInlineScript&uniqueKeyB64="+uniqueKeyB64;
  	String hrefKeyValuesDataRecordDisplayInline = hrefKeyValues+"&action=displayInlineScript&uniqueKeyB64="+uniqueKeyB64;
  	String execScopeToString = ProxySnifferVarSourceInlineScript.execScopeToString(inlineScript.getExecScope()).toLowerCase();
  	if (inlineScript.isExecScopeBoundToDataRecordId()) {
  		DisplayListCacheItem item = dataRecordDisplayListCache.getItem(inlineScript.getDataRecordId());
	  	if (item!=null) {
	  		ProxyDataRecord proxyDataRecord = item.getProxyDataRecord();
	  		if (proxyDataRecord!=null) {
		  		if (proxyDataRecord.getDataType()==10) {
                String href = "/syteto/webadmininterface/htdocs/dataRecordDetails.html?displayIndex="+item.getDisplayIndex();
                String varHandlerContext      = "&action=displayInlineScript&uniqueKeyB64="+uniqueKeyB64;
                String varHandlerContextB64   = Base64Encoder.encodeForCGI(varHandlerContext);
		  		  String dataRecordLinkKeyValues  = "&varHandlerContextB64="+varHandlerContextB64;
		  	  	String dataRecordHref           = href+dataRecordLinkKeyValues;
			      execScopeToString += " <A HREF=\""+dataRecordHref+"\" TARGET=\"_parent\">"+item.getDisplayIndex()+"</A>";
		  	  }
		  	  else {
		  	  	execScopeToString += " "+item.getDisplayIndex();
		  	  }
	  		}
	  	}
  	}
    response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 BGCOLOR=\"#EEEEEE\">");
    response.println("<TR BGCOLOR=\"#EEEEEE\">");
  	response.println("<TD NOWRAP>&nbsp;"+deleteInlineScriptImg(hrefKeyValuesAskDeleteInlineScript)+"&nbsp;</TD>");
  	response.println("<TD WIDTH=26>"+xxxImg(26,1)+"</TD>");
  	response.println("<TD>"+inlineScriptDetails(hrefKeyValuesDataRecordDisplayInline)+"</TD>");
    response.println("<TD NOWRAP WIDTH=100%>&nbsp;"+Lib.toHtmlText(inlineScript.getInlineScriptTitle())+"&nbsp;&nbsp;["+execScopeToString+"]</TD>");
  	response.println("</TR>");
		response.println("</TABLE>");
	}
	if (instances.length==0) {
	  response.println("&nbsp;[none]<BR>");
	}

} // displayAllInlineScripts

private void askDeleteInlineScript(HttpRequest request,HttpResponse response,int index,int displayIndex,ProxySnifferVarSourceHandler varSourceHandler,String uniqueKey) {

	ProxySnifferVarSourceInlineScript inlineScript = (ProxySnifferVarSourceInlineScript)varSourceHandler.getVarSource(uniqueKey);
	response.println("<B>Delete Inline Script<BR>");
  response.println("'"+Lib.toHtmlText(inlineScript.getInlineScriptTitle())+"' ?</B><BR>");
  response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
	response.println("<FORM style=\"display: inline\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\">");
	response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+index+"\">");
	response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+displayIndex+"\">");
	response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"uniqueKeyB64\" VALUE=\""+Base64Encoder.encodeForCGI(uniqueKey)+"\">");
	response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"doDeleteInlineScript\">");
	response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Yes\">");
	response.println("</FORM>");
	response.println("<FORM style=\"display: inline\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\">");
	response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+index+"\">");
	response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+displayIndex+"\">");
  response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\" No \">");
  response.println("</FORM>");
  response.println("<HR class=\"almostBlackHR\">");

} // askDeleteInlineScript

}
