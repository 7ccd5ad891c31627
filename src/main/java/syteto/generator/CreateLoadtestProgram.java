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
        case 10:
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
        case 2:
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
      if (proxyDataRecord.getDataType() == 2) { // next page break
        break;
      }
      if (proxyDataRecord.getDataType() == 10) {
        if (proxyDataRecord.hasHttpRequest() && proxyDataRecord.hasHttpResponse()) {
          urlCount++;
        }
      }
    } // for i
    return urlCount;
  } // countUrlsOfPage


} // CreateLoadtestProgram
