package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferVarAssignerInlineScript;
import syteto.proxysniffer.ProxySnifferVarExtractorInlineScript;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceDataInstance;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarSourceInlineScript;
import syteto.proxysniffer.ProxySnifferVarSourceLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarSourceTextfile;
import syteto.proxysniffer.ProxySnifferVarSourceUserInputField;
import syteto.proxysniffer.Stdout;
import syteto.prxutils.GenericPluginClassLoader;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.LoadtestExternalResources;
import java.io.IOException;

import org.apache.logging.log4j.Level;

public class DataRecordVarHandlerIframeWeblet implements HttpdWebletInterface {

   /**
    * Renders a read-only view of one inline script: title, execution scope, priority, timeout,
    * input and output vars, a button to modify it, and its code. The var source stored under
    * uniqueKey must be an inline script, or the cast fails.
    */
   private void displayInlineScript(
         HttpRequest request, HttpResponse response, int index, int displayIndex,
         ProxySnifferVarHandler varHandler, 
         ProxySnifferVarSourceHandler varSourceHandler, String uniqueKey,
         DisplayListCache cache) {
      ProxySnifferVarSourceInlineScript inlineScriptVarSource =
            (ProxySnifferVarSourceInlineScript)varSourceHandler.getVarSource(uniqueKey);
      // The back link keeps index and displayIndex so the caller returns to the same list
      // position.
      String backUrl = request.getRequest()+"?"+
            "index="+index+"&"+
            "displayIndex="+displayIndex;
      
      response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1><TR>");

      response.println("<TD NOWRAP><B>"+
            "Inline Script <FONT COLOR=BLUE>\'</FONT>"+
            Lib.toHtmlText(inlineScriptVarSource.getInlineScriptTitle())+
            "<FONT COLOR=BLUE>\'</FONT>:</B></TD>");
      
       response.println(
            "<TD WIDTH=100% ALIGN=RIGHT>"+
            "<A HREF=\""+backUrl+"\">"+
            "<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedLeft13x15.gif"+
                  "\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"Back\"></A>"+
            "</TD>");
      
      response.println("<TD>&nbsp;</TD>");
      
      response.println("</TR></TABLE>");
      response.println(
            "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
         
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1>");
      
      // The scope text is escaped first because raw HTML (the link) is appended to it below and
      // must not be escaped.
      String sExecScope = Lib.toHtmlText(ProxySnifferVarSourceInlineScript.execScopeToString(inlineScriptVarSource.getExecScope()));
      // exec scopes 7 to 10 are bound to a data record
      if (inlineScriptVarSource.getExecScope() == 7 ||
            inlineScriptVarSource.getExecScope() == 8 ||
            inlineScriptVarSource.getExecScope() == 9 ||
            inlineScriptVarSource.getExecScope() == 10) {
         // The cache may hold no item for the script's data record id. The scope is then shown
         // without a record number.
         DisplayListCacheItem displayListCacheItem =
               cache.getItem(inlineScriptVarSource.getDataRecordId());
         if (displayListCacheItem != null) {
            ProxyDataRecord dataRecord = displayListCacheItem.getProxyDataRecord();
            // Only records of data type 10 get a link to their details page. Other records show
            // the plain display index.
            if (dataRecord != null &&
                  dataRecord.getDataType() == 10) {
               String sDisplayIndex = ""+(displayListCacheItem.getDisplayIndex());
               String sUrlPlusAnchor =
                     "/syteto/webadmininterface/htdocs/dataRecordDetails.html"+
                     "?displayIndex="+sDisplayIndex;
               // uniqueKey is Base64-encoded inside the extra parameters, and the whole string is
               // encoded again. This way the nested '&' and '=' travel as one CGI parameter value
               // and are not split into parameters of the outer URL.
               String sExtraParameters =
                     "&action=displayInlineScript"+
                     "&uniqueKeyB64="+Base64Encoder.encodeForCGI(uniqueKey);
               String sExtraParametersB64 = Base64Encoder.encodeForCGI(sExtraParameters);
               String sUrl = sUrlPlusAnchor+
                     "&varHandlerContextB64="+sExtraParametersB64;
               // TARGET _parent opens the details page in the enclosing page rather than inside
               // this iframe.
               sExecScope += " "+
                     "<A HREF=\""+sUrl+"\" class=\"smallFormText\" TARGET=\"_parent\">"+
                     sDisplayIndex+"</A>";
            }
            else
               sExecScope += " "+displayListCacheItem.getDisplayIndex();
         }
      }
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Execution:&nbsp;</TD>");
      response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;"+sExecScope+"&nbsp;</TD>");
      response.println("</TR>");
      
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Priority:&nbsp;</TD>");
      response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;"+
            inlineScriptVarSource.getExecPriority()+"&nbsp;</TD>");
      response.println("</TR>");
      
      // A timeout of -1 means the script has no timeout. Any other value is shown as seconds.
      String sExecTimeout = "[No Timeout]";
      if (inlineScriptVarSource.getExecTimeout() != -1)
         sExecTimeout = ""+inlineScriptVarSource.getExecTimeout()+" "+"Seconds";
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Timeout:&nbsp;</TD>");
      response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;"+sExecTimeout+"&nbsp;</TD>");
      response.println("</TR>");

      
      ProxySnifferVarAssignerInlineScript[] varAssignerInlineScript = 
            varHandler.getInlineScriptVarAssigners(uniqueKey);
      // Sorted so the rows list input vars in parameter-number order, not in stored order.
      ProxySnifferVarAssignerInlineScript.sortByInputParamNr(
            varAssignerInlineScript);
      if (varAssignerInlineScript.length == 0) {
         response.println("<TR BGCOLOR=\"#EEEEEE\">");
         response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Input Vars:&nbsp;</TD>");
         response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;[No Input Vars]&nbsp;</TD>");
         response.println("</TR>");
         }
      else {
         for (int ii = 0; ii < varAssignerInlineScript.length; ii++) {
            response.println("<TR BGCOLOR=\"#EEEEEE\">");
            response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Input Var "+
                  ((varAssignerInlineScript[ii]).getInputParamNr())+
                  ":&nbsp;</TD>");
            response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;"+
                  ((varAssignerInlineScript[ii]).getVarName())+
                  "&nbsp;</TD>");
            response.println("</TR>");
            }
         }
      ProxySnifferVarExtractorInlineScript[] varExtractorInlineScript = 
            varHandler.getInlineScriptVarExtractors(uniqueKey);
      // Sorted so output vars are listed by output parameter number.
      ProxySnifferVarExtractorInlineScript.sortByOutputParameterNr(
            varExtractorInlineScript);
      if (varExtractorInlineScript.length == 0) {
         response.println("<TR BGCOLOR=\"#EEEEEE\">");
         response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Output Vars:&nbsp;</TD>");
         response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;[No Output Vars]&nbsp;</TD>");
         response.println("</TR>");
         }
      else {
         for (int ii = 0; ii < varExtractorInlineScript.length; ii++) {
            response.println("<TR BGCOLOR=\"#EEEEEE\">");
            response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Output Var "+
                  ((varExtractorInlineScript[ii]).getOutputParameterNr())+
                  ":&nbsp;</TD>");
            response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;"+
                  ((varExtractorInlineScript[ii]).getVarName())+
                  "&nbsp;</TD>");
            response.println("</TR>");
            }
         }
      response.println("</TABLE></TD>");
      
      // The overlay function lives in the parent page. index, displayIndex and uniqueKey are
      // passed so that it can reload this same script for editing.
      response.println(
            "<TD NOWRAP VALIGN=BOTTOM style=\"padding-left:20px;padding-bottom:1px\">"+
            "<BUTTON TYPE=\"BUTTON\" class=\"smallFormTextBold\" "+
            "onclick=\"parent.overlayDefineInlineScriptOn"+
            "('"+index+"','"+displayIndex+"','Modify Inline Script','loadAddedInlineScript','"+uniqueKey+"')\">"+
            "Modify Inline Script..."+
            "</BUTTON>"+
            "</TD>");

      response.println("</TR></TABLE>");

      response.println(
            "<FORM NAME=\"unusedTextareaForm\" style=\"display:inline\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\">");
      response.println(
            "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1 style=\"margin-top:2px\"><TR><TD NOWRAP>");
      // The textarea is disabled, so it is display only. The code is HTML-escaped so that text
      // like '</TEXTAREA>' inside a script cannot end the element early.
      response.println(
          "<TEXTAREA DISABLED ROWS=\"15\" COLS=\"56\" NAME=\"readOnlyInlineScriptCode\" wrap=\"off\" "+
             "style=\"overflow-x:scroll;background-color:#EEEEEE;border-style:solid;border-width:1px; border-color:#999999\" "+
             "class=\"smallFormText\">"+
             Lib.toHtmlText(inlineScriptVarSource.getInlineScriptCode())+
          "</TEXTAREA>");
      response.println("</TD></TR></TABLE>");
      
      response.println("</FORM>");

      response.println(
            "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");

      response.println(
            "<HR class=\"almostBlackHR\">");
            
      }

   
   /**
    * Shows the delete form. The first checkbox, "all", is the master. While it is checked, the
    * category boxes are forced checked and disabled.
    */
   private void askDeleteAllVars(HttpRequest request, HttpResponse response,
         int displayIndex) {
      response.println("<script type=\"text/javascript\">");
      response.println("<!--");
      // The first checkbox in the form sets the state of all the others. Checking it checks and
      // disables them. Unchecking it unchecks and enables them so they can be chosen one by one.
      response.println("function toggleDeleteAllVars() {");
      response.println("var cbNumber = 0;");
      response.println("var firstBoxChecked = true;");
      response.println("var inputs = document.askDeleteAllVarsForm.getElementsByTagName('input');");
      response.println("for (var i = 0; i < inputs.length; i++) {");
      response.println("  if(inputs[i].type == 'checkbox') {");
      response.println("    if (cbNumber == 0) {");
      response.println("      firstBoxChecked = inputs[i].checked;");
      response.println("      }");
      response.println("    else {");
      response.println("      if (!firstBoxChecked) {");
      response.println("        inputs[i].checked = false;");
      response.println("        inputs[i].disabled = false;");
      response.println("        }");
      response.println("      else {");
      response.println("        inputs[i].checked = true;");
      response.println("        inputs[i].disabled = true;");
      response.println("        }");
      response.println("      }");
      response.println("    cbNumber++;");
      response.println("    }");
      response.println("  }");
      response.println("}");
      response.println("// -->");
      response.println("</script>");
      
      
      response.println(
            "<FORM style=\"display: inline\" NAME=\"askDeleteAllVarsForm\" "+
            "ID=\"askDeleteAllVarsForm\" "+
            "ACTION=\""+request.getRequest()+"\" "+
            "METHOD=\"POST\">");

      response.println(
            "<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+displayIndex+"\">");
      response.println(
            "<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"doDeleteAllVars\">");

      response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1 WIDTH=97%>");
      
      String backUrl = request.getRequest()+"?"+
            "displayIndex="+displayIndex;
      
      response.println("<TR>");
       response.println("<TD NOWRAP COLSPAN=3>"+
             "<B>"+
             "Delete Var Handler Declarations"+
             "</B>"+
             "</TD>");
      response.println("<TD NOWRAP WIDTH=90% ALIGN=RIGHT>"+
            "<A HREF=\""+backUrl+"\" TITLE=\"Back\">"+
            "<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedLeft13x15.gif"+
                  "\" WIDTH=13 HEIGHT=15 BORDER=0>"+
            "</A>"+
            "</TD>");
      response.println("</TR>");
      response.println("<TR>");
      // Disabled checkboxes are not submitted by browsers. So while "all" is checked, only
      // deleteAll reaches doDeleteAllVars, and the category flags read as not set.
      response.println("<TD NOWRAP>"+
            "<INPUT TYPE=\"CHECKBOX\" NAME=\"deleteAll\" VALUE=\"1\" CHECKED "+
            "onclick=\"toggleDeleteAllVars()\">"+
            "</TD>");
      response.println("<TD NOWRAP>"+
            "All Declarations, Inclusive All Vars and All External Resources"+
            "</TD>");
      response.println("<TD NOWRAP ROWSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
      response.println("<TD NOWRAP ROWSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
      response.println("</TR>");
      response.println("<TR>");
      response.println("<TD NOWRAP COLSPAN=2><HR class=\"almostBlackHR\"></TD>");
      response.println("</TR>");
      response.println("<TR>");
      response.println("<TD NOWRAP>"+
            "<INPUT TYPE=\"CHECKBOX\" NAME=\"deleteInputFiles\" VALUE=\"1\" CHECKED DISABLED>"+
            "</TD>");
      response.println("<TD NOWRAP>"+
            "All Input Files"+
            "</TD>");
      response.println("</TR>");
      response.println("<TR>");
      response.println("<TD NOWRAP>"+
            "<INPUT TYPE=\"CHECKBOX\" NAME=\"deleteInputFields\" VALUE=\"1\" CHECKED DISABLED>"+
            "</TD>");
      response.println("<TD NOWRAP>"+
            "All User Input Fields"+
            "</TD>");
      response.println("</TR>");
      response.println("<TR>");
      response.println("<TD NOWRAP>"+
            "<INPUT TYPE=\"CHECKBOX\" NAME=\"deleteInlineScripts\" VALUE=\"1\" CHECKED DISABLED>"+
            "</TD>");
      response.println("<TD NOWRAP>"+
            "All Inline Scripts"+
            "</TD>");
      response.println("</TR>");
      response.println("<TR>");
      response.println("<TD NOWRAP>"+
            "<INPUT TYPE=\"CHECKBOX\" NAME=\"deleteLoadtestPlugins\" VALUE=\"1\" CHECKED DISABLED>"+
            "</TD>");
      response.println("<TD NOWRAP>"+
            "All Plug-ins"+
            "</TD>");
      response.println("</TR>");
      response.println("<TR>");
      response.println("<TD NOWRAP COLSPAN=4 style=\"padding-top:14px\">"+
            "<INPUT TYPE=\"SUBMIT\" VALUE=\"Delete\">"+
            "</TD>");
      response.println("</TR>");

      response.println("</TABLE>");
      
      response.println("</FORM>");
      
      }
   
   
   /**
    * Applies the choices from askDeleteAllVars. Each flag counts as set only when its parameter
    * equals 1. Each branch stores the changed handlers back into adminNetCmd.
    */
   private void doDeleteAllVars(HttpRequest request, HttpResponse response,
         ProxyAdminNetCmd adminNetCmd, ProxySnifferVarHandler varHandler, 
         ProxySnifferVarSourceHandler varSourceHandler, 
         LoadtestExternalResources extResources,
         DisplayListCache displayListCache) throws IOException {
      int deleteAll = (request.getParameterAsInt("deleteAll") == 1) ? 1 : 0;
      int deleteInputFiles =
            (request.getParameterAsInt("deleteInputFiles") == 1) ? 1 : 0;
      int deleteInputFields =
            (request.getParameterAsInt("deleteInputFields") == 1) ? 1 : 0;
      int deleteInlineScripts =
            (request.getParameterAsInt("deleteInlineScripts") == 1) ? 1 : 0;
      int deleteLoadtestPlugins =
            (request.getParameterAsInt("deleteLoadtestPlugins") == 1) ? 1 : 0;
      
      // Deleting everything swaps in fresh, empty handlers and external resources instead of
      // removing entries one by one. The category branches are skipped, and the parent page's
      // resources icon is shown grayed out.
      if (deleteAll == 1) {
         adminNetCmd.setVarSourceHandler(new ProxySnifferVarSourceHandler());
         adminNetCmd.setVarHandler(new ProxySnifferVarHandler());
         adminNetCmd.setExternalResources(new LoadtestExternalResources());
         response.println("<script type=\"text/javascript\">");
         response.println("<!--");
         response.println("parent.document.externalResourcesIcon.src = "+
               "'/syteto/webadmininterface/htdocs/externalResourcesSmallGray.gif';");
         response.println("// -->");
         response.println("</script>");
         return;
         }
      
      // Source type 2 holds text file var sources. Extractors that refer to the removed files are
      // cleaned up afterwards against the updated source handler.
      if (deleteInputFiles == 1) {
         ProxySnifferVarSourceDataInstance[] dataInstances = 
               varSourceHandler.getVarSources(2);
         for (ProxySnifferVarSourceDataInstance di : dataInstances)
            varSourceHandler.removeVarSource((ProxySnifferVarSourceTextfile)di);
         varHandler.cleanupVarExtractors(varSourceHandler);
         adminNetCmd.setVarSourceHandler(varSourceHandler);
         adminNetCmd.setVarHandler(varHandler); 
         }
   
      // Source type 3 holds user input fields. Each field defines one var with its own name, so
      // that var is removed together with its source.
      if (deleteInputFields == 1) {
         ProxySnifferVarSourceDataInstance[] dataInstances = 
               varSourceHandler.getVarSources(3);
         int numberVarSources = dataInstances.length;
         for (int ii = 0; ii < numberVarSources; ii++) {
            ProxySnifferVarSourceUserInputField varSource =
                  (ProxySnifferVarSourceUserInputField)dataInstances[ii];
            varSourceHandler.removeVarSource(varSource);
            varHandler.removeVar(varSource.getVarName());
            }
         adminNetCmd.setVarSourceHandler(varSourceHandler);
         adminNetCmd.setVarHandler(varHandler); 
         }
      
      // Source type 6 holds inline scripts. Their extractors and assigners are deleted by unique
      // key before the source itself is removed.
      if (deleteInlineScripts == 1) {
         ProxySnifferVarSourceDataInstance[] dataInstances = 
               varSourceHandler.getVarSources(6);
         int numberVarSources = dataInstances.length;
         for (int ii = 0; ii < numberVarSources; ii++) {
            ProxySnifferVarSourceInlineScript varSource =
                  (ProxySnifferVarSourceInlineScript)dataInstances[ii];
            varHandler.deleteInlineScriptVarExtractorsAndAssigners(varSource.getUniqueKey());
            varSourceHandler.remove(varSource.getUniqueKey());
            }
         adminNetCmd.setVarSourceHandler(varSourceHandler);
         adminNetCmd.setVarHandler(varHandler); 
         }
      
      // Source type 5 holds load test plug-ins. dataInstances is fetched once, so later
      // renumbering does not change which plug-ins the loop visits.
      if (deleteLoadtestPlugins == 1) {
         ProxySnifferVarSourceDataInstance[] dataInstances = 
               varSourceHandler.getVarSources(5);
         int numberVarSources = dataInstances.length;
         for (int ii = 0; ii < numberVarSources; ii++) {
            ProxySnifferVarSourceLoadtestPlugin varSource =
                  (ProxySnifferVarSourceLoadtestPlugin)dataInstances[ii];
            try {
               // A fresh loader defines the plug-in class only to find out whether it implements
               // the var handler plug-in interface.
               GenericPluginClassLoader pluginLoader =
                     new GenericPluginClassLoader(extResources);
               pluginLoader.defineClass(
                     varSource.getPluginClassName(), varSource.getPluginCode(),
                     varSource.getFileLastModified());
               if (pluginLoader.hasVarHandlerPluginInterface()) {
                  ProxySnifferVarSourceLoadtestPlugin[] pluginsWithName = 
                        varSourceHandler.getPluginsByClassName(
                              varSource.getPluginClassName());
                  // The plug-in's removal action runs only when this is the last plug-in with this
                  // class name. Other instances of the same class still need what it set up.
                  if (pluginsWithName.length == 1) {
                     pluginLoader.removeVarHandlerAction();
                     // The removal action may have changed the var handler held by adminNetCmd.
                     // The local reference is refreshed so that the removals below and the final
                     // store use the current handler.
                     varHandler = adminNetCmd.getVarHandler();
                     }
                  }
               }
            catch (Throwable e) {
               // A failure while loading or running the removal action is only logged. The
               // plug-in's dependent sources, vars and its own entry are still deleted below.
               Stdout.log(Level.ERROR, "Paritially failed to delete load test plug-in \""+
                     varSource.getPluginClassName()+"\"", e);
               }
            // Delete dependent var sources and vars:
            String[] keysToDelete = varSource.getDependentVarSourceKeys();
            for (int ii2 = 0; ii2 < keysToDelete.length; ii2++)
               varSourceHandler.removeVarSource(keysToDelete[ii2]);
            String[] varNamesToDelete = varSource.getDependentVarNames();
            for (int ii2 = 0; ii2 < varNamesToDelete.length; ii2++)
               varHandler.removeVar(varNamesToDelete[ii2]); 
            varHandler.deleteLoadtestPluginVarExtractorsAndAssigners(varSource.getUniqueKey());
            varSourceHandler.remove(varSource.getUniqueKey());
            // Plug-in numbers are made contiguous again after each removal.
            varSourceHandler.renumberPlugins();
            }
         // After all plug-ins are gone, var handler entries whose data record id no longer
         // resolves through the display list cache are cleaned up.
         varHandler.cleanupInvalidDataRecordId(displayListCache,
               varSourceHandler);
         adminNetCmd.setVarSourceHandler(varSourceHandler);
         adminNetCmd.setVarHandler(varHandler); 
         }
      }


   }
