/*
 * Serves a popup admin page for defining a JUnit plug-in template, in stages. First it asks only
 * for a JUnit class name. It then loads that class through a plug-in class loader built from the
 * project's external resources, and lists its methods annotated org.junit.Test as checkboxes,
 * along with execution order, system-properties file, error grouping, plug-in naming and three
 * input-parameter rows. Template data comes either from the posted form fields or from an XML file
 * named by filePathB64. A post carrying action=save writes the template into the selected
 * directory and redirects to the generate weblet, while selectDirB64 rides along as a hidden field
 * on every form.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.Stdout;
import syteto.prxutils.GenericPluginClassLoader;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.LoadtestExternalResources;
import syteto.xml.LoadTestJUnitPluginTemplateXmlData;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.apache.logging.log4j.Level;

/**
 * Holds no per-request fields: all request state lives in locals of execute and in the template
 * data object, and the class members are constants.
 */
public class PopupDirectoryNavigatorCreateJUnitPluginWeblet implements HttpdWebletInterface {
	/**
	 * Pixel height shared by the blue and yellow title rows of the generated tables.
	 */
	private static final int TABLE_TITLE_HEIGHT = 24; 

	/**
	 * Bounds both the input-parameter row loop and the optional-parameter choices: with 3, the
	 * select offers -1 and then 0, 1 and 2, shown to the user as #1 to #3.
	 */
	public static final int MAX_INPUT_PARAMS = 3;
	public static final int MAX_OUTPUT_PARAMS = 1;
	
    public static final int CONVERT_STRING = 1;
    public static final int CONVERT_int = 2;
    public static final int CONVERT_long = 3;
    public static final int CONVERT_float = 4;
    public static final int CONVERT_double = 5;
    public static final int CONVERT_boolean = 6;
	
	/**
	 * Picks one of several outcomes per request: a 302 redirect after saving, the class-name
	 * prompt, an error page when the class cannot be loaded or has no test methods, or the full
	 * template form.
	 */
	@Override
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		// Catching Throwable here means any failure, even one after part of the page was written,
		// ends with a logged error and a red message appended to whatever HTML is already out.
		try {
			String selectDirB64;
			String selectDir;
			String templateFilePathB64;
			String templateFilePath;
			LoadTestJUnitPluginTemplateXmlData data;
			
			LoadtestExternalResources externalResources;
	        Class testClass;
	        
	        int i;
	        int j;
	        int p;
	        int q;
	        int lastDotPos;
	        Method[] testMethods;
	        Annotation[] annotations;
	        int testMethodCount;
	        
			// The encoded directory is kept as well as the decoded one, because the encoded form
			// is echoed unchanged into hidden fields and the redirect URL, while the decoded form
			// is the save target.
			selectDirB64 = request.getParameterString("selectDirB64");
			selectDir = Base64Decoder.decodeForCGI(selectDirB64);
			
			templateFilePathB64 = request.getParameterString("filePathB64");
			templateFilePath = null;
			// An empty filePathB64 leaves templateFilePath null, which selects building the data
			// from the request's own fields; a non-empty one reloads a previously saved XML
			// template instead.
			if (templateFilePathB64.length() > 0) {
				templateFilePath = Base64Decoder.decodeForCGI(templateFilePathB64);
			}
			
			if (templateFilePath == null) {
				data = new LoadTestJUnitPluginTemplateXmlData(request);
			} else {
				data = LoadTestJUnitPluginTemplateXmlData.loadFromXml(templateFilePath);
			}
				
			// Saving runs before any HTML is printed, since the redirect consists of headers only;
			// the hidden action=save field is emitted only by the full form, so the class-name
			// prompt and the Continue forms never land here.
			if (request.getParameterString("action").equalsIgnoreCase("save")) {
				String templateFilename;
				
				templateFilename = data.saveToXml(selectDir);
				
				// The saved file name returned by saveToXml is re-encoded, and the target weblet
				// receives it under the parameter name templateFilePathB64.
				response.addHeaderField("Location", "/syteto/webadmininterface/PopupDirectoryNavigatorGenerateJUnitPluginWeblet?selectDirB64=" + selectDirB64 + "&templateFilePathB64=" + Base64Encoder.encodeForCGI(templateFilename));
				response.setStatus(302, "Found");
					
				return;
			}
			
			// The page header is written only on non-redirect paths, after the save branch has had
			// its chance to return.
			this.htmlHeader(request, response);
		
			// Fetched from the admin server at WebAdmin's host and port; the same resource list
			// feeds the class loader below and the system-properties file choices.
			externalResources = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort).getExternalResources();
			
			// First stage: with no class name yet, only the name prompt is shown; its post has no
			// action field, so the next request is rendered again at the following stage.
			if (data.getJUnitClassName().length() == 0) {
				
				response.println("<FORM NAME=\"inputForm\" ACTION=\"" + request.getRequest() + "\" style=\"display: inline\" METHOD=\"POST\">");
				response.println("<INPUT TYPE=HIDDEN NAME=\"selectDirB64\" VALUE=\"" + Lib.toHtmlText(selectDirB64) + "\">");
				response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
				response.println("<TR BGCOLOR=\"#EEEEEE\">");
				response.println("<TD NOWRAP>&nbsp;&nbsp;<B>JUnit Test: Full Class Name:</B>&nbsp;&nbsp;</TD>");
				response.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=TEXT NAME=\"jUnitClassName\" class=\"smallFormText\" SIZE=50 MAXLENGTH=120></TD>");
				response.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=SUBMIT VALUE=\"Continue\"></TD>");
				response.println("</TR>");
				response.println("</TABLE>");
				response.println("</FORM>");
	
				this.htmlFooter(response);
				return;
			}
	
	        testClass = null;
	        // Both Exception and Error are caught, so linkage failures while loading also just
	        // print an input error; testClass then stays null and control falls into the null
	        // branch below.
	        try {
				testClass = new GenericPluginClassLoader(externalResources).findClass(data.getJUnitClassName());
	        } catch (Exception ex) {
	        	Stdout.log(Level.ERROR, "failed to load JUnit class", ex);
	        	
	            response.println("JUnit Test Class Name: <B>" + Lib.toHtmlText(data.getJUnitClassName()) + "</B><BR>");
	            response.println("&nbsp;<BR>");
	        	response.println("<B>Input Error: <FONT COLOR=\"RED\">" + Lib.toHtmlText(ex.toString()) + "</FONT></B><BR>");
	        	response.println("Enter the full class name correctly, and ensure that the class is declared as External Resource.<BR>");
	        } catch (Error ex) {
	        	Stdout.log(Level.ERROR, "failed to load JUnit class", ex);

	            response.println("JUnit Test Class Name: <B>" + Lib.toHtmlText(data.getJUnitClassName()) + "</B><BR>");
	            response.println("&nbsp;<BR>");
	       	   response.println("<B>Input Error: <FONT COLOR=\"RED\">" + Lib.toHtmlText(ex.toString()) + "</FONT></B><BR>");
	        	response.println("Enter the full class name correctly, and ensure that the class is declared as External Resource.<BR>");            
	        }
	        // Reached after a caught load failure as well as when the loader itself returns null,
	        // so the null message is logged in both cases before the page is finished.
	        if (testClass == null) {
	        	Stdout.log(Level.ERROR, "class loader returns null for JUnit class");
	        	
	        	response.println("&nbsp;<BR>");
	        	
	        	// This Continue form posts only selectDirB64, which sends the user back to the
	        	// class-name prompt.
	        	response.println("<FORM NAME=\"inputForm\" ACTION=\"" + request.getRequest() + "\" style=\"display:inline\" METHOD=\"POST\">");
	        	response.println("<INPUT TYPE=HIDDEN NAME=\"selectDirB64\" VALUE=\"" + Lib.toHtmlText(selectDirB64) + "\">");
	        	response.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
	        	response.println("</FORM>");
	        	
	        	this.htmlFooter(response);
	        	return;
	        }

			// On submit, CheckInput must pass, meaning at least one test method is checked and the
			// plug-in class name is valid; the action=save field routes the post to the save
			// branch.
			response.println("<FORM NAME=\"inputForm\" ACTION=\"" + request.getRequest() + "\" style=\"display: inline\" onsubmit=\"return CheckInput();\" METHOD=\"POST\">");
			response.println("<INPUT TYPE=HIDDEN NAME=\"selectDirB64\" VALUE=\"" + Lib.toHtmlText(selectDirB64) + "\">");
			response.println("<INPUT TYPE=HIDDEN NAME=\"jUnitClassName\" VALUE=\"" + Lib.toHtmlText(data.getJUnitClassName()) + "\">");
			response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"save\">");
	        
	        // JUnit selector
			response.println("<TABLE BORDER=1 CELLPADDING=3 CELLSPACING=0><TR><TD>");
	        response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");
	        response.println("<TR BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\">");
		    response.println("<TD NOWRAP HEIGHT=" + TABLE_TITLE_HEIGHT + ">&nbsp;<B>JUnit Test Class Name:</B></TD>");
		    response.println("<TD NOWRAP style=\"padding-left:6px\"><B>" + Lib.toHtmlText(data.getJUnitClassName()) + "</B></TD>");
		    response.println("</TR>");
		    
	        response.println("<TR BGCOLOR=\"#EEEEEE\">");
	        response.println("<TD NOWRAP COLSPAN=2>&nbsp;<B>Select executed JUnit Test Method(s):</B></TD>");
	        response.println("</TR>");
	    
	    	// JUnit method selector
		    testMethodCount = 0;
	        response.println("<TR BGCOLOR=\"#EEEEEE\">");
	        response.println("<TD NOWRAP COLSPAN=2>");
	        
	        	response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");
				// getMethods yields public methods, inherited ones included. Each method's own
				// annotations are matched by type name, ignoring case, against org.junit.Test, so
				// no JUnit class reference is needed in this code.
				testMethods = testClass.getMethods();
				for (i = 0; i < testMethods.length; i++) {
					annotations = testMethods[i].getDeclaredAnnotations();
					for (j = 0; j < annotations.length; j++) {
						if (annotations[j].annotationType().getName().equalsIgnoreCase("org.junit.Test")) {
							testMethodCount++;
		        			response.println("<TR>");
		        			// Checkboxes are numbered from 1 in discovery order, for example two
		        			// tests give jUnitTestMethod_1 and jUnitTestMethod_2. CheckInput
		        			// relies on that name prefix, and the checked state comes from the
		        			// methods already stored in the template.
		        			response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"jUnitTestMethod_" + testMethodCount + "\" VALUE=\"" + testMethods[i].getName() + "\"" + checked(data.containsJUnitTestMethod(testMethods[i].getName())) + "></TD>");
		        			response.println("<TD NOWRAP>" + testMethods[i].getName() + "</TD>");
		        			response.println("<TD NOWRAP style=\"padding-left:20Px\">" + Lib.toHtmlText(annotations[j].annotationType().getName()) + "</TD>");
		        			response.println("</TR>");
	        			}
					}
				}
			    response.println("</TABLE>");
	        
	        response.println("</TD>");
	        response.println("</TR>");
	    
		    // check if atleast one test method was found
		    if (testMethodCount == 0) {
		        response.println("</TABLE>");
			    response.println("</FORM>");
		        
		        response.println("&nbsp;<BR>");
		    
	        	response.println("<B>Error: <FONT COLOR=\"RED\">No JUnit test methods found in class.</FONT></B><BR>");
	        	response.println("&nbsp;<BR>");
	        	
		    	response.println("<FORM NAME=\"inputForm\" ACTION=\"" + request.getRequest() + "\" style=\"display:inline\" METHOD=\"POST\">");
		    	response.println("<INPUT TYPE=HIDDEN NAME=\"selectDirB64\" VALUE=\"" + Lib.toHtmlText(selectDirB64) + "\">");
		    	response.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
		    	response.println("</FORM>");
		        
	            this.htmlFooter(response);
		        return;
		    }
	
	        response.println("<TR BGCOLOR=\"#EEEEEE\">");
		    response.println("<TD NOWRAP>&nbsp;<B>Methods Execution Order:</B></TD>");
		    // The stored order is expected to be 1 to 4; any other value marks no option selected,
		    // so the browser shows the first one.
		    response.println("<TD NOWRAP style=\"padding-left:6px\">" + selectJUnitExecutionOrder(data.getJUnitExecutionOrder()) + "</TD>");
		    response.println("</TR>");
		    
	        response.println("<TR BGCOLOR=\"#EEEEEE\">");
		    response.println("<TD NOWRAP>&nbsp;<B>System Properties File:</B></TD>");
		    response.println("<TD NOWRAP style=\"padding-left:6px\">" + selectSystemPropertiesFile(externalResources, data.getSystemPropertiesFileName()) + "</TD>");
		    response.println("</TR>");

	        response.println("<TR BGCOLOR=\"#EEEEEE\">");
		    response.println("<TD NOWRAP>&nbsp;<B>Combine Error Types by:</B></TD>");
		    response.println("<TD NOWRAP style=\"padding-left:6px\">" + selectCombineErrorTypes(data.getCombineErrorTypes()) + "</TD>");
		    response.println("</TR>");
		    
		    response.println("</TABLE>");
	        response.println("</TD></TR></TABLE>");
	        
	
		    // Input param handling
			response.println("<TABLE BORDER=1 CELLPADDING=3 CELLSPACING=0 style=\"margin-top:14px;margin-bottom:14px;\"><TR><TD>");
		    response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");

		    // check default class name, generate a meaningful class and plugin names
		    if (data.getClassName().length() == 0) {
		    	lastDotPos = data.getJUnitClassName().lastIndexOf(".");
		    	data.setClassName((lastDotPos != -1) ? ("JUnit_"+data.getJUnitClassName().substring(lastDotPos+1)) : ("JUnit_"+data.getJUnitClassName()));
		    }
		    if (data.getPluginLabel().length() == 0) {
		    	lastDotPos = data.getJUnitClassName().lastIndexOf(".");
		    	data.setPluginLabel((lastDotPos != -1) ? ("JUnit "+data.getJUnitClassName().substring(lastDotPos+1)) : ("JUnit "+data.getJUnitClassName()));
		    }
			
	        response.println("<TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">");
		    response.println("<TD NOWRAP HEIGHT=" + TABLE_TITLE_HEIGHT + ">&nbsp;<B>Plug-in Class Name:</B></TD>");
		    response.println("<TD NOWRAP><INPUT TYPE=TEXT NAME=\"className\" VALUE=\"" + Lib.toHtmlText(data.getClassName()) + "\" SIZE=40 MAXLENGTH=128></TD>");
		    response.println("</TR>");
		    
	        response.println("<TR BGCOLOR=\"#EEEEEE\">");
		    response.println("<TD NOWRAP>&nbsp;<B>Plug-in GUI Label:</B></TD>");
		    response.println("<TD NOWRAP><INPUT TYPE=TEXT NAME=\"pluginLabel\" VALUE=\"" + Lib.toHtmlText(data.getPluginLabel()) + "\" SIZE=40 MAXLENGTH=128></TD>");
		    response.println("</TR>");
    
	        response.println("<TR BGCOLOR=\"#EEEEEE\">");
		    response.println("<TD NOWRAP VALIGN=TOP>&nbsp;Plug-in Description:</TD>");
		    response.println("<TD NOWRAP><TEXTAREA NAME=\"description\" COLS=38 ROWS=6>" + Lib.toHtmlText(data.getDescription()) + "</TEXTAREA></TD>");
		    response.println("</TR>");
		    
		    response.println("</TABLE>");
		    
		    response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1><TR>");
	        response.println("<TD NOWRAP COLSPAN=6 HEIGHT=" + TABLE_TITLE_HEIGHT + " BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
	        	response.print("<TD NOWRAP>&nbsp;<B>Plug-in Input Parameter</B>&nbsp;&nbsp;/&nbsp;&nbsp;Optional Parameter&nbsp;</TD>");
	        	// -1 means every parameter is mandatory; a value p makes the parameters from the
	        	// 0-based index p onward optional, which the option text shows 1-based.
	        	response.print("<TD NOWRAP><SELECT NAME=\"inputOptional\" class=\"smallFormText\" SIZE=1>");
	        	response.print("<OPTION VALUE=\"-1\"" + selected(data.getInputOptional() == -1) + ">[none - all mandatory]</OPTION>");
	        	for (p = 0; p < MAX_INPUT_PARAMS; p++) {
	        		response.print("<OPTION VALUE=\"" + p + "\"" + selected(data.getInputOptional() == p) + ">starting from parameter #" + (p + 1) + "</OPTION>");
	        	}
	        	response.print("</SELECT></TD>");
		    response.println("</TR></TABLE></TD>");

            for (q=0; q<MAX_INPUT_PARAMS; q++) {
            	
            	// Row #1 is rewritten to the pacing parameter on every render, so any label,
            	// variable, user-input flag or default stored for it is replaced before it is
            	// shown.
            	if (q == 0) { // pre-setup our static input parameter #1
           		    // Pacing
           		    data.getInputData(0).setLabel("Pacing Seconds (0 = no pacing)");
            	    data.getInputData(0).setLocalVar("vPacingTime");
            	    data.getInputData(0).setUserInputField(true);
            	    data.getInputData(0).setDefaultValue("0");
           		}
            	
		        response.println("<TR BGCOLOR=\"#EEEEEE\">");
				response.println("<TD NOWRAP>&nbsp;&nbsp;#" + (q + 1) + "&nbsp;&nbsp;</TD>");
		        response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		        	response.print("<TD NOWRAP>&nbsp;GUI Label:&nbsp;</TD>");
		        	// Field names carry the 0-based row index, from inputLabel0 to inputLabel2, so
		        	// the posted fields line up with getInputData(q) when the data is rebuilt from
		        	// the request.
		        	response.print("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=TEXT NAME=\"inputLabel" + q + "\" VALUE=\"" + Lib.toHtmlText(data.getInputData(q).getLabel()) + "\" class=\"smallFormText\" SIZE=20 MAXLENGTH=40></TD>");
		        response.println("</TR></TABLE></TD>");
		        response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		        	response.print("<TD NOWRAP>&nbsp;local var:&nbsp;</TD>");
		        	response.print("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=TEXT NAME=\"inputVar" + q + "\" VALUE=\"" + Lib.toHtmlText(data.getInputData(q).getLocalVar()) + "\" class=\"smallFormText\" SIZE=20 MAXLENGTH=40></TD>");
		        response.println("</TR></TABLE></TD>");
		        response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		        	response.print("<TD NOWRAP>&nbsp;User Input Field:&nbsp;</TD>");
		        	response.print("<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"inputIsUserInputField" + q + "\" VALUE=\"1\"" + checked(data.getInputData(q).isUserInputField()) + "></TD>");
		        response.println("</TR></TABLE></TD>");
		        response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		        	response.print("<TD NOWRAP>&nbsp;default value:&nbsp;</TD>");
		        	response.print("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=TEXT NAME=\"inputDefaultValue" + q + "\" VALUE=\"" + Lib.toHtmlText(data.getInputData(q).getDefaultValue()) + "\" class=\"smallFormText\" SIZE=20 MAXLENGTH=40></TD>");
		        response.println("</TR></TABLE></TD>");
			    response.println("</TR>");
			}
				    
		    response.println("</TABLE>");
			response.println("</TD></TR></TABLE>");
			
			response.println("<INPUT TYPE=SUBMIT VALUE=\"&gt;&gt; Save Template and Continue\" style=\"font-weight:bold\">");
    
	        response.println("</FORM>");
	        
	        this.htmlFooter(response);
		} catch (Throwable t) {
			Stdout.log(Level.ERROR, "failed to process JUnit plug-in template request", t);
			response.println("<B>Error: <FONT COLOR=\"RED\">" + Lib.toHtmlText(t.toString()) + "</FONT></B><BR>");
		}
	}

	/**
	 * Writes the shared weblet header first, then the page's script functions, then the title bar
	 * with the Help and Close icons; execute calls it only once the redirect branch is past.
	 */
	private void htmlHeader(HttpRequest request, HttpResponse response) throws IOException {
	    WebAdminLib.printWebletHtmlHeader(request, response, "JUnit Plug-In Template");
	    
        response.println("<script type=\"text/javascript\">");
        response.println("<!--");
	    response.println("window.focus();");
		response.println("function PopupWindowAboutProxySniffer() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupHelp() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpDefineJUnitPluginTemplate.html\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupNotImplemented() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
		response.println("}");
		response.println("function PopupWindowClose() {");
        response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
		response.println("window.close();");
		response.println("}");
		
        response.println("");
        // Scans every input element for a checked checkbox whose name starts with jUnitTestMethod.
        // The first hit hands over to CheckClassname, and finding none alerts and blocks the
        // submit.
        response.println("function CheckInput() {");
        response.println("var inputs = document.getElementsByTagName(\"input\");");
        response.println("for (var i = 0; i < inputs.length; i++) {");
        response.println("  if (inputs[i].type == \"checkbox\") {");
        response.println("    if (inputs[i].name.indexOf(\"jUnitTestMethod\") == 0) {");
        response.println("      if (inputs[i].checked) { ");
        response.println("        return CheckClassname();");
        response.println("        }");
        response.println("      }");
        response.println("    }");
        response.println("  }");
        response.println("alert(\"Input Error: No JUnit Test Method selected.\");");
        response.println("return false;");
        response.println("}");
        
        response.println("");
        // A plug-in class name must be non-empty and consist only of ASCII letters, digits and
        // underscore, and its first character may be neither a digit nor an underscore. For
        // example, JUnit_Login passes, 1Test and _Test fail at the first character, and My Test
        // fails at the space.
        response.println("function CheckClassname() {");
        response.println("var className = document.inputForm.className.value;");
        response.println("if (className == \"\") {");
        response.println("  alert('Input Error: No Plug-in Class Name.');");
        response.println("  return false;");
        response.println("  }");
        response.println("for (var x = 0; x < className.length; x++) {");
        response.println("  var c = className.charAt(x);");
        response.println("  var cok = (((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z')) || ((c >= '0') && (c <= '9')) || (c == '_'));");
        response.println("  if (cok && (x == 0))");
        response.println("    cok = (!(((c >= '0') && (c <= '9')) || (c == '_')));");
        response.println("  if (!cok) {");
        response.println("    alert('Input Error: Invalid Plug-in Class Name - space and special characters are not allowed.');");  
        response.println("    return false;");
        response.println("    }");
        response.println("  }");
        response.println("return true;");
        response.println("}");
        response.println("");
        
        response.println("// -->");
        response.println("</script>");

	    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
	    response.println("<TD NOWRAP>" + WebAdminLib.formatLogoAndTitle("Project Navigator - Define JUnit Plug-In Template") + "</TD>");
	    response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
		
	    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");

	    response.println("<TR>");
	    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
	    // Spacer cells of width 16 and 8 set the gaps around the icons, and repeating them in the
	    // label row keeps the Help and Close captions under their icons.
	    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
	    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
	    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
	    response.println("</TR>");
	    
	    // A 2-pixel-high spacer row separates the icon row from the caption row.
	    response.println("<TR><TD COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
	    
	    response.println("<TR>");
	    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
	    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
	    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
	    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
	    response.println("</TR>");

	    response.println("</TABLE>");
	    
	    response.println("</TD>");
	    response.println("</TR></TABLE>");
	    
	    response.println("<HR class=\"almostBlackHR\">");
	}
	
	/**
	 * Every rendered page, including the early-return error pages, ends through this footer.
	 */
	private void htmlFooter(HttpResponse response) {
	   WebAdminLib.printHtmlFooter(response);
	}
	
    /**
     * The attribute text includes a leading space so it can be appended directly after a closing
     * quote in the tag; false yields nothing.
     */
    private static String checked(boolean b) {
    	if (b) return " CHECKED";
    	return "";
    }

    private static String selected(boolean b) {
    	if (b) return " SELECTED";
    	return "";
    }

    /**
     * Builds the execution-order select with values 1 to 4; the value posted as
     * jUnitExecutionOrder is the number, not the label.
     */
    private String selectJUnitExecutionOrder(int order) {
    	StringBuffer sb;
    	
    	sb = new StringBuffer();
    	
        sb.append("<SELECT NAME=\"jUnitExecutionOrder\" SIZE=\"1\">");
        sb.append("<OPTION VALUE=\"1\"" + selected(order == 1) + ">Java/Reflection</OPTION>");
        sb.append("<OPTION VALUE=\"2\"" + selected(order == 2) + ">Alphabetical</OPTION>");
        sb.append("<OPTION VALUE=\"3\"" + selected(order == 3) + ">Randomly per Loop</OPTION>");
        sb.append("<OPTION VALUE=\"4\"" + selected(order == 4) + ">In Parallel Threads</OPTION>");
        sb.append("</SELECT>");
        
        return sb.toString();
    }

    /**
     * Offers [none], with an empty value selected when the stored name is empty, followed by each
     * local file resource whose name does not end in .jar, .zip or .class in any letter case. A
     * case-sensitive exact compareTo match marks the stored file as selected, and selectedFilename
     * must not be null because its length is read.
     */
    private String selectSystemPropertiesFile(LoadtestExternalResources externalResources, String selectedFilename) {
    	StringBuffer sb;
    	int n;
    	String[] filenames;
    	
    	sb = new StringBuffer();
    	
        sb.append("<SELECT NAME=\"systemPropertiesFileName\" SIZE=\"1\">");
        
        sb.append("<OPTION VALUE=\"\"" + selected(selectedFilename.length() == 0) + ">[none]</OPTION>");
    	filenames = externalResources.getLocalFileResourcesPlainFileNames();
        for (n = 0; n < filenames.length; n++) {
        	if (filenames[n].toLowerCase().endsWith(".jar")) continue;
        	if (filenames[n].toLowerCase().endsWith(".zip")) continue;
        	if (filenames[n].toLowerCase().endsWith(".class")) continue;
        	sb.append("<OPTION VALUE=\"" + filenames[n] + "\"" + selected(filenames[n].compareTo(selectedFilename) == 0) + ">" + Lib.toHtmlText(filenames[n]) + "</OPTION>");
        }
        sb.append("</SELECT>");
        
        return sb.toString();
    }

    /**
     * Builds the error-grouping select with values 1 to 4; &#43; is the HTML entity for a plus
     * sign, so the first label reads "Class + Method Name".
     */
    private String selectCombineErrorTypes(int combination) {
    	StringBuffer sb;
    	
    	sb = new StringBuffer();
    	
        sb.append("<SELECT NAME=\"combineErrorTypes\" SIZE=\"1\">");
        sb.append("<OPTION VALUE=\"1\"" + selected(combination == 1) + ">Class &#43; Method Name</OPTION>");
        sb.append("<OPTION VALUE=\"2\"" + selected(combination == 2) + ">JUnit Failure Text</OPTION>");
        sb.append("<OPTION VALUE=\"3\"" + selected(combination == 3) + ">Exception Text</OPTION>");
        sb.append("<OPTION VALUE=\"4\"" + selected(combination == 4) + ">Stack Trace</OPTION>");
        sb.append("</SELECT>");
        
        return sb.toString();
    }
}
