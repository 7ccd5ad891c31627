package syteto.generator;

import syteto.proxysniffer.HttpContentTest;
import syteto.proxysniffer.HttpResponse;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferTransaction;
import syteto.proxysniffer.ProxySnifferTransactionHandler;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarAssignerLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarExtractorAmfDataByTreeKey;
import syteto.proxysniffer.ProxySnifferVarExtractorContentTokenPattern;
import syteto.proxysniffer.ProxySnifferVarExtractorDataInstance;
import syteto.proxysniffer.ProxySnifferVarExtractorFormAction;
import syteto.proxysniffer.ProxySnifferVarExtractorFormItem;
import syteto.proxysniffer.ProxySnifferVarExtractorFormTarget;
import syteto.proxysniffer.ProxySnifferVarExtractorHttpStatusCode;
import syteto.proxysniffer.ProxySnifferVarExtractorJsessionId;
import syteto.proxysniffer.ProxySnifferVarExtractorLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarExtractorProtobuf;
import syteto.proxysniffer.ProxySnifferVarExtractorRedirectionHostOrFilePath;
import syteto.proxysniffer.ProxySnifferVarExtractorRedirectionPattern;
import syteto.proxysniffer.ProxySnifferVarExtractorResponseContent;
import syteto.proxysniffer.ProxySnifferVarExtractorResponseHeader;
import syteto.proxysniffer.ProxySnifferVarExtractorTextLinePattern;
import syteto.proxysniffer.ProxySnifferVarExtractorUniqueHyperlink;
import syteto.proxysniffer.ProxySnifferVarExtractorUrlRedirection;
import syteto.proxysniffer.ProxySnifferVarExtractorXml;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceDataInstance;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarSourceInlineScript;
import syteto.proxysniffer.ProxySnifferVarSourceLoadtestPlugin;
import syteto.utils.HtmlHeaderCookieExtractor;
import syteto.utils.Lib;
import syteto.utils.TextLineTokenExtractorItem;
import syteto.webadmininterface.DisplayListCache;
import java.io.IOException;
import java.util.Vector;

/**
 * Writes the Java source of a load test program. Every generated line is printed through Tab, and
 * a leading "\t\t" places it inside a method body of the generated class.
 */
public class CreateLoadtestProgram
{
  /**
   * Only its size is read in writeHttpResponse, to decide whether inner loop continue/break code
   * is written. It starts as null and must be set before that method is called.
   */
  private InnerLoopStack innerLoopStack = null;


  /**
   * Writes all generated code that follows one recorded URL call, in this order: result log, HTML
   * header cookies and mode 1 break conditions. Then come response verification, variable
   * extraction, user transactions and the passed/failed update. Last come inline scripts, the
   * outer loop end trigger, the plug-in pass and mode 2 break conditions. contentTestAlgo must be
   * 0, 1 or 2, and the failure action must be 1 or 2; otherwise an IOException is thrown while
   * writing. Generated failure paths end with endOfExecuteLoop(false, ...) and return false.
   */
  private void writeHttpResponse(Tab out, String recordedUrlVarSourcePostfix, ProxySnifferVarSourceLoadtestPlugin[] plugin, String outerLoopEndTrigger, DisplayListCache displayListCache, int loopCounter, int testCounter, ProxyDataRecord requestData, int contentTestAlgo, ProxySnifferVarSourceHandler varSources, ProxySnifferVarHandler vars, ProxySnifferTransactionHandler transactions) throws IOException
   {
     out.println("\t\tlog(\"   \" + testURL.getShortResultText());");    
     if (plugin.length > 0)
      out.println("\t\t");    
     // The context variable is declared only when plug-ins exist, because only plug-in code refers
     // to it. All later failure branches use this name, so it must be written before them. The
     // postfix makes the name unique per URL.
     if (plugin.length > 0)  
       out.println("\t\tLoadtestPluginContext urlPluginContext"+recordedUrlVarSourcePostfix+" = new LoadtestPluginContext(prxVersion, prxCharEncoding, this, threadNumber, socketPool, cookieHandler, testURL, threadStep);");  

     // check for HTML header cookies
     
     ProxyDataRecord            responseRecord = null;
     HttpContentTest            contentTest = null;
     
     // requestData holds both the request and the recorded response. responseRecord and
     // responseMsg are only other names for the same object.
     responseRecord = requestData;
     responseRecord.getHttpRequest();
     HttpResponse response = responseRecord.getHttpResponse();
     ProxyDataRecord responseMsg = responseRecord;
     contentTest = responseMsg.getHttpContentTest();
     boolean doCheckForCookies = false;
     // The scan for HTML header cookies runs only on non-empty content. A content type of exactly
     // TEXT/HTML, in any case, is scanned directly. Other declared types starting with "IMAGE",
     // matched case-sensitively, are skipped, and everything else goes through the heuristic HTML
     // test. A missing content type also uses the heuristic.
     if (response.getContentLength() > 0)
     {
       if (response.getContentType() != null)
       {
         doCheckForCookies = response.getContentType().equalsIgnoreCase("TEXT/HTML");
         if (!doCheckForCookies)
         {
           if (!response.getContentType().startsWith("IMAGE"))                                 // avoid heuristic analysis for any IMAGE type
             doCheckForCookies = Lib.isHeuristicHtmlContent(response.getDecompressedContent());
         }  
       }
       else  
         doCheckForCookies = Lib.isHeuristicHtmlContent(response.getDecompressedContent());
     } 
     // The extraction call is written only if the recorded response had header cookies within the
     // first MAX_HTML_HEADER_LINES trimmed lines. Recorded responses without them produce no
     // runtime extraction.
     if (doCheckForCookies)
       if (HtmlHeaderCookieExtractor.hasHtmlHeaderCookies(response.getTrimmedContentStringVector(HtmlHeaderCookieExtractor.MAX_HTML_HEADER_LINES, true)))
         out.println("\t\tHtmlHeaderCookieExtractor.extractAndSetCookies(testURL, cookieHandler, debugCookies, this);\t\t// extract and set HTML header cookies");

     // Mode 1 writes the break conditions directly after the request, before verification. Mode 2,
     // at the end of the method, writes them after the plug-in pass.
     writeHttpRequestBreakInnerLoopConditionsAfterHttpRequest(out, 1, displayListCache, loopCounter, testCounter, recordedUrlVarSourcePostfix, requestData, varSources, vars);
     out.println();  
 
     // The verification summary is one generated comment line built from several print calls. Only
     // the println with the recorded size ends it.
     out.print("\t\t// verify response: ");
      
     out.print("status code = ");
     // An empty status code list disables the check here. The same empty list makes the generated
     // call pass null instead of an int array.
     if (contentTest.getTestHttpStatusCodeList().size() == 0)            // no status code verification ?
       out.print("[verification disabled]");
     else
     {
       for (int i = 0; i < contentTest.getTestHttpStatusCodeList().size(); i++)
       {
         if (i > 0)
           out.print(" or ");
         int statusCode = ((Integer) contentTest.getTestHttpStatusCodeList().get(i)).intValue();
         out.print(""+statusCode);
       }
     }
       
     out.print(", content type = ");
     if ((contentTest.getTestMimeType() == null) || (contentTest.getTestMimeType().length() == 0))
       out.print("[verification disabled]");
     else
       out.print("\""+contentTest.getTestMimeType()+"\"");  

     out.print(", header text fragment = ");
     if ((contentTest.getTestResponseHeaderTextFragment() == null) || (contentTest.getTestResponseHeaderTextFragment().length() == 0))
       out.print("[verification disabled]");
     else
       out.print("\""+contentTest.getTestResponseHeaderTextFragment()+"\"");

     out.println(", recorded content size = "+response.getContentLength());


     // The MIME type is converted for use inside a Java string literal, and inline variable
     // patterns are then replaced. Replacement repeats until a pass replaces nothing, so a pattern
     // brought in by one pass is expanded in the next. It stays null when the test is disabled,
     // and the generated call then passes null.
     String mimeType = null;
     if ((contentTest.getTestMimeType() != null) && (contentTest.getTestMimeType().length() > 0))
     {
       mimeType = StringToJava.convert(contentTest.getTestMimeType());   

       // replace inline variables
       boolean varReplacementDone = true;
       ProxySnifferVar[] allVars = vars.getVars();
       while (varReplacementDone)
       {
         ReplaceVarPattern result = new ReplaceVarPattern(mimeType, allVars);
         mimeType = result.getResult();
         varReplacementDone = result.varReplaced();
       }
     }
       
     // Same conversion and repeated variable replacement as for the MIME type. It stays null when
     // no fragment is configured.
     String responseHeaderTextFragment = null;
     if ((contentTest.getTestResponseHeaderTextFragment() != null) && (contentTest.getTestResponseHeaderTextFragment().length() > 0))
     {
       responseHeaderTextFragment = StringToJava.convert(contentTest.getTestResponseHeaderTextFragment());
       
       // replace inline variables
       boolean varReplacementDone = true;
       ProxySnifferVar[] allVars = vars.getVars();
       while (varReplacementDone)
       {
         ReplaceVarPattern result = new ReplaceVarPattern(responseHeaderTextFragment, allVars);
         responseHeaderTextFragment = result.getResult();
         varReplacementDone = result.varReplaced();
       }
     }
       
     int                   algo = 3;                                            // 1 = search text, 2 = check size, 3 = no content check
     int                   sizeDeviation = 5;                                   // default value
     long                  testContentSize = response.getContentLength();       // = recorded response size as default
     String                testContentSizeVariable = null;                      // only set if VAR has to be used instead of fixed value
        
     // Case 0 takes method, deviation, size and size variable from the content test. Case 1 forces
     // a size check of ±5% against the recorded response length and ignores the configured size.
     // Case 2 drops content checking and leaves only status, type and header checks. With case 1
     // and a recorded length of 2000, the generated comment reads "check size +/- 5%, defined
     // content size = 2000".
     switch (contentTestAlgo)
     {
       case 0:                                    algo = contentTest.getTestMethod(); 
                                                  sizeDeviation = contentTest.getTestSizeDeviation();
                                                  testContentSize = contentTest.getTestSizeSize();
                                                  testContentSizeVariable = contentTest.getTestSizeVarName();
                                                  break;
       case 1:                                    algo = 2;
                                                  sizeDeviation = 5;
                                                  testContentSize = response.getContentLength();                 // NOTE: here we don't use contentTest.getTestSizeSize() --> we use the recorded response size
                                                  testContentSizeVariable = null;
                                                  break;
       case 2:                                    algo = 3;                                                      // --> ignore size and do just a test of the status codes
                                                  break;
       default:                                   throw new IOException("Internal Proxy Sniffer Error: invalid contentTestAlgorithm == "+contentTestAlgo);          
     }
     switch (algo)
     {                               
       case 1:                                             out.println("\t\t// content test algorithm: search text");
                                                           break;
       case 2:                                             out.print("\t\t// content test algorithm: check size +/- "+sizeDeviation+"%, defined content size = ");
                                                           if (testContentSizeVariable != null)
                                                             out.println("{$"+testContentSizeVariable+"}");
                                                           else  
                                                             out.println(""+testContentSize);
                                                           break;
       case 3:                                             out.println("\t\t// content test algorithm: none - no content check");
                                                           break;
       default:                                            break;
     }

     // The generated call's arguments are, in order: status code array or null, MIME type or null,
     // header fragment or null, then the tail that depends on the algorithm.
     out.print("\t\turlCallPassed = httpResponseOk(testURL, threadStep, ");
     if (contentTest.getTestHttpStatusCodeList().size() > 0)     // create array check string --> already sorted
     { 
       out.print("new int[] {");
       
       // toArray with an Integer[] requires every list element to be an Integer. Any other element
       // type raises ArrayStoreException here, as the cast at the summary loop would.
       Integer[] array = (Integer[]) contentTest.getTestHttpStatusCodeList().toArray(new Integer[0]);
       for (int j = 0; j < array.length; j++)
       {
         if (j > 0)
           out.print(",");
         out.print(""+array[j].intValue());  
       }    
       
       out.print("}, ");  
     }
     else
       out.print("null, ");

     
     if (mimeType != null)
       out.print("\""+mimeType+"\", ");  
     else
       out.print("null, ");  

     if (responseHeaderTextFragment != null)
       out.print("\""+responseHeaderTextFragment+"\", ");  
     else
       out.print("null, ");  


     // Algorithm 1 passes the search text. If a second text is configured, it passes an "OR" or
     // "AND" operator and that second text after it. Without a first test string, the recorded
     // content length is passed instead. Algorithm 2 passes size and deviation, and algorithm 3
     // passes null.
     switch (algo)
     {
       case 1:                                                 if (contentTest.getTestString() == null)
                                                                 out.print(response.getContentLength()+");");
                                                               else
                                                               { 
                                                                 String testString = StringToJava.convert(contentTest.getTestString());
                                                                 boolean varReplacementDone = true;
                                                                 ProxySnifferVar[] allVars = vars.getVars();
                                                                 while (varReplacementDone)
                                                                 {
                                                                   ReplaceVarPattern result = new ReplaceVarPattern(testString, allVars);
                                                                   testString = result.getResult();
                                                                   varReplacementDone = result.varReplaced();
                                                                 }
                                                                   
                                                                 out.print("\""+testString+"\""); 
                                                                 // getTestString2 is dereferenced without a null
                                                                 // check, so a content test with a first search text
                                                                 // must also carry a second one, even if empty.
                                                                 // Operator 1 means OR and 2 means AND. Any other
                                                                 // operator stops generation with a RuntimeException.
                                                                 if (contentTest.getTestString2().length() > 0) 
                                                                 { 
                                                                   switch (contentTest.getTestStringOp1())
                                                                   {
                                                                     case 1:  out.print(", \"OR\", "); break;
                                                                     case 2:  out.print(", \"AND\", "); break;
                                                                     default: throw new RuntimeException("*** internal error in CreateLoadtestProgram() / invalid operator of two test strings ***");
                                                                   }
                                                                   String testString2 = StringToJava.convert(contentTest.getTestString2());
                                                                   varReplacementDone = true;
                                                                   while (varReplacementDone)
                                                                   {
                                                                     ReplaceVarPattern result = new ReplaceVarPattern(testString2, allVars);
                                                                     testString2 = result.getResult();
                                                                     varReplacementDone = result.varReplaced();
                                                                   }
                                                                   out.print("\""+testString2+"\""); 
                                                                 } 
                                                                 out.print(");");
                                                               }
                                                               break;
       case 2:                                                 if (testContentSizeVariable == null)
                                                                 out.print(testContentSize+", "+sizeDeviation+");");
                                                               else  
                                                               {
                                                                 // The size comes from the named variable at run
                                                                 // time. Long.valueOf throws NumberFormatException if
                                                                 // that variable does not hold a decimal number.
                                                                 out.print("Long.valueOf("+testContentSizeVariable+").longValue(), "+sizeDeviation+");");
                                                               }
                                                               break;
       case 3:                                                 out.print("null);");
                                                               break;
       // This is reached only when contentTestAlgo is 0 and the configured test method is not 1, 2
       // or 3.
       default:                                                throw new IOException("Internal Error: contentTestAlgorithm = "+contentTestAlgo); 
     } 
     out.println("\t\t// Test ["+testCounter+"] <- Index "+testCounter);
     
     out.println("\t\tif (!urlCallPassed)");     
     out.println("\t\t{");     
     // The failure action decides what the generated failure block does: 2 aborts the loop, and 1
     // logs the failure and goes on. Any other value stops generation.
     if ((contentTest.getFailureAction() != 1) && (contentTest.getFailureAction() != 2))
       throw new IOException("Internal Proxy Sniffer Error: contentTest.getFailureAction() = "+contentTest.getFailureAction());
     // The abort branch returns before the final plug-in pass, so the plug-ins are written here as
     // well, with setUrlPassed(false). Otherwise they would never see a failed URL.
     if (contentTest.getFailureAction() == 2)            // abort current loop
     {
       out.println("\t\t\t// failure - dump wrong content to thread log and abort current loop");

       out.println("\t\t\tterminateFailedUser(testURL);\t\t// set the user to be terminated at end of loop ? - only performed if the URL call has marked before to support that !");  

       // execute plug-ins

       for (int i = 0; i < plugin.length; i++)
       {
         if (i == 0)
           out.println("\t\t");
   
         out.println("\t\t\t// execute plug-in #"+plugin[i].getPluginNr()+" after url call");
   
         out.println("\t\t\turlPluginContext"+recordedUrlVarSourcePostfix+".setUrlPassed(false);");
           
         out.println("\t\t\tlog(\">>> execute plug-in #"+plugin[i].getPluginNr()+": "+plugin[i].getPluginClassName()+"\");"); 

         String leer = "";
           
         // For construct scopes 1 and 2, the plug-in calls are wrapped in a synchronized block on
         // the plug-in object. Threads sharing that object then run its input, execute and output
         // sequence one at a time. leer adds one tab of indentation inside that block.
         if ((plugin[i].getConstructScope() == 1) || (plugin[i].getConstructScope() == 2))
         {
           out.println("\t\t\tsynchronized ("+getLoadTestPluginObjectName(plugin[i])+")");
           out.println("\t\t\t{");
           leer = "\t";
         }
       
         // Input parameters are set before execute and output parameters are read after it. This
         // order is required, because execute works on the inputs and produces the outputs.
         ProxySnifferVarAssignerLoadtestPlugin[] pluginVarAssigner = vars.getLoadtestPluginVarAssigners(plugin[i].getUniqueKey());
         for (int j = 0; j < pluginVarAssigner.length; j++)
           out.println("\t\t\t"+leer+"((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").setInputParameter("+pluginVarAssigner[j].getInputParamNr()+", "+pluginVarAssigner[j].getVarName()+");\t\t// set plug-in input parameter");    
   
         out.println("\t\t\t"+leer+"((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").execute(urlPluginContext"+recordedUrlVarSourcePostfix+");"+"\t\t\t// execute plug-in");

         out.println("\t\t\t"+leer+"if (((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").getLogVector() != null)"+"\t\t\t// dump plug-in log");
         out.println("\t\t\t\t"+leer+"log(((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").getLogVector().getLog());"); 
   
     
         ProxySnifferVarExtractorLoadtestPlugin[] pluginVarExtractor = vars.getLoadtestPluginVarExtractors(plugin[i].getUniqueKey());
         for (int j = 0; j < pluginVarExtractor.length; j++)
         {
           out.println("\t\t\t"+leer+pluginVarExtractor[j].getVarName()+" = (String) ((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").getOutputParameter("+pluginVarExtractor[j].getOutputParameterNr()+");"+"\t\t// get plug-in output parameter");    
           out.println("\t\t\t"+leer+"log(\"<<< "+pluginVarExtractor[j].getVarName()+" = \" + "+pluginVarExtractor[j].getVarName()+");");
         }
         
         if ((plugin[i].getConstructScope() == 1) || (plugin[i].getConstructScope() == 2))
           out.println("\t\t\t}");
         out.println("\t\t");
       }
   
   
       out.println("\t\t\tendOfExecuteLoop(false, testURL, threadStep, loopPluginContext);");

       out.println("\t\t\treturn false;");
     }
     // On continue, the failure does not end the loop. Pending transactions are marked defective
     // and the URL is logged, and generation then goes on with variable extraction.
     if (contentTest.getFailureAction() == 1)            // continue current loop
     {
       out.println("\t\t\t// failure but continue current loop: mark pending transactions as defective and dump URL content to thread log");
       out.println("\t\t\ttransactionHandler.setPendingTransactionsAsDefective();");
       out.println("\t\t\tlog(testURL);");
     } 
     out.println("\t\t}");  
     // Content of passed calls is logged only when debugContent is set at run time. Failed calls
     // were already logged in the failure block.
     out.println("\t\tif (debugContent && urlCallPassed)");  
     out.println("\t\t\tlog(testURL);");  

        
     // extract var 
      
     ProxySnifferVarSourceDataInstance urlVarSource = varSources.getRecordedUrlVarSource(requestData.getId());
     ProxySnifferVar[]                 extractVars = null;
     ProxySnifferVarExtractorDataInstance[] varExtractor = null;
     
     // Extraction code is written only if a variable source exists for this recorded request id.
     // Otherwise no parser or extraction code is generated for this URL.
     if (urlVarSource != null)
     {
       vars.selectVarsAndExtractors(urlVarSource.getUniqueKey());
       
       extractVars = vars.getSelectedVars();
       varExtractor = vars.getSelectedVarExtractors();


       boolean doUseContentToken = false;
       boolean doUseTextLineExtractor = false;
       boolean doUseHtmlContentParser = false;
       boolean doUseXmlContentParser = false;
       boolean doUseXmlContentParserWithJsonData = false;
       boolean doUseProtobufContentParser = false;
       boolean doUseProtobufDelimitedData = false;
       boolean doUseAmfData = false;
       String protobufDesciptionFile = null;
       String protobufMessageTypeName = null;
       Vector textLineExtractorPattern = new Vector();
       Vector contentTokenPattern = new Vector();
          
       // The first pass only decides which parsers the generated code must build, so each parser
       // is created once however many variables use it. extractVars and varExtractor are parallel
       // arrays: entry i of one belongs to entry i of the other. Types 26 and 27 need no parser.
       // Type 50 needs the HTML parser only when its extract source is 2. Any type not listed
       // falls back to the HTML parser.
       for (int i = 0; i < extractVars.length; i++)
       {
         switch (varExtractor[i].getExtractorType())                                                                                              // setup extractor if needed
         { 
           case 26:                                                            // http status code
                break;
           case 21:                                                            // use variable extractor tool?
                textLineExtractorPattern.addElement(varExtractor[i]);
                doUseTextLineExtractor = true;
                break;
           case 23:                                                            // use XML parser?
                doUseXmlContentParser = true;
                if (((ProxySnifferVarExtractorXml) varExtractor[i]).doExtractFromJsonData())  // no direct XML parsing --> only apply on JSON --> convert JSON to XML 
                  doUseXmlContentParserWithJsonData = true;
                break;
           // Only one protobuf parser is generated per URL. If several protobuf extractors exist,
           // the description file, message type and delimited setting of the last one are used for
           // all of them.
           case 28:                                                            // use dynamic G-Protobuf parser?
                doUseProtobufContentParser = true;
                ProxySnifferVarExtractorProtobuf protobufExtractor = (ProxySnifferVarExtractorProtobuf) varExtractor[i];
                protobufDesciptionFile = protobufExtractor.getProtobufDesciptionFile();
                protobufMessageTypeName = protobufExtractor.getProtobufMessageTypeName();
                doUseProtobufDelimitedData = protobufExtractor.getDelimitedAlgorithm() != 0;
                break;
           case 27:                                                            // response content
                break;
           case 20:                                                            // use HTML parser?
                doUseHtmlContentParser = true;
                break;
           case 50:                                                            // use HTML parser or external HTML parser?
                ProxySnifferVarExtractorJsessionId jsessionidExtractor = (ProxySnifferVarExtractorJsessionId) varExtractor[i];
                if (jsessionidExtractor.getExtractSource() == 2)
                  doUseHtmlContentParser = true;
                break;
           case 211:                                                           // use content token extractor?
                contentTokenPattern.addElement(varExtractor[i]);
                doUseContentToken = true;
                break;
           case 60:                                                            // use AMF parser?
                doUseAmfData = true;
                break;
           default:                                                            // other by default: use HTML parser
                doUseHtmlContentParser = true;
                break;
         }
       }
       
       out.println();    
       out.println("\t\t// extract variable(s) from response");    
       
       // Parsers are created before any variable is extracted. XML and protobuf parse errors abort
       // the loop at once, with a failure record and the plug-in pass, because no variable from
       // that parser could be read.
       if (doUseHtmlContentParser)
         out.println("\t\thtmlContentParser = new HtmlContentParser(testURL, this);");  
       if (doUseXmlContentParser)
       {
         out.println("\t\ttry");
         out.println("\t\t{");
         // With JSON data, the response text is converted to XML with Lib.convertJsonToXml first,
         // and XML path extraction then works on that XML.
         if (doUseXmlContentParserWithJsonData)    // no direct XML parsing --> only apply on JSON --> convert JSON to XML  
           out.println("\t\t\txmlContentParser = new XmlContentParser(Lib.convertJsonToXml(testURL.getContentString()), this);");  
         else  
           out.println("\t\t\txmlContentParser = new XmlContentParser(testURL, this);");  
         out.println("\t\t}");
         out.println("\t\tcatch (Exception e)");
         out.println("\t\t{"); 
         out.println("\t\t\t// failure - dump wrong response content and abort current outer loop - after that start next loop");
         out.println("\t\t\tString errorText = \"*** error: malformed XML or JSON data - unable to parse received response content\";");
         out.println("\t\t\tlog(errorText);");
         out.println("\t\t\tthreadStep = performanceData.setFailed(threadStep, HttpTestURL.STATUS_TYPE_USER_SPECIFIC_TEST_FAILED, errorText, testURL, this);");
         
         // execute plug-ins

         for (int i = 0; i < plugin.length; i++)
         {
           out.println("\t\t");
     
           out.println("\t\t\t// execute plug-in #"+plugin[i].getPluginNr()+" after url call");
     
           out.println("\t\t\turlPluginContext"+recordedUrlVarSourcePostfix+".setUrlPassed(false);");
             
           out.println("\t\t\tlog(\">>> execute plug-in #"+plugin[i].getPluginNr()+": "+plugin[i].getPluginClassName()+"\");"); 
  
           String leer = "";
             
           if ((plugin[i].getConstructScope() == 1) || (plugin[i].getConstructScope() == 2))
           {
             out.println("\t\t\tsynchronized ("+getLoadTestPluginObjectName(plugin[i])+")");
             out.println("\t\t\t{");
             leer = "\t";
           }
         
           ProxySnifferVarAssignerLoadtestPlugin[] pluginVarAssigner = vars.getLoadtestPluginVarAssigners(plugin[i].getUniqueKey());
           for (int j = 0; j < pluginVarAssigner.length; j++)
             out.println("\t\t\t"+leer+"((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").setInputParameter("+pluginVarAssigner[j].getInputParamNr()+", "+pluginVarAssigner[j].getVarName()+");\t\t// set plug-in input parameter");    
     
           out.println("\t\t\t"+leer+"((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").execute(urlPluginContext"+recordedUrlVarSourcePostfix+");"+"\t\t\t// execute plug-in");

           out.println("\t\t\t"+leer+"if (((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").getLogVector() != null)"+"\t\t\t// dump plug-in log");
           out.println("\t\t\t\t"+leer+"log(((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").getLogVector().getLog());"); 
     
       
           ProxySnifferVarExtractorLoadtestPlugin[] pluginVarExtractor = vars.getLoadtestPluginVarExtractors(plugin[i].getUniqueKey());
           for (int j = 0; j < pluginVarExtractor.length; j++)
           {
             out.println("\t\t\t"+leer+pluginVarExtractor[j].getVarName()+" = (String) ((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").getOutputParameter("+pluginVarExtractor[j].getOutputParameterNr()+");"+"\t\t// get plug-in output parameter");    
             out.println("\t\t\t"+leer+"log(\"<<< "+pluginVarExtractor[j].getVarName()+" = \" + "+pluginVarExtractor[j].getVarName()+");");
           }
           
           if ((plugin[i].getConstructScope() == 1) || (plugin[i].getConstructScope() == 2))
             out.println("\t\t\t}");
         }
         out.println("\t\t");
         out.println("\t\t\tendOfExecuteLoop(false, testURL, threadStep, loopPluginContext);");
         out.println("\t\t\treturn false;");
         out.println("\t\t}"); 
       }
       if (doUseProtobufContentParser)
       {
         out.println("\t\ttry");
         out.println("\t\t{");
         // The delimited flag is written as the Java literal true or false. The description file
         // and message type are inserted without escaping.
         out.println("\t\t\tprotobufContentParser = new DynamicProtobufContentParser(\""+protobufDesciptionFile+"\", \""+protobufMessageTypeName+"\", "+doUseProtobufDelimitedData+" ,testURL.getDecompressedContent());");  
         out.println("\t\t}");
         out.println("\t\tcatch (Exception e)");
         out.println("\t\t{"); 
         out.println("\t\t\t// failure - dump wrong response content and abort current outer loop - after that start next loop");
         out.println("\t\t\tString errorText = \"*** error: malformed G-PROTOBUF data - unable to parse received response content\";");
         out.println("\t\t\tlog(errorText);");
         out.println("\t\t\tthreadStep = performanceData.setFailed(threadStep, HttpTestURL.STATUS_TYPE_USER_SPECIFIC_TEST_FAILED, errorText, testURL, this);");
         
         // execute plug-ins

         for (int i = 0; i < plugin.length; i++)
         {
           out.println("\t\t");
     
           out.println("\t\t\t// execute plug-in #"+plugin[i].getPluginNr()+" after url call");
     
           out.println("\t\t\turlPluginContext"+recordedUrlVarSourcePostfix+".setUrlPassed(false);");
             
           out.println("\t\t\tlog(\">>> execute plug-in #"+plugin[i].getPluginNr()+": "+plugin[i].getPluginClassName()+"\");"); 
  
           String leer = "";
             
           if ((plugin[i].getConstructScope() == 1) || (plugin[i].getConstructScope() == 2))
           {
             out.println("\t\t\tsynchronized ("+getLoadTestPluginObjectName(plugin[i])+")");
             out.println("\t\t\t{");
             leer = "\t";
           }
         
           ProxySnifferVarAssignerLoadtestPlugin[] pluginVarAssigner = vars.getLoadtestPluginVarAssigners(plugin[i].getUniqueKey());
           for (int j = 0; j < pluginVarAssigner.length; j++)
             out.println("\t\t\t"+leer+"((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").setInputParameter("+pluginVarAssigner[j].getInputParamNr()+", "+pluginVarAssigner[j].getVarName()+");\t\t// set plug-in input parameter");    
     
           out.println("\t\t\t"+leer+"((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").execute(urlPluginContext"+recordedUrlVarSourcePostfix+");"+"\t\t\t// execute plug-in");

           out.println("\t\t\t"+leer+"if (((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").getLogVector() != null)"+"\t\t\t// dump plug-in log");
           out.println("\t\t\t\t"+leer+"log(((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").getLogVector().getLog());"); 
     
       
           ProxySnifferVarExtractorLoadtestPlugin[] pluginVarExtractor = vars.getLoadtestPluginVarExtractors(plugin[i].getUniqueKey());
           for (int j = 0; j < pluginVarExtractor.length; j++)
           {
             out.println("\t\t\t"+leer+pluginVarExtractor[j].getVarName()+" = (String) ((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").getOutputParameter("+pluginVarExtractor[j].getOutputParameterNr()+");"+"\t\t// get plug-in output parameter");    
             out.println("\t\t\t"+leer+"log(\"<<< "+pluginVarExtractor[j].getVarName()+" = \" + "+pluginVarExtractor[j].getVarName()+");");
           }
           
           if ((plugin[i].getConstructScope() == 1) || (plugin[i].getConstructScope() == 2))
             out.println("\t\t\t}");
         }
         out.println("\t\t");
         out.println("\t\t\tendOfExecuteLoop(false, testURL, threadStep, loopPluginContext);");
         out.println("\t\t\treturn false;");
         out.println("\t\t}"); 
       }
       if (doUseTextLineExtractor)
         out.println("\t\ttextLineTokenExtractor = new TextLineTokenExtractor(testURL.getTrimmedContentStringVector());");
       // Text line items are numbered from 1 in the order the first pass collected them. The
       // second pass raises lineCount at each type 21 variable in the same order over extractVars,
       // so variable k reads item k. If either loop is reordered, variables read the wrong item.
       // The postfix keeps item names unique when several URLs are written into the same scope.
       for (int i = 0; i < textLineExtractorPattern.size(); i++)
       {
         ProxySnifferVarExtractorTextLinePattern varExtractorData = (ProxySnifferVarExtractorTextLinePattern) textLineExtractorPattern.elementAt(i);    
         out.println();
         out.println("\t\t// setup var extractor for '"+varExtractorData.getVarName()+"'");
         out.println("\t\tTextLineTokenExtractorItem lineTokenExtractorItem"+recordedUrlVarSourcePostfix+"_"+(i+1)+" = new TextLineTokenExtractorItem("+TextLineTokenExtractorItem.searchPatternPositionToJavaVar(varExtractorData.getSearchPatternPosition())+", \""+StringToJava.convert(varExtractorData.getSearchPattern())+"\", "+varExtractorData.getVarExtractLineOffset()+", \""+StringToJava.convert(varExtractorData.getDelimiterChars())+"\", "+varExtractorData.getTokenNumber()+");");    
         out.println("\t\ttextLineTokenExtractor.addTokenExtractorItem(lineTokenExtractorItem"+recordedUrlVarSourcePostfix+"_"+(i+1)+");");  
       }
       if (doUseTextLineExtractor)
       {    
         out.println("");    
         // extractTokens is written after all items have been added and before any variable reads
         // getResultToken, so every item is filled in one scan.
         out.println("\t\ttextLineTokenExtractor.extractTokens();");    
       }
       if (doUseContentToken)
         out.println("\t\tcontentTokenExtractor = new ContentTokenExtractor(testURL.getContentString());");  
       // Content token items follow the same numbering rule as text line items. Item k is read by
       // the k-th type 211 variable through tokenCount in the second pass.
       for (int i = 0; i < contentTokenPattern.size(); i++)
       {
         ProxySnifferVarExtractorContentTokenPattern varExtractorData = (ProxySnifferVarExtractorContentTokenPattern) contentTokenPattern.elementAt(i);    
         out.println();
         out.println("\t\t// setup var extractor for '"+varExtractorData.getVarName()+"'");
         out.println("\t\tContentTokenExtractorItem contentTokenExtractorItem"+recordedUrlVarSourcePostfix+"_"+(i+1)+" = new ContentTokenExtractorItem(\""+StringToJava.convertFull(varExtractorData.getSearchPattern())+"\", \""+StringToJava.convertFull(varExtractorData.getDelimiterChars())+"\", "+varExtractorData.getTokenOffsetNumber()+");");    
         out.println("\t\tcontentTokenExtractor.addTokenExtractorItem(contentTokenExtractorItem"+recordedUrlVarSourcePostfix+"_"+(i+1)+");");  
       }
       if (doUseContentToken)
       {    
         out.println("");    
         out.println("\t\tcontentTokenExtractor.extractTokens();");    
       }
       if (doUseAmfData)
         out.println("\t\tamfResponseData = new AmfResponseData(testURL.getDecompressedContent());");    
       int lineCount = 0, tokenCount = 0;
       // Each variable gets its own try block, so a failure is handled by that variable's error
       // action alone. Earlier variables keep the values they already received.
       for (int i = 0; i < extractVars.length; i++)
       {
         out.println("\t\ttry");
         out.println("\t\t{");
         out.println("\t\t\t// extract var '"+extractVars[i].getName()+"'");
         out.print("\t\t\t"+extractVars[i].getName()+" = ");  
         switch (varExtractor[i].getExtractorType())
         { 
           case 1:                                                             // url redirection
                ProxySnifferVarExtractorUrlRedirection extractor = (ProxySnifferVarExtractorUrlRedirection) varExtractor[i];
                out.print("testURL.getRedirectLocation().getParameter(\""+extractor.getCgiParamName()+"\");"+"\t\t// recorded value = "+extractor.getRecordedValue());
                break;
           case 26:                                                            // http status code
                ProxySnifferVarExtractorHttpStatusCode extractorHttpStatusCode = (ProxySnifferVarExtractorHttpStatusCode) varExtractor[i];
                out.print("\"\" + testURL.getStatus();"+"\t\t// recorded value = "+extractorHttpStatusCode.getRecordedValue());
                break;
           case 12:                                                            // form item
                ProxySnifferVarExtractorFormItem extractor1 = (ProxySnifferVarExtractorFormItem) varExtractor[i];
                if (extractor1.useFormOption() == false)       // extract FORM value
                {
                  if (extractor1.getFormSelectorType() == 0)
                    out.print("htmlContentParser.getFormTable().getForm("+extractor1.getFormIndex()+").getFormItemValue(\""+extractor1.getFormParamName()+"\");"+"\t\t// recorded value = "+StringToJava.convertFull(extractor1.getRecordedValue()));  
                  if (extractor1.getFormSelectorType() == 1)
                    out.print("htmlContentParser.getFormTable().getForm(\""+StringToJava.convertFull(extractor1.getFormName())+"\").getFormItemValue(\""+extractor1.getFormParamName()+"\");"+"\t\t// recorded value = "+StringToJava.convertFull(extractor1.getRecordedValue()));  
                }
                else                            // extract FORM OPTION value
                {
                  if (extractor1.getFormSelectorType() == 0)
                  {
                    if (extractor1.getFormOptionExtractType() == 0)
                      out.print("htmlContentParser.getFormTable().getForm("+extractor1.getFormIndex()+").getFormItemTable().getFormItem(\""+extractor1.getFormParamName()+"\").getOptionValue("+extractor1.getFormOptionIndex()+");"+"\t\t// recorded value = "+extractor1.getRecordedValue());
                    if (extractor1.getFormOptionExtractType() == 1)
                      out.print("htmlContentParser.getFormTable().getForm("+extractor1.getFormIndex()+").getFormItemTable().getFormItem(\""+extractor1.getFormParamName()+"\").getOptionValue(\""+StringToJava.convertFull(extractor1.getFormOptionText())+"\");"+"\t\t// recorded value = "+extractor1.getRecordedValue());
                  }  
                  if (extractor1.getFormSelectorType() == 1)
                  {
                    if (extractor1.getFormOptionExtractType() == 0)
                      out.print("htmlContentParser.getFormTable().getForm(\""+StringToJava.convertFull(extractor1.getFormName())+"\").getFormItemTable().getFormItem(\""+extractor1.getFormParamName()+"\").getOptionValue("+extractor1.getFormOptionIndex()+");"+"\t\t// recorded value = "+extractor1.getRecordedValue());
                    if (extractor1.getFormOptionExtractType() == 1)
                      out.print("htmlContentParser.getFormTable().getForm(\""+StringToJava.convertFull(extractor1.getFormName())+"\").getFormItemTable().getFormItem(\""+extractor1.getFormParamName()+"\").getOptionValue(\""+StringToJava.convertFull(extractor1.getFormOptionText())+"\");"+"\t\t// recorded value = "+extractor1.getRecordedValue());
                  }    
                }
                break;
           case 20:                                                            // unique hyperlink
                ProxySnifferVarExtractorUniqueHyperlink extractor2 = (ProxySnifferVarExtractorUniqueHyperlink) varExtractor[i];
                out.print("htmlContentParser.getHyperlinkTable().getUniqueHttpCgiHyperlink(\""+extractor2.getFileAndParameterNameKey()+"\").getCgiParameter(\""+extractor2.getCgiParamName()+"\");"+"\t\t// recorded value = "+extractor2.getRecordedValue());
                break;
           case 11:                                                            // form target
                ProxySnifferVarExtractorFormTarget extractor3 = (ProxySnifferVarExtractorFormTarget) varExtractor[i];
                if (extractor3.getFormSelectorType() == 0)
                  out.print("htmlContentParser.getFormTable().getForm("+extractor3.getFormIndex()+").getTargetParam(\""+extractor3.getCgiParamName()+"\");"+"\t\t// recorded value = "+extractor3.getRecordedValue());
                if (extractor3.getFormSelectorType() == 1)
                  out.print("htmlContentParser.getFormTable().getForm(\""+StringToJava.convertFull(extractor3.getFormName())+"\").getTargetParam(\""+extractor3.getCgiParamName()+"\");"+"\t\t// recorded value = "+extractor3.getRecordedValue());
                break;
           case 10:                                                            // form action
                ProxySnifferVarExtractorFormAction extractor4 = (ProxySnifferVarExtractorFormAction) varExtractor[i];    
                if (extractor4.getFormSelectorType() == 0)
                  out.print("htmlContentParser.getFormTable().getForm("+extractor4.getFormIndex()+").getActionParam(\""+extractor4.getCgiParamName()+"\");"+"\t\t// recorded value = "+extractor4.getRecordedValue());
                if (extractor4.getFormSelectorType() == 1)
                  out.print("htmlContentParser.getFormTable().getForm(\""+StringToJava.convertFull(extractor4.getFormName())+"\").getActionParam(\""+extractor4.getCgiParamName()+"\");"+"\t\t// recorded value = "+extractor4.getRecordedValue());
                break;
           case 25:                                                            // response header
                ProxySnifferVarExtractorResponseHeader extractor5 = (ProxySnifferVarExtractorResponseHeader) varExtractor[i];      
                if (extractor5.getExtractMethod() == 1)
                  out.print("testURL.getHeaderField(\""+extractor5.getFieldName()+"\");"+"\t\t// recorded value = "+extractor5.getRecordedValue());
                if (extractor5.getExtractMethod() == 2)
                {
                  if (extractor5.getTokenTrim() == 1)
                    out.print("Lib.trimString(Lib.extractTextToken(testURL.getHeaderField(\""+extractor5.getFieldName()+"\"), "+extractor5.getTokenNumber()+", \""+StringToJava.convert(extractor5.getDelimiterChars())+"\"));"+"\t\t// recorded value = "+extractor5.getRecordedValue());
                  else
                    out.print("Lib.extractTextToken(testURL.getHeaderField(\""+extractor5.getFieldName()+"\"), "+extractor5.getTokenNumber()+", \""+StringToJava.convert(extractor5.getDelimiterChars())+"\");"+"\t\t// recorded value = "+extractor5.getRecordedValue());
                }
                break;
           case 22:                                                            // redirection pattern
                ProxySnifferVarExtractorRedirectionPattern extractor6 = (ProxySnifferVarExtractorRedirectionPattern) varExtractor[i];    
                out.print("Lib.extractTextToken(testURL.getHeaderField(\"location\"), "+extractor6.getTokenNumber()+", \""+StringToJava.convert(extractor6.getDelimiterChars())+"\");"+"\t\t// recorded value = "+extractor6.getRecordedValue());
                break;
           case 23:                                                            // XML
                ProxySnifferVarExtractorXml extractor7 = (ProxySnifferVarExtractorXml) varExtractor[i];      
                if (extractor7.getExtractMethod() == 1)
                {
                  if (extractor7.getAttributeName() == null)
                    out.print("xmlContentParser.getNodeValue(\""+StringToJava.convert(extractor7.getXmlPath())+"\", "+extractor7.getOccurrenceCount()+");"+"\t\t// recorded value = "+extractor7.getRecordedValue());
                  else
                    out.print("xmlContentParser.getAttributeValue(\""+StringToJava.convert(extractor7.getXmlPath())+"\", "+extractor7.getOccurrenceCount()+", \""+StringToJava.convert(extractor7.getAttributeName())+"\");"+"\t\t// recorded value = "+extractor7.getRecordedValue());
                }
                if (extractor7.getExtractMethod() == 2)
                {
                  if (extractor7.getAttributeName() == null)
                    out.print("xmlContentParser.getNodeValueToken(\""+StringToJava.convert(extractor7.getXmlPath())+"\", "+extractor7.getOccurrenceCount()+", "+extractor7.getTokenNumber()+", \""+StringToJava.convert(extractor7.getDelimiterChars())+"\", "+extractor7.isTokenTrim()+");"+"\t\t// recorded value = "+extractor7.getRecordedValue());
                  else
                    out.print("xmlContentParser.getAttributeValueToken(\""+StringToJava.convert(extractor7.getXmlPath())+"\", "+extractor7.getOccurrenceCount()+", \""+StringToJava.convert(extractor7.getAttributeName())+"\", "+extractor7.getTokenNumber()+", \""+StringToJava.convert(extractor7.getDelimiterChars())+"\", "+extractor7.isTokenTrim()+");"+"\t\t// recorded value = "+extractor7.getRecordedValue());
                }
                break;           
           case 24:                                                            // redirection host or file path
                ProxySnifferVarExtractorRedirectionHostOrFilePath extractor8 = (ProxySnifferVarExtractorRedirectionHostOrFilePath) varExtractor[i];       
                if (extractor8.getExtractUrlComponent() == 2)
                  out.print("new ParseUrl(testURL.getHeaderField(\"location\")).getHost();"+"\t\t// recorded value = "+extractor8.getRecordedValue());
                if (extractor8.getExtractUrlComponent() == 4)
                  out.print("new ParseUrl(testURL.getHeaderField(\"location\")).getFile();"+"\t\t// recorded value = "+extractor8.getRecordedValue());
                break;
           case 27:                                                            // response content
                ProxySnifferVarExtractorResponseContent extractor9 = (ProxySnifferVarExtractorResponseContent) varExtractor[i];
                if (extractor9.getVarExtractCharEncoding() == null)
                  out.print("testURL.getContentString();");
                else  
                  out.print("testURL.getContentString(\""+extractor9.getVarExtractCharEncoding()+"\");");
                // Content is saved only when saving is enabled and the sampling rate is not
                // negative. With rate 10 the file is written on loops where totalLoopCounter is 0,
                // 10, 20 and so on. It is named prefix_thread_loop.extension.
                if (extractor9.saveContentInFile() && (extractor9.getSaveFileSamplingRate() >= 0))
                {
                  out.println();
                  out.println("\t\t\tif ((totalLoopCounter % "+extractor9.getSaveFileSamplingRate()+") == 0)");
                  out.print("\t\t\t\tcontentToDiskFile(testURL, \""+extractor9.getFilePrefix()+"_\" + threadNumber + \"_\" + threadLoopCounter + \"."+extractor9.getFileExtension()+"\");");
                }  
                break;
           case 28:                                                            // G-Protobuf
                ProxySnifferVarExtractorProtobuf extractor10 = (ProxySnifferVarExtractorProtobuf) varExtractor[i];      
                if (extractor10.getExtractMethod() == 1)            // protobuf field (no extract post-processing)
                {
                  // Delimited algorithm 0 passes index -1 to read the whole message. Algorithm 1
                  // passes the direct index. Algorithm 2 searches for a text pattern and applies
                  // the index offset.
                  switch (extractor10.getDelimitedAlgorithm())
                  {
                    case 0:                                                                                  out.print("ProtobufLib.getProtobufValue(protobufContentParser, -1,\""+extractor10.getProtobufKey()+"\");"+"\t\t// recorded value = "+extractor10.getRecordedValue());
                                                                                                             break;  
                    case 1:                                                                                  out.print("ProtobufLib.getProtobufValue(protobufContentParser, "+extractor10.getDelimitedDirectIndex()+", \""+extractor10.getProtobufKey()+"\");"+"\t\t// recorded value = "+extractor10.getRecordedValue());
                                                                                                             break;  
                    case 2:                                                                                  out.print("ProtobufLib.getProtobufValueBySearchText(protobufContentParser, \""+StringToJava.convert(extractor10.getDelimitedFindTextPattern())+"\", "+extractor10.getDelimitedFindTextPatternIndexOffset()+", \""+extractor10.getProtobufKey()+"\");"+"\t\t// recorded value = "+extractor10.getRecordedValue());
                                                                                                             break;  
                  }
                }  
                if (extractor10.getExtractMethod() == 2)    // protobuf field incl. token extraction with post-processing
                {
                  switch (extractor10.getDelimitedAlgorithm())
                  {
                    case 0:                                                                                  out.print("ProtobufLib.getProtobufValue(protobufContentParser, -1, \""+extractor10.getProtobufKey()+"\", "+extractor10.getTokenNumber()+", \""+StringToJava.convert(extractor10.getDelimiterChars())+"\", "+extractor10.isTokenTrim()+");"+"\t\t// recorded value = "+extractor10.getRecordedValue());
                                                                                                             break;  
                    case 1:                                                                                  out.print("ProtobufLib.getProtobufValue(protobufContentParser, "+extractor10.getDelimitedDirectIndex()+", \""+extractor10.getProtobufKey()+"\", "+extractor10.getTokenNumber()+", \""+StringToJava.convert(extractor10.getDelimiterChars())+"\", "+extractor10.isTokenTrim()+");"+"\t\t// recorded value = "+extractor10.getRecordedValue());
                                                                                                             break;  
                    case 2:                                                                                  out.print("ProtobufLib.getProtobufValueBySearchText(protobufContentParser, \""+StringToJava.convert(extractor10.getDelimitedFindTextPattern())+"\", "+extractor10.getDelimitedFindTextPatternIndexOffset()+", \""+extractor10.getProtobufKey()+"\", "+extractor10.getTokenNumber()+", \""+StringToJava.convert(extractor10.getDelimiterChars())+"\", "+extractor10.isTokenTrim()+");"+"\t\t// recorded value = "+extractor10.getRecordedValue());
                                                                                                             break;  
                  }
                } 
                break;
           case 21:                                                            // text line pattern
                lineCount++;    
                out.print("lineTokenExtractorItem"+recordedUrlVarSourcePostfix+"_"+lineCount+".getResultToken();");    
                break;
           case 211:                                                           // content token pattern
                tokenCount++;    
                out.print("contentTokenExtractorItem"+recordedUrlVarSourcePostfix+"_"+tokenCount+".getResultToken();");    
                break;
           case 50:                                                            // session id
                ProxySnifferVarExtractorJsessionId varExtractor1 = (ProxySnifferVarExtractorJsessionId) varExtractor[i];
                if (varExtractor1.getExtractSource() == 2)
                  out.print("htmlContentParser.extractUrlRewriteParamValue(\""+varExtractor1.getRewriteParamName()+"\");"+"\t\t// recorded value = "+varExtractor1.getRecordedValue());
                else 
                  out.print("testURL.getRedirectLocation().getRewriteParameterValue();"+"\t\t// recorded value = "+varExtractor1.getRecordedValue());
                break;  
           case 60:                                                            // AMF data by tree key
                ProxySnifferVarExtractorAmfDataByTreeKey varExtractor2 = (ProxySnifferVarExtractorAmfDataByTreeKey) varExtractor[i];
                if (varExtractor2.extractFromBodies())
                  out.print("amfResponseData.extractValueFromAmfBodies(\""+StringToJava.convert(varExtractor2.getAmfTreeKey())+"\");");
                else
                  out.print("amfResponseData.extractValueFromAmfHeaders(\""+StringToJava.convert(varExtractor2.getAmfTreeKey())+"\");");
                break;  
           default:                                                           
         }
         out.println();    
         out.println("\t\t\tlog(\"<<< "+extractVars[i].getName()+" = \" + "+extractVars[i].getName()+");");    
         out.println("\t\t}");    

         // catch exception and perform configured var error action

         switch (extractVars[i].getExtractVarErrorHandlingAction())
         {
           case 1:                                                                                   // standard error handling --> stop current outer loop in case of error
                out.println("\t\tcatch (Exception e) { "+extractVars[i].getName()+" = null; log(e); }");
                out.println("\t\tif ("+extractVars[i].getName()+" == null)");
                out.println("\t\t{");
                out.println("\t\t\t// failure - dump wrong response content and abort current outer loop - after that start next loop");
                out.println("\t\t\tString errorText = \"*** error: unable to extract var '"+extractVars[i].getName()+"' from "+varExtractor[i].extractorTypeToString().toLowerCase()+"\";");
                out.println("\t\t\tlog(errorText);");
                out.println("\t\t\tterminateFailedUser(testURL);\t\t// set the user to be terminated at end of loop ? - only performed if the URL call has marked before to support that !");  
                out.println("\t\t\tthreadStep = performanceData.setFailed(threadStep, HttpTestURL.STATUS_TYPE_USER_SPECIFIC_TEST_FAILED, errorText, testURL, this);");

                // execute plug-ins

                for (int j = 0; j < plugin.length; j++)
                {
                  out.println("\t\t");
      
                  out.println("\t\t\t// execute plug-in #"+plugin[j].getPluginNr()+" after url call");
      
                  out.println("\t\t\turlPluginContext"+recordedUrlVarSourcePostfix+".setUrlPassed(false);");
                    
                  out.println("\t\t\tlog(\">>> execute plug-in #"+plugin[j].getPluginNr()+": "+plugin[j].getPluginClassName()+"\");"); 
          
                  String leer = "";
                    
                  if ((plugin[j].getConstructScope() == 1) || (plugin[j].getConstructScope() == 2))
                  {
                    out.println("\t\t\tsynchronized ("+getLoadTestPluginObjectName(plugin[j])+")");
                    out.println("\t\t\t{");
                    leer = "\t";
                  }
                
                  ProxySnifferVarAssignerLoadtestPlugin[] pluginVarAssigner = vars.getLoadtestPluginVarAssigners(plugin[j].getUniqueKey());
                  for (int k = 0; k < pluginVarAssigner.length; k++)
                    out.println("\t\t\t"+leer+"((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[j])+").setInputParameter("+pluginVarAssigner[k].getInputParamNr()+", "+pluginVarAssigner[k].getVarName()+");\t\t// set plug-in input parameter");    
            
                  out.println("\t\t\t"+leer+"((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[j])+").execute(urlPluginContext"+recordedUrlVarSourcePostfix+");"+"\t\t\t// execute plug-in");

                  out.println("\t\t\t"+leer+"if (((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[j])+").getLogVector() != null)"+"\t\t\t// dump plug-in log");
                  out.println("\t\t\t\t"+leer+"log(((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[j])+").getLogVector().getLog());"); 
            
              
                  ProxySnifferVarExtractorLoadtestPlugin[] pluginVarExtractor = vars.getLoadtestPluginVarExtractors(plugin[j].getUniqueKey());
                  for (int k = 0; k < pluginVarExtractor.length; k++)
                  {
                    out.println("\t\t\t"+leer+pluginVarExtractor[k].getVarName()+" = (String) ((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[j])+").getOutputParameter("+pluginVarExtractor[k].getOutputParameterNr()+");"+"\t\t// get plug-in output parameter");    
                    out.println("\t\t\t"+leer+"log(\"<<< "+pluginVarExtractor[k].getVarName()+" = \" + "+pluginVarExtractor[k].getVarName()+");");
                  }
                  
                  if ((plugin[j].getConstructScope() == 1) || (plugin[j].getConstructScope() == 2))
                    out.println("\t\t\t}");
                }
                out.println("\t\t");
  
                out.println("\t\t\tendOfExecuteLoop(false, testURL, threadStep, loopPluginContext);");
                out.println("\t\t\treturn false;");
                out.println("\t\t}");    
                break;
           case 2:                                                                                   // continue loop execution but use alternate var content in case of error
                // The failover text is converted and its inline variable patterns are expanded
                // when the program is generated, with the same repeat-until-unchanged rule as for
                // the test strings.
                String failoverText = StringToJava.convert(extractVars[i].getExtractVarErrorHandlingFailoverText());
                boolean varReplacementDone = true;
                ProxySnifferVar[] allVars = vars.getVars();
                while (varReplacementDone)
                {
                  ReplaceVarPattern result = new ReplaceVarPattern(failoverText, allVars);
                  failoverText = result.getResult();
                  varReplacementDone = result.varReplaced();
                }
                out.println("\t\tcatch (Exception e) { "+extractVars[i].getName()+" = null; }"+"\t\t"+"// failover error handling for this var is enabled - ignore any var assignment error");
                out.println("\t\tif ("+extractVars[i].getName()+" == null)");
                out.println("\t\t{");
                out.println("\t\t\t"+extractVars[i].getName()+" = \""+failoverText+"\";");
                out.println("\t\t\tlog(\"runtime note: the extraction of a new value for the variable '"+extractVars[i].getName()+"' has failed - a substitute value was set\");");
                out.println("\t\t\tlog(\"<<< "+extractVars[i].getName()+" = \" + "+extractVars[i].getName()+");");    
                out.println("\t\t}");    
                break;
           default:                                                                                  throw new RuntimeException("*** Internal Error: invalid value of vars[x].getExtractVarErrorHandlingAction(), value = "+extractVars[i].getExtractVarErrorHandlingAction()+" ***");  
         }

       }      
     }  

     // update the performance data for all user-defined transactions which are ending at this URL

     ProxySnifferTransaction[] transaction = transactions.getEndTransactions(requestData.getId());    
     if (transaction.length > 0)
     {
       out.println();    
       out.println("\t\t// update all user-defined transactions which are ending at this url");    
       for (int i = 0; i < transaction.length; i++)
         out.println("\t\tperformanceData.addUserTransactionMeasuredSample(transactionHandler.getTransaction("+transaction[i].getTransactionId()+"L));");    
     }  

     out.println();
     // update performance data if contentTest passed - otherwise the failed user has already been counted
     out.println("\t\t// update performance data if url call passed");
     // After this point threadStep is one past this URL's record on both branches. setPassed
     // returns the advanced step, and the failed branch adds 1 by hand. Every later abort path
     // relies on this when it does threadStep-- before modPassed or modFailed.
     out.println("\t\tif (urlCallPassed)");  
     out.println("\t\t\tthreadStep = setPassed(performanceData, threadStep, testURL);");  
     out.println("\t\telse");  
     out.println("\t\t\tthreadStep = threadStep + 1;\t\t// url call failed - performance data already updated");  


     // execute inline scripts after the url call

     ProxySnifferVarSourceInlineScript[] inlineScript = varSources.getInlineScripts(new int []{ 10, 12 }, requestData.getId());
     for (int ii = 0; ii < inlineScript.length; ii++)
     {
       out.println("\t\t");
       out.println("\t\t// execute inline script \""+StringToJava.convertFull(inlineScript[ii].getInlineScriptTitle())+"\"");
       out.println("\t\tinlineScriptContext = executeInlineScript_"+inlineScript[ii].getInlineScriptId()+"(testURL, urlCallPassed, threadStep - 1, totalLoopCounter, innerLoopContext);");
       out.println("\t\tif (inlineScriptContext.isScriptAbort())");
       out.println("\t\t{");
       out.println("\t\t\t// special case: url already executed but inline script aborted - set URL as failed and abort current loop");
       out.println("\t\t\tlog(\"*** INLINE SCRIPT \\\"\" + inlineScriptContext.getScriptTitle() + \"\\\" ABORTED / CURRENT LOOP ABORTED ***\");");  
       out.println("\t\t\tlog(\"Abort Message = \" + inlineScriptContext.getScriptAbortMessage());");  
       out.println("\t\t\ttestURL.setFailureActionType(HttpTestURL.FAILURE_ACTION_HANDLE_AS_ERROR);");
       out.println("\t\t\ttestURL.setStatusType(HttpTestURL.STATUS_TYPE_ABORTED_BY_INLINE_SCRIPT);");
       out.println("\t\t\tthreadStep--;");
       out.println("\t\t\tif (urlCallPassed)");  
       out.println("\t\t\t\tmodPassed(performanceData, threadStep, -1);");
       out.println("\t\t\telse");  
       out.println("\t\t\t\tmodFailed(performanceData, threadStep, -1);");
       out.println("\t\t\tperformanceData.getPerformanceDataRecord(threadStep).modifyFailureActionType(HttpTestURL.FAILURE_ACTION_HANDLE_AS_ERROR);");
       out.println("\t\t\tperformanceData.setFailed(threadStep, HttpTestURL.STATUS_TYPE_ABORTED_BY_INLINE_SCRIPT, inlineScriptContext.getScriptAbortMessage(), testURL, this);");
       out.println("\t\t\tterminateFailedUser(testURL);\t\t// set the user to be terminated at end of loop ? - only performed if the URL call has marked before to support that !");  
       out.println("\t\t\tendOfExecuteLoop(false, testURL, threadStep, loopPluginContext);");
       out.println("\t\t\treturn false;");
       out.println("\t\t}");
     } 

     
     // write the outer loop end trigger code

     out.println(outerLoopEndTrigger);


     // execute the remaining inline scripts of this url

     inlineScript = varSources.getInlineScripts(8, requestData.getId());
     for (int ii = 0; ii < inlineScript.length; ii++)
     {
       out.println("\t\t");
       out.println("\t\t// execute inline script \""+StringToJava.convertFull(inlineScript[ii].getInlineScriptTitle())+"\"");
       out.println("\t\tinlineScriptContext = executeInlineScript_"+inlineScript[ii].getInlineScriptId()+"(threadStep - 1, totalLoopCounter, innerLoopContext);");
       out.println("\t\tif (inlineScriptContext.isScriptAbort())");
       out.println("\t\t{");
       out.println("\t\t\tlog(\"*** INLINE SCRIPT \\\"\" + inlineScriptContext.getScriptTitle() + \"\\\" ABORTED / CURRENT LOOP ABORTED ***\");");  
       out.println("\t\t\tlog(\"Abort Message = \" + inlineScriptContext.getScriptAbortMessage());");  
       out.println("\t\t\tendOfExecuteLoop(false, null, threadStep, loopPluginContext);");
       out.println("\t\t\treturn false;");
       out.println("\t\t}");
     } 


     // URLs marked non-executable get the plug-in context declaration and the threadStep increment
     // written here. The generated comments say to remove them if the non-executable code sequence
     // is uncommented.
     if (requestData.isMarkedAsNonexecutable())  
     {  
       if (plugin.length > 0)
       {
         out.println("\t\t");  
         out.println("\t\tLoadtestPluginContext urlPluginContext"+recordedUrlVarSourcePostfix+" = new LoadtestPluginContext(prxVersion, prxCharEncoding, this, threadNumber, socketPool, cookieHandler, testURL, threadStep);"+"\t\t"+"// only used for non-executable URL calls - remove this line of code if you uncomment the non-executable code sequence");
       }  
       out.println("\t\tthreadStep = threadStep + 1;\t\t// only used for non-executable URL calls - remove this line of code if you uncomment the non-executable code sequence");  
     } 


     // execute plug-ins

     for (int i = 0; i < plugin.length; i++)
     {
       out.println("\t\t");

       out.println("\t\t// execute plug-in #"+plugin[i].getPluginNr()+" after url call");

       out.println("\t\turlPluginContext"+recordedUrlVarSourcePostfix+".setUrlPassed(urlCallPassed);");
         
       out.println("\t\tlog(\">>> execute plug-in #"+plugin[i].getPluginNr()+": "+plugin[i].getPluginClassName()+"\");"); 

       String leer = "";
         
       if ((plugin[i].getConstructScope() == 1) || (plugin[i].getConstructScope() == 2))
       {
         out.println("\t\tsynchronized ("+getLoadTestPluginObjectName(plugin[i])+")");
         out.println("\t\t{");
         leer = "\t";
       }
       
       ProxySnifferVarAssignerLoadtestPlugin[] pluginVarAssigner = vars.getLoadtestPluginVarAssigners(plugin[i].getUniqueKey());
       for (int j = 0; j < pluginVarAssigner.length; j++)
         out.println("\t\t"+leer+"((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").setInputParameter("+pluginVarAssigner[j].getInputParamNr()+", "+pluginVarAssigner[j].getVarName()+");\t\t// set plug-in input parameter");    

       out.println("\t\t"+leer+"((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").execute(urlPluginContext"+recordedUrlVarSourcePostfix+");"+"\t\t\t// execute plug-in");

       out.println("\t\t"+leer+"if (((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").getLogVector() != null)"+"\t\t\t// dump plug-in log");
       out.println("\t\t\t"+leer+"log(((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").getLogVector().getLog());"); 
       
       // check if a plug-in specific error has been returned

       out.println("\t\t"+leer+"if (urlPluginContext"+recordedUrlVarSourcePostfix+".getSpecificErrorMessage() != null)");
       out.println("\t\t"+leer+"{");
       out.println("\t\t\t"+leer+"// special case: url already executed but plug-in specific error released - set URL as failed and abort current loop");
       out.println("\t\t\t"+leer+"testURL.setFailureActionType(HttpTestURL.FAILURE_ACTION_HANDLE_AS_ERROR);");
       out.println("\t\t\t"+leer+"threadStep--;");
       out.println("\t\t\t"+leer+"if (urlCallPassed)");  
       out.println("\t\t\t\t"+leer+"modPassed(performanceData, threadStep, -1);");
       out.println("\t\t\t"+leer+"else");  
       out.println("\t\t\t\t"+leer+"modFailed(performanceData, threadStep, -1);");
       out.println("\t\t\t"+leer+"log(urlPluginContext"+recordedUrlVarSourcePostfix+".getSpecificErrorMessage());");
       out.println("\t\t\t"+leer+"performanceData.getPerformanceDataRecord(threadStep).modifyFailureActionType(HttpTestURL.FAILURE_ACTION_HANDLE_AS_ERROR);");
       out.println("\t\t\t"+leer+"performanceData.setFailed(threadStep, urlPluginContext"+recordedUrlVarSourcePostfix+".getSpecificErrorStatusType(), urlPluginContext"+recordedUrlVarSourcePostfix+".getSpecificErrorMessage(), testURL, this);");
       out.println("\t\t\t"+leer+"terminateFailedUser(testURL);"+"\t\t"+"// set the user to be terminated at end of loop ? - only performed if the URL call has marked before to support that !");  
       out.println("\t\t\t"+leer+"endOfExecuteLoop(false, testURL, threadStep, loopPluginContext);");
       out.println("\t\t\t"+leer+"return false;"); 
       out.println("\t\t"+leer+"}"); 
   
       ProxySnifferVarExtractorLoadtestPlugin[] pluginVarExtractor = vars.getLoadtestPluginVarExtractors(plugin[i].getUniqueKey());
       for (int j = 0; j < pluginVarExtractor.length; j++)
       {
         out.println("\t\t"+leer+pluginVarExtractor[j].getVarName()+" = (String) ((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").getOutputParameter("+pluginVarExtractor[j].getOutputParameterNr()+");"+"\t\t// get plug-in output parameter");    
         out.println("\t\t"+leer+"log(\"<<< "+pluginVarExtractor[j].getVarName()+" = \" + "+pluginVarExtractor[j].getVarName()+");");
       }
       
       // do we have to break or continue an (inner) loop for this user?

       if (innerLoopStack.getInnerLoopStack().size() > 0)   // the loop control code is only written if the URL is part of an inner loop
       {
         out.println("\t\t"+leer+"if (urlPluginContext"+recordedUrlVarSourcePostfix+".getContinueInnerLoopFlag() == true)");
         out.println("\t\t"+leer+"{");
         out.println("\t\t\t"+leer+"log(\"   - continue of inner loop\");");
         out.println("\t\t\t"+leer+"innerLoopContext.setContinueLoopFlag(true);");
         out.println("\t\t\t"+leer+"return true;");    
         out.println("\t\t"+leer+"}");   
         out.println("\t\t"+leer+"if (urlPluginContext"+recordedUrlVarSourcePostfix+".getBreakInnerLoopFlag() == true)");
         out.println("\t\t"+leer+"{");
         out.println("\t\t\t"+leer+"log(\"   - break of inner loop\");");
         out.println("\t\t\t"+leer+"innerLoopContext.setBreakLoopFlag(true);");
         out.println("\t\t\t"+leer+"return true;");    
         out.println("\t\t"+leer+"}");   
       }    
       
       if ((plugin[i].getConstructScope() == 1) || (plugin[i].getConstructScope() == 2))
         out.println("\t\t}");
     }
     
     // Mode 2 break conditions are written last, after the plug-in pass. They are reached only
     // when no earlier generated return has left the method.
     writeHttpRequestBreakInnerLoopConditionsAfterHttpRequest(out, 2, displayListCache, loopCounter, testCounter, recordedUrlVarSourcePostfix, requestData, varSources, vars);

   }
}
