package syteto.generator;
import syteto.proxysniffer.HttpPageBreak;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferTransactionHandler;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarExtractorDataInstance;
import syteto.proxysniffer.ProxySnifferVarExtractorJsessionId;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.utils.ExternalParamFile;
import syteto.utils.FileCache;
import syteto.utils.LoadtestExternalResources;
import syteto.utils.NextProxyConfig;
import syteto.utils.NtlmConfig;
import syteto.webadmininterface.DisplayListCache;
import syteto.webadmininterface.DisplayListCacheItem;
import syteto.webadmininterface.WebAdminHashtable;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.ProxySnifferTransaction;
import syteto.proxysniffer.ProxySnifferVarAssignerLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarExtractorInputFile;
import syteto.proxysniffer.ProxySnifferVarExtractorLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarExtractorUserInputField;
import syteto.proxysniffer.ProxySnifferVarSourceDataInstance;
import syteto.proxysniffer.ProxySnifferVarSourceLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarSourceTextfile;
import syteto.proxysniffer.ProxySnifferVarSourceUserInputField;
import syteto.utils.Base64Encoder;
import syteto.utils.UserInputField;
import syteto.utils.ZoneTime;
import syteto.proxysniffer.PageBreakActionInnerLoop;
import syteto.proxysniffer.PageBreakActionSortWithDisplayCache;
import syteto.proxysniffer.ProxySnifferVarSourceInlineScript;
import com.google.protobuf.Descriptors;
import syteto.proxysniffer.HttpContentTest;
import syteto.proxysniffer.HttpRequest;
import syteto.proxysniffer.HttpResponse;
import syteto.proxysniffer.ProxySnifferVarAssignerDataInstance;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestContentBinaryPatternEncDec;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestContentTextLinePattern;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestContentTextPattern;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestFileTextPattern;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestHeader;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestHeaderTextPattern;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestProtobuf;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestXml;
import syteto.utils.FileCacheElement;
import syteto.utils.Lib;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.Arrays;
import syteto.proxysniffer.ProxySnifferVarExtractorAmfDataByTreeKey;
import syteto.proxysniffer.ProxySnifferVarExtractorContentTokenPattern;
import syteto.proxysniffer.ProxySnifferVarExtractorFormAction;
import syteto.proxysniffer.ProxySnifferVarExtractorFormItem;
import syteto.proxysniffer.ProxySnifferVarExtractorFormTarget;
import syteto.proxysniffer.ProxySnifferVarExtractorHttpStatusCode;
import syteto.proxysniffer.ProxySnifferVarExtractorProtobuf;
import syteto.proxysniffer.ProxySnifferVarExtractorRedirectionHostOrFilePath;
import syteto.proxysniffer.ProxySnifferVarExtractorRedirectionPattern;
import syteto.proxysniffer.ProxySnifferVarExtractorResponseContent;
import syteto.proxysniffer.ProxySnifferVarExtractorResponseHeader;
import syteto.proxysniffer.ProxySnifferVarExtractorTextLinePattern;
import syteto.proxysniffer.ProxySnifferVarExtractorUniqueHyperlink;
import syteto.proxysniffer.ProxySnifferVarExtractorUrlRedirection;
import syteto.proxysniffer.ProxySnifferVarExtractorXml;
import syteto.utils.HtmlHeaderCookieExtractor;
import syteto.utils.TextLineTokenExtractorItem;
import syteto.proxysniffer.BreakInnerLoopCondition;
import syteto.proxysniffer.BreakInnerLoopConditionSortWithDisplayCache;
import syteto.proxysniffer.ProxySnifferVarAssignerInlineScript;
import syteto.proxysniffer.ProxySnifferVarExtractorInlineScript;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import syteto.proxysniffer.ProxySnifferVarHandlerDupScopeException;
import syteto.proxysniffer.ProxySnifferVarHandlerInvNameException;
import syteto.proxysniffer.ProxySnifferVarHandlerKeywordException;

/**
 * Creates the loadtest program.
 */
public class CreateLoadtestProgram {

  public static final int SELF_REFERENCE_CLASS_COUNT = 9;


  public static final String BASIC_AUTH_INPUT_FILE = "basicauth.txt";
  public static final String DIGEST_AUTH_INPUT_FILE = "digestauth.txt";
  public static final String NTLM_AUTH_INPUT_FILE = "ntlmauth.txt";
  public static final String PKCS12_AUTH_INPUT_FILE = "pkcs12auth.txt";
  public static final String DP_CLIENT_CERT_AUTH_INPUT_FILE = "dpClientCerts.txt";


  public static final int CONTENT_TEST_HEURISTIC = 0;
  public static final int CONTENT_TEST_SIZE = 1;
  public static final int CONTENT_TEST_NONE = 2;

  public static final int ADD_SINGLE_DIGEST_AUTH = 1;
  public static final int ADD_MULTIPLE_DIGEST_AUTH = 2;
  public static final int ADD_SINGLE_NTLM_AUTH = 1;
  public static final int ADD_MULTIPLE_NTLM_AUTH = 2;
  public static final int ADD_PKCS12_CERT = 1;
  public static final int ADD_PKCS12_OPTION = 2;
  public static final int ADD_DP_CLIENT_CERT = 1;
  public static final int ADD_DP_CLIENT_OPTION = 2;
  public static final int MAX_EMBEDDED_PARAM_LENGTH = 16384;


  private ExternalParamFile externalParamFile = new ExternalParamFile(); // file parameter handler
  private static final String SUBPAGE_END_OF_URL_TOKEN = "\r\n// {#$!+&*&+!$#}";
  private String strippedFileName = null;
  private NextProxyConfig nextProxyConfig = null;
  private int contentTestAlgorithm = CONTENT_TEST_HEURISTIC;
  private int charEncoding = 1;
  private int httpProtocolVersion = 0;
  private boolean allowKeepAlive = true;
  private boolean stripReferer = true;
  private boolean acceptAll = true;

  private boolean containsParallelExecutedURLs = false;
  private int maxParallelThreadsPerUser = 6;
  private boolean useBasicAuthFile = false;
  private boolean addDigestSupport = false;
  private int digestSupportOption = ADD_SINGLE_DIGEST_AUTH;
  private String digestUsername = null;
  private String digestPassword = null;
  private NtlmConfig ntlmConfig = null;
  private int ntlmOption = ADD_SINGLE_NTLM_AUTH;
  private String pkcs12String = null;
  private boolean pkcs12Option = false;
  private String dpCertString = null;
  private boolean dpCertOption = false;
  private String testDescription = ""; // test description

  private boolean stripJ2EEsessionId = true;
  private String urlRewriteParameterName = null;
  private String urlRewriteVarName = null;
  private boolean containsAmfData = false;
  private boolean containsWebDavLocks = false;

  private UserAgentMap userAgentMap = null;
  private InnerLoopStack innerLoopStack = null;

  private Vector pageBreakScreenshotImageVector = new Vector();

  private LargeRequestContentHandler largeRequestContentHandler = new LargeRequestContentHandler();
  private FileCache largeASCIIrequestFileCache = new FileCache();
  private int extXMLandSOAPrequestSize = 4096;
  public static final int ext_x_www_form_urlencoded_Size = 16 * 1024; // 16K

  private HashMap<String, String> responseContentExtractAsStringCodeGeneratedMap = new HashMap<>();


  public CreateLoadtestProgram(NextProxyConfig nextProxyConfig, int contentTestAlgorithm, String filename) {
    // Keeps only the text before the first dot, so "Test.java" gives "Test". A leading dot is
    // skipped, so ".java" gives "java". An empty or all-dot name throws NoSuchElementException.
    strippedFileName = new StringTokenizer(filename, ".").nextToken();
    this.nextProxyConfig = nextProxyConfig;
    this.contentTestAlgorithm = contentTestAlgorithm;
  } // constructor


  public void setCharEncoding(int charEncoding) {
    this.charEncoding = charEncoding;
  }


  public void setExtXMLandSOAPrequestSize(int extXMLandSOAPrequestSize) {
    this.extXMLandSOAPrequestSize = extXMLandSOAPrequestSize;
  }


  public void setHttpProtocolVersion(int httpProtocolVersion) {
    this.httpProtocolVersion = httpProtocolVersion;
  }


  public void allowKeepAlive(boolean allowKeepAlive) {
    this.allowKeepAlive = allowKeepAlive;
  }


  public void stripReferer(boolean stripReferer) {
    this.stripReferer = stripReferer;
  }


  public void acceptAll(boolean acceptAll) {
    this.acceptAll = acceptAll;
  }


  public void setMaxParallelThreadsPerUser(int maxParallelThreadsPerUser) {
    this.maxParallelThreadsPerUser = maxParallelThreadsPerUser;
  }


  public void useBasicAuthFile() {
    this.useBasicAuthFile = true;
  }


  public void setDigestAuthentication(int digestSupportOption, String digestUsername, String digestPassword) {
    this.addDigestSupport = true;
    this.digestSupportOption = digestSupportOption;
    if (digestSupportOption == ADD_SINGLE_DIGEST_AUTH) {
      // The single option needs a non-null username and password, since new String(null) throws
      // NullPointerException. The multiple option ignores both and uses an input file instead.
      this.digestUsername = new String(digestUsername); // single authentications must be embedded directly, for multiple authentications we write an input file
      this.digestPassword = new String(digestPassword);
    }
  }


  public void setNtlmAuthentication(NtlmConfig ntlmConfig, int ntlmOption) {
    this.ntlmConfig = ntlmConfig;
    this.ntlmOption = ntlmOption;
  }


  public void embedPKCS12certificate(String pkcs12String) {
    this.pkcs12String = pkcs12String;
  }


  public void addPKCS12option() {
    this.pkcs12Option = true;
  }


  public void embedDPClientCert(String dpCertString) {
    this.dpCertString = dpCertString;
  }


  public void addDPClientCertOption() {
    this.dpCertOption = true;
  }


  public void setTestDescription(String testDescription) {
    // A null description is ignored and the previous value, initially "", is kept.
    if (testDescription != null) {
      this.testDescription = new String(testDescription);
    }
  }


  public ExternalParamFile getExternalParamFile() {
    return externalParamFile;
  }


  public FileCache getLargeASCIIrequestFileCache() {
    return largeASCIIrequestFileCache;
  }


  /**
   * Write the loadtest program.
   */
  public void write(DisplayListCache displayListCache, ProxyAdminNetCmd proxyAdminNetCmd, ProxySnifferVarSourceHandler proxySnifferVarSourceHandler, ProxySnifferVarHandler proxySnifferVarHandler, ProxySnifferTransactionHandler proxySnifferTransactionHandler, LoadtestExternalResources createLoadtestExternalResources, PrintWriter pw) throws IOException {
    userAgentMap = new UserAgentMap(displayListCache);
    containsParallelExecutedURLs = containsParallelExecutedURLs(displayListCache);

    // help : check if __jsessionid should be stripped
    this.stripJ2EEsessionId = true;
    ProxySnifferVar[] proxySnifferVarArray = proxySnifferVarHandler.getVars();
    for (int i = 0; i < proxySnifferVarArray.length; i++) {
      ProxySnifferVarExtractorDataInstance[] proxySnifferVarExtractorDataInstanceArray = proxySnifferVarArray[i].getVarExtractors(50);
      if (proxySnifferVarExtractorDataInstanceArray.length > 0) { // assume there is only one JSESSION var per output file
        this.stripJ2EEsessionId = false;
        ProxySnifferVarExtractorJsessionId proxySnifferVarExtractorJsessionId = (ProxySnifferVarExtractorJsessionId) proxySnifferVarExtractorDataInstanceArray[0];
        this.urlRewriteParameterName = proxySnifferVarExtractorJsessionId.getRewriteParamName();
        this.urlRewriteVarName = proxySnifferVarArray[i].getName();
        break;
      }
    } // for i

    this.containsAmfData = displayListCache.containsAmfData();
    this.containsWebDavLocks = displayListCache.containsWebDavLocks();

    // These input files are added to or removed from the variable handler before any class code is
    // written, so writeClassStart sees the final set of variables.
    if (useBasicAuthFile) {
      addBasicAuthInputFileToVarHandler(proxyAdminNetCmd, proxySnifferVarSourceHandler, proxySnifferVarHandler);
    }
    if ((addDigestSupport) && (digestSupportOption == ADD_MULTIPLE_DIGEST_AUTH)) {
      addDigestInputFileToVarHandler(proxyAdminNetCmd, proxySnifferVarSourceHandler, proxySnifferVarHandler);
    }
    if ((ntlmConfig != null) && (ntlmOption == ADD_MULTIPLE_NTLM_AUTH)) {
      addNtlmInputFileToVarHandler(proxyAdminNetCmd, proxySnifferVarSourceHandler, proxySnifferVarHandler);
    }
    // Without a ProxyAdminNetCmd the PKCS12 and DP input files are neither added nor removed. With
    // one, a disabled option actively removes the file.
    if (proxyAdminNetCmd != null) {
      if (pkcs12Option == true) {
        addPkcs12InputFileToVarHandler(proxyAdminNetCmd, proxySnifferVarSourceHandler, proxySnifferVarHandler);
      } else {
        removePkcs12InputFileFromVarHandler(proxyAdminNetCmd, proxySnifferVarSourceHandler, proxySnifferVarHandler);
      }
    }
    if (proxyAdminNetCmd != null) {
      if (dpCertOption == true) {
        addDPClientCertInputFileToVarHandler(proxyAdminNetCmd, proxySnifferVarSourceHandler, proxySnifferVarHandler);
      } else {
        removeDPClientCertInputFileFromVarHandler(proxyAdminNetCmd, proxySnifferVarSourceHandler, proxySnifferVarHandler);
      }
    }

    // All code below is generated from the healthy transaction handler, not from the handler
    // passed in.
    ProxySnifferTransactionHandler healthyProxySnifferTransactionHandler = proxySnifferTransactionHandler.getHealthyTransactionHandler(displayListCache);
    writeClassStart(proxySnifferVarSourceHandler, proxySnifferVarHandler, healthyProxySnifferTransactionHandler, createLoadtestExternalResources, pw);
    writeExecuteStart(proxySnifferVarSourceHandler, proxySnifferVarHandler, healthyProxySnifferTransactionHandler, pw);

    DisplayListCacheItem[] displayListCacheItem = displayListCache.getItemList();

    int i = 0;
    int urlCount = 0;
    int pageBreakCount = 0;
    innerLoopStack = new InnerLoopStack(displayListCache);
    ProxyDataRecord proxyDataRecord = null;

    String recordEndString = "";

    Vector pageTextVector = new Vector();

    // for normal tabs and cached tabs
    HttpPageBreak httpPageBreak = null;
    // Two outputs are built in parallel. pw receives the execute body. lpw buffers each page's own
    // method text, which writeLargeMethods emits after the execute loop ends.
    StringWriter sw = new StringWriter();
    PrintWriter lpw = new PrintWriter(sw);
    // Page 0 is a virtual page covering any requests recorded before the first real page break.
    writeVirtualFirstPageBreak(pw, pageBreakCount);
    writeRecordPageBreakMethodComment(lpw, pageBreakCount, httpPageBreak);
    HashMap asyncResponseTabHashMap = new HashMap(); // key= Integer (page break count), value= Vector with the tabs of that page that require an asynch response check
    Vector asyncResponseTabVector = null;
    // Stays -1 until the first page break. A check call is only written once a tab vector exists,
    // and that vector is created at the same break that sets this id.
    long lastPageRecordId = -1;
    for (i = 0; i < displayListCacheItem.length; i++) {
      proxyDataRecord = displayListCacheItem[i].getProxyDataRecord();
      int urlDisplayIndex = displayListCacheItem[i].getDisplayIndex();
      int displayListCacheItemIndex = i;
      switch (proxyDataRecord.getDataType()) {
        // HTTP request
        case ProxyDataRecord.DATA_TYPE_HTTP_DATA:
          // Records lacking a request or response produce no code, no end token and no URL count.
          if (proxyDataRecord.hasHttpRequest() && proxyDataRecord.hasHttpResponse()) {
            Tab tab = writeHttpRequest(lpw, displayListCache, urlDisplayIndex, displayListCacheItemIndex, proxyDataRecord, contentTestAlgorithm, proxySnifferVarSourceHandler, proxySnifferVarHandler, healthyProxySnifferTransactionHandler);
            if (tab.hasDataInMemory()) {
              asyncResponseTabVector.addElement(tab);
            }
            // Marks where this URL's code ends inside the buffered page text.
            lpw.print(SUBPAGE_END_OF_URL_TOKEN);
            // Overwritten by every URL, so only the last record of the page decides the text
            // printed at the next page break.
            recordEndString = markRecordEndOfInnerLoop(proxyDataRecord, pageBreakCount);
            urlCount++;
          } // URL has valid request header and response header
          break;
        // page break
        case ProxyDataRecord.DATA_TYPE_PAGE_BREAK:
          // Must run before pageBreakCount is incremented, so the collected tabs and the check
          // call belong to the page that just ended. lastPageRecordId still holds that page's id
          // here.
          if (asyncResponseTabVector != null) {
            asyncResponseTabHashMap.put(new Integer(pageBreakCount), asyncResponseTabVector);
            writeCallOfAsynchResponseCheckMethod(pw, pageBreakCount, lastPageRecordId, healthyProxySnifferTransactionHandler);
          }
          // A fresh vector for the page that starts now, even if it ends up empty.
          asyncResponseTabVector = new Vector();

          httpPageBreak = proxyDataRecord.getHttpPageBreak();
          // Real pages are numbered from 1; page 0 is the virtual first page.
          pageBreakCount++;

          // The end-of-loop text of the previous page must be closed before the new page's inner
          // loop starts.
          if (recordEndString.length() > 0) {
            pw.print(recordEndString);
            recordEndString = "";
          }
          writeRecordStartOfInnerLoop(displayListCache, proxySnifferVarSourceHandler, proxySnifferVarHandler, pw, proxyDataRecord.getId(), httpPageBreak, pageBreakCount);
          writeRecordPageBreak(pw, displayListCacheItemIndex, pageBreakCount, proxyDataRecord, httpPageBreak, countUrlsOfPage(displayListCacheItem, displayListCacheItemIndex), proxySnifferVarSourceHandler, proxySnifferVarHandler, healthyProxySnifferTransactionHandler);

          recordEndString = markRecordEndOfInnerLoop(proxyDataRecord, pageBreakCount);

          // Finishes the buffered text of the previous page. Entry n of pageTextVector holds page
          // n, and entry 0 holds the virtual first page.
          lpw.close();
          pageTextVector.addElement(new String(sw.toString()));
          sw = new StringWriter();
          lpw = new PrintWriter(sw);
          writeRecordPageBreakMethodComment(lpw, pageBreakCount, httpPageBreak);
          // Updated last, so the check call written at the next page break refers to this page.
          lastPageRecordId = proxyDataRecord.getId();
          break;
      } // switch
    } // for i (write all URLs)

    // write now the asynch response check of the last page
    if (asyncResponseTabVector != null) {
      asyncResponseTabHashMap.put(new Integer(pageBreakCount), asyncResponseTabVector);
      writeCallOfAsynchResponseCheckMethod(pw, pageBreakCount, lastPageRecordId, healthyProxySnifferTransactionHandler);
    }

    // Adds the buffer of the last page, so pageTextVector holds pageBreakCount + 1 entries.
    lpw.close();
    pageTextVector.addElement(new String(sw.toString()));

    // Closes an inner loop still open after the last record, before the execute block ends.
    if (recordEndString.length() > 0) {
      pw.print(recordEndString);
      recordEndString = "";
    }
    writeExecuteEnd(proxySnifferVarSourceHandler, proxySnifferVarHandler, pw);
    writeEndOfExecuteLoop(proxySnifferVarSourceHandler, proxySnifferVarHandler, pw);

    writeLargeMethods(pw, pageTextVector);
    writeAsynchResponseCheckMethods(pw, asyncResponseTabHashMap);

    writeGetRealTimeUserInputFieldsInterface(proxySnifferVarSourceHandler, proxySnifferVarHandler, pw);
    writeThreadStepInterface(pw);
    writeSetThreadStepInterface(pw);
    writeSSLSessionCacheStatisticInterface(pw);
    writeVaryingTestDurationInterface(pw);
    writeSuspendResumeInterface(pw);
    writeVaryingLoadInterfaceDecrementUsers(pw);
    writeRun(proxySnifferVarHandler, pw);
    writeEndOfRun(proxySnifferVarSourceHandler, proxySnifferVarHandler, pw);
    writeMain(displayListCache, proxySnifferVarSourceHandler, proxySnifferVarHandler, pw, pageBreakCount, urlCount, innerLoopStack.getStatistic());
    writeVaryingLoadInterfaceIncrementUsers(pw);

    writePageBreakScreenshots(pw);
    writeLargeRequestContent(pw);
    writeLargeASCIIrequestFileCacheDefinitions(pw);
    writeInlineScriptCode(proxySnifferVarSourceHandler, pw);
    writeInlineScriptExecutionMethods(proxySnifferVarSourceHandler, proxySnifferVarHandler, pw);

    writeClassEnd(pw);

    // Publishes the generated file cache, parameter file and resources under these keys once
    // generation has finished.
    WebAdminHashtable.setAttribute("createLoadtestLargeASCIIrequestFileCache", this.largeASCIIrequestFileCache);
    WebAdminHashtable.setAttribute("createLoadtesteExternalParamFile", this.externalParamFile);
    WebAdminHashtable.setAttribute("createLoadtesteExternalResources", createLoadtestExternalResources);
    pw.flush();
  } // write


  /**
   * Counts the complete HTTP records (request and response) that follow the given page break, up
   * to the next page break or the end of the list. For types [2, 10, 10 without response, 2]
   * starting at index 0, the result is 1.
   */
  int countUrlsOfPage(DisplayListCacheItem[] displayListCacheItemArray, int displayListCacheItemIndex) {
    int urlCount = 0;
    for (int i = displayListCacheItemIndex + 1; i < displayListCacheItemArray.length; i++) {
      ProxyDataRecord proxyDataRecord = displayListCacheItemArray[i].getProxyDataRecord();
      if (proxyDataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_PAGE_BREAK) { // next page break
        break;
      }
      if (proxyDataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA) {
        if (proxyDataRecord.hasHttpRequest() && proxyDataRecord.hasHttpResponse()) {
          urlCount++;
        }
      }
    } // for i
    return urlCount;
  } // countUrlsOfPage



	/**
	 * Writes the Java source of a load test program to a PrintWriter. The configuration fields decide
	 * which imports, fields and constructor statements are emitted, so the same field tests recur
	 * throughout.
	 */
    

	/**
	 * Writes the header, imports, class headline, all fields and both constructors. The class body
	 * is opened here but not closed. userAgentMap and strippedFileName must be set before the
	 * call, while resources may be null.
	 */
	private void writeClassStart(ProxySnifferVarSourceHandler sourceHandler, ProxySnifferVarHandler varHandler, ProxySnifferTransactionHandler transactionSource, LoadtestExternalResources resources, PrintWriter pw) throws IOException
	{
		// *************************************************************
		// write load test program header
		// *************************************************************

		pw.println();
		pw.println("// *********************************************************************************************");
		pw.println("//"); 
		pw.println("// Automatically Generated Load Test Program"); 
		pw.println("// -----------------------------------------"); 
		pw.println("//"); 
		pw.println("// Source: " + strippedFileName + ".java"); 
		// The header carries the current date and default time zone, so regenerating the same
		// recording changes this line.
		pw.println("// Date  : " + ZoneTime.dateToShortString(false) + " " + ZoneTime.getDefaultTimeZone()); 
		pw.println("// Author: Sample Vendor ZebraTester V5.4-I / automatically generated"); 
		pw.println("//");
		pw.println("// Procedure Copyright by Sample Engineering AG  |  A Company of the Sample Group");
		pw.println("// All Rights Reserved");
		pw.println("//");
		pw.println("// http://www.sample-vendor.example                                   http://www.sample-product.example");
		pw.println("// *********************************************************************************************"); 
			
		// *************************************************************
		// write imports
		// *************************************************************

		pw.println(""); 
		pw.println(""); 
		pw.println("import java.io.*;"); 
		pw.println("import java.util.*;"); 
		pw.println("import java.util.concurrent.atomic.*;"); 
		// This condition and the WebDAV one below must match the ones at 544 and 553 that emit the
		// AMF and WebDAV fields. Otherwise the generated class would use unimported types or carry
		// imports it does not need.
		if (containsAmfData)
		{
			pw.println("import syteto.utils.AmfRequestData;"); 
			pw.println("import syteto.utils.AmfResponseData;"); 
		}
		if (containsWebDavLocks)
		{
			pw.println("import syteto.utils.WebDavLockTokenTable;"); 
		}
		pw.println("import syteto.utils.AbstractInputFileReader;");
		pw.println("import syteto.utils.Base64Decoder;"); 
		pw.println("import syteto.utils.Base64Encoder;"); 
		pw.println("import syteto.utils.ConvertToDoubleNumber;"); 
		pw.println("import syteto.utils.ContentTokenExtractor;"); 
		pw.println("import syteto.utils.ContentTokenExtractorItem;"); 
		pw.println("import syteto.utils.Cookie;"); 
		pw.println("import syteto.utils.CookieHandler;"); 
		pw.println("import syteto.utils.DigestAuthContext;");
		pw.println("import syteto.utils.DNSCache;");
		pw.println("import syteto.utils.DNSTranslationTable;");
		pw.println("import syteto.utils.DynamicProtobufContentParser;");
		pw.println("import syteto.utils.ExternalParamFile;");
		pw.println("import syteto.utils.FileCache;"); 
		pw.println("import syteto.utils.GenericPluginInterface;"); 
		pw.println("import syteto.utils.GetRealTimeUserInputFieldsInterface;");
		pw.println("import syteto.utils.HtmlContentParser;"); 
		pw.println("import syteto.utils.HtmlHeaderCookieExtractor;");
		pw.println("import syteto.utils.HttpLoadTest;"); 
		pw.println("import syteto.utils.HttpLoadTestIncrementUserThread;"); 
		pw.println("import syteto.utils.HttpLoadTestUserContext;");
		pw.println("import syteto.utils.HttpSocketPool;");
		pw.println("import syteto.utils.HttpTestURL;"); 
		pw.println("import syteto.utils.HttpTestURLDNSContext;");
		pw.println("import syteto.utils.HttpTestURLThreadHandler;");
		pw.println("import syteto.utils.InlineScriptExecutionException;"); 
		pw.println("import syteto.utils.InlineScriptExecutor;"); 
		pw.println("import syteto.utils.InnerLoopContext;"); 
		pw.println("import syteto.utils.Lib;"); 
		pw.println("import syteto.utils.LoadtestInlineScriptContext;");
		pw.println("import syteto.utils.LoadtestInlineScriptVar;");
		pw.println("import syteto.utils.LoadtestPluginContext;"); 
		pw.println("import syteto.utils.NextProxyConfig;"); 
		pw.println("import syteto.utils.ParseArgs;"); 
		pw.println("import syteto.utils.ParseUrl;");
		pw.println("import syteto.utils.PerformanceData;");
		pw.println("import syteto.utils.PerformanceDataTickExtension;");
		pw.println("import syteto.utils.ProtobufFieldAndValueElement;");
		pw.println("import syteto.utils.ProtobufLib;");
		pw.println("import syteto.utils.RealTimeUserInputField;");
		pw.println("import syteto.utils.ScreenshotImage;");
		pw.println("import syteto.utils.SetThreadStepInterface;"); 
		pw.println("import syteto.utils.SSLInit;"); 
		pw.println("import syteto.utils.SSLSessionCacheStatistic;"); 
		pw.println("import syteto.utils.SSLSessionCacheStatisticInterface;"); 
		pw.println("import syteto.utils.SuspendResumeInterface;");
		pw.println("import syteto.utils.TextLineTokenExtractor;"); 
		pw.println("import syteto.utils.TextLineTokenExtractorItem;"); 
		pw.println("import syteto.utils.ThreadStepInterface;"); 
		pw.println("import syteto.utils.UserInputField;"); 
		pw.println("import syteto.utils.UserTransactionContext;"); 
		pw.println("import syteto.utils.UserTransactionRuntimeHandler;"); 
		pw.println("import syteto.utils.VarInputFileReader;");
		pw.println("import syteto.utils.VarRandomInputFileReader;");
		pw.println("import syteto.utils.VaryingLoadInterface;"); 
		pw.println("import syteto.utils.VaryingTestDurationInterface;");
		pw.println("import syteto.utils.XmlContentParser;"); 
		pw.println("import syteto.utils.XmlDoctypeCommentParser;"); 
		pw.println("import syteto.utils.ZoneTime;"); 
		pw.println("import syteto.proxysniffer.ProxySnifferVarSourceInlineScript;"); 
		if (ntlmConfig != null)
		{
			pw.println("import syteto.utils.NtlmConfig;");
		}
		if (pkcs12String != null)
		{
			pw.println("import syteto.proxysniffer.PKCS12Container;");
		}
		// Together with the import at 160, PKCS12Container may be written twice. Java ignores a
		// repeated single-type import of the same type, so the output still compiles. The same
		// holds for VarInputFileZipTable when both per-user certificate options are on.
		if (pkcs12Option == true)
		{
			pw.println("import syteto.utils.VarInputFileZipTable;");
			pw.println("import syteto.proxysniffer.PKCS12Container;");
			pw.println("import syteto.proxysniffer.PKCS12ContainerItem;");
		}
		if (dpCertString != null)
		{
			pw.println("import syteto.proxysniffer.DPClientCertContainer;");
		}
		if (dpCertOption == true)
		{
			pw.println("import syteto.utils.VarInputFileZipTable;");
			pw.println("import syteto.proxysniffer.DPClientCertContainer;");
			pw.println("import syteto.proxysniffer.DPClientCertContainerItem;");
		}

		// *************************************************************
		// write class headline
		// *************************************************************

		pw.println(""); 
		pw.println(""); 
		pw.println("/**"); 
		pw.println(" * Automatically generated load test program."); 
		pw.println(" */"); 
		// The class is named by strippedFileName, which must equal both constructor names written
		// below.
		pw.println("public class " + strippedFileName
			+ " extends HttpLoadTest implements Runnable, ThreadStepInterface, SetThreadStepInterface, SSLSessionCacheStatisticInterface, VaryingLoadInterface, VaryingTestDurationInterface, SuspendResumeInterface, GetRealTimeUserInputFieldsInterface");
		pw.println("{"); 

		// *************************************************************
		// write constants 
		// *************************************************************

		pw.println("\tpublic static final String prxVersion = \"V5.4-I\";");
		pw.println("\tpublic static final int    prxCharEncoding = " + charEncoding + ";" + "                         "
				+ "// 1 = OS Default, 2 = ISO-8859-1, 3 = UTF-8");
		// Every description line except the last ends in an escaped CR LF and a "+" continuation.
		// For example, lines a, b, c produce "a\r\n" + "b\r\n" + "c". An empty array yields an
		// empty string literal.
		String[] testDescriptionArray = getTestDescriptionArray(testDescription);
		pw.print("\tpublic static final String testDescription = ");
		switch (testDescriptionArray.length)
		{
			case 0:
				pw.println("\"\";");
				break;
			case 1:
				pw.println("\"" + StringToJava.convert(testDescriptionArray[0]) + "\";");
				break;
			default:
				pw.println("\"" + StringToJava.convert(testDescriptionArray[0]) + "\\r\\n\" +");
				for (int row = 1; row < testDescriptionArray.length - 1; row++)
				{
					pw.println("\t                                             \"" + StringToJava.convert(testDescriptionArray[row]) + "\\r\\n\" +");
				}
				pw.println("\t                                             \""
					+ StringToJava.convert(testDescriptionArray[testDescriptionArray.length - 1]) + "\";");
				break;
		}
		// userAgentMap starts as null and is dereferenced here. Each sorted item becomes a
		// USER_AGENT_ constant named by its item number.
		UserAgentMapItem[] sortedItems = userAgentMap.getSortedItems();
		if (sortedItems.length > 0)
		{
			pw.println("");
			for (int i = 0; i < sortedItems.length; i++)
			{
				pw.println("\tpublic static String USER_AGENT_" + sortedItems[i].getItemNumber() + " = \""
						+ StringToJava.convert(sortedItems[i].getUserAgent()) + "\";");
			}
		}
		pw.println("");
		pw.println("\tprivate static final boolean CONTAINS_PARALLEL_EXECUTED_URLS = " + containsParallelExecutedURLs + ";");
		pw.println("\tprivate static final int MAX_PARALLEL_THREADS_PER_USER = " + maxParallelThreadsPerUser + ";" + "                       "
			+ "// default value for max. parallel executed URLs per user");
		// The configurable copy starts from the constant and is the one the generated program can
		// alter.
		pw.println("\tprivate static int maxParallelThreadsPerUser = MAX_PARALLEL_THREADS_PER_USER;     // configured value for max. parallel executed URLs per user");
		// A null resources argument leaves out CONTAINS_EXTERNAL_RESOURCES entirely rather than
		// writing false.
		if (resources != null)
		{
			pw.println("");
			pw.println("\tprivate static final boolean CONTAINS_EXTERNAL_RESOURCES = " + resources.hasExternalResources() + ";" + "       "
				+ "// note: external resources are typically additional Java library files (*.jar files) invoked by self-developed plug-ins. Consider that Input Files and the Main Class of Plug-Ins are NOT external resources in this context because ZebraTester knows already their declarations.");
		}
		// Sources of kind 3 are cast to user input fields. Each becomes a String constant holding
		// the field's object-string form, named by its marked var name.
		ProxySnifferVarSourceDataInstance[] userInputSources = sourceHandler.getVarSources(3);
		if (userInputSources.length > 0)
		{
			pw.println("");
			for (int i = 0; i < userInputSources.length; i++)
			{
				ProxySnifferVarSourceUserInputField userInputSource = (ProxySnifferVarSourceUserInputField) userInputSources[i];
				UserInputField userInputField = new UserInputField(userInputSource.getVarName(), userInputSource.getVarLabelText(), userInputSource
					.getDefaultValue());
				pw.println("\tpublic static final String " + userInputField.getMarkedVarName() + " = \""
						+ userInputField.writeToObjectString() + "\";" + "\t\t"
						+ "// internal object-string representation of user input field '" + userInputField.getVarName() + "'");
			}
		}

		// *************************************************************
		// write proxy configuration
		// *************************************************************

		pw.println("");
		// Without a next proxy the whole block is omitted, together with the per-user copy at 915.
		// When present, the generated proxyEnabled always starts as true.
		if (nextProxyConfig != null)
		{
			pw.println("\t// --- proxy configuration ---");
			pw.println("\tprivate static boolean proxyEnabled = true;" + "                             "
					+ "// if false: do no use a proxy server");
			pw.println("\tprivate static boolean proxyCacheDisabled = " + nextProxyConfig.isDisabledHttpProxyCache() + ";");
			pw.println("\tprivate static String  proxyHttpHost = \"" + nextProxyConfig.getHttpHost() + "\";");
			pw.println("\tprivate static int     proxyHttpPort = " + nextProxyConfig.getHttpPort() + ";");
			pw.println("\tprivate static String  proxyHttpsHost = \"" + nextProxyConfig.getHttpsHost() + "\";");
			pw.println("\tprivate static int     proxyHttpsPort = " + nextProxyConfig.getHttpsPort() + ";");
			pw.println("\tprivate static String  noProxyFor = \"" + nextProxyConfig.getNoNextProxy() + "\";");
			String proxyAuthText = "";
			if (nextProxyConfig.getAuthUsername() != null)
			{
				proxyAuthText = nextProxyConfig.getAuthUsername() + ":";
				if (nextProxyConfig.getAuthPassword() != null)
				{
					proxyAuthText = proxyAuthText + nextProxyConfig.getAuthPassword();
				}
			}
			// Greater than 1 means a lone ":" from an empty user name emits no authorization,
			// while "a:" (one-character name, no password) has length 2 and is encoded. A password
			// without a user name is never used, because it is only appended inside the user name
			// check.
			if (proxyAuthText.length() > 1)
			{
				pw.println("\tprivate static String  proxyAuthorization = \""
						+ Base64Encoder.encode(proxyAuthText) + "\";" + "\t\t"
						+ "// Base 64 encoded - used for basic authentication only");
			}
			else
			{
				pw.println("\tprivate static String  proxyAuthorization = null;");
			}
			pw.println("\tprivate static NextProxyConfig commonNextProxyConfig = new NextProxyConfig(proxyEnabled, proxyCacheDisabled, proxyHttpHost, proxyHttpPort, proxyHttpsHost, proxyHttpsPort, proxyAuthorization, noProxyFor);");
			pw.println("\tprivate NextProxyConfig userNextProxyConfig = null;");
			pw.println("\t");
		}

		// *************************************************************
		// write digest and NTLM authentication settings
		// *************************************************************

		if (addDigestSupport == true)
		{
			// Only option 1 embeds the credentials. The per-thread DigestAuthContext field at 505
			// is emitted for any option once digest support is on.
			if (digestSupportOption == 1)
			{
				pw.println("\t// --- embedded digest authentication ---");
				pw.println("\tprivate static String digestAuthUsername = \"" + StringToJava.convertFull(digestUsername) + "\";");
				pw.println("\tprivate static String digestAuthPassword = \"" + StringToJava.convertFull(digestPassword) + "\";");
				pw.println("\t");
			}
		}
		if (ntlmConfig != null)
		{
			// Option 1 declares a static embedded ntlmConfig, and option 2 declares an instance
			// field at 508 with the same name. The generated code therefore uses one name in both
			// cases. The import at 156 is written for either option.
			if (ntlmOption == 1)
			{
				pw.println("\t// --- embedded NTLM authentication ---");
				pw.println("\tprivate static NtlmConfig ntlmConfig = new NtlmConfig(" + ntlmConfig.getProtocol() + ", \""
						+ ntlmConfig.getDomain() + "\", \"" + ntlmConfig.getUsername() + "\", \""
						+ StringToJava.convert(ntlmConfig.getPassword()) + "\", true);");
				pw.println("\t");
			}
		}

		// *************************************************************
		// write PKCS#12 and PEM or DER encoded client certificates
		// *************************************************************

		if (pkcs12String != null)
		{
			pw.println("\t// --- embedded PKCS#12 client certificate ---");
			pw.println("\tprivate static String pkcs12String = \"" + pkcs12String + "\";");
			pw.println("\tprivate static PKCS12Container pkcs12Container = null;");
			pw.println("\t");
		}
		if (dpCertString != null)
		{
			pw.println("\t// --- embedded DER or PEM encoded client certificate ---");
			pw.println("\tprivate static String dpCertString = \"" + dpCertString + "\";");
			pw.println("\tprivate static DPClientCertContainer dpClientCertContainer = null;");
			pw.println("\t");
		}

		// *************************************************************
		// write parameter settings
		// *************************************************************

		pw.println("\tprivate static int plannedStartupDelay = 200;" + "                           "
				+ "// startup delay between concurrent users in milliseconds, see main argument \"-sdelay\"");
		pw.println("\tprivate static int plannedTestDuration = -1;" + "                            "
				+ "// planned load test duration in seconds, 0 = unlimited, see main argument \"-d\"");
		pw.println("\tprivate static int maxPlannedLoops = 0;  " + "\t\t\t\t\t\t\t\t"
				+ "// maximum planned loops per user, 0 = unlimited, see main argument \"-maxloops\"");
		pw.println("\tprivate static int plannedRequestTimeout = 0;" + "                           "
				+ "// planned request timeout in seconds, see main argument \"-t\"");
		pw.println("\t");
		// The time zone written is the generator's default at generation time; only the -tz
		// argument changes it at run time.
		pw.println("\tprivate static String defaultTimeZone = \"" + ZoneTime.getDefaultTimeZone() + "\";" + "                          "
				+ "// use main argument -tz <timezone> to alter");
		pw.println("\tprivate static char defaultNumberGroupingSeparator = '"
				+ CharToJava.convert(ProxySnifferSettings.defaultNumberGroupingSeparator)
				+ "';             "
				+ CharToJava.getFillingSpaces(ProxySnifferSettings.defaultNumberGroupingSeparator, 2)
				+ " // use main argument -dgs a|c to alter");
		pw.println("\tprivate static String sslProtocolVersion = \"all\";" + "                       "
				+ "// applied ssl protocol version: \"all\" = v3/tls/tls11/tls12, use main argument -ssl to set a fixed protocol version");
		pw.println("\tprivate static boolean sslcmode = false;" + "                                "
				+ "// support of deficient ssl servers, use main argument -sslcmode to enable");
		pw.println("\tprivate static boolean sslECC = false;" + "                                  "
				+ "// elliptic curve cryptography (ECC) is disabled by default, use main argument -ecc to enable");
		pw.println("\tprivate static boolean sslSNI = true;" + "                                   "
				+ "// server name indication (SNI) is enabled by default, use main argument -nosni to disable");
		pw.println("\tprivate static boolean sslSNICirical = false;" + "                           "
				+ "// the SNI TLS extension is by default set as non-critical, use main argument -snicritical to set as critical");

		// *************************************************************
		// write loop error delay
		// *************************************************************
		
		pw.println("\tprivate static final long loopErrorDelay = 20;" + "                          "
				+ "// error delay (in milliseconds) applied if a loop of a virtual user has failed");

		// *************************************************************
		// write other internal constants 
		// *************************************************************

		pw.println("\tprivate static final String THREAD_NAME = \"T000000\";" + "                    " + "// internal");
		pw.println("\tprivate static Integer dumpLock = new Integer(0);" + "                       " + "// internal");
		pw.println("\tprivate static Integer inputFileLock = new Integer(0);" + "                  " + "// internal");
		pw.println("\tprivate volatile int threadStep = ThreadStepInterface.THREAD_NO_STEP;" + "   "
				+ "// internal");
		pw.println("\tprivate boolean urlCallPassed = false;" + "                                  " + "// internal");
		pw.println("\tprivate String localIpAddress = null;" + "                                   " + "// internal");
		pw.println("\tprivate static long downlinkBandwidth = 0;" + "                              "
				+ "// max. downlink bandwidth per user. 0 = unlimited. use main argument -downlink <kbps> to alter");
		pw.println("\tprivate static long uplinkBandwidth = 0;" + "                                "
				+ "// max. uplink bandwidth per user. 0 = unlimited. use main argument -uplink <kbps> to alter");
		pw.println("\tprivate static boolean dnsPerLoop = false;" + "\t\t\t\t\t\t\t\t"
				+ "// true if main argument \"-dnsperloop\" is set = perform new DNS resolves for each executed loop. normally false");
		pw.println("\tprivate HttpTestURLDNSContext userDNSContext = null;" + "                    "
				+ "// user specific DNS context - normally null when no special DNS servers are used");
		pw.println("\t");
		pw.println("\tprivate static volatile boolean debugFailedLoops = false;" + "               "
				+ "// true if main argument \"-dfl\" is set");
		pw.println("\tprivate static volatile boolean debugLoops = false;" + "                     "
				+ "// true if main argument \"-dl\" is set");
		pw.println("\tprivate static volatile boolean debugHttp = false;" + "                      "
				+ "// true if main argument \"-dh\" is set");
		pw.println("\tprivate static volatile boolean debugContent = false;" + "                   "
				+ "// true if main argument \"-dc\" is set");
		pw.println("\tprivate static volatile boolean debugCookies = false;" + "                   "
				+ "// true if main argument \"-dC\" is set");
		pw.println("\tprivate static volatile boolean debugKeepAlive = false;" + "                 "
				+ "// true if main argument \"-dK\" is set");
		pw.println("\tprivate static volatile boolean debugSsl = false;" + "                       "
				+ "// true if main argument \"-dssl\" is set");
		pw.println("\t");
		pw.println("\tprivate static String resultFile = null;" + "                                "
				+ "// name of binary test result file or null");
		pw.println("\t");

		// *************************************************************
		// write HTTP protocol version
		// *************************************************************

		if (httpProtocolVersion == 1)
		{
			pw.println("\tprivate final static String httpProtocolVersion = \"1.1\";      "
					+ "// applied HTTP protocol version V1.1");
		}
		else
		{
			pw.println("\tprivate final static String httpProtocolVersion = \"1.0\";      "
					+ "// applied HTTP protocol version V1.0");
		}
		pw.println("\t");

		// *************************************************************
		// write handling for external parameter file
		// *************************************************************

		String extParamFileName = strippedFileName + "ExtParams.dat";
		// This is the only place the method changes its own state. The external parameter file
		// gets the same name as the generated EXTERNAL_PARAM_FILE constant: the stripped name plus
		// "ExtParams.dat".
		externalParamFile.setFilename(extParamFileName);
		pw.println("\tprivate static ExternalParamFile externalParamFile = null;"
				+ "                              " + "// used only for very large parameter values (commonly unused)");
		pw.print("\tprivate static final String EXTERNAL_PARAM_FILE = " + "\"" + extParamFileName + "\";");
		// Pads the trailing comment to a fixed column. A 10-character stripped name gets 12
		// spaces. Names of 22 characters or more get none, so the comment then directly follows
		// the semicolon.
		for (int i = 22; i > strippedFileName.length(); i--)
		{
			pw.print(" ");
		}
		pw.println("// input file name for very large parameter values");

		// *************************************************************
		// write file cache for large requests
		// *************************************************************

		pw.println("\tprivate static FileCache requestFileCache = new FileCache();"
				+ "  " + "// file cache for large XML, SOAP and ASCII requests");
		pw.println("\t");

		// *************************************************************
		// write thread state data
		// *************************************************************

		pw.println("\tprivate int requestTimeout = -1;" + "                              "
				+ "// thread input data from constructor, timeout per url request in seconds");
		pw.println("\tprivate int remainingLoops = -1;" + "                              "
				+ "// thread input data from constructor, number of loops per thread (optional)");
		pw.println("\tprivate boolean checkLoopCount = false;" + "                       "
				+ "// thread input data from constructor, number of loops per thread (optional)");
		pw.println("\tprivate int threadNumber = -1;" + "                                "
				+ "// thread input data from constructor, internal thread number");
		pw.println("\tprivate int threadLoopCounter = 0;" + "                            "
				+ "// internal loop counter per thread");
		pw.println("\tprivate volatile int userResumeStartWaitDelay = 0;" + "            "
				+ "// internal, user specific delay when the load test execution is resumed");
		pw.println("\tprivate volatile boolean decrementEndOfLoopFlag = false;" + "\t  "
				+ "// internal flag to decrement the simulated user at runtime");
		pw.println("\tprivate volatile boolean incrementUserFlag = false;" + "           "
				+ "// internal flag to increment the simulated user at runtime");
		pw.println("\tprivate volatile long incrementUserStartTime = -1;" + "            "
				+ "// internal start time when increment the simulated user at runtime");
		pw.println("\tprivate static AtomicInteger totalLoopCounter = new AtomicInteger(0);"
				+ "    " + "// internal overall loop counter");
		pw.println("");
		pw.println("\tprivate LoadtestPluginContext userPluginContext = null;       "
				+ "// plug-in context per user");
		pw.println("\tprivate LoadtestInlineScriptContext inlineScriptContext = null;"
				+ "          " + "// re-used, scratch, the returned context of an inline script that runs at item or URL exec scope");
		pw.println("");
		pw.println("\tprivate Object sslSessionCache = null;" + "                        "
				+ "// internal ssl session cache per thread");
		pw.println("\tprivate SSLSessionCacheStatistic sslStatistic = null;" + "         "
				+ "// internal ssl session cache statistic per thread");
		pw.println("\tprivate static int sslSessionCacheTimeout = 300;" + "              "
				+ "// timeout of ssl session cache in seconds, 0 = session cache disabled");
		pw.println("\tprivate static int sslHandshakeRandomGeneratorType = -1;      "
				+ "// invalid initial value, use the default secure random generator for SSL handshakes");
		pw.println("\tprivate HttpSocketPool socketPool = null;" + "                     "
				+ "// re-used, scratch, internal socket pool per thread and loop");
		pw.println("\tprivate CookieHandler cookieHandler = null;" + "                   "
				+ "// re-used, scratch, internal cookie handler per thread and loop");
		if (useBasicAuthFile == true)
		{
			pw.println("\tprivate String basicUserAuthorization = null;                 "
					+ "// basic authentication per thread");
		}
		if (addDigestSupport == true)
		{
			pw.println("\tprivate DigestAuthContext digestAuthContext = null;           "
					+ "// digest authentication per thread");
		}
		if ((ntlmConfig != null) && (ntlmOption == 2))
		{
			pw.println("\tprivate NtlmConfig ntlmConfig = null;                         "
					+ "// NTLM authentication per thread");
		}
		if (pkcs12Option == true)
		{
			pw.println("\tprivate static VarInputFileZipTable pkcs12auth_certs = null;  "
					+ "// input file with zipped PKCS#12 client certificates");
			pw.println("\tprivate PKCS12Container pkcs12Container = null;               "
					+ "// PKCS#12 client certificate per thread");
		}
		if (dpCertOption == true)
		{
			pw.println("\tprivate static VarInputFileZipTable dpclientauth_certs = null;"
					+ "// input file with zipped DER or PEM encoded client certificates");
			pw.println("\tprivate DPClientCertContainer dpClientCertContainer = null;   "
					+ "// DER or PEM encoded client certificate per thread");
		}
		pw.println("");
		pw.println("\tprivate HttpTestURL testURL = null;                           "
				+ "// re-used, scratch, http request and response");
		pw.println("\tprivate HttpTestURLThreadHandler pageThreadHandler = null;    "
				+ "// re-used, scratch, support for parallel processing of http request within a page");
		pw.println("\tprivate int httpStatus = -1;                                  "
				+ "// re-used, scratch, http response status code from webserver");
		pw.println("\tprivate HtmlContentParser htmlContentParser = null;           "
				+ "// re-used, scratch, used to extract vars from http response");
		pw.println("\tprivate XmlContentParser xmlContentParser = null;             "
				+ "// re-used, scratch, used to extract vars from http response");
		pw.println("\tprivate DynamicProtobufContentParser protobufContentParser = null;  "
				+ "// re-used, scratch, used to extract vars from http response");
		pw.println("\tprivate TextLineTokenExtractor textLineTokenExtractor = null; "
				+ "// re-used, scratch, used to extract vars from http response");
		pw.println("\tprivate ContentTokenExtractor contentTokenExtractor = null;   "
				+ "// re-used, scratch, used to extract vars from http response");
		if (containsAmfData == true)
		{
			pw.println("\tprivate AmfRequestData amfRequestData = null;                 "
					+ "// re-used, scratch, used to assign vars to AMF requests");
			pw.println("\tprivate byte[] amfRequestContent = null;                      "
					+ "// re-used, scratch, used to assign vars to AMF requests");
			pw.println("\tprivate AmfResponseData amfResponseData = null;               "
					+ "// re-used, scratch, used to extract vars from AMF responses");
		}
		if (containsWebDavLocks == true)
		{
			pw.println("\tprivate WebDavLockTokenTable webDavLockTokenTable = null;     "
					+ "// re-used, scratchs, used to release all WebDAV locks in case that a loop fails");
		}
		pw.println("\t");

		// *************************************************************
		// write input file readers
		// *************************************************************

		ProxySnifferVarSourceDataInstance[] textfileSources = sourceHandler.getVarSources(2);
		if (textfileSources.length > 0)
		{
			for (int i = 0; i < textfileSources.length; i++)
			{
				ProxySnifferVarSourceTextfile textfile = (ProxySnifferVarSourceTextfile) textfileSources[i];
				// Line order 1 maps to a sequential VarInputFileReader and 2 to a
				// VarRandomInputFileReader.
				if (textfile.getLineOrder() == 1)
				{
					pw.print("\tprivate static VarInputFileReader " + textfile.getFilenameAsJavaVar()
							+ " = null;");
				}
				if (textfile.getLineOrder() == 2)
				{
					pw.print("\tprivate static VarRandomInputFileReader " + textfile.getFilenameAsJavaVar()
							+ " = null;");
				}
				// Pads to a 22-character column after the Java var name of the file, like the
				// external parameter file line.
				for (int i2 = 22; i2 > textfile.getFilenameAsJavaVar().length(); i2--)
				{
					pw.print(" ");
				}
				pw.print(" " + "// input file " + textfile.getFilename() + ", file scope: "
						+ textfile.getFileScopeText());
				pw.println("");
			}
			pw.println("");
		}

		// *************************************************************
		// write global vars 
		// *************************************************************

		ProxySnifferVar[] globalVars = varHandler.getVars(3);
		if (globalVars.length > 0)
		{
			for (int i = 0; i < globalVars.length; i++)
			{
				boolean isRealTimeField = false;
				// Initial value type 3 gets a shared static AtomicLong plus a per-instance String.
				// All other types are first checked for a real-time user input field extractor.
				if (globalVars[i].getInitialValueType() != 3)
				{
					// Extractors of kind 40 are cast to user input field extractors. The first one
					// with a real-time system property key turns the var into a per-instance
					// volatile field, and that line is finished here with its own comment.
					ProxySnifferVarExtractorDataInstance[] varExtractors = globalVars[i].getVarExtractors(40);
					for (int extrNr = 0; extrNr < varExtractors.length; extrNr++)
					{
						ProxySnifferVarExtractorUserInputField userInputFieldExtractor = (ProxySnifferVarExtractorUserInputField) varExtractors[extrNr];
						if (userInputFieldExtractor.getRealTimeJavaSystemPropertyKey() != null)
						{
							isRealTimeField = true;
							pw.println("\tprivate volatile String " + globalVars[i].getName()
									+ " = " + getGlobalInitialValue(globalVars[i]) + ";" + "\t\t"
									+ "// real time user input field");
							// One real-time key is enough; the remaining extractors are not
							// inspected.
							break;
						}						
					}
					// Non-real-time globals are printed without a line end; the padding and scope
					// comment below complete the line.
					if (isRealTimeField == false)
					{
						pw.print("\tprivate static String " + globalVars[i].getName() + " = "
								+ getGlobalInitialValue(globalVars[i]) + "; ");
					}
				}
				else
				{
					// The shared counter is named after the var with an "_AtomicLong" suffix. The
					// String declaration printed next stays open and is completed by the padding
					// below, since isRealTimeField stays false on this path.
					pw.println("\tprivate static AtomicLong " + globalVars[i].getName()
							+ "_AtomicLong = new AtomicLong(0);");
					pw.print("\tprivate String " + globalVars[i].getName() + " = "
							+ getGlobalInitialValue(globalVars[i]) + "; ");
				}
				if (isRealTimeField == false)
				{
					// Aligns the scope comment. Name length plus initial-value text length below
					// 50 gets the difference in spaces, e.g. a 6-character name with an
					// 8-character value gets 36. This is reached only for non-real-time vars,
					// whose declaration line is still open.
					for (int i2 = 50; i2 > globalVars[i].getName().length() + getGlobalInitialValue(globalVars[i]).length(); i2--)
					{
						pw.print(" ");
					}
					pw.println("// var declaration from web admin var handler: scope = global");
				}
			}
			pw.println("");
		}

		// *************************************************************
		// write global transaction handler 
		// *************************************************************

		pw.println("\tprivate volatile UserTransactionRuntimeHandler transactionHandler = new UserTransactionRuntimeHandler();"
				+ "\t\t" + "// re-used, support to manage user-defined transactions");
		pw.println("");

		// *************************************************************
		// write global loadtest plug-ins
		// *************************************************************

		ProxySnifferVarSourceLoadtestPlugin[] globalConstructPlugins = sourceHandler.getPluginsByConstructScope(1);
		if (globalConstructPlugins.length > 0)
		{
			for (int i = 0; i < globalConstructPlugins.length; i++)
			{
				// Globally constructed plug-in objects are static and therefore shared by all
				// users. Here they are only declared as null.
				pw.print("\tprivate static Object " + getLoadTestPluginObjectName(globalConstructPlugins[i]) + " = null;");
				
				// The 14 is the length of "static Object ", so global and per-user plug-in
				// comments land in the same column. A 20-character object name gets 46 - 34 = 12
				// spaces.
				for (int i2 = 46; i2 > 14 + getLoadTestPluginObjectName(globalConstructPlugins[i]).length(); i2--)
				{
					pw.print(" ");
				}
				
				pw.println("// plug-in #" + globalConstructPlugins[i].getPluginNr() + ": " + "\""
						+ globalConstructPlugins[i].getPluginClassName() + "\""
						+ " - definition from web admin var handler: construction scope = global");
				
				pw.print("\tprivate static String " + getLoadTestPluginObjectName(globalConstructPlugins[i]) + globalConstructPlugins[i].getPluginClassName() + " = null;");
				
				// The 14 here is the length of "static String ", keeping this comment in the same
				// column as the object line above.
				for (int i2 = 46; i2 > 14 + getLoadTestPluginObjectName(globalConstructPlugins[i]).length() + globalConstructPlugins[i].getPluginClassName().length(); i2--)
				{
					pw.print(" ");
				}
				
				pw.println("// internal - not used in this load test program, but used by the GUI - reflective information");
			}
			pw.println("");		
		}

		// *************************************************************
		// write user vars 
		// *************************************************************

		ProxySnifferVar[] userVars = varHandler.getVars(2);
		if (userVars.length > 0)
		{
			for (int i = 0; i < userVars.length; i++)
			{
				pw.print("\tprivate String " + userVars[i].getName() + " = "
						+ getUserInitialValue(userVars[i]) + "; ");
				for (int i2 = 50; i2 > userVars[i].getName().length() + getUserInitialValue(userVars[i]).length(); i2--)
				{
					pw.print(" ");
				}
				pw.println("// var declaration from web admin var handler: scope = per user");
			}
			pw.println("");		
		}

		// *************************************************************
		// write user loadtest plug-ins
		// *************************************************************

		ProxySnifferVarSourceLoadtestPlugin[] userConstructPlugins = sourceHandler.getPluginsByConstructScope(2);
		if (userConstructPlugins.length > 0)
		{
			for (int i = 0; i < userConstructPlugins.length; i++)
			{
				pw.print("\tprivate Object " + getLoadTestPluginObjectName(userConstructPlugins[i]) + " = null;");
				
				// The 7 is the length of "Object ", since per-user plug-in objects are not static.
				// This keeps the column equal to that of the global plug-ins.
				for (int i2 = 46; i2 > 7 + getLoadTestPluginObjectName(userConstructPlugins[i]).length(); i2--)
				{
					pw.print(" ");
				}
				
				pw.println("// plug-in #" + userConstructPlugins[i].getPluginNr() + ": " + "\""
						+ userConstructPlugins[i].getPluginClassName() + "\""
						+ " - definition from web admin var handler: construction scope = per user");
				
				pw.print("\tprivate static String " + getLoadTestPluginObjectName(userConstructPlugins[i]) + userConstructPlugins[i].getPluginClassName() + " = null;");
				
				for (int i2 = 46; i2 > 14 + getLoadTestPluginObjectName(userConstructPlugins[i]).length() + userConstructPlugins[i].getPluginClassName().length(); i2--)
				{
					pw.print(" ");
				}
				
				pw.println("// internal - not used in this load test program, but used by the GUI - reflective information");
			}
			pw.println("");		
		}

		// *************************************************************
		// write loop vars 
		// *************************************************************

		ProxySnifferVar[] loopVars = varHandler.getVars(1);
		for (int i = 0; i < loopVars.length; i++)
		{
			// Loop vars and inner loop vars always start as null in the generated code, padded to
			// a 30-character column.
			pw.print("\tprivate String " + loopVars[i].getName() + " = null;");
			for (int i2 = 30; i2 > loopVars[i].getName().length(); i2--)
			{
				pw.print(" ");
			}
			pw.println("// var declaration from web admin var handler: scope = per loop");
		}
		if (loopVars.length > 0)
		{
			pw.println("\t");		
		}

		// *************************************************************
		// write inner loop vars 
		// *************************************************************

		ProxySnifferVar[] innerLoopVars = varHandler.getVars(0);
		for (int i = 0; i < innerLoopVars.length; i++)
		{
			pw.print("\tprivate String " + innerLoopVars[i].getName() + " = null;");
			for (int i2 = 30; i2 > innerLoopVars[i].getName().length(); i2--)
			{
				pw.print(" ");
			}
			pw.println("// var declaration from web admin var handler: scope = per inner loop");
		}
		if (innerLoopVars.length > 0)
		{
			pw.println("\t");		
		}

		// *************************************************************
		// write loop loadtest plug-ins
		// *************************************************************

		ProxySnifferVarSourceLoadtestPlugin[] loopConstructPlugins = sourceHandler.getPluginsByConstructScope(3);
		if (loopConstructPlugins.length > 0)
		{
			for (int i = 0; i < loopConstructPlugins.length; i++)
			{
				pw.print("\tprivate Object " + getLoadTestPluginObjectName(loopConstructPlugins[i]) + " = null;");
				
				for (int i2 = 46; i2 > 7 + getLoadTestPluginObjectName(loopConstructPlugins[i]).length(); i2--)
				{
					pw.print(" ");
				}
				
				pw.println("// plug-in #" + loopConstructPlugins[i].getPluginNr() + ": " + "\""
						+ loopConstructPlugins[i].getPluginClassName() + "\""
						+ " - definition from web admin var handler: construction scope = per loop");
				
				pw.print("\tprivate static String " + getLoadTestPluginObjectName(loopConstructPlugins[i]) + loopConstructPlugins[i].getPluginClassName() + " = null;");
				
				for (int i2 = 46; i2 > 14 + getLoadTestPluginObjectName(loopConstructPlugins[i]).length() + loopConstructPlugins[i].getPluginClassName().length(); i2--)
				{
					pw.print(" ");
				}
				
				pw.println("// internal - not used in this load test program, but used by the GUI - reflective information");
			}
			pw.println("");		
		}

		// *************************************************************
		// write constructor for load test program #1
		// *************************************************************

		pw.println("");
		pw.println("\t/**");
		pw.println("\t * constructor: called from load test plug-ins (scope = global)."); 
		pw.println("\t */");
		pw.println("\tpublic " + this.strippedFileName + "()");
		pw.println("\t{"); 
		pw.println("\t\tsuper();"); 
		pw.println("\t}"); 

		// *************************************************************
		// write init of per user constructor for load test program #2
		// *************************************************************

		pw.println("");
		pw.println("");
		pw.println("\t/**"); 
		pw.println("\t * constructor: called when a user is created (per user)."); 
		pw.println("\t */");
		pw.println("\tpublic " + this.strippedFileName + "(int maxLoops, int requestTimeout, int threadNumber)");
		pw.println("\t{");
		pw.println("\t\tsuper();"); 
		pw.println("\t\tthis.requestTimeout = requestTimeout;");
		pw.println("\t\tthis.remainingLoops = maxLoops;"); 
		// The generated check treats maxLoops of 0 or below as no loop limit.
		pw.println("\t\tthis.checkLoopCount = (maxLoops > 0);");
		pw.println("\t\tthis.threadNumber = threadNumber;");
		// The SSL session cache is only created when the settings key reports SSL as enabled;
		// otherwise the generated field stays null. The statistic object is always created.
		if (ProxySnifferSettings.key.isSslEnabled())
		{
			pw.println("\t\tthis.sslSessionCache = SSLInit.getNewSslSessionCache(sslSessionCacheTimeout);");
		}		
		pw.println("\t\tthis.sslStatistic = new SSLSessionCacheStatistic();");
		for (int i = 0; i < userVars.length; i++)
		{
			// Initial value type 2 sets the per-user var to the thread number as text, e.g. "7"
			// for thread 7.
			if (userVars[i].getInitialValueType() == 2)
			{
				pw.println("\t\t" + userVars[i].getName() + " = \"\" + threadNumber;"
						+ "\t\t" + "// initialize current user counter");
			}
		}
		// localIpAddress must be assigned before the type 6 and type 7 vars below read it. Both
		// use the same multihomed and not-per-loop guard, so when no address was assigned they
		// keep their declared initial value.
		pw.println("\t\tif (isMultihomed() && (!ipPerLoop()))"); 
		pw.println("\t\t\tthis.localIpAddress = getNextMultihomedIpAddress();");
		for (int i = 0; i < userVars.length; i++)
		{
			if (userVars[i].getInitialValueType() == 6)
			{
				pw.println("\t\tif (isMultihomed() && (!ipPerLoop()))"); 
				pw.println("\t\t\t" + userVars[i].getName() + " = Lib.getHostName(this.localIpAddress);"
						+ "\t\t" + "// initialize load source hostname var");
			}
		}
		// userDNSContext is only built when dnsCache is non-null, and it is bound to this user's
		// thread number.
		pw.println("\t\tif (dnsCache != null)"); 
		pw.println("\t\t\tuserDNSContext = new HttpTestURLDNSContext(dnsCache, threadNumber);"); 
		for (int i = 0; i < userVars.length; i++)
		{
			if (userVars[i].getInitialValueType() == 7)
			{
				pw.println("\t\tif (isMultihomed() && (!ipPerLoop()))"); 
				pw.println("\t\t\t" + userVars[i].getName() + " = this.localIpAddress;"
						+ "\t\t" + "// initialize load source ip address var");
			}
		}

		// *************************************************************
		// write read input file #2
		// *************************************************************

		ProxySnifferVarSourceTextfile[] varSourceTextfiles = sourceHandler.getVarSourceTextfiles(2);
		// All per-user input files advance one line inside one block synchronized on
		// inputFileLock. The lines a user takes from several files are therefore read without
		// other users interleaving. A getNextLine returning false, or any exception, aborts
		// through abortByEofInputFile.
		if (varSourceTextfiles.length > 0)
		{
			pw.println("\t\t");
			pw.println("\t\t// read next line from input file: scope = per user");
			pw.println("\t\ttry");
			pw.println("\t\t{");
			pw.println("\t\t\tsynchronized (inputFileLock)");
			pw.println("\t\t\t{");
			for (int i = 0; i < varSourceTextfiles.length; i++)
			{
				pw.println("\t\t\t\tif (!" + varSourceTextfiles[i].getFilenameAsJavaVar()+ ".getNextLine())");
				pw.println("\t\t\t\t\tabortByEofInputFile();");
			}
			pw.println("\t\t\t\t// extract vars from input file: scope = per user");
			ProxySnifferVar[] inputFileVars = varHandler.getVars(2);
			// Sorting by name keeps the assignment order stable between generations. Extractors of
			// kind 30 are cast to input-file extractors, and their source key selects the reader
			// and column.
			ProxySnifferVarHandler.sortByName(inputFileVars);
			for (int varNr = 0; varNr < inputFileVars.length; varNr++)
			{
				ProxySnifferVarExtractorDataInstance[] varExtractors = inputFileVars[varNr].getVarExtractors(30);
				for (int i = 0; i < varExtractors.length; i++)
				{
					ProxySnifferVarExtractorInputFile inputFileExtractor = (ProxySnifferVarExtractorInputFile) varExtractors[i];
					ProxySnifferVarSourceTextfile inputFileSource = (ProxySnifferVarSourceTextfile) sourceHandler.getVarSource(inputFileExtractor.getVarSourceKey());
					pw.println("\t\t\t\t" + inputFileVars[varNr].getName() + " = new String(" + inputFileSource.getFilenameAsJavaVar() + ".getLineVar(" + inputFileExtractor.getLineColumn() + "));");
				}
			}
			pw.println("\t\t\t}");
			pw.println("\t\t}");
			pw.println("\t\tcatch (Exception ie)");
			pw.println("\t\t{");
			pw.println("\t\t\tabortByEofInputFile();");
			pw.println("\t\t}");
		}

		// *************************************************************
		// write init of proxy settings #2
		// *************************************************************
		
		if (nextProxyConfig != null)
		{
			pw.println("\t\t");
			pw.println("\t\t// set proxy configuration data per user ");
			pw.println("\t\tuserNextProxyConfig = new NextProxyConfig(commonNextProxyConfig);");
		}
		
		// *************************************************************
		// add transactions #2
		// *************************************************************
		
		ProxySnifferTransaction[] allTransactions = transactionSource.getAllTransactions();
		// Transactions are registered in order of their start data record id, not in the order the
		// handler returns them.
		ProxySnifferTransaction.sortByStartDataRecordId(allTransactions);
		if (allTransactions.length > 0)
		{
			pw.println("\t\t");
			pw.println("\t\t// add all user-defined transactions to transaction handler");
			for (ProxySnifferTransaction transaction : allTransactions)
			{
				pw.println("\t\ttransactionHandler.addTransaction(new UserTransactionContext(" + transaction.getTransactionId() + "L, \"" + StringToJava.convertFull(transaction.getTransactionName()) + "\"));");				
			}
		}

		// *************************************************************
		// write plugin constructors #2
		// *************************************************************

		pw.println("\t\t");
		pw.println("\t\t// initialize context for plug-ins which are executed per user");
		// The plug-in context is always created, even without per-user plug-ins, and must exist
		// before the constructors below pass it to construct().
		pw.println("\t\tuserPluginContext = new LoadtestPluginContext(prxVersion, prxCharEncoding, this, threadNumber);");
		if (userConstructPlugins.length > 0)
		{
			pw.println("\t\t");
			pw.println("\t\t// initialize all per user constructed plug-ins");
			pw.println("\t\ttry");
			pw.println("\t\t{");
			for (int i = 0; i < userConstructPlugins.length; i++)
			{
				if (i > 0)
				{
					pw.println("\t\t\t");
				}
				pw.println("\t\t\t// define object for plug-in #" + userConstructPlugins[i].getPluginNr() + " and call plug-in constructor");
				// The local Class variable is suffixed with the loop index, so several plug-ins in
				// one try block get distinct names. Any failure to load, instantiate or construct
				// a plug-in prints a message and ends the whole JVM with -2, not just this user.
				pw.println("\t\t\tClass pluginClass" + i + " = Class.forName(\""
						+ userConstructPlugins[i].getPluginClassName() + "\");");
				pw.println("\t\t\t" + getLoadTestPluginObjectName(userConstructPlugins[i])
						+ " = pluginClass" + i + ".newInstance();");
				pw.println("\t\t\t((GenericPluginInterface) "
						+ getLoadTestPluginObjectName(userConstructPlugins[i]) + ").construct(userPluginContext);");
			}
			pw.println("\t\t}");
			pw.println("\t\tcatch (Exception classException)");
			pw.println("\t\t{");
			pw.println("\t\t\tSystem.out.println(\"*** ERROR: UNABLE TO LOAD CLASS FOR PLUG-IN ***\");");
			pw.println("\t\t\tclassException.printStackTrace();");
			pw.println("\t\t\tSystem.exit(-2);");
			pw.println("\t\t}");
		}

		// *************************************************************
		// write plugin execution before loop of virtual user #2
		// *************************************************************

		ProxySnifferVarSourceLoadtestPlugin[] pluginsByExecutionScope = sourceHandler.getPluginsByExecutionScope(2, true);
		// Plug-ins run at user start in the returned order. Input parameters are set before
		// execute and output parameters are read after it, all inside the lock for globally
		// constructed plug-ins.
		if (pluginsByExecutionScope.length > 0)
		{
			pw.println("\t\ttry");
			pw.println("\t\t{");
			for (int i = 0; i < pluginsByExecutionScope.length; i++)
			{
				if (i > 0)
				{
					pw.println("\t\t\t");
				}
				pw.println("\t\t\t// execute plug-in #" + pluginsByExecutionScope[i].getPluginNr() + " at start of user");
				pw.println("\t\t\tlog(\">>> execute plug-in #" + pluginsByExecutionScope[i].getPluginNr() + ": " + pluginsByExecutionScope[i].getPluginClassName() + "\");");

				// plug-ins constructed at global scope are shared by all users
				String synchronizedPrefix = "";
				// The prefix adds one tab, so statements inside the synchronized block are
				// indented one level deeper.
				if (pluginsByExecutionScope[i].getConstructScope() == 1)
				{
					pw.println("\t\t\tsynchronized (" + getLoadTestPluginObjectName(pluginsByExecutionScope[i]) + ")");
					pw.println("\t\t\t{");
					synchronizedPrefix = "\t";
				}
				
				ProxySnifferVarAssignerLoadtestPlugin[] loadtestPluginVarAssigners = varHandler.getLoadtestPluginVarAssigners(pluginsByExecutionScope[i].getUniqueKey());
				for (int j = 0; j < loadtestPluginVarAssigners.length; j++)
				{
					pw.println("\t\t\t" + synchronizedPrefix + "((GenericPluginInterface) " + getLoadTestPluginObjectName(pluginsByExecutionScope[i]) + ").setInputParameter(" + loadtestPluginVarAssigners[j].getInputParamNr() + ", " + loadtestPluginVarAssigners[j].getVarName() + ");" + "\t\t\t" + "// set plug-in input parameter");
				}

				pw.println("\t\t\t" + synchronizedPrefix + "((GenericPluginInterface) " + getLoadTestPluginObjectName(pluginsByExecutionScope[i]) + ").execute(userPluginContext);" + "\t\t\t\t" + "// execute plug-in");
				pw.println("\t\t\t" + synchronizedPrefix + "if (((GenericPluginInterface) " + getLoadTestPluginObjectName(pluginsByExecutionScope[i]) + ").getLogVector() != null)" + "\t\t\t\t" + "// dump plug-in log");
				pw.println("\t\t\t" + synchronizedPrefix + "\tlog(((GenericPluginInterface) " + getLoadTestPluginObjectName(pluginsByExecutionScope[i]) + ").getLogVector().getLog());");
				
				ProxySnifferVarExtractorLoadtestPlugin[] loadtestPluginVarExtractors = varHandler.getLoadtestPluginVarExtractors(pluginsByExecutionScope[i].getUniqueKey());
				for (int j = 0; j < loadtestPluginVarExtractors.length; j++)
				{
					pw.println("\t\t\t" + synchronizedPrefix + loadtestPluginVarExtractors[j].getVarName() + " = (String) ((GenericPluginInterface) " + getLoadTestPluginObjectName(pluginsByExecutionScope[i]) + ").getOutputParameter(" + loadtestPluginVarExtractors[j].getOutputParameterNr() + ");" + "\t\t\t" + "// get plug-in output parameter");
					pw.println("\t\t\t" + synchronizedPrefix + "log(\"<<< " + loadtestPluginVarExtractors[j].getVarName() + " = \" + " + loadtestPluginVarExtractors[j].getVarName() + ");");
				}

				// Closes the synchronized block opened above. This condition must stay identical
				// to the opening one, or the generated braces will not balance.
				if (pluginsByExecutionScope[i].getConstructScope() == 1)
				{
					pw.println("\t\t\t}");
				}
			}					
			pw.println("\t\t}");
			// Catching Throwable means even errors raised by a plug-in end the process with -2.
			pw.println("\t\tcatch (Throwable pluginThrowable)");
			pw.println("\t\t{");
			pw.println("\t\t\tSystem.out.println(\"*** ERROR: EXECUTION OF PLUG-IN FAILED ***\");");
			pw.println("\t\t\tpluginThrowable.printStackTrace(System.err);");
			pw.println("\t\t\tSystem.exit(-2);");
			pw.println("\t\t}");
		}
		
		// *************************************************************
		// write inline scripts before loop of virtual user #2
		// *************************************************************
		
		writeInlineScriptUserStartEnd(sourceHandler, varHandler, ProxySnifferVarSourceInlineScript.EXEC_SCOPE_USER_START, pw);
		
		// *************************************************************
		// write end-of-init of per user constructor for load test program #2
		// *************************************************************

		pw.println("\t}");
		pw.println("");
		pw.println("");

	}
	

	/**
	 * create infrastructure for a loadtest environment
	 */


	/**
	 * write footer of class
	 *
	 * @param pw
	 */
	private void writeClassEnd(PrintWriter pw)
	{
		pw.println("");
		pw.println("}\t// end of class");
		pw.println("");
	}


	/**
	 * write start of the execute method which contains the routine that should be executed for every loop.
	 *
	 * @param pw
	 */
	private void writeExecuteStart(ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler varHandler, ProxySnifferTransactionHandler transactionHandler, PrintWriter pw)
	{
		// Writes only the opening part of execute(). The generated method body is left open here,
		// and later writers append the recorded session and the closing brace.
		pw.println("\t/**");
		pw.println("\t * internal method: called when a user starts a loop.");
		pw.println("\t * contains the recorded session which is called by users x loops.");
		pw.println("\t * ");
		pw.println("\t * @param totalLoopCounter total number of loops (0..n-1) counted overall threads. This value is unique per loop.");
		pw.println("\t * ");
		pw.println("\t * @return  true:  loop successful completed.");
		pw.println("\t *          false: loop failed.");
		pw.println("\t */");
		pw.println("\tprivate boolean execute(int totalLoopCounter) throws Exception");
		pw.println("\t{");
		pw.println("\t\tmarkStartOfLoop();");
		pw.println("\t\tthreadStep = 0;                 // internal - start loop at thread step 0");
		pw.println("\t\t");
		pw.println("\t\t// enable DNS resolves per loop?");
		pw.println("\t\tif (dnsPerLoop)");
		pw.println("\t\t\tuserDNSContext = new HttpTestURLDNSContext(dnsCache.clone(false), threadNumber);");
		pw.println("\t\t");
		pw.println("\t\t// debug http headers?");
		pw.println("\t\tObject httpLogVectorObject = null;");
		pw.println("\t\tif (debugHttp)");
		pw.println("\t\t\thttpLogVectorObject = this;");
		pw.println("\t\t");
		pw.println("\t\t// create socket pool per loop");
		// The fresh SSL session cache is written before the socket pool line, because the pool
		// constructor takes sslSessionCache.
		if (ProxySnifferSettings.key.isSslEnabled())
			pw.println("\t\tsslSessionCache = SSLInit.getNewSslSessionCache(sslSessionCacheTimeout);\t\t// reset the SSL session cache to get new SSL session IDs for this loop");
		pw.println("\t\tsocketPool = new HttpSocketPool(this, sslProtocolVersion, sslSessionCache, sslStatistic, sslcmode);");
		// The random generator type is only set when it is not -1; otherwise the pool keeps its
		// own setting.
		pw.println("\t\tif (sslHandshakeRandomGeneratorType != -1)");
		pw.println("\t\t\tsocketPool.setSslHandshakeRandomGeneratorType(sslHandshakeRandomGeneratorType);");
		pw.println("\t\tsocketPool.setSupportEllipticCurves(sslECC);");
		pw.println("\t\tsocketPool.setHintUseSNI(sslSNI);");
		pw.println("\t\tsocketPool.setSniCritical(sslSNICirical);");
		pw.println("\t\tif (debugKeepAlive)");
		pw.println("\t\t{");
		pw.println("\t\t\tsocketPool.setlogVectorObject(this);");
		pw.println("\t\t\tif (debugSsl)");
		pw.println("\t\t\t\tsocketPool.enableSslLog();");
		pw.println("\t\t}");
		pw.println("\t\t");
		// Bandwidth limits are only applied for positive values; zero or less leaves the pool
		// unthrottled by this code.
		pw.println("\t\tif (downlinkBandwidth > 0)");
		pw.println("\t\t\tsocketPool.setDownlinkBandwidth(downlinkBandwidth);");
		pw.println("\t\tif (uplinkBandwidth > 0)");
		pw.println("\t\t\tsocketPool.setUplinkBandwidth(uplinkBandwidth);");
		pw.println("\t\t");
		pw.println("\t\tif (isMultihomed())");
		pw.println("\t\t{");
		pw.println("\t\t\tif (ipPerLoop())");
		pw.println("\t\t\t\tlocalIpAddress = getNextMultihomedIpAddress();");
		pw.println("\t\t\tsocketPool.setClientIpAddress(localIpAddress);");
		pw.println("\t\t\tlog();");
		pw.println("\t\t\tlog(\"multihomed client ip address = \" + localIpAddress);");
		pw.println("\t\t}");
		pw.println("\t\t");
		pw.println("\t\t// setup cookie handler per loop");
		pw.println("\t\tcookieHandler = new CookieHandler();");
		pw.println("\t\tif (debugCookies)");
		pw.println("\t\t\tcookieHandler.setLogVectorInterface(this);");
		// The lock table is only emitted when the recording contains WebDAV locks, and it is
		// recreated every loop.
		if (containsWebDavLocks)
		{
			pw.println("\t\t");
			pw.println("\t\t// initialize webdav lock table");
			pw.println("\t\twebDavLockTokenTable = new WebDavLockTokenTable();");
		}
		ProxySnifferVar vars[] = varHandler.getVars(2);		// scope = per user
		if (vars.length > 0)
		{
			pw.println("\t\t");
			pw.println("\t\t// customised vars from web admin var handler: scope = per user");

			// var comes from load source hostname?
			for (int i = 0; i < vars.length; i++)
				if (vars[i].getInitialValueType() == 6)
				{
					// Per-user vars are refreshed here only when the address can change per loop.
					// Otherwise localIpAddress stays as set for the user.
					pw.println("\t\tif (isMultihomed() && ipPerLoop())");
					pw.println("\t\t\t" + vars[i].getName() + " = Lib.getHostName(localIpAddress);" + "\t\t" + "// initialize load source hostname var");
				}
			// var comes from load source IP?
			for (int i = 0; i < vars.length; i++)
				if (vars[i].getInitialValueType() == 7)
				{
					pw.println("\t\tif (isMultihomed() && ipPerLoop())");
					pw.println("\t\t\t" + vars[i].getName() + " = localIpAddress;" + "\t\t" + "// initialize load source ip address var");
				}
			pw.println("\t\tlog();");
			for (int i = 0; i < vars.length; i++)
				pw.println("\t\tlog(\"<<< " + vars[i].getName() + " = \" + " + vars[i].getName() + ");");
		}
		vars = varHandler.getVars(1);		// scope = per loop
		pw.println("\t\t");
		pw.println("\t\t// customised vars from web admin var handler: scope = per loop");
		// The parsers are reset every loop, even when there are no per-loop vars, so content
		// parsed in an earlier loop is not reused.
		pw.println("\t\thtmlContentParser = null;");
		pw.println("\t\txmlContentParser = null;");
		pw.println("\t\tprotobufContentParser = null;");

		// Initial values are assigned first, so the hostname and IP assignments below overwrite
		// them for type 6 and 7 vars.
		for (int i = 0; i < vars.length; i++)
			pw.println("\t\t" + vars[i].getName() + " = " + getLoopInitialValue(vars[i]) + ";");

		// var comes from load source hostname?
		for (int i = 0; i < vars.length; i++)
			if (vars[i].getInitialValueType() == 6)
			{
				pw.println("\t\tif (isMultihomed())");
				pw.println("\t\t\t" + vars[i].getName() + " = Lib.getHostName(localIpAddress);" + "\t\t" + "// initialize load source host name var");
			}
		// var comes from load source IP?
		for (int i = 0; i < vars.length; i++)
			if (vars[i].getInitialValueType() == 7)
			{
				pw.println("\t\tif (isMultihomed())");
				pw.println("\t\t\t" + vars[i].getName() + " = localIpAddress;" + "\t\t" + "// initialize load source ip address var");
			}

		if (vars.length > 0)
		{
			pw.println("\t\tlog();");
			for (int i = 0; i < vars.length; i++)
				pw.println("\t\tlog(\"<<< " + vars[i].getName() + " = \" + " + vars[i].getName() + ");");
		}
		ProxySnifferVarSourceTextfile textfiles[] = varSourceHandler.getVarSourceTextfiles(1);
		if (textfiles.length > 0)
		{
			pw.println("\t\t");
			pw.println("\t\t// read next line from input file: scope = loop");
			pw.println("\t\ttry");
			pw.println("\t\t{");
			// One lock covers all loop-scoped input files, so every file advances one line
			// together and the extracted values belong to the same set of lines.
			pw.println("\t\t\tsynchronized (inputFileLock)");
			pw.println("\t\t\t{");
			for (int i = 0; i < textfiles.length; i++)
			{
				pw.println("\t\t\t\tif (!" + textfiles[i].getFilenameAsJavaVar() + ".getNextLine())");
				pw.println("\t\t\t\t{");
				pw.println("\t\t\t\t\tabortByEofInputFile();");
				// End of any input file ends the loop with true, so it is not counted as a failed
				// loop.
				pw.println("\t\t\t\t\treturn true;\t\t// eof of input file - no error from web server");
				pw.println("\t\t\t\t}");
			}
			vars = varHandler.getVars(1);
			// Sorting gives the emitted assignments and their log lines a name order.
			ProxySnifferVarHandler.sortByName(vars);	// sort by var name

			for (int i = 0; i < vars.length; i++)
			{
				ProxySnifferVarExtractorDataInstance xtds[] = vars[i].getVarExtractors(30);		// input file extractors
				for (int j = 0; j < xtds.length; j++)
				{
					// Extractors of type 30 are cast to input file extractors, and their source
					// key must resolve to a textfile source, or the cast fails at generation time.
					ProxySnifferVarExtractorInputFile xtd = (ProxySnifferVarExtractorInputFile) xtds[j];
					ProxySnifferVarSourceTextfile source = (ProxySnifferVarSourceTextfile) varSourceHandler.getVarSource(xtd.getVarSourceKey());
					pw.println("\t\t\t\t" + vars[i].getName() + " = new String(" + source.getFilenameAsJavaVar() + ".getLineVar(" + xtd.getLineColumn() + "));");
				}
			}
			pw.println("\t\t\t}");
			pw.println("\t\t\tlog();");
			// iterate again to write log info outside synchronized block
			for (int i = 0; i < vars.length; i++)
			{
				// One log line is written per input file extractor, so a var fed by several
				// extractors is logged several times.
				ProxySnifferVarExtractorDataInstance xtds[] = vars[i].getVarExtractors(30);
				for (int j = 0; j < xtds.length; j++)
					pw.println("\t\t\tlog(\"<<< " + vars[i].getName() + " = \" + " + vars[i].getName() + ");");
			}
			pw.println("\t\t}");
			// An IOException from reading a line is handled the same way as end of file.
			pw.println("\t\tcatch (IOException ie)");
			pw.println("\t\t{");
			pw.println("\t\t\tabortByEofInputFile();");
			pw.println("\t\t\treturn true;\t\t\t\t// eof of input file - no error from web server");
			pw.println("\t\t}");
		}

		// --- get real time user input fields ---
		ProxySnifferVarSourceDataInstance[] uifs = varSourceHandler.getVarSources(3);
		for (int i = 0; i < uifs.length; i++)
		{
			String varName = ((ProxySnifferVarSourceUserInputField) uifs[i]).getVarName();
			
			// get real time input fields for var
			ProxySnifferVarExtractorDataInstance xtds[] = varHandler.getVar(varName).getVarExtractors(40);
			for (int j = 0; j < xtds.length; j++)
			{
				ProxySnifferVarExtractorUserInputField userInputField = (ProxySnifferVarExtractorUserInputField) xtds[j];
				String keyForSystemPropertyRealTimeValue = userInputField.getRealTimeJavaSystemPropertyKey();
				// Only extractors with a system property key update the var. The log line below is
				// written even when none has a key.
				if (keyForSystemPropertyRealTimeValue != null)
					pw.println("\t\t" + varName + " = System.getProperty(\"" + StringToJava.convert(keyForSystemPropertyRealTimeValue) + "\");" + "\t\t" + "// update real time user input field");
			}
			
			// write log
			pw.println("\t\tlog(\"<<< " + varName + " = \" + " + varName + ");");
		}


		if (useBasicAuthFile)
		{
			pw.println("\t\t");
			pw.println("\t\t// basic authentication per user");
			pw.println("\t\tbasicUserAuthorization = Base64Encoder.encode(basicAuthUsername + \":\" + basicAuthPassword);");
		}

		if (addDigestSupport)
		{
			pw.println("\t\t");
			pw.println("\t\t// digest authentication per user");
			pw.println("\t\tdigestAuthContext = new DigestAuthContext(digestAuthUsername, digestAuthPassword);");
		}

		// Runs only for per-user NTLM (option 2). The protocol is taken from the generator's
		// config and baked into the generated source as a literal.
		if (ntlmConfig != null && ntlmOption == 2)
		{
			pw.println("\t\t");
			pw.println("\t\t// NTLM authentication per user");
			pw.println("\t\tntlmConfig = new NtlmConfig(" + ntlmConfig.getProtocol() + ", ntlmDomain, ntlmUsername, ntlmPassword, true);");
		}

		// A fixed container string takes precedence: when pkcs12String is set, the per-user ZIP
		// option is ignored even if pkcs12Option is also true.
		if (pkcs12String != null || pkcs12Option)
		{
			pw.println("\t\t");
			
			if (pkcs12String != null)
			{
				pw.println("\t\t// PKCS#12 authentication");
				pw.println("\t\tsocketPool.setPKCS12Container(pkcs12Container);");
			}
			else if (pkcs12Option)
			{
				pw.println("\t\t// PKCS#12 authentication per user");
				// This runs outside the input file try block, so a missing ZIP entry throws an
				// IOException out of execute() instead of being treated as end of input file.
				pw.println("\t\tbyte[] pkcs12data = pkcs12auth_certs.getFileEntryData(pkcs12Filename);");
				pw.println("\t\tif (pkcs12data == null)");
				pw.println("\t\t{");
				pw.println("\t\t\tthrow new IOException(\"no entry for \" + pkcs12Filename + \" in \" + pkcs12auth_certs.getZipFileName());");
				pw.println("\t\t}");
				pw.println("\t\tPKCS12ContainerItem pkcs12ContainerItem = new PKCS12ContainerItem(pkcs12data, pkcs12Filename, pkcs12Password, null);");
				pw.println("\t\tpkcs12Container = new PKCS12Container(pkcs12ContainerItem);");
				pw.println("\t\tsocketPool.setPKCS12Container(pkcs12Container);");
			}
		}

		// Same precedence as for PKCS#12: a fixed dpCertString wins over the per-user ZIP option.
		if (dpCertString != null || dpCertOption)
		{
			pw.println("\t\t");
			
			if (dpCertString != null)
			{
				pw.println("\t\t// DER or PEM encoded client certificate authentication");
				pw.println("\t\tsocketPool.setDPClientCertContainer(dpClientCertContainer);");
			}
			else if (dpCertOption)
			{
				pw.println("\t\t// DER or PEM encoded client certificate authentication per user");
				pw.println("\t\tbyte[] dpclientcertdata = dpclientauth_certs.getFileEntryData(dpClientCertFilename);");
				pw.println("\t\tif (dpclientcertdata == null)");
				pw.println("\t\t{");
				pw.println("\t\t\tthrow new IOException(\"no entry for \" + dpClientCertFilename + \" in \" + dpclientauth_certs.getZipFileName());");
				pw.println("\t\t}");
				pw.println("\t\tDPClientCertContainerItem dpClientCertContainerItem = new DPClientCertContainerItem(dpclientcertdata, dpClientCertFilename, null);");
				pw.println("\t\tdpClientCertContainer = new DPClientCertContainer(dpClientCertContainerItem);");
				pw.println("\t\tsocketPool.setDPClientCertContainer(dpClientCertContainer);");
			}
		}

		pw.println("\t\t");
		pw.println("\t\t// initialize context for plug-ins which are executed per loop");
		// Created after socketPool and cookieHandler, so per-loop plug-ins get this loop's
		// instances.
		pw.println("\t\tLoadtestPluginContext loopPluginContext = new LoadtestPluginContext(prxVersion, prxCharEncoding, this, threadNumber, socketPool, cookieHandler);");

		// construct all per loop plug-ins
		ProxySnifferVarSourceLoadtestPlugin[] loadtestPluginsPerLoopConstruct = varSourceHandler.getPluginsByConstructScope(3);
		if (loadtestPluginsPerLoopConstruct.length > 0)
		{
			pw.println("\t\t");
			pw.println("\t\t// initialize all per loop constructed plug-ins");
			pw.println("\t\ttry");
			pw.println("\t\t{");
			for (int i = 0; i < loadtestPluginsPerLoopConstruct.length; i++)
			{
				if (i > 0) pw.println("\t\t\t");
				pw.println("\t\t\t// define object for plug-in #" + loadtestPluginsPerLoopConstruct[i].getPluginNr() + " and call plug-in constructor");
				// The index suffix keeps the local Class variables distinct inside the single try
				// block.
				pw.println("\t\t\tClass pluginClass" + i + " = Class.forName(\"" + loadtestPluginsPerLoopConstruct[i].getPluginClassName() + "\");");
				pw.println("\t\t\t" + getLoadTestPluginObjectName(loadtestPluginsPerLoopConstruct[i]) + " = pluginClass" + i + ".newInstance();");
				pw.println("\t\t\t((GenericPluginInterface) " + getLoadTestPluginObjectName(loadtestPluginsPerLoopConstruct[i]) + ").construct(loopPluginContext);");
			}
			pw.println("\t\t}");
			pw.println("\t\tcatch (Exception classException)");
			pw.println("\t\t{");
			pw.println("\t\t\tSystem.out.println(\"*** ERROR: UNABLE TO LOAD CLASS FOR PLUG-IN ***\");");
			pw.println("\t\t\tclassException.printStackTrace();");
			// Any failure to load or construct a per-loop plug-in stops the whole test process
			// with exit code -2.
			pw.println("\t\t\tSystem.exit(-2);");
			pw.println("\t\t}");
		}


		// execute per loop plug-ins
		ProxySnifferVarSourceLoadtestPlugin[] loadtestPluginsPerLoopExecution = varSourceHandler.getPluginsByExecutionScope(3, true);

		for (int i = 0; i < loadtestPluginsPerLoopExecution.length; i++)
		{
			pw.println("\t\t");
			pw.println("\t\t// execute plug-in #" + loadtestPluginsPerLoopExecution[i].getPluginNr() + " at start of loop");
			pw.println("\t\tlog(\">>> execute plug-in #" + loadtestPluginsPerLoopExecution[i].getPluginNr() + ": " + loadtestPluginsPerLoopExecution[i].getPluginClassName() + "\");");
			
			String prefix = ""; 

			// synchronize according to plug-in construct scope
			if (loadtestPluginsPerLoopExecution[i].getConstructScope() == 1 || loadtestPluginsPerLoopExecution[i].getConstructScope() == 2)
			{
				pw.println("\t\tsynchronized (" + getLoadTestPluginObjectName(loadtestPluginsPerLoopExecution[i]) + ")");
				pw.println("\t\t{");
				prefix = "\t";
			}
			
			// set plug-in input parameters
			ProxySnifferVarAssignerLoadtestPlugin[] vars2 = varHandler.getLoadtestPluginVarAssigners(loadtestPluginsPerLoopExecution[i].getUniqueKey());
			// Input parameters are set before execute and output parameters are read after it.
			for (int j = 0; j < vars2.length; j++)
				pw.println("\t\t" + prefix + "((GenericPluginInterface) " + getLoadTestPluginObjectName(loadtestPluginsPerLoopExecution[i]) + ").setInputParameter(" + vars2[j].getInputParamNr() + ", " + vars2[j].getVarName() + ");" + "\t\t" + "// set plug-in input parameter");
			pw.println("\t\t" + prefix + "((GenericPluginInterface) " + getLoadTestPluginObjectName(loadtestPluginsPerLoopExecution[i]) + ").execute(loopPluginContext);" + "\t\t\t" + "// execute plug-in");
			pw.println("\t\t" + prefix + "if (((GenericPluginInterface) " + getLoadTestPluginObjectName(loadtestPluginsPerLoopExecution[i]) + ").getLogVector() != null)" + "\t\t\t" + "// dump plug-in log");
			pw.println("\t\t\t" + prefix + "log(((GenericPluginInterface) " + getLoadTestPluginObjectName(loadtestPluginsPerLoopExecution[i]) + ").getLogVector().getLog());");
			ProxySnifferVarExtractorLoadtestPlugin[] vars3 = varHandler.getLoadtestPluginVarExtractors(loadtestPluginsPerLoopExecution[i].getUniqueKey());
			for (int j = 0; j <  vars3.length; j++)
			{
				// Output parameters are cast to String; another type fails in the generated code
				// at run time.
				pw.println("\t\t" + prefix + vars3[j].getVarName() + " = (String) ((GenericPluginInterface) " + getLoadTestPluginObjectName(loadtestPluginsPerLoopExecution[i]) + ").getOutputParameter(" + vars3[j].getOutputParameterNr() + ");" + "\t\t// get plug-in output parameter");
				pw.println("\t\t" + prefix + "log(\"<<< " + vars3[j].getVarName() + " = \" + " + vars3[j].getVarName() + ");");
			}
			// This must test the same condition as the opening synchronized block, or the
			// generated braces will not balance.
			if (loadtestPluginsPerLoopExecution[i].getConstructScope() == 1 || loadtestPluginsPerLoopExecution[i].getConstructScope() == 2)
				pw.println("\t\t}");
		}
		// Inline scripts for loop start are written after all per-loop plug-ins have run.
		writeInlineScriptLoopStartEnd(varSourceHandler, varHandler, ProxySnifferVarSourceInlineScript.EXEC_SCOPE_LOOP_START, pw);
		pw.println("\t\t");
	}

	/**
	 * internal class: generates the source code of a load test program.
	 */
	/** the stack of currently open inner loops in the generated source code */


	/**
	 * internal method: write source code for end of execute()-method.
	 */
	private void writeExecuteEnd(ProxySnifferVarSourceHandler sourceHandler, ProxySnifferVarHandler varHandler, PrintWriter writer)
	{
		writer.println("		");
		writer.println("		");
		writer.println("		// loop successful done");
		writer.println("		// --------------------");
		writer.println("		");
		writer.println("		markEndOfPage(performanceData);");

		// inline scripts at loop start/end
		writeInlineScriptLoopStartEnd(sourceHandler, varHandler, ProxySnifferVarSourceInlineScript.EXEC_SCOPE_LOOP_END, writer);

		// execute plugins with execution scope "per loop end"
		ProxySnifferVarSourceLoadtestPlugin plugins[] = sourceHandler.getPluginsByExecutionScope(3, false);
		// Only plug-ins with execution scope 3 run here, after markEndOfPage.
		for (int i = 0; i < plugins.length; i++)
		{
			writer.println("		");
			writer.println("		// execute plug-in #" + plugins[i].getPluginNr() + " at end of loop");
			writer.println("		log(\">>> execute plug-in #" + plugins[i].getPluginNr() + ": " + plugins[i].getPluginClassName() + "\");");
			String tabs = "";
			// shared plug-in instances are accessed synchronized
			if (plugins[i].getConstructScope() == 1 || plugins[i].getConstructScope() == 2)
			{
				// Shared instances (construct scope 1 or 2) are wrapped in a synchronized block on
				// the plug-in object. The extra tab indents every line inside it, and line 103
				// must test the same condition so the generated braces stay balanced.
				writer.println("		synchronized (" + getLoadTestPluginObjectName(plugins[i]) + ")");
				writer.println("		{");
				tabs = "	";
			}

			// set input parameters
			ProxySnifferVarAssignerLoadtestPlugin pluginVarAssigners[] = varHandler.getLoadtestPluginVarAssigners(plugins[i].getUniqueKey());
			// Input parameters are set before execute(); output parameters are read after it.
			for (int i2 = 0; i2 < pluginVarAssigners.length; i2++)
				writer.println(
						"		" +
						tabs +
						"((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").setInputParameter(" +
						pluginVarAssigners[i2].getInputParamNr() + ", " +
						pluginVarAssigners[i2].getVarName() + ");" +
						"		// set plug-in input parameter");

			// execute plug-in
			writer.println(
					"		" + tabs +
					"((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").execute(loopPluginContext);" +
					"			// execute plug-in");

			// dump plug-in log
			writer.println(
					"		" +
					tabs +
					"if (((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").getLogVector() != null)" +
					"			// dump plug-in log");
			// This is the unbraced body of the generated if above it, so nothing may be printed
			// between the two lines.
			writer.println(
					"			" +
					tabs +
					"log(((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").getLogVector().getLog());");

			// get output parameters
			ProxySnifferVarExtractorLoadtestPlugin pluginVarExtractors[] = varHandler.getLoadtestPluginVarExtractors(plugins[i].getUniqueKey());
			for (int i2 = 0; i2 < pluginVarExtractors.length; i2++)
			{
				// Each output parameter is cast to String when it is assigned.
				writer.println(
						"		" +
						tabs +
						pluginVarExtractors[i2].getVarName() +
						" = (String) ((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").getOutputParameter(" +
						pluginVarExtractors[i2].getOutputParameterNr() + ");" +
						"		// get plug-in output parameter");
				writer.println(
						"		" + tabs +
						"log(\"<<< " + pluginVarExtractors[i2].getVarName() + " = \" + " + pluginVarExtractors[i2].getVarName() + ");");
			}

			// This condition must match the one that opened the synchronized block, or the
			// generated source will not compile.
			if (plugins[i].getConstructScope() == 1 || plugins[i].getConstructScope() == 2)
				writer.println("		}");
		}
		writer.println("		");

		// write end of loop:
		writer.println("		endOfExecuteLoop(true, null, -1, loopPluginContext);");

		// write out log:
		writer.println("		log();");

		// return result:
		writer.println("		return true;");
		// This closes the generated execute() method.
		writer.println("	}		// end of execute()");
	}

	/**
	 * internal method: write end of loop.
	 */
	private void writeEndOfExecuteLoop(ProxySnifferVarSourceHandler sourceHandler, ProxySnifferVarHandler varHandler, PrintWriter writer)
	{
		writer.println("		");
		writer.println("		");
		writer.println("		");
		writer.println("	/**");
		writer.println("	 * internal method: called when a user has completed a loop.");
		writer.println("	 */");
		writer.println("	private void endOfExecuteLoop(boolean loopPassed, HttpTestURL testURL, int threadStep, LoadtestPluginContext loopPluginContext) throws Exception");
		writer.println("	{");
		writer.println("		// log URL if last call has failed");
		writer.println("		if ((!loopPassed) && (testURL != null))");
		writer.println("			log(testURL);");
		writer.println("		");
		writer.println("		// update plugin context");
		writer.println("		loopPluginContext.setLoopPassed(loopPassed);");
		// Only the first URL and thread step reported in a loop are kept. Later calls leave a
		// value that is already set unchanged, with -1 meaning "not yet set".
		writer.println("		if ((testURL != null) && (loopPluginContext.getHttpTestURL() == null))");
		writer.println("			loopPluginContext.setHttpTestURL(testURL);");
		writer.println("		if ((threadStep != -1) && (loopPluginContext.getThreadStep() == -1))");
		writer.println("			loopPluginContext.setThreadStep(threadStep);");

		// destroy per loop plug-ins:
		ProxySnifferVarSourceLoadtestPlugin plugins[] = sourceHandler.getPluginsByConstructScope(3);
		// A deconstruct block is generated only when there are plug-ins with construct scope 3.
		if (plugins.length > 0)
		{
			writer.println("		");
			writer.println("		// deconstruct all per loop constructed plug-ins");
			for (int i = 0; i < plugins.length; i++)
				writer.println("		((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").deconstruct(loopPluginContext);");
		}
		writer.println("	}");
	}


	/**
	 * internal method: write source code for a recorded comment.
	 */
	private void writeRecordComment(PrintWriter writer, String commentString)
	{
		writer.println("");
		writer.println("");
		writer.println("		// recorded comment");
		writer.println("		log();");
		// The recorded text goes through StringToJava.convert because it is placed inside a
		// generated string literal.
		writer.println("		log(\"# " + StringToJava.convert(commentString) + "\");");
		writer.println("		log();");
	}

	/**
	 * internal method: called for creation of source code for start of recorded inner loop.
	 */
	private void writeRecordStartOfInnerLoop(DisplayListCache displayListCache, ProxySnifferVarSourceHandler sourceHandler, ProxySnifferVarHandler varHandler, PrintWriter writer, long nextLinkTargetPageKey, HttpPageBreak httpPageBreak, int displayPageNr)
	{
		PageBreakActionInnerLoop innerLoops[] = httpPageBreak.getPageBreakActionHandler().getPageBreakActionsInnerLoops();
		// Loops are opened in this sorted order. Each one is pushed onto innerLoopStack only after
		// its header is written, so the variable names and tab prefix used here belong to the new,
		// deeper level.
		new PageBreakActionSortWithDisplayCache(displayListCache).sortByStartPageEndPageNumberReverse(innerLoops);
		for (int i = 0; i < innerLoops.length; i++)
		{

			// get java variable names:
			String innerLoopStartThreadStepVarName = innerLoopStack.getNextThreadStepStartLoopVarName();
			String innerLoopEndThreadStepVarName = innerLoopStack.getNextThreadStepEndLoopVarName();
			String innerLoopContextVarName = innerLoopStack.getNextInnerLoopContextVarName();
			String innerLoopIterationVarName = innerLoopStack.getNextLoopIterationVarName();

			writer.println();
			writer.println();
			writer.println();
			writer.println(innerLoopStack.getTabs() + "		" + "// start of inner loop: \"" + innerLoops[i].getLoopDescription() + "\"");
			writer.print(innerLoopStack.getTabs() + "		" + "// ----------------------");
			// The underline grows with the description. A 5-character description gets 22 + 5 = 27
			// dashes.
			for (int i2 = 0; i2 < innerLoops[i].getLoopDescription().length(); i2++)
				writer.print("-");
			writer.println();

			// calculate innerLoopThreadStepOffset (the number of pages this inner loop needs until its end)
			int innerLoopEndThreadStepOffset = InnerLoopStack.getInnerLoopEndThreadStepOffset(displayListCache, nextLinkTargetPageKey, innerLoops[i]);

			// save thread step counter related to current loop for current iteration:
			writer.println(innerLoopStack.getTabs() + "		" + "int " + innerLoopStartThreadStepVarName + " = threadStep;" + "		// save threadStep counter for start of this inner loop");

			// thread step counter related to end of current loop for current iteration step:
			writer.println(innerLoopStack.getTabs() + "		" + "int " + innerLoopEndThreadStepVarName + " = threadStep + " + innerLoopEndThreadStepOffset + ";" + "		// save threadStep counter for end of this inner loop");

			// recorder loop iteration control:
			writer.println(innerLoopStack.getTabs() + "		" + "int " + innerLoopIterationVarName + " = -1;");
			// The iteration variable is declared before the for statement, starting at -1, so it
			// is still in scope after the loop closes.
			writer.println(innerLoopStack.getTabs() + "		" + "InnerLoopContext " + innerLoopContextVarName + " = new InnerLoopContext();" + "		// flag used to continue or break this inner loop");
			writer.print(innerLoopStack.getTabs() + "		" + "for (" + innerLoopIterationVarName + " = 0; " + innerLoopIterationVarName + " < ");
			// loop type 1: fixed number of iterations, loop type 2: number of iterations taken from a variable
			if (innerLoops[i].getLoopType() == 1)
				writer.print(innerLoops[i].getFixedIterationsCount());
			// For loop type 2 the count is parsed from the variable each time the condition is
			// checked. A non-numeric value throws NumberFormatException in the generated program.
			if (innerLoops[i].getLoopType() == 2)
				writer.print("Integer.valueOf(" + innerLoops[i].getVarIterationsVarName() + ").intValue()");
			writer.println(
					"; " +
					innerLoopIterationVarName +
					"++)");

			writer.println(innerLoopStack.getTabs() + "		" + "{");
			// Every iteration restarts from the step saved at loop start, so page step numbers
			// repeat in each iteration.
			writer.println(innerLoopStack.getTabs() + "			" + "threadStep = " + innerLoopStartThreadStepVarName + ";" + "		// reset thread step counter for this loop");

			// The escaped quotes become \" in the generated source, so the description is logged
			// in quotes. The iteration number is logged 1-based.
			writer.println(innerLoopStack.getTabs() + "			" + "log(\"   - inner loop \\\"" + StringToJava.convert(innerLoops[i].getLoopDescription()) + "\\\" iteration[\" + (" + innerLoopIterationVarName + " + 1) + \"] started\");");

			// write inner loop scoped customised vars initialisation:
			ProxySnifferVar vars[] = varHandler.getInnerLoopVars(innerLoops[i]);
			// These lines sit inside the generated for body, so the variables are re-initialised
			// on every iteration.
			if (vars.length > 0)
			{
				writer.println();
				writer.println(innerLoopStack.getTabs() + "			" + "// customised vars from web admin var handler: scope = per inner loop");
				for (int i2 = 0; i2 < vars.length; i2++)
					writer.println(
							innerLoopStack.getTabs() +
							"			" +
							vars[i2].getName() +
							" = " + getInnerLoopInitialValue(vars[i2], innerLoopIterationVarName) + ";");
				// log variables:
				writer.println();
				writer.println(innerLoopStack.getTabs() + "			" + "log();");
				for (int i2 = 0; i2 < vars.length; i2++)
					writer.println(innerLoopStack.getTabs() + "			" + "log(\"<<< " + vars[i2].getName() + " = \" + " + vars[i2].getName() + ");");
				writer.println(innerLoopStack.getTabs() + "			" + "log();");
			}

			// read input files lines:
			ProxySnifferVarSourceTextfile sources[] = sourceHandler.getVarSourceTextfiles(innerLoops[i].getUniqueKey());
			if (sources.length > 0)
			{
				writer.println(innerLoopStack.getTabs() + "			" + "");
				writer.println(innerLoopStack.getTabs() + "			" + "// read next line from input file: scope = inner loop");
				writer.println(innerLoopStack.getTabs() + "			" + "try");
				writer.println(innerLoopStack.getTabs() + "			" + "{");
				// All input files are advanced and all variables assigned under one lock, so the
				// values of one iteration come from the same read cycle.
				writer.println(innerLoopStack.getTabs() + "				" + "synchronized (inputFileLock)");
				writer.println(innerLoopStack.getTabs() + "				" + "{");
				for (int size = 0; size < sources.length; size++)
				{
					writer.println(innerLoopStack.getTabs() + "					" + "if (!" + sources[size].getFilenameAsJavaVar() + ".getNextLine())");
					writer.println(innerLoopStack.getTabs() + "					" + "{");
					writer.println(innerLoopStack.getTabs() + "						" + "abortByEofInputFile();");
					// End of an input file stops execute() with true, so it is not counted as an
					// error.
					writer.println(innerLoopStack.getTabs() + "						" + "return true;		// eof of input file - no error from web server");
					writer.println(innerLoopStack.getTabs() + "					" + "}");
				}
				// The same per-inner-loop variables are fetched again and sorted by name, so
				// assignments are written in name order.
				ProxySnifferVar varList[] = varHandler.getInnerLoopVars(innerLoops[i]);
				ProxySnifferVarHandler.sortByName(varList);
				for (int size = 0; size < varList.length; size++)
				{
					// extractor type 30: input file
					ProxySnifferVarExtractorDataInstance varExtractors[] = varList[size].getVarExtractors(30);
					for (int varExtractorSize = 0; varExtractorSize < varExtractors.length; varExtractorSize++)
					{
						ProxySnifferVarExtractorInputFile varExtractor = (ProxySnifferVarExtractorInputFile) varExtractors[varExtractorSize];
						ProxySnifferVarSourceTextfile source = (ProxySnifferVarSourceTextfile) sourceHandler.getVarSource(varExtractor.getVarSourceKey());
						writer.println(innerLoopStack.getTabs() + "					" + varList[size].getName() + " = new String(" + source.getFilenameAsJavaVar() + ".getLineVar(" + varExtractor.getLineColumn() + "));");
					}
				}
				writer.println(innerLoopStack.getTabs() + "				" + "}");
				writer.println(innerLoopStack.getTabs() + "				" + "log();");
				// log variables:
				for (int size = 0; size < varList.length; size++)
				{
					// One log line is written per input-file extractor, so a variable with several
					// extractors is logged several times.
					ProxySnifferVarExtractorDataInstance varExtractors[] = varList[size].getVarExtractors(30);

					for (int varExtractorSize = 0; varExtractorSize < varExtractors.length; varExtractorSize++)
						writer.println(innerLoopStack.getTabs() + "				" + "log(\"<<< " + varList[size].getName() + " = \" + " + varList[size].getName() + ");");
				}
				writer.println(innerLoopStack.getTabs() + "			" + "}");

				// An IOException while reading is handled the same way as end of file.
				writer.println(innerLoopStack.getTabs() + "			" + "catch (IOException ie)");
				writer.println(innerLoopStack.getTabs() + "			" + "{");
				writer.println(innerLoopStack.getTabs() + "				" + "abortByEofInputFile();");
				writer.println(innerLoopStack.getTabs() + "				" + "return true;				// eof of input file - no error from web server");
				writer.println(innerLoopStack.getTabs() + "			" + "}");
			}

			if (innerLoops[i].isEnablePacing())
			{
				// start pacing:
				writer.println(innerLoopStack.getTabs() + "			" + "log();");
				// The start-time variable is named before this loop is pushed onto the stack, so
				// it belongs to this loop level.
				writer.println(innerLoopStack.getTabs() + "			" + "long " + innerLoopStack.getNextLoopStartTimeVarName() + " = System.currentTimeMillis();" + "		// mark start time of loop - used for pacing");
			}

			// push current inner loop on java source level inner loop stack:
			innerLoopStack.push(innerLoops[i], displayPageNr);
		}
	}


  /**
   * Emits Java source that closes every inner loop ending at this record, with optional pacing, a
   * duration check and an all-iterations-done failure. Returns an empty string when no loop ends
   * here.
   */
  private String markRecordEndOfInnerLoop(ProxyDataRecord pdrItem,
      int itemIndex) throws IOException {
    StringWriter stringWriterSnippet = new StringWriter();
    PrintWriter printWriterSnippet = new PrintWriter(stringWriterSnippet);
    boolean flagMarkEndOfLoop = innerLoopStack.hasNextEndLoop(pdrItem,
        itemIndex);
    while (flagMarkEndOfLoop) {
      PageBreakActionInnerLoop innerLoopEntry = innerLoopStack.getNextEndInnerLoop();
      // create pacing lines in source if pacing enabled
      if (innerLoopEntry.isEnablePacing()) {
        printWriterSnippet.println();
        printWriterSnippet.println();        
        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t" + "// apply pacing");
        
        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t" 
            + "markEndOfPage(performanceData);");
        
        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t" 
            + "long " + this.innerLoopStack.getNextEndLoopTimeElapsedVar() 
            + " = System.currentTimeMillis() - "
            + this.innerLoopStack.getNextEndStartTimeVar() + ";");
        
        // pacing type 1: fixed pacing time
        if (innerLoopEntry.getPacingType() == 1) {
        // The fixed pacing time is given in seconds and becomes milliseconds, so 5 becomes 5000.
        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t"
            + "long " + this.innerLoopStack.getNextEndLoopTimePacingVar()
            + " = " + innerLoopEntry.getFixedPacingTime() + " * 1000;");
        }
        // pacing type 2: pacing time taken from a variable
        if (innerLoopEntry.getPacingType() == 2) {
          // In the emitted code, the variable must hold a decimal number of seconds. Long.valueOf
          // throws NumberFormatException at run time otherwise.
          printWriterSnippet.println(this.innerLoopStack.getTabs()
              + "\t\t\t"
              + "long " + this.innerLoopStack.getNextEndLoopTimePacingVar()
              + " = Long.valueOf(" + innerLoopEntry.getVarPacingTimeVarName() + ").longValue() * 1000;");
          }
        
        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t"
            + "log(\"   - inner loop \\\"" 
            + StringToJava.convert(innerLoopEntry.getLoopDescription())
            + "\\\" pacing: elapsed loop time = \" + " 
            + this.innerLoopStack.getNextEndLoopTimeElapsedVar()
            + " + \"ms, pacing demand=\" + "
            + this.innerLoopStack.getNextEndLoopTimePacingVar() + " + \"ms\");");
        
        // The emitted code sleeps only for the shortfall. For example, an elapsed time of 1200 ms
        // against a demand of 5000 ms sleeps 3800 ms, while an elapsed time at or above the demand
        // skips the sleep.
        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t" 
            + "if (" + this.innerLoopStack.getNextEndLoopTimeElapsedVar() + " < "
            + this.innerLoopStack.getNextEndLoopTimePacingVar() + ")");

        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t" 
            + "{");
        
        // The emitted decrement and the later increment cancel out, so threadStep holds its old
        // value once the sleep block ends.
        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t\t" 
            + "threadStep = threadStep - 1;");
        
        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t\t"
            + "log(\"   - inner loop \\\""
            + StringToJava.convert(innerLoopEntry.getLoopDescription())
            + "\\\" pacing: sleeping for \" + (" 
            + this.innerLoopStack.getNextEndLoopTimePacingVar() + " - "
            + this.innerLoopStack.getNextEndLoopTimeElapsedVar() + ") + \"ms ...\");");
        
        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t\t" 
            + "Thread.currentThread().sleep(" + this.innerLoopStack.getNextEndLoopTimePacingVar() + " - "
            + this.innerLoopStack.getNextEndLoopTimeElapsedVar() + ");");
        
        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t\t" 
            + "threadStep++;");

        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t" 
            + "}");

        // This else binds to the pacing if above and covers only the single log statement that
        // follows.
        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t" 
            + "else");
        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t\t"            
            + "log(\"   - inner loop \\\"" 
            + StringToJava.convert(innerLoopEntry.getLoopDescription())
            + "\\\" pacing: [no pacing delay applied]\");");
      }
      
      printWriterSnippet.println();
      printWriterSnippet.println();
      // The iteration variable counts from zero, so the log shows a one-based iteration number.
      printWriterSnippet.println(this.innerLoopStack.getTabs()
          + "\t\t\t" 
          + "log(\"   - inner loop \\\""
          + StringToJava.convert(innerLoopEntry.getLoopDescription())
          + "\\\" iteration[\" + (" + this.innerLoopStack.getNextEndIterationVar()
          + " + 1) + \"] done\");");
      if (innerLoopEntry.getOnTestTimeExceededAction() == 1) { 
       printWriterSnippet.println(this.innerLoopStack.getTabs()
        + "\t\t\t"
        + "");
       printWriterSnippet.println(this.innerLoopStack.getTabs()
         + "\t\t\t"
         + "// check if max. test duration reached");
       // plannedTestDuration is in seconds, and a value of 0 or less disables this check in the
       // emitted code.
       printWriterSnippet.println(this.innerLoopStack.getTabs()
         + "\t\t\t"
         + "if ((plannedTestDuration > 0) && (((System.currentTimeMillis() - testDurationStart) / 1000) >= plannedTestDuration))");
       printWriterSnippet.println(this.innerLoopStack.getTabs()
         + "\t\t\t\t"
         + "break;");
      }
      printWriterSnippet.println(this.innerLoopStack.getTabs() + "\t\t"
          + "}" + "\t\t" + "// end of inner loop: \""
          + innerLoopEntry.getLoopDescription() + "\"");
      // Once the loop is left, reaching the full iteration count marks the step as failed and
      // returns false. This ends the simulated user's execute loop instead of continuing after the
      // inner loop.
      if (innerLoopEntry.getReportErrorIfAllIterationsDone()) {
        String fixedLoopExpression = "";
        // loop type 1: fixed iterations count
        if (innerLoopEntry.getLoopType() == 1) {
          fixedLoopExpression = "" + innerLoopEntry.getFixedIterationsCount();
        }
        // loop type 2: iterations count taken from a variable
        if (innerLoopEntry.getLoopType() == 2) {
          fixedLoopExpression = "Integer.valueOf("
              + innerLoopEntry.getVarIterationsVarName() + ").intValue()";
        }
        // Any loop type other than 1 or 2 puts the literal "???" into the emitted condition.
        if (fixedLoopExpression.length() == 0) {
          fixedLoopExpression = "???";
        }
        String message = "error: all iterations of inner loop \""
            + innerLoopEntry.getLoopDescription()
            + "\" have been executed";
        // The custom message replaces the default only when it is non-null and not blank.
        if ((innerLoopEntry.getAllIterationsDoneErrorMessage() != null) &&
            (innerLoopEntry.getAllIterationsDoneErrorMessage().trim().length() > 0)) {
          message = innerLoopEntry.getAllIterationsDoneErrorMessage();
        }

        printWriterSnippet.println();
        printWriterSnippet.println(this.innerLoopStack.getTabs() + "\t\t"
            + "// break outer loop of simulated user if all iterations of inner loop \""
            + innerLoopEntry.getLoopDescription() + "\" have been executed");
        printWriterSnippet.println(this.innerLoopStack.getTabs() + "\t\t"
            + "if (" + this.innerLoopStack.getNextEndLoopIterationVarName()
            + " >= " + fixedLoopExpression + ")");
        printWriterSnippet.println(this.innerLoopStack.getTabs() + "\t\t"
            + "{");
        printWriterSnippet.println(this.innerLoopStack.getTabs() + "\t\t\t"
            + "testURL.setFailureActionType(HttpTestURL.FAILURE_ACTION_HANDLE_AS_ERROR);");
        // The emitted code steps threadStep back before it reads the performance data record, so
        // the failure is recorded against the preceding step's index.
        printWriterSnippet.println(this.innerLoopStack.getTabs() + "\t\t\t"
            + "threadStep--;");
        printWriterSnippet.println(this.innerLoopStack.getTabs() + "\t\t\t"
            + "log(\"" + StringToJava.convert(message) + "\");");
        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t"
            + "performanceData.getPerformanceDataRecord(threadStep).modifyFailureActionType(HttpTestURL.FAILURE_ACTION_HANDLE_AS_ERROR);");
        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t"
            + "performanceData.setFailed(threadStep, HttpTestURL.STATUS_TYPE_USER_SPECIFIC_TEST_FAILED, \""
            + StringToJava.convert(message) + "\", testURL, this);");
        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t"
            + "endOfExecuteLoop(false, testURL, threadStep, loopPluginContext);");
        printWriterSnippet.println(this.innerLoopStack.getTabs() + "\t\t\t"
            + "return false;");
        printWriterSnippet.println(this.innerLoopStack.getTabs() + "\t\t"
            + "}");
      }
      // This restores the threadStep value saved for this loop. Steps counted inside the loop then
      // do not shift the numbering after it.
      printWriterSnippet.println(this.innerLoopStack.getTabs() + "\t\t"
          + "threadStep = "
          + this.innerLoopStack.getThreadStepEndLoopVarName() + ";\t\t"
          + "// adjust threadStep counter after end of this inner loop");
      // Several nested inner loops can end at the same record, so this asks again after each one.
      // Each pass emits the closing code for exactly one loop.
      flagMarkEndOfLoop = this.innerLoopStack.hasNextEndLoop(pdrItem,
          itemIndex);
    }
    stringWriterSnippet.close();    
    printWriterSnippet.close();
    return stringWriterSnippet.toString();
  }

  private void writeRecordPageBreakMethodComment(PrintWriter printWriter,
      int pageNumber, HttpPageBreak pageBreak) {
    String realComment = "";
    // A null page break stands for virtual page 0, and a null comment is printed as empty.
    if (pageBreak != null) {
      realComment = pageBreak.getComment();
    } else {
      realComment = "virtual page 0 for http requests before first real page - normally empty";
    }
    if (realComment == null) {
      realComment = "";
    }
    // The underline is sized to the comment before StringToJava escaping. "# Page #3: Login" is 16
    // characters, which gives "# " followed by 14 dashes.
    String comment = "# Page #" + pageNumber + ": " + realComment;
    String divider = "# ";
    while (divider.length() < comment.length()) {
      divider += "-";
    }
    String realComment2 = StringToJava.convert(comment);

    printWriter.println("\t\t// " + realComment2);
    printWriter.println("\t\t// " + divider);
  }

  private void writeVirtualFirstPageBreak(PrintWriter printWriter,
      int pageNumber) {
    printWriter.println("");
    printWriter.println("");
    printWriter.println("");
    printWriter.println(this.innerLoopStack.getTabs()
        + "\t\t"
        + "// --- VIRTUAL PAGE #0 ---");
    // At top level the page gets a fresh InnerLoopContext. Inside an inner loop it shares the
    // loop's context, so the page can request continue or break.
    if (this.innerLoopStack.getDepth() == 0) {
      printWriter.println(this.innerLoopStack.getTabs()
          + "\t\t"
          + "if (!executePage_"
          + pageNumber
          + "(totalLoopCounter, loopPluginContext, new InnerLoopContext(), httpLogVectorObject))");
    } else {
      printWriter.println(this.innerLoopStack.getTabs()
          + "\t\t"
          + "if (!executePage_"
          + pageNumber
          + "(totalLoopCounter, loopPluginContext, "
          + this.innerLoopStack.getInnerLoopContextVarVame()
          + ", httpLogVectorObject))");
    }
    // In the emitted code, a page that returns false ends the caller with false.
    printWriter.println(this.innerLoopStack.getTabs() + "\t\t\t"
        + "return false;");
    if (this.innerLoopStack.getDepth() > 0) {
      printWriter.println(this.innerLoopStack.getTabs() + "\t\t"
          + "if (" + this.innerLoopStack.getInnerLoopContextVarVame()
          + ".getContinueLoopFlag())");
      printWriter.println(this.innerLoopStack.getTabs() + "\t\t" + "{");
      // The emitted code clears the continue flag before continuing, so the next iteration does
      // not skip again.
      printWriter.println(this.innerLoopStack.getTabs() + "\t\t\t" + ""
          + this.innerLoopStack.getInnerLoopContextVarVame()
          + ".setContinueLoopFlag(false);");
      printWriter.println(this.innerLoopStack.getTabs() + "\t\t\t"
          + "continue;");
      printWriter.println(this.innerLoopStack.getTabs() + "\t\t" + "}");
      printWriter.println(this.innerLoopStack.getTabs() + "\t\t" + "if ("
          + this.innerLoopStack.getInnerLoopContextVarVame()
          + ".getBreakLoopFlag())");
      printWriter.println(this.innerLoopStack.getTabs() + "\t\t\t"
          + "break;");
    }
  }

  // current stack of inner loops

  // screenshot images of the page breaks

  // write a page break into the generated program ...
  private void writeRecordPageBreak(PrintWriter writer, int testIdx, int pageNum, ProxyDataRecord pageBreakRecord,
                                    HttpPageBreak hpb, int sizeUrlMap,
                                    ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler varHandler,
                                    ProxySnifferTransactionHandler transactionHandler)
  {
    if (hpb.getScreenshotImage() != null)
    {
      // store screenshot images ...
      pageBreakScreenshotImageVector.addElement(new ScreenshotImageElement(pageNum, hpb.getScreenshotImage()));
    }

    String label = hpb.getComment();
    // A missing comment yields the header "# Page #n: ".
    if (label == null)
      label = "";

    // build the page header and an underline of the same length
    String commentDisplay = "# Page #" + pageNum + ": " + label;
    String divider = "# ";
    // The divider is as long as the unconverted header: "# Page #3: Login" (16 characters) gives
    // "# " followed by 14 dashes.
    while (divider.length() < commentDisplay.length())
      divider += "-";

    label = StringToJava.convert(commentDisplay);

    // write the page header ...
    writer.println("");
    writer.println("");
    writer.println("");
    commentDisplay = "\t\t// --- PAGE BREAK: Test [" + testIdx + "] ---";
    writer.println(innerLoopStack.getTabs() + commentDisplay);
    writer.println(innerLoopStack.getTabs() + "\t\t" + "log();");
    writer.println(innerLoopStack.getTabs() + "\t\t" + "log();");
    commentDisplay = "\t\t" + "log(\"" + label + "\");";
    writer.println(innerLoopStack.getTabs() + commentDisplay);
    commentDisplay = "\t\t" + "log(\"" + divider + "\");";
    writer.println(innerLoopStack.getTabs() + commentDisplay);

    // do we have inline scripts to execute before pageBreak start ?
    ProxySnifferVarSourceInlineScript inlineScripts[] =
      varSourceHandler.getInlineScripts(ProxySnifferVarSourceInlineScript.EXEC_SCOPE_LOOP_ITEM_START, pageBreakRecord.getId());

    for (int i = 0; i < inlineScripts.length; i++)
    {
      String inLoopContextVarName = "null";
      // Outside an inner loop the script receives the literal null as loop context.
      if (innerLoopStack.getDepth() > 0)
        inLoopContextVarName = innerLoopStack.getInnerLoopContextVarVame();

      writer.println(innerLoopStack.getTabs() + "\t\t" + "// execute inline script \"" + StringToJava.convertFull(inlineScripts[i].getInlineScriptTitle()) + "\"");
      writer.println(innerLoopStack.getTabs() + "\t\t" + "inlineScriptContext = executeInlineScript_" + inlineScripts[i].getInlineScriptId() + "(threadStep, totalLoopCounter, " + inLoopContextVarName + ");");
      writer.println(innerLoopStack.getTabs() + "\t\t" + "if (inlineScriptContext.isScriptAbort())");
      writer.println(innerLoopStack.getTabs() + "\t\t" + "{");
      writer.println(innerLoopStack.getTabs() + "\t\t\t" + "log(\"*** INLINE SCRIPT \\\"\" + inlineScriptContext.getScriptTitle() + \"\\\" ABORTED / CURRENT LOOP ABORTED ***\");");
      writer.println(innerLoopStack.getTabs() + "\t\t\t" + "log(\"Abort Message = \" + inlineScriptContext.getScriptAbortMessage());");
      // A script abort ends the current loop of the generated program.
      writer.println(innerLoopStack.getTabs() + "\t\t\t" + "return false;");
      writer.println(innerLoopStack.getTabs() + "\t\t" + "}");
      writer.println(innerLoopStack.getTabs() + "\t\t");
    }

    // write a setPageBreak(...) with configured delay time in milli secs ...
    // ... and maximum acceptable response time in milli secs ...
    String delayExpr = "";
    // A delay variable is read at run time in seconds and turned into milliseconds. It must hold a
    // parseable long, or Long.valueOf throws NumberFormatException in the generated program.
    if (hpb.getDelaySecondsVarName() == null)
      delayExpr = "" + hpb.getDelayMillis();
    else
      delayExpr = "Long.valueOf(" + hpb.getDelaySecondsVarName() + ").longValue() * 1000";

    // pass the screenshot along with the page break ...
    String screenshotParam = "";
    // Keep this condition matching the one that stores the screenshot, so a pageNScreenshot name
    // is passed only for pages that have an image.
    if (hpb.getScreenshotImage() != null)
      screenshotParam = ", page" + pageNum + "Screenshot";

    // do we have transactions that must be closed at this pageBreak ?
    ProxySnifferTransaction pst[] = transactionHandler.getEndTransactions(pageBreakRecord.getId());

    // The end step is set before setPageBreak reassigns threadStep.
    for (int i = 0; i < pst.length; i++)
    {
      // write end step for pageBreak ...
      writer.println(innerLoopStack.getTabs() + "\t\t" + "transactionHandler.getTransaction(" + pst[i].getTransactionId() + "L).setEndThreadStep(threadStep);");
    }

    // The label holds the converted "# Page #n: ..." header, and substring(2) cuts its first two
    // characters, the "# " prefix, so the page break is named "Page #n: ...".
    writer.println(innerLoopStack.getTabs() + "\t\t" + "threadStep = setPageBreak(performanceData, threadStep, \"" +
                   label.substring(2) + "\", " +
                   delayExpr + ", " + hpb.getRandomization() + ", " + pageBreakRecord.getMaxAcceptableResponseTime() +
                   screenshotParam +
                   ");\t\t// hint: param #4 is the user's think time in milliseconds, param #5 is randomness of the user's think time in percent (+/- 0..100%), param #6 is the maximum acceptable response time in milliseconds (-1 = not configured)");

    // do we have inline scripts to execute after pageBreak start ?
    inlineScripts = varSourceHandler.getInlineScripts(ProxySnifferVarSourceInlineScript.EXEC_SCOPE_LOOP_ITEM_END, pageBreakRecord.getId());

    for (int i = 0; i < inlineScripts.length; i++)
    {
      String inLoopContextVarName = "null";
      if (innerLoopStack.getDepth() > 0)
        inLoopContextVarName = innerLoopStack.getInnerLoopContextVarVame();

      writer.println(innerLoopStack.getTabs() + "\t\t" + "// execute inline script \"" + StringToJava.convertFull(inlineScripts[i].getInlineScriptTitle()) + "\"");
      // setPageBreak has reassigned threadStep, so subtracting one gives the script the same step
      // number the page thread handler receives below.
      writer.println(innerLoopStack.getTabs() + "\t\t" + "inlineScriptContext = executeInlineScript_" + inlineScripts[i].getInlineScriptId() + "(threadStep - 1, totalLoopCounter, " + inLoopContextVarName + ");");
      writer.println(innerLoopStack.getTabs() + "\t\t" + "if (inlineScriptContext.isScriptAbort())");
      writer.println(innerLoopStack.getTabs() + "\t\t" + "{");
      writer.println(innerLoopStack.getTabs() + "\t\t\t" + "log(\"*** INLINE SCRIPT \\\"\" + inlineScriptContext.getScriptTitle() + \"\\\" ABORTED / CURRENT LOOP ABORTED ***\");");
      writer.println(innerLoopStack.getTabs() + "\t\t\t" + "log(\"Abort Message = \" + inlineScriptContext.getScriptAbortMessage());");
      writer.println(innerLoopStack.getTabs() + "\t\t\t" + "return false;");
      writer.println(innerLoopStack.getTabs() + "\t\t" + "}");
      writer.println(innerLoopStack.getTabs() + "\t\t");
    }

    writer.println(innerLoopStack.getTabs() + "\t\t" + "pageThreadHandler = new HttpTestURLThreadHandler(threadStep - 1, maxParallelThreadsPerUser, performanceData, this);   // support for parallel processing of http(s) requests within a page. hint: param #2 is the number of parallel threads per user");
    writer.println(innerLoopStack.getTabs() + "\t\t" + "log();");

    // call page #x ...
    // Ceiling division: 2 * MAX_URL_CALLS_PER_SUBPAGE + 1 url calls give 3 fragments. The count
    // must equal the fragment count writeLargeMethods derives from its own split, or calls name
    // methods that are never written.
    int loop = sizeUrlMap / ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE;
    if (sizeUrlMap % ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE > 0)
      loop++;
    // A page without url calls still gets one call, because writeLargeMethods always writes at
    // least executePage_n.
    if (loop == 0)
      loop = 1;

    writer.println("");
    for (int calli = 0; calli < loop; calli++)
    {
      String calliStr = "";    // pageNum_calliStr
      // The first fragment has no suffix, so the calls run executePage_n, executePage_n_1,
      // executePage_n_2 and so on, in order.
      if (calli > 0)
        calliStr = "_" + calli;

      // Outside any inner loop each call gets a fresh InnerLoopContext.
      if (innerLoopStack.getDepth() == 0)
        writer.println(innerLoopStack.getTabs() + "\t\t" + "if (!executePage_" + pageNum + calliStr + "(totalLoopCounter, loopPluginContext, new InnerLoopContext(), httpLogVectorObject))");
      else
        writer.println(innerLoopStack.getTabs() + "\t\t" + "if (!executePage_" + pageNum + calliStr + "(totalLoopCounter, loopPluginContext, " + innerLoopStack.getInnerLoopContextVarVame() + ", httpLogVectorObject))");
      writer.println(innerLoopStack.getTabs() + "\t\t" + "{");
      writer.println(innerLoopStack.getTabs() + "\t\t\t" + "// execution of page " + pageNum + " failed");

      // Parallel requests are synchronized once per page, not per fragment, before the loop is
      // reported as failed.
      if (innerLoopStack.getDepth() == 0)
        writer.println(innerLoopStack.getTabs() + "\t\t\t" + "synchResponsesParallelRequestsPage_" + pageNum + "(totalLoopCounter, loopPluginContext, new InnerLoopContext(), httpLogVectorObject);");
      else
        writer.println(innerLoopStack.getTabs() + "\t\t\t" + "synchResponsesParallelRequestsPage_" + pageNum + "(totalLoopCounter, loopPluginContext, " + innerLoopStack.getInnerLoopContextVarVame() + ", httpLogVectorObject);");

      writer.println(innerLoopStack.getTabs() + "\t\t\t" + "return false;");
      writer.println(innerLoopStack.getTabs() + "\t\t" + "}");

      // These checks run after every fragment inside an inner loop. The continue flag is cleared
      // first, or the next iteration would skip its pages again.
      if (innerLoopStack.getDepth() > 0)
      {
        writer.println(innerLoopStack.getTabs() + "\t\t" + "if (" + innerLoopStack.getInnerLoopContextVarVame() + ".getContinueLoopFlag())");
        writer.println(innerLoopStack.getTabs() + "\t\t" + "{");
        writer.println(innerLoopStack.getTabs() + "\t\t\t" + "" + innerLoopStack.getInnerLoopContextVarVame() + ".setContinueLoopFlag(false);");
        writer.println(innerLoopStack.getTabs() + "\t\t\t" + "continue;");
        writer.println(innerLoopStack.getTabs() + "\t\t" + "}");
        writer.println(innerLoopStack.getTabs() + "\t\t" + "if (" + innerLoopStack.getInnerLoopContextVarVame() + ".getBreakLoopFlag())");
        writer.println(innerLoopStack.getTabs() + "\t\t\t" + "break;");
      }
    }
  }

  // write the executePage_ methods of every recorded page, split into fragments of
  // at most MAX_URL_CALLS_PER_SUBPAGE url calls each
  private void writeLargeMethods(PrintWriter writer, Vector v)
  {
    for (int i = 0; i < v.size(); i++)
    {
      String htmlCodes[] = splitUrlsInCode((String)v.elementAt(i));

      // number of method fragments for this page ...
      int _sizeUrlMap = htmlCodes.length;
      int loop = _sizeUrlMap / ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE;
      if (_sizeUrlMap % ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE > 0)
        loop++;
      if (loop == 0)
        loop = 1;

      for (int calli = 0; calli < loop; calli++)
      {
        String calliStr = "";
        if (calli > 0)
          calliStr = "_" + calli;

        writer.println("");
        writer.println("");
        writer.println("\t" + "/**");
        // Method names use the vector index, so element i must be the code of the page numbered i
        // in writeRecordPageBreak.
        writer.println("\t" + " * Recorded http requests of page #" + i + calliStr + ".");
        writer.println("\t" + " *");
        writer.println("\t" + " * @return  true:  method successful completed.");
        writer.println("\t" + " *          false: method/loop failed.");
        writer.println("\t" + " */");
        writer.println("\t" + "boolean executePage_" + i + calliStr + "(int totalLoopCounter, LoadtestPluginContext loopPluginContext, InnerLoopContext innerLoopContext, Object httpLogVectorObject) throws Exception");
        writer.println("\t{");

        if (calli > 0)
        {
          // Example: calli 1 of 3 prints "fragment 2 of 3".
          String _h = "// ... continuing page #" + i + " (fragment " + (calli + 1) + " of " + loop + ")";
          String _d = "// ";
          while (_d.length() < _h.length())
            _d += "-";

          writer.println("\t\t" + _h);
          writer.println("\t\t" + _d);
        }

        // Fragment calli covers indices calli*MAX through calli*MAX+MAX-1, cut off at the array
        // end.
        for (int j = calli * ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE; j < (calli * ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE + ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE) && j < htmlCodes.length; j++)
        {
          String s = htmlCodes[j];
          writer.println(s);
       }

       writer.println("");
       writer.println("\t\t" + "// all http requests of page #" + i + calliStr + " successful done");
       writer.println("\t\t" + "return true;");
       writer.println("\t}");
      }
    }
  }

  // split the code at the delimiter "\r\n// {#$!+&*&+!$#}" and return the pieces before
  // each delimiter. text after the last delimiter is not returned.
  private String[] splitUrlsInCode(String java)
  {

    Vector v = new Vector();
    int oldFrom = 0;
    int from = 0;
    // Each request block must end with this delimiter. Text after the last delimiter is dropped,
    // and code without one yields an empty array.
    String delimiter = "\r\n// {#$!+&*&+!$#}";
    from = java.indexOf(delimiter, from);
    while (from != -1)
    {
      String tmp = java.substring(oldFrom, from);
      v.addElement(tmp);
      // The search resumes after the delimiter, so two adjacent delimiters yield an empty piece.
      oldFrom = from + delimiter.length();
      from = oldFrom;
      from = java.indexOf(delimiter, from);
    }

    String result[] = new String[v.size()];
    for (int i = 0; i < v.size(); i++)
    {
      result[i] = (String)v.elementAt(i);
    }
    return result;
  }


    /**
     * Collects oversized parameter values from all requests under extVar keys.
     */

    /**
     * Compared only with 1. Any other value gives Connection: close.
     */
    /**
     * Holds the bytes for each getLargeRequestContent method, keyed by the padded test number.
     */
    /**
     * Holds text bodies larger than extXMLandSOAPrequestSize, which are written as separate files.
     */
    /**
     * Size limit in bytes above which text bodies go to an external file.
     */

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
        for (ProxySnifferVarSourceInlineScript varSourceInlineScript : varSourceHandler.getInlineScripts(ProxySnifferVarSourceInlineScript.EXEC_SCOPE_LOOP_ITEM_START, rec.getId()))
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
                    if (paramValue.length()<=MAX_EMBEDDED_PARAM_LENGTH)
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
                            if (paramValue.length() <= MAX_EMBEDDED_PARAM_LENGTH)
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
        for (ProxySnifferVarSourceInlineScript varSourceInlineScript : varSourceHandler.getInlineScripts(new int[]{ProxySnifferVarSourceInlineScript.EXEC_SCOPE_URL_START, ProxySnifferVarSourceInlineScript.EXEC_SCOPE_ALL_URLS_START}, rec.getId()))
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
        // threadStep is advanced by the generated code here instead. Before the first page break
        // (the virtual page 0) no page thread handler exists, so a request there runs synchronously.
        if (httpRequest.getExecuteAsParallelThread() == false || cache.getItemPageNumber(selectedNumber) == -1)
        {
            tab.println("\t\ttestURL.execute(performanceData);");

            // clear some strings, which are only necessary until here
            tab.println("\t\trequestHeader" + uniqueNumber + " = null;"+"\t\t"+"// support garbage collector to reduce memory");
            // The request strings are released once the request has been handed over; the byte
            // variable is released only when it was declared. A multipart body has neither.
            if (httpRequest.getContentLength()>0 && httpPostWithMultipartFormData==false)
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
            if (httpRequest.getContentLength()>0 && httpPostWithMultipartFormData==false)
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


    private void writeCallOfAsynchResponseCheckMethod(PrintWriter out, int pageIndex, long lastAsynchStepId, ProxySnifferTransactionHandler psHandler)
    {
        // Depth 0 means the page is not inside an inner loop, so the call gets a fresh
        // InnerLoopContext; otherwise it passes the current inner loop's context variable.
        if (innerLoopStack.getDepth() == 0)
        {
            out.println(innerLoopStack.getTabs() + "\t\t" + "if (!synchResponsesParallelRequestsPage_" + pageIndex + "(totalLoopCounter, loopPluginContext, new InnerLoopContext(), httpLogVectorObject))");
        }
        else
        {
            out.println(innerLoopStack.getTabs() + "\t\t" + "if (!synchResponsesParallelRequestsPage_" + pageIndex + "(totalLoopCounter, loopPluginContext, " + innerLoopStack.getInnerLoopContextVarVame() + ", httpLogVectorObject))");
        }
        out.println(innerLoopStack.getTabs() + "\t\t\t" + "return false;" + "\t\t" + "// execution of page " + pageIndex + " failed");  //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        out.println(innerLoopStack.getTabs() + "\t\t" + "");
        out.println(innerLoopStack.getTabs() + "\t\t" + "// page " + pageIndex + " successfully executed");
        // Transactions ending at the last asynch step are closed and sampled only after the page
        // check succeeded, because the generated code returns false before reaching them.
        for (ProxySnifferTransaction transaction : psHandler.getEndTransactions(lastAsynchStepId))
        {
            out.println(innerLoopStack.getTabs() + "\t\t" + "transactionHandler.getTransaction(" + transaction.getTransactionId() + "L)." + "markEndTransaction();");
            out.println(innerLoopStack.getTabs() + "\t\t" + "performanceData." + "addUserTransactionMeasuredSample(transactionHandler.getTransaction(" + transaction.getTransactionId() + "L));");
        }
        out.println(innerLoopStack.getTabs() + "\t\t" + "pageThreadHandler.addPageResponseTimeToResult(this);");
    }    
    /**
     * Writes one synchResponsesParallelRequestsPage_<page> method per map entry, which waits for
     * all parallel requests and then checks their responses.
     */
    private void writeAsynchResponseCheckMethods(PrintWriter out, HashMap<Integer, Vector<Tab>> asychResponseTabMap)
    {
        Integer emptyKeys[] = new Integer[0];
        Integer pageKeys[] = asychResponseTabMap.keySet().toArray(emptyKeys);
        // HashMap key order is unspecified; sorting emits the generated methods in ascending page
        // order.
        Arrays.sort(pageKeys);
        for (int i = 0; i < pageKeys.length; i++)
        {
            int pageIndex = pageKeys[i].intValue();
            Vector<Tab> respTab = asychResponseTabMap.get(pageKeys[i]);
            //---- make two parts of the _respTab vector for checking sequence of asynch (parallel) responses
            Vector<Tab> respTab1 = new Vector<Tab>();
            Vector<Tab> respTab2 = new Vector<Tab>();
            out.println();
            out.println();
            out.println();
            // Split point for a page's checks: size 5 gives middle 2, so elements 0-1 are written
            // inline below and elements 2-4 go to the second generated method; size 0 leaves both
            // parts empty.
            int middle = respTab.size() / 2;
            respTab1 = new Vector<Tab>(respTab.subList(0, middle));
            // With a single response, middle is 0 and the sublist would be empty, so the whole
            // vector is used inline and respTab2 stays empty.
            if (respTab.size()==1) respTab1 = respTab;
            if (middle > 0)
            {
                respTab2 = new Vector<Tab>(respTab.subList(middle, respTab.size()));
            }
            //---- check responses of one page
            out.println("\tboolean synchResponsesParallelRequestsPage_" + pageIndex + "(int totalLoopCounter, LoadtestPluginContext loopPluginContext, InnerLoopContext innerLoopContext, Object httpLogVectorObject) throws Exception" + "");
            out.println("\t" + "{");                                                                                               //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            // The generated method changes threadStep while walking the parallel steps, so it
            // saves the main thread's step and restores it on every return.
            out.println("\t\t" + "int lastThreadStepInMainThread = threadStep;" + "\t\t" + "// save last executed thread step");    //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            out.println("\t\t");
            out.println("\t\t" + "// wait for the response of all parallel requests");
            out.println("\t\t" + "threadStep = pageThreadHandler.getLastThreadStep();");
            out.println("\t\t" + "pageThreadHandler.waitForSynch();");
            out.println("\t\t" + "log(\"Page " + pageIndex + " Time = \" + pageThreadHandler.getPageTime() + \" ms\");"); //$NON-NLS-5$
            out.println("\t\t");
            for (int n = 0; n < respTab1.size(); n++)
            {
                out.println("\t\t");
                // The first check starts the walk and each later one advances it, giving one
                // thread step per Tab in order.
                if (n == 0)
                {
                    out.println("\t\t" + "threadStep = pageThreadHandler.getFirstThreadStep();"); //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                }
                else
                {
                    out.println("\t\t" + "threadStep = pageThreadHandler.getNextThreadStep();"); //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                }
                // In the generated code -1 means no step is left; the page then counts as not
                // failed and returns true.
                out.println("\t\t" + "if (threadStep == -1)");                                                                                                               //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                out.println("\t\t" + "{");                                                                                                                                 //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                out.println("\t\t\t" + "log(\"[\" + threadStep + \"] asynch request not executed - loop aborted by checking the result of previous request\");");           //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                out.println("\t\t\t" + "threadStep = lastThreadStepInMainThread;" + "\t\t" + "// restore last executed thread step");                                     //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                out.println("\t\t\t" + "return true;");                                                                                                                   //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                out.println("\t\t" + "}");                                                                                                                                 //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                out.println("\t\t" + "testURL = pageThreadHandler.getHttpTestURL(threadStep);");                                                                          //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                out.println("\t\t" + "log(\"[\" + threadStep + \"] check response of asynch request \" + testURL.getRequestInfoText() + \" ...\");");                         //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                out.println(respTab1.elementAt(n).getAndClearMemory());
                out.println("\t\t");
            }
            // The second half of the checks lives in the method written by
            // writeHttpAsyncResponseTab, and a failure there fails the page.
            out.println("\t\t" + "if (!writeHttpAsyncResponseTabOutput_" + pageIndex + "(loopPluginContext,lastThreadStepInMainThread))");    //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            out.println("\t\t\t" + "return false;");    //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            out.println("\t\t");    //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            out.println("\t\t" + "// all done");                                                                                                               //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            out.println("\t\t" + "threadStep = lastThreadStepInMainThread;" + "\t\t" + "// restore last executed thread step");    //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            out.println("\t\t" + "return true;" + "\t\t" + "// end of asynch response checks for this page");                                        //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            out.println("\t" + "}");
            //---- make part responses of one page
            writeHttpAsyncResponseTab(respTab2, out, pageIndex);
            // Empties the vectors held in the map too, so a second call with the same map emits
            // methods without response checks. With one response respTab1 is respTab itself.
            respTab.clear();
            respTab1.clear();
            respTab2.clear();
        }
    }

	/**
	 * Writes the Java source of a load test program. Every generated line is printed through Tab, and
	 * a leading "\t\t" places it inside a method body of the generated class.
	 */
  /**
   * Only its size is read in writeHttpResponse, to decide whether inner loop continue/break code
   * is written. It starts as null and must be set before that method is called.
   */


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
     
     // requestData holds both the request and the recorded response. responseRecord is only
     // another name for the same object.
     responseRecord = requestData;
     responseRecord.getHttpRequest();
     HttpResponse response = responseRecord.getHttpResponse();
     contentTest = responseRecord.getHttpContentTest();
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
         int statusCode = contentTest.getTestHttpStatusCodeList().get(i).intValue();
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
       // type raises ArrayStoreException here, as reading it in the summary loop would.
       Integer[] array = contentTest.getTestHttpStatusCodeList().toArray(new Integer[0]);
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

         String syncIndent = "";
           
         // For construct scopes 1 and 2, the plug-in calls are wrapped in a synchronized block on
         // the plug-in object. Threads sharing that object then run its input, execute and output
         // sequence one at a time. syncIndent adds one tab of indentation inside that block.
         if ((plugin[i].getConstructScope() == 1) || (plugin[i].getConstructScope() == 2))
         {
           out.println("\t\t\tsynchronized ("+getLoadTestPluginObjectName(plugin[i])+")");
           out.println("\t\t\t{");
           syncIndent = "\t";
         }
       
         // Input parameters are set before execute and output parameters are read after it. This
         // order is required, because execute works on the inputs and produces the outputs.
         ProxySnifferVarAssignerLoadtestPlugin[] pluginVarAssigner = vars.getLoadtestPluginVarAssigners(plugin[i].getUniqueKey());
         for (int j = 0; j < pluginVarAssigner.length; j++)
           out.println("\t\t\t"+syncIndent+"((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").setInputParameter("+pluginVarAssigner[j].getInputParamNr()+", "+pluginVarAssigner[j].getVarName()+");\t\t// set plug-in input parameter");    
   
         out.println("\t\t\t"+syncIndent+"((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").execute(urlPluginContext"+recordedUrlVarSourcePostfix+");"+"\t\t\t// execute plug-in");

         out.println("\t\t\t"+syncIndent+"if (((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").getLogVector() != null)"+"\t\t\t// dump plug-in log");
         out.println("\t\t\t\t"+syncIndent+"log(((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").getLogVector().getLog());"); 
   
     
         ProxySnifferVarExtractorLoadtestPlugin[] pluginVarExtractor = vars.getLoadtestPluginVarExtractors(plugin[i].getUniqueKey());
         for (int j = 0; j < pluginVarExtractor.length; j++)
         {
           out.println("\t\t\t"+syncIndent+pluginVarExtractor[j].getVarName()+" = (String) ((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").getOutputParameter("+pluginVarExtractor[j].getOutputParameterNr()+");"+"\t\t// get plug-in output parameter");    
           out.println("\t\t\t"+syncIndent+"log(\"<<< "+pluginVarExtractor[j].getVarName()+" = \" + "+pluginVarExtractor[j].getVarName()+");");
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
  
           String syncIndent = "";
             
           if ((plugin[i].getConstructScope() == 1) || (plugin[i].getConstructScope() == 2))
           {
             out.println("\t\t\tsynchronized ("+getLoadTestPluginObjectName(plugin[i])+")");
             out.println("\t\t\t{");
             syncIndent = "\t";
           }
         
           ProxySnifferVarAssignerLoadtestPlugin[] pluginVarAssigner = vars.getLoadtestPluginVarAssigners(plugin[i].getUniqueKey());
           for (int j = 0; j < pluginVarAssigner.length; j++)
             out.println("\t\t\t"+syncIndent+"((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").setInputParameter("+pluginVarAssigner[j].getInputParamNr()+", "+pluginVarAssigner[j].getVarName()+");\t\t// set plug-in input parameter");    
     
           out.println("\t\t\t"+syncIndent+"((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").execute(urlPluginContext"+recordedUrlVarSourcePostfix+");"+"\t\t\t// execute plug-in");

           out.println("\t\t\t"+syncIndent+"if (((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").getLogVector() != null)"+"\t\t\t// dump plug-in log");
           out.println("\t\t\t\t"+syncIndent+"log(((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").getLogVector().getLog());"); 
     
       
           ProxySnifferVarExtractorLoadtestPlugin[] pluginVarExtractor = vars.getLoadtestPluginVarExtractors(plugin[i].getUniqueKey());
           for (int j = 0; j < pluginVarExtractor.length; j++)
           {
             out.println("\t\t\t"+syncIndent+pluginVarExtractor[j].getVarName()+" = (String) ((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").getOutputParameter("+pluginVarExtractor[j].getOutputParameterNr()+");"+"\t\t// get plug-in output parameter");    
             out.println("\t\t\t"+syncIndent+"log(\"<<< "+pluginVarExtractor[j].getVarName()+" = \" + "+pluginVarExtractor[j].getVarName()+");");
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
  
           String syncIndent = "";
             
           if ((plugin[i].getConstructScope() == 1) || (plugin[i].getConstructScope() == 2))
           {
             out.println("\t\t\tsynchronized ("+getLoadTestPluginObjectName(plugin[i])+")");
             out.println("\t\t\t{");
             syncIndent = "\t";
           }
         
           ProxySnifferVarAssignerLoadtestPlugin[] pluginVarAssigner = vars.getLoadtestPluginVarAssigners(plugin[i].getUniqueKey());
           for (int j = 0; j < pluginVarAssigner.length; j++)
             out.println("\t\t\t"+syncIndent+"((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").setInputParameter("+pluginVarAssigner[j].getInputParamNr()+", "+pluginVarAssigner[j].getVarName()+");\t\t// set plug-in input parameter");    
     
           out.println("\t\t\t"+syncIndent+"((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").execute(urlPluginContext"+recordedUrlVarSourcePostfix+");"+"\t\t\t// execute plug-in");

           out.println("\t\t\t"+syncIndent+"if (((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").getLogVector() != null)"+"\t\t\t// dump plug-in log");
           out.println("\t\t\t\t"+syncIndent+"log(((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").getLogVector().getLog());"); 
     
       
           ProxySnifferVarExtractorLoadtestPlugin[] pluginVarExtractor = vars.getLoadtestPluginVarExtractors(plugin[i].getUniqueKey());
           for (int j = 0; j < pluginVarExtractor.length; j++)
           {
             out.println("\t\t\t"+syncIndent+pluginVarExtractor[j].getVarName()+" = (String) ((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").getOutputParameter("+pluginVarExtractor[j].getOutputParameterNr()+");"+"\t\t// get plug-in output parameter");    
             out.println("\t\t\t"+syncIndent+"log(\"<<< "+pluginVarExtractor[j].getVarName()+" = \" + "+pluginVarExtractor[j].getVarName()+");");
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
          
                  String syncIndent = "";
                    
                  if ((plugin[j].getConstructScope() == 1) || (plugin[j].getConstructScope() == 2))
                  {
                    out.println("\t\t\tsynchronized ("+getLoadTestPluginObjectName(plugin[j])+")");
                    out.println("\t\t\t{");
                    syncIndent = "\t";
                  }
                
                  ProxySnifferVarAssignerLoadtestPlugin[] pluginVarAssigner = vars.getLoadtestPluginVarAssigners(plugin[j].getUniqueKey());
                  for (int k = 0; k < pluginVarAssigner.length; k++)
                    out.println("\t\t\t"+syncIndent+"((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[j])+").setInputParameter("+pluginVarAssigner[k].getInputParamNr()+", "+pluginVarAssigner[k].getVarName()+");\t\t// set plug-in input parameter");    
            
                  out.println("\t\t\t"+syncIndent+"((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[j])+").execute(urlPluginContext"+recordedUrlVarSourcePostfix+");"+"\t\t\t// execute plug-in");

                  out.println("\t\t\t"+syncIndent+"if (((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[j])+").getLogVector() != null)"+"\t\t\t// dump plug-in log");
                  out.println("\t\t\t\t"+syncIndent+"log(((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[j])+").getLogVector().getLog());"); 
            
              
                  ProxySnifferVarExtractorLoadtestPlugin[] pluginVarExtractor = vars.getLoadtestPluginVarExtractors(plugin[j].getUniqueKey());
                  for (int k = 0; k < pluginVarExtractor.length; k++)
                  {
                    out.println("\t\t\t"+syncIndent+pluginVarExtractor[k].getVarName()+" = (String) ((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[j])+").getOutputParameter("+pluginVarExtractor[k].getOutputParameterNr()+");"+"\t\t// get plug-in output parameter");    
                    out.println("\t\t\t"+syncIndent+"log(\"<<< "+pluginVarExtractor[k].getVarName()+" = \" + "+pluginVarExtractor[k].getVarName()+");");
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

     ProxySnifferVarSourceInlineScript[] inlineScript = varSources.getInlineScripts(new int []{ ProxySnifferVarSourceInlineScript.EXEC_SCOPE_URL_END, ProxySnifferVarSourceInlineScript.EXEC_SCOPE_ALL_URLS_END }, requestData.getId());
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

     inlineScript = varSources.getInlineScripts(ProxySnifferVarSourceInlineScript.EXEC_SCOPE_LOOP_ITEM_END, requestData.getId());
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

       String syncIndent = "";
         
       if ((plugin[i].getConstructScope() == 1) || (plugin[i].getConstructScope() == 2))
       {
         out.println("\t\tsynchronized ("+getLoadTestPluginObjectName(plugin[i])+")");
         out.println("\t\t{");
         syncIndent = "\t";
       }
       
       ProxySnifferVarAssignerLoadtestPlugin[] pluginVarAssigner = vars.getLoadtestPluginVarAssigners(plugin[i].getUniqueKey());
       for (int j = 0; j < pluginVarAssigner.length; j++)
         out.println("\t\t"+syncIndent+"((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").setInputParameter("+pluginVarAssigner[j].getInputParamNr()+", "+pluginVarAssigner[j].getVarName()+");\t\t// set plug-in input parameter");    

       out.println("\t\t"+syncIndent+"((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").execute(urlPluginContext"+recordedUrlVarSourcePostfix+");"+"\t\t\t// execute plug-in");

       out.println("\t\t"+syncIndent+"if (((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").getLogVector() != null)"+"\t\t\t// dump plug-in log");
       out.println("\t\t\t"+syncIndent+"log(((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").getLogVector().getLog());"); 
       
       // check if a plug-in specific error has been returned

       out.println("\t\t"+syncIndent+"if (urlPluginContext"+recordedUrlVarSourcePostfix+".getSpecificErrorMessage() != null)");
       out.println("\t\t"+syncIndent+"{");
       out.println("\t\t\t"+syncIndent+"// special case: url already executed but plug-in specific error released - set URL as failed and abort current loop");
       out.println("\t\t\t"+syncIndent+"testURL.setFailureActionType(HttpTestURL.FAILURE_ACTION_HANDLE_AS_ERROR);");
       out.println("\t\t\t"+syncIndent+"threadStep--;");
       out.println("\t\t\t"+syncIndent+"if (urlCallPassed)");  
       out.println("\t\t\t\t"+syncIndent+"modPassed(performanceData, threadStep, -1);");
       out.println("\t\t\t"+syncIndent+"else");  
       out.println("\t\t\t\t"+syncIndent+"modFailed(performanceData, threadStep, -1);");
       out.println("\t\t\t"+syncIndent+"log(urlPluginContext"+recordedUrlVarSourcePostfix+".getSpecificErrorMessage());");
       out.println("\t\t\t"+syncIndent+"performanceData.getPerformanceDataRecord(threadStep).modifyFailureActionType(HttpTestURL.FAILURE_ACTION_HANDLE_AS_ERROR);");
       out.println("\t\t\t"+syncIndent+"performanceData.setFailed(threadStep, urlPluginContext"+recordedUrlVarSourcePostfix+".getSpecificErrorStatusType(), urlPluginContext"+recordedUrlVarSourcePostfix+".getSpecificErrorMessage(), testURL, this);");
       out.println("\t\t\t"+syncIndent+"terminateFailedUser(testURL);"+"\t\t"+"// set the user to be terminated at end of loop ? - only performed if the URL call has marked before to support that !");  
       out.println("\t\t\t"+syncIndent+"endOfExecuteLoop(false, testURL, threadStep, loopPluginContext);");
       out.println("\t\t\t"+syncIndent+"return false;"); 
       out.println("\t\t"+syncIndent+"}"); 
   
       ProxySnifferVarExtractorLoadtestPlugin[] pluginVarExtractor = vars.getLoadtestPluginVarExtractors(plugin[i].getUniqueKey());
       for (int j = 0; j < pluginVarExtractor.length; j++)
       {
         out.println("\t\t"+syncIndent+pluginVarExtractor[j].getVarName()+" = (String) ((GenericPluginInterface) "+getLoadTestPluginObjectName(plugin[i])+").getOutputParameter("+pluginVarExtractor[j].getOutputParameterNr()+");"+"\t\t// get plug-in output parameter");    
         out.println("\t\t"+syncIndent+"log(\"<<< "+pluginVarExtractor[j].getVarName()+" = \" + "+pluginVarExtractor[j].getVarName()+");");
       }
       
       // do we have to break or continue an (inner) loop for this user?

       if (innerLoopStack.getInnerLoopStack().size() > 0)   // the loop control code is only written if the URL is part of an inner loop
       {
         out.println("\t\t"+syncIndent+"if (urlPluginContext"+recordedUrlVarSourcePostfix+".getContinueInnerLoopFlag() == true)");
         out.println("\t\t"+syncIndent+"{");
         out.println("\t\t\t"+syncIndent+"log(\"   - continue of inner loop\");");
         out.println("\t\t\t"+syncIndent+"innerLoopContext.setContinueLoopFlag(true);");
         out.println("\t\t\t"+syncIndent+"return true;");    
         out.println("\t\t"+syncIndent+"}");   
         out.println("\t\t"+syncIndent+"if (urlPluginContext"+recordedUrlVarSourcePostfix+".getBreakInnerLoopFlag() == true)");
         out.println("\t\t"+syncIndent+"{");
         out.println("\t\t\t"+syncIndent+"log(\"   - break of inner loop\");");
         out.println("\t\t\t"+syncIndent+"innerLoopContext.setBreakLoopFlag(true);");
         out.println("\t\t\t"+syncIndent+"return true;");    
         out.println("\t\t"+syncIndent+"}");   
       }    
       
       if ((plugin[i].getConstructScope() == 1) || (plugin[i].getConstructScope() == 2))
         out.println("\t\t}");
     }
     
     // Mode 2 break conditions are written last, after the plug-in pass. They are reached only
     // when no earlier generated return has left the method.
     writeHttpRequestBreakInnerLoopConditionsAfterHttpRequest(out, 2, displayListCache, loopCounter, testCounter, recordedUrlVarSourcePostfix, requestData, varSources, vars);

   }

	/**
	 * Writes Java source for the generated load test program. The methods shown emit the checks that
	 * can set the continue or break flag of the enclosing inner loops around one recorded HTTP
	 * request.
	 */
	/**
	 * Keyed by indexInfoSuffix. An entry means the local responseContent<suffix> has already been
	 * declared in the generated code. The value is only a marker, and the map is never cleared
	 * here.
	 */
	/**
	 * Must be assigned before either writer runs, because both read it without a null check.
	 */

	/*
	 * writes the code that checks the variable conditions of all enclosing inner loops before the HTTP request is executed
	 */
	private void writeHttpRequestBreakInnerLoopConditionsBeforeHttpRequest(Tab tab, int execType, DisplayListCache tdrListInitCache, int execType1StatusNotCheck, int execType2StatusNotCheck, String indexInfoSuffix, ProxyDataRecord tdr, ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler variableHandler)
	{
    	// With no enclosing inner loop, nothing is written.
    	if (this.innerLoopStack.getInnerLoopStack().size() > 0)
    	{
    		for (int il=0; il < this.innerLoopStack.getInnerLoopStack().size(); il++)
    		{
    			BreakInnerLoopCondition[] breakInnerLoopConditions = ((PageBreakActionInnerLoop) this.innerLoopStack.getInnerLoopStack().elementAt(il)).getBreakInnerLoopConditions();
    	    	// The sort result is not returned, so the order takes effect through the array
    	    	// passed in. Generated checks follow the display order of their records, and that
    	    	// order decides which action fires first.
    	    	new BreakInnerLoopConditionSortWithDisplayCache(tdrListInitCache).sortByDisplayIndexOfTestDataRecord(breakInnerLoopConditions);
    			for (int i=0; i<breakInnerLoopConditions.length; i++)
    				if (breakInnerLoopConditions[i].getTestDataRecordId() == tdr.getId() && breakInnerLoopConditions[i].getExecType() == execType)
    				{
        				// Before the request only type 3, variable conditions, is written. Other
        				// types fall through without output.
        				switch (breakInnerLoopConditions[i].getConditionType())
        				{
        					case 3:
        						tab.println("\t\t");
        						tab.println("\t\t// check for " + BreakInnerLoopCondition.conditionActionToString(breakInnerLoopConditions[i].getConditionAction()).toLowerCase() + " of inner loop");
        						// If the variable is null at run time, no check runs and no flag
        						// is set.
        						tab.println("\t\tif (" + breakInnerLoopConditions[i].getCheckVarName() + " != null)");
        						tab.println("\t\t{");
        						String checkVarValueText = StringToJava.convert(breakInnerLoopConditions[i].getCheckVarValueText());
        				    	ProxySnifferVar[] varList = variableHandler.getVars();
        				    	ReplaceVarPattern replaceVarPattern;
        				    	boolean repeat = true;
        				    	// replace variables until no more replacements are made
        				    	while (repeat)
        				    	{
        				    		repeat = false;
        							replaceVarPattern = new ReplaceVarPattern(checkVarValueText, varList);
        							checkVarValueText = replaceVarPattern.getResult();	
        				        	if (replaceVarPattern.varReplaced())
        				        		repeat = true;
        				    	}        							
        						// condition 10 is checked as substring, all others as number or string comparison
        						if (breakInnerLoopConditions[i].getCheckVarValueCondition() != 10)
        						{ 
        							tab.println("\t\t\tString checkVarValueText = \"" + checkVarValueText + "\";");
                					tab.println("\t\t\tConvertToDoubleNumber testDoubleNumber1 = new ConvertToDoubleNumber(" + breakInnerLoopConditions[i].getCheckVarName() + ");");
                					tab.println("\t\t\tConvertToDoubleNumber testDoubleNumber2 = new ConvertToDoubleNumber(checkVarValueText);");
                					// A numeric match can differ from a string match. With "==",
                					// "10" and "10.0" are equal as numbers but not as strings.
                					tab.println("\t\t\tif (testDoubleNumber1.isNumber() && testDoubleNumber2.isNumber())");
                					tab.println("\t\t\t{");
                					tab.println("\t\t\t\t// perform a number check");
        		        			tab.println("\t\t\t\tdouble doubleValue1 = testDoubleNumber1.getValue();");
                					tab.println("\t\t\t\tdouble doubleValue2 = testDoubleNumber2.getValue();");
        			            	String operator = BreakInnerLoopCondition.checkVarValueConditionToJavaCode(breakInnerLoopConditions[i].getCheckVarValueCondition());
        							tab.println("\t\t\t\tif (doubleValue1 " + operator + " doubleValue2)");
        					    	tab.println("\t\t\t\t{");
        							switch (breakInnerLoopConditions[i].getConditionAction())
        					    	{
        					    		case 1:		// continue
        				        			tab.println("\t\t\t\t\tlog(\"   - continue of inner loop\");");
        									tab.println("\t\t\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
        					    			break;
        					    		case 2:		// break
        				        			tab.println("\t\t\t\t\tlog(\"   - break of inner loop\");");
        				        			tab.println("\t\t\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
        					    			break;
        				            	default:
        				            		// Only 1 (continue) and 2 (break) are valid. Any other
        				            		// value aborts code generation.
        				            		throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
        					    	}
        							// The generated method returns as soon as one condition
        							// matches, so the first matching condition in sorted order
        							// decides between continue and break.
        							tab.println("\t\t\t\t\treturn true;");
        					    	tab.println("\t\t\t\t}");
                					tab.println("\t\t\t}");
            						tab.println("\t\t\telse");
                					tab.println("\t\t\t{");
                					tab.println("\t\t\t\t// perform a string check");
        							// The string fallback applies the same operator to the
        							// compareTo result against 0. For example, with "<", "abc"
        							// against "abd" gives a negative result, which is < 0, so it
        							// matches.
        							tab.println("\t\t\t\tint stringCompareResult = " + breakInnerLoopConditions[i].getCheckVarName() + ".compareTo(\"" + checkVarValueText + "\");");
        							tab.println("\t\t\t\tif (stringCompareResult " + operator + " 0)");
        					    	tab.println("\t\t\t\t{");
        							switch (breakInnerLoopConditions[i].getConditionAction())
        					    	{
        					    		case 1:		// continue
        				        			tab.println("\t\t\t\t\tlog(\"   - continue of inner loop\");");
        									tab.println("\t\t\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
        					    			break;
        					    		case 2:		// break
        				        			tab.println("\t\t\t\t\tlog(\"   - break of inner loop\");");
        				        			tab.println("\t\t\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
        					    			break;
        				            	default:
        				            		throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
        					    	}
        							tab.println("\t\t\t\t\treturn true;");
        					    	tab.println("\t\t\t\t}");
                					tab.println("\t\t\t}");
        						}
        						else
        						{
        							String operator = "!=";
        							// "![...]" negates the check
        							if (checkVarValueText.trim().startsWith("![") && checkVarValueText.trim().endsWith("]"))
        							{
        								operator = "==";
        					    		String temp = checkVarValueText.trim(); 
        								checkVarValueText = temp.substring(2, temp.length()-1);
        							}
            						tab.println("\t\t\tString checkVarValueText = \"" + checkVarValueText + "\";");
        							// "!= -1" fires when the text is found, and "== -1" fires when
        							// it is absent.
        							tab.println("\t\t\tif (" + breakInnerLoopConditions[i].getCheckVarName() + ".indexOf(checkVarValueText) " + operator + " -1)");
        					    	tab.println("\t\t\t{");
        							switch (breakInnerLoopConditions[i].getConditionAction())
        					    	{
        					    		case 1:		// continue
        				        			tab.println("\t\t\t\t\tlog(\"   - continue of inner loop\");");
        									tab.println("\t\t\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
        					    			break;
        					    		case 2:		// break
        				        			tab.println("\t\t\t\t\tlog(\"   - break of inner loop\");");
        				        			tab.println("\t\t\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
        					    			break;
        				            	default:
        				            		throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
        					    	}
        							tab.println("\t\t\t\t\treturn true;");
        					    	tab.println("\t\t\t}");
        						}
        						tab.println("\t\t}");
        						break;
        				}
    				}
    		}
    	}
	}
	
	
	/*
	 * writes the code that checks the status, response content and variable conditions of all enclosing inner loops after the HTTP request is executed
	 */
	private void writeHttpRequestBreakInnerLoopConditionsAfterHttpRequest(Tab tab, int execType, DisplayListCache tdrListInitCache, int execType1StatusNotCheck, int execType2StatusNotCheck, String indexInfoSuffix, ProxyDataRecord tdr, ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler variableHandler)
	{
    	// Same traversal as before the request. Status and response content can only be checked
    	// here, once testURL holds the response.
    	if (this.innerLoopStack.getInnerLoopStack().size() > 0)
    	{
    		for (int il=0; il < this.innerLoopStack.getInnerLoopStack().size(); il++)
    		{
    			BreakInnerLoopCondition[] breakInnerLoopConditions = ((PageBreakActionInnerLoop) this.innerLoopStack.getInnerLoopStack().elementAt(il)).getBreakInnerLoopConditions();
    	    	new BreakInnerLoopConditionSortWithDisplayCache(tdrListInitCache).sortByDisplayIndexOfTestDataRecord(breakInnerLoopConditions);
    			for (int i=0; i<breakInnerLoopConditions.length; i++)
    				if (breakInnerLoopConditions[i].getTestDataRecordId() == tdr.getId() && breakInnerLoopConditions[i].getExecType() == execType)
    				{
        				switch (breakInnerLoopConditions[i].getConditionType())
        				{
        					// One or two status codes joined by OR. For example, 302 and 301 give
        					// "if ((testURL.getStatus() == 302) || (testURL.getStatus() == 301))",
        					// and 302 alone gives "if (testURL.getStatus() == 302)".
        					// getHttpStatus1 must not be null.
        					case 1:		// HTTP status
        					{
        						tab.println("\t\t");
        						tab.println("\t\t// check for " + BreakInnerLoopCondition.conditionActionToString(breakInnerLoopConditions[i].getConditionAction()).toLowerCase() + " of inner loop");
        						StringBuffer checkStatusText = new StringBuffer();
        						checkStatusText.append("if (");
        						if (breakInnerLoopConditions[i].getHttpStatus2() != null)
        							checkStatusText.append("(");
        						checkStatusText.append("testURL.getStatus() == " + breakInnerLoopConditions[i].getHttpStatus1().intValue() + ")");
        						if (breakInnerLoopConditions[i].getHttpStatus2() != null)
        							checkStatusText.append(" || (testURL.getStatus() == " + breakInnerLoopConditions[i].getHttpStatus2().intValue() + "))");
        						tab.println("\t\t" + checkStatusText.toString());
        						tab.println("\t\t{");
        						// Only for execType 1 is the call reported as passed before
        						// leaving the loop iteration. For other exec types no setPassed is
        						// written.
        						if (execType == 1)
        						{
        				        	tab.println("\t\t\tsetPassed(performanceData, threadStep, testURL);\t\t// report url call always as passed in this case");
        				        	tab.println("\t\t\tif (debugContent)");
        				        	tab.println("\t\t\t\tlog(testURL);");
        						}
            					switch (breakInnerLoopConditions[i].getConditionAction())
            			    	{
        			    		case 1:		// continue
            			    			tab.println("\t\t\tlog(\"   - continue of inner loop\");");
        								tab.println("\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
        			    			break;
        			    		case 2:		// break
            			    			tab.println("\t\t\tlog(\"   - break of inner loop\");");
            			    			tab.println("\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
        			    			break;
            			    		default:
            			        		throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
        			    	}
        			    	tab.println("\t\t\treturn true;");
        			    	tab.println("\t\t}");	
        						break;
        					}
        					case 2:		// response content as text
        					{
        						tab.println("\t\t");
        						tab.println("\t\t// check for " + BreakInnerLoopCondition.conditionActionToString(breakInnerLoopConditions[i].getConditionAction()).toLowerCase() + " of inner loop");
        						// extract the response content only once per request
        						if (!responseContentExtractAsStringCodeGeneratedMap.containsKey(indexInfoSuffix))
        						{
        	                		tab.println("\t\tString responseContent" + indexInfoSuffix + " = testURL.getContentString(getCharEncoding());");
        	                		responseContentExtractAsStringCodeGeneratedMap.put(indexInfoSuffix, "1");
        						}
                        		// If the decoded content is null, every response text check for
                        		// this condition is skipped.
                        		tab.println("\t\tif (responseContent" + indexInfoSuffix + " != null)");
                        		tab.println("\t\t{");
        						StringBuffer checkResponseText = new StringBuffer();
        						checkResponseText.append("if (");
        						// The extra parenthesis opened here is closed by the "))" of the
        						// second term. For example, "ok" AND "![err]" gives "if
        						// ((responseContent<suffix>.indexOf("ok") != -1) &&
        						// (responseContent<suffix>.indexOf("err") == -1))".
        						if (breakInnerLoopConditions[i].getResponseText2() != null)
        							checkResponseText.append("(");
        						// The operator applies to each text separately, and each text can
        						// be negated on its own with "![...]".
        						String operator = "!=";
        						String responseText = StringToJava.convert(breakInnerLoopConditions[i].getResponseText1());
                		    	ProxySnifferVar[] varList = variableHandler.getVars();
                		    	ReplaceVarPattern replaceVarPattern;
                		    	boolean repeat = true;
                		    	while (repeat)
                		    	{
                		    		repeat = false;
        	    					replaceVarPattern = new ReplaceVarPattern(responseText, varList);
        	    					responseText = replaceVarPattern.getResult();	    					
                		        	if (replaceVarPattern.varReplaced())
                		        		repeat = true;
                		    	}        			    		
        						if (responseText.trim().startsWith("![") && responseText.trim().endsWith("]"))
        						{
        							operator = "==";
        				    		String temp = responseText.trim(); 
        				    		responseText = temp.substring(2, temp.length()-1);
        						}
        						checkResponseText.append("responseContent" + indexInfoSuffix + ".indexOf(\"" + responseText + "\") " + operator + " -1)");
            					if (breakInnerLoopConditions[i].getResponseText2() != null)
            					{
            						// 1 joins the two text checks with OR, and 2 joins them with
            						// AND.
            						switch (breakInnerLoopConditions[i].getResponseTextOp())
            						{
	            						case 1:		// or
											checkResponseText.append(" || ");
	            							break;
	            						case 2:		// and
											checkResponseText.append(" && ");
	            							break;
            						}

            						// Reset here, because the first text may have switched the
            						// operator to "==".
            						operator = "!=";
            						responseText = StringToJava.convert(breakInnerLoopConditions[i].getResponseText2());
                    		    	repeat = true;
                    		    	while (repeat)
                    		    	{
                    		    		repeat = false;
            	    					replaceVarPattern = new ReplaceVarPattern(responseText, varList);
            	    					responseText = replaceVarPattern.getResult();	    					
                    		        	if (replaceVarPattern.varReplaced())
                    		        		repeat = true;
                    		    	}        			    			
            						if (responseText.trim().startsWith("![") && responseText.trim().endsWith("]"))
            						{
                						operator = "==";
                			    		String temp = responseText.trim(); 
                			    		responseText = temp.substring(2, temp.length()-1);
            						}
            						checkResponseText.append("(responseContent" + indexInfoSuffix + ".indexOf(\"" + responseText + "\") " + operator + " -1))");
            					}
        						tab.println("\t\t\t" + checkResponseText.toString());
        				    	tab.println("\t\t\t{");
        						if (execType == 1)
        						{
        				        	tab.println("\t\t\t\tsetPassed(performanceData, threadStep, testURL);\t\t// report url call always as passed in this case");
        				        	tab.println("\t\t\t\tif (debugContent)");
        				        	tab.println("\t\t\t\t\tlog(testURL);");
        						}
	            				switch (breakInnerLoopConditions[i].getConditionAction())
	        			    	{
	    			    		case 1:		// continue
	        			    			tab.println("\t\t\t\tlog(\"   - continue of inner loop\");");
	    								tab.println("\t\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
	    			    			break;
	    			    		case 2:		// break
	        			    			tab.println("\t\t\t\tlog(\"   - break of inner loop\");");
	        			    			tab.println("\t\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
	    			    			break;
	        			    		default:
	        			        		throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
	    			    	}
	    			    	tab.println("\t\t\t\treturn true;");
	    			    	tab.println("\t\t\t}");	
	                        tab.println("\t\t}");
        						break;
        					}
        					// Same as the type 3 check written before the request, but after the
        					// request it also reports the call as passed for execType 1.
        					case 4:		// variable condition
        					{
        						tab.println("\t\t");
        						tab.println("\t\t// check for " + BreakInnerLoopCondition.conditionActionToString(breakInnerLoopConditions[i].getConditionAction()).toLowerCase() + " of inner loop");
        						tab.println("\t\tif (" + breakInnerLoopConditions[i].getCheckVarName() + " != null)");
        						tab.println("\t\t{");
        						String checkVarValueText = StringToJava.convert(breakInnerLoopConditions[i].getCheckVarValueText());
        				    	ProxySnifferVar[] varList = variableHandler.getVars();
        				    	ReplaceVarPattern replaceVarPattern;
        				    	boolean repeat = true;
        				    	while (repeat)
        				    	{
        				    		repeat = false;
        							replaceVarPattern = new ReplaceVarPattern(checkVarValueText, varList);
        							checkVarValueText = replaceVarPattern.getResult();	
        				        	if (replaceVarPattern.varReplaced())
        				        		repeat = true;
        				    	}        							
        						if (breakInnerLoopConditions[i].getCheckVarValueCondition() != 10)
        						{ 
        							tab.println("\t\t\tString checkVarValueText = \"" + checkVarValueText + "\";");
                					tab.println("\t\t\tConvertToDoubleNumber testDoubleNumber1 = new ConvertToDoubleNumber(" + breakInnerLoopConditions[i].getCheckVarName() + ");");
                					tab.println("\t\t\tConvertToDoubleNumber testDoubleNumber2 = new ConvertToDoubleNumber(checkVarValueText);");
                					tab.println("\t\t\tif (testDoubleNumber1.isNumber() && testDoubleNumber2.isNumber())");
                					tab.println("\t\t\t{");
                					tab.println("\t\t\t\t// perform a number check");
        		        			tab.println("\t\t\t\tdouble doubleValue1 = testDoubleNumber1.getValue();");
                					tab.println("\t\t\t\tdouble doubleValue2 = testDoubleNumber2.getValue();");
        			            	String operator = BreakInnerLoopCondition.checkVarValueConditionToJavaCode(breakInnerLoopConditions[i].getCheckVarValueCondition());
        							tab.println("\t\t\t\tif (doubleValue1 " + operator + " doubleValue2)");
        					    	tab.println("\t\t\t\t{");
        	        				if (execType == 1)
        	        				{
        	        		        	tab.println("\t\t\t\t\tsetPassed(performanceData, threadStep, testURL);\t\t// report url call always as passed in this case");
        	        		        	tab.println("\t\t\t\t\tif (debugContent)");
        	        		        	tab.println("\t\t\t\t\t\tlog(testURL);");
        	        				}
        							switch (breakInnerLoopConditions[i].getConditionAction())
        					    	{
        					    		case 1:		// continue
        				        			tab.println("\t\t\t\t\tlog(\"   - continue of inner loop\");");
        									tab.println("\t\t\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
        					    			break;
        					    		case 2:		// break
        				        			tab.println("\t\t\t\t\tlog(\"   - break of inner loop\");");
        				        			tab.println("\t\t\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
        					    			break;
        				            	default:
        				            		throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
        					    	}
        							tab.println("\t\t\t\t\treturn true;");
        					    	tab.println("\t\t\t\t}");
                					tab.println("\t\t\t}");
            						tab.println("\t\t\telse");
                					tab.println("\t\t\t{");
                					tab.println("\t\t\t\t// perform a string check");
        							tab.println("\t\t\t\tint stringCompareResult = " + breakInnerLoopConditions[i].getCheckVarName() + ".compareTo(\"" + checkVarValueText + "\");");
        							tab.println("\t\t\t\tif (stringCompareResult " + operator + " 0)");
        					    	tab.println("\t\t\t\t{");
        	        				if (execType == 1)
        	        				{
        	        		        	tab.println("\t\t\t\t\tsetPassed(performanceData, threadStep, testURL);\t\t// report url call always as passed in this case");
        	        		        	tab.println("\t\t\t\t\tif (debugContent)");
        	        		        	tab.println("\t\t\t\t\t\tlog(testURL);");
        	        				}
        	        				
        							switch (breakInnerLoopConditions[i].getConditionAction())
        					    	{
        					    		case 1:		// continue
        				        			tab.println("\t\t\t\t\tlog(\"   - continue of inner loop\");");
        									tab.println("\t\t\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
        					    			break;
        					    		case 2:		// break
        				        			tab.println("\t\t\t\t\tlog(\"   - break of inner loop\");");
        				        			tab.println("\t\t\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
        					    			break;
        				            	default:
        				            		throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
        					    	}
        							tab.println("\t\t\t\t\treturn true;");
        					    	tab.println("\t\t\t\t}");
                					tab.println("\t\t\t}");
        						}
        						else
        						{
        							String operator = "!=";
        							if (checkVarValueText.trim().startsWith("![") && checkVarValueText.trim().endsWith("]"))
        							{
        								operator = "==";
        					    		String temp = checkVarValueText.trim(); 
        								checkVarValueText = temp.substring(2, temp.length()-1);
        							}
            						tab.println("\t\t\tString checkVarValueText = \"" + checkVarValueText + "\";");
        							tab.println("\t\t\tif (" + breakInnerLoopConditions[i].getCheckVarName() + ".indexOf(checkVarValueText) " + operator + " -1)");
        					    	tab.println("\t\t\t{");
        	        				if (execType == 1)
        	        				{
        	        		        	tab.println("\t\t\t\tsetPassed(performanceData, threadStep, testURL);\t\t// report url call always as passed in this case");
        	        		        	tab.println("\t\t\t\tif (debugContent)");
        	        		        	tab.println("\t\t\t\t\tlog(testURL);");
        	        				}
        	        				
        							switch (breakInnerLoopConditions[i].getConditionAction())
        					    	{
        					    		case 1:		// continue
        				        			tab.println("\t\t\t\tlog(\"   - continue of inner loop\");");
        									tab.println("\t\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
        					    			break;
        					    		case 2:		// break
        				        			tab.println("\t\t\t\tlog(\"   - break of inner loop\");");
        				        			tab.println("\t\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
        					    			break;
        				            	default:
        				            		throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
        					    	}
        							tab.println("\t\t\t\treturn true;");
        					    	tab.println("\t\t\t}");
        						}
        						tab.println("\t\t}");
        						break;
        					}
        					// Type 3 is handled only before the request, and unknown types produce
        					// no output.
        					default:
        						break;
        				}
    				}
    		}
    	}
	}
	
	

	/**
	 * Emits Java source for a generated load test program; each write method prints one interface
	 * implementation into the generated class body, so the fields those methods use must be declared
	 * in that class.
	 */
	/**
	 * Used as the class name of the generated simulated user in incrementUsersImplementation; it
	 * must be set before that method is written, or the text "null" is printed as the type name.
	 */


	/**
	 * Writes getRealTimeUserInputFields(), with one RealTimeUserInputField entry for each user
	 * input field that has an extractor with a real-time system property key.
	 */
	private void writeGetRealTimeUserInputFieldsInterface(ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler varHandler, PrintWriter bufferedOutputWriter)
	{
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("\t/**");
	  bufferedOutputWriter.println("\t * implement GetRealTimeUserInputFieldsInterface: get the definition and the value of all real-time user input fields.");
	  bufferedOutputWriter.println("\t */");
	  bufferedOutputWriter.println("\tpublic ArrayList<RealTimeUserInputField> getRealTimeUserInputFields()");
	  bufferedOutputWriter.println("\t{");
	  bufferedOutputWriter.println("\t\ttry");
	  bufferedOutputWriter.println("\t\t{");
	  bufferedOutputWriter.println("\t\t\tArrayList<RealTimeUserInputField> realTimeUserInputFieldList = new ArrayList<RealTimeUserInputField>();");
		
		// Every element returned here is cast to ProxySnifferVarSourceUserInputField below, so any
		// other element type throws ClassCastException while generating.
		ProxySnifferVarSourceDataInstance[] varSources = varSourceHandler.getVarSources(3);
	  UserInputField userInputField;
	  ProxySnifferVar proxyVar;
	  ProxySnifferVarSourceUserInputField varSourceField;
	  ProxySnifferVarExtractorDataInstance[] varExtractors;
	  ProxySnifferVarExtractorUserInputField varExtractor;
	  String javaSystemPropertyKey;
	  // Starts at 1 and grows only when an entry is emitted, so the generated locals are
	  // realTimeUserInputField_1, _2, and so on, without gaps or duplicates.
	  int varCounter = 1;
	  for (int x=0;x<varSources.length;x++)
		{
		  // only user input fields which are defined as real-time user input fields are added to the list
		  varSourceField = (ProxySnifferVarSourceUserInputField)varSources[x];
		  // A variable with the source's name must exist in varHandler, because its extractors are
		  // read next.
		  proxyVar = varHandler.getVar(varSourceField.getVarName());
		  userInputField = new UserInputField(varSourceField.getVarName(),varSourceField.getVarLabelText(),varSourceField.getDefaultValue());
		  
	    // find the real time user input field extractor for the current variable
		  varExtractors = proxyVar.getVarExtractors(40);
		  for (int y=0;y<varExtractors.length;y++)
		  {
		    varExtractor = (ProxySnifferVarExtractorUserInputField)varExtractors[y];
		    javaSystemPropertyKey = varExtractor.getRealTimeJavaSystemPropertyKey();
		    // The first extractor with a non-null key wins and the break ends the search, so each
		    // variable adds at most one entry; a variable with no such extractor adds nothing.
		    if (javaSystemPropertyKey != null)
		    {
		      // System.getProperty is emitted as code, so the value is read when the generated
		      // program runs, not at generation time; getMarkedVarName() is inserted as a raw Java
		      // expression.
		      bufferedOutputWriter.println("\t\t\tRealTimeUserInputField realTimeUserInputField_" + varCounter + " = new RealTimeUserInputField(UserInputField.readFromObjectString(" + userInputField.getMarkedVarName() + "),\"" + javaSystemPropertyKey + "\", System.getProperty(\"" + javaSystemPropertyKey + "\"));");
		      bufferedOutputWriter.println("\t\t\trealTimeUserInputFieldList.add(realTimeUserInputField_" + varCounter + ");");
		      varCounter++;
		      break;
		    }
		  }
		}
	  
	  // With no matching fields the generated method returns an empty list; only an exception
	  // inside it leads to null.
	  bufferedOutputWriter.println("\t\t\treturn realTimeUserInputFieldList;");
	  bufferedOutputWriter.println("\t\t}");
	  bufferedOutputWriter.println("\t\tcatch (Exception e)");
	  bufferedOutputWriter.println("\t\t{");
	  bufferedOutputWriter.println("\t\t\tlog(e);");
	  bufferedOutputWriter.println("\t\t\treturn null;");
	  bufferedOutputWriter.println("\t\t}");
	  bufferedOutputWriter.println("\t}");
	}

  private void writeThreadStepInterface(PrintWriter bufferedOutputWriter)
	{
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("\t/**");
	  bufferedOutputWriter.println("\t * implement ThreadStepInterface: get the current execution step (current URL call or page break) of a simulated user.");
	  bufferedOutputWriter.println("\t */");
	  bufferedOutputWriter.println("\tpublic int getExecutionStep()");
	  bufferedOutputWriter.println("\t{");
	  bufferedOutputWriter.println("\t\treturn threadStep;");
	  bufferedOutputWriter.println("\t}");
	}

  private void writeSetThreadStepInterface(PrintWriter bufferedOutputWriter)
	{
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("\t/**");
	  bufferedOutputWriter.println("\t * implement SetThreadStepInterface: set the current execution step (current URL call or page break) of a simulated user.");
	  bufferedOutputWriter.println("\t */");
	  bufferedOutputWriter.println("\tpublic void setExecutionStep(int threadStep)");
	  bufferedOutputWriter.println("\t{");
	  bufferedOutputWriter.println("\t\tthis.threadStep = threadStep;");
	  bufferedOutputWriter.println("\t}");
	}
  
  private void writeSSLSessionCacheStatisticInterface(PrintWriter bufferedOutputWriter)
  {
    bufferedOutputWriter.println("");
    bufferedOutputWriter.println("");
    bufferedOutputWriter.println("");
    bufferedOutputWriter.println("\t/**");
    bufferedOutputWriter.println("\t * implement SSLSessionCacheStatisticInterface: get statistic data about the SSL session cache behavior of a simulated user.");
    bufferedOutputWriter.println("\t */");
    bufferedOutputWriter.println("\tpublic SSLSessionCacheStatistic getSSLSessionCacheStatistic()");
    bufferedOutputWriter.println("\t{");
    bufferedOutputWriter.println("\t\treturn sslStatistic;");
    bufferedOutputWriter.println("\t}");
  }


  /**
   * Writes the duration accessors, where a planned duration of 0 means unlimited.
   */
  private void writeVaryingTestDurationInterface(PrintWriter bufferedOutputWriter)
	{
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("\t/**");
	  bufferedOutputWriter.println("\t * implement VaryingTestDurationInterface: support to extend or to reduce the planned test duration.");
	  bufferedOutputWriter.println("\t */");
	  bufferedOutputWriter.println("\tpublic int getPlannedTestDuration()");
	  bufferedOutputWriter.println("\t{");
	  bufferedOutputWriter.println("\t\treturn plannedTestDuration;");
	  bufferedOutputWriter.println("\t}");
	  bufferedOutputWriter.println("\t");
	  bufferedOutputWriter.println("\tpublic void setExtendTestDuration(int deltaSeconds)");
	  bufferedOutputWriter.println("\t{");
	  // Example: planned 600 and delta 120 give 720, and delta -120 gives 480; planned 0 and delta
	  // 300 give 300; delta 0 makes the duration unlimited.
	  bufferedOutputWriter.println("\t\tif (plannedTestDuration == 0)");
	  bufferedOutputWriter.println("\t\t{");
	  bufferedOutputWriter.println("\t\t\tplannedTestDuration = deltaSeconds;\t\t// the old planned test duration was unlimited but is now limited");
	  bufferedOutputWriter.println("\t\t\treturn;");
	  bufferedOutputWriter.println("\t\t}");
	  bufferedOutputWriter.println("\t\tif (deltaSeconds == 0)");
	  bufferedOutputWriter.println("\t\t{");
	  bufferedOutputWriter.println("\t\t\tplannedTestDuration = 0;\t\t// the new planned test duration is now unlimited");
	  bufferedOutputWriter.println("\t\t\treturn;");
	  bufferedOutputWriter.println("\t\t}");
	  bufferedOutputWriter.println("\t\tplannedTestDuration = plannedTestDuration + deltaSeconds;");
	  bufferedOutputWriter.println("\t}");
	}

	private void writeSuspendResumeInterface(PrintWriter bufferedOutputWriter)
	{
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("\t/**");
	  bufferedOutputWriter.println("\t * implement SuspendResumeInterface: support to suspend and to resume the test execution.");
	  bufferedOutputWriter.println("\t */");
	  bufferedOutputWriter.println("\tpublic int getPlannedStartupDelay()");
	  bufferedOutputWriter.println("\t{");
	  bufferedOutputWriter.println("\t\treturn plannedStartupDelay;");
	  bufferedOutputWriter.println("\t}");
	  bufferedOutputWriter.println("\t");
	  bufferedOutputWriter.println("\tpublic void setUserResumeStartWaitDelay(int millis)");
	  bufferedOutputWriter.println("\t{");
	  bufferedOutputWriter.println("\t\tuserResumeStartWaitDelay = millis;");
	  bufferedOutputWriter.println("\t}");
	}

	private void writeVaryingLoadInterfaceDecrementUsers(PrintWriter bufferedOutputWriter)
	{
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("\t/**");
	  bufferedOutputWriter.println("\t * implement VaryingLoadInterface: support to decrement the number of simulated users at runtime.");
	  bufferedOutputWriter.println("\t */");
	  bufferedOutputWriter.println("\tpublic void setDecrementEndOfLoopFlag(boolean decrementEndOfLoopFlag)");
	  bufferedOutputWriter.println("\t{");
	  bufferedOutputWriter.println("\t\tthis.decrementEndOfLoopFlag = decrementEndOfLoopFlag;");
	  bufferedOutputWriter.println("\t}");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("\tpublic boolean isDecrementEndOfLoopFlag()");
	  bufferedOutputWriter.println("\t{");
	  bufferedOutputWriter.println("\t\treturn decrementEndOfLoopFlag;");
	  bufferedOutputWriter.println("\t}");
	}
	
	/**
	 * Unlike the other write methods, this one prints no blank lines before its comment, only
	 * three after it.
	 */
	private void writeVaryingLoadInterfaceIncrementUsers(PrintWriter bufferedOutputWriter)
	{
	  bufferedOutputWriter.println("\t/**");
	  bufferedOutputWriter.println("\t * implement VaryingLoadInterface: support to increment the number of simulated users at runtime.");
	  bufferedOutputWriter.println("\t */");
	  bufferedOutputWriter.println("\tpublic void setIncrementUser(long startTime)");
	  bufferedOutputWriter.println("\t{");
	  bufferedOutputWriter.println("\t\tincrementUserStartTime = startTime;");
	  bufferedOutputWriter.println("\t\tincrementUserFlag = true;");
	  bufferedOutputWriter.println("\t}");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("\tpublic boolean isIncrementUser()");
	  bufferedOutputWriter.println("\t{");
	  bufferedOutputWriter.println("\t\treturn incrementUserFlag;");
	  bufferedOutputWriter.println("\t}");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("\tpublic long getIncrementUserStartTime()");
	  bufferedOutputWriter.println("\t{");
	  bufferedOutputWriter.println("\t\treturn incrementUserStartTime;");
	  bufferedOutputWriter.println("\t}");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("\tpublic void setIncrementUserStartTime(long startTime)");
	  bufferedOutputWriter.println("\t{");
	  bufferedOutputWriter.println("\t\tincrementUserStartTime = startTime;");
	  bufferedOutputWriter.println("\t}");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("\tpublic void clearIncrementUser()");
	  bufferedOutputWriter.println("\t{");
	  bufferedOutputWriter.println("\t\tincrementUserFlag = false;");
	  bufferedOutputWriter.println("\t}");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("\tpublic int incrementUsers(int numAddUsers, long startupDelay)");
	  bufferedOutputWriter.println("\t{");
	  // A negative startup delay means the planned startup delay is used.
	  bufferedOutputWriter.println("\t\tif (startupDelay < 0)");
	  bufferedOutputWriter.println("\t\t\tstartupDelay = plannedStartupDelay;");
	  bufferedOutputWriter.println("\t\treturn incrementUsersImplementation(numAddUsers, startupDelay, this);");
	  bufferedOutputWriter.println("\t}");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("\tstatic int incrementUsersImplementation(int numAddUsers, long startupDelay, HttpLoadTest httpLoadTest)");
	  bufferedOutputWriter.println("\t{");
	  bufferedOutputWriter.println("\t\tlong startupDelayOffset = 0;");
	  // Only cluster members with a local id above 0 get an offset, and only when the cluster has
	  // more than one member. Example: a delay of 1000 ms, 4 members and local id 2 give (1000 /
	  // 4) * 2 = 500 ms. Integer division truncates, so 3 members give 333 ms per id.
	  bufferedOutputWriter.println("\t\tif ((getClusterTotalMemberCount() > 1) && (getClusterMemberLocalId() > 0))");
	  bufferedOutputWriter.println("\t\t\tstartupDelayOffset = (startupDelay / ((long) getClusterTotalMemberCount())) * ((long) getClusterMemberLocalId());");
	  bufferedOutputWriter.println("\t\t");
	  bufferedOutputWriter.println("\t\tArrayList<HttpLoadTestUserContext> addUserContextList = new ArrayList<HttpLoadTestUserContext>(numAddUsers);");
	  bufferedOutputWriter.println("\t\tfor (int x = 0; x < numAddUsers; x++)");
	  bufferedOutputWriter.println("\t\t{");
	  // Returns how many users were prepared before the abort; in that case the start thread below
	  // is not created.
	  bufferedOutputWriter.println("\t\t\tif (abortedByRemote() || abortedByEofInputFile())");
	  bufferedOutputWriter.println("\t\t\t\treturn x;");
	  bufferedOutputWriter.println("\t\t\t");
	  bufferedOutputWriter.println("\t\t\t// initialize load test thread");
	  bufferedOutputWriter.println("\t\t\t// ---------------------------");
	  bufferedOutputWriter.println("\t\t\ttry");
	  bufferedOutputWriter.println("\t\t\t{");
	  // The write lock is held for each user while the list size is read and the user is built,
	  // and the finally block releases it even when construction throws.
	  bufferedOutputWriter.println("\t\t\t\tgetUserContextTable().getWriteLock().lock();");
	  bufferedOutputWriter.println("\t\t\t\t");
	  bufferedOutputWriter.println("\t\t\t\t" + strippedFileName + " simulatedUser = new " + strippedFileName + "(maxPlannedLoops, plannedRequestTimeout, getUserContextTable().getUserContextList().size());");
	  // The long startupDelay makes x * startupDelay long arithmetic. Example: a delay of 200 ms
	  // and offset 0 start users 0, 1 and 2 at now, now+200 and now+400.
	  bufferedOutputWriter.println("\t\t\t\tHttpLoadTestUserContext userContext = prepareIncrementUser(simulatedUser, System.currentTimeMillis() + startupDelayOffset + (x * startupDelay));");
	  bufferedOutputWriter.println("\t\t\t\taddUserContextList.add(userContext);");
	  bufferedOutputWriter.println("\t\t\t\tsimulatedUser.setOwnLoadTestUserContext(userContext);");
	  bufferedOutputWriter.println("\t\t\t\tif (debugLoops && (simulatedUser.getLog().size() > 0))");
	  bufferedOutputWriter.println("\t\t\t\t{");
	  bufferedOutputWriter.println("\t\t\t\t\tsynchronized (dumpLock)");
	  bufferedOutputWriter.println("\t\t\t\t\t{");
	  // Holding dumpLock keeps the constructor logs of concurrently added users from interleaving
	  // on System.out.
	  bufferedOutputWriter.println("\t\t\t\t\t\tsimulatedUser.dumpLog(userContext.getLoadTestThread().getName() + \" \", System.out);\t\t// dump log of constructor");
	  bufferedOutputWriter.println("\t\t\t\t\t}");
	  bufferedOutputWriter.println("\t\t\t\t}");
	  bufferedOutputWriter.println("\t\t\t}");
	  bufferedOutputWriter.println("\t\t\tfinally");
	  bufferedOutputWriter.println("\t\t\t{");
	  bufferedOutputWriter.println("\t\t\t\tgetUserContextTable().getWriteLock().unlock();");
	  bufferedOutputWriter.println("\t\t\t}");
	  bufferedOutputWriter.println("\t\t}");
	  bufferedOutputWriter.println("\t\t");
	  bufferedOutputWriter.println("\t\t// start load test threads by a thread");
	  bufferedOutputWriter.println("\t\t// -----------------------------------");
	  // Starting the prepared users is handed to a separate thread, and numAddUsers is returned
	  // right after that thread starts.
	  bufferedOutputWriter.println("\t\tHttpLoadTestIncrementUserThread incrementUserThread = new HttpLoadTestIncrementUserThread(httpLoadTest, addUserContextList);");
	  bufferedOutputWriter.println("\t\tincrementUserThread.start();");
	  bufferedOutputWriter.println("\t\treturn numAddUsers;");
	  bufferedOutputWriter.println("\t}");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("");
	}	

	/** generates the source of a load test program. */
	/** writes the run() method of the generated load test program, which executes the loops of one simulated user.
	 */
	private void writeRun(ProxySnifferVarHandler handler, PrintWriter w)
	{
		// Blank lines separate this method from the preceding one in the generated source.
		w.println("");
		w.println("");
		w.println("");
		w.println("\t/**");
		w.println("\t * internal method: execute the loops for one simulated user as a thread.");
		w.println("\t * controls the thread and displays the (thread-)log if one loop has been completed.");
		w.println("\t */");
		w.println("\tpublic void run()");
		w.println("\t{");
		w.println("\t\t// user terminated by inline script, at start of user ?");
		w.println("\t\tif (isTerminateUser())");
		w.println("\t\t{");
		// Terminated before the first loop: returns without endOfRun(), but the finally block
		// below still runs.
		w.println("\t\t\tSystem.out.println(\"# --- thread \" + Thread.currentThread().getName() + \" aborted --- \" + ZoneTime.dateToShortString() + \" ---\");");
		w.println("\t\t\treturn;");
		w.println("\t\t}");
		w.println("\t\ttry");
		w.println("\t\t{");
		w.println("\t\t\twhile (true)");
		w.println("\t\t\t{");
		w.println("\t\t\t\tthreadStep = ThreadStepInterface.THREAD_NO_STEP;");
		w.println("\t\t\t\tclearLog();");
		w.println("\t\t\t\t");
		w.println("\t\t\t\t// execute loop");
		w.println("\t\t\t\tlog(\"--- loop started --- \" + ZoneTime.dateToShortString() + \" ---\");");
		
		// assign and increment global loop counters
		ProxySnifferVar[] vars = handler.getVars(3);
		for (int i = 0; i < vars.length; i++)
		{
			// Only variables with initial value type 3 get an assignment; the others are left
			// unchanged here.
			if (vars[i].getInitialValueType() == 3)
			{
				// getAndIncrement() returns the value before the increment, so this loop sees the
				// counter's current value and the next loop started by any user gets the following
				// one. Example: a counter at 5 gives "5" here and leaves 6.
				w.println("\t\t\t\t" + vars[i].getName() + " = \"\" + " + vars[i].getName() + "_AtomicLong.getAndIncrement();" + 
							"\t\t// increment global loop counter after assignment");
				w.println("\t\t\t\t\tlog(\"<<< " + vars[i].getName() + " = \" + " + vars[i].getName() + ");");
			}
		}
		
		// The transaction samples are collected only after execute() returns and are then reset,
		// so each loop reports only its own transactions.
		w.println("\t\t\t\tboolean loopPassed = this.execute(totalLoopCounter.getAndIncrement());");
		w.println("\t\t\t\tperformanceData.addUserTransactionMeasuredSamples(transactionHandler.getPendingTransactions());");
		w.println("\t\t\t\tperformanceData.addUserTransactionNotExecutedSamples(transactionHandler.getNotExecutedTransactions());");
		w.println("\t\t\t\ttransactionHandler.resetTransactions();");
		
		// increment user loop counter
		ProxySnifferVar[] loopCounterVars = handler.getVars(2);
		for (int i = 0; i < loopCounterVars.length; i++)
		{
			// The user loop counter is raised after execute(), so the loop itself saw the old
			// value. The variable must hold integer text; otherwise Integer.valueOf throws and the
			// generated catch block ends the whole process.
			if (loopCounterVars[i].getInitialValueType() == 3)
			{
				// convert variable to integer
				w.println("\t\t\t\t" + loopCounterVars[i].getName() + " = \"\" + (Integer.valueOf(" + loopCounterVars[i].getName() + ").intValue() + 1);" + 
							"\t\t// increment user loop counter");
			}
		}
		
		// add socket pool and SSL cache statistics
		w.println("\t\t\t\tperformanceData.addSocktPoolStatistic(socketPool);");
		// The pool statistic must be added before closePool(), or the statistic would describe an
		// already closed pool.
		w.println("\t\t\t\tsocketPool.closePool();");
		w.println("\t\t\t\tperformanceData.addSSLCacheStatistic(sslStatistic.getSSLSessionCacheStatisticResult());");
		w.println("\t\t\t\tsslStatistic.reset();");
		
		w.println("\t\t\t\t");
		w.println("\t\t\t\t// eof of input file ?");
		w.println("\t\t\t\tif (abortedByEofInputFile())");
		w.println("\t\t\t\t\treturn;\t\t// endOfRun() not called in such a case");
		w.println("\t\t\t\t");
		w.println("\t\t\t\t// check loop result");
		w.println("\t\t\t\tString remainingLoopInfo = \"\";");
		w.println("\t\t\t\tif (checkLoopCount)");
		// remainingLoops is only decremented further down, so the log subtracts one in advance.
		// Example: remainingLoops 3 logs "remaining loops = 2".
		w.println("\t\t\t\t\tremainingLoopInfo = \" [remaining loops = \" + (remainingLoops - 1) + \"]\";");
		w.println("\t\t\t\tif (loopPassed)");
		w.println("\t\t\t\t{");
		w.println("\t\t\t\t\tperformanceData.addPassedLoop();");
		w.println("\t\t\t\t\tlog(\"--- loop passed ---  \" + ZoneTime.dateToShortString() + \" ---\" + remainingLoopInfo);");
		w.println("\t\t\t\t}");
		w.println("\t\t\t\telse");
		w.println("\t\t\t\t{");
		w.println("\t\t\t\t\tperformanceData.addFailedLoop();");
		w.println("\t\t\t\t\tlog(\"--- loop failed ---  \" + ZoneTime.dateToShortString() + \" ---\" + remainingLoopInfo);");
		w.println("\t\t\t\t}");
		w.println("\t\t\t\tthreadStep = ThreadStepInterface.THREAD_NO_STEP;");
		w.println("\t\t\t\t");
		w.println("\t\t\t\t// display thread log to standard output");
		w.println("\t\t\t\tif (debugLoops || (debugFailedLoops && (!loopPassed)))");
		w.println("\t\t\t\t{");
		w.println("\t\t\t\t\tsynchronized (dumpLock)");
		w.println("\t\t\t\t\t{");
		w.println("\t\t\t\t\t\tdumpLog(System.out);\t\t\t\t// full log");
		w.println("\t\t\t\t\t}");
		w.println("\t\t\t\t}");
		w.println("\t\t\t\t");
		w.println("\t\t\t\t// check if max loops reached");
		w.println("\t\t\t\tif (checkLoopCount)");
		w.println("\t\t\t\t{");
		w.println("\t\t\t\t\t// all done ?");
		w.println("\t\t\t\t\tremainingLoops--;");
		// Uses <= 0 so the user also stops if remainingLoops was already at or below zero.
		w.println("\t\t\t\t\tif (remainingLoops <= 0)");
		w.println("\t\t\t\t\t{");
		w.println("\t\t\t\t\t\tendOfRun();");
		w.println("\t\t\t\t\t\treturn;");
		w.println("\t\t\t\t\t}");
		w.println("\t\t\t\t}");
		w.println("\t\t\t\t");
		w.println("\t\t\t\t// check if simulated user must be decremented");
		w.println("\t\t\t\tif (decrementEndOfLoopFlag)");
		w.println("\t\t\t\t{");
		w.println("\t\t\t\t\tendOfRun();");
		// Cleared after endOfRun() so the flag does not end a later run of this instance at its
		// first loop.
		w.println("\t\t\t\t\tdecrementEndOfLoopFlag = false; // reset flag for further use");
		w.println("\t\t\t\t\treturn;");
		w.println("\t\t\t\t}");
		w.println("\t\t\t\t");
		w.println("\t\t\t\t// check if max test duration reached or the test is aborted");
		// Elapsed time is truncated to whole seconds. Example: after 59999 ms with a planned
		// duration of 60, the test continues.
		w.println("\t\t\t\tif (abortedByRemote() || ((plannedTestDuration > 0) && (((System.currentTimeMillis() - testDurationStart) / 1000) >= plannedTestDuration)))");
		w.println("\t\t\t\t{");
		w.println("\t\t\t\t\tendOfRun();");
		w.println("\t\t\t\t\treturn;");
		w.println("\t\t\t\t}");
		w.println("\t\t\t\t");
		w.println("\t\t\t\t// check if this specific user is terminated earlier than planned by a HTTP content verification or by a plug-in");
		w.println("\t\t\t\tif (isTerminateUser())");
		w.println("\t\t\t\t{");
		w.println("\t\t\t\t\tendOfRun();");
		w.println("\t\t\t\t\tSystem.out.println(\"# --- thread \" + Thread.currentThread().getName() + \" terminate failed user --- \" + ZoneTime.dateToShortString() + \" ---\");");
		w.println("\t\t\t\t\treturn;");
		w.println("\t\t\t\t}");
		w.println("\t\t\t\t");
		w.println("\t\t\t\t// check if load test execution is temporary suspended");
		w.println("\t\t\t\tboolean wasSuspended = false;");
		w.println("\t\t\t\twhile (isSuspend())");
		w.println("\t\t\t\t{");
		w.println("\t\t\t\t\twasSuspended = true;");
		// Polls every 20 ms while suspended, so a remote abort or an exhausted input file still
		// ends the user during the pause.
		w.println("\t\t\t\t\ttry { Thread.currentThread().sleep(20); } catch (InterruptedException ie) {}");
		w.println("\t\t\t\t\tif (abortedByRemote() || abortedByEofInputFile())");
		w.println("\t\t\t\t\t{");
		w.println("\t\t\t\t\t\tendOfRun();");
		w.println("\t\t\t\t\t\treturn;");
		w.println("\t\t\t\t\t}");
		w.println("\t\t\t\t\t");
		w.println("\t\t\t\t\t// check if max test duration reached during suspend");
		w.println("\t\t\t\t\tif ((plannedTestDuration > 0) && (((System.currentTimeMillis() - testDurationStart) / 1000) >= plannedTestDuration))");
		w.println("\t\t\t\t\t{");
		w.println("\t\t\t\t\t\tendOfRun();");
		w.println("\t\t\t\t\t\treturn;");
		w.println("\t\t\t\t\t}");
		w.println("\t\t\t\t}");
		w.println("\t\t\t\t// check if load test execution is resumed");
		w.println("\t\t\t\tif (wasSuspended)");
		w.println("\t\t\t\t{");
		// Only after a real suspension does the user wait userResumeStartWaitDelay before starting
		// the next loop.
		w.println("\t\t\t\t\ttry { sleepRemoteInterruptable(userResumeStartWaitDelay); } catch (InterruptedException ie) {}");
		w.println("\t\t\t\t}");
		w.println("\t\t\t\t");
		w.println("\t\t\t\t// wait 20 milliseconds if loop has failed");
		w.println("\t\t\t\tif (!loopPassed)");
		w.println("\t\t\t\t\ttry { Thread.currentThread().sleep(loopErrorDelay); } catch (InterruptedException ie) {}");
		w.println("\t\t\t\t");
		w.println("\t\t\t\t// execute next loop");
		w.println("\t\t\t\tthreadLoopCounter++;");
		w.println("\t\t\t}\t// end: while (true)");
		w.println("\t\t}");
		// Any Throwable from a user thread stops the whole JVM with exit code -2, not just this
		// thread. The log is dumped under dumpLock first so it is not interleaved with other
		// threads.
		w.println("\t\tcatch (Throwable tex)");
		w.println("\t\t{");
		w.println("\t\t\tlog(\"*** INTERNAL ERROR / LOAD TEST ABORTED ***\");");
		w.println("\t\t\tlog(tex);");
		w.println("\t\t\tlog();");
		w.println("\t\t\tsynchronized (dumpLock)");
		w.println("\t\t\t{");
		w.println("\t\t\t\tdumpLog(System.out);\t\t\t\t// full log");
		w.println("\t\t\t\tSystem.err.println(\"*** INTERNAL ERROR / LOAD TEST ABORTED ***\");");
		w.println("\t\t\t\ttex.printStackTrace(System.err);");
		w.println("\t\t\t\tSystem.exit(-2);");
		w.println("\t\t\t}");
		w.println("\t\t}");
		// This block also runs on the early returns that skip endOfRun(), such as end of input
		// file, so the user context is always marked as ended.
		w.println("\t\tfinally");
		w.println("\t\t{");
		w.println("\t\t\t// remove the reference to this load test instance and the reference to the thread that runs this instance");
		w.println("\t\t\ttry");
		w.println("\t\t\t{");
		w.println("\t\t\t\tgetUserContextTable().getWriteLock().lock();");
		w.println("\t\t\t\tgetOwnLoadTestUserContext().setLoadTestUserFinallyEnded();");
		w.println("\t\t\t\tgetUserContextTable().getWriteLock().unlock();");
		w.println("\t\t\t}");
		w.println("\t\t\tcatch (Throwable texFinal)");
		w.println("\t\t\t{");
		w.println("\t\t\t\tSystem.err.println(\"*** INTERNAL FINALLY ERROR / LOAD TEST ABORTED ***\");");
		w.println("\t\t\t\ttexFinal.printStackTrace(System.err);");
		w.println("\t\t\t\tSystem.exit(-2);");
		w.println("\t\t\t}");
		w.println("\t\t}");
		w.println("\t}");
	}
	/** writes the endOfRun() method of the generated load test program, which is called when a user has completed the test-run.
	 */
	private void writeEndOfRun(ProxySnifferVarSourceHandler sourceHandler, ProxySnifferVarHandler varHandler, PrintWriter w)
	{
		w.println("");
		w.println("");
		w.println("");
		w.println("\t/**");
		w.println("\t * internal method: called when a user has completed the test-run.");
		w.println("\t */");
		w.println("\tpublic void endOfRun()");
		w.println("\t{");
		w.println("\t\tclearLog();");
		
		// write inlinescripts at end of user
		writeInlineScriptUserStartEnd(sourceHandler, varHandler, ProxySnifferVarSourceInlineScript.EXEC_SCOPE_USER_END, w);

		// execute all load test plug-ins at end of user
		ProxySnifferVarSourceLoadtestPlugin[] plugins = sourceHandler.getPluginsByExecutionScope(2, false);
		for (int i = 0; i < plugins.length; i++)
		{
			// execute plug-in
			w.println("\t\t");
			w.println("\t\t// execute plug-in #" + plugins[i].getPluginNr() + " at end of user");
			w.println("\t\tlog(\">>> execute plug-in #" + plugins[i].getPluginNr() + ": " + plugins[i].getPluginClassName() + "\");");
			String indent = "";
			// For construct scope 1 the plug-in calls are wrapped in a block synchronized on the
			// plug-in object. indent shifts the generated lines inside that block.
			if (plugins[i].getConstructScope() == 1)
			{
				w.println("\t\tsynchronized (" + getLoadTestPluginObjectName(plugins[i]) + ")");
				w.println("\t\t{");
				indent = "\t";
			}
				
			// assign input parameters
			ProxySnifferVarAssignerLoadtestPlugin[] varAssigners = varHandler.getLoadtestPluginVarAssigners(plugins[i].getUniqueKey());
			for (int j = 0; j < varAssigners.length; j++)
			{
				w.println("\t\t" + indent + "((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").setInputParameter(" + 
								varAssigners[j].getInputParamNr() + ", " + varAssigners[j].getVarName() + ");" +
								"\t\t// set plug-in input parameter");
			}
			w.println("\t\t" + indent + "((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").execute(userPluginContext);" + 
							"\t\t\t// execute plug-in");
			// A plug-in may return no log vector, so its log is copied only when one exists.
			w.println("\t\t" + indent + "if (((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").getLogVector() != null)" +
							"\t\t\t// dump plug-in log");
			w.println("\t\t\t" + indent + "log(((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").getLogVector().getLog());");

			// get output parameters
			ProxySnifferVarExtractorLoadtestPlugin[] varExtractors = varHandler.getLoadtestPluginVarExtractors(plugins[i].getUniqueKey());
			for (int j = 0; j < varExtractors.length; j++)
			{
				// The output parameter is cast to String, so the plug-in must return a String or
				// null here.
				w.println("\t\t" + indent + varExtractors[j].getVarName() + " = (String) ((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + 
								").getOutputParameter(" + varExtractors[j].getOutputParameterNr() + ");" + 
								"\t\t// get plug-in output parameter");
				w.println("\t\t" + indent + "log(\"<<< " + varExtractors[j].getVarName() + " = \" + " + varExtractors[j].getVarName() + ");");
			}
			
			// Must test the same condition as the opening block above, or the generated braces
			// will not balance.
			if (plugins[i].getConstructScope() == 1)
				w.println("\t\t}");
		}
		
		// deconstruct all user scope plugins (if a plug-in is called at end of user which has scope= user, the deconstruction must be called later)
		plugins = sourceHandler.getPluginsByConstructScope(2);
		if (plugins.length > 0)
		{
			w.println("\t\t");
			w.println("\t\t// deconstruct all per user constructed plug-ins");
			// Deconstruction runs only after all end-of-user plug-ins have executed, since those
			// may still use per-user plug-in objects.
			for (int i = 0; i < plugins.length; i++)
			{
				w.println("\t\t((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").deconstruct(userPluginContext);");
			}
		}
		
		// when debugging loops: lock dumpLock and dump the log of the end of user actions
		w.println("\t\t");
		// The log was cleared at the start of endOfRun(), so it is dumped only if the end-of-user
		// actions wrote something.
		w.println("\t\tif (debugLoops && (getLog().size() > 0))");
		w.println("\t\t{");
		w.println("\t\t\tsynchronized (dumpLock)");
		w.println("\t\t\t{");
		w.println("\t\t\t\tdumpLog(System.out);\t\t// dump log of inline scripts and load test plug-ins which are executed at end of user");
		w.println("\t\t\t}");
		w.println("\t\t}");
		w.println("\t}");
	}


	/**
	 * This clas is responsible to create the source code of the load test program.
	 */
	/**
	 * Only its parameter count is used here; a positive count makes main read the external
	 * parameter file at runtime.
	 */
	/**
	 * A non-null value means the test runs over an outbound proxy, so main prints a warning and
	 * records the proxy info and a test description.
	 */
	/**
	 * A value of 2 means the URL content test is disabled, which adds a console warning and a
	 * result warning.
	 */
	/**
	 * This decides both the thread limit passed to PerformanceData and the summary line about
	 * parallel threads.
	 */
	/**
	 * A non-null value makes main load an embedded PKCS#12 client certificate; this method does
	 * not write the value itself.
	 */
	/**
	 * When set, main opens pkcs12certs.zip, which must be zipped together with the class file.
	 */
	/**
	 * This must be set before writeMain, which emits one USER_AGENT_<n> override per item.
	 */
	/**
	 * A non-empty cache makes main read each cached request file at startup, exiting with -2 if
	 * one cannot be opened.
	 */

	/**
	 * Writes the main method
	 */
	private void writeMain(DisplayListCache displayListCache, ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler varHandler,
			                   PrintWriter writer, int pageBreaks, int maxThreadSteps, InnerLoopStackStatistic innerLoopStackStatistic)
	{
		// Writes main() of the generated program: argument parsing, setup, the user start loop,
		// the wait loop and result saving. pageBreaks and maxThreadSteps become literals in the
		// generated code and must match its execute().
		ProxySnifferVarSourceUserInputField tempUserInputField;
		ProxySnifferVar tempVar;
		String tempString1;
		String tempString2;
		String tempString3;
		String tempString4;
		boolean tempBoolean;
		ProxySnifferVarSourceDataInstance[] sources;
		ProxySnifferVarExtractorDataInstance[] extractors;
		ProxySnifferVarSourceTextfile tempVarSourceTextfile;
		ProxySnifferVarExtractorInputFile tempVarExtractorInputFile;
		ProxySnifferVar[] vars;
		ProxySnifferVarAssignerLoadtestPlugin[] assigners;
		ProxySnifferVarExtractorLoadtestPlugin[] extractorsLoadtestPlugin;

		// get all user input fields
		sources = varSourceHandler.getVarSources(3);

		writer.println("");
		writer.println("");
		writer.println("");
		writer.println("	/**");
		writer.println("	 * Main program. Starts the test and waits until all have been done.");
		writer.println("	 */");
		writer.println("	public static void main(String[] args)");
		writer.println("	{");
		writer.println("		// check command line argument -h or -help");
		writer.println("		if ((ParseArgs.hasOption(args, \"-h\")) || (ParseArgs.hasOption(args, \"-help\")))");
		writer.println("		{");
		writer.println("			System.out.println();");
		writer.println("			System.out.println(\"Help - Proxy Sniffer Load Test Program:\");");
		writer.println("			System.out.println();");
		if (sources.length > 0)
		{
			for (int i = 0; i < sources.length; i++)
			{
				// getVarSources(3) is expected to return only user input fields, because any other
				// source type fails this cast. The variable name is printed unconverted as an
				// option and is used later as a Java identifier, so it must be a valid identifier.
				tempUserInputField = (ProxySnifferVarSourceUserInputField) sources[i];
				tempString1 = tempUserInputField.getVarName();
				tempString2 = tempUserInputField.getVarLabelText();
				tempString3 = tempUserInputField.getDefaultValue();
				// The line is left open with print so the padding and the label follow on the same
				// output line. Padding reaches 20 columns: a 4-character name gets 16 spaces, and
				// a name of 20 or more characters gets none.
				writer.print("			System.out.println(\"-" + tempString1 + " <user-input-field>");
				// add white space in front of \" in order to create proper vertical text alignment in output text in ascii font "courier" or "lucida sans typewriter"
				for (int j = 20; j > tempString1.length(); j--)
					writer.print(" ");
				writer.println(" ->> required argument: " + StringToJava.convert(tempString2) + "\");");
			}
			writer.println("			System.out.println();");
		}
		writer.println("			System.out.println(\"-u <number>              ->> required argument: number of concurrent users\");");
		writer.println("			System.out.println(\"-d <seconds>             ->> required argument: planned test duration in seconds (default: 30, 0 = unlimited)\");");
		writer.println("			System.out.println(\"-t <seconds>             ->> required argument: request timeout per url in seconds\");");
		writer.println("			System.out.println();");
		writer.println("			System.out.println(\"-sdelay <milliseconds>   ->> startup delay time between concurrent users in milliseconds (default: 200)\");");
		writer.println("			System.out.println(\"-mtpu <number>           ->> maximum number of parallel threads per user (default: \" + MAX_PARALLEL_THREADS_PER_USER + \")\");");
		writer.println("			System.out.println(\"-maxloops <number>       ->> maximum number of loops per user (default: 0 = unlimited)\");");
		writer.println("			System.out.println(\"-downlink <kbps>         ->> maximum downlink network bandwidth per user in kilobits per second (default: 0 = unlimited)\");");
		writer.println("			System.out.println(\"-uplink <kbps>           ->> maximum uplink network bandwidth per user in kilobits per second (default: 0 = unlimited)\");");
		writer.println("			System.out.println(\"-multihomed <filename>   ->> use serveral client ip addresses - file format: <addr1>, <addr2>, ... (all on the same line)\");");
		writer.println("			System.out.println(\"-sampling <seconds>      ->> statistic sampling interval in seconds (default: 15)\");");
		writer.println("			System.out.println(\"-percpage <percent>      ->> additional sampling rate per web page call in percent (default: 100)\");");
		writer.println("			System.out.println(\"-percurl <percent>       ->> additional sampling rate per url call in percent (default: 0)\");");
		writer.println("			System.out.println(\"-percurlopt <level>      ->> extended sampling level per url call, see application reference manual (default: 0 = disabled)\");");
		writer.println("			System.out.println(\"-maxerrsnap <number>     ->> maximum number of error snapshots per url (default: 0 = unlimited)\");");
		writer.println("			System.out.println(\"-maxerrmem <megabytes>   ->> maximum size of memory in megabytes which can be used for error snapshots (default: 20, -1 = unlimited)\");");
		writer.println("			System.out.println(\"-nosdelayCluster         ->> apply startup delay time between concurrent users per exec agent, but not per cluster job (default: apply per cluster job)\");");
		// There are three escaping levels. \\\" here becomes \" in the generated source, which
		// prints a literal quote, so the help shows -setuseragent "<text>".
		writer.println("			System.out.println(\"-setuseragent \\\"<text>\\\"   ->> replace the recorded value of the HTTP request header field User-Agent with a new value\");");
		writer.println("			System.out.println(\"-collect <host>[:<port>] ->> collect additional data from external measuring agents (data collectors)\");");
		writer.println("			System.out.println(\"-res <filename>          ->> overrides the default name of the binary output file\");");
		writer.println("			System.out.println(\"-nores                   ->> disables to create the binary output file\");");
		writer.println("			System.out.println();");
		writer.println("			System.out.println(\"-ssl <version>           ->> set SSL version: possible options are \\\"all\\\" (default), \\\"v3\\\", \\\"tls\\\", \\\"tls11\\\" or \\\"tls12\\\"\");");
		writer.println("			System.out.println(\"-sslcache <seconds>      ->> timeout of user-related SSL session cache (default: 300, 0 = cache disabled)\");");
		writer.println("			System.out.println(\"-sslrandom <type>        ->> set the type of the random generator used for SSL handshakes: possible options are \\\"fast\\\", \\\"iaik\\\" (default) or \\\"java\\\"\");");
		writer.println("			System.out.println(\"-sslcmode                ->> apply SSL/HTTPS compatibility workarounds for deficient SSL servers\");");
		writer.println("			System.out.println(\"-ecc                     ->> enable support of elliptic curve cryptography (ECC)\");");
		writer.println("			System.out.println(\"-nosni                   ->> disable support of server name indication (SNI)\");");
		writer.println("			System.out.println(\"-snicritical             ->> set the TLS SNI extension as critical (default: non-critical)\");");
		writer.println("			System.out.println();");
		writer.println("			System.out.println(\"-dnssrv <IP-1>[,IP-N])   ->> use specific DNS server(s) to resolve DNS host names (default: use OS to resolve host names)\");");
		writer.println("			System.out.println(\"-dnshosts <filename>     ->> use specific DNS hosts file (default: use OS to resolve host names)\");");
		writer.println("			System.out.println(\"-dnstranslation <filename> ->> use a DNS translation file that converts DNS names. It might be needed to disable TLS SNI if this option is used\");");
		writer.println("			System.out.println(\"-dnsenattl               ->> enable consideration of DNS TTL by using the received TTL-values from the DNS Server(s) (default: TTL disabled)\");");
		writer.println("			System.out.println(\"-dnsfixttl <seconds>     ->> enable DNS TTL by using a fixed TTL-value of seconds for all DNS resolves\");");
		writer.println("			System.out.println(\"-dnsperloop              ->> perform new DNS resolves for each executed loop. All resolves are stable within the same loop (no consideration of DNS TTL within a loop)\");");
		writer.println("			System.out.println(\"-dnsstatistic            ->> collect statistical data about DNS resolutions. Note: use this option only if not any other, more specific DNS option is enabled\");");
		writer.println("			System.out.println(\"-dnsdebug                ->> debug DNS resolves and the DNS cache\");");
		writer.println("			System.out.println();");
		writer.println("			System.out.println(\"-dfl                     ->> debug execution steps of all failed loops to standard output\");");
		writer.println("			System.out.println(\"-dl                      ->> debug execution steps of all loops to standard output\");");
		writer.println("			System.out.println(\"-dh                      ->> debug HTTP protocol headers to standard output, includes the -dl option\");");
		writer.println("			System.out.println(\"-dc                      ->> debug HTTP content data to standard output, includes the -dl option\");");
		writer.println("			System.out.println(\"-dhc                     ->> debug HTTP protocol headers and HTTP content data to standard output, includes the -dl option\");");
		writer.println("			System.out.println(\"-dC                      ->> debug cookies to standard output, includes the -dl option\");");
		writer.println("			System.out.println(\"-dK                      ->> debug keep-alive (socket pool) to standard output, includes the -dl option\");");
		writer.println("			System.out.println(\"-dssl                    ->> debug SSL handshake (https) to standard output, includes the -dl and the -dK option\");");
		writer.println("			System.out.println();");
		writer.println("			System.out.println(\"-tz <timezone>           ->> set time zone (see Application Reference Manual: supported time zones)\");");
		writer.println("			System.out.println(\"-dgs a|c                 ->> set number format (decimal group separator) a = '  c = ,\");");
		writer.println("			System.out.println(\"-annotation <text>       ->> adds an annotation for this test run\");");
		writer.println("			System.out.println();");
		writer.println("			System.out.println(\"-execAgentHost <ip address or dns name>      ->> set the ip address or the dns name of the exec agent from which the license is used (default: 127.0.0.1)\");");
		writer.println("			System.out.println(\"-execAgentPort <port>                        ->> set the tcp/ip port of the exec agent (default: 7993)\");");
		writer.println("			System.out.println(\"-execAgentProtocol <plain | http | https>    ->> set the protocol of the exec agent (default: plain)\");");
		writer.println("			System.out.println(\"-execAgentUsername <string>                  ->> set the auth. username for the exec agent (default: [no username])\");");
		writer.println("			System.out.println(\"-execAgentPassword <string>                  ->> set the auth. password for the exec agent (default: [no password])\");");
		writer.println("			System.out.println();");
		writer.println("			System.out.println(\"-h                       ->> display this help text\");");
		writer.println("			System.out.println(\"-help                    ->> display this help text\");");
		writer.println("			System.out.println();");
		writer.println("			System.exit(-1);");
		writer.println("		}");
		writer.println("		");
		writer.println("		System.out.println(\"+----------------------------------------------------------------+\");");
		writer.println("		System.out.println(\"| Welcome to the ZebraTester Load Test Program.                  |\");");
		writer.println("		System.out.println(\"| Additional help available with program argument \\\"-help\\\"        |\");");
		writer.println("		System.out.println(\"| Procedure Copyright by Example Engineering Company Ltd,        |\");");
		writer.println("		System.out.println(\"| a company of the Nexus group. All rights reserved.             |\");");
		writer.println("		System.out.println(\"+----------------------------------------------------------------+\");");
		writer.println("		");

		if (nextProxyConfig != null)
		{
			writer.println("		");
			writer.println("		System.out.println();");
			writer.println("		System.out.println(\"*** Warning: Loadtest over HTTP(S) Proxy ***\");");
			writer.println("		");
		}

		if (contentTestAlgorithm == 2)	// 2 = url content test disabled
		{
			writer.println("		");
			writer.println("		System.out.println();");
			writer.println("		System.out.println(\"*** Warning: Url content test disabled ***\");");
			writer.println("		");
		}

		writer.println("		// check command line argument -ecc");
		// -ecc is read before SSL initialization so that ECC can be enabled right after
		// SSLInit.execute().
		writer.println("		sslECC = (ParseArgs.hasOption(args, \"-ecc\"));       // enable ssl ecc ?");
		writer.println("		");

		// initialize SSL support at startup time.
		if (ProxySnifferSettings.key.isSslEnabled())
		{
			// This is emitted only when the settings key enables SSL at generation time. Without
			// it the generated program never initializes SSL, and -ecc only sets the flag and the
			// warning.
			writer.println("		// initialize ssl/https support");
			writer.println("		SSLInit.execute();");
			writer.println("		if (sslECC)");
			writer.println("			SSLInit.enableECC();");
			writer.println("		");
		}

		writer.println("		// check command line argument -nosni");
		writer.println("		if (ParseArgs.hasOption(args, \"-nosni\"))            // disable ssl sni ?");
		writer.println("			sslSNI = false;");
		writer.println("		");
		writer.println("		// check command line argument -snicritical");
		writer.println("		if (ParseArgs.hasOption(args, \"-snicritical\"))      // set ssl sni as critical tls extension ?");
		writer.println("			sslSNICirical = true;");
		writer.println("		");

		writer.println("		// set default character set for response content tests");
		// prxCharEncoding becomes the default for content tests and is also passed to every input
		// file reader.
		writer.println("		setCharEncoding(prxCharEncoding);");
		writer.println("		");

		writer.println("		// check command line argument -tz <timezone>");
		writer.println("		String timeZoneString = ParseArgs.getString(args, \"-tz\");");
		writer.println("		if (timeZoneString != null)");
		writer.println("			defaultTimeZone = timeZoneString.toUpperCase(); // set time zone?");
		// This runs with or without -tz, so a default time zone is always applied; a given value
		// is upper-cased first.
		writer.println("		ZoneTime.setDefaultTimeZone(defaultTimeZone);");
		writer.println("		");
		writer.println("		// check command line argument -dgs a|c");
		writer.println("		String dgs = ParseArgs.getString(args, \"-dgs\");");
		writer.println("		if (dgs != null)");
		writer.println("		{");
		writer.println("			if (dgs.equalsIgnoreCase(\"a\"))");
		// '\\'' here becomes '\'' in the generated code, an apostrophe used as the group
		// separator. Any -dgs value other than a or c keeps the default.
		writer.println("				defaultNumberGroupingSeparator = '\\'';");
		writer.println("			if (dgs.equalsIgnoreCase(\"c\"))");
		writer.println("				defaultNumberGroupingSeparator = ',';");
		writer.println("		}");
		writer.println("		Lib.setDefaultNumberGroupingSeparator(defaultNumberGroupingSeparator);");
		writer.println("		");
		writer.println("		// check command line argument -annotation <text>");
		writer.println("		String testRunAnnotation = ParseArgs.getString(args, \"-annotation\");");
		writer.println("		if (testRunAnnotation != null)");
		writer.println("		{");
		// Quotes are stripped only when the value both starts and ends with one. "\"nightly run\""
		// becomes nightly run, while a value quoted on one side only is kept as it is.
		writer.println("			if (testRunAnnotation.startsWith(\"\\\"\") && testRunAnnotation.endsWith(\"\\\"\"))");
		writer.println("				testRunAnnotation = testRunAnnotation.substring(1, testRunAnnotation.length() - 1);");
		writer.println("		}");
		writer.println("		");
		writer.println("		// check command line argument -ssl");
		writer.println("		String newSslProtocolVersion = ParseArgs.getString(args, \"-ssl\");");
		// Values other than the recognised names leave sslProtocolVersion unchanged. Matching
		// ignores case, but the lowercase name is stored.
		writer.println("		if (newSslProtocolVersion != null)");
		writer.println("		{");
		writer.println("			if (newSslProtocolVersion.equalsIgnoreCase(\"v2\"))");
		writer.println("				sslProtocolVersion = \"v2\";");
		writer.println("			if (newSslProtocolVersion.equalsIgnoreCase(\"v3\"))");
		writer.println("				sslProtocolVersion = \"v3\";");
		writer.println("			if (newSslProtocolVersion.equalsIgnoreCase(\"tls\"))");
		writer.println("				sslProtocolVersion = \"tls\";");
		writer.println("			if (newSslProtocolVersion.equalsIgnoreCase(\"tls11\"))");
		writer.println("				sslProtocolVersion = \"tls11\";");
		writer.println("			if (newSslProtocolVersion.equalsIgnoreCase(\"tls12\"))");
		writer.println("				sslProtocolVersion = \"tls12\";");
		writer.println("		}");
		writer.println("		");
		writer.println("		// check command line argument -sslcache <seconds>");
		// A value of 0 disables the session cache, and both the summary and a test description
		// report that case.
		writer.println("		Integer newSslSessionCacheTimeout = ParseArgs.getInteger(args, \"-sslcache\");");
		writer.println("		if (newSslSessionCacheTimeout != null)");
		writer.println("			sslSessionCacheTimeout = newSslSessionCacheTimeout.intValue();");
		writer.println("		");
		writer.println("		// check command line argument -sslrandom");
		writer.println("		String sslHandshakeRandomGeneratorTypeStr = ParseArgs.getString(args, \"-sslrandom\");");
		writer.println("		if (sslHandshakeRandomGeneratorTypeStr != null)");
		writer.println("		{");
		writer.println("			if (sslHandshakeRandomGeneratorTypeStr.equalsIgnoreCase(\"java\"))");
		writer.println("				sslHandshakeRandomGeneratorType = HttpSocketPool.SSL_HANDSHAKE_RANDOM_GENERATOR_TYPE_JAVA_DEFAULT;");
		writer.println("			if (sslHandshakeRandomGeneratorTypeStr.equalsIgnoreCase(\"iaik\"))");
		writer.println("				sslHandshakeRandomGeneratorType = HttpSocketPool.SSL_HANDSHAKE_RANDOM_GENERATOR_TYPE_IAIK_DEFAULT;");
		writer.println("			if (sslHandshakeRandomGeneratorTypeStr.equalsIgnoreCase(\"fast\"))");
		writer.println("				sslHandshakeRandomGeneratorType = HttpSocketPool.SSL_HANDSHAKE_RANDOM_GENERATOR_TYPE_FAST;");
		writer.println("		}");
		writer.println("		");
		writer.println("		// check command line argument -sslcmode");
		writer.println("		sslcmode = ParseArgs.hasOption(args, \"-sslcmode\");  // enable ssl/https compatibility workarounds?");
		writer.println("		");
		writer.println("		// check command line argument -dfl");
		writer.println("		debugFailedLoops = ParseArgs.hasOption(args, \"-dfl\"); // debug failed loops?");
		writer.println("		");
		writer.println("		// check command line argument -dl");
		writer.println("		debugLoops = ParseArgs.hasOption(args, \"-dl\");      // debug loops?");
		writer.println("		");
		writer.println("		// check command line argument -dh");
		writer.println("		debugHttp = ParseArgs.hasOption(args, \"-dh\");       // debug http?");
		// -dh, -dc, -dC, -dK and -dssl each imply -dl, and -dssl also implies -dK.
		writer.println("		if (debugHttp)");
		writer.println("			debugLoops = true;");
		writer.println("		");
		writer.println("		// check command line argument -dc");
		writer.println("		debugContent = ParseArgs.hasOption(args, \"-dc\");    // debug content?");
		writer.println("		if (debugContent)");
		writer.println("			debugLoops = true;");
		writer.println("		");
		// The -dhc check must stay after the -dh and -dc checks. Those lines assign debugHttp and
		// debugContent outright, so if this block were moved above them, a false from hasOption
		// would undo -dhc.
		writer.println("		// check command line argument -dhc");
		writer.println("		if (ParseArgs.hasOption(args, \"-dhc\"))				// debug http and content");
		writer.println("		{");
		writer.println("			debugLoops = true;");
		writer.println("			debugHttp = true;");
		writer.println("			debugContent = true;");
		writer.println("		}");
		writer.println("		");
		writer.println("		// check command line argument -dC");
		writer.println("		debugCookies = ParseArgs.hasOption(args, \"-dC\");    // debug cookies?");
		writer.println("		if (debugCookies)");
		writer.println("			debugLoops = true;");
		writer.println("		");
		writer.println("		// check command line argument -dK");
		writer.println("		debugKeepAlive = ParseArgs.hasOption(args, \"-dK\");  // debug keep.alive (socket pool)?");
		writer.println("		if (debugKeepAlive)");
		writer.println("			debugLoops = true;");
		writer.println("		");
		writer.println("		// check command line argument -dssl");
		writer.println("		debugSsl = ParseArgs.hasOption(args, \"-dssl\");      // debug keep.alive (socket pool)?");
		writer.println("		if (debugSsl)");
		writer.println("		{");
		writer.println("			debugLoops = true;");
		writer.println("			debugKeepAlive = true;");
		writer.println("		}");
		writer.println("		");
		writer.println("		// get startup delay");
		writer.println("		Integer newStartupDelay = ParseArgs.getInteger(args, \"-sdelay\");");
		writer.println("		if (newStartupDelay != null)");
		writer.println("			plannedStartupDelay = newStartupDelay.intValue();");
		writer.println("		");
		writer.println("		// get max. parallel threads per user - note: only valid if CONTAINS_PARALLEL_EXECUTED_URLS = true");
		writer.println("		Integer newMaxParallelThreadsPerUser = ParseArgs.getInteger(args, \"-mtpu\");");
		writer.println("		if (newMaxParallelThreadsPerUser != null)");
		writer.println("		{");
		// Zero or negative -mtpu values are ignored and the default is kept.
		writer.println("			if (newMaxParallelThreadsPerUser.intValue() > 0)");
		writer.println("				maxParallelThreadsPerUser = newMaxParallelThreadsPerUser.intValue();");
		writer.println("		}");
		writer.println("		// get maximum number of loops per user");
		// The limit is reset explicitly, so without -maxloops it is 0, which means unlimited.
		writer.println("		maxPlannedLoops = 0;  // maximum loops per user, 0 = unlimited");
		writer.println("		Integer newLoops = ParseArgs.getInteger(args, \"-maxloops\");");
		writer.println("		if (newLoops != null)");
		writer.println("			maxPlannedLoops = newLoops.intValue();");
		writer.println("		");
		writer.println("		// get maximum downlink network bandwidth per user (default = unlimited)");
		writer.println("		Integer newDownlinkBandwidth = ParseArgs.getInteger(args, \"-downlink\");");
		writer.println("		if (newDownlinkBandwidth != null)");
		writer.println("			downlinkBandwidth = newDownlinkBandwidth.intValue();");
		writer.println("		");
		writer.println("		// get maximum uplink network bandwidth per user (default = unlimited)");
		writer.println("		Integer newUplinkBandwidth = ParseArgs.getInteger(args, \"-uplink\");");
		writer.println("		if (newUplinkBandwidth != null)");
		writer.println("			uplinkBandwidth = newUplinkBandwidth.intValue();");
		writer.println("		");
		// The hosts-file step must stay first among the DNS options because it is the only one
		// that builds the cache from a file. Every later option reuses an existing dnsCache and
		// creates a plain one only when none exists, so moving this step later would replace a
		// cache the other options have already configured.
		writer.println("		// use test-specific DNS hosts file (optional) ?");
		writer.println("		String dnsHostsFile = ParseArgs.getIgnoreCaseString(args, \"-dnshosts\");");
		writer.println("		if (dnsHostsFile != null)");
		writer.println("		{");
		writer.println("			try");
		writer.println("			{");
		writer.println("				dnsCache = new DNSCache(dnsHostsFile);");
		writer.println("			}");
		writer.println("			catch (IOException ie)");
		writer.println("			{");
		writer.println("				System.out.println(\"*** ERROR: unable to read DNS hosts file \" + dnsHostsFile + \" ***\");");
		writer.println("				System.out.println(\"*** Hint: you have to ZIP \" + dnsHostsFile + \" together with the compiled class of the load test program ***\");");
		writer.println("				ie.printStackTrace();");
		writer.println("				System.exit(-1);");
		writer.println("			}");
		writer.println("		}");
		writer.println("		");
		writer.println("		// use test-specific DNS translation table (optional) ?");
		writer.println("		String dnsTranslationTableFile = ParseArgs.getIgnoreCaseString(args, \"-dnstranslation\");");
		writer.println("		if (dnsTranslationTableFile != null)");
		writer.println("		{");
		writer.println("			try");
		writer.println("			{");
		writer.println("				DNSTranslationTable dnsTranslationTable = new DNSTranslationTable(new File(dnsTranslationTableFile));");
		writer.println("				if (dnsCache == null)");
		writer.println("					dnsCache = new DNSCache();");
		writer.println("				dnsCache.setDNSTranslationTable(dnsTranslationTable);");
		writer.println("			}");
		writer.println("			catch (IOException ie)");
		writer.println("			{");
		writer.println("				System.out.println(\"*** ERROR: unable to read DNS translation table file \" + dnsTranslationTableFile + \" ***\");");
		writer.println("				System.out.println(\"*** Hint: you have to ZIP \" + dnsTranslationTableFile + \" together with the compiled class of the load test program ***\");");
		writer.println("				ie.printStackTrace();");
		writer.println("				System.exit(-1);");
		writer.println("			}");
		writer.println("		}");
		writer.println("		");
		writer.println("		// use test-specific DNS servers (optional) ?");
		writer.println("		String dnsSrvStr = ParseArgs.getIgnoreCaseString(args, \"-dnssrv\");");
		writer.println("		if (dnsSrvStr != null)");
		writer.println("		{");
		writer.println("			ArrayList<String> dnsSrvList = new ArrayList<String>();");
		// Both comma and semicolon separate servers, and StringTokenizer skips empty tokens, so
		// "a,,b;c" yields three entries.
		writer.println("			StringTokenizer dnsTok = new StringTokenizer(dnsSrvStr, \",;\");");
		writer.println("			while (dnsTok.hasMoreTokens())");
		writer.println("				dnsSrvList.add(dnsTok.nextToken());");
		writer.println("			if (dnsCache == null)");
		// A cache built from a hosts file keeps its hosts and only has its server list replaced.
		writer.println("				dnsCache = new DNSCache(dnsSrvList);");
		writer.println("			else");
		writer.println("				dnsCache.setDnsServers(dnsSrvList);");
		writer.println("		}");
		writer.println("		");
		writer.println("		// enable DNS TTL ?");
		writer.println("		if (ParseArgs.hasOption(args, \"-dnsenattl\"))");
		writer.println("		{");
		writer.println("			if (dnsCache == null)");
		writer.println("				dnsCache = new DNSCache();");
		writer.println("			dnsCache.enableTTL();");
		writer.println("		}");
		writer.println("		");
		writer.println("		// set fixed DNS TTL ?");
		writer.println("		Integer dnsFixTTL = ParseArgs.getInteger(args, \"-dnsfixttl\");");
		writer.println("		{");
		writer.println("			if (dnsFixTTL != null)");
		writer.println("			{");
		writer.println("				if (dnsCache == null)");
		writer.println("					dnsCache = new DNSCache();");
		writer.println("				dnsCache.setFixedTTL(dnsFixTTL.intValue());");
		writer.println("			}");
		writer.println("		}");
		writer.println("		");
		writer.println("		// enable DNS resolves per loop ?");
		writer.println("		if (ParseArgs.hasOption(args, \"-dnsperloop\"))");
		writer.println("		{");
		writer.println("			if (dnsCache == null)");
		writer.println("				dnsCache = new DNSCache();");
		writer.println("			dnsPerLoop = true;");
		writer.println("		}");
		writer.println("		");
		// This option only forces the OS-independent DNS cache to exist. That alone makes main add
		// DNS cache statistics and a warning to the result later.
		writer.println("		// enable DNS statistic ?   // note: use this option only if not any other, more specific DNS option is enabled.");
		writer.println("		if (ParseArgs.hasOption(args, \"-dnsstatistic\"))");
		writer.println("		{");
		writer.println("			if (dnsCache == null)");
		writer.println("				dnsCache = new DNSCache();");
		writer.println("		}");
		writer.println("		");
		writer.println("		// debug DNS resolver ?");
		writer.println("		if (ParseArgs.hasOption(args, \"-dnsdebug\"))");
		writer.println("		{");
		writer.println("			if (dnsCache == null)");
		writer.println("				dnsCache = new DNSCache();");
		writer.println("			dnsCache.setDebugToStdout(true);");
		writer.println("		}");
		writer.println("		");
		writer.println("		// get statistic sampling interval");
		writer.println("		int samplingInterval = 15;  // statistic sampling interval in seconds");
		writer.println("		Integer newSamplingInterval = ParseArgs.getInteger(args, \"-sampling\");");
		writer.println("		if (newSamplingInterval != null)");
		writer.println("			samplingInterval = newSamplingInterval.intValue();");
		writer.println("		");
		writer.println("		// get additional sampling rate per web page call");
		writer.println("		int percentilePageSampling = 100;  // additional sampling rate per web page call in percent");
		writer.println("		Integer newPercentilePageSampling = ParseArgs.getInteger(args, \"-percpage\");");
		writer.println("		if (newPercentilePageSampling != null)");
		writer.println("			percentilePageSampling = newPercentilePageSampling.intValue();");
		writer.println("		");
		writer.println("		// get additional sampling rate per url call");
		writer.println("		int percentileUrlSampling = 0;  // additional sampling rate per url call in percent");
		writer.println("		Integer newPercentileUrlSampling = ParseArgs.getInteger(args, \"-percurl\");");
		writer.println("		if (newPercentileUrlSampling != null)");
		writer.println("			percentileUrlSampling = newPercentileUrlSampling.intValue();");
		writer.println("		");
		writer.println("		// get extended sampling level per url call");
		writer.println("		int percentileUrlSamplingAddOption = 0;  // extended sampling level per url call, 0 = disabled");
		writer.println("		Integer newPercentileUrlSamplingAddOption = ParseArgs.getInteger(args, \"-percurlopt\");");
		writer.println("		if (newPercentileUrlSamplingAddOption != null)");
		writer.println("			percentileUrlSamplingAddOption = newPercentileUrlSamplingAddOption.intValue();");
		writer.println("		");
		writer.println("		// get maximum number of error snapshots per URL (0 = unlimited)");
		writer.println("		int maxErrorSnapshots = 0;");
		writer.println("		Integer newMaxErrorSnapshots = ParseArgs.getInteger(args, \"-maxerrsnap\");");
		writer.println("		if (newMaxErrorSnapshots != null)");
		writer.println("			maxErrorSnapshots = newMaxErrorSnapshots.intValue();");
		writer.println("		");
		writer.println("		// get maximum memory in megabytes which can be used for error snapshots (-1 = unlimited, default = 10)");
		writer.println("		long maxErrorSnapshotMemory = 20;");
		writer.println("		Long newMaxErrorSnapshotMemory = ParseArgs.getLong(args, \"-maxerrmem\");");
		writer.println("		if (newMaxErrorSnapshotMemory != null)");
		writer.println("			maxErrorSnapshotMemory = newMaxErrorSnapshotMemory.longValue();");
		writer.println("		");
		writer.println("		// single user mode ?");
		writer.println("		boolean singleUserMode = ParseArgs.hasOption(args, \"-singleuser\");");
		writer.println("		");

		// userAgentMap must be set before this method runs. Every recorded USER_AGENT_<n> field is
		// overwritten, so -setuseragent replaces the user agent of all requests, whichever agent
		// they were recorded with.
		UserAgentMapItem items[] = userAgentMap.getSortedItems();
		// create code to override user agent field at runtime
		writer.println("		// override value for http user agent field ?");
		writer.println("		String setUserAgentStr = ParseArgs.getIgnoreCaseString(args, \"-setuseragent\");");
		writer.println("		if (setUserAgentStr != null)");
		writer.println("		{");
		for (int i = 0; i < items.length; i++)
			writer.println("			USER_AGENT_" + items[i].getItemNumber() + " = setUserAgentStr;");
		writer.println("		}");

		writer.println("		// get required input arguments");
		writer.println("		int concurrentUsers = 0;     // number of concurrent users");
		writer.println("		plannedRequestTimeout = 0;   // request timeout in seconds");
		writer.println("		");
		writer.println("		System.out.println();");
		writer.println("		");

		if (sources.length > 0)
		{
			for (int i = 0; i < sources.length; i++)
			{
				tempUserInputField = (ProxySnifferVarSourceUserInputField) sources[i];
				tempString1 = tempUserInputField.getVarName();
				tempString2 = tempUserInputField.getVarLabelText();
				tempString3 = tempUserInputField.getDefaultValue();

				tempVar = varHandler.getVar(tempString1);
				tempBoolean = false;
				tempString4 = null;
				// The first user-input extractor with a non-null real-time property key decides,
				// and later keys for the same variable are ignored. The variable must be known to
				// varHandler.
				extractors = tempVar.getVarExtractors(40); // use the first extractor with a real time property key
				for (int j = 0; j < extractors.length; j++)
				{
					if (((ProxySnifferVarExtractorUserInputField) extractors[j]).getRealTimeJavaSystemPropertyKey() != null)
					{
						tempBoolean = true;
						tempString4 = ((ProxySnifferVarExtractorUserInputField) extractors[j]).getRealTimeJavaSystemPropertyKey();
						break;
					}
				}

				writer.println("		// parse -" + tempString1 + " argument or ask --> <user-input-field>: proposed value = \"" + StringToJava.convert(tempString3) + "\"");
				// Only real-time fields get a local declaration here. Without a real-time key
				// nothing is declared, so the generated class must already have a variable with
				// this name, or the assignment below will not compile.
				if (tempBoolean)
					writer.println("		String " + tempString1 + " = null;" + "		// real time user input field");

				writer.println("		try");
				writer.println("		{");
				writer.println("			" + tempString1 + " = UserInputField.readFromObjectString(" + "USER_INPUT_FIELD_" + tempString1 + ").readUserInputValue(args);");

				// strip surrounding double quotes
				writer.println("			if (" + tempString1 + ".startsWith(\"\\\"\") && " + tempString1 + ".endsWith(\"\\\"\"))");
				writer.println("				" + tempString1 + " = " + tempString1 + ".substring(1, " + tempString1 + ".length() - 1);");

				if (tempBoolean)
					writer.println("			System.setProperty(\"" + StringToJava.convert(tempString4) + "\", " + tempString1 + ");");

				writer.println("		}");
				writer.println("		catch (IOException ie)");
				writer.println("		{");
				writer.println("			System.out.println(\"*** INTERNAL ERROR: invalid user input field object-string declaration for '" + tempString1 + "' ***\");");
				writer.println("			ie.printStackTrace();");
				writer.println("			System.exit(-2);");
				writer.println("		}");
				writer.println("		");
			}
		}

		writer.println("		// parse -u argument or ask --> <number of concurrent users>");
		// A null result exits with -1. The prompts for these three arguments offer defaults of 1
		// user, 30 seconds and 60 seconds.
		writer.println("		Integer i = ParseArgs.getIntegerOrAsk(args, \"-u\", \"Concurrent Users, <RETURN>=1 : \", new Integer(1));");
		writer.println("		if (i == null)");
		writer.println("			System.exit(-1);");
		writer.println("		else");
		writer.println("			concurrentUsers = i.intValue();");
		writer.println("		");
		writer.println("		// parse -d argument or ask --> <test duration in seconds>");
		writer.println("		i = ParseArgs.getIntegerOrAsk(args, \"-d\", \"Test Duration in Seconds, <RETURN>=30 : \", new Integer(30));");
		writer.println("		if (i == null)");
		writer.println("			System.exit(-1);");
		writer.println("		else");
		writer.println("			plannedTestDuration = i.intValue();");
		writer.println("		");
		writer.println("		// parse -t argument or ask --> <request timeout in seconds>");
		writer.println("		i = ParseArgs.getIntegerOrAsk(args, \"-t\", \"HTTP Request Timeout per URL in Seconds, <RETURN>=60 : \", new Integer(60));");
		writer.println("		if (i == null)");
		writer.println("			System.exit(-1);");
		writer.println("		else");
		writer.println("			plannedRequestTimeout = i.intValue();");
		writer.println("		");
		// strippedFileName goes unescaped into a string literal here, and main also uses it as the
		// generated class name, so it must be a valid Java identifier.
		writer.println("		String genericFileName = PerformanceData.proposeFileName(\"" + strippedFileName + "\", concurrentUsers);");
		writer.println("		");
		writer.println("		// auto-configure binary result file");
		// -nores skips this whole block, so a -res value given together with it is ignored.
		writer.println("		if (!ParseArgs.hasOption(args, \"-nores\"))");
		writer.println("		{");
		writer.println("			String newResultFile = ParseArgs.getString(args, \"-res\");");
		writer.println("			if (newResultFile == null)");
		writer.println("				resultFile = genericFileName + \".prxres\";");
		writer.println("			else");
		writer.println("				resultFile = newResultFile;");
		writer.println("			System.out.println(\"Result File : \" + resultFile);");
		writer.println("		}");
		writer.println("		");

		// Only the loading code is emitted, and the generated code refers to its own pkcs12String.
		// A load failure returns from main before any user is started.
		if (pkcs12String != null)
		{
			writer.println("		// load embedded PKCS#12 client certificate");
			writer.println("		try");
			writer.println("		{");
			writer.println("			System.out.println();");
			writer.println("			System.out.println(\"-- embedded PKCS#12 client certificate --\");");
			writer.println("			pkcs12Container = new PKCS12Container(pkcs12String);");
			writer.println("			System.out.println(pkcs12Container.getActiveItem().dump());");
			writer.println("		}");
			writer.println("		catch (Exception e)");
			writer.println("		{");
			writer.println("			System.out.println();");
			writer.println("			System.out.println(\"*** error: unable to load embedded PKCS#12 client certificate ***\");");
			writer.println("			e.printStackTrace();");
			writer.println("			return;");
			writer.println("		}");
			writer.println("		");
		}

		// As with PKCS#12, a load failure returns from main before any user is started.
		if (dpCertString != null)
		{
			writer.println("		// load embedded DER or PEM encoded client certificate");
			writer.println("		try");
			writer.println("		{");
			writer.println("			System.out.println();");
			writer.println("			System.out.println(\"-- embedded DER or PEM client certificate --\");");
			writer.println("			dpClientCertContainer = new DPClientCertContainer(dpCertString);");
			writer.println("			System.out.println(dpClientCertContainer.getActiveItem().dump());");
			writer.println("		}");
			writer.println("		catch (Exception e)");
			writer.println("		{");
			writer.println("			System.out.println();");
			writer.println("			System.out.println(\"*** error: unable to load embedded DER or PEM client certificate ***\");");
			writer.println("			e.printStackTrace();");
			writer.println("			return;");
			writer.println("		}");
			writer.println("		");
		}

		if (largeASCIIrequestFileCache.getAllFileNames().length > 0)
		{
			writer.println("		// initialize file cache for large XML, SOAP and ASCII requests");
			writer.println("		try");
			writer.println("		{");
			String[] allRequestDataFileNames = largeASCIIrequestFileCache.getAllFileNames();
			for (int j = 0; j < allRequestDataFileNames.length; j++)
			{
				// The constants are numbered from 1 in the order returned by getAllFileNames(), so
				// the first file is read through REQUEST_FILE_CACHE_FILE_1. The constants must be
				// declared under the same 1-based numbering.
				writer.println("			requestFileCache.readFile(REQUEST_FILE_CACHE_FILE_" + (j + 1) + ");" +
					             "		// " + allRequestDataFileNames[j]);
			}
			writer.println("		}");
			writer.println("		catch (IOException ie)");
			writer.println("		{");
			writer.println("			System.out.println(\"*** ERROR: UNABLE TO OPEN DATA FILE FOR LARGE ASCII OR XML REQUEST ***\");");
			writer.println("			ie.printStackTrace();");
			writer.println("			System.exit(-2);");
			writer.println("		}");
			writer.println("		");
		}

		// create code for text file input
		ProxySnifferVarSourceDataInstance[] textfileSources = varSourceHandler.getVarSources(2);
		if (textfileSources.length > 0)
		{
			int eofAction;
			String eofActionString;
			writer.println("		// initialize input files");
			writer.println("		try");
			writer.println("		{");
			for (int i = 0; i < textfileSources.length; i++)
			{
				tempVarSourceTextfile = (ProxySnifferVarSourceTextfile) textfileSources[i];

				// get action in case of end of file
				eofAction = tempVarSourceTextfile.getEofAction();
				// Any EOF action other than 1 stops reading.
				eofActionString = "AbstractInputFileReader.EOF_STOP_READ";
				if (eofAction == 1)	// 1 = reopen file
					eofActionString = "AbstractInputFileReader.EOF_REOPEN_FILE";

				// create code for input file
				if (tempVarSourceTextfile.getLineOrder() == 1)	// 1 = sequential line order
				{
					writer.println("			" + tempVarSourceTextfile.getFilenameAsJavaVar() + " = new VarInputFileReader(" +
								             "\"" + tempVarSourceTextfile.getFilename() + "\", \"" +
								             StringToJava.convert(tempVarSourceTextfile.getCommentTag()) + "\", \"" +
								             StringToJava.convert(tempVarSourceTextfile.getVarDelimiter()) + "\", " + eofActionString + ", prxCharEncoding);");
					writer.println("			" + tempVarSourceTextfile.getFilenameAsJavaVar() + ".setTrimValues(" + tempVarSourceTextfile.trimExtractedVars() + ");");
				}
				if (tempVarSourceTextfile.getLineOrder() == 2)	// 2 = random line order
				{
					writer.println("			" + tempVarSourceTextfile.getFilenameAsJavaVar() + " = new VarRandomInputFileReader(" +
								             "\"" + tempVarSourceTextfile.getFilename() + "\", \"" +
								             StringToJava.convert(tempVarSourceTextfile.getCommentTag()) + "\", \"" +
								             StringToJava.convert(tempVarSourceTextfile.getVarDelimiter()) + "\", " + eofActionString + ", prxCharEncoding);");
					writer.println("			" + tempVarSourceTextfile.getFilenameAsJavaVar() + ".setTrimValues(" + tempVarSourceTextfile.trimExtractedVars() + ");");
				}
			}

			// create mechanism to read next line from global input file
			ProxySnifferVarSourceTextfile[] globalTextfiles = varSourceHandler.getVarSourceTextfiles(3);
			// Global files are read once at startup, and that one line is shared by all users. A
			// global file with no line to read at startup ends the program with -2.
			if (globalTextfiles.length > 0)
			{
				writer.println("			");
				writer.println("			// read next line from input file: scope = global");
				for (int i = 0; i < globalTextfiles.length; i++)
				{
					tempVarSourceTextfile = globalTextfiles[i];
					writer.println("			if (!" + tempVarSourceTextfile.getFilenameAsJavaVar() + ".getNextLine())");
					writer.println("			{");
					writer.println("				System.out.println(\"*** ERROR: EOF OF GLOBAL INPUT FILE ***\");");
					writer.println("				System.exit(-2);");
					writer.println("			}");
				}

				// create mechanism to get global vars from file at program startup
				vars = varHandler.getVars(3);
				// Sorting fixes the emission order by name, independent of the handler's order.
				ProxySnifferVarHandler.sortByName(vars);

				for (int i = 0; i < vars.length; i++)
				{
					// assign each input file column of this variable
					extractors = vars[i].getVarExtractors(30);
					for (int j = 0; j < extractors.length; j++)
					{
						tempVarExtractorInputFile = (ProxySnifferVarExtractorInputFile) extractors[j];

						// get the input file variable source of this extractor
						tempVarSourceTextfile = (ProxySnifferVarSourceTextfile) varSourceHandler.getVarSource(tempVarExtractorInputFile.getVarSourceKey());

						writer.println("			" + vars[i].getName() + " = " + tempVarSourceTextfile.getFilenameAsJavaVar() +
							             ".getLineVar(" + tempVarExtractorInputFile.getLineColumn() + ");");
					}
				}
			}

			// One try covers opening all readers, the first global reads and the column
			// assignments, so an IOException from any of them exits with -2.
			writer.println("		}");
			writer.println("		catch (IOException ie)");
			writer.println("		{");
			writer.println("			System.out.println(\"*** ERROR: UNABLE TO OPEN INPUT FILE ***\");");
			writer.println("			ie.printStackTrace();");
			writer.println("			System.exit(-2);");
			writer.println("		}");
			writer.println("		");
		}

		if (pkcs12Option)
		{
			writer.println("		// pkcs#12 certificate input zip-file");
			writer.println("		try");
			writer.println("		{");
			writer.println("			pkcs12auth_certs = new VarInputFileZipTable(\"pkcs12certs.zip\");");
			writer.println("		}");
			writer.println("		");
			writer.println("		catch (IOException ie)");
			writer.println("		{");
			writer.println("			System.out.println(\"*** ERROR: UNABLE TO OPEN INPUT FILE \" + \"" + "pkcs12certs.zip" + "\" + \" ***\");");
			writer.println("			System.out.println(\"Hint: please zip pkcs12certs.zip, pkcs12auth.txt and the class file to one zip.\");");
			writer.println("			ie.printStackTrace();");
			writer.println("			System.exit(-2);");
			writer.println("		}");
			writer.println("		");
		}

		if (dpCertOption)
		{
			writer.println("		// DER or PEM encoded client certificate input zip-file");
			writer.println("		try");
			writer.println("		{");
			writer.println("			dpclientauth_certs = new VarInputFileZipTable(\"dpClientCerts.zip\");");
			writer.println("		}");
			writer.println("		");
			writer.println("		catch (IOException ie)");
			writer.println("		{");
			writer.println("			System.out.println(\"*** ERROR: UNABLE TO OPEN INPUT FILE \" + \"" + "dpClientCerts.zip" + "\" + \" ***\");");
			writer.println("			System.out.println(\"Hint: please zip dpClientCerts.zip, dpClientCerts.txt and the class file to one zip.\");");
			writer.println("			ie.printStackTrace();");
			writer.println("			System.exit(-2);");
			writer.println("		}");
			writer.println("		");
		}

		writer.println("		// display common arguments at console output");
		writer.println("		System.out.println();");
		writer.println("		System.out.println(\"# concurrent users = \" + concurrentUsers);");

		if (containsParallelExecutedURLs == true)
			writer.println("		System.out.println(\"# max. parallel threads per user = \" + maxParallelThreadsPerUser);");
		else
			writer.println("		System.out.println(\"# max. parallel threads per user = [serial execution order for all URLs]\");");

		writer.println("		System.out.print(\"# planned test duration = \");");
		writer.println("		if (plannedTestDuration == 0)");
		writer.println("			System.out.println(\"unlimited\");");
		writer.println("		else");
		writer.println("			System.out.println(\"\" + plannedTestDuration + \" seconds\");");
		writer.println("		System.out.println(\"# http request timeout = \" + plannedRequestTimeout + \" seconds\");");
		writer.println("		System.out.println(\"# startup delay = \" + plannedStartupDelay + \" milliseconds\");");
		writer.println("		System.out.println(\"# statistic sampling interval = \" + samplingInterval + \" seconds\");");
		writer.println("		System.out.println(\"# additional sampling rate per web page call = \" + percentilePageSampling + \" %\");");
		writer.println("		System.out.println(\"# additional sampling rate per url call = \" + percentileUrlSampling + \" %\");");
		writer.println("		System.out.println(\"# extended sampling per url call = \" + PerformanceDataTickExtension.extTypeToString(percentileUrlSamplingAddOption).toLowerCase());");
		writer.println("		System.out.print(\"# max loops per user = \");");
		writer.println("		if (maxPlannedLoops == 0)");
		writer.println("			System.out.println(\"unlimited\");");
		writer.println("		else");
		writer.println("			System.out.println(\"\" + maxPlannedLoops + \" loops\");");
		writer.println("		if (downlinkBandwidth > 0)");
		writer.println("			System.out.println(\"# max downlink bandwidth per user = \" + downlinkBandwidth + \" kbps\");");
		writer.println("		if (uplinkBandwidth > 0)");
		writer.println("			System.out.println(\"# max uplink bandwidth per user = \" + uplinkBandwidth + \" kbps\");");
		writer.println("		System.out.println(\"# http protocol version = v\" + httpProtocolVersion);");
		writer.println("		System.out.println(\"# ssl protocol version = \" + sslProtocolVersion);");
		writer.println("		if (sslSessionCacheTimeout != 0)");
		writer.println("			System.out.println(\"# ssl session cache timeout = \" + sslSessionCacheTimeout + \" seconds\");");
		writer.println("		else");
		writer.println("			System.out.println(\"# ssl session cache disabled\");");
		writer.println("		if (dnsCache != null)");
		writer.println("		{");
		writer.println("			System.out.println(\"# OS-independent DNS access enabled. \" + dnsCache.getConfigInfoText());");
		writer.println("			if (dnsPerLoop)");
		writer.println("				System.out.println(\"# DNS option -dnsperloop enabled\");");
		writer.println("		}");
		writer.println("		if (resultFile != null)");
		writer.println("			System.out.println(\"# result file = \" + resultFile);");  // but don't write the result file (yet)
		writer.println("		else");
		writer.println("			System.out.println(\"# no result file\");");
		writer.println("		if (debugFailedLoops)");
		writer.println("			System.out.println(\"# debug failed loops\");");
		writer.println("		if (debugLoops)");
		writer.println("			System.out.println(\"# debug loops\");");
		writer.println("		if (debugHttp)");
		writer.println("			System.out.println(\"# debug http protocol headers\");");
		writer.println("		if (debugContent)");
		writer.println("			System.out.println(\"# debug http content data\");");
		writer.println("		if (debugCookies)");
		writer.println("			System.out.println(\"# debug cookies\");");
		writer.println("		if (debugKeepAlive)");
		writer.println("			System.out.println(\"# debug keep-alive (socket pool)\");");
		writer.println("		if (debugSsl)");
		writer.println("			System.out.println(\"# debug ssl (https)\");");
		for (int i = 0; i < textfileSources.length; i++)
		{
			tempVarSourceTextfile = (ProxySnifferVarSourceTextfile) textfileSources[i];
			writer.println("		System.out.println(\"# input file = " + tempVarSourceTextfile.getFilename() + ", file scope = " + tempVarSourceTextfile.getFileScopeText() + "\");");
		}

		// show global vars
		writer.println("		if (debugLoops || debugFailedLoops)");
		writer.println("		{");
		// Counters with initial value type 3 are read through a field named <name>_AtomicLong, so
		// that naming must match how the generated class declares them.
		vars = varHandler.getVars(3);
		ProxySnifferVarHandler.sortByName(vars);
		for (int i = 0; i < vars.length; i++)
		{
			// atomic long counters are displayed by their long value
			if (vars[i].getInitialValueType() == 3)
				writer.println("			System.out.println(\"# global var " + vars[i].getName() + " = \" + " + vars[i].getName() + "_AtomicLong.longValue());");
			else
				writer.println("			System.out.println(\"# global var " + vars[i].getName() + " = \" + " + vars[i].getName() + ");");
		}
		writer.println("		}");

		writer.println("		System.out.println();");

		// The external parameter file is read only when parameters are defined. A read failure
		// exits with -1 before the test starts.
		if (externalParamFile.getParamCount() > 0)
		{
			writer.println("");
			writer.println("");
			writer.println("		// read external param file");
			writer.println("		try");
			writer.println("		{");
			writer.println("			externalParamFile = new ExternalParamFile(EXTERNAL_PARAM_FILE);");
			writer.println("			externalParamFile.read();");
			writer.println("		}");
			writer.println("		catch (Exception e)");
			writer.println("		{");
			writer.println("			System.out.println(\"*** error - unable to read external param file '\" + EXTERNAL_PARAM_FILE + \"'\");");
			writer.println("			System.out.println(\"make sure that this file is zipped together with the compiled class\");");
			writer.println("			e.printStackTrace();");
			writer.println("			System.exit(-1);");
			writer.println("		}");
		}
		writer.println("		");
		writer.println("		");
		writer.println("		");
		writer.println("		// --------------------------");
		writer.println("		// *** start of load test ***");
		writer.println("		// --------------------------");
		writer.println("		");
		writer.println("		");

		// For serial URLs the generated PerformanceData receives the literal -1 instead of
		// maxParallelThreadsPerUser, so a -mtpu value is parsed but does not reach it.
		String threadLimit = "-1";
		if (containsParallelExecutedURLs == true)
			threadLimit = "maxParallelThreadsPerUser";

		writer.println("		// initialize performance data");
		writer.println("		// ---------------------------");
		// Both counts are written as literals. If execute() is edited in the generated source,
		// they must be changed by hand, as the emitted comment says.
		writer.println("		final int PAGE_BREAKS = " + pageBreaks + ";" +
			             "  // number of page breaks in execute()  - modify this value if you add or delete some page breaks");
		writer.println("		final int MAX_THREAD_STEPS = " + maxThreadSteps + ";" +
			             "  // number of URL requests in execute() - modify this value if you add or delete some requests");
		writer.println("		performanceData = new PerformanceData(PAGE_BREAKS, MAX_THREAD_STEPS, concurrentUsers, " + threadLimit +
			             ", plannedTestDuration, maxPlannedLoops, httpProtocolVersion, plannedStartupDelay, plannedRequestTimeout, samplingInterval, percentilePageSampling, percentileUrlSampling, percentileUrlSamplingAddOption);");

		writer.println("		performanceData.setInfoText(\"" + strippedFileName + "\");");

		writer.println("		performanceData.setExecutorsAnnotation(testRunAnnotation);");

		if (nextProxyConfig != null)
		{
			writer.println("		performanceData.setProxyInfo(proxyHttpHost, proxyHttpPort, proxyHttpsHost, proxyHttpsPort);");
			writer.println("		performanceData.addTestDescription(\"*** Warning: Load test executed via outbound proxy ***\");");
		}

		if (contentTestAlgorithm == 2)	// 2 = url content test disabled
			writer.println("		performanceData.addTestDescription(\"*** Warning: Url content test disabled ***\");");

		// add a test description for each inner loop
		InnerLoopStackStatisticItem statisticItems[] = innerLoopStackStatistic.getStatistic();

		for (int i = 0; i < statisticItems.length; i++)
		{
			if (statisticItems[i].getInnerLoop().isEnablePacing())
			{
				// The loop description is escaped with StringToJava because it lands inside a
				// string literal. Example result: "*** 5 sec. pacing in inner loop - page #2 to
				// page #4 (login) ***".
				String tmpstr1 = "in inner loop - page #" + statisticItems[i].getStartPageNumber() + " to page #" + statisticItems[i].getEndPageNumber();
				if (statisticItems[i].getInnerLoop().getLoopDescription().length() > 0)
					tmpstr1 = tmpstr1 + " (" + StringToJava.convert(statisticItems[i].getInnerLoop().getLoopDescription()) + ")";
				tmpstr1 = tmpstr1 + " ***";
				if (statisticItems[i].getInnerLoop().getPacingType() == 1)	// 1 = fixed pacing time
				{
					int fixPacingTime = statisticItems[i].getInnerLoop().getFixedPacingTime();
					writer.println("		performanceData.addTestDescription(\"*** " + fixPacingTime + " sec. pacing " + tmpstr1 + "\");");
				}
				if (statisticItems[i].getInnerLoop().getPacingType() == 2)	// 2 = pacing time from var
				{
					String pacingTimeVarName = statisticItems[i].getInnerLoop().getVarPacingTimeVarName();

					// is the pacing var a global var ?
					boolean pacingVarIsGlobalVar = false;
					ProxySnifferVar pacingVar = varHandler.getVar(pacingTimeVarName);

					if (pacingVar != null)
						pacingVarIsGlobalVar = (pacingVar.getScope() == 3);

					// A global pacing variable already holds its value in main, so it is
					// concatenated at runtime. Other variables, including names varHandler does
					// not know, only get the placeholder text {$name}.
					if (pacingVarIsGlobalVar)
						writer.println("		performanceData.addTestDescription(\"*** \" + " + pacingTimeVarName + " + \" sec. pacing " + tmpstr1 + "\");");
					else
						writer.println("		performanceData.addTestDescription(\"*** {$" + pacingTimeVarName + "} sec. pacing " + tmpstr1 + "\");");
				}
			}
			else  // put out inner loop informations as messages
			{
				String tmpstr1 = "*** inner loop - page #" + statisticItems[i].getStartPageNumber() + " to page #" + statisticItems[i].getEndPageNumber();
				if (statisticItems[i].getInnerLoop().getLoopDescription().length() > 0)
					tmpstr1 = tmpstr1 + " (" + StringToJava.convert(statisticItems[i].getInnerLoop().getLoopDescription()) + ")";
				tmpstr1 = tmpstr1 + " ***";
				writer.println("		performanceData.addTestDescription(\"" + tmpstr1 + "\");");
			}

		}

		writer.println("		performanceData.setResultFileName(resultFile);");
		writer.println("		performanceData.setDumpStream(System.out, \"# \");");
		writer.println("		performanceData.setMaxErrorSnapshots(maxErrorSnapshots);		// 0 = unlimited");
		// Any negative -maxerrmem value skips the call, not only -1. Megabytes become bytes here:
		// the default 20 gives 20 * 1048576 = 20971520.
		writer.println("		if (maxErrorSnapshotMemory >= 0)");
		writer.println("			performanceData.setMaxErrorSnapshotsMemory(maxErrorSnapshotMemory * 1048576l);		// value in bytes");
		writer.println("		");
		writer.println("		if (dnsCache != null)");
		writer.println("		{");
		writer.println("			performanceData.addDNSCacheStatistic(dnsCache.getCacheStatistic());");
		writer.println("			performanceData.addTestDescription(\"*** Warning: OS-independent DNS access enabled. \" + dnsCache.getConfigInfoText() + \" ***\");");
		writer.println("			if (dnsPerLoop)");
		writer.println("				performanceData.addTestDescription(\"*** Warning: DNS option -dnsperloop enabled ***\");");
		writer.println("		}");
		writer.println("		");
		writer.println("		if (sslECC)");
		writer.println("			performanceData.addTestDescription(\"*** Warning: SSL/TLS option -ecc enabled ***\");");
		writer.println("		");
		writer.println("		if ((downlinkBandwidth != 0) || (uplinkBandwidth != 0))");
		writer.println("		{");
		writer.println("			String downlinkBandwidthStr = \"unlimited\";");
		writer.println("			String uplinkBandwidthStr = \"unlimited\";");
		writer.println("			");
		writer.println("			if (downlinkBandwidth != 0)");
		writer.println("				downlinkBandwidthStr = \"\" + downlinkBandwidth + \" kbps\";");
		writer.println("			if (uplinkBandwidth != 0)");
		writer.println("				uplinkBandwidthStr = \"\" + uplinkBandwidth + \" kbps\";");
		writer.println("			");
		writer.println("			performanceData.addTestDescription(\"*** Warning: Max. network bandwidth per user limited. downlink = \" + downlinkBandwidthStr + \", uplink = \" + uplinkBandwidthStr + \" ***\");");
		writer.println("		}");
		writer.println("		");
		writer.println("		if ((percentileUrlSamplingAddOption != PerformanceDataTickExtension.EXT_TYPE_NOTYPE) && (percentileUrlSampling > 0))");
		writer.println("			performanceData.addTestDescription(\"*** Warning: Option \\\"\" + PerformanceDataTickExtension.extTypeToString(percentileUrlSamplingAddOption).toLowerCase() + \"\\\" enabled for additional sampling rate per URL call ***\");");
		writer.println("		if (debugFailedLoops)");
		writer.println("			performanceData.addTestDescription(\"*** Warning: Debug failed loops enabled ***\");");
		writer.println("		if (debugLoops)");
		writer.println("			performanceData.addTestDescription(\"*** Warning: Debug loops enabled ***\");");
		writer.println("		if (debugHttp)");
		writer.println("			performanceData.addTestDescription(\"*** Warning: Debug HTTP protocol headers enabled ***\");");
		writer.println("		if (debugContent)");
		writer.println("			performanceData.addTestDescription(\"*** Warning: Debug HTTP content data enabled ***\");");
		writer.println("		if (debugCookies)");
		writer.println("			performanceData.addTestDescription(\"*** Warning: Debug cookies enabled ***\");");
		writer.println("		if (debugKeepAlive)");
		writer.println("			performanceData.addTestDescription(\"*** Warning: Debug keep-alive enabled ***\");");
		writer.println("		if (debugSsl)");
		writer.println("			performanceData.addTestDescription(\"*** Warning: Debug SSL/TLS enabled ***\");");
		writer.println("		if (!sslProtocolVersion.equalsIgnoreCase(\"all\"))");
		writer.println("			performanceData.addTestDescription(\"*** Warning: SSL/TLS protocol version fixed to \" + sslProtocolVersion.toUpperCase() + \" ***\");");
		writer.println("		if (sslSessionCacheTimeout == 0)");
		writer.println("			performanceData.addTestDescription(\"*** Warning: SSL/TLS session cache disabled ***\");");
		writer.println("		if (singleUserMode)");
		writer.println("		{");
		writer.println("			String singleUserModeWarning = \"*** Warning: Single user mode enabled ***\";");
		writer.println("			System.out.println(singleUserModeWarning);");
		writer.println("			performanceData.addTestDescription(singleUserModeWarning);");
		writer.println("		}");
		writer.println("		if (setUserAgentStr != null)");
		writer.println("		{");
		writer.println("			String overrideUserAgentWarning = \"*** Warning: User agent set to \\\"\" + setUserAgentStr + \"\\\" ***\";");
		writer.println("			System.out.println(overrideUserAgentWarning);");
		writer.println("			performanceData.addTestDescription(overrideUserAgentWarning);");
		writer.println("		}");

		// user input fields: add them at the end
		if (sources.length > 0)
		{
			for (int i = 0; i < sources.length; i++)
			{
				tempUserInputField = (ProxySnifferVarSourceUserInputField) sources[i];
				tempString1 = tempUserInputField.getVarName();
				tempString2 = tempUserInputField.getVarLabelText();
				tempString3 = tempUserInputField.getDefaultValue();
				// This uses the same variable names the input-field code above assigns, so each
				// field's value appears in the result under its escaped label.
				writer.println("		performanceData.addUserInputField(\"" + StringToJava.convert(tempString2) + "\", " + tempString1 + ");" +
					             "		" + "// add user input field name and value to performance data");
			}
		}

		// Each descriptor file gets its own try block, and any failure exits with -1 before users
		// start.
		final String ProtoBufDesciptorFileNames[] = CreateLoadtestProtobufLib.getAllProtobufDescriptionFileNames(displayListCache, varHandler);
		if (ProtoBufDesciptorFileNames.length > 0)
		{

			for (int i = 0; i < ProtoBufDesciptorFileNames.length; i++)
			{
				writer.println("");
				writer.println("		// add G-PROTOBUF descriptor file \"" + ProtoBufDesciptorFileNames[i] + "\" to load test");
				writer.println("		try");
				writer.println("		{");
				writer.println("			ProtobufLib.addProtobufDesciptionFileToPerformanceData(\"" + ProtoBufDesciptorFileNames[i] + "\", performanceData);");
				writer.println("		}");
				writer.println("		catch (Exception e)");
				writer.println("		{");
				writer.println("			System.out.println(\"*** error - unable to read G-PROTOBUF descriptor file \\\"" + ProtoBufDesciptorFileNames[i] + "\\\" from disk ***\");");
				writer.println("			System.out.println(\"make sure that this file is a valid 'External Resource' in your recorded session and that it's zipped together with the compiled class\");");
				writer.println("			e.printStackTrace();");
				writer.println("			System.exit(-1);");
				writer.println("		}");
			}
		}
		writer.println("		");
		writer.println("		");
		writer.println("		// ready to start load test...");
		writer.println("		initNull(concurrentUsers);");
		writer.println("		performanceData.setUserContextTable(getUserContextTable());");
		writer.println("		");
		writer.println("		// ... but init first remote interface ...");
		writer.println("		initRemote(args);");
		writer.println("		");
		writer.println("		// ... and check multihomed option ...");
		writer.println("		initMultihomed(args);");
		writer.println("		");
		writer.println("		// ... and add dynaTrace session ID to load test result - if available ...");
		writer.println("		initDynaTrace();");
		writer.println("		");
		writer.println("		");
		writer.println("		// calculate sampling offset and virtual user startup offset for cluster jobs (time shift per cluster member)");
		writer.println("		int samplingTimeshift = 0;	// value in seconds");
		writer.println("		if (!ParseArgs.hasOption(args, \"-nosdelayCluster\"))");
		writer.println("		{");
		// Time shifts apply only to members other than id 0 in a cluster of more than one member.
		// With -nosdelayCluster they are skipped entirely and both shifts stay 0.
		writer.println("			if ((getClusterTotalMemberCount() > 1) && (getClusterMemberLocalId() > 0))");
		writer.println("			{");
		// Members spread their sampling points across one interval. With a 15 second interval, 4
		// members and local id 2, this gives round(15 / 4 * 2) = round(7.5) = 8 seconds.
		writer.println("				samplingTimeshift = Math.round(((float) samplingInterval / (float) getClusterTotalMemberCount()) * (float) getClusterMemberLocalId());");
		writer.println("				System.out.println(\"# samplingTimeshift = \" + samplingTimeshift + \" seconds\");");
		writer.println("				");
		// The startup offset uses long integer division. A 200 ms delay with 3 members and local
		// id 2 gives (200 / 3) * 2 = 66 * 2 = 132 ms, so each member starts its first user at a
		// different point within one startup delay.
		writer.println("				long startupDelayOffset = (plannedStartupDelay / ((long) getClusterTotalMemberCount())) * ((long) getClusterMemberLocalId());");
		writer.println("				System.out.println(\"# startupDelayTimeshift = \" + startupDelayOffset + \" milliseconds\");");
		writer.println("				System.out.println();");
		writer.println("				if (startupDelayOffset > 0)");
		writer.println("				{");
		writer.println("					try { sleepRemoteInterruptable(startupDelayOffset); } catch (InterruptedException ie) {}");
		writer.println("				}");
		writer.println("			}");
		writer.println("		}");
		writer.println("		");
		writer.println("		");
		writer.println("		// start virtual users as threads");
		writer.println("		// ------------------------------");
		// The duration clock starts just before the first user is created. The first snapshot and
		// its time shift are set before any thread runs.
		writer.println("		testDurationStart = System.currentTimeMillis();");
		writer.println("		performanceData.setStartDate();");
		writer.println("		performanceData.addSnapshot(getCpuUsagePercent());");
		writer.println("		performanceData.setSnapshotsTimeshift(samplingTimeshift);");
		writer.println("		performanceData.setEndDate();");

		// 1 = plug-ins constructed at global scope
		ProxySnifferVarSourceLoadtestPlugin plugins[] = varSourceHandler.getPluginsByConstructScope(1);

		// create code for global plug-ins construction
		if (plugins.length > 0)
		{
			writer.println("		");
			writer.println("		// initialize all global constructed plug-ins");
			// The plug-in context receives a new instance of the generated class, so that class
			// needs a no-argument constructor.
			writer.println("		LoadtestPluginContext globalPluginContext = new LoadtestPluginContext(prxVersion, prxCharEncoding, new " + strippedFileName + "());");
			writer.println("		try");
			writer.println("		{");
			for (int i = 0; i < plugins.length; i++)
			{
				if (i > 0)
					writer.println("			");
				writer.println("			// define object for plug-in #" + plugins[i].getPluginNr() + " and call plug-in constructor");
				// Plug-ins are loaded by class name at runtime. A missing class, a failing
				// constructor or a failing start-of-test execute all reach the same handler below
				// and exit with -2.
				writer.println("			Class pluginClass" + i + " = Class.forName(\"" + plugins[i].getPluginClassName() + "\");");
				writer.println("			" + getLoadTestPluginObjectName(plugins[i]) + " = pluginClass" + i + ".newInstance();");

				writer.println("			((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").construct(globalPluginContext);");

				// Start-of-test plug-ins run right after their own construction, so a plug-in
				// later in the list is not yet constructed when an earlier one executes. Exec
				// scope 1 plug-ins not executed before run in the abort and completion paths
				// instead.
				if ((plugins[i].getExecScope() == 1) && (plugins[i].isExecutedBefore() == true)) // execute at start of load test
				{
					writer.println("			");
					writer.println("			// execute plug-in #" + plugins[i].getPluginNr() + " at start of load test");
					assigners = varHandler.getLoadtestPluginVarAssigners(plugins[i].getUniqueKey());
					for (int j = 0; j < assigners.length; j++)
					{
						// Input parameters are set before execute and output parameters are read
						// after it, and each output is cast to String.
						writer.println("			((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").setInputParameter(" + assigners[j].getInputParamNr() + ", " + assigners[j].getVarName() + ");" + "		// set plug-in input parameter");
					}
					writer.println("			((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").execute(globalPluginContext);" + "			// execute plug-in");
					writer.println("			if (((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").getLogVector() != null)" + "			// dump plug-in log");
					writer.println("				((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").getLogVector().dumpLog(System.out);");

					extractorsLoadtestPlugin = varHandler.getLoadtestPluginVarExtractors(plugins[i].getUniqueKey());
					for (int j = 0; j < extractorsLoadtestPlugin.length; j++)
					{
						writer.println("			" + extractorsLoadtestPlugin[j].getVarName() + " = " +
							             "(String) ((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ")." + "getOutputParameter(" + extractorsLoadtestPlugin[j].getOutputParameterNr() + ");" + "		// get plug-in output parameter");
					}
				}
			}
			writer.println("		}");
			writer.println("		catch (Exception classException)");
			writer.println("		{");
			writer.println("			System.out.println(\"*** ERROR: UNABLE TO LOAD CLASS FOR PLUG-IN ***\");");
			writer.println("			classException.printStackTrace();");
			writer.println("			System.exit(-2);");
			writer.println("		}");
			writer.println("		");
		}

		// create code for inline scripts at start of test (global scope)
		writeInlineScriptGlobalStartEnd(varSourceHandler, varHandler, ProxySnifferVarSourceInlineScript.EXEC_SCOPE_GLOBAL_START,
			                              writer, 2);

		// A break in this loop stops creating users. After an abort, an interrupt or the duration
		// limit, fewer than concurrentUsers threads may have started.
		writer.println("		for (int x = 0; x < concurrentUsers; x++)");
		writer.println("		{");
		writer.println("			// start load test thread");
		writer.println("			// ----------------------");
		writer.println("			Thread t = null;");
		writer.println("			try");
		writer.println("			{");
		// The write lock covers creating the user, reading the list size and adding the context.
		// That makes the size read here a unique index per user, and the list is never seen
		// half-updated.
		writer.println("				getUserContextTable().getWriteLock().lock();");
		writer.println("				");
		writer.println("				" + strippedFileName + " simulatedUser = new " + strippedFileName + "(maxPlannedLoops, plannedRequestTimeout, getUserContextTable().getUserContextList().size());");
		writer.println("				t = new Thread(simulatedUser);");
		writer.println("				String threadName = \"\" + getUserContextTable().getUserContextList().size();");
		// This left-pads the user index to 7 characters with the start of THREAD_NAME. Index 12
		// gives the first 5 characters of THREAD_NAME followed by "12".
		writer.println("				threadName = THREAD_NAME.substring(0, 7 - threadName.length()) + threadName;");
		writer.println("				t.setName(threadName);");
		writer.println("				if (debugLoops && (simulatedUser.getLog().size() > 0))");
		writer.println("				{");
		writer.println("					synchronized (dumpLock)");
		writer.println("					{");
		writer.println("						simulatedUser.dumpLog(threadName + \" \", System.out);		// dump log of constructor");
		writer.println("					}");
		writer.println("				}");
		writer.println("				HttpLoadTestUserContext userContext = new HttpLoadTestUserContext(simulatedUser, t);");
		writer.println("				getUserContextTable().getUserContextList().add(userContext);");
		writer.println("				simulatedUser.setOwnLoadTestUserContext(userContext);");
		writer.println("			}");
		writer.println("			finally");
		writer.println("			{");
		writer.println("				getUserContextTable().getWriteLock().unlock();");
		writer.println("			}");
		// The thread is started outside the lock, so the new user never runs while this thread
		// still holds the write lock.
		writer.println("			t.start();");
		writer.println("			System.out.println(\"# --- thread \" + t.getName() + \" created --- \" + ZoneTime.dateToShortString() + \" ---\");");
		writer.println("			");
		// A break here leaves only the suspend loop; the checks right after it then end the user
		// start loop.
		writer.println("			while (isSuspend())");
		writer.println("			{");
		writer.println("				try { Thread.currentThread().sleep(100); } catch (InterruptedException ie) { break; }");
		writer.println("				if (abortedByRemote() || abortedByEofInputFile())");
		writer.println("					break;");
		writer.println("				");
		writer.println("				// check if max test duration reached during suspend");
		writer.println("				if ((plannedTestDuration > 0) && (((System.currentTimeMillis() - testDurationStart) / 1000) >= plannedTestDuration))");
		writer.println("					break;");
		writer.println("				");
		writer.println("				// display and sample temporary performance data all \"sampling interval\" seconds - also during suspend");
		writer.println("				if (((System.currentTimeMillis() - performanceData.getLastSnapshotTime()) / 1000) >= samplingInterval)");
		writer.println("				{");
		writer.println("					performanceData.addSnapshot(getCpuUsagePercent());");
		writer.println("					performanceData.setEndDate();");
		writer.println("				}");
		writer.println("			}");
		writer.println("			");
		writer.println("			if (abortedByRemote() || abortedByEofInputFile())");
		writer.println("				break;");
		writer.println("			");
		// Duration is checked in whole seconds, and 0 means unlimited, so there is no cutoff while
		// users start.
		writer.println("			if ((plannedTestDuration > 0) && (((System.currentTimeMillis() - testDurationStart) / 1000) >= plannedTestDuration))");
		writer.println("				break;");
		writer.println("			");
		writer.println("			// startup delay for next thread");
		writer.println("			// -----------------------------");
		writer.println("			try");
		writer.println("			{");
		writer.println("				if (!singleUserMode)   // create concurrent users");
		writer.println("				{");
		// Delays of up to 3000 ms are slept in one interruptible call. Longer delays are slept in
		// 100 ms steps so that abort checks and snapshot sampling keep running; a 10000 ms delay
		// wakes about 100 times.
		writer.println("					if (plannedStartupDelay <= 3000)");
		writer.println("						sleepRemoteInterruptable(plannedStartupDelay);");
		writer.println("					else");
		writer.println("					{");
		writer.println("						long startupDelayStartTime = System.currentTimeMillis();");
		writer.println("						while (true)");
		writer.println("						{");
		writer.println("							if (abortedByRemote() || abortedByEofInputFile())");
		writer.println("								break;");
		writer.println("							if ((System.currentTimeMillis() - startupDelayStartTime) >= plannedStartupDelay)");
		writer.println("								break;");
		writer.println("							");
		writer.println("							Thread.currentThread().sleep(100);");
		writer.println("							");
		writer.println("							// display and sample temporary performance data all \"sampling interval\" seconds");
		writer.println("							if (((System.currentTimeMillis() - performanceData.getLastSnapshotTime()) / 1000) >= samplingInterval)");
		writer.println("							{");
		writer.println("								performanceData.addSnapshot(getCpuUsagePercent());");
		writer.println("								performanceData.setEndDate();");
		writer.println("							}");
		writer.println("						}");
		writer.println("					}");
		writer.println("				}");
		writer.println("				else");
		// In single user mode there is no startup delay. join makes each user finish before the
		// next one is created.
		writer.println("					t.join();   // single user mode");
		writer.println("			}");
		writer.println("			catch (InterruptedException ie) { break; }");
		writer.println("			if (abortedByRemote() || abortedByEofInputFile())");
		writer.println("				break;");
		writer.println("			");
		writer.println("			");
		writer.println("			// display and sample temporary performance data all \"sampling interval\" seconds");
		writer.println("			if (((System.currentTimeMillis() - performanceData.getLastSnapshotTime()) / 1000) >= samplingInterval)");
		writer.println("			{");
		writer.println("				performanceData.addSnapshot(getCpuUsagePercent());");
		writer.println("				performanceData.setEndDate();");
		// In remote-driven runs the snapshot is still collected but nothing is printed.
		writer.println("				if (!isRemote())");
		writer.println("				{");
		writer.println("					synchronized (dumpLock)");
		writer.println("					{");
		writer.println("						performanceData.dump(false);");
		writer.println("					}");
		writer.println("				}");
		writer.println("			}");
		writer.println("		}");
		writer.println("		");
		writer.println("		");
		writer.println("		// wait for test-end in a loop");
		writer.println("		// ---------------------------");
		writer.println("		boolean allDone = false;");
		writer.println("		while (!allDone)");
		writer.println("		{");
		writer.println("			// test aborted ?");
		writer.println("			if (abortedByRemote() || abortedByEofInputFile())");
		writer.println("			{");
		// If both abort causes hold, the input-file message wins because it is assigned last. Only
		// that cause is also added to the test description.
		writer.println("				nearRemoteEnd();");
		writer.println("				String abort = \"\";");
		writer.println("				if (abortedByRemote())");
		writer.println("					abort = \"*** test aborted by remote command ***\";");
		writer.println("				if (abortedByEofInputFile())");
		writer.println("				{");
		writer.println("					abort = \"*** test aborted at eof of input file ***\";");
		writer.println("					performanceData.addTestDescription(abort);");
		writer.println("				}");
		writer.println("				synchronized (dumpLock)");
		writer.println("				{");
		writer.println("					addSSLCacheStatistic();");
		writer.println("					performanceData.addSnapshot(getCpuUsagePercent());");
		// The inline-script call that follows passes 5, the tab depth of the code emitted inside
		// this synchronized block; the start and completion calls pass 2.
		writer.println("					performanceData.setEndDate();");

		// create code for inline scripts at end of test (global scope, aborted)
		writeInlineScriptGlobalStartEnd(varSourceHandler, varHandler, ProxySnifferVarSourceInlineScript.EXEC_SCOPE_GLOBAL_END,
			                              writer, 5);

		// execute end-of-test plug-ins when the test is aborted
		if (plugins.length > 0)
		{
			// globalPluginContext is declared in the generated main only when global plug-ins
			// exist. This block is emitted under the same condition, so the reference always
			// resolves.
			writer.println("					try");
			writer.println("					{");

			for (int i = 0; i < plugins.length; i++)
			{
				int pluginCount = 0;
				if ((plugins[i].getExecScope() == 1) && (plugins[i].isExecutedBefore() == false)) // execute at end of load test
				{
					pluginCount++;
					if (pluginCount > 1)
						writer.println("						");
					writer.println("						// execute plug-in #" + plugins[i].getPluginNr() +
						             " at end of load test");
					assigners = varHandler.getLoadtestPluginVarAssigners(plugins[i].getUniqueKey());
					for (int j = 0; j < assigners.length; j++)
					{
						writer.println("						((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").setInputParameter(" + assigners[j].getInputParamNr() + ", " + assigners[j].getVarName() + ");" + "		// set plug-in input parameter");
					}
					writer.println("						((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").execute(globalPluginContext);" + "			// execute plug-in");
					writer.println("						if (((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").getLogVector() != null)" + "			// dump plug-in log");
					writer.println("							((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").getLogVector().dumpLog(System.out);");

					extractorsLoadtestPlugin = varHandler.getLoadtestPluginVarExtractors(plugins[i].getUniqueKey());
					for (int j = 0; j < extractorsLoadtestPlugin.length; j++)
					{
						writer.println("						" + extractorsLoadtestPlugin[j].getVarName() + " = " +
							             "(String) ((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ")." + "getOutputParameter(" + extractorsLoadtestPlugin[j].getOutputParameterNr() + ");" + "		// get plug-in output parameter");
					}
				}
			}

			// deconstruct all global plug-ins
			writer.println("						");
			writer.println("						// deconstruct all global constructed plug-ins");
			// All global plug-ins are deconstructed here, including those that only ran at the
			// start.
			for (int i = 0; i < plugins.length; i++)
			{
				writer.println("						((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").deconstruct(globalPluginContext);");
			}

			writer.println("					}"); // try plug-in
			writer.println("					catch (Throwable pluginThrowable)");
			writer.println("					{");
			writer.println("						System.out.println(\"*** ERROR: EXECUTION OF PLUG-IN FAILED ***\");");
			writer.println("						pluginThrowable.printStackTrace(System.err);");
			writer.println("						System.exit(-2);");
			writer.println("					}");
		}
		writer.println("					");
		writer.println("					if (!isRemote())");
		writer.println("						performanceData.dump(false);");
		writer.println("					if (resultFile != null)");
		// A failed result write is only printed, and the abort path still exits with status 0.
		writer.println("						try { performanceData.writeObjectToFile(resultFile); } catch (IOException ie) { ie.printStackTrace(); }");
		writer.println("					");
		writer.println("					System.out.println();");
		writer.println("					System.out.println(abort);");
		writer.println("					System.out.println();");
		writer.println("					System.out.flush();");
		// Output is flushed, then the program waits 10 seconds before ending with status 0, also
		// after an abort.
		writer.println("					try { Thread.currentThread().sleep(10000); } catch (InterruptedException ie) {}");
		writer.println("					System.exit(0);");
		writer.println("				}");
		writer.println("			}");
		writer.println("			");
		writer.println("			// display and sample temporary performance data all \"sampling interval\" seconds");
		writer.println("			if (((System.currentTimeMillis() - performanceData.getLastSnapshotTime()) / 1000) >= samplingInterval)");
		writer.println("			{");
		writer.println("				performanceData.addSnapshot(getCpuUsagePercent());");
		writer.println("				performanceData.setEndDate();");
		writer.println("				if (!isRemote())");
		writer.println("				{");
		writer.println("					synchronized (dumpLock)");
		writer.println("					{");
		writer.println("						performanceData.dump(false);");
		writer.println("					}");
		writer.println("				}");
		writer.println("			}");
		writer.println("			");
		writer.println("			// check if test has been done");
		writer.println("			allDone = isTestDone();");
		writer.println("			");
		writer.println("			// if not all is done: sleep one second");
		writer.println("			if (!allDone)");
		// The wait loop polls about once per second. An interrupt leaves it and goes on to the
		// final results.
		writer.println("				try { sleepRemoteInterruptable(1000); } catch (InterruptedException ie) { break; }");
		writer.println("		} // end of wait loop");
		writer.println("		");
		writer.println("		");
		writer.println("		// mark near end of test - only if a remote interface has been used");
		writer.println("		nearRemoteEnd();");
		writer.println("		");
		writer.println("		");
		writer.println("		");
		writer.println("		// final test result - test completed");
		writer.println("		// ----------------------------------");
		writer.println("		performanceData.addSnapshot(getCpuUsagePercent());");
		writer.println("		performanceData.setEndDate();");

		// create code for inline scripts at end of test (global scope, completed)
		writeInlineScriptGlobalStartEnd(varSourceHandler, varHandler, ProxySnifferVarSourceInlineScript.EXEC_SCOPE_GLOBAL_END,
			                              writer, 2);

		if (plugins.length > 0)
		{
			writer.println("		try");
			writer.println("		{");
			for (int i = 0; i < plugins.length; i++)
			{
				int pluginCount = 0;
				if ((plugins[i].getExecScope() == 1) && (plugins[i].isExecutedBefore() == false)) // execute at end of load test
				{
					pluginCount++;
					if (pluginCount > 1)
						writer.println("			");
					writer.println("			// execute plug-in #" + plugins[i].getPluginNr() +
						             " at end of load test");
					assigners = varHandler.getLoadtestPluginVarAssigners(plugins[i].getUniqueKey());
					for (int j = 0; j < assigners.length; j++)
					{
						writer.println("			((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").setInputParameter(" + assigners[j].getInputParamNr() + ", " + assigners[j].getVarName() + ");" + "			// set plug-in input parameter");
					}
					writer.println("			((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").execute(globalPluginContext);" + "				// execute plug-in");
					writer.println("			if (((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").getLogVector() != null)" + "				// dump plug-in log");
					writer.println("				((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").getLogVector().dumpLog(System.out);");

					extractorsLoadtestPlugin = varHandler.getLoadtestPluginVarExtractors(plugins[i].getUniqueKey());
					for (int j = 0; j < extractorsLoadtestPlugin.length; j++)
					{
						writer.println("			" + extractorsLoadtestPlugin[j].getVarName() + " = " +
							             "(String) ((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ")." + "getOutputParameter(" + extractorsLoadtestPlugin[j].getOutputParameterNr() + ");" + "			// get plug-in output parameter");
					}
				}
			}

			// deconstruct all global plug-ins
			writer.println("			");
			writer.println("			// deconstruct all global constructed plug-ins");
			// As in the abort path, every global plug-in is deconstructed, whether it ran at the
			// start or at the end.
			for (int i = 0; i < plugins.length; i++)
			{
				writer.println("			((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").deconstruct(globalPluginContext);");
			}
			writer.println("		}");
			writer.println("		catch (Throwable pluginThrowable)");
			writer.println("		{");
			writer.println("			System.out.println(\"*** ERROR: EXECUTION OF PLUG-IN FAILED ***\");");
			writer.println("			pluginThrowable.printStackTrace(System.err);");
			writer.println("			System.exit(-2);");
			writer.println("		}");
		}

		writer.println("		");
		writer.println("		// save test result");
		// dump(true) prints the final result, while intermediate dumps pass false.
		writer.println("		performanceData.dump(true);");
		writer.println("		if (resultFile != null)");
		writer.println("			try { performanceData.writeObjectToFile(resultFile); } catch (IOException ie) { ie.printStackTrace(); }");
		writer.println("		");
		writer.println("		// all done");
		writer.println("		System.out.flush();");
		writer.println("		");
		writer.println("		// wait for official end of test - only if a remote interface has been used");
		writer.println("		waitRemoteEnd();");
		writer.println("		");
		writer.println("		System.out.println();");
		writer.println("		System.out.println(\"Result File: \" + resultFile);");
		writer.println("		");
		writer.println("		// now dead");
		writer.println("		System.exit(0);");
		writer.println("	}");
		writer.println("");
		writer.println("");
	}


	/**
	 * Writes parts of the Java source of a generated load test program. It keeps the screenshots,
	 * large request content and external request files that the emitted source refers to.
	 */



  private void writePageBreakScreenshots(PrintWriter prto)
  {
    if (pageBreakScreenshotImageVector.size()>0)
    {
      prto.println("\t// static data of captured screenshot images");
      prto.println("\t// -----------------------------------------");
      ScreenshotImageElement pageScreenshotImage;
      StringBuffer pageScreenshotArrayBuf = new StringBuffer();
      for (int no=0; no<pageBreakScreenshotImageVector.size(); no++)
      {
        pageScreenshotImage = (ScreenshotImageElement)pageBreakScreenshotImageVector.elementAt(no);
        if (no>0) pageScreenshotArrayBuf.append(", ");
        pageScreenshotArrayBuf.append(pageScreenshotImage.getPageNumber());
      }
      // Page numbers are listed in vector order, which is the same order used for the per-page
      // methods below.
      prto.println("\tpublic final static int[] pageScreenshots = {" + pageScreenshotArrayBuf.toString() + "};");
      String b64Screenshot;
      for (int no=0; no<pageBreakScreenshotImageVector.size(); no++)
      {
        pageScreenshotImage = (ScreenshotImageElement)pageBreakScreenshotImageVector.elementAt(no);
        // Serializing and encoding both happen before anything is printed for this image. A
        // failure therefore emits no partial methods, but the page number has already been written
        // to pageScreenshots.
        try
        {
          ByteArrayOutputStream byoutstImage = new ByteArrayOutputStream(65536);
          DataOutputStream      dtoutstImage = new DataOutputStream(byoutstImage);
          pageScreenshotImage.getScreenshotImage().writeObject(dtoutstImage);
          // Closing flushes the DataOutputStream, which must happen before toByteArray reads the
          // buffer.
          dtoutstImage.close();
          byoutstImage.close();
          b64Screenshot = Base64Encoder.encode(byoutstImage.toByteArray());
          // Base64 is split into 49152-character pieces because a single Java string constant in a
          // class file is limited to 65535 bytes. Base64 is pure ASCII, so each piece stays below
          // that limit. For example, 100000 characters become three pieces of 49152, 49152 and
          // 1696.
          String[] b64ScreenshotFragments = Lib.splitString(b64Screenshot, 49152);

          prto.println("\t");
          prto.println("\t// captured screenshot image of page #" + pageScreenshotImage.getPageNumber());
          // The page number becomes part of the generated field and method names. Two entries with
          // the same page number would produce duplicate members, and the program would not
          // compile.
          prto.println("\tpublic final static ScreenshotImage page" + pageScreenshotImage.getPageNumber() + "Screenshot = ScreenshotImage.getFromBase64Object(getPage" + pageScreenshotImage.getPageNumber() + "Screenshot());");
          prto.println("\tprivate static String getPage" + pageScreenshotImage.getPageNumber() + "Screenshot()");
          prto.println("\t{");
          StringBuffer b64ReturnString = new StringBuffer("return ");
          // Screenshot fragment methods are numbered from 0, while large request content fragments
          // are numbered from 1. The call loop and the definition loop must use the same
          // numbering.
          for (int fragmentNr=0; fragmentNr<b64ScreenshotFragments.length; fragmentNr++)
          {
            if (fragmentNr>0) b64ReturnString.append(" + ");
            b64ReturnString.append("getPage" + pageScreenshotImage.getPageNumber() + "ScreenshotFragment" + fragmentNr + "()");
          }
          b64ReturnString.append(";");
          prto.println("\t\t" + b64ReturnString.toString());
          prto.println("\t}");

          for (int fragmentNr=0; fragmentNr<b64ScreenshotFragments.length; fragmentNr++)
          {
            prto.println("\tprivate static String getPage" + pageScreenshotImage.getPageNumber() + "ScreenshotFragment" + fragmentNr + "()");
            prto.println("\t{");
            // The fragment is embedded without escaping because the Base64 alphabet contains no
            // quote or backslash characters.
            prto.println("\t\treturn \"" + b64ScreenshotFragments[fragmentNr] + "\";");
            prto.println("\t}");
          }
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
      prto.println("\t");
    }
  }


  public void writeLargeRequestContent(PrintWriter prto)
  {
    LargeRequestContentItem[]  largeRequestContentList = largeRequestContentHandler.getLargeRequestContentItems();
    if (largeRequestContentList.length>0)
    {
      prto.println("\t// static data of long request content");
      prto.println("\t// -----------------------------------");
      String b64String;
      for (int no=0; no<largeRequestContentList.length; no++)
      {
        b64String = Base64Encoder.encode(largeRequestContentList[no].getContent());
        // This uses the same 49152-character split as the screenshots, to keep each string
        // constant within the class file limit. The pieces are joined back together before
        // decoding, so the split position does not matter.
        String[] b64StringFragments = Lib.splitString(b64String, LargeRequestContentHandler.MAX_INLINE_BASE64_SIZE);

        // The test index string is used in method names and must be unique per item.
        prto.println("\tprivate static byte[] getLargeRequestContent" + largeRequestContentList[no].getTestIndexString() + "()");
        prto.println("\t{");
        prto.print("\t\treturn Lib.base64ToByteArray(");
        for (int fragmentNr=0; fragmentNr<b64StringFragments.length; fragmentNr++)
        {
          if (fragmentNr>0) prto.print(" + ");
          prto.print("getLargeRequestContentFragmentB64_" + largeRequestContentList[no].getTestIndexString() + "_" + (fragmentNr+1) + "()");
        }
        prto.println(");");
        prto.println("\t}");

        for (int fragmentNr=0; fragmentNr<b64StringFragments.length; fragmentNr++)
        {
          prto.println("\tprivate static String getLargeRequestContentFragmentB64_" + largeRequestContentList[no].getTestIndexString() + "_" + (fragmentNr+1) + "()");
          prto.println("\t{");
          prto.println("\t\treturn \"" + b64StringFragments[fragmentNr] + "\";");
          prto.println("\t}");
        }
        prto.println("\t");
      }
    }
  }


  public void writeLargeASCIIrequestFileCacheDefinitions(PrintWriter prto)
  {
    if (largeASCIIrequestFileCache.getAllFileNames().length>0)
    {
      prto.println("\t// definition for external files used to support large XML, SOAP and ASCII requests");
      prto.println("\t// --------------------------------------------------------------------------------");
      String[] largeASCIIrequestFileCacheFilenames = largeASCIIrequestFileCache.getAllFileNames();
      for (int no=0; no<largeASCIIrequestFileCacheFilenames.length; no++)
      {
        // The constants are numbered from 1 in the order returned by getAllFileNames.
        prto.println("\tpublic static final String REQUEST_FILE_CACHE_FILE_" + (no+1) + " = \"" + largeASCIIrequestFileCacheFilenames[no] + "\";" +
                     "\t\t// must be zipped together with the compiled class of this load test program");
      }
      prto.println("\t");
    }
  }


  /**
   * writes the code that executes inline scripts at start of test (scope 1) or end of test (scope 2)
   */
  public void writeInlineScriptGlobalStartEnd(ProxySnifferVarSourceHandler proxySnifferVarSourceHandler,
                                              ProxySnifferVarHandler proxySnifferIoVarHandler,
                                              int scriptExecScope, PrintWriter prto,
                                              int stdIndentCount)
  {
    String indentCountTab = "";
    // One tab per indent level, so stdIndentCount 2 gives "\t\t".
    for (int fi=0; fi<stdIndentCount; fi++) indentCountTab += "\t";
    ProxySnifferVarSourceInlineScript[] proxySnifferVarSourceInlineScript = proxySnifferVarSourceHandler.getInlineScripts(scriptExecScope, -1L);

    if ( proxySnifferVarSourceInlineScript.length > 0 )
    {
      prto.println(indentCountTab);
      long   scriptId;
      String scriptTitle;
      for (ProxySnifferVarSourceInlineScript inlineScript : proxySnifferVarSourceInlineScript)
      {
        scriptId    = inlineScript.getInlineScriptId();
        scriptTitle = inlineScript.getInlineScriptTitle();
        ProxySnifferVarAssignerInlineScript[] proxySnifferVarAssignerInlineScript = proxySnifferIoVarHandler.getInlineScriptVarAssigners(inlineScript.getUniqueKey());
        // The generated inputVarN and outputVarN names follow this sorted position, not the raw
        // parameter number.
        ProxySnifferVarAssignerInlineScript.sortByInputParamNr(proxySnifferVarAssignerInlineScript);
        ProxySnifferVarExtractorInlineScript[] proxySnifferVarExtractorInlineScript = proxySnifferIoVarHandler.getInlineScriptVarExtractors(inlineScript.getUniqueKey());
        ProxySnifferVarExtractorInlineScript.sortByOutputParameterNr(proxySnifferVarExtractorInlineScript);
        switch (scriptExecScope)
        {
          // The title is escaped so it can be used inside both the generated comment and the
          // string literal.
          case ProxySnifferVarSourceInlineScript.EXEC_SCOPE_GLOBAL_START: prto.println(indentCountTab + "// execute inline script \"" + StringToJava.convertFull(scriptTitle) + "\" at start of test");
                  prto.println(indentCountTab + "LoadtestInlineScriptContext inlineScriptContext_" + scriptId +
                               " = new LoadtestInlineScriptContext(\"" + StringToJava.convertFull(scriptTitle) + "\", ProxySnifferVarSourceInlineScript.EXEC_SCOPE_GLOBAL_START, \"\", performanceData, LoadtestInlineScriptContext.RESULT_TYPE_SET_OUTPUT_VARS, " + inlineScript.getExecTimeout() + ");");
                  break;
          case ProxySnifferVarSourceInlineScript.EXEC_SCOPE_GLOBAL_END: prto.println(indentCountTab + "// execute inline script \"" + StringToJava.convertFull(scriptTitle) + "\" at end of test");
                  prto.println(indentCountTab + "LoadtestInlineScriptContext inlineScriptContext_" + scriptId +
                               " = new LoadtestInlineScriptContext(\"" + StringToJava.convertFull(scriptTitle) + "\", ProxySnifferVarSourceInlineScript.EXEC_SCOPE_GLOBAL_END, \"\", performanceData, LoadtestInlineScriptContext.RESULT_TYPE_SET_OUTPUT_VARS, " + inlineScript.getExecTimeout() + ");");
                  break;
          // This is reached only when at least one script exists for the scope. With no scripts,
          // an invalid scope produces no output and raises no error.
          default: throw new IllegalArgumentException("invalid scriptExecScope = " + ProxySnifferVarSourceInlineScript.execScopeToString(scriptExecScope));
        }
        // Every generated local name carries the scriptId suffix, so several scripts can share one
        // generated block. The scriptIds must therefore be distinct.
        prto.println(indentCountTab + "InlineScriptExecutor inlineScriptExecutor_" + scriptId + " = new InlineScriptExecutor(" + "getInlineScriptCode_" + scriptId + "(), " + "inlineScriptContext_" + scriptId + ");");
        // This is declared outside the try block so the failure check after the catch can see it.
        prto.println(indentCountTab + "Throwable inlineScriptThrowable_" + scriptId + " = null;");
        prto.println(indentCountTab + "if (debugLoops)");
        prto.println(indentCountTab + "\t" + "System.out.println(\"Executing inline script \\\"\" + inlineScriptContext_" + scriptId + ".getScriptTitle() + \"\\\"\");");
        prto.println(indentCountTab + "try");
        prto.println(indentCountTab + "{");
        ProxySnifferVar proxySnifferVar;
        for (int pi=0; pi<proxySnifferVarAssignerInlineScript.length; pi++)
        {
          proxySnifferVar = proxySnifferIoVarHandler.getVar(proxySnifferVarAssignerInlineScript[pi].getVarName());
          // The var name is written both as a string and as a Java identifier. It must name a
          // variable already declared in the generated program. Null values are passed to the
          // script as blanks.
          prto.println(indentCountTab + "\t" + "LoadtestInlineScriptVar inputVar" + (pi+1) + " = new LoadtestInlineScriptVar(\"" + proxySnifferVarAssignerInlineScript[pi].getVarName() + "\", Lib.nullToBlank(" + proxySnifferVarAssignerInlineScript[pi].getVarName() + "), " + proxySnifferVar.getScope() + ");" + "\t\t// note: parameter no. 3 is the scope of the var");
          prto.println(indentCountTab + "\t" + "inlineScriptContext_" + scriptId + ".addInputVar(inputVar" + (pi+1) + ");");
        }
        for (int po=0; po<proxySnifferVarExtractorInlineScript.length; po++)
        {
          proxySnifferVar = proxySnifferIoVarHandler.getVar(proxySnifferVarExtractorInlineScript[po].getVarName());
          // Output vars are also seeded with their current values before execution.
          prto.println(indentCountTab + "\t" + "LoadtestInlineScriptVar outputVar" + (po+1) + " = new LoadtestInlineScriptVar(\"" + proxySnifferVarExtractorInlineScript[po].getVarName() + "\", Lib.nullToBlank(" + proxySnifferVarExtractorInlineScript[po].getVarName() + "), " + proxySnifferVar.getScope() + ");" + "\t\t// note: parameter no. 3 is the scope of the var");
          prto.println(indentCountTab + "\t" + "inlineScriptContext_" + scriptId + ".addOutputVar(outputVar" + (po+1) + ");");
        }
        prto.println(indentCountTab + "\t" + "inlineScriptExecutor_" + scriptId + ".execute();" + "\t\t// execute inline script");
        for (int po=0; po<proxySnifferVarExtractorInlineScript.length; po++)
        {
          // Results are copied back only after a successful execute(). If execute() throws, the
          // variables keep their previous values.
          prto.println(indentCountTab + "\t" +
                       proxySnifferVarExtractorInlineScript[po].getVarName() +
                       " = " + "inlineScriptContext_" + scriptId + ".getOutputVar" + "(\"" +
                       proxySnifferVarExtractorInlineScript[po].getVarName() + "\").getVarValue();");
          prto.println(indentCountTab + "\t" + "if (debugLoops)");
          prto.println(indentCountTab + "\t\t" + "System.out.println(\"<<< " + proxySnifferVarExtractorInlineScript[po].getVarName() + " = \" + " + proxySnifferVarExtractorInlineScript[po].getVarName() + ");");
        }
        prto.println(indentCountTab + "}");
        prto.println(indentCountTab + "catch (Throwable th_" + scriptId + ")");
        prto.println(indentCountTab + "{");
        prto.println(indentCountTab + "\t" + "inlineScriptThrowable_" + scriptId + " = th_" + scriptId + ";");
        prto.println(indentCountTab + "}");
        prto.println(indentCountTab + "if (debugLoops)");
        prto.println(indentCountTab + "{");
        // Script stdout is echoed only when debugLoops is set, but stderr is always echoed.
        prto.println(indentCountTab + "\t" + "for (String stdoutLine : " + "inlineScriptContext_" + scriptId + ".getOutputStreamData())");
        prto.println(indentCountTab + "\t\t" + "System.out.println(" + "inlineScriptContext_" + scriptId + ".getScriptTitle() + \": \" + stdoutLine);");
        prto.println(indentCountTab + "}");
        prto.println(indentCountTab + "for (String stderrLine : " + "inlineScriptContext_" + scriptId + ".getErrorStreamData())");
        prto.println(indentCountTab + "\t" + "System.err.println(" + "inlineScriptContext_" + scriptId + ".getScriptTitle() + \": \" + stderrLine);");
        // A script counts as failed either when the executor reports it or when something was
        // thrown.
        prto.println(indentCountTab + "if ((!inlineScriptExecutor_" + scriptId + ".wasSuccessFulExecution()) || (inlineScriptThrowable_" + scriptId + " != null))");
        prto.println(indentCountTab + "{");
        // At the start of the test, a script abort ends the program with exit code 1, and any
        // other failure ends it with -2.
        if (scriptExecScope == ProxySnifferVarSourceInlineScript.EXEC_SCOPE_GLOBAL_START)
        {
          prto.println(indentCountTab + "\t" + "if (" + "inlineScriptContext_" + scriptId + ".isScriptAbort())");
          prto.println(indentCountTab + "\t" + "{");
          prto.println(indentCountTab + "\t\t" + "System.out.println(\"*** TEST ABORTED BY INLINE SCRIPT \\\"\" + " + "inlineScriptContext_" + scriptId + ".getScriptTitle() + \"\\\" ***\");");
          prto.println(indentCountTab + "\t\t" + "System.out.println(\"Abort Message = \" + " + "inlineScriptContext_" + scriptId + ".getScriptAbortMessage());");
          prto.println(indentCountTab + "\t\t" + "System.exit(1);");
          prto.println(indentCountTab + "\t" + "}");
          prto.println(indentCountTab + "\t" + "System.out.println(\"*** ERROR: Execution of inline script \\\"\" + " + "inlineScriptContext_" + scriptId + ".getScriptTitle() + \"\\\" failed ***\");");
          prto.println(indentCountTab + "\t" + "if (" + "inlineScriptThrowable_" + scriptId + " != null)");
          prto.println(indentCountTab + "\t\t" + "inlineScriptThrowable_" + scriptId + ".printStackTrace(System.err);");
          prto.println(indentCountTab + "\t" + "System.exit(-2);");
        }
        // At the end of the test, a script abort is only reported and the program continues. Any
        // other failure still exits with -2.
        if (scriptExecScope == ProxySnifferVarSourceInlineScript.EXEC_SCOPE_GLOBAL_END)
        {
          prto.println(indentCountTab + "\t" + "if (" + "inlineScriptContext_" + scriptId + ".isScriptAbort())");
          prto.println(indentCountTab + "\t" + "{");
          prto.println(indentCountTab + "\t\t" + "System.out.println(\"*** INLINE SCRIPT \\\"\" + " + "inlineScriptContext_" + scriptId + ".getScriptTitle() + \"\\\" ABORTED / LOAD TEST CONTINUED ***\");");
          prto.println(indentCountTab + "\t\t" + "System.out.println(\"Abort Message = \" + " + "inlineScriptContext_" + scriptId + ".getScriptAbortMessage());");
          prto.println(indentCountTab + "\t" + "}");
          prto.println(indentCountTab + "\t" + "else");
          prto.println(indentCountTab + "\t" + "{");
          prto.println(indentCountTab + "\t\t" + "System.out.println(\"*** ERROR: Execution of inline script \\\"\" + " + "inlineScriptContext_" + scriptId + ".getScriptTitle() + \"\\\" failed ***\");");
          prto.println(indentCountTab + "\t\t" + "if (" + "inlineScriptThrowable_" + scriptId + " != null)");
          prto.println(indentCountTab + "\t\t\t" + "inlineScriptThrowable_" + scriptId + ".printStackTrace(System.err);");
          prto.println(indentCountTab + "\t\t" + "System.exit(-2);");
          prto.println(indentCountTab + "\t" + "}");
        }
        prto.println(indentCountTab + "}");
        prto.println(indentCountTab);
      }
      prto.println(indentCountTab);
    }
  }

	/**
	 * Writes fragments of Java source for a generated load test program. The fragments reference names
	 * that must exist in the generated class, such as log, dumpLock, dumpLog, threadNumber,
	 * terminateUser and Lib.
	 */

	/* execute all inline scripts for ProxySnifferVarSource entries that match the scriptExecScope (fixedUserStart or fixedUserEnd).
	 * 
	 * Parameter scriptExecScope currently must be fixedUserStart or fixedUserEnd
	 * 
	 * Format of generated code (e.g. for fixedUserStart):
	 * 
		// execute inline script "Foobar" at start of user 
	    LoadtestInlineScriptContext inlineScriptContext_4 = 
	    	new LoadtestInlineScriptContext("Foobar", ProxySnifferVarSourceInlineScript.EXEC_SCOPE_USER_START, "", this, LoadtestInlineScriptContext.RESULT_TYPE_SET_OUTPUT_VARS, 20000, threadNumber);
	    InlineScriptExecutor inlineScriptExecutor_4 = new InlineScriptExecutor(getInlineScriptCode_4(), inlineScriptContext_4);
	    Throwable inlineScriptThrowable_4 = null;     
	    log("Executing inline script \"" + inlineScriptContext_4.getScriptTitle() + "\"");
	    try
	    {
			LoadtestInlineScriptVar inputVar1 = new LoadtestInlineScriptVar("username", Lib.nullToBlank(username), 6);		// note: parameter no. 3 is the scope of the var
			inlineScriptContext_4.addInputVar(inputVar1);
			LoadtestInlineScriptVar inputVar2 = new LoadtestInlineScriptVar("password", Lib.nullToBlank(password), 6);	// note: parameter no. 3 is the scope of the var
			inlineScriptContext_4.addInputVar(inputVar2);
	
			LoadtestInlineScriptVar outputVar1 = new LoadtestInlineScriptVar("sessionID", Lib.nullToBlank(sessionID), 6);	// note: parameter no. 3 is the scope of the var
			inlineScriptContext_4.addOutputVar(outputVar1);
			LoadtestInlineScriptVar outputVar2 = new LoadtestInlineScriptVar("sessionID2", Lib.nullToBlank(sessionID2), 6);	// note: parameter no. 3 is the scope of the var
			inlineScriptContext_4.addOutputVar(outputVar2);
			
			inlineScriptExecutor_4.execute();		// execute inline script
	
			sessionID = inlineScriptContext_4.getOutputVar("sessionID").getVarValue();
			log("<<< sessionID = " + sessionID);
			sessionID2 = inlineScriptContext_4.getOutputVar("sessionID2").getVarValue();
			log("<<< sessionID2 = " + sessionID2);
	    }
	    catch (Throwable th_4)
	    {
	    	inlineScriptThrowable_4 = th_4;
	    }
	    for (String stdoutLine : inlineScriptContext_4.getOutputStreamData())        
	    	log(inlineScriptContext_4.getScriptTitle() + ": " + stdoutLine);
	    for (String stderrLine : inlineScriptContext_4.getErrorStreamData())        
	    	System.err.println(inlineScriptContext_4.getScriptTitle() + ": " + stderrLine);    
	    if ((!inlineScriptExecutor_4.wasSuccessFulExecution()) || (inlineScriptThrowable_4 != null))
	    {
	    	if (inlineScriptContext_4.isScriptAbort())
	    	{
	    		terminateUser(inlineScriptContext_4);
	    		return;
	    	}
	    	else
	    	{
	    		log("*** ERROR: Execution of inline script \"" + inlineScriptContext_4.getScriptTitle() + "\" failed ***");
				synchronized (dumpLock)
				{
					dumpLog(System.out);
				}
	    		if (inlineScriptThrowable_4 != null)
	    			inlineScriptThrowable_4.printStackTrace(System.err);
	    		System.exit(-2);
	    	}
	    }
	 * 
	 */
	
	public void writeInlineScriptUserStartEnd(ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler varHandler, int scriptExecScope, PrintWriter writer)
	{
		ProxySnifferVarSourceInlineScript[] inlineScriptVarSources = varSourceHandler.getInlineScripts(scriptExecScope, -1L);
		// Nothing at all is written when no script matches the scope, not even the blank separator
		// lines.
		if (inlineScriptVarSources.length > 0)
		{
			writer.println("\t\t");
			
			for (ProxySnifferVarSourceInlineScript inlineScriptVarSource : inlineScriptVarSources)
			{
				long inlineScriptId = inlineScriptVarSource.getInlineScriptId();
				String inlineScriptTitle = inlineScriptVarSource.getInlineScriptTitle();
				
				ProxySnifferVarAssignerInlineScript[] inlineScriptVarAssigners = varHandler.getInlineScriptVarAssigners(inlineScriptVarSource.getUniqueKey()); 
				// The sorts work in place, since their results are not used. The numbering
				// inputVar1, inputVar2, ... and the order of the add calls therefore follow the
				// parameter numbers.
				ProxySnifferVarAssignerInlineScript.sortByInputParamNr(inlineScriptVarAssigners);
				
				ProxySnifferVarExtractorInlineScript[] inlineScriptVarExtractors = varHandler.getInlineScriptVarExtractors(inlineScriptVarSource.getUniqueKey());
				ProxySnifferVarExtractorInlineScript.sortByOutputParameterNr(inlineScriptVarExtractors);
								
				// The scope is checked inside the loop, so an unsupported scope only throws when
				// at least one matching script exists. With none, the method writes nothing and
				// returns. Scope 3 is start of user, 4 is end of user.
				switch (scriptExecScope)
				{
				case ProxySnifferVarSourceInlineScript.EXEC_SCOPE_USER_START:		// start of user
					writer.println("\t\t// execute inline script \"" + StringToJava.convertFull(inlineScriptTitle) + "\" at start of user");
					// instantiate inline script execution object and pass context data
					writer.println("\t\tLoadtestInlineScriptContext inlineScriptContext_" + inlineScriptId + " = new LoadtestInlineScriptContext(\"" +
							StringToJava.convertFull(inlineScriptTitle) + "\", ProxySnifferVarSourceInlineScript.EXEC_SCOPE_USER_START, \"\", this, " +
							"LoadtestInlineScriptContext.RESULT_TYPE_SET_OUTPUT_VARS, " + 
							inlineScriptVarSource.getExecTimeout() + ", threadNumber);");					
					break;
					
				case ProxySnifferVarSourceInlineScript.EXEC_SCOPE_USER_END:		// end of user
					writer.println("\t\t// execute inline script \"" + StringToJava.convertFull(inlineScriptTitle) + "\" at end of user");
					// instantiate inline script execution object and pass context data
					writer.println("\t\tLoadtestInlineScriptContext inlineScriptContext_" + inlineScriptId + " = new LoadtestInlineScriptContext(\"" + 
							StringToJava.convertFull(inlineScriptTitle) + "\", ProxySnifferVarSourceInlineScript.EXEC_SCOPE_USER_END, \"\", this, " +
							"LoadtestInlineScriptContext.RESULT_TYPE_SET_OUTPUT_VARS, " + 
							inlineScriptVarSource.getExecTimeout() + ", threadNumber);");
					break;
					
				default:
					throw new IllegalArgumentException("invalid scriptExecScope = " + ProxySnifferVarSourceInlineScript.execScopeToString(scriptExecScope));
				}
				
				// The generated call to getInlineScriptCode_<id>() only compiles if
				// writeInlineScriptCode emitted a method for the same id. So every script returned
				// here must also be among the inline script var sources written there.
				writer.println("\t\tInlineScriptExecutor inlineScriptExecutor_" + inlineScriptId + " = new InlineScriptExecutor(getInlineScriptCode_" + inlineScriptId + "(), " +
						"inlineScriptContext_" + inlineScriptId + ");");	// e.g. "getInlineScriptCode_4()" etc.
				
				// Declared before the try so that the failure check after the catch can still see
				// whether execution threw.
				writer.println("\t\tThrowable inlineScriptThrowable_" + inlineScriptId + " = null;");
				writer.println("\t\tlog(\"Executing inline script \\\"\" + inlineScriptContext_" + inlineScriptId + ".getScriptTitle() + \"\\\"\");");					
				writer.println("\t\ttry");
				writer.println("\t\t{");
				
				// add input vars to context object
				for (int cnt = 0; cnt < inlineScriptVarAssigners.length; cnt++)
				{
					ProxySnifferVar var = varHandler.getVar(inlineScriptVarAssigners[cnt].getVarName());	// for getting the user selected scope
					// Each script's generated try block is its own scope, so the unsuffixed names
					// inputVar1, inputVar2 cannot collide between scripts here. The var name is
					// written both as a string literal and as a bare Java identifier, so it must
					// name a variable visible in the generated method. The third argument is the
					// scope number taken from the var itself.
					writer.println("\t\t\tLoadtestInlineScriptVar inputVar" + (cnt + 1) + 
							" = new LoadtestInlineScriptVar(\"" + inlineScriptVarAssigners[cnt].getVarName() + "\", Lib.nullToBlank(" + 
							inlineScriptVarAssigners[cnt].getVarName() + "), " + var.getScope() + ");\t\t// note: parameter no. 3 is the scope of the var");
					writer.println("\t\t\tinlineScriptContext_" + inlineScriptId + ".addInputVar(inputVar" + (cnt + 1) + ");");					
				}

				// add output vars to context object (as new <input> vars)
				for (int cnt = 0; cnt < inlineScriptVarExtractors.length; cnt++)
				{
					ProxySnifferVar var = varHandler.getVar(inlineScriptVarExtractors[cnt].getVarName());	// for getting the user selected scope
					writer.println("\t\t\tLoadtestInlineScriptVar outputVar" + (cnt + 1) + 
							" = new LoadtestInlineScriptVar(\"" + inlineScriptVarExtractors[cnt].getVarName() + "\", Lib.nullToBlank(" + 
							inlineScriptVarExtractors[cnt].getVarName() + "), " + var.getScope() + ");\t\t// note: parameter no. 3 is the scope of the var");
					writer.println("\t\t\tinlineScriptContext_" + inlineScriptId + ".addOutputVar(outputVar" + (cnt + 1) + ");");									
				}

				// execute script and receive any output var values
				writer.println("\t\t\tinlineScriptExecutor_" + inlineScriptId + ".execute();" + "\t\t// execute inline script");
				
				// handle output variables of inline script
				for (int cnt = 0; cnt < inlineScriptVarExtractors.length; cnt++)
				{
					// After execute() each output var's value is written back into the generated
					// variable of the same name and logged. The same variable's prior value was
					// passed in when the output var was created.
					writer.println("\t\t\t" + inlineScriptVarExtractors[cnt].getVarName() + " = inlineScriptContext_" + inlineScriptId + 
							".getOutputVar(\"" + inlineScriptVarExtractors[cnt].getVarName() + "\").getVarValue();");					
					writer.println("\t\t\tlog(\"<<< " + inlineScriptVarExtractors[cnt].getVarName() + " = \" + " + 
							inlineScriptVarExtractors[cnt].getVarName() + ");");					
				}
				
				writer.println("\t\t}");
				writer.println("\t\tcatch (Throwable th_" + inlineScriptId + ")");
				writer.println("\t\t{");
				writer.println("\t\t\tinlineScriptThrowable_" + inlineScriptId + " = th_" + inlineScriptId + ";");
				writer.println("\t\t}");		
				// The script's captured stdout and stderr are relayed after the catch, so they are
				// logged even when execution threw.
				writer.println("\t\tfor (String stdoutLine : inlineScriptContext_" + inlineScriptId + ".getOutputStreamData())");
				writer.println("\t\t\tlog(inlineScriptContext_" + inlineScriptId + ".getScriptTitle() + \": \" + stdoutLine);");
				writer.println("\t\tfor (String stderrLine : inlineScriptContext_" + inlineScriptId + ".getErrorStreamData())");
				writer.println("\t\t\tSystem.err.println(inlineScriptContext_" + inlineScriptId + ".getScriptTitle() + \": \" + stderrLine);");				
								
				// A run counts as failed when the executor reports no success or when anything was
				// thrown, including while reading the output vars.
				writer.println("\t\tif ((!inlineScriptExecutor_" + inlineScriptId + ".wasSuccessFulExecution()) || " +
						"(inlineScriptThrowable_" + inlineScriptId + " != null))");
				writer.println("\t\t{");
				writer.println("\t\t\tif (inlineScriptContext_" + inlineScriptId + ".isScriptAbort())");
				writer.println("\t\t\t{");
				// An abort requested by the script ends the user only at start of user
				// (terminateUser, then return). At end of user it is only logged and the generated
				// code carries on. Any other failure dumps the log and ends the whole process with
				// exit code -2 in both scopes.
				if (scriptExecScope == ProxySnifferVarSourceInlineScript.EXEC_SCOPE_USER_START)
				{
					writer.println("\t\t\t\tterminateUser(inlineScriptContext_" + inlineScriptId + ");");					
					writer.println("\t\t\t\treturn;");
				}
				if (scriptExecScope == ProxySnifferVarSourceInlineScript.EXEC_SCOPE_USER_END)
				{
					writer.println("\t\t\t\tlog(\"*** INLINE SCRIPT \\\"\" + inlineScriptContext_" + inlineScriptId + ".getScriptTitle() + \"\\\" ABORTED / " +
							"END OF USER CONTINUED ***\");");
					writer.println("\t\t\t\tlog(\"Abort Message = \" + inlineScriptContext_" + inlineScriptId + ".getScriptAbortMessage());");										
				}
				writer.println("\t\t\t}");				
				writer.println("\t\t\telse");
				writer.println("\t\t\t{");
				writer.println("\t\t\t\tlog(\"*** ERROR: Execution of inline script \\\"\" + inlineScriptContext_" + inlineScriptId + ".getScriptTitle() + \"\\\" failed ***\");");
				// The dump is taken while holding dumpLock, so it cannot interleave with other
				// dumps guarded by the same lock.
				writer.println("\t\t\t\tsynchronized (dumpLock)");
				writer.println("\t\t\t\t{");
				writer.println("\t\t\t\t\tdumpLog(System.out);");
				writer.println("\t\t\t\t}");
				writer.println("\t\t\t\tif (inlineScriptThrowable_" + inlineScriptId + " != null)");
				writer.println("\t\t\t\t\tinlineScriptThrowable_" + inlineScriptId + ".printStackTrace(System.err);");
				writer.println("\t\t\t\tSystem.exit(-2);");
				writer.println("\t\t\t}");				
				writer.println("\t\t}");				
				writer.println("\t\t");				
			}

			writer.println("\t\t");
		}		
	}
    
	

	/* execute all inline scripts for ProxySnifferVarSource entries that match the scriptExecScope (fixedLoopStart or fixedLoopEnd).
	 * 
	 * Parameter scriptExecScope currently must be fixedLoopStart or fixedLoopEnd
	 * 
	 * Format of generated code (e.g. for fixedLoopStart):
	 * 
		// execute inline script "Foobar" at start of loop
	    LoadtestInlineScriptContext inlineScriptContext_4 = 
	    	new LoadtestInlineScriptContext("Foobar", ProxySnifferVarSourceInlineScript.EXEC_SCOPE_LOOP_START, "", this, LoadtestInlineScriptContext.RESULT_TYPE_SET_OUTPUT_VARS, 20000, threadNumber, 
	    			threadLoopCounter, socketPool, cookieHandler);
	    InlineScriptExecutor inlineScriptExecutor_4 = new InlineScriptExecutor(getInlineScriptCode_4(), inlineScriptContext_4);
	    log("Executing inline script \"" + inlineScriptContext_4.getScriptTitle() + "\"");
	    LoadtestInlineScriptVar inputVar1_4 = new LoadtestInlineScriptVar("username", Lib.nullToBlank(username), 6);		// note: parameter no. 3 is the scope of the var
	    inlineScriptContext_4.addInputVar(inputVar1_4);
	    LoadtestInlineScriptVar inputVar2_4 = new LoadtestInlineScriptVar("password", Lib.nullToBlank(password), 6);		// note: parameter no. 3 is the scope of the var
	    inlineScriptContext_4.addInputVar(inputVar2_4);
	
	    LoadtestInlineScriptVar outputVar1_4 = new LoadtestInlineScriptVar("actionSequenceName", Lib.nullToBlank(actionSequenceName), 6);	// note: parameter no. 3 is the scope of the var
	    inlineScriptContext_4.addOutputVar(outputVar1_4);
		inlineScriptExecutor_4.execute();		// execute inline script		
	    actionSequenceName = inlineScriptContext_4.getOutputVar("actionSequenceName").getVarValue();
		log("<<< actionSequenceName = " + actionSequenceName);
			
	    for (String stdoutLine : inlineScriptContext_4.getOutputStreamData())        
		    log(inlineScriptContext_4.getScriptTitle() + ": " + stdoutLine);
	    for (String stderrLine : inlineScriptContext_4.getErrorStreamData())        
		    System.err.println(inlineScriptContext_4.getScriptTitle() + ": " + stderrLine);    
	    if (!inlineScriptExecutor_4.wasSuccessFulExecution())
		{
		    if (inlineScriptContext_4.isScriptAbort())
		    {
				log("*** INLINE SCRIPT \"" + inlineScriptContext_4.getScriptTitle() + "\" ABORTED / START OF CURRENT LOOP ABORTED ***");
				log("Abort Message = " + inlineScriptContext_4.getScriptAbortMessage());
				return false;		// the session failure rate is also increased
		    }
		    else
		    	throw new InlineScriptExecutionException("*** Execution of inline script \"" + inlineScriptContext_4.getScriptTitle() + "\" failed ***");
		}
	 * 
	 */
	
	public void writeInlineScriptLoopStartEnd(ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler varHandler, int scriptExecScope, PrintWriter writer)
	{
		ProxySnifferVarSourceInlineScript[] inlineScriptVarSources = varSourceHandler.getInlineScripts(scriptExecScope, -1L);
		// Nothing is written when no script matches; unlike the user variant, no trailing blank
		// line follows the scripts.
		if (inlineScriptVarSources.length > 0)
		{
			writer.println("\t\t");
			
			for (ProxySnifferVarSourceInlineScript inlineScriptVarSource : inlineScriptVarSources)
			{
				long inlineScriptId = inlineScriptVarSource.getInlineScriptId();
				String inlineScriptTitle = inlineScriptVarSource.getInlineScriptTitle();

				ProxySnifferVarAssignerInlineScript[] inlineScriptVarAssigners = varHandler.getInlineScriptVarAssigners(inlineScriptVarSource.getUniqueKey()); 
				ProxySnifferVarAssignerInlineScript.sortByInputParamNr(inlineScriptVarAssigners);
				
				ProxySnifferVarExtractorInlineScript[] inlineScriptVarExtractors = varHandler.getInlineScriptVarExtractors(inlineScriptVarSource.getUniqueKey());
				ProxySnifferVarExtractorInlineScript.sortByOutputParameterNr(inlineScriptVarExtractors);
				
				// Scope 5 is start of loop, 6 is end of loop. As above, an unsupported scope only
				// throws when a matching script exists.
				switch (scriptExecScope)
				{
				case ProxySnifferVarSourceInlineScript.EXEC_SCOPE_LOOP_START:		// start of loop
					writer.println("\t\t// execute inline script \"" + StringToJava.convertFull(inlineScriptTitle) + "\" at start of loop");
					// instantiate inline script execution object and pass context data
					writer.println("\t\tLoadtestInlineScriptContext inlineScriptContext_" + inlineScriptId + " = new LoadtestInlineScriptContext(\"" + 
							StringToJava.convertFull(inlineScriptTitle) + "\", ProxySnifferVarSourceInlineScript.EXEC_SCOPE_LOOP_START, \"\", this, " + 
							"LoadtestInlineScriptContext.RESULT_TYPE_SET_OUTPUT_VARS, " +
							inlineScriptVarSource.getExecTimeout() + ", threadNumber, threadLoopCounter, socketPool, cookieHandler);");	// note: enhanced constructor => also pass more data
					break;
					
				case ProxySnifferVarSourceInlineScript.EXEC_SCOPE_LOOP_END:		// end of loop
					writer.println("\t\t// execute inline script \"" + StringToJava.convertFull(inlineScriptTitle) + "\" at end of loop");
					// instantiate inline script execution object and pass context data
					writer.println("\t\tLoadtestInlineScriptContext inlineScriptContext_" + inlineScriptId + " = new LoadtestInlineScriptContext(\"" + 
							StringToJava.convertFull(inlineScriptTitle) + "\", ProxySnifferVarSourceInlineScript.EXEC_SCOPE_LOOP_END, \"\", this, " + 
							"LoadtestInlineScriptContext.RESULT_TYPE_SET_OUTPUT_VARS, " +
							inlineScriptVarSource.getExecTimeout() + ", threadNumber, threadLoopCounter, socketPool, cookieHandler);");	// note: enhanced constructor => also pass more data
					break;
					
				default:
					throw new IllegalArgumentException("invalid scriptExecScope = " + ProxySnifferVarSourceInlineScript.execScopeToString(scriptExecScope));
				}
				
				writer.println("\t\tInlineScriptExecutor inlineScriptExecutor_" + inlineScriptId + " = new InlineScriptExecutor(getInlineScriptCode_" + inlineScriptId + "(), " +
						"inlineScriptContext_" + inlineScriptId + ");");	// e.g. "getInlineScriptCode_4()" etc.
				
				// No try/catch is generated in the loop variant. An exception from execute() or
				// from reading an output var leaves the generated method at once, skipping the
				// stdout/stderr relay and the failure check below.
				writer.println("\t\tlog(\"Executing inline script \\\"\" + inlineScriptContext_" + inlineScriptId + ".getScriptTitle() + \"\\\"\");");
				
				// add input vars to context object
				for (int cnt = 0; cnt < inlineScriptVarAssigners.length; cnt++)
				{
					ProxySnifferVar var = varHandler.getVar(inlineScriptVarAssigners[cnt].getVarName());	// for getting the user selected scope
					// The loop variant declares its vars at method level rather than inside a try
					// block, so each name carries the "_" + inlineScriptId suffix. Without it, two
					// scripts in the same generated method would both declare inputVar1 and the
					// output would not compile. For script 4 the first input becomes inputVar1_4.
					writer.println("\t\tLoadtestInlineScriptVar inputVar" + (cnt + 1) + "_" + inlineScriptId + 
							" = new LoadtestInlineScriptVar(\"" + inlineScriptVarAssigners[cnt].getVarName() + "\", Lib.nullToBlank(" + 
							inlineScriptVarAssigners[cnt].getVarName() + "), " + var.getScope() + ");\t\t// note: parameter no. 3 is the scope of the var");
					writer.println("\t\tinlineScriptContext_" + inlineScriptId + ".addInputVar(inputVar" + (cnt + 1) + "_" + inlineScriptId + ");");					
				}

				// add output vars to context object (as new <input> vars)
				for (int cnt = 0; cnt < inlineScriptVarExtractors.length; cnt++)
				{
					ProxySnifferVar var = varHandler.getVar(inlineScriptVarExtractors[cnt].getVarName());	// for getting the user selected scope
					writer.println("\t\tLoadtestInlineScriptVar outputVar" + (cnt + 1) + "_" + inlineScriptId + 
							" = new LoadtestInlineScriptVar(\"" + inlineScriptVarExtractors[cnt].getVarName() + "\", Lib.nullToBlank(" + 
							inlineScriptVarExtractors[cnt].getVarName() + "), " + var.getScope() + ");\t\t// note: parameter no. 3 is the scope of the var");
					writer.println("\t\tinlineScriptContext_" + inlineScriptId + ".addOutputVar(outputVar" + (cnt + 1) + "_" + inlineScriptId + ");");									
				}

				// execute script and receive any output var values
				writer.println("\t\tinlineScriptExecutor_" + inlineScriptId + ".execute();" + "\t\t// execute inline script");
				
				// handle output variables of inline script
				for (int cnt = 0; cnt < inlineScriptVarExtractors.length; cnt++)
				{
					writer.println("\t\t" + inlineScriptVarExtractors[cnt].getVarName() + " = inlineScriptContext_" + inlineScriptId + 
							".getOutputVar(\"" + inlineScriptVarExtractors[cnt].getVarName() + "\").getVarValue();");					
					writer.println("\t\tlog(\"<<< " + inlineScriptVarExtractors[cnt].getVarName() + " = \" + " + 
							inlineScriptVarExtractors[cnt].getVarName() + ");");					
				}
				
				writer.println("\t\tfor (String stdoutLine : inlineScriptContext_" + inlineScriptId + ".getOutputStreamData())");
				writer.println("\t\t\tlog(inlineScriptContext_" + inlineScriptId + ".getScriptTitle() + \": \" + stdoutLine);");
				writer.println("\t\tfor (String stderrLine : inlineScriptContext_" + inlineScriptId + ".getErrorStreamData())");
				writer.println("\t\t\tSystem.err.println(inlineScriptContext_" + inlineScriptId + ".getScriptTitle() + \": \" + stderrLine);");				

				// Only the executor's own success flag is checked here, since a thrown exception
				// has already left the method.
				writer.println("\t\tif (!inlineScriptExecutor_" + inlineScriptId + ".wasSuccessFulExecution())");
				writer.println("\t\t{");
				writer.println("\t\t\tif (inlineScriptContext_" + inlineScriptId + ".isScriptAbort())");
				writer.println("\t\t\t{");
				
				// At start of loop an abort makes the generated method return false, so that
				// method must return boolean. At end of loop the abort is only logged and the loop
				// end continues. A failure that is not an abort throws
				// InlineScriptExecutionException instead of exiting the process.
				if (scriptExecScope == ProxySnifferVarSourceInlineScript.EXEC_SCOPE_LOOP_START)
				{
					writer.println("\t\t\t\tlog(\"*** INLINE SCRIPT \\\"\" + inlineScriptContext_" + inlineScriptId + ".getScriptTitle() + \"\\\" ABORTED / " +
							"START OF CURRENT LOOP ABORTED ***\");");
					writer.println("\t\t\t\tlog(\"Abort Message = \" + inlineScriptContext_" + inlineScriptId + ".getScriptAbortMessage());");										
					writer.println("\t\t\t\treturn false;\t\t// the session failure rate is also increased");
				}
				if (scriptExecScope == ProxySnifferVarSourceInlineScript.EXEC_SCOPE_LOOP_END)
				{
					writer.println("\t\t\t\tlog(\"*** INLINE SCRIPT \\\"\" + inlineScriptContext_" + inlineScriptId + ".getScriptTitle() + \"\\\" ABORTED / " +
							"END OF CURRENT LOOP CONTINUED ***\");");
					writer.println("\t\t\t\tlog(\"Abort Message = \" + inlineScriptContext_" + inlineScriptId + ".getScriptAbortMessage());");										
				}
				writer.println("\t\t\t}");				
				writer.println("\t\t\telse");
				writer.println("\t\t\t\tthrow new InlineScriptExecutionException(\"*** Execution of inline script \\\"\" + inlineScriptContext_" + inlineScriptId + 
						".getScriptTitle() + \"\\\" failed ***\");");
				writer.println("\t\t}");				
				writer.println("\t\t");				
			}
		}		
	}

	
	/* generate code for getting the source code of all inline scripts registered by the user
	 * 
	 * Format of generated program lines (e.g. for inline script code):
	 * 
	    // source code of inline script "001"
	    public static String getInlineScriptCode_4()
	    {
	    	return "var varName = \"123\";"        + 
	    		   "var dateTime = new Date(); "   + 
	    		   "if (dateTime.getHours() <= 8)" + 
	    		   "dateTime.setHours(8);";	
	    }
	 *    
	 */
	
	public void writeInlineScriptCode(ProxySnifferVarSourceHandler varSourceHandler, PrintWriter writer)
	{
		// 6 selects var sources of type inline script.
		ProxySnifferVarSourceDataInstance[] inlineScriptVarSourceDataInstances = varSourceHandler.getVarSources(6);		// var sources of type inline script
		if (inlineScriptVarSourceDataInstances.length > 0)
		{
			ProxySnifferVarSourceInlineScript[] scripts = new ProxySnifferVarSourceInlineScript[inlineScriptVarSourceDataInstances.length];
			for (int cnt = 0; cnt < inlineScriptVarSourceDataInstances.length; cnt++)
			{
				// The cast assumes every var source of type 6 is a
				// ProxySnifferVarSourceInlineScript; anything else raises ClassCastException.
				scripts[cnt] = (ProxySnifferVarSourceInlineScript) inlineScriptVarSourceDataInstances[cnt];	
			}
			
			// Sorting by title fixes the order of the emitted methods. The method names come from
			// the script id, so the order affects layout only.
			ProxySnifferVarSourceInlineScript.sortByScriptTitle(scripts);		// note: the array is sorted in place

			for (ProxySnifferVarSourceInlineScript inlineScriptVarSource : scripts)
			{
				writer.println("\t");
				writer.println("\t// source code of inline script \"" + StringToJava.convertFull(inlineScriptVarSource.getInlineScriptTitle()) + "\"");
				// The id forms the method name, so ids must be unique among inline scripts or the
				// generated class gets duplicate methods.
				writer.println("\tpublic static String getInlineScriptCode_" + inlineScriptVarSource.getInlineScriptId() + "()");
				writer.println("\t{");
				// The whole script source becomes one escaped Java string literal returned by the
				// method.
				writer.println("\t\treturn \"" + StringToJava.convertFull(inlineScriptVarSource.getInlineScriptCode()) + "\";");
				writer.println("\t}");				
			}

			writer.println("\t");
		}
	}


	/**
	 * This class handles the creation of standalone load test programs.
	 */
    /**
     *Write the code of the inline script execution methods to the java-code.
     *
     *@param     varSourceHandler  Object that stores the various inputs that can be used as variable sources
     *@param     varHandler		The Object that stores all variables, assignments and extractions
     * @param out The PrintWriter that is used to write the program code to an
     *            output file
     */
    public void writeInlineScriptExecutionMethods(
        ProxySnifferVarSourceHandler varSourceHandler,
        ProxySnifferVarHandler varHandler, PrintWriter out)
    {
        // Get all inline scripts and the Variables that should be set to contain the inline script result.
        ProxySnifferVarSourceDataInstance[] varSourceInlineScripts = varSourceHandler.getVarSources(6);

        // With no inline scripts nothing at all is written.
        if (varSourceInlineScripts.length > 0)
        {
	        // Cast all elements -> VarSources are actually inline script values
	        ProxySnifferVarSourceInlineScript[] inlineScriptArray = new ProxySnifferVarSourceInlineScript[varSourceInlineScripts.length];
	        // The cast assumes every source returned for this type is an inline script; anything
	        // else throws ClassCastException.
	        for (int i = 0; i < varSourceInlineScripts.length; i++)
	        	inlineScriptArray[i] = (ProxySnifferVarSourceInlineScript)(varSourceInlineScripts[i]);
	        //Sort all inline script varsources
	        ProxySnifferVarSourceInlineScript.sortByScriptTitle(inlineScriptArray);
	
	        for (ProxySnifferVarSourceInlineScript varSourceInlineScript : inlineScriptArray)
	        {
	        	long inlineScriptId = varSourceInlineScript.getInlineScriptId();
	            int scriptExecScope = varSourceInlineScript.getExecScope();
	            int scriptExecTimeout = varSourceInlineScript.getExecTimeout();
	            String scriptTitle = varSourceInlineScript.getInlineScriptTitle();
	
	            // Get the inline scripts input variables
	            ProxySnifferVarAssignerInlineScript[] varAssigners = varHandler.getInlineScriptVarAssigners(varSourceInlineScript.getUniqueKey());
	            // Sort the varassigners by their definition order
	            ProxySnifferVarAssignerInlineScript.sortByInputParamNr(varAssigners);
	            // Get the output variables
	            ProxySnifferVarExtractorInlineScript[] varExtractors = varHandler.getInlineScriptVarExtractors(varSourceInlineScript.getUniqueKey());
	           // Sort the varextractors by their definition order
	            ProxySnifferVarExtractorInlineScript.sortByOutputParameterNr(varExtractors);
	
	            // Write the execution method for inline scripts that are executed at loop or URL level
	            if (varSourceInlineScript.getExecScope() == ProxySnifferVarSourceInlineScript.EXEC_SCOPE_LOOP_ITEM_START ||
	                varSourceInlineScript.getExecScope() == ProxySnifferVarSourceInlineScript.EXEC_SCOPE_LOOP_ITEM_END ||
	                varSourceInlineScript.getExecScope() == ProxySnifferVarSourceInlineScript.EXEC_SCOPE_URL_START ||
	                varSourceInlineScript.getExecScope() == ProxySnifferVarSourceInlineScript.EXEC_SCOPE_URL_END ||
	                varSourceInlineScript.getExecScope() == ProxySnifferVarSourceInlineScript.EXEC_SCOPE_ALL_URLS_START ||
	                varSourceInlineScript.getExecScope() == ProxySnifferVarSourceInlineScript.EXEC_SCOPE_ALL_URLS_END)
	            {
	                out.println("\t");
	                out.println("\t/**");
	                out.println("\t* Execute the inline script \"" + StringToJava.convertFull(varSourceInlineScript.getInlineScriptTitle()) + "\"");
	                out.println("\t* ");
	                if ((varSourceInlineScript.getExecScope() == ProxySnifferVarSourceInlineScript.EXEC_SCOPE_URL_START) ||
	                    (varSourceInlineScript.getExecScope() == ProxySnifferVarSourceInlineScript.EXEC_SCOPE_URL_END) ||
	                    (varSourceInlineScript.getExecScope() == ProxySnifferVarSourceInlineScript.EXEC_SCOPE_ALL_URLS_START) ||
	                    (varSourceInlineScript.getExecScope() == ProxySnifferVarSourceInlineScript.EXEC_SCOPE_ALL_URLS_END))
	                {
	                    // These @param lines must match the parameter lists written in the switch
	                    // below. testURL appears only for scopes 9 to 12, and urlCallPassed only
	                    // for 10 and 12.
	                    out.println("\t* @param testURL \tthe context of the executed URL call");
	                }
	                if ((varSourceInlineScript.getExecScope() == ProxySnifferVarSourceInlineScript.EXEC_SCOPE_URL_END) ||
	                    (varSourceInlineScript.getExecScope() == ProxySnifferVarSourceInlineScript.EXEC_SCOPE_ALL_URLS_END))
	                {
	                    out.println("\t* @param urlCallPassed \ta flag that signals (when set to false) if a 'yellow' error did occur after the URL call (triggered by response verification settings)");
	                }
	
	                out.println("\t* @param threadStep \tthe current execution step of the simulated user (page break or URL call)");
	                out.println("\t* @param totalLoopCounter \tthe total number of executed loops - counted overall simulated users");
	                out.println("\t* @param innerLoopContext \tthe context of the current inner loop, or null if the inline script in not executed inside an inner loop");
	                out.println("\t*");
	                out.println("\t* @return the context of the inline script");
	                out.println("\t*/");
                        
	                // Scopes 9 to 12 pass testURL and threadStep to the context constructor, while
	                // 7 and 8 have no URL and set the thread step afterwards. Scopes 10 and 12
	                // also take urlCallPassed. Callers in the generated program must use exactly
	                // these signatures.
	                switch (scriptExecScope)
	                {
		                case ProxySnifferVarSourceInlineScript.EXEC_SCOPE_LOOP_ITEM_START:
		                    out.println("\tpublic LoadtestInlineScriptContext executeInlineScript_" + varSourceInlineScript.getInlineScriptId() + "(int threadStep, int totalLoopCounter, InnerLoopContext innerLoopContext)");
		                    out.println("\t{");
		                    out.println("\t\tLoadtestInlineScriptContext inlineScriptContext = new LoadtestInlineScriptContext(" +
		                               "\"" + StringToJava.convertFull(scriptTitle) + "\", " +
		                               "ProxySnifferVarSourceInlineScript.EXEC_SCOPE_LOOP_ITEM_START, \"\", " +
		                               "this, LoadtestInlineScriptContext.RESULT_TYPE_SET_OUTPUT_VARS, " +
		                               scriptExecTimeout + ", threadNumber, threadLoopCounter, socketPool, cookieHandler);");
		                    out.println("\t\tinlineScriptContext.setThreadStep(threadStep);");
		                    break;	                
		
		                case ProxySnifferVarSourceInlineScript.EXEC_SCOPE_LOOP_ITEM_END:
		                    out.println("\tpublic LoadtestInlineScriptContext executeInlineScript_" + varSourceInlineScript.getInlineScriptId() + "(int threadStep, int totalLoopCounter, InnerLoopContext innerLoopContext)");
		                    out.println("\t{");
		                    out.println("\t\tLoadtestInlineScriptContext inlineScriptContext = new LoadtestInlineScriptContext(" +
		                               "\"" + StringToJava.convertFull(scriptTitle) + "\", " +
		                               "ProxySnifferVarSourceInlineScript.EXEC_SCOPE_LOOP_ITEM_END, \"\", " +
		                               "this, LoadtestInlineScriptContext.RESULT_TYPE_SET_OUTPUT_VARS, " +
		                               scriptExecTimeout + ", threadNumber, threadLoopCounter, socketPool, cookieHandler);");
		                    out.println("\t\tinlineScriptContext.setThreadStep(threadStep);");
		                    break;	                
		
		                case ProxySnifferVarSourceInlineScript.EXEC_SCOPE_URL_START:
		                    out.println("\tpublic LoadtestInlineScriptContext executeInlineScript_" + varSourceInlineScript.getInlineScriptId() + "(HttpTestURL testURL, int threadStep, int totalLoopCounter, InnerLoopContext innerLoopContext)");
		                    out.println("\t{");
		                    out.println("\t\tLoadtestInlineScriptContext inlineScriptContext = new LoadtestInlineScriptContext(" +
		                               "\"" + StringToJava.convertFull(scriptTitle) + "\", " +
		                               "ProxySnifferVarSourceInlineScript.EXEC_SCOPE_URL_START, \"\", " +
		                               "this, LoadtestInlineScriptContext.RESULT_TYPE_SET_OUTPUT_VARS, " +
		                               scriptExecTimeout + ", threadNumber, threadLoopCounter, socketPool, cookieHandler, testURL, threadStep);");
		                    break;	                
		
		                case ProxySnifferVarSourceInlineScript.EXEC_SCOPE_URL_END:
		                    out.println("\tpublic LoadtestInlineScriptContext executeInlineScript_" + varSourceInlineScript.getInlineScriptId() + "(HttpTestURL testURL, boolean urlCallPassed, int threadStep, int totalLoopCounter, InnerLoopContext innerLoopContext)");
		                    out.println("\t{");
		                    out.println("\t\tLoadtestInlineScriptContext inlineScriptContext = new LoadtestInlineScriptContext(" +
		                               "\"" + StringToJava.convertFull(scriptTitle) + "\", " +
		                               "ProxySnifferVarSourceInlineScript.EXEC_SCOPE_URL_END, \"\", " +
		                               "this, LoadtestInlineScriptContext.RESULT_TYPE_SET_OUTPUT_VARS, " +
		                               scriptExecTimeout + ", threadNumber, threadLoopCounter, socketPool, cookieHandler, testURL, threadStep);");
		                    out.println("\t\tinlineScriptContext.setUrlCallPassed(urlCallPassed);");
		                    break;	                
		
		                case ProxySnifferVarSourceInlineScript.EXEC_SCOPE_ALL_URLS_START:
		                    out.println("\tpublic LoadtestInlineScriptContext executeInlineScript_" + varSourceInlineScript.getInlineScriptId() + "(HttpTestURL testURL, int threadStep, int totalLoopCounter, InnerLoopContext innerLoopContext)");
		                    out.println("\t{");
		                    out.println("\t\tLoadtestInlineScriptContext inlineScriptContext = new LoadtestInlineScriptContext(" +
		                               "\"" + StringToJava.convertFull(scriptTitle) + "\", " +
		                               "ProxySnifferVarSourceInlineScript.EXEC_SCOPE_ALL_URLS_START, \"\", " +
		                               "this, LoadtestInlineScriptContext.RESULT_TYPE_SET_OUTPUT_VARS, " +
		                               scriptExecTimeout + ", threadNumber, threadLoopCounter, socketPool, cookieHandler, testURL, threadStep);");
		                    break;	                
		
		                case ProxySnifferVarSourceInlineScript.EXEC_SCOPE_ALL_URLS_END:
		                    out.println("\tpublic LoadtestInlineScriptContext executeInlineScript_" + varSourceInlineScript.getInlineScriptId() + "(HttpTestURL testURL, boolean urlCallPassed, int threadStep, int totalLoopCounter, InnerLoopContext innerLoopContext)");
		                    out.println("\t{");
		                    out.println("\t\tLoadtestInlineScriptContext inlineScriptContext = new LoadtestInlineScriptContext(" +
		                               "\"" + StringToJava.convertFull(scriptTitle) + "\", " +
		                               "ProxySnifferVarSourceInlineScript.EXEC_SCOPE_ALL_URLS_END, \"\", " +
		                               "this, LoadtestInlineScriptContext.RESULT_TYPE_SET_OUTPUT_VARS, " +
		                               scriptExecTimeout + ", threadNumber, threadLoopCounter, socketPool, cookieHandler, testURL, threadStep);");
		                    out.println("\t\tinlineScriptContext.setUrlCallPassed(urlCallPassed);");
		                    break;	                
		
		                // Every scope accepted by the check above needs its own case here. A scope
		                // added there without a case ends generation with this exception.
		                default:
		                    throw new IllegalArgumentException("invalid scriptExecScope = " +
		                                                       ProxySnifferVarSourceInlineScript.execScopeToString(scriptExecScope));
	                }
	                    // The generated method calls getInlineScriptCode_<id>() and uses
	                    // threadNumber, threadLoopCounter, socketPool and cookieHandler, so the
	                    // generated class must declare all of them.
	                    out.println("\t\tInlineScriptExecutor inlineScriptExecutor = new InlineScriptExecutor(" +
                                           "getInlineScriptCode_" + inlineScriptId + "(), inlineScriptContext);");
	                    out.println("\t\tlog(\"Executing inline script \\\"\" + inlineScriptContext.getScriptTitle() + \"\\\"\");");
	
	                    for (int i = 0; i < varAssigners.length; i++)
	                    {
	                    	// Assumes every input variable of the script is registered in
	                    	// varHandler, because its scope is read from the returned variable and
	                    	// written as the third constructor argument.
	                    	ProxySnifferVar var = varHandler.getVar(varAssigners[i].getVarName());
	                    	out.println("\t\tLoadtestInlineScriptVar inputVar" + (i + 1) + " = new LoadtestInlineScriptVar(" +
	                                "\"" + varAssigners[i].getVarName() + "\", Lib.nullToBlank(" +
	                                varAssigners[i].getVarName() + "), " + var.getScope() + ");\t\t// note: parameter no. 3 is the scope of the var");
	                    	out.println("\t\tinlineScriptContext.addInputVar(inputVar" + (i + 1) + ");");
	                    }
	                    for (int i = 0; i < varExtractors.length; i++)
	                    {
	                    	// Output variables are also created with their current value. After
	                    	// execution the same field is overwritten with the value the script
	                    	// returned.
	                    	ProxySnifferVar var = varHandler.getVar(varExtractors[i].getVarName());
                                out.println("\t\tLoadtestInlineScriptVar outputVar" + (i + 1) + " = " +
                                "new LoadtestInlineScriptVar(\"" + varExtractors[i].getVarName() + "\", " +
                                "Lib.nullToBlank(" + "" + varExtractors[i].getVarName() + "), " + var.getScope() + ");" +
	                    	"\t\t// note: parameter no. 3 is the scope of the var");
	                        out.println("\t\tinlineScriptContext.addOutputVar(outputVar" + (i + 1) + ");");
	                    }

                        // Execution must come after all input and output variables are added to
                        // the context, and before the output variables are read back.
                        out.println("\t\tinlineScriptExecutor.execute();" + "\t\t// execute inline script");
	
                        for (int i = 0; i < varExtractors.length; i++)
	                    {
	                    // Each output variable is a field of the generated class, assigned from
	                    // the context under the same name it was registered with.
	                    out.println("\t\t" + varExtractors[i].getVarName() + " = " + "inlineScriptContext.getOutputVar(\"" + varExtractors[i].getVarName() + "\").getVarValue();");
	                    out.println("\t\tlog(\"<<< " + varExtractors[i].getVarName() + " = \" + " + varExtractors[i].getVarName() + ");");
	                    }
	                    out.println("\t\tfor (String stdoutLine : inlineScriptContext.getOutputStreamData())");
	                    out.println("\t\t\tlog(inlineScriptContext.getScriptTitle() + \": \" + stdoutLine);");
                        out.println("\t\tfor (String stderrLine : inlineScriptContext.getErrorStreamData())");
	                    // Standard output lines go to the test log and error lines to System.err,
	                    // each prefixed by the script title.
	                    out.println("\t\t\tSystem.err.println(inlineScriptContext.getScriptTitle() + \": \" + stderrLine);");
	                    // A failed run throws only when the script did not request an abort. On an
	                    // abort the context is returned and the caller decides how to continue.
	                    out.println("\t\tif (!inlineScriptExecutor.wasSuccessFulExecution())");
                        out.println("\t\t{");
	                    out.println("\t\t\tif (!inlineScriptContext.isScriptAbort())");
	                    out.println("\t\t\t\tthrow new InlineScriptExecutionException(\"*** Execution of inline script " +
	                                       "\\\"\" + inlineScriptContext.getScriptTitle() + \"\\\" failed ***\");");
	                    out.println("\t\t}");
	                    out.println("\t\treturn inlineScriptContext;");
	                    out.println("\t}");
	                }
	            }
	        }
	    }
        
    /**
     * Check if the passed string has a jsession id subtoken. A jsession id subtoken
     * consists of the suffix ";jsessionid=" followed by a unique string.
     * @param str       the string to be checked
     * @param jsessionIdName    the name of the jsession id (typically "jsessionid")
     * @return          true if the string has a jessionid subtoken, false if not
     */
    private static boolean hasJsessionId(String str, String jsessionIdName)
    {
        // A trailing ";" means no session token, even if one appears earlier. For example,
        // "a.jsp;jsessionid=X;" returns false.
        if (str.endsWith(";"))
            return false;

        // A null or empty name disables detection entirely.
        if (jsessionIdName == null)
            return false;

        if (jsessionIdName.length() == 0)
            return false;

        // Only the first ";" is examined, and it must sit at index 2 or later. Example:
        // "page.jsp;jsessionid=AB12" with name "jsessionid" gives delimIdx 8 and the rest
        // "jsessionid=AB12", so the result is true.
        int delimIdx = str.indexOf (";");
        if (delimIdx > 1)
        {
            String jsessionIdStr = str.substring (delimIdx + 1);
            // The name and "=" are compared case-insensitively, so "JSESSIONID=" also matches the
            // name "jsessionid".
            if (jsessionIdStr.toLowerCase().startsWith ((jsessionIdName + "=").toLowerCase()))
                return true;
            else
                return false;
        }
        else
            return false;
    }

    /**
     * Return the filename prefix of a filename (a filename that contains the
     * jsessionid). The jsession id subtoken always begins with the ";". The
     * prefix ends with the first "=" behind this delimiter.
     * @param str       the filename of which we need to extract the prefix
     * @return          the prefix of the filename
     */
    private static String getJsessionIdHeadFile(String str)
    {
        // Expected input is a string for which hasJsessionId returned true. Example:
        // "page.jsp;jsessionid=AB12" gives "page.jsp;jsessionid=". With no "=" after the ";" the
        // result is the empty string. With no ";" at all, the search for "=" starts at index 0.
        int delimIdx = str.indexOf (";");
        delimIdx = str.indexOf ("=", delimIdx);
        return str.substring (0, delimIdx + 1);
    }

    /**
     * Remove the jsession id subtoken from the passed string.
     * @param str       the string of which we need to remove the jsession id
     * @return          the string without any jsession id
     */
    private static String stripJsessionId(String str)
    {
        // Uses the same trailing ";" and minimum-index rules as hasJsessionId.
        if (str.endsWith(";"))
            return str;

        int delimIdx = str.indexOf (";");
        if (delimIdx > 1)
        {
            String jsessionIdStr = str.substring (delimIdx + 1);
            // Only the literal name "jsessionid", in any case, is recognised here; any other name
            // leaves the string unchanged.
            if (jsessionIdStr.toLowerCase().startsWith ("jsessionid=") == false)
                return str;

            // Everything from the first ";" onward is dropped. For example,
            // "page.jsp;JSESSIONID=AB12" becomes "page.jsp".
            return str.substring (0, delimIdx);
        }
        else
            return str;
    }

    /**
     * Convert the lowest byte of an integer into a two-digit hex string.
     * @param n integer value to be converted
     * @return a hex string representing the lowest byte of the integer
     */
    private static String toHex(int n)
    {
        String result = "";
        // The loop runs once, so only the lowest byte is converted and higher bytes are ignored.
        // Example: 300 (0x12C) gives "2c", and -1 gives "ff". The result is always two lowercase
        // digits.
        for (int i = 0; i < 1; i++)
        {
            result += Integer.toString((n >> 4) & 0xf, 16) + Integer.toString(n & 0xf, 16);
            n >>= 8;
        }
        return result;
    }

    /**
     * Get a test description represented as a String array. Each line of the
     * test description becomes an element of the array.
     * @param testDescription	multiline String representing the testdescription
     * @return 					String array consisting of the lines of the test description
     */
    private static String[] getTestDescriptionArray(String testDescription)
    {
        Vector vec = new Vector();
        // "\r" and "\n" are each a delimiter, so CRLF does not produce an extra line and empty
        // lines are dropped. Lines of only blanks survive as "" after trim. An empty description
        // gives an empty array.
        StringTokenizer tokenizer = new StringTokenizer(testDescription, "\r\n");
        while (tokenizer.hasMoreTokens())
            vec.addElement(tokenizer.nextToken().trim());

        String[] result = new String[vec.size()];
        for (int i = 0; i < vec.size(); i++)
            result[i] = (String)vec.elementAt(i);

        return result;
    }
    /**
     * Adds a basic auth inputfile to the proxy sniffer.
     * This inputfile contains the username and password used for
     * the authentication.
     * The varSourceHandler object is adjusted. So if the basic auth inputfile
     * already exists it is not added.
     *
     * @param cmd The object which holds the VarSourceHandler-Object and which
     * is returned to the caller.
     * @param varSourceHandler the handler to which the inputfile is added
     * @param proxySnifferVarHandler the handler to which the vars are added
     * @throws java.io.IOException
     */
    private void addBasicAuthInputFileToVarHandler(ProxyAdminNetCmd cmd,
                                                  ProxySnifferVarSourceHandler varSourceHandler,
                                                  ProxySnifferVarHandler proxySnifferVarHandler) throws IOException
    {
        ProxySnifferVarSourceTextfile tf[] = varSourceHandler.getVarSourceTextfiles(2);

        boolean basicAuthFileFound = false;
        for (int i = 0; i < tf.length; i++)
        {
            // The file name comparison ignores case, so an existing "BasicAuth.txt" also counts as
            // present.
            if (tf[i].getFilename().equalsIgnoreCase("basicauth.txt"))
            {
                basicAuthFileFound = true;
                break;
            }
        }
        // When the file already exists nothing changes: no variables are added and cmd is not
        // updated.
        if (basicAuthFileFound == false)
        {
            // Add the required Inputfile to the testrunner
            ProxySnifferVarSourceTextfile varSourceTextfile = new ProxySnifferVarSourceTextfile(
                    "basicauth.txt", 2, 1, "~", ";",
                    true, 1);

            // The source is added before the variables because their extractors refer to it by its
            // unique key.
            varSourceHandler.addVarSource(varSourceTextfile);

            // add them to varhandler and return it
            cmd.setVarSourceHandler(varSourceHandler);

            // Column 1 holds the user name and column 2 the password.
            addBasicAuthInputFileVar(proxySnifferVarHandler, varSourceTextfile, "basicAuthUsername", 1);
            addBasicAuthInputFileVar(proxySnifferVarHandler, varSourceTextfile, "basicAuthPassword", 2);

            cmd.setVarHandler(proxySnifferVarHandler);
        }
    }
    /**
     * Adds the given varName as a var which is read from the given column of the inputfile.
     * @param proxySnifferVarHandler
     * @param varSourceTextfile
     * @param varName
     * @param columnNumber
     * @throws java.io.IOException
     */
    private void addBasicAuthInputFileVar(ProxySnifferVarHandler proxySnifferVarHandler,
                                         ProxySnifferVarSourceTextfile varSourceTextfile,
                                         String varName,
                                         int columnNumber) throws IOException
    {
        ProxySnifferVar var = null;
        // Add new variable to testrunner
        try
        {
            // A variable that clashes with an existing one, or whose name is rejected, is skipped
            // silently and gets no extractor from this file.
            var = proxySnifferVarHandler.addVar(new ProxySnifferVar(varSourceTextfile.getFileScope(), varName));
        }
        catch (ProxySnifferVarHandlerDupScopeException dupScopeException)
        {
            return;
        }
        catch (ProxySnifferVarHandlerInvNameException invNameException)
        {
            return;
        }
        catch (ProxySnifferVarHandlerKeywordException keywordException)
        {
            return;
        }

        ProxySnifferVarExtractorInputFile varExtractor = new ProxySnifferVarExtractorInputFile(
                varName,
                varSourceTextfile.getUniqueKey(),
                columnNumber);
        var.addVarExtractor(varExtractor);
    }
    /**
     * Adds a Digest inputfile to the proxy sniffer.
     * This inputfile contains the username and password used for
     * the authentication.
     * The varSourceHandler object is adjusted. So if the Digest inputfile
     * already exists it is not added.
     *
     * @param cmd The object which holds the VarSourceHandler-Object and which
     * is returned to the caller.
     * @param varSourceHandler the handler to which the inputfile is added
     * @param proxySnifferVarHandler the handler to which the vars are added
     * @throws java.io.IOException
     */
    private void addDigestInputFileToVarHandler(ProxyAdminNetCmd cmd,
                                                  ProxySnifferVarSourceHandler varSourceHandler,
                                                  ProxySnifferVarHandler proxySnifferVarHandler) throws IOException
    {
        ProxySnifferVarSourceTextfile tf[] = varSourceHandler.getVarSourceTextfiles(2);

        boolean digestAuthFileFound = false;
        for (int i = 0; i < tf.length; i++)
        {
            // The name comparison ignores case, so any spelling of "digestauth.txt" counts as
            // present.
            if (tf[i].getFilename().equalsIgnoreCase("digestauth.txt"))
            {
                digestAuthFileFound = true;
                break;
            }
        }
        // When the file already exists, neither variables nor cmd are touched.
        if (digestAuthFileFound == false)
        {
            // Add the required Inputfile to the testrunner
            ProxySnifferVarSourceTextfile varSourceTextfile = new ProxySnifferVarSourceTextfile(
                    "digestauth.txt", 2, 1, "~", ";",
                    true, 1);

            // Registered before the variables, since their extractors refer to this source by its
            // unique key.
            varSourceHandler.addVarSource(varSourceTextfile);

            // add them to varhandler and return it
            cmd.setVarSourceHandler(varSourceHandler);

            // Column 1 holds the user name and column 2 the password.
            addDigestInputFileVar(proxySnifferVarHandler, varSourceTextfile, "digestAuthUsername", 1);
            addDigestInputFileVar(proxySnifferVarHandler, varSourceTextfile, "digestAuthPassword", 2);

            cmd.setVarHandler(proxySnifferVarHandler);
        }
    }
    /**
     * Adds the given varName as a var which is read from the given column of the inputfile.
     * @param proxySnifferVarHandler
     * @param varSourceTextfile
     * @param varName
     * @param columnNumber
     * @throws java.io.IOException
     */
    private void addDigestInputFileVar(ProxySnifferVarHandler proxySnifferVarHandler,
                                         ProxySnifferVarSourceTextfile varSourceTextfile,
                                         String varName,
                                         int columnNumber) throws IOException
    {
        ProxySnifferVar var = null;
        // Add new variable to testrunner
        try
        {
            // Duplicate, invalid or keyword names are skipped silently, leaving the variable
            // without this extractor.
            var = proxySnifferVarHandler.addVar(new ProxySnifferVar(varSourceTextfile.getFileScope(), varName));
        }
        catch (ProxySnifferVarHandlerDupScopeException dupScopeException)
        {
            return;
        }
        catch (ProxySnifferVarHandlerInvNameException invNameException)
        {
            return;
        }
        catch (ProxySnifferVarHandlerKeywordException keywordException)
        {
            return;
        }

        ProxySnifferVarExtractorInputFile varExtractor = new ProxySnifferVarExtractorInputFile(
                varName,
                varSourceTextfile.getUniqueKey(),
                columnNumber);
        var.addVarExtractor(varExtractor);
    }
    /**
     * Adds a NTLM-Inputfile to the proxy sniffer.
     * This inputfile contains the domain, username and password used for
     * the authentication.
     * The varSourceHandler object is adjusted. So if the NTLM-Inputfile
     * already exists it is not added.
     *
     * @param cmd The object which holds the VarSourceHandler-Object and which
     * is returned to the caller.
     * @param varSourceHandler the handler to which the inputfile is added
     * @param proxySnifferVarHandler the handler to which the vars are added
     * @throws java.io.IOException
     */
    private void addNtlmInputFileToVarHandler(ProxyAdminNetCmd cmd,
                                                  ProxySnifferVarSourceHandler varSourceHandler,
                                                  ProxySnifferVarHandler proxySnifferVarHandler) throws IOException
    {
        ProxySnifferVarSourceTextfile tf[] = varSourceHandler.getVarSourceTextfiles(2);

        boolean ntlmAuthFileFound = false;
        for (int i = 0; i < tf.length; i++)
        {
            // The name comparison ignores case, so any spelling of "ntlmauth.txt" counts as
            // present.
            if (tf[i].getFilename().equalsIgnoreCase("ntlmauth.txt"))
            {
                ntlmAuthFileFound = true;
                break;
            }
        }
        // When the file already exists, neither variables nor cmd are touched.
        if (ntlmAuthFileFound == false)
        {
            // Add the required Inputfile to the testrunner
            ProxySnifferVarSourceTextfile varSourceTextfile = new ProxySnifferVarSourceTextfile(
                    "ntlmauth.txt", 2, 1, "~", ";",
                    true, 1);

            // Registered before the variables, since their extractors refer to this source by its
            // unique key.
            varSourceHandler.addVarSource(varSourceTextfile);

            // add them to varhandler and return it
            cmd.setVarSourceHandler(varSourceHandler);

            // The column order in the file is domain, user name, password.
            addNtlmInputFileVar(proxySnifferVarHandler, varSourceTextfile, "ntlmDomain", 1);
            addNtlmInputFileVar(proxySnifferVarHandler, varSourceTextfile, "ntlmUsername", 2);
            addNtlmInputFileVar(proxySnifferVarHandler, varSourceTextfile, "ntlmPassword", 3);

            cmd.setVarHandler(proxySnifferVarHandler);
        }
    }
    /**
     * Adds the given varName as a var which is read from the specific columnNumber of the file
     * @param proxySnifferVarHandler
     * @param varSourceTextfile
     * @param varName
     * @param columnNumber
     * @throws java.io.IOException
     */
    private void addNtlmInputFileVar(ProxySnifferVarHandler proxySnifferVarHandler,
                                         ProxySnifferVarSourceTextfile varSourceTextfile,
                                         String varName,
                                         int columnNumber) throws IOException
    {
        ProxySnifferVar var = null;
        // Add new variable to testrunner
        try
        {
            // Duplicate, invalid or keyword names are skipped silently, leaving the variable
            // without this extractor.
            var = proxySnifferVarHandler.addVar(new ProxySnifferVar(varSourceTextfile.getFileScope(), varName));
        }
        catch (ProxySnifferVarHandlerDupScopeException dupScopeException)
        {
            return;
        }
        catch (ProxySnifferVarHandlerInvNameException invNameException)
        {
            return;
        }
        catch (ProxySnifferVarHandlerKeywordException keywordException)
        {
            return;
        }

        ProxySnifferVarExtractorInputFile varExtractor = new ProxySnifferVarExtractorInputFile(
                varName,
                varSourceTextfile.getUniqueKey(),
                columnNumber);
        var.addVarExtractor(varExtractor);
    }
    /**
     * Adds a PKCS12 (Cert & Key) inputfile to the proxy sniffer.
     * This inputfile points to the Keystore identified by the full qualified
     * Filename and a password.
     * The varSourceHandler object is adjusted. So if the PKCS12-Inputfile
     * already exists it is not added.
     *
     * @param cmd The object which holds the VarSourceHandler-Object and which
     * is returned to the caller.
     * @param varSourceHandler the handler to which the inputfile is added
     * @param proxySnifferVarHandler the handler to which the vars are added
     * @throws java.io.IOException
     */
    private void addPkcs12InputFileToVarHandler(ProxyAdminNetCmd cmd,
                                                  ProxySnifferVarSourceHandler varSourceHandler,
                                                  ProxySnifferVarHandler proxySnifferVarHandler) throws IOException
    {
        ProxySnifferVarSourceTextfile tf[] = varSourceHandler.getVarSourceTextfiles(2);

        boolean pkcs12AuthFileFound = false;
        for (int i = 0; i < tf.length; i++)
        {
            // The name comparison ignores case, so any spelling of "pkcs12auth.txt" counts as
            // present.
            if (tf[i].getFilename().equalsIgnoreCase("pkcs12auth.txt"))
            {
                pkcs12AuthFileFound = true;
                break;
            }
        }
        // When the file already exists, neither variables nor cmd are touched.
        if (pkcs12AuthFileFound == false)
        {
            // Add the required Inputfile to the testrunner
            ProxySnifferVarSourceTextfile varSourceTextfile = new ProxySnifferVarSourceTextfile(
                    "pkcs12auth.txt", 2, 1, "~", ";",
                    true, 2);

            // Registered before the variables, since their extractors refer to this source by its
            // unique key.
            varSourceHandler.addVarSource(varSourceTextfile);

            // add them to varhandler and return it
            cmd.setVarSourceHandler(varSourceHandler);

            // Column 1 holds the keystore file name and column 2 its password.
            addClientCertInputFileVar(proxySnifferVarHandler, varSourceTextfile, "pkcs12Filename", 1);
            addClientCertInputFileVar(proxySnifferVarHandler, varSourceTextfile, "pkcs12Password", 2);

            cmd.setVarHandler(proxySnifferVarHandler);
        }
    }

	/**
	 * Builds Java code fragments for a generated load test program and edits the variable and variable
	 * source handlers those fragments draw on.
	 */
	/**
	 * Removes the variables "pkcs12Filename" and "pkcs12Password" and the PKCS#12 input file
	 * "pkcs12auth.txt" as a variable source from proxySnifferVarSourceHandler.
	 * 
	 * */
	private void removePkcs12InputFileFromVarHandler(ProxyAdminNetCmd proxyAdminNetCmd, ProxySnifferVarSourceHandler proxySnifferVarSourceHandler, ProxySnifferVarHandler proxySnifferVarHandler) throws IOException
	{
		int i;
		
		// Both variables are removed before cleanup runs, so the cleanup and the search below see
		// the handler without them.
		proxySnifferVarHandler.removeVar( "pkcs12Filename" );
		proxySnifferVarHandler.removeVar( "pkcs12Password" );
		
		// cleanup var sources
		proxySnifferVarSourceHandler.cleanup( proxySnifferVarHandler );
		
		// remove pkcs12auth.txt variable source
		boolean fileFound = false;
		ProxySnifferVarSourceTextfile[] varSourceTextfiles = proxySnifferVarSourceHandler.getVarSourceTextfiles( 2 );
		for ( i=0; i<varSourceTextfiles.length; i++ )
		{
			if ( varSourceTextfiles[i].getFilename().equalsIgnoreCase("pkcs12auth.txt") )
			{
				fileFound = true;
				break;
			}
		}
		
		// The loop leaves i at the match only on break. Without a match i equals the array length,
		// so this guard keeps removeVarSource from indexing past the end.
		if ( fileFound )
		{
			// remove this variable source
			proxySnifferVarSourceHandler.removeVarSource( varSourceTextfiles[i] );
			
			// fix var extractors with new index
			proxySnifferVarHandler.cleanupVarExtractors( proxySnifferVarSourceHandler );
		}
		
		
		// store this modified data in ProxyAdminNetCmd class
		proxyAdminNetCmd.setVarSourceHandler( proxySnifferVarSourceHandler );
		// Both handlers are stored back even when no matching file was found, since the variables
		// were removed in any case.
		proxyAdminNetCmd.setVarHandler( proxySnifferVarHandler );
	}
	
	
	/**
	 * Inserts a new Client Certificate input file as a variable source to proxySnifferVarSourceHandler
	 * and creates a variable "dpClientCertFilename" to specify the used certificate (filename) for this thread.
	 * 
	 * */
	private void addDPClientCertInputFileToVarHandler(ProxyAdminNetCmd proxyAdminNetCmd, ProxySnifferVarSourceHandler proxySnifferVarSourceHandler, ProxySnifferVarHandler proxySnifferVarHandler) throws IOException
	{
		ProxySnifferVarSourceTextfile proxySnifferVarSourceTextfile;
		int i;
				
		// check if dpClientCertFilename textfile already exists
		boolean dpClientCertFilenameFound = false;
		ProxySnifferVarSourceTextfile[] varSourceTextfiles = proxySnifferVarSourceHandler.getVarSourceTextfiles( 2 );
		// Matching ignores case, so "DPCLIENTCERTS.TXT" also counts as present and no second
		// source is added.
		for ( i=0; i<varSourceTextfiles.length; i++ )
		{
			if ( varSourceTextfiles[i].getFilename().equalsIgnoreCase("dpClientCerts.txt") )
			{
				dpClientCertFilenameFound = true;
				break;
			}
		}
		
		// When dpClientCerts.txt is already a source, nothing is changed and nothing is stored
		// back, even if the dpClientCertFilename variable itself is absent.
		if ( !dpClientCertFilenameFound )
		{
			// add new textfile as variable source
			proxySnifferVarSourceTextfile = new ProxySnifferVarSourceTextfile( "dpClientCerts.txt", 2, 1, "~", ";", true, 2 );
			proxySnifferVarSourceHandler.addVarSource( proxySnifferVarSourceTextfile );
			proxyAdminNetCmd.setVarSourceHandler( proxySnifferVarSourceHandler );
			
			// add new variable dpClientCertFilename and extractor
			final String varName = "dpClientCertFilename";
			final int textfileExtractorIndex = 1;
			addClientCertInputFileVar( proxySnifferVarHandler, proxySnifferVarSourceTextfile, varName, textfileExtractorIndex );
			
			// save required changes to ProxyAdminNetCmd 
			proxyAdminNetCmd.setVarHandler( proxySnifferVarHandler );
		}
	}
	
	
	/**
	 * Removes the Client Certificate input file as a variable source from proxySnifferVarSourceHandler
	 * and the variable "dpClientCertFilename" from proxySnifferVarHandler.
	 * 
	 * */
	private void removeDPClientCertInputFileFromVarHandler(ProxyAdminNetCmd proxyAdminNetCmd, ProxySnifferVarSourceHandler proxySnifferVarSourceHandler, ProxySnifferVarHandler proxySnifferVarHandler) throws IOException
	{
		int i;
		
		proxySnifferVarHandler.removeVar( "dpClientCertFilename" );
		
		// cleanup var sources
		proxySnifferVarSourceHandler.cleanup( proxySnifferVarHandler );
		
		// remove dpClientCerts.txt variable source
		boolean fileFound = false;
		ProxySnifferVarSourceTextfile[] varSourceTextfiles = proxySnifferVarSourceHandler.getVarSourceTextfiles( 2 );
		for ( i=0; i<varSourceTextfiles.length; i++ )
		{
			if ( varSourceTextfiles[i].getFilename().equalsIgnoreCase("dpClientCerts.txt") )
			{
				fileFound = true;
				break;
			}
		}
		
		if ( fileFound )
		{
			// remove this variable source
			proxySnifferVarSourceHandler.removeVarSource( varSourceTextfiles[i] );
			
			// fix var extractors with new index
			proxySnifferVarHandler.cleanupVarExtractors( proxySnifferVarSourceHandler );
		}
		
		// store this modified data in ProxyAdminNetCmd class
		proxyAdminNetCmd.setVarSourceHandler( proxySnifferVarSourceHandler );
		proxyAdminNetCmd.setVarHandler( proxySnifferVarHandler );
	}
	
	
	/**
	 * Creates a new variable and an extractor ProxySnifferVarExtractorInputFile required to get the
	 * Client Certificate filename from the text file.
	 * 
	 * @param proxySnifferVarHandler The variable handler.
	 * @param proxySnifferVarSourceTextfile The added text file.
	 * @param varName The variable name to be created (e.g. "pkcs12Filename").
	 * @param textfileExtractorIndex The extractor index to be created (e.g. "2" for extractor "pkcs12Filename[2]").
	 * 
	 * */
	private static void addClientCertInputFileVar(ProxySnifferVarHandler proxySnifferVarHandler, ProxySnifferVarSourceTextfile proxySnifferVarSourceTextfile, String varName, int textfileExtractorIndex) throws IOException
	{
		ProxySnifferVar proxySnifferVarFilename = null;
		
		try
		{
			// A duplicate, invalid or keyword name ends the method silently. No variable is added,
			// no extractor is attached, and the caller is not told.
			proxySnifferVarFilename = proxySnifferVarHandler.addVar( new ProxySnifferVar(proxySnifferVarSourceTextfile.getFileScope(), varName) );
		}
		catch ( ProxySnifferVarHandlerDupScopeException e )
		{
			return;
		}
		catch ( ProxySnifferVarHandlerInvNameException e )
		{
			return;
		}
		catch ( ProxySnifferVarHandlerKeywordException e )
		{
			return;
		}
		
		// Reached only when addVar returned a variable. The extractor is tied to the text file
		// through its unique key, not its filename.
		proxySnifferVarFilename.addVarExtractor( new ProxySnifferVarExtractorInputFile(varName, proxySnifferVarSourceTextfile.getUniqueKey(), textfileExtractorIndex) );
	}
	
	
	
	/**
	 * Returns the Java code of the global initial value.
	 * 
	 * */
	private String getGlobalInitialValue(ProxySnifferVar proxySnifferVar)
	{
		String s = "null";
		
		// Type 2 has no case here, so a global variable of that type falls back to the Java
		// literal null, as does any unlisted type.
		switch ( proxySnifferVar.getInitialValueType() )
		{
			case 1:
				// The converted text is wrapped in quotes so the generated code holds a string
				// literal.
				s = "\"" + StringToJava.convert( proxySnifferVar.getInitialValueText()) + "\"";
			break;
			case 3:
				s = "\"0\"";
			break;
			case 5:
				// The leading "" + turns the generated long into a String, like the quoted cases.
				s = "\"\" + System.currentTimeMillis()";
			break;
			case 6:
				s = "Lib.getLocalHostName()";
			break;
			case 7:
				s = "Lib.getLocalHostIpAddress()";
			break;
			case 8:
				// The day offset is emitted as a bare number, while the format and time zone
				// become quoted string arguments.
				s = "Lib.getFormattedCurrentDateAndTime(\"" + StringToJava.convert( proxySnifferVar.getDateAndTimeFormat() ) + "\", " + proxySnifferVar.getDateAndTimeDayOffset() + ", \"" + proxySnifferVar.getDateAndTimeTimeZone() + "\")";
			break;
			case 9:
			{
				String booleanFillLeadingZeros = "false";
				if ( proxySnifferVar.getRandomNumberFillLeadingZeros() )
				{
					booleanFillLeadingZeros = "true";
				}
				// The "l" suffix makes both bounds long literals in the generated code. For
				// example, range 1 to 999 without zero fill gives
				// Lib.getNaturalRandomNumberInRangeAsString(1l, 999l, false).
				s = "Lib.getNaturalRandomNumberInRangeAsString(" + proxySnifferVar.getRandomNumberStartRange() + "l, " + proxySnifferVar.getRandomNumberEndRange() + "l, " + booleanFillLeadingZeros + ")";
			}
			break;
			case 10:
				s = "System.getProperty(\"" + StringToJava.convert(proxySnifferVar.getSystemPropertyKey()) + "\", \"" + StringToJava.convert(proxySnifferVar.getSystemPropertyKeyDefaultValue()) + "\")";
			break;
		}
		
		return s;
	}
	
	
	/**
	 * Returns the Java code of the user initial value.
	 * 
	 * */
	private String getUserInitialValue(ProxySnifferVar proxySnifferVar)
	{
		String s = "null";
		
		// Types 2 and 3 both yield the string "0" here. Any type not listed yields the Java
		// literal null.
		switch ( proxySnifferVar.getInitialValueType() )
		{
			case 1:
				s = "\"" + StringToJava.convert( proxySnifferVar.getInitialValueText()) + "\"";
			break;
			case 2:
				s = "\"0\"";
			break;
			case 3:
				s = "\"0\"";
			break;
			case 5:
				s = "\"\" + System.currentTimeMillis()";
			break;
			case 6:
				s = "Lib.getLocalHostName()";
			break;
			case 7:
				s = "Lib.getLocalHostIpAddress()";
			break;
			case 8:
				s = "Lib.getFormattedCurrentDateAndTime(\"" + StringToJava.convert( proxySnifferVar.getDateAndTimeFormat() ) + "\", " + proxySnifferVar.getDateAndTimeDayOffset() + ", \"" + proxySnifferVar.getDateAndTimeTimeZone() + "\")";
			break;
			case 9:
			{
				String booleanFillLeadingZeros = "false";
				if ( proxySnifferVar.getRandomNumberFillLeadingZeros() )
				{
					booleanFillLeadingZeros = "true";
				}
				s = "Lib.getNaturalRandomNumberInRangeAsString(" + proxySnifferVar.getRandomNumberStartRange() + "l, " + proxySnifferVar.getRandomNumberEndRange() + "l, " + booleanFillLeadingZeros + ")";
			}
			break;
			case 10:
				s = "System.getProperty(\"" + StringToJava.convert(proxySnifferVar.getSystemPropertyKey()) + "\", \"" + StringToJava.convert(proxySnifferVar.getSystemPropertyKeyDefaultValue()) + "\")";
			break;
		}
		
		return s;
	}
	
	
	/**
	 * Returns the Java code of the loop initial value.
	 * 
	 * */
	private String getLoopInitialValue(ProxySnifferVar proxySnifferVar)
	{
		String s = "null";
		
		// Type 3 has no case here and gives null. Type 2 yields the thread number as a string.
		switch ( proxySnifferVar.getInitialValueType() )
		{
			case 1:
				s = "\"" + StringToJava.convert( proxySnifferVar.getInitialValueText()) + "\"";
			break;
			case 2:
				s = "\"\" + threadNumber";
			break;
			case 5:
				s = "\"\" + System.currentTimeMillis()";
			break;
			case 6:
				s = "Lib.getLocalHostName()";
			break;
			case 7:
				s = "Lib.getLocalHostIpAddress()";
			break;
			case 8:
				s = "Lib.getFormattedCurrentDateAndTime(\"" + StringToJava.convert( proxySnifferVar.getDateAndTimeFormat() ) + "\", " + proxySnifferVar.getDateAndTimeDayOffset() + ", \"" + proxySnifferVar.getDateAndTimeTimeZone() + "\")";
			break;
			case 9:
			{
				String booleanFillLeadingZeros = "false";
				if ( proxySnifferVar.getRandomNumberFillLeadingZeros() )
				{
					booleanFillLeadingZeros = "true";
				}
				s = "Lib.getNaturalRandomNumberInRangeAsString(" + proxySnifferVar.getRandomNumberStartRange() + "l, " + proxySnifferVar.getRandomNumberEndRange() + "l, " + booleanFillLeadingZeros + ")";
			}
			break;
			case 10:
				s = "System.getProperty(\"" + StringToJava.convert(proxySnifferVar.getSystemPropertyKey()) + "\", \"" + StringToJava.convert(proxySnifferVar.getSystemPropertyKeyDefaultValue()) + "\")";
			break;
		}
		
		return s;
	}
	
	
	/**
	 * Returns the Java code of the inner loop initial value.
	 * 
	 * */
	private String getInnerLoopInitialValue(ProxySnifferVar proxySnifferVar, String loopVarName)
	{
		String s = "null";
		
		// Only the inner loop form handles type 4. Types 6 and 7 have no case here and give null.
		switch ( proxySnifferVar.getInitialValueType() )
		{
			case 1:
				s = "\"" + StringToJava.convert( proxySnifferVar.getInitialValueText()) + "\"";
			break;
			case 2:
				s = "\"\" + threadNumber";
			break;
			case 4:
				// loopVarName goes into the generated code as is, so it must name a variable
				// visible where this expression is placed.
				s = "\"\" + " + loopVarName;
			break;
			case 5:
				s = "\"\" + System.currentTimeMillis()";
			break;
			case 8:
				s = "Lib.getFormattedCurrentDateAndTime(\"" + StringToJava.convert( proxySnifferVar.getDateAndTimeFormat() ) + "\", " + proxySnifferVar.getDateAndTimeDayOffset() + ", \"" + proxySnifferVar.getDateAndTimeTimeZone() + "\")";
			break;
			case 9:
			{
				String booleanFillLeadingZeros = "false";
				if ( proxySnifferVar.getRandomNumberFillLeadingZeros() )
				{
					booleanFillLeadingZeros = "true";
				}
				s = "Lib.getNaturalRandomNumberInRangeAsString(" + proxySnifferVar.getRandomNumberStartRange() + "l, " + proxySnifferVar.getRandomNumberEndRange() + "l, " + booleanFillLeadingZeros + ")";
			}
			break;
			case 10:
				s = "System.getProperty(\"" + StringToJava.convert(proxySnifferVar.getSystemPropertyKey()) + "\", \"" + StringToJava.convert(proxySnifferVar.getSystemPropertyKeyDefaultValue()) + "\")";
			break;
		}
		
		return s;
	}
	
	
	/**
	 * Returns the object name of the load test plugin.
	 * 
	 * @param proxySnifferVarSourceLoadtestPlugin The load test plugin variable source.
	 * 
	 * */
	private static String getLoadTestPluginObjectName(ProxySnifferVarSourceLoadtestPlugin proxySnifferVarSourceLoadtestPlugin)
	{
		String instanceNamePluginNr;
		
		// create new plugin object name
		instanceNamePluginNr = "" + proxySnifferVarSourceLoadtestPlugin.getPluginNr();
		// Pads the plugin number with leading zeros to at least four digits. For example, 7 gives
		// "plugin0007", while 12345 stays "plugin12345".
		while( instanceNamePluginNr.length() < 4 )
		{
			instanceNamePluginNr = "0" + instanceNamePluginNr;
		}
		
		return "plugin" + instanceNamePluginNr;
	}
	
	
	/**
	 * Convert variable before usage.
	 * 
	 * @param varName Variable name (Java code).
	 * @param valueAction Value action: 0 = none, 1 = URL encode, 2 = URL decode.
	 * @param charEncoding The char encoding to be used or null.
	 * 
	 * */
	private static String generateVarCodeForValueAction(String varName, int valueAction, String charEncoding)
	{
		String varCode = "";
		
		switch ( valueAction )
		{
			case 0:
				varCode = varName;
			break;
			
			case 1:
				// Without a char encoding, the one-argument call is generated, which uses the
				// platform default encoding.
				if ( charEncoding == null )
				{
					varCode = "java.net.URLEncoder.encode(" + varName + ")";
				}
				else
				{
					varCode = "java.net.URLEncoder.encode(" + varName + ", \"" + charEncoding + "\")";
				}
			break;
			
			case 2:
				if ( charEncoding == null )
				{
					varCode = "java.net.URLDecoder.decode(" + varName + ")";
				}
				else
				{
					varCode = "java.net.URLDecoder.decode(" + varName + ", \"" + charEncoding + "\")";
				}
			break;
			
			// An unknown action does not throw. Its marker text is placed into the generated code
			// instead. For comparison, action 1 with "UTF-8" on v gives
			// java.net.URLEncoder.encode(v, "UTF-8").
			default:
				varCode = " *** internal error: invalid value action for var " + varName + " ***";
			break;
		}
		
		return varCode;
	}
	
	
	/** Analyzes the displayListCache for parallel executed URLs.
	 * 
	 * @param displayListCache The cache with the display list items.
	 * */
	public static boolean containsParallelExecutedURLs(DisplayListCache displayListCache)
	{
		int i;
		ProxyDataRecord proxyDataRecord;
		
		DisplayListCacheItem[] tabs = displayListCache.getItemList();
		// Returns at the first match, and an empty list gives false. A record counts only if it
		// has data type 10, both a request and a response, and the parallel flag set on its
		// request.
		for ( i=0; i<tabs.length; i++ )
		{
			proxyDataRecord = tabs[i].getProxyDataRecord();
			
			// search for a HTTP record that is executed in a parallel thread
			if ( (proxyDataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA) && proxyDataRecord.hasHttpRequest() && proxyDataRecord.hasHttpResponse() && (proxyDataRecord.getHttpRequest().getExecuteAsParallelThread()) )
			{
				return true;
			}
		}
		
		return false;
	}
	
	
	
	/**
	 * Emits one method per page, named writeHttpAsyncResponseTabOutput_ plus pageNr, with one
	 * block per tab in vector order. With no tabs the generated method just returns true.
	 */
	private void writeHttpAsyncResponseTab(Vector<Tab> tabs, PrintWriter pw, int pageNr)
	{
		pw.println("\t");
		pw.println("\t");
		pw.println("\tprivate boolean writeHttpAsyncResponseTabOutput_" + pageNr + " (LoadtestPluginContext loopPluginContext, int lastThreadStepInMainThread ) throws Exception");
		pw.println("\t{");
		
		int tabNr;
		for (tabNr=0; tabNr<tabs.size(); tabNr++)
		{
			// Each block takes the next thread step. A -1 in the generated code ends the checks
			// for this page early and still returns true.
			pw.println("\t\tthreadStep = pageThreadHandler.getNextThreadStep();");
			pw.println("\t\tif (threadStep == -1)");
			pw.println("\t\t{");
			pw.println("\t\t\tlog(\"[\" + threadStep + \"] asynch request not executed - loop aborted by checking the result of previous request\");");
			pw.println("\t\t\tthreadStep = lastThreadStepInMainThread;\t\t// restore last executed thread step");
			pw.println("\t\t\treturn true;");
			pw.println("\t\t}");
			pw.println("\t\ttestURL = pageThreadHandler.getHttpTestURL(threadStep);");
			pw.println("\t\tlog(\"[\" + threadStep + \"] check response of asynch request \" + testURL.getRequestInfoText() + \" ...\");");
			pw.println(tabs.elementAt(tabNr).getAndClearMemory());
			pw.println("\t\t");
		}
		pw.println("\t\treturn true;\t\t// end of asynch response checks for this page");
		pw.println("\t}");
	}
} // CreateLoadtestProgram