package syteto.utils;

import com.thoughtworks.xstream.XStream;
import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.checkurl.CheckUrlResult;
import syteto.webadmininterface.WebAdminServiceClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.StringTokenizer;

public class PrxJob {
    /* Java call return status
    */
    private String STATUS_FILE_NAME = "PRXSTAT";
    private boolean returnPositiveStatusCode = false;
    private boolean writeStatusFile = false;
    private boolean isCalledFromJava = false;
    /**
     * Starts as -101 (ERR_INTERNAL) so a Java caller sees an internal error if no exit was
     * recorded.
     */
    private int javaCallExitStatus = -101; // Used in Java call mode to store instead of System.exit(...)

  private ExecAgentConnectDataList getExecAgentConnectDataList(WebAdminServiceClient wAdminClient) {
    ExecAgentConnectDataList retList = null;
    try
    {
      retList = wAdminClient.getExecAgentConnectDataList();
    }
    catch (IOException ex)
    {
      doExit(-100);
      doExit(-101);
      retList = null;
    }
    return retList;
  }

  private ExecAgentConnectDataItem getExecAgentItem(WebAdminServiceClient wAdminClient, String description) {
    ExecAgentConnectDataItem item = null;
    try {
      ExecAgentConnectDataItem[] itemList = wAdminClient.getExecAgentConnectDataList().
          getDataItemList();
      for (int i = 0; i < itemList.length; ++i)
        if (itemList[i].getDescription().compareTo(description) == 0) {
          item = itemList[i];
          break;
        }
      // An unknown description ends with -96 (ERR_INVALID_EXEC_AGENT_NAME).
      if (item == null)
        doExit(-96);
    }
    catch (IOException e) {
      doExit(-100);
      doExit(-101);
    }
    return item;
  }

  private ExecAgentConnectDataItem getExecAgentItem(WebAdminServiceClient wAdminClient, long id) {
    ExecAgentConnectDataItem item = null;
    try {
      ExecAgentConnectDataItem[] itemList = wAdminClient.getExecAgentConnectDataList().
          getDataItemList();
      for (int i = 0; i < itemList.length; ++i)
        if (itemList[i].getId() == id) {
          item = itemList[i];
          break;
        }
      if (item == null)
        doExit(-101);
    }
    catch (IOException e) {
      doExit(-100);
      doExit(-101);
    }
    return item;
  }

  private ExecAgentClusterData getClusterData(WebAdminServiceClient wAdminClient, String clusterName) {
    ExecAgentClusterData clusterItem = null;
    try {
      ExecAgentClusterData[] clusterList = wAdminClient.getExecAgentClusterList().
          getClusters();
      for (int i = 0; i < clusterList.length; ++i)
          if (clusterList[i].getClusterName().compareTo(clusterName) == 0) {
          clusterItem = clusterList[i];
          break;
        }
      // An unknown cluster name ends with -97 (ERR_INVALID_CLUSTER_NAME).
      if (clusterItem == null)
        doExit(-97);
    }
    catch (IOException e) {
      doExit(-100);
      doExit(-101);
    }
    return clusterItem;
  }

  private static boolean fileExists(String fname) {
    return  (new File(fname)).exists();
  }

  private static String getFullFileName(String fname) {
    return  (new File(fname)).getAbsolutePath();
  }
  
  private static String getFileName(String fname) {
    return (new File(fname)).getName();
  }
  
  private static String getFileNameWithNoExtension(String fname) {
    String name = getFileName(fname);
    StringTokenizer st = new StringTokenizer(name, ".");
    // Keeps the text before the first dot, e.g. "test.v2.zip" gives "test". A name made only of
    // dots has no token and nextToken throws.
    return st.nextToken();
  }

  private static boolean isValidLoadTestFileExtension(String fname) {
    // Case-sensitive, so "TEST.ZIP" is rejected.
    return fname.endsWith(".zip")
        || fname.endsWith(".class");
  }

  private void writeBinaryFile(String filename, byte[] content) {
    if (content == null)
      doExit(-101);
    try {
      FileOutputStream fos = new FileOutputStream(filename);
      fos.write(content);
      fos.close();
    }
    catch (IOException ex) {
      doExit(-90);
      doExit(-101);
    }
  }
  
  private byte[] getClassCode(String className) {
    byte[] byteArray = null;
    try {
      File file = new File(className);
      int len = (int) file.length();
      byteArray = new byte[len];
      BufferedInputStream br = new BufferedInputStream(new FileInputStream(file));

      int offset = 0;
      int readed = 0;
      int need2read = len;
      // Loops because one read may return fewer bytes than asked; it stops at the expected length
      // or at end of stream. For an empty file the requested length is 0, so offset equals 0 and
      // the loop stops at once.
      while( (readed = br.read(byteArray, offset, need2read-offset)) != -1 ) {
        offset += readed;
        if( offset == need2read )
          break;
      }
      br.close();
    }
    catch (IOException ex) {
      doExit(-94);
      doExit(-101);
      byteArray = null;
    }
    return byteArray;
  }

  /**
   * Never returns normally: it either ends the JVM or throws, so callers rely on it to stop their
   * own flow.
   */
  private void doExit(int status) {
    // Process return status
    if (returnPositiveStatusCode && status < 0) {
      // Status values are negative by convention;
      // optionally report them as positive values.
      status *= -1;
    }
    // Writes the status after any sign flip, so -94 is written as 94 when positive codes are
    // requested. The relative name resolves against the working directory.
    if (writeStatusFile) {
      try {
        PrintWriter writer = new PrintWriter(new FileWriter(STATUS_FILE_NAME));
        writer.print("" + status);
        writer.flush();
        writer.close();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (!isCalledFromJava) {
      System.exit(status);
    }
    else {
      javaCallExitStatus = status;
      // An Error rather than an Exception, so the catch (IOException) and catch (Exception) blocks
      // in this class do not swallow it and the stored status reaches the Java caller.
      throw new Error("PrxJob call done");
    }
  }
  
  private void doExit(int status, CheckUrlResult result){
    try
    {
      // The code and its name are set before serializing, so the XML carries the same status the
      // process ends with.
      result.setExitCode(status, exitCodeToString(status));
      XStream xs = new XStream();
      xs.alias("checkUrlResult", Class.forName("syteto.execagent.checkurl.CheckUrlResult"));
      xs.alias("urlCall", Class.forName("syteto.execagent.checkurl.CheckUrlCallResult"));
      OutputStreamWriter osw = new OutputStreamWriter(System.out, "UTF-8");
      // XStream writes only the element tree, so the declaration is written first to match the
      // UTF-8 writer.
      osw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
      xs.toXML(result, osw);
      // Flushed but not closed, so System.out stays open for later output.
      osw.flush();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      doExit(-101);
    }
    // Ends with the same status that was written into the XML.
    doExit(status);
  }
  
  private static String exitCodeToString(int status) {
    String retValue = null;
    switch(status) {
      case 0:
        retValue = "SUCCESS";
        break;
      case -1:
        retValue = "FAILED";
        break;
      case -100:
        retValue = "ERR_STAT_NO_LOCAL_WEB_ADMIN_PROCESS";
        break;
      case -99:
        retValue = "ERR_STAT_NO_LOCAL_JOB_CONTROLLER_PROCESS";
        break;
      case -110:
        retValue = "ERR_URL_CALL_FAILED";
        break;
      case -111:
        retValue = "ERR_WRONG_HTTP_STATUS_CODE";
        break;
      case -112:
        retValue = "ERR_WRONG_HTTP_RESPONSE_HEADER";
        break;
      case -113:
        retValue = "ERR_WRONG_RESPONSE_CONTENT";
        break;
      case -101 :
        retValue = "ERR_INTERNAL";
        break;
      case -102 :
        retValue = "ERR_INVALID_COMMAND";
        break;
      case -103 :
        retValue = "ERR_INVALID_ARGUMENT";
        break;
      case -104 :
        retValue = "ERR_INVALID_ARGUMENT_VALUE";
        break;
      case -105 :
        retValue = "ERR_ARGUMENT_VALUE_MISSING";
        break;
      case -98:
        retValue = "ERR_REQUIRED_ARGUMENT_MISSING";
        break;
      case -97:
        retValue = "ERR_INVALID_CLUSTER_NAME";
        break;
      case -96:
        retValue = "ERR_INVALID_EXEC_AGENT_NAME";
        break;
      
      case -95:
        retValue = "ERR_EXEC_AGENT_NOT_REACHABLE";
        break;
      case -94:
        retValue = "ERR_FILE_NOT_FOUND";
        break;
      case -93:
        retValue = "ERR_INVALID_FILE_EXTENSION";
        break;
      case -92:
        retValue = "ERR_INVALID_JOB_ID";
        break;
      case -91:
        retValue = "ERR_WRONG_JOB_STATE";
        break;
      
      case -90:
        retValue = "ERR_WRITE_FILE";
        break;
      case -89:
        retValue = "ERR_NO_JOB_OUTPUT_FILE";
        break;
      case -88:
        retValue = "ERR_INSUFFICIENT_LICENSE";
        break;
      case -87:
        retValue = "ERR_REMOTE_EXECUTION_FAILED";
        break;
      case -86:
        retValue = "ERR_TIMEOUT_EXPIRED";
        break;
      case -85:
        retValue = "ERR_PROCEDURE_FAILED";
        break;
      case -84:
        retValue = "ERR_PROCEDURE_PARTIALLY_FAILED";
        break;
     
      // Any code not listed is reported as "???".
      default :
        retValue = "???";
        break;
    }
    return retValue;
  }
}
