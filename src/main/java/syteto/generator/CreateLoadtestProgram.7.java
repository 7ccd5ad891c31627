package syteto.generator;

import com.google.protobuf.Descriptors;
import syteto.proxysniffer.HttpContentTest;
import syteto.proxysniffer.HttpRequest;
import syteto.proxysniffer.HttpResponse;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferTransaction;
import syteto.proxysniffer.ProxySnifferTransactionHandler;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarAssignerDataInstance;
import syteto.proxysniffer.ProxySnifferVarAssignerLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestContentBinaryPatternEncDec;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestContentTextLinePattern;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestContentTextPattern;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestFileTextPattern;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestHeader;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestHeaderTextPattern;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestProtobuf;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestXml;
import syteto.proxysniffer.ProxySnifferVarExtractorLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarSourceInlineScript;
import syteto.proxysniffer.ProxySnifferVarSourceLoadtestPlugin;
import syteto.utils.Base64Encoder;
import syteto.utils.ExternalParamFile;
import syteto.utils.FileCache;
import syteto.utils.FileCacheElement;
import syteto.utils.Lib;
import syteto.utils.NextProxyConfig;
import syteto.utils.NtlmConfig;
import syteto.webadmininterface.DisplayListCache;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.StringTokenizer;
import java.util.Vector;

public class CreateLoadtestProgram {
    /**
     * Collects oversized parameter values from all requests under extVar keys.
     */
    private ExternalParamFile externalParamFile = new ExternalParamFile();

    private String strippedFileName = null;
    private NextProxyConfig nextProxyConfig = null;
    /**
     * Compared only with 1. Any other value gives Connection: close.
     */
    private int httpProtocolVersion = 0;
    private boolean allowKeepAlive = true;
    private boolean stripReferer = true;
    private boolean acceptAll = true;
    private boolean useBasicAuthFile = false;
    private boolean addDigestSupport = false;
    private NtlmConfig ntlmConfig = null;
    private boolean stripJ2EEsessionId = true;
    private String urlRewriteParameterName = null;
    private String urlRewriteVarName = null;
    private boolean containsWebDavLocks = false;
    private UserAgentMap userAgentMap = null;
    private InnerLoopStack innerLoopStack = null;
    /**
     * Holds the bytes for each getLargeRequestContent method, keyed by the padded test number.
     */
    private LargeRequestContentHandler largeRequestContentHandler = new LargeRequestContentHandler();
    /**
     * Holds text bodies larger than extXMLandSOAPrequestSize, which are written as separate files.
     */
    private FileCache largeASCIIrequestFileCache = new FileCache();
    /**
     * Size limit in bytes above which text bodies go to an external file.
     */
    private int extXMLandSOAPrequestSize = 4096;

    /**
     * Writes the Java source for one recorded request in this order: break checks, inline scripts,
     * URL target and file, body and assigners, header, HttpTestURL setup, plug-ins, then execution
     * followed by response handling. The returned Tab is the one used for all of that output.
     */
    private Tab writeHttpRequest(PrintWriter w, DisplayListCache cache, int selectedNumber,
                                 int testNumber, ProxyDataRecord rec, int itemNumber, ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler varHandler, ProxySnifferTransactionHandler transactionHandler) throws IOException
    {
        HttpRequest httpRequest = rec.getHttpRequest();
        HttpResponse httpResponse = rec.getHttpResponse();
        HttpContentTest httpContentTest = rec.getHttpContentTest();

        // check if URL is marked as non-executable
        String commentLinePrefix = "";
        String commentBlockStart = "";
        String commentBlockEnd = "";
        // Non-executable URLs are still generated, but their execution and response code end up
        // inside comments.
        if (rec.isMarkedAsNonexecutable())
        {
            commentLinePrefix = " // ";
            commentBlockStart = " /* [non-executable URL - commented-out lines start] ";
            commentBlockEnd = " [non-executable URL - commented-out lines end] */ ";
        }

        // ensure leading zero, for 4 digits in all variable names
        String uniqueNumber = testNumber+"";
        // This pads the test number to at least 4 digits for variable names. For example, 7
        // becomes "0007" and 12345 stays "12345". The suffix keeps each request's generated locals
        // apart.
        while (uniqueNumber.length()<4)
            uniqueNumber = "0"+uniqueNumber;

        Tab tab = new Tab(w, innerLoopStack);

        tab.println("");
        tab.println("");
        tab.println("");

        tab.println("\t\t// --- HTTP REQUEST: Test ["+testNumber+"] <- WEB ADMIN Index "+selectedNumber+" ---");

        //check conditions for break of inner loop
        writeHttpRequestBreakInnerLoopConditionsBeforeHttpRequest(tab, 1, cache, selectedNumber, testNumber, uniqueNumber, rec, varSourceHandler, varHandler);

        //execute inline scripts
        for (ProxySnifferVarSourceInlineScript varSourceInlineScript : varSourceHandler.getInlineScripts(7, rec.getId()))
        {
            // Inline scripts of type 7 run before the request is built. On abort, no testURL
            // exists yet, so null is passed to endOfExecuteLoop.
            tab.println("\t\t// execute inline script \""+ StringToJava.convertFull(varSourceInlineScript.getInlineScriptTitle())+"\"");
            tab.println("\t\tinlineScriptContext = executeInlineScript_"+ varSourceInlineScript.getInlineScriptId() +"(threadStep, totalLoopCounter, innerLoopContext);");
            tab.println("\t\tif (inlineScriptContext.isScriptAbort())");
            tab.println("\t\t{");

            w.println("\t\t\tlog(\"*** INLINE SCRIPT \\\"\" + inlineScriptContext.getScriptTitle() + \"\\\" ABORTED / CURRENT LOOP ABORTED ***\");");
            w.println("\t\t\tlog(\"Abort Message = \" + inlineScriptContext.getScriptAbortMessage());");
            tab.println("\t\t\tendOfExecuteLoop(false, null, threadStep, loopPluginContext);");
            tab.println("\t\t\treturn false;");
            tab.println("\t\t}");
            tab.println("\t\t");
        }

        //log html title
        String htmlTitle = httpResponse.getHtmlTitle();
        // The page title is logged only when the recorded response had one.
        if (htmlTitle != null)
        {
            tab.println("\t\tlog();");
            tab.println("\t\tlog(\"# title: " + StringToJava.convert(htmlTitle) + "\");");
        }

        //check if any request target part (protocol, host, port) is variable
        boolean anyRequestTargetPartIsVar = false;

        //URL target (protocol, host, port): request protocol (HTTP or HTTPS)
        String reqProt = "http";
        if (httpRequest.useSSL() == true)
            reqProt = "https";
        // When variables are selected, only the first one's value becomes the protocol.
        int varCount = varHandler.selectRequestProtocolVarsAndAssigners(rec.getId());
        if (varCount >= 1)
        {
            ProxySnifferVar[] selectedVars = varHandler.getSelectedVars();
            tab.println("\t\tString requestProt" + uniqueNumber + " = " + selectedVars[0].getName() + ";");
            anyRequestTargetPartIsVar = true;
        }
        else
        {
            tab.println("\t\tString requestProt" + uniqueNumber + " = \"" + reqProt + "\";");
        }

        //URL target (protocol, host, port): request host
        String reqHost = httpRequest.getHost();
        varCount = varHandler.selectRequestHostVarsAndAssigners(rec.getId());
        if (varCount >= 1)
        {
            ProxySnifferVar[] selectedVars = varHandler.getSelectedVars();
            tab.println("\t\tString requestHost" + uniqueNumber + " = " + selectedVars[0].getName() + ";");
            anyRequestTargetPartIsVar = true;
        }
        else
        {
            tab.println("\t\tString requestHost" + uniqueNumber + " = \"" + reqHost + "\";");
        }

        //URL target (protocol, host, port): request port
        int reqPort = httpRequest.getPort();
        varCount = varHandler.selectRequestPortVarsAndAssigners(rec.getId());
        if (varCount >= 1)
        {
            ProxySnifferVar[] selectedVars = varHandler.getSelectedVars();
            // A port variable may hold a string, so it is parsed at runtime. A value that is not a
            // number makes Integer.valueOf throw in the generated program.
            tab.println("\t\tint    requestPort" + uniqueNumber + " = Integer.valueOf(" + selectedVars[0].getName() + ").intValue();"); //dyn assigned port can be assigned as string type
            anyRequestTargetPartIsVar = true;
        }
        else
        {
            tab.println("\t\tint    requestPort" + uniqueNumber + " = " + reqPort + ";");
        }

        //URL request file
        String reqFile = StringToJava.convert(httpRequest.getUri());
        // The URI is split into file and query only when "?" is neither the first nor the last
        // character. For example, "/a?x=1" gives "/a" and "x=1", while "/a?" is written whole.
        // reqFile is already Java-escaped at this point.
        if (reqFile.indexOf("?") > 0 && reqFile.endsWith("?") == false) //giving "?" as final parameter without name/value is no valid parameter syntax and is ignored for our URL analysis
        {
            int idx = reqFile.indexOf("?");
            String reqFilePart1 = reqFile.substring(0, idx);
            String reqFileParams = reqFile.substring(idx + 1);
            //clean JSESSIONID (if configured)
            if (stripJ2EEsessionId == true)
            {
                // Session id stripping takes priority. When it is enabled, the URL rewrite branch
                // is never reached.
                reqFilePart1 = stripJsessionId(reqFilePart1);
                tab.println("\t\tString requestFile" + uniqueNumber + " = \"" + reqFilePart1 + "\" +");
            }
            //UrlRewrite: clean JSESSIONID and append variable with the same semicolon-separated parameter name
            else if (urlRewriteParameterName!=null && hasJsessionId(reqFilePart1,urlRewriteParameterName))
            {
                // The session id part is dropped and the rewrite variable is appended in its
                // place, so each run sends the current session id.
                tab.println("\t\tString requestFile" + uniqueNumber + " = \"" + getJsessionIdHeadFile(reqFilePart1) + "\" + " + urlRewriteVarName + " +");
            }
            else
                tab.println("\t\tString requestFile" + uniqueNumber + " = \"" + reqFilePart1 + "\" +");

            HttpCgiParamHandler paramHandler = new HttpCgiParamHandler(reqFileParams);
            Vector paramNames = paramHandler.getParamNameVector();
            Vector paramEquals = paramHandler.getParamEqualVector();
            Vector paramValues = paramHandler.getParamValueVector();
            for (int j=0; j< paramNames.size(); j++)
            {
                String paramName = (String) paramNames.elementAt(j);
                String paramEqual = (String) paramEquals.elementAt(j);
                String paramValue = (String) paramValues.elementAt(j);

                //check if various of this parameter was selected
                int varCount2 = varHandler.selectUrlCgiVarsAndAssignersEncDec(rec.getId(), paramName);
                boolean isVar = varCount2 > 0;

                //write parameter and value
                tab.print("\t\t\t\t\"");
                // The first query parameter gets "?", the others "&". Each parameter goes on its
                // own continuation line of one statement.
                if (j>0)
                    tab.print("&");
                else
                    tab.print("?");
                tab.print(paramName + paramEqual);
                if (isVar==false)
                {
                    // Values over 16384 chars are stored in externalParamFile instead of the
                    // source.
                    if (paramValue.length()<=16384)
                    {
                        tab.print(paramValue + "\"");
                    }
                    else //large value
                    {
                        // The key is unique per request and parameter. For example, test 7,
                        // parameter 2 gives extVar0007_2.
                        String extVarName = "extVar"+uniqueNumber+"_"+j;
                        externalParamFile.putParam(extVarName, paramValue);
                        tab.print("\" + externalParamFile.getParamValue(\"" + extVarName + "\")");
                    }
                }
                else
                {
                    ProxySnifferVar[] selectedVars = varHandler.getSelectedVars();
                    int[] selectedValueActions = varHandler.getSelectedValueActions();
                    String[] selectedValueActionCharset = varHandler.getSelectedValueActionsCharset();

                    //only ONE assigner is possible for this type of assigner!
                    ProxySnifferVar selectedVar = selectedVars[0];
                    // Only the first selected variable is used, because this assigner type allows
                    // just one per parameter.
                    int valueAction = selectedValueActions[0];
                    String charset = selectedValueActionCharset[0];
                    // The value action is 0 for raw, 1 for URL-encode and 2 for URL-decode. A null
                    // charset gives the one-argument platform-default form.
                    switch (valueAction)
                    {
                        case 0:
                            tab.print("\" + " + selectedVar.getName());
                            break;
                        case 1:
                            if (charset==null)
                                tab.print("\" + java.net.URLEncoder.encode(" + selectedVar.getName()+")");
                            else
                                tab.print("\" + java.net.URLEncoder.encode(" + selectedVar.getName()+", \""+charset+"\")");
                            break;
                        case 2:
                            if (charset==null)
                                tab.print("\" + java.net.URLDecoder.decode(" + selectedVar.getName()+")");
                            else
                                tab.print("\" + java.net.URLDecoder.decode(" + selectedVar.getName()+", \""+charset+"\")");
                            break;
                    }
                }
                // The last parameter ends the statement. All others are followed by " +".
                if (j==paramNames.size()-1)
                    tab.print(";");
                else
                    tab.print(" +");

                // The recorded value is written only for parameters replaced by a variable.
                if (isVar)
                    tab.print("\t\t// recorded value = "+paramValue); //makes tracing / debugging of problems easier

                tab.println();
            }
        }
        else
        {
            //clean JSESSIONID (if configured)
            if (stripJ2EEsessionId == true)
                tab.println("\t\tString requestFile" + uniqueNumber + " = \"" + stripJsessionId(reqFile) + "\";");
            //UrlRewrite: clean JSESSIONID and append variable with the same semicolon-separated parameter name
            else if (urlRewriteParameterName!=null && hasJsessionId(reqFile,urlRewriteParameterName))
                tab.println("\t\tString requestFile" + uniqueNumber + " = \"" + getJsessionIdHeadFile(reqFile) + "\" + " + urlRewriteVarName + ";");
            else
                tab.println("\t\tString requestFile" + uniqueNumber + " = \"" + reqFile + "\";");
        }

        //assign var fragments in URL
        varHandler.selectRequestFileTextPatternVarsAndAssigners(rec.getId());
        ProxySnifferVar[] selectedVars;
        ProxySnifferVarAssignerDataInstance[] selectedAssigners;
        // File text patterns run after requestFile is complete, so they can also match in the
        // query part. The assigner and variable arrays are parallel.
        selectedVars = varHandler.getSelectedVars();
        selectedAssigners = varHandler.getSelectedVarAssigners();
        for (int j=0;j<selectedAssigners.length;j++)
        {
            ProxySnifferVarAssignerRequestFileTextPattern requestFilePattern = (ProxySnifferVarAssignerRequestFileTextPattern) selectedAssigners[j];
            String commentLine = ("search and replace request file fragment \""+StringToJava.convert(requestFilePattern.getReplaceText())+"\" with variable '"+selectedVars[j].getName()+"' ");
            // An occurrence position of 0 means every occurrence is replaced.
            if (requestFilePattern.getReplaceOccurrencePosition()!=0)
                commentLine += ("at occurrence position "+requestFilePattern.getReplaceOccurrencePosition());
            else
                commentLine += "on all occurrences";

            //encode / decode?
            int valueAction = requestFilePattern.getValueAction();
            String valueActionCharset = requestFilePattern.getValueActionCharset();
            switch (valueAction)
            {
                case 0:
                    tab.println("\t\trequestFile"+uniqueNumber+" = Lib.replaceTextPattern(requestFile"+uniqueNumber+", \""+StringToJava.convertFull(requestFilePattern.getReplaceText())+"\", "+selectedVars[j].getName()+", "+requestFilePattern.getReplaceOccurrencePosition()+");"+"\t\t// "+commentLine);
                    break;
                case 1:
                    if (valueActionCharset==null)
                        tab.println("\t\trequestFile"+uniqueNumber+" = Lib.replaceTextPattern(requestFile"+uniqueNumber+", \""+StringToJava.convertFull(requestFilePattern.getReplaceText())+"\", java.net.URLEncoder.encode("+selectedVars[j].getName()+"), "+requestFilePattern.getReplaceOccurrencePosition()+");"+"\t\t// "+commentLine);
                    else
                        tab.println("\t\trequestFile"+uniqueNumber+" = Lib.replaceTextPattern(requestFile"+uniqueNumber+", \""+StringToJava.convertFull(requestFilePattern.getReplaceText())+"\", java.net.URLEncoder.encode("+selectedVars[j].getName()+", \""+valueActionCharset+"\"), "+requestFilePattern.getReplaceOccurrencePosition()+");"+"\t\t// "+commentLine);
                    break;
                case 2:
                    if (valueActionCharset==null)
                        tab.println("\t\trequestFile"+uniqueNumber+" = Lib.replaceTextPattern(requestFile"+uniqueNumber+", \""+StringToJava.convertFull(requestFilePattern.getReplaceText())+"\", java.net.URLDecoder.decode("+selectedVars[j].getName()+"), "+requestFilePattern.getReplaceOccurrencePosition()+");"+"\t\t// "+commentLine);
                    else
                        tab.println("\t\trequestFile"+uniqueNumber+" = Lib.replaceTextPattern(requestFile"+uniqueNumber+", \""+StringToJava.convertFull(requestFilePattern.getReplaceText())+"\", java.net.URLDecoder.decode("+selectedVars[j].getName()+", \""+valueActionCharset+"\"), "+requestFilePattern.getReplaceOccurrencePosition()+");"+"\t\t// "+commentLine);
                    break;
            }
        }
        if (selectedAssigners.length>0)
            tab.println("");


        //request content parameters (if existing)
        boolean httpPostWithMultipartFormData = false;
        boolean httpPostWithURLEncodedFormData = false;
        boolean useBinaryContent = false;

        // With no body, the generated HttpTestURL receives null content, and every content branch
        // here is skipped.
        if (httpRequest.getContentLength()>0)
        {
            //check content subtype, like text/html; charset=iso-8859-1 or text/html; charset="iso-8859-1"
            String contentTypeCharset = httpRequest.getContentSubtypeCharset();
            // An unsupported charset is dropped so that no getBytes call with an unknown name is
            // ever generated.
            if (contentTypeCharset!=null)
            {
                //is charset name supported by Java ?
                if (Lib.isSupportedCharset(contentTypeCharset)==false)
                    contentTypeCharset = null; //ignore invalid / not supported subtype charset
            }

            // Despite its name, this variable holds the Content-Type, not the HTTP method.
            String requestMethod = httpRequest.getContentType();
            if (requestMethod != null)
            {
                //read POST MULTIPART content
                if (requestMethod.equalsIgnoreCase("multipart/form-data") == true)
                {
                    //prepare var assigners
                    varHandler.selectRequestMultipartFormVarsAndAssigners(rec.getId());
                    // The multipart variables and assigners are read here, before the
                    // binary-pattern selection overwrites the handler's selection.
                    selectedVars = varHandler.getSelectedVars();
                    selectedAssigners = varHandler.getSelectedVarAssigners();

                    //extract mime boundary tag for multipart form parsing
                    String mimeBoundary = null;
                    String httpContentType = httpRequest.getHeaderField("Content-Type");
                    if (httpContentType != null)
                    {
                        // The boundary is parsed from the Content-Type header. For example,
                        // `multipart/form-data; boundary="--x1"` is cut at "boundary" and
                        // tokenised on = ; and the quote character, giving "boundary" and "--x1".
                        // If no second token follows, mimeBoundary stays null.
                        int mimeBoundaryPos = httpContentType.toLowerCase().indexOf("boundary");
                        if (mimeBoundaryPos != -1)
                        {
                            String tempBF = httpContentType.substring(mimeBoundaryPos);
                            StringTokenizer strtok = new StringTokenizer(tempBF, "=;\"");
                            strtok.nextToken(); //skip boundary
                            if (strtok.hasMoreTokens())
                                mimeBoundary = strtok.nextToken().trim();
                        }
                    }

                    // The lines below refer to binaryRequestContent<uniqueNumber> and assume that
                    // the code written by disp.generate declares that byte array.
                    RequestDispositionBuffer disp = new RequestDispositionBuffer(httpRequest.getContent());
                    // For multipart, each form part is matched against the selected variables and
                    // assigners inside disp.generate. mimeBoundary may be null here if the header
                    // had no boundary.
                    disp.generate(w, uniqueNumber, mimeBoundary, selectedVars, selectedAssigners);

                    //check binary search patterns, currently supported as option for multipart/form-data
                    varCount = varHandler.selectRequestContentBinaryPatternEncDecVarsAndAssigners(rec.getId());
                    if (varCount > 0)
                    {
                        tab.println("");
                        selectedVars = varHandler.getSelectedVars();
                        selectedAssigners = varHandler.getSelectedVarAssigners();
                        for (int j = 0; j < selectedVars.length; j++)
                        {
                            ProxySnifferVarAssignerRequestContentBinaryPatternEncDec varAssigner = (ProxySnifferVarAssignerRequestContentBinaryPatternEncDec) selectedAssigners[j];
                            // The search pattern is embedded as Base64 so that arbitrary bytes
                            // survive the literal. The decoded text appears only in the trailing
                            // comment.
                            tab.println("\t\tbyte[] binarySearchPattern" + uniqueNumber + "_" + j + " = Base64Decoder.decodeToBytes(\"" + Base64Encoder.encode(varAssigner.getReplacePattern()) + "\");" + "\t\t" + "// note: the search pattern value is base 64 encoded. decoded value = " + StringToJava.convertFull(varAssigner.getReplacePattern()));
                            tab.println("\t\tbinaryRequestContent" + uniqueNumber + " = Lib.binaryReplace(binaryRequestContent" + uniqueNumber + ", binarySearchPattern" + uniqueNumber + "_" + j + ", " + generateVarCodeForValueAction(varAssigner.getVarName(), varAssigner.getValueAction(), varAssigner.getValueActionCharset()) + ".getBytes(), " + varAssigner.getReplaceOccurrencePosition() + ");" + "\t\t" + "// search within the request content for a binary pattern and replace it with a variable value");
                        }
                        tab.println("");
                    }

                    // Setting this flag stops the generic path, the generic binary patterns and
                    // the charset conversion from running for this body.
                    httpPostWithMultipartFormData = true;
                }

                // Only urlencoded bodies up to 16384 bytes are split into parameters. Larger ones
                // leave httpPostWithURLEncodedFormData false and fall through to the generic text
                // or binary handling. The content type match is case-sensitive.
                if (requestMethod.indexOf("x-www-form-urlencoded") >= 0 && httpRequest.getContentLength() <= 16384)
                {
                    //read original content
                    byte[] originalRequestContent = httpRequest.getContent();

                    //write content to string buffer and replace all non printable ascii characters, all quotes and extended ascii chars with appropriate unicode escape sequence
                    StringBuffer requestContentSb = new StringBuffer();
                    int c;
                    for (int pos = 0; pos < originalRequestContent.length; pos++)
                    {
                        switch (originalRequestContent[pos])
                        {
                            case 10:
                                requestContentSb.append("\\n");
                                break;
                            case 13:
                                requestContentSb.append("\\r");
                                break;
                            case 34:
                                requestContentSb.append('\\');
                                requestContentSb.append('\"'); //escape quote in string
                                break;
                            case 92:
                                requestContentSb.append('\\');
                                requestContentSb.append('\\'); //escape backslash in string
                                break;
                            default:
                                if (originalRequestContent[pos] < 32 || originalRequestContent[pos] > 126)
                                {
                                    c = originalRequestContent[pos];
                                    // Java bytes are signed, so a recorded 0xE9 arrives as -23 and
                                    // is shifted back to 233 before it is turned into hex.
                                    if (c < 0)
                                        c = c + 256;
                                    requestContentSb.append("\\u00");
                                    requestContentSb.append(toHex(c));
                                } else
                                {
                                    requestContentSb.append((char) originalRequestContent[pos]);
                                }
                        }
                    }
                    // The body is escaped before it is split, so every parameter name and value
                    // printed below is already safe inside a literal.
                    HttpCgiParamHandler paramHandler = new HttpCgiParamHandler(requestContentSb.toString());
                    tab.println("\t\tString requestContent" + uniqueNumber + " = ");
                    Vector paramNames = paramHandler.getParamNameVector();
                    Vector paramValues = paramHandler.getParamValueVector();
                    for (int j = 0; j < paramNames.size(); j++)
                    {
                        String paramName = (String) paramNames.elementAt(j);
                        String paramValue = (String) paramValues.elementAt(j);

                        //check if various of this parameter was selected - the decoded parameter name is used for the lookup
                        int varCount2 = varHandler.selectRequestContentVarsAndAssignersEncDec(rec.getId(), URLDecoder.decode(paramName));
                        // The variable lookup uses the URL-decoded parameter name while the
                        // printed name stays encoded. For example, "first%20name" is looked up as
                        // "first name".
                        boolean isVar = varCount2 > 0;

                        //write parameter and value
                        tab.print("\t\t\t\t\"");
                        // Unlike the query string, the body starts without a prefix, and each
                        // later parameter starts with "&".
                        if (j > 0)
                            tab.print("&");
                        tab.print(paramName + "=");
                        if (isVar == false)
                        {
                            if (paramValue.length() <= 16384)
                                tab.print(paramValue + "\"");
                            else
                            {
                                String extVarName = "extVar" + uniqueNumber + "_" + j;
                                externalParamFile.putParam(extVarName, paramValue);
                                tab.print("\" + externalParamFile.getParamValue(\"" + extVarName + "\")");
                            }
                        }
                        else
                        {
                            //only ONE assigner is possible for this type of assigner!
                            ProxySnifferVar selectedVar = varHandler.getSelectedVars()[0];
                            int valueAction = varHandler.getSelectedValueActions()[0];
                            String charset = varHandler.getSelectedValueActionsCharset()[0];
                            switch (valueAction)
                            {
                                case 0:
                                    tab.print("\" + " + selectedVar.getName());
                                    break;
                                case 1:
                                    if (charset == null)
                                        tab.print("\" + java.net.URLEncoder.encode(" + selectedVar.getName() + ")");
                                    else
                                        tab.print("\" + java.net.URLEncoder.encode(" + selectedVar.getName() + ", \"" + charset + "\")");
                                    break;
                                case 2:
                                    if (charset == null)
                                        tab.print("\" + java.net.URLDecoder.decode(" + selectedVar.getName() + ")");
                                    else
                                        tab.print("\" + java.net.URLDecoder.decode(" + selectedVar.getName() + ", \"" + charset + "\")");
                                    break;
                            }
                        }
                        if (j == paramNames.size() - 1)
                            tab.print(";");
                        else
                            tab.print(" +");

                        if (isVar)
                            tab.print("\t\t// recorded value = " + paramValue); //makes tracing / debugging of problems easier

                        tab.println();
                    }

                    //check binary search patterns, currently supported as option for x-www-form-urlencoded
                    varCount = varHandler.selectRequestContentBinaryPatternEncDecVarsAndAssigners(rec.getId());
                    if (varCount > 0)
                    {
                        selectedVars = varHandler.getSelectedVars();
                        selectedAssigners = varHandler.getSelectedVarAssigners();
                        for (int j = 0; j < selectedVars.length; j++)
                        {
                            ProxySnifferVarAssignerRequestContentBinaryPatternEncDec varAssigner = (ProxySnifferVarAssignerRequestContentBinaryPatternEncDec) selectedAssigners[j];
                            tab.println("\t\tbyte[] binarySearchPattern" + uniqueNumber + "_" + j + " = Base64Decoder.decodeToBytes(\"" + Base64Encoder.encode(varAssigner.getReplacePattern()) + "\");" + "\t\t" + "// note: the search pattern value is base 64 encoded. decoded value = " + StringToJava.convertFull(varAssigner.getReplacePattern()));
                            // This round-trips requestContent through getBytes() and new String()
                            // in the platform default charset. That works because the urlencoded
                            // body here was escaped to single-byte chars.
                            tab.println("\t\trequestContent" + uniqueNumber + " = new String(Lib.binaryReplace(requestContent" + uniqueNumber + ".getBytes(), binarySearchPattern" + uniqueNumber + "_" + j + ", " + generateVarCodeForValueAction(varAssigner.getVarName(), varAssigner.getValueAction(), varAssigner.getValueActionCharset()) + ".getBytes(), " + varAssigner.getReplaceOccurrencePosition() + "));" + "\t\t" + "// search within the request content for a binary pattern and replace it with a variable value");
                        }
                    }

                    httpPostWithURLEncodedFormData = true;
                }

                // This is the generic path. It covers every content type not handled above,
                // including oversized urlencoded bodies.
                if (httpPostWithMultipartFormData==false && httpPostWithURLEncodedFormData==false)
                {
                    // AMF and apple-ubiquity bodies go to the binary branch even when the recorded
                    // bytes look like ASCII.
                    if (httpRequest.isAsciiContent() && requestMethod.equalsIgnoreCase("APPLICATION/X-AMF")==false && requestMethod.equalsIgnoreCase("application/x-apple-ubiquity")==false) //APPLICATION/X-AMF content is not handled as ASCII
                    {
                        tab.println("\t\tString requestContent" + uniqueNumber + " = ");

                        //check if TextLineTokenAssigner is required
                        boolean useTextLineTokenAssigner = varHandler.selectRequestContentTextLinePatternVarsAndAssigners(rec.getId()) > 0;

                        // A text-line assigner forces inline output even for large bodies, because
                        // its line fragments must be written into the script.
                        if (useTextLineTokenAssigner==false)
                        {
                            //write large ASCII content to extra file
                            if (httpRequest.getContentLength()>extXMLandSOAPrequestSize)
                            {
                                // Bodies larger than extXMLandSOAPrequestSize are written to their
                                // own file. For example, test 7 becomes
                                // <strippedFileName>_RequestContent0007.xml for XML and .txt
                                // otherwise. The file is kept in largeASCIIrequestFileCache, and
                                // the generated script reads it back through requestFileCache.
                                String extFileExt = ".txt";
                                boolean xmlRequest = httpRequest.isXmlRequest();
                                if (xmlRequest==true) extFileExt = ".xml";
                                String extFileName = strippedFileName+"_RequestContent"+uniqueNumber+extFileExt;
                                FileCacheElement elem = new FileCacheElement(extFileName, httpRequest.getContent(), System.currentTimeMillis());
                                largeASCIIrequestFileCache.addElement(elem);
                                // Changing contentTypeCharset here has a later effect: an XML body
                                // with no declared charset gets the UTF-8 byte conversion further
                                // down, so its Content-Length is computed in UTF-8.
                                if (contentTypeCharset==null && xmlRequest==true)
                                    contentTypeCharset = "UTF-8"; //consider implied UTF-8 default encoding for XML requests
                                //write script code to access file
                                if (contentTypeCharset==null)
                                    tab.println("\t\t\t\trequestFileCache.readFile(\"" + extFileName + "\").getFileDataAsString();" + "\t\t" + "// note: consider duplicated definition of this file name near end of the load test program - used for ZIP-dialogue in Project Navigator");
                                else
                                    tab.println("\t\t\t\trequestFileCache.readFile(\"" + extFileName + "\").getFileDataAsString(\""+contentTypeCharset+"\");" + "\t\t" + "// note: consider duplicated definition of this file name near end of the load test program - used for ZIP-dialogue in Project Navigator");
                            }
                            else //smaller content, write the whole content within the script
                            {
                                // Small text bodies are written inline as string literals, one per
                                // recorded line. readLine accepts LF, CR or CRLF, and the lines
                                // are joined again with CRLF. Nothing follows the last line, so
                                // "a\nb\n" is written as "a\r\nb".
                                BufferedReader isrb = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(httpRequest.getContent())));
                                String requestLine = isrb.readLine();
                                while (requestLine != null)
                                {
                                    tab.print("\t\t\t\t\"" + StringToJava.convertFull(requestLine) + "\"");

                                    //reconstruct CRLF of source
                                    requestLine = isrb.readLine();
                                    if (requestLine != null)
                                        tab.println(" + \"\\r\\n\" + ");
                                    else
                                        tab.println(";");
                                }
                                isrb.close();
                            }
                        }
                        else //if here, an assigner with text line token type was selected
                        {
                            // Each selected assigner marks its token in the recorded lines in
                            // selection order, turning the token into a variable fragment.
                            TextLineTokenAssigner eventPayloadTailLineAssigner = new TextLineTokenAssigner(httpRequest.getContentString());

                            selectedAssigners = varHandler.getSelectedVarAssigners();
                            selectedVars = varHandler.getSelectedVars();
                            for (int j=0;j<selectedAssigners.length;j++)
                            {
                                ProxySnifferVarAssignerRequestContentTextLinePattern textLinePatternAssigner = (ProxySnifferVarAssignerRequestContentTextLinePattern) selectedAssigners[j];
                                TextLineTokenAssignerItem assignerItem = new TextLineTokenAssignerItem(
                                        textLinePatternAssigner.getSearchPatternPosition(),
                                        textLinePatternAssigner.getSearchPattern(),
                                        textLinePatternAssigner.getVarAssignLineOffset(),
                                        textLinePatternAssigner.getDelimiterChars(),
                                        textLinePatternAssigner.getTokenNumber(),
                                        selectedVars[j].getName(),
                                        null);

                                //apply assigner to content
                                eventPayloadTailLineAssigner.applyAssignerItem(assignerItem, false);
                            }

                            //write assigner content
                            Vector[] requestContentLines = eventPayloadTailLineAssigner.getLineFragments();
                            for (int j=0;j<requestContentLines.length;j++)
                            {
                                //write line fragments (text and/or variables)
                                tab.print("\t\t\t\t");

                                //check if only a text line (common case) is used, without any variable support
                                boolean onlyTextLine = false;
                                // Fragment type 1 is literal text. A line consisting of only one
                                // text fragment is written as a single literal with CRLF folded
                                // into it.
                                if (requestContentLines[j].size()==1 && ((TextLineTokenAssignerFragment) requestContentLines[j].elementAt(0)).getFragmentType()==1)
                                    onlyTextLine = true;

                                if (onlyTextLine==false)
                                {
                                    for (int k=0;k<requestContentLines[j].size();k++)
                                    {
                                        if (k>0)
                                            tab.print(" + ");
                                        TextLineTokenAssignerFragment lineFragment = (TextLineTokenAssignerFragment) requestContentLines[j].elementAt(k);
                                        // Non-text fragments hold generated code such as a
                                        // variable name, so they are printed without quotes.
                                        if (lineFragment.getFragmentType()==1)
                                            tab.print("\""+StringToJava.convertFull(lineFragment.getFragmentValue())+"\"");
                                        else
                                            tab.print(lineFragment.getFragmentValue());
                                    }

                                    // In the text-line assigner path, every line ends with CRLF,
                                    // including the last one. This differs from the plain inline
                                    // path above.
                                    tab.print(" + \"\\r\\n\"");
                                }
                                else //onlyTextLine
                                {
                                    TextLineTokenAssignerFragment lineFragment = (TextLineTokenAssignerFragment) requestContentLines[j].elementAt(0);
                                    tab.print("\""+StringToJava.convertFull(lineFragment.getFragmentValue())+"\\r\\n\"");
                                }

                                if (j<requestContentLines.length-1)
                                    tab.print(" +");
                                else
                                    tab.print(";");

                                tab.println();
                            }
                        }
                    }
                    else if (LargeRequestContentHandler.isLargeContent(httpRequest.getContent())==false)
                    {
                        useBinaryContent = true;
                        // Bodies that are not ASCII are embedded as Base64 so that every byte
                        // survives the Java literal unchanged.
                        tab.println("\t\tbyte[] requestContentBinary" + uniqueNumber + " = Lib.base64ToByteArray(\"" + Base64Encoder.encode(httpRequest.getContent()) + "\");");
                        // The String copy exists so that text pattern and XML assigners written
                        // later for this request still compile against requestContent.
                        tab.println("\t\tString requestContent" + uniqueNumber + " = new String(requestContentBinary" + uniqueNumber + ");" +"\t\t"+"// normally unused - old code for compatibility and for unexpected XML var assigners for this binary content");
                    }
                    else
                    {
                        useBinaryContent = true;
                        // Large binary bodies are not embedded in the script. The generated call
                        // relies on a method named getLargeRequestContent<uniqueNumber>, and the
                        // bytes are registered under that same number.
                        tab.println("\t\tbyte[] requestContentBinary" + uniqueNumber + " = getLargeRequestContent" + uniqueNumber + "();");
                        tab.println("\t\tString requestContent" + uniqueNumber + " = new String(requestContentBinary" + uniqueNumber + ");" +"\t\t"+"// normally unused - old code for compatibility and for unexpected XML var assigners for this binary content");
                        largeRequestContentHandler.addLargeRequestContent(uniqueNumber, httpRequest.getContent());
                    }
                }

                //apply all selected text string pattern assigners
                varCount = varHandler.selectRequestContentTextPatternVarsAndAssigners(rec.getId());
                selectedVars = varHandler.getSelectedVars();
                selectedAssigners = varHandler.getSelectedVarAssigners();
                for (int j=0;j<selectedAssigners.length;j++)
                {
                    ProxySnifferVarAssignerRequestContentTextPattern requestContentPattern = (ProxySnifferVarAssignerRequestContentTextPattern) selectedAssigners[j];
                    String commentLine = ("search and replace content fragment \""+StringToJava.convert(requestContentPattern.getReplaceText())+"\" with variable '"+selectedVars[j].getName()+"' ");
                    if (requestContentPattern.getReplaceOccurrencePosition()!=0)
                        commentLine += ("at occurrence position "+requestContentPattern.getReplaceOccurrencePosition());
                    else
                        commentLine += "on all occurrences";

                    tab.println("\t\trequestContent"+uniqueNumber+" = Lib.replaceTextPattern(requestContent"+uniqueNumber+", \""+StringToJava.convertFull(requestContentPattern.getReplaceText())+"\", "+selectedVars[j].getName()+", "+requestContentPattern.getReplaceOccurrencePosition()+");"+"\t\t// "+commentLine);
                    // With a binary body, each text pattern is replaced in both representations.
                    // The byte array is the one that is sent, and the String is the one later
                    // assigners read.
                    if (useBinaryContent)
                        tab.println("\t\trequestContentBinary" + uniqueNumber + " = Lib.binaryReplace(requestContentBinary" + uniqueNumber + ", \"" + StringToJava.convertFull(requestContentPattern.getReplaceText()) + "\".getBytes(), " + selectedVars[j].getName() + ".getBytes(), " + requestContentPattern.getReplaceOccurrencePosition() + ");" + "\t\t// " + commentLine);
                }
                if (selectedAssigners.length>0)
                    tab.println("");

                //apply all selected xml assigners
                varCount = varHandler.selectRequestContentXmlVarsAndAssigners(rec.getId());
                ProxySnifferVar[] selectedVarsXML = varHandler.getSelectedVars();
                ProxySnifferVarAssignerDataInstance[] selectedAssignersXML = varHandler.getSelectedVarAssigners();

                if (selectedAssignersXML.length>0) //check variables here to be set only when needed
                {
                    tab.println("\t\t// assign vars to XML request");
                    // The DOCTYPE comment is taken out before XML parsing and put back after
                    // getXMLAsText, which keeps it in the sent body.
                    tab.println("\t\tXmlDoctypeCommentParser xmlDoctypeComment"+uniqueNumber+"Parser = new XmlDoctypeCommentParser(requestContent"+uniqueNumber+");"); //required to remove and restore <!DOCTYPE> comment
                    tab.println("\t\tString xmlDoctypeComment"+uniqueNumber+" = xmlDoctypeComment"+uniqueNumber+"Parser.getFirstComment(2);");
                    tab.println("\t\t");
                    tab.println("\t\tXmlContentParser xmlRequestContent"+uniqueNumber+"parser = new XmlContentParser(requestContent"+uniqueNumber+", this);");
                }

                //CRLF
                boolean isXmlWithCrLfWorkaround = false;

                // All XML assigners work on the same parser in selection order. The text is
                // produced once, after the last assigner.
                for (int j=0;j<selectedAssignersXML.length;j++)
                {
                    ProxySnifferVarAssignerRequestXml requestXml = (ProxySnifferVarAssignerRequestXml) selectedAssignersXML[j];

                    //workaround: remove all CRLF from the generated XML request content in the last step
                    if (requestXml.getRemoveAllCrLfFromRequest())
                        isXmlWithCrLfWorkaround=true;

                    //prepare value action for encode or decode
                    String assignValue = selectedVarsXML[j].getName();
                    if (requestXml.getValueAction()==1)
                    {
                        if (requestXml.getValueActionCharset() == null)
                            assignValue = "java.net.URLEncoder.encode(" + assignValue + ")";
                        else
                            assignValue = "java.net.URLEncoder.encode(" + assignValue + ", \"" + requestXml.getValueActionCharset() + "\")";

                    }
                    if (requestXml.getValueAction()==2)
                    {
                        if (requestXml.getValueActionCharset() == null)
                            assignValue = "java.net.URLDecoder.decode(" + assignValue + ")";
                        else
                            assignValue = "java.net.URLDecoder.decode(" + assignValue + ", \"" + requestXml.getValueActionCharset() + "\")";
                    }

                    //assign to node or attribute
                    if (requestXml.assignAttribute()==false)
                    {
                        if (requestXml.getAssignMethod()==1)
                        {
                            tab.println("\t\txmlRequestContent"+uniqueNumber+"parser.setNodeValue(\""+StringToJava.convertFull(requestXml.getXmlPath())+"\", "+requestXml.getOccurrenceCount()+", "+assignValue+");"+"\t\t"+"// recorded value = \""+requestXml.getReordedValue()+"\" - replaced with value of var '"+selectedVarsXML[j].getName()+"'");
                        }
                        else
                        {
                            tab.println("\t\txmlRequestContent"+uniqueNumber+"parser.setNodeValuePattern(\""+StringToJava.convertFull(requestXml.getXmlPath())+"\", "+requestXml.getOccurrenceCount()+", \""+StringToJava.convertFull(requestXml.getReplaceText())+"\", "+requestXml.getReplaceOccurrencePosition()+", "+assignValue+");"+"\t\t"+"// recorded value pattern = \""+requestXml.getReplaceText()+"\" - replaced with value of var '"+selectedVarsXML[j].getName()+"'");
                        }
                    }
                    else //assignAttribute
                    {
                        if (requestXml.getAssignMethod()==1)
                        {
                            tab.println("\t\txmlRequestContent"+uniqueNumber+"parser.setAttributeValue(\""+StringToJava.convertFull(requestXml.getXmlPath())+"\", "+requestXml.getOccurrenceCount()+", \""+StringToJava.convertFull(requestXml.getAttributeName())+"\", "+assignValue+");"+"\t\t"+"// recorded value = \""+requestXml.getReordedValue()+"\" - replaced with value of var '"+selectedVarsXML[j].getName()+"'");
                        }
                        else
                        {
                            tab.println("\t\txmlRequestContent"+uniqueNumber+"parser.setAttributeValuePattern(\""+StringToJava.convertFull(requestXml.getXmlPath())+"\", "+requestXml.getOccurrenceCount()+", \""+StringToJava.convertFull(requestXml.getAttributeName())+"\", \""+StringToJava.convertFull(requestXml.getReplaceText())+"\", "+requestXml.getReplaceOccurrencePosition()+", "+assignValue+");"+"\t\t"+"// recorded value pattern = \""+requestXml.getReplaceText()+"\" - replaced with value of var '"+selectedVarsXML[j].getName()+"'");
                        }
                    }
                }

                if (selectedAssignersXML.length>0)
                {
                    tab.println("\t\trequestContent"+uniqueNumber+" = xmlRequestContent"+uniqueNumber+"parser.getXMLAsText();");
                    tab.println("\t\trequestContent"+uniqueNumber+" = xmlDoctypeComment"+uniqueNumber+"Parser.replaceFirstComment(requestContent"+uniqueNumber+", xmlDoctypeComment"+uniqueNumber+");"); //required to remove and restore <!DOCTYPE> comment

                    // The whitespace removal runs if any one XML assigner of this request asked
                    // for it.
                    if (isXmlWithCrLfWorkaround)
                    {
                        tab.println("\t\t");
                        tab.println("\t\t// workaround: remove <CR><NL> from XML request");
                        tab.println("\t\tStringBuilder trimmedRequestContent"+uniqueNumber+" = new StringBuilder(requestContent"+uniqueNumber+".length());");
                        // Tokenising on CR and LF and trimming every token removes the line breaks
                        // and the indentation as well. For example, "<a>\r\n  <b/>\r\n</a>"
                        // becomes "<a><b/></a>".
                        tab.println("\t\tStringTokenizer xmlStrtok"+uniqueNumber+" = new StringTokenizer(requestContent"+uniqueNumber+", \"\\r\\n\");");
                        tab.println("\t\twhile (xmlStrtok"+uniqueNumber+".hasMoreTokens())");
                        tab.println("\t\t\ttrimmedRequestContent"+uniqueNumber+".append(xmlStrtok"+uniqueNumber+".nextToken().trim());");
                        tab.println("\t\trequestContent"+uniqueNumber+" = trimmedRequestContent"+uniqueNumber+".toString();");
                    }

                    tab.println("");

                    // After XML assignment the body is text again. From here on, Content-Length
                    // and the sent body use requestContent unless the charset conversion below
                    // switches back to bytes.
                    useBinaryContent = false; //modified xml request content is converted back to ascii
                }

                //Google Protobuffer: assign vars to G-PROTOBUF request
                varCount = varHandler.selectRequestContentProtobufVarsAndAssigners(rec.getId());
                varHandler.getSelectedVars();
                ProxySnifferVarAssignerDataInstance[] selectedAssignersPB = varHandler.getSelectedVarAssigners();

                if (selectedAssignersPB.length>0)
                {
                    // A single parser is built per request from the first assigner's description
                    // file, message type and delimited flag. All later protobuf assigners of this
                    // request share it. It parses requestContentBinary, so the binary-body path
                    // must have declared that variable.
                    ProxySnifferVarAssignerRequestProtobuf requestProtobuf = (ProxySnifferVarAssignerRequestProtobuf) selectedAssignersPB[0];

                    tab.println("\t\t// assign vars to G-PROTOBUF request");
                    tab.println("\t\tDynamicProtobufContentParser protobufAParser"+uniqueNumber+" = new DynamicProtobufContentParser(\""+requestProtobuf.getProtobufDesciptionFile()+"\",\""+requestProtobuf.getProtobufMessageTypeName()+"\","+(requestProtobuf.getDelimitedAlgorithm()!=0)+",requestContentBinary"+uniqueNumber+");");
                }

                for (int j=0;j<selectedAssignersPB.length;j++)
                {
                    ProxySnifferVarAssignerRequestProtobuf requestProtobuf = (ProxySnifferVarAssignerRequestProtobuf) selectedAssignersPB[j];

                    // Non-string protobuf fields are converted by the declared Java type and take
                    // no URL encode or decode action. The continue skips the assign-method
                    // handling, which applies only to string fields.
                    if (requestProtobuf.getJavaType()!=Descriptors.FieldDescriptor.JavaType.STRING)
                    {
                        tab.println("\t\tprotobufAParser"+uniqueNumber+".setFieldValue("+requestProtobuf.getDelimitedDirectIndex()+", \""+requestProtobuf.getProtobufKey()+"\", ProtobufLib.convertToProtobufObject(\""+requestProtobuf.getJavaType()+"\", "+requestProtobuf.getVarName()+"));");
                        continue;
                    }
                    //prepare value action for encode or decode
                    String assignValuePB = requestProtobuf.getVarName();
                    if (requestProtobuf.getValueAction()==1)
                    {
                        if (requestProtobuf.getValueActionCharset() == null)
                            assignValuePB = "java.net.URLEncoder.encode(" + assignValuePB + ")";
                        else
                            assignValuePB = "java.net.URLEncoder.encode(" + assignValuePB + ", \"" + requestProtobuf.getValueActionCharset() + "\")";

                    }
                    if (requestProtobuf.getValueAction()==2)
                    {
                        if (requestProtobuf.getValueActionCharset() == null)
                            assignValuePB = "java.net.URLDecoder.decode(" + assignValuePB + ")";
                        else
                            assignValuePB = "java.net.URLDecoder.decode(" + assignValuePB + ", \"" + requestProtobuf.getValueActionCharset() + "\")";
                    }

                    if (requestProtobuf.getAssignMethod() == 1)
                    {
                        tab.println("\t\tprotobufAParser"+uniqueNumber+".setFieldValue(\""+requestProtobuf.getProtobufKey()+"\", "+assignValuePB+");"  );
                    }
                    if (requestProtobuf.getAssignMethod() == 2)
                    {
                        tab.println("\t\tProtobufLib.setStringFieldValueReplacePattern(protobufAParser"+uniqueNumber+","+requestProtobuf.getDelimitedDirectIndex()+",\""+requestProtobuf.getProtobufKey()+"\", \""+StringToJava.convertFull(requestProtobuf.getReplaceText())+"\", "+assignValuePB+", "+requestProtobuf.getReplaceOccurrencePosition()+");"  );
                    }
                }
                if (selectedAssignersPB.length>0)
                {
                    // The rebuilt protobuf bytes replace requestContentBinary, so Content-Length
                    // and the sent body both reflect the assigned values.
                    tab.println("\t\trequestContentBinary"+uniqueNumber+" = protobufAParser"+uniqueNumber+".toByteArray();");
                    tab.println("\t\tprotobufAParser"+uniqueNumber+" = null; // support garbage collector to reduce memory");
                }
            }
            else
            {
                //no content type: handle content as binary data
                if (LargeRequestContentHandler.isLargeContent(httpRequest.getContent())==false)
                {
                    tab.println("\t\tbyte[] requestContentBinary" + uniqueNumber + " = Lib.base64ToByteArray(\"" + Base64Encoder.encode(httpRequest.getContent()) + "\");");
                    tab.println("\t\tString requestContent" + uniqueNumber + " = new String(requestContentBinary" + uniqueNumber + ");");
                    useBinaryContent = true;
                }
                else
                {
                    // Large content without a content type gets only a String declaration; no byte
                    // array is declared, and useBinaryContent stays false. The body is therefore
                    // sent from requestContent.getBytes(). The bytes are registered under
                    // uniqueNumber for the getLargeRequestContent method named in the generated
                    // call.
                    tab.println("\t\tString requestContent" + uniqueNumber + " = new String(getLargeRequestContent" + uniqueNumber + "());" + "\t\t" + "// special handling for large content: " + httpRequest.getContent().length + " bytes");
                    largeRequestContentHandler.addLargeRequestContent(uniqueNumber, httpRequest.getContent());
                }

                String commentLine;

                //apply all selected text string pattern assigners
                varCount = varHandler.selectRequestContentTextPatternVarsAndAssigners(rec.getId());
                selectedVars = varHandler.getSelectedVars();
                selectedAssigners = varHandler.getSelectedVarAssigners();
                for (int j=0;j<selectedAssigners.length;j++)
                {
                    ProxySnifferVarAssignerRequestContentTextPattern requestContentPattern = (ProxySnifferVarAssignerRequestContentTextPattern) selectedAssigners[j];
                    commentLine = ("search and replace content fragment \""+StringToJava.convert(requestContentPattern.getReplaceText())+"\" with variable '"+selectedVars[j].getName()+"' ");
                    if (requestContentPattern.getReplaceOccurrencePosition()!=0)
                        commentLine += ("at occurrence position "+requestContentPattern.getReplaceOccurrencePosition());
                    else
                        commentLine += "on all occurrences";

                    tab.println("\t\trequestContent"+uniqueNumber+" = Lib.replaceTextPattern(requestContent"+uniqueNumber+", \""+StringToJava.convertFull(requestContentPattern.getReplaceText())+"\", "+selectedVars[j].getName()+", "+requestContentPattern.getReplaceOccurrencePosition()+");"+"\t\t// "+commentLine);
                    if (useBinaryContent==true)
                        tab.println("\t\trequestContentBinary"+uniqueNumber+" = Lib.binaryReplace(requestContentBinary"+uniqueNumber+", \""+StringToJava.convertFull(requestContentPattern.getReplaceText())+"\".getBytes(), "+selectedVars[j].getName()+".getBytes(), "+requestContentPattern.getReplaceOccurrencePosition()+");"+"\t\t// "+commentLine);
                }
                if (selectedAssigners.length>0)
                    tab.println("");

                //apply all selected xml assigners
                varCount = varHandler.selectRequestContentXmlVarsAndAssigners(rec.getId());
                ProxySnifferVar[] selectedVarsXML = varHandler.getSelectedVars();
                ProxySnifferVarAssignerDataInstance[] selectedAssignersXML = varHandler.getSelectedVarAssigners();

                if (selectedAssignersXML.length>0) //check variables here to be set only when needed
                {
                    tab.println("\t\t// assign vars to XML request");
                    tab.println("\t\tXmlDoctypeCommentParser xmlDoctypeComment"+uniqueNumber+"Parser = new XmlDoctypeCommentParser(requestContent"+uniqueNumber+");"); //required to remove and restore <!DOCTYPE> comment
                    tab.println("\t\tString xmlDoctypeComment"+uniqueNumber+" = xmlDoctypeComment"+uniqueNumber+"Parser.getFirstComment(2);");
                    tab.println("\t\t");
                    tab.println("\t\tXmlContentParser xmlRequestContent"+uniqueNumber+"parser = new XmlContentParser(requestContent"+uniqueNumber+", this);");
                }

                //CRLF
                boolean isXmlWithCrLfWorkaround = false;

                for (int j=0;j<selectedAssignersXML.length;j++)
                {
                    ProxySnifferVarAssignerRequestXml requestXml = (ProxySnifferVarAssignerRequestXml) selectedAssignersXML[j];

                    //workaround: remove all CRLF from the generated XML request content in the last step
                    if (requestXml.getRemoveAllCrLfFromRequest())
                        isXmlWithCrLfWorkaround=true;

                    String assignValue = selectedVarsXML[j].getName();
                    if (requestXml.getValueAction()==1)
                        assignValue = "java.net.URLEncoder.encode("+assignValue+")";
                    if (requestXml.getValueAction()==2)
                        assignValue = "java.net.URLDecoder.decode("+assignValue+")";

                    if (requestXml.assignAttribute()==false)
                    {
                        if (requestXml.getAssignMethod()==1)
                        {
                            tab.println("\t\txmlRequestContent"+uniqueNumber+"parser.setNodeValue(\""+StringToJava.convertFull(requestXml.getXmlPath())+"\", "+requestXml.getOccurrenceCount()+", "+assignValue+");"+"\t\t"+"// recorded value = \""+requestXml.getReordedValue()+"\" - replaced with value of var '"+selectedVarsXML[j].getName()+"'");
                        }
                        else
                        {
                            tab.println("\t\txmlRequestContent"+uniqueNumber+"parser.setNodeValuePattern(\""+StringToJava.convertFull(requestXml.getXmlPath())+"\", "+requestXml.getOccurrenceCount()+", \""+StringToJava.convertFull(requestXml.getReplaceText())+"\", "+requestXml.getReplaceOccurrencePosition()+", "+assignValue+");"+"\t\t"+"// recorded value pattern = \""+requestXml.getReplaceText()+"\" - replaced with value of var '"+selectedVarsXML[j].getName()+"'");
                        }
                    }
                    else //assignAttribute
                    {
                        if (requestXml.getAssignMethod()==1)
                        {
                            tab.println("\t\txmlRequestContent"+uniqueNumber+"parser.setAttributeValue(\""+StringToJava.convertFull(requestXml.getXmlPath())+"\", "+requestXml.getOccurrenceCount()+", \""+StringToJava.convertFull(requestXml.getAttributeName())+"\", "+assignValue+");"+"\t\t"+"// recorded value = \""+requestXml.getReordedValue()+"\" - replaced with value of var '"+selectedVarsXML[j].getName()+"'");
                        }
                        else
                        {
                            tab.println("\t\txmlRequestContent"+uniqueNumber+"parser.setAttributeValuePattern(\""+StringToJava.convertFull(requestXml.getXmlPath())+"\", "+requestXml.getOccurrenceCount()+", \""+StringToJava.convertFull(requestXml.getAttributeName())+"\", \""+StringToJava.convertFull(requestXml.getReplaceText())+"\", "+requestXml.getReplaceOccurrencePosition()+", "+assignValue+");"+"\t\t"+"// recorded value pattern = \""+requestXml.getReplaceText()+"\" - replaced with value of var '"+selectedVarsXML[j].getName()+"'");
                        }
                    }
                }

                if (selectedAssignersXML.length>0)
                {
                    tab.println("\t\trequestContent"+uniqueNumber+" = xmlRequestContent"+uniqueNumber+"parser.getXMLAsText();");
                    tab.println("\t\trequestContent"+uniqueNumber+" = xmlDoctypeComment"+uniqueNumber+"Parser.replaceFirstComment(requestContent"+uniqueNumber+", xmlDoctypeComment"+uniqueNumber+");"); //required to remove and restore <!DOCTYPE> comment

                    if (isXmlWithCrLfWorkaround)
                    {
                        tab.println("\t\t");
                        tab.println("\t\t// workaround: remove <CR><NL> from XML request");
                        tab.println("\t\tStringBuilder trimmedRequestContent"+uniqueNumber+" = new StringBuilder(requestContent"+uniqueNumber+".length());");
                        tab.println("\t\tStringTokenizer xmlStrtok"+uniqueNumber+" = new StringTokenizer(requestContent"+uniqueNumber+", \"\\r\\n\");");
                        tab.println("\t\twhile (xmlStrtok"+uniqueNumber+".hasMoreTokens())");
                        tab.println("\t\t\ttrimmedRequestContent"+uniqueNumber+".append(xmlStrtok"+uniqueNumber+".nextToken().trim());");
                        tab.println("\t\trequestContent"+uniqueNumber+" = trimmedRequestContent"+uniqueNumber+".toString();");
                    }

                    tab.println("");

                    useBinaryContent = false; //modified xml request content is converted back to ascii
                }
            }

            //check binary search patterns for everything which is not handled by multipart/form or x-www-form-urlencoded
            if (httpPostWithMultipartFormData==false && httpPostWithURLEncodedFormData==false)
            {
                varCount = varHandler.selectRequestContentBinaryPatternEncDecVarsAndAssigners(rec.getId());
                if (varCount > 0)
                {
                    selectedVars = varHandler.getSelectedVars();
                    selectedAssigners = varHandler.getSelectedVarAssigners();
                    for (int j = 0; j < selectedVars.length; j++)
                    {
                        ProxySnifferVarAssignerRequestContentBinaryPatternEncDec varAssigner = (ProxySnifferVarAssignerRequestContentBinaryPatternEncDec) selectedAssigners[j];
                        tab.println("\t\tbyte[] binarySearchPattern" + uniqueNumber + "_" + j + " = Base64Decoder.decodeToBytes(\"" + Base64Encoder.encode(varAssigner.getReplacePattern()) + "\");" + "\t\t" + "// note: the search pattern value is base 64 encoded. decoded value = " + StringToJava.convertFull(varAssigner.getReplacePattern()));
                        tab.println("\t\trequestContent" + uniqueNumber + " = new String(Lib.binaryReplace(requestContent" + uniqueNumber + ".getBytes(), binarySearchPattern" + uniqueNumber + "_" + j + ", " + generateVarCodeForValueAction(varAssigner.getVarName(), varAssigner.getValueAction(), varAssigner.getValueActionCharset()) + ".getBytes(), " + varAssigner.getReplaceOccurrencePosition() + "));" + "\t\t" + "// search within the request content for a binary pattern and replace it with a variable value");
                        // Binary patterns are applied to the String first. The byte array is
                        // patched as well only when it is the variable that gets sent.
                        if (useBinaryContent == true)
                            tab.println("\t\trequestContentBinary" + uniqueNumber + " = Lib.binaryReplace(requestContentBinary" + uniqueNumber + ", binarySearchPattern" + uniqueNumber + "_" + j + ", " + generateVarCodeForValueAction(varAssigner.getVarName(), varAssigner.getValueAction(), varAssigner.getValueActionCharset()) + ".getBytes(), " + varAssigner.getReplaceOccurrencePosition() + ");" + "\t\t" + "// search within the request content for a binary pattern and replace it with a variable value");
                    }
                }
            }

            //convert string to byte array of given charset, so we can compute the content length correctly later for case of umlauts
            if (httpPostWithMultipartFormData==false && useBinaryContent==false && contentTypeCharset!=null)
            {
                // Converts the text body to bytes in the declared charset so that Content-Length
                // counts bytes rather than chars. For example, "ä" is one char but two bytes in
                // UTF-8. Multipart bodies are skipped because they are already bytes. Setting
                // useBinaryContent here makes the header and the HttpTestURL argument switch to
                // requestContentBinary.
                tab.println("\t\tbyte[] requestContentBinary"+uniqueNumber+" = requestContent"+uniqueNumber+".getBytes(\""+contentTypeCharset+"\");");
                useBinaryContent = true;
            }
        }

        //read standard header fields
        Vector header = httpRequest.getHeader();
        // httpProtocolVersion inside the generated string refers to the generated program's own
        // variable, not to this field. Only the request file variable and that runtime value are
        // joined into the request line.
        String headerMethodLine = httpRequest.getHttpMethod() + " \" + requestFile"+uniqueNumber +" + \" HTTP/\" + httpProtocolVersion + \"";
        tab.println("\t\tString requestHeader" + uniqueNumber + " = \"" + headerMethodLine + "\\r\\n\" + ");
        boolean basicAuthAlreadyWritten = false;
        boolean writeConnectionHeader = true;
        for (int j=0; j<header.size(); j++)
        {
            // The lowercased line is used only for prefix checks. Output uses the original element
            // so that the recorded case is kept.
            String headerLine = ((String) header.elementAt(j)).trim().toLowerCase();
            String headerFieldName = "";
            String headerFieldValue = "";
            // A header line without a colon leaves the name and value empty, so it can never match
            // a header field assigner by name.
            int idx = ((String) header.elementAt(j)).indexOf(":");
            if (idx!=-1)
            {
                headerFieldName = ((String) header.elementAt(j)).substring(0,idx).trim();
                headerFieldValue = ((String) header.elementAt(j)).substring(idx+1).trim();
            }

            // Proxy-Authorization and Proxy-Connection are dropped entirely, because this if has
            // no else branch.
            if (headerLine.startsWith("proxy-authorization")==false && headerLine.startsWith("proxy-connection")==false)
            {
                //ignore basic authentication details (if desired), as they are explicitly added on demand
                if (headerLine.startsWith("authorization") && useBasicAuthFile==true)
                {
                    // The Basic header is replaced by the basicUserAuthorization variable. The
                    // flag stops the fallback at the end of the header from adding a second one.
                    StringTokenizer strtok = new StringTokenizer(headerLine, ": \t\r\n");
                    strtok.nextToken(); //skip key
                    if (strtok.hasMoreTokens())
                    {
                        String token2 = strtok.nextToken();
                        if (token2.equalsIgnoreCase("basic"))
                        {
                            tab.println("\t\t\t\t\"Authorization: Basic \" + basicUserAuthorization + \"\\r\\n\" + ");
                            basicAuthAlreadyWritten = true; //set flag
                            continue; //headerLine written explicitly, avoid a second basic authentication entry
                        }
                    }
                }

                //ignore digest / Negotiate authentication details, as they are explicitly added on demand
                if (headerLine.startsWith("authorization"))
                {
                    // Digest and Negotiate credentials are never copied from the recording,
                    // whether or not useBasicAuthFile is set.
                    StringTokenizer strtok = new StringTokenizer(headerLine, ": \t\r\n");
                    strtok.nextToken(); //skip key
                    if (strtok.hasMoreTokens())
                    {
                        String token2 = strtok.nextToken();
                        if (token2.equalsIgnoreCase("digest") || token2.equalsIgnoreCase("negotiate"))
                            continue; //headerLine written dynamically
                    }
                }

                //ignore cookies
                if (headerLine.startsWith("cookie"))
                    continue;

                //strip referer
                if (headerLine.startsWith("referer") && stripReferer==true)
                    continue;

                //acceptAll
                if (headerLine.startsWith("accept:") && acceptAll==true)
                {
                    tab.println("\t\t\t\t\"Accept: */*\\r\\n\" + ");
                    continue;
                }

                // Conditional request headers are dropped so that the server cannot answer from
                // cache validation. Cache-Control is kept only when it ends with no-cache.
                if (headerLine.startsWith("if-modified-since") || headerLine.startsWith("if-none-match") || headerLine.startsWith("etag") ||
                (headerLine.startsWith("cache-control") && headerLine.endsWith("no-cache")==false)) //allow Cache-Control: no-cache
                    continue;

                //dyn assigned host header, if url target is variable
                if (headerLine.startsWith("host:") && anyRequestTargetPartIsVar==true)
                {
                    // If protocol, host or port comes from a variable, the Host header is rebuilt
                    // at runtime from those three values, and the recorded value is kept as a
                    // comment.
                    tab.println("\t\t\t\t\"Host: \" + ParseUrl.reconstructHostHeaderField(requestProt"+uniqueNumber+", requestHost"+uniqueNumber+", requestPort"+uniqueNumber+") + \"\\r\\n\" + " + "\t\t// recorded value = "+(String) header.elementAt(j));
                    continue;
                }

                //check for connection header and modify if http protocol is 1.0
                if (headerLine.startsWith("connection"))
                {
                    // Any recorded Connection header is replaced according to httpProtocolVersion
                    // and allowKeepAlive, and the flag suppresses the default one added after the
                    // loop. Any version other than 1 gets close.
                    writeConnectionHeader = false;
                    if (httpProtocolVersion!=1)
                        tab.println("\t\t\t\t\"Connection: close\\r\\n\" + ");
                    else
                    if (allowKeepAlive==true)
                        tab.println("\t\t\t\t\"Connection: Keep-Alive\\r\\n\" + ");
                    else
                        tab.println("\t\t\t\t\"Connection: close\\r\\n\" + ");
                }
                else
                //dyn assigned content length, if request content is variable
                if (headerLine.startsWith("content-length") && httpRequest.getContentLength()>0)
                {
                    // Content-Length is computed at runtime from the exact variable that is sent
                    // as the body, so assigners that change the content length still give a
                    // matching header. Multipart uses binaryRequestContent, binary bodies use
                    // requestContentBinary, and text bodies use the String length. The recorded
                    // header is kept only as a trailing comment.
                    if (httpPostWithMultipartFormData == false)
                    {
                        //handle content length for binary requests
                        if (useBinaryContent==false)
                        {
                            // String.length() counts chars, not bytes. This is why text bodies
                            // with a known charset are turned into requestContentBinary
                            // beforehand.
                            tab.print("\t\t\t\t\"Content-Length: \" + requestContent" + uniqueNumber + ".length() + \"\\r\\n\" + ");
                            tab.println("\t\t" + "// " + StringToJava.convert(((String) header.elementAt(j))));
                        }
                        else
                        {
                            tab.print("\t\t\t\t\"Content-Length: \" + requestContentBinary" + uniqueNumber + ".length + \"\\r\\n\" + ");
                            tab.println("\t\t" + "// " + StringToJava.convert(((String) header.elementAt(j))));
                        }
                    }
                    else
                    {
                        //handle content length for binary requests
                            tab.print("\t\t\t\t\"Content-Length: \" + " + "binaryRequestContent" + uniqueNumber + ".length + \"\\r\\n\" + ");
                            tab.println("\t\t" + "// " + StringToJava.convert(((String) header.elementAt(j))));
                    }

                    continue;
                }
                else
                {
                    //execute var assigner for http request header field, if such an assigner was configured
                    ProxySnifferVarAssignerRequestHeader[] headerFieldAssigner = varHandler.getRequestHeaderVarAssigners(rec.getId(), headerFieldName);
                    // Headers without a field assigner are copied as recorded, except User-Agent,
                    // which may be redirected to a shared constant.
                    if (headerFieldAssigner.length==0)
                    {
                        //default behaviour

                        //check if request header field is "User-Agent" to use an centralized java variable to ease a central value change if required
                        int userAgentNr = -1;
                        // userAgentMap must be set whenever a recorded request has a User-Agent
                        // header. A result of -1 means the value is not in the map, and the
                        // literal is written instead.
                        if (headerFieldName.equalsIgnoreCase("User-Agent"))
                            userAgentNr = userAgentMap.getItemNumber(headerFieldValue);

                        if (userAgentNr!=-1)
                            tab.println("\t\t\t\t\"User-Agent: \" + USER_AGENT_"+userAgentNr+" + \"\\r\\n\" + ");
                        else
                            tab.println("\t\t\t\t\"" + StringToJava.convert(((String) header.elementAt(j))) + "\\r\\n\" + ");
                    }
                    else
                    {
                        //use var assigner configuration
                        if (headerFieldAssigner[0].getAssignMethod()==1)
                        {
                            //only one assigner for this request header field can be chosen for "replace whole value" type
                            String assignVarValue = headerFieldAssigner[0].getVarName();
                            // The first assigner decides the method. With method 1 only that
                            // assigner's variable replaces the whole value, and any further
                            // assigners for this field are not used.
                            if (headerFieldAssigner[0].getValueAction()==1)
                                assignVarValue = "java.net.URLEncoder.encode("+assignVarValue+")";
                            if (headerFieldAssigner[0].getValueAction()==2)
                                assignVarValue = "java.net.URLDecoder.decode("+assignVarValue+")";
                            tab.println("\t\t\t\t\""+StringToJava.convert(headerFieldName)+": \" + "+assignVarValue+" + \"\\r\\n\" + ");
                        }

                        if (headerFieldAssigner[0].getAssignMethod()==2)
                        {
                            String assignText = "\""+StringToJava.convert(headerFieldValue)+"\"";
                            for (int k=0;k<headerFieldAssigner.length;k++)
                            {
                                String assignVarValue = headerFieldAssigner[k].getVarName();
                                if (headerFieldAssigner[k].getValueAction()==1)
                                    assignVarValue = "java.net.URLEncoder.encode("+assignVarValue+")";
                                if (headerFieldAssigner[k].getValueAction()==2)
                                    assignVarValue = "java.net.URLDecoder.decode("+assignVarValue+")";

                                // With method 2 every assigner wraps the previous expression, so
                                // replacements apply in order. For two assigners the result is
                                // Lib.replaceTextPattern(Lib.replaceTextPattern("v", "a", x, 0),
                                // "b", y, 0).
                                assignText = "Lib.replaceTextPattern("+assignText+", " +"\""+ StringToJava.convert(headerFieldAssigner[k].getReplaceText()) +"\", " + assignVarValue + ", " + headerFieldAssigner[k].getReplaceOccurrencePosition() + ")";
                            }
                            tab.println("\t\t\t\t\""+StringToJava.convert(headerFieldName)+": \" + " + assignText + " + \"\\r\\n\" + ");
                        }
                    }
                    continue;
                }
            }
        }

        if (useBasicAuthFile==true && basicAuthAlreadyWritten==false)
        {
            tab.println("\t\t\t\t\"Authorization: Basic \" + basicUserAuthorization + \"\\r\\n\" + ");
        }

        // A Connection header is always sent. If the recording had none, the same version and
        // keep-alive rule adds one here.
        if (writeConnectionHeader==true)
        {
            if (httpProtocolVersion!=1)
                tab.println("\t\t\t\t\"Connection: close\\r\\n\" + ");
            else
            if (allowKeepAlive==true)
                tab.println("\t\t\t\t\"Connection: Keep-Alive\\r\\n\" + ");
            else
                tab.println("\t\t\t\t\"Connection: close\\r\\n\" + ");
        }

        // The empty line closes the header block, and the header string statement ends here.
        tab.println("\t\t\t\t\"\\r\\n\";");

        tab.println("");
        tab.println("\t\t// execute request");
        tab.print("\t\ttestURL = new HttpTestURL(requestProt"+uniqueNumber+", " +
                "requestHost"+uniqueNumber+", " +
                "requestPort"+uniqueNumber+", " +
                "requestHeader"+uniqueNumber+", ");
        // The body argument must come from the same variable that Content-Length was computed
        // from. The text case sends requestContent.getBytes() in the platform default charset.
        if (httpRequest.getContentLength()>0)
            if (httpPostWithMultipartFormData==false)
                if (useBinaryContent == false)
                    tab.print("requestContent" + uniqueNumber + ".getBytes(), ");
                else
                    tab.print("requestContentBinary" + uniqueNumber + ", ");
            else
                tab.print("binaryRequestContent" + uniqueNumber + ", ");
        else
            tab.print("null, ");
        // requestTimeout, socketPool, cookieHandler and httpLogVectorObject are variables of the
        // generated program. Recorded cookies are never copied, and cookieHandler is passed
        // instead.
        tab.println("requestTimeout, socketPool, cookieHandler, httpLogVectorObject);");

        //set protobuffer default context, if configured
        if (httpRequest.getProtobufDefaultDesciptionFile().length()>0 && httpRequest.getProtobufDefaultMessageTypeName().length()>0)
          tab.println("\t\ttestURL.setProtobufRequestContext(\""+httpRequest.getProtobufDefaultDesciptionFile()+"\",\""+httpRequest.getProtobufDefaultMessageTypeName()+"\","+(httpRequest.getProtobufDefaultMessageStructureDelimited()==1 ? true : false)+");");
        if (httpResponse.getProtobufDefaultDesciptionFile().length()>0 && httpResponse.getProtobufDefaultMessageTypeName().length()>0)
          tab.println("\t\ttestURL.setProtobufResponseContext(\""+httpResponse.getProtobufDefaultDesciptionFile()+"\",\""+httpResponse.getProtobufDefaultMessageTypeName()+"\","+(httpResponse.getProtobufDefaultMessageStructureDelimited()==1 ? true : false)+");");

        //handle request header variable search and replace instructions
        ProxySnifferVarAssignerRequestHeaderTextPattern[] requestHeaderVarAssigners = varHandler.getRequestHeaderTextPatternVarAssigners(rec.getId());
        // Header text pattern replacement runs on the built HttpTestURL, so it covers all header
        // fields, including those added at runtime.
        for (int k=0;k<requestHeaderVarAssigners.length;k++)
        {
            tab.println("\t\ttestURL.replaceRequestHeaderFieldTextPattern(\""+ StringToJava.convertFull(requestHeaderVarAssigners[k].getReplaceText()) +"\", "+ requestHeaderVarAssigners[k].getVarName() + ")" + ";" + "\t\t" + "// search within all request header fields a text pattern and replace it with a variable value");
        }


        // A negative maximum stored response size means the setting is left untouched.
        if (httpContentTest.getMaxStoredResponseContentSize() >= 0)
            tab.println("\t\ttestURL.setStoreMaxReceivedContentSize(" + httpContentTest.getMaxStoredResponseContentSize() + ");");
        if (nextProxyConfig != null)
            tab.println("\t\ttestURL.setProxy(userNextProxyConfig);");
        // Digest support is not attached to requests whose recorded response was 401.
        if (addDigestSupport == true && httpResponse.getStatus()!=401) //skip for HTTP unauthorized
            tab.println("\t\ttestURL.setDigestAuthentication(digestAuthContext);");
        if (ntlmConfig != null)
            tab.println("\t\ttestURL.setNtlmAuthentication(ntlmConfig);");
        if (containsWebDavLocks==true)
        {
            // The WebDAV lock token table is attached only to LOCK and UNLOCK requests.
            if (httpRequest.getHttpMethod().equalsIgnoreCase("LOCK") || httpRequest.getHttpMethod().equalsIgnoreCase("UNLOCK"))
                tab.println("\t\ttestURL.setWebDavLockTokenTable(webDavLockTokenTable);");
        }
        tab.println("\t\ttestURL.setDNSContext(userDNSContext);");

        for (ProxySnifferTransaction transaction : transactionHandler.getStartTransactions(rec.getId()))
        {
            // The transaction id is emitted with an L suffix so that it compiles as a long
            // literal.
            tab.println("\t\ttestURL.addUserTransactionContextStart(transactionHandler.getTransaction("+ transaction.getTransactionId() +"L), threadStep);");
        }
        for (ProxySnifferTransaction transaction : transactionHandler.getEndTransactions(rec.getId()))
        {
            tab.println("\t\ttestURL.addUserTransactionContextEnd(transactionHandler.getTransaction(" + transaction.getTransactionId() + "L), threadStep);");
        }

        //failure action
        if (httpContentTest.getFailureAction()== 1)
            tab.println("\t\ttestURL.setFailureActionType(HttpTestURL.FAILURE_ACTION_IGNORE_ERROR);");
        // Forced user termination applies only together with failure action 2.
        if (httpContentTest.getFailureAction()== 2 && httpContentTest.isFailureActionForceTerminateUser()==true)
            tab.println("\t\ttestURL.setFailureActionForceTerminateUser();");

        //write preconfigured maximum acceptable response time
        tab.println("\t\t"+commentLinePrefix+"performanceData.setInfoText(threadStep, testURL, "+rec.getMaxAcceptableResponseTime()+");"+"\t\t"+"// hint: param #3 is the maximum acceptable response time in milliseconds (-1 = not configured)");

        //write tracing info for non-executable URLs
        if (rec.isMarkedAsNonexecutable())
        {
            // For non-executable URLs the setInfoText line above is commented out by
            // commentLinePrefix, so this line is the only info record that is still active.
            tab.println("\t\tperformanceData.setInfoTextAndDataType(threadStep, testURL, "+rec.getMaxAcceptableResponseTime()+");"+"\t\t"+"// hint: param #3 is the maximum acceptable response time in milliseconds (-1 = not configured)");
        }

        tab.println("\t\tlog(\"[\" + threadStep + \"] \" + testURL.getRequestInfoText() + \" ...\");");


        //before url call executed inline scripts
        for (ProxySnifferVarSourceInlineScript varSourceInlineScript : varSourceHandler.getInlineScripts(new int[]{9, 11}, rec.getId()))
        {
            tab.println("\t\t");
            tab.println("\t\t// execute inline script \""+ StringToJava.convertFull(varSourceInlineScript.getInlineScriptTitle())+"\"");
            // Inline scripts of types 9 and 11 run after testURL exists but before it executes. If
            // one aborts, the unexecuted URL is recorded as failed before the loop ends.
            tab.println("\t\tinlineScriptContext = executeInlineScript_"+ varSourceInlineScript.getInlineScriptId() +"(testURL, threadStep, totalLoopCounter, innerLoopContext);");
            tab.println("\t\tif (inlineScriptContext.isScriptAbort())");
            tab.println("\t\t{");
            tab.println("\t\t\t// set non-executed URL as failed and abort current loop");
            tab.println("\t\t\tlog(\"*** INLINE SCRIPT \\\"\" + inlineScriptContext.getScriptTitle() + \"\\\" ABORTED / CURRENT LOOP ABORTED ***\");");
            tab.println("\t\t\tlog(\"Abort Message = \" + inlineScriptContext.getScriptAbortMessage());");
            tab.println("\t\t\ttestURL.setFailureActionType(HttpTestURL.FAILURE_ACTION_HANDLE_AS_ERROR);");
            tab.println("\t\t\ttestURL.setStatusType(HttpTestURL.STATUS_TYPE_ABORTED_BY_INLINE_SCRIPT);");
            tab.println("\t\t\tperformanceData.getPerformanceDataRecord(threadStep).modifyFailureActionType(HttpTestURL.FAILURE_ACTION_HANDLE_AS_ERROR);");
            tab.println("\t\t\tperformanceData.setFailed(threadStep, HttpTestURL.STATUS_TYPE_ABORTED_BY_INLINE_SCRIPT, inlineScriptContext.getScriptAbortMessage(), testURL, this);");
            tab.println("\t\t\tterminateFailedUser(testURL);\t\t" + "// set the user to be terminated at end of loop ? - only performed if the URL call has marked before to support that !");
            tab.println("\t\t\tendOfExecuteLoop(false, testURL, threadStep, loopPluginContext);");
            tab.println("\t\t\treturn false;");
            tab.println("\t\t}");
        }


        //load test plug-ins with URL execution scope
        ProxySnifferVarSourceLoadtestPlugin[] pluginsWithUrlScopeBeforeURLexecution = varSourceHandler.getPluginsByUrlExecutionScope(rec.getId(), true);
        ProxySnifferVarSourceLoadtestPlugin[] pluginsWithUrlScopeAfterURLexecution = varSourceHandler.getPluginsByUrlExecutionScope(rec.getId(), false);

        //init context
        if (pluginsWithUrlScopeBeforeURLexecution.length>0)
        {
                // One plug-in context is created per request and shared by all plug-ins that run
                // before the call.
                tab.println("\t\t");
                tab.println("\t\tLoadtestPluginContext urlPluginBeforeCallContext"+uniqueNumber+" = new LoadtestPluginContext(prxVersion, prxCharEncoding, this, threadNumber, socketPool, cookieHandler, testURL, threadStep);");
        }
        for (int j = 0; j < pluginsWithUrlScopeBeforeURLexecution.length; j++)
        {
            tab.println("\t\t");
            tab.println("\t\t// execute plug-in #" + pluginsWithUrlScopeBeforeURLexecution[j].getPluginNr() + " before url call");

            //log
            tab.println("\t\tlog(\">>> execute plug-in #" + pluginsWithUrlScopeBeforeURLexecution[j].getPluginNr() + ": " + pluginsWithUrlScopeBeforeURLexecution[j].getPluginClassName() + "\");");

            //synchronized for pure and user specific pure as scopes
            String identSyncOffset = "";
            // Construct scopes 1 and 2 share one plug-in object, so its use is wrapped in a
            // synchronized block. The block is closed further down under the same condition, and
            // both conditions must stay identical.
            if (pluginsWithUrlScopeBeforeURLexecution[j].getConstructScope() == 1 ||
                    pluginsWithUrlScopeBeforeURLexecution[j].getConstructScope() == 2)
            {
                tab.println("\t\tsynchronized (" + getLoadTestPluginObjectName(pluginsWithUrlScopeBeforeURLexecution[j]) + ")");
                tab.println("\t\t{");
                identSyncOffset = "\t";
            }

            //input plugin parameters (stored in variables)
            ProxySnifferVarAssignerLoadtestPlugin[] inputParamAssigners = varHandler.getLoadtestPluginVarAssigners(pluginsWithUrlScopeBeforeURLexecution[j].getUniqueKey());
            // Input parameters are set before execute, and output variables are read after it,
            // inside the same synchronized block.
            for (int k = 0;k<inputParamAssigners.length; k++)
                    tab.println("\t\t" + identSyncOffset + "((GenericPluginInterface) "+getLoadTestPluginObjectName(pluginsWithUrlScopeBeforeURLexecution[j])+").setInputParameter("+ inputParamAssigners[k].getInputParamNr()+", "+ inputParamAssigners[k].getVarName()+");"+"\t\t// set plug-in input parameter");

            //execute plugin
            tab.println("\t\t" + identSyncOffset + "((GenericPluginInterface) "+getLoadTestPluginObjectName(pluginsWithUrlScopeBeforeURLexecution[j])+").execute(urlPluginBeforeCallContext"+uniqueNumber+");"+"\t\t\t"+"// execute plug-in");

            //log for loadtest plugin
            tab.println("\t\t" + identSyncOffset + "if (((GenericPluginInterface) "+getLoadTestPluginObjectName(pluginsWithUrlScopeBeforeURLexecution[j])+").getLogVector() != null)"+"\t\t\t"+"// dump plug-in log");
            tab.println("\t\t\t" + identSyncOffset + "log(((GenericPluginInterface) "+getLoadTestPluginObjectName(pluginsWithUrlScopeBeforeURLexecution[j])+").getLogVector().getLog());");

            //get result (stored in variables)
            ProxySnifferVarExtractorLoadtestPlugin[] outputParamExtractors = varHandler.getLoadtestPluginVarExtractors(pluginsWithUrlScopeBeforeURLexecution[j].getUniqueKey());
            for (int k = 0;k<outputParamExtractors.length; k++)
            {
                tab.println("\t\t" + identSyncOffset + "" + outputParamExtractors[k].getVarName()+" = (String) ((GenericPluginInterface) " + getLoadTestPluginObjectName(pluginsWithUrlScopeBeforeURLexecution[j]) + ").getOutputParameter(" + outputParamExtractors[k].getOutputParameterNr() + ");" + "\t\t" + "// get plug-in output parameter");
                tab.println("\t\t" + identSyncOffset + "log(\"<<< "+outputParamExtractors[k].getVarName()+" = \" + "+outputParamExtractors[k].getVarName()+");");
            }

            // Continue and break flags are honoured only when the request sits inside an inner
            // loop. The return true leaves this request's method without executing the URL.
            if (innerLoopStack.getInnerLoopStack().size()>0)
            {
                tab.println("\t\t" + identSyncOffset + "if (urlPluginBeforeCallContext" + uniqueNumber + ".getContinueInnerLoopFlag() == true)");
                tab.println("\t\t" + identSyncOffset + "{");
                tab.println("\t\t\t" + identSyncOffset + "log(\"   - continue of inner loop\");");
                tab.println("\t\t\t" + identSyncOffset + "innerLoopContext.setContinueLoopFlag(true);");
                tab.println("\t\t\t" + identSyncOffset + "return true;");
                tab.println("\t\t" + identSyncOffset + "}");

                tab.println("\t\t" + identSyncOffset + "if (urlPluginBeforeCallContext" + uniqueNumber + ".getBreakInnerLoopFlag() == true)");
                tab.println("\t\t" + identSyncOffset + "{");
                tab.println("\t\t\t" + identSyncOffset + "log(\"   - break of inner loop\");");
                tab.println("\t\t\t" + identSyncOffset + "innerLoopContext.setBreakLoopFlag(true);");
                tab.println("\t\t\t" + identSyncOffset + "return true;");
                tab.println("\t\t" + identSyncOffset + "}");
            }

            //close synchronized block
            if (pluginsWithUrlScopeBeforeURLexecution[j].getConstructScope()== 1 ||
                    pluginsWithUrlScopeBeforeURLexecution[j].getConstructScope()== 2)
                tab.println("\t\t}");
        }

        //check conditions for break of inner loop
        writeHttpRequestBreakInnerLoopConditionsBeforeHttpRequest(tab, 2, cache, selectedNumber, testNumber, uniqueNumber, rec, varSourceHandler, varHandler);

        //write request content to log in debug mode
        if (httpRequest.getContentLength()>0)
            if (httpPostWithMultipartFormData==false)
            {
                // The request body is dumped only in debug mode. Multipart bodies are never
                // dumped, and binary bodies are decoded only when a default protobuf request
                // context is configured.
                tab.println("\t\tif (debugLoops)");
                tab.println("\t\t{");
                tab.println("\t\t\tif (Lib.isAsciiContent(testURL.getRequestContent(), 256))");
                tab.println("\t\t\t\tlog(\">>> \" + new String(testURL.getRequestContent()));");
                tab.println("\t\t\telse");
                if (httpRequest.getProtobufDefaultDesciptionFile().length()>0 && httpRequest.getProtobufDefaultMessageTypeName().length()>0)
                  tab.println("\t\t\t\tlogProtobufRequest(testURL);");
                else
                  tab.println("\t\t\t\tlog(\">>> [binary data]\");");
                tab.println("\t\t}");
            }
            else
            {
                tab.println("\t\tif (debugLoops)");
                tab.println("\t\t\tlog(\">>> [multipart data]\");");
            }

        // For non-executable URLs this opens a block comment that writeHttpResponse closes with
        // commentBlockEnd. The execute call and all response handling are therefore commented out
        // together. For executable URLs both markers are empty strings and only blank lines are
        // printed.
        tab.println(commentBlockStart);

        // A synchronous request executes at once and its response code is written straight out. A
        // parallel request is only queued. Its response code is written into the Tab's memory, and
        // threadStep is advanced by the generated code here instead.
        if (httpRequest.getExecuteAsParallelThread() == false)
        {
            tab.println("\t\ttestURL.execute(performanceData);");

            // clear some strings, which are only necessary until here
            tab.println("\t\trequestHeader" + uniqueNumber + " = null;"+"\t\t"+"// support garbage collector to reduce memory");
            // The request strings are released once the request has been handed over; the byte
            // variable is released only when it was declared.
            if (httpRequest.getContentLength()>0)
            {
                tab.println("\t\trequestContent"+uniqueNumber+" = null;"+"\t\t"+"// support garbage collector to reduce memory");
                if (useBinaryContent==true)
                    tab.println("\t\trequestContentBinary"+uniqueNumber+" = null;"+"\t\t"+"// support garbage collector to reduce memory");
            }

            writeHttpResponse(tab, uniqueNumber, pluginsWithUrlScopeAfterURLexecution, commentBlockEnd, cache, selectedNumber, testNumber, rec, itemNumber, varSourceHandler, varHandler, transactionHandler);
        }
        else
        {
            // execute in parallel thread
            tab.println("\t\tpageThreadHandler.insertInExecutionQueue(testURL, threadStep);");

            // clear some strings, which are only necessary until here
            tab.println("\t\trequestHeader" + uniqueNumber + " = null;"+"\t\t"+"// support garbage collector to reduce memory");
            if (httpRequest.getContentLength()>0)
            {
                tab.println("\t\trequestContent"+uniqueNumber+" = null;"+"\t\t"+"// support garbage collector to reduce memory");
                if (useBinaryContent==true) tab.println("\t\trequestContentBinary"+uniqueNumber+" = null;"+"\t\t"+"// support garbage collector to reduce memory");
            }

            // Only the parallel branch advances threadStep in the generated code.
            tab.println("\t\tthreadStep = threadStep + 1;");

            //response handling code is written to memory
            tab.setWriteInMemory(true);
            // setWriteInMemory must bracket writeHttpResponse exactly. If it were left on, all
            // later output for this request would be diverted into memory.
            writeHttpResponse(tab, uniqueNumber, pluginsWithUrlScopeAfterURLexecution, commentBlockEnd, cache, selectedNumber, testNumber, rec, itemNumber, varSourceHandler, varHandler, transactionHandler);
            tab.setWriteInMemory(false);
        }

        return tab;
    }
}
