package syteto.utils;

import syteto.execagent.ExecAgentFailureInfoList;
import syteto.execagent.ExecAgentFailureInfoListEntry;
import syteto.execagent.ExecAgentJobJavaMemoryUsage;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.execagent.ExecAgentResponseTimeQuantaSet;
import syteto.proxysniffer.ObjectTransfer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * server side implementation of a remote agent for a running load test:
 * <PRE>
 *    *** read performance data
 *        client 1. send cmd: CMD_GET_PERFORMANCE_SNAPSHOT (1)
 *               2. send bool: data includes 'current' executed urls of load test users
 *               3. send bool: data includes java memory usage
 *        server 1. send 'ExecAgentPerformanceData'-data
 *    *** abort load test
 *        client 1. send cmd: CMD_ABORT_LOADTEST (2)
 *               2. send long: timeOffset (msec) of event
 *        server 1. -
 *    *** get performance data records
 *        client 1. send cmd: CMD_GET_PERFORMANCE_DATA_RECORDS (4)
 *               2. send boolean: include 'mouse-action-delay'-time(s)
 *               3. send boolean: include request info
 *               4. send boolean: include response info
 *               5. send boolean: include failure info
 *        server 1. send int: number of records
 *               2. per record send PerformanceDataRecord
 *    *** get step info snapshot of running threads
 *        client 1. send cmd: CMD_GET_THREAD_STEP_SNAPSHOT (5)
 *        server 1. send int: size of array
 *               2. send int: array of thread execution steps
 *               3. send int: number of users not in index range
 *    *** get data record range
 *        client 1. send cmd: CMD_GET_SELECTED_DATA_RECORDS (6)
 *               2. send int: start record number
 *               3. send int: end record number
 *               4. send boolean: include 'mouse-action-delay'-time(s)
 *               5. send boolean: include request info
 *               6. send boolean: include response info
 *               7. send boolean: include failure info
 *        server 1. per record send PerformanceDataRecord
 *    *** add a real time comment
 *        client 1. send cmd: CMD_ADD_REAL_TIME_COMMENT (7)
 *               2. send long: timer offset (msec) (-1 = get offset from current time)
 *               3. send object_text: comment text
 *        server 1. send boolean: successfully commented
 *    *** get cumulated traffic size
 *        client 1. send cmd: CMD_GET_CUMULATED_TRAFFIC (8)
 *        server 1. send long: cumulated bytes
 *    *** abort load test and add description
 *        client 1. send cmd: CMD_ABORT_LOADTEST_WITH_MESSAGE (9)
 *               2. send string: message
 *        server 1. -
 *    *** increase error snapshots memory
 *        client 1. send cmd: CMD_INCREASE_ERROR_SNAPSHOT_MEMORY (10)
 *               2. send int: delta size (megabytes)
 *        server 1. send boolean: increase was done
 *    *** get thread counts of response time quanta
 *        client 1. send cmd: CMD_GET_RESPONSE_TIME_QUANTA_SET (11)
 *               2. send int: number of elements in quanta list
 *               3. send int[]: single elements, quanta list
 *               4. send int: calculate delta from last x minutes (-1 = all)
 *               5. send int: min samples of a quantum
 *               6. send int: error quota in percent
 *        server 1. send ExecAgentResponseTimeQuantaSet object
 *    *** change number of simulated users
 *        client 1. send cmd: CMD_CHANGE_NUMBER_OF_SIMULATED_USERS (12)
 *               2. send long: timer offset (msec) (-1 = current time)
 *               3. send int: target number
 *               4. send long: ramp up/down duration (msec)
 *        server 1. send int: result code
 *    *** user-Runlevel hold/release(continue) on target run level
 *        client 1. send cmd: CMD_SET_LOADTEST_SUSPEND (13)
 *               2. send long: timer offset (msec) (-1 = current time)
 *               3. send boolean: hold user runlevel flag
 *               4. send int: target runlevel
 *        server 1. send boolean: fct processed
 *    *** get user-Runlevel hold/release state
 *        client 1. send cmd: CMD_GET_LOADTEST_SUSPEND (14)
 *        server 1. send boolean: user-runlevel currently hold
 *    *** change planned test duration
 *        client 1. send cmd: CMD_CHANGE_PLANNED_TEST_DURATION (15)
 *               2. send long: timer offset (msec) (-1 = current time)
 *               3. send int: target planned duration (minutes)
 *        server 1. send boolean: fct processed
 *    *** get compiled version as string
 *        client 1. send cmd: CMD_GET_COMPILED_PRODUCT_VERSION (16)
 *        server 1. send object_text: version
 *    *** get list of real time user input fields
 *        client 1. send cmd: CMD_GET_REAL_TIME_USER_INPUT_FIELDS (17)
 *        server 1. send boolean: true = list is available, false = no list
 *               2. send int: nb of entries     <-- only if list is available
 *               3. per entry: send RealTimeUserInputField.writeObject(..)
 *    *** get page info text of url
 *        client 1. send cmd: CMD_GET_PAGE_INFO_TEXT_OF_URL (41)
 *               2. send int: absolute index of url
 *        server 1. send object_text: page info text
 *    *** provide failure info list
 *        client 1. send cmd: CMD_GET_FAILURE_INFO_LIST (61)
 *               2. send int: first index to report
 *               3. send int: last index to report
 *               4. send boolean: skip duplicate failure infos
 *               5. send boolean: ExecAgentFailureInfoListEntry.compressedMode
 *        server 1. send ExecAgentFailureInfoList object
 *    *** provide range of failure info list entries
 *        client 1. send cmd: CMD_GET_FAILURE_INFO_LIST_DATA_RECORD_RANGE (62)
 *               2. send int: first index to report
 *               3. send int: last index to report
 *               4. send int: max number of records to send
 *               5. send boolean: skip duplicate failure infos
 *               6. send boolean: ExecAgentFailureInfoListEntry.compressedMode
 *        server 1. send ExecAgentFailureInfoList object
 *    *** provide compressed http test url text of failure info
 *        client 1. send cmd: CMD_GET_FAILURE_INFO (63)
 *               2. send int: performance data record index
 *               3. send int: failure data corresponding index
 *        server 1. send boolean: failure data found by indices;
 *                                if true, the following info is sent
 *               2. send ExecAgentFailureInfoListEntry object
 *    *** get google protocol buffer message structure descriptions
 *        client 1. send cmd: CMD_GET_PROTOBUF_DESCRIPTOR (64)
 *               2. send string: Protocol Buffer class name of message to get descriptor for
 *        server 1. send object_byte_array: descriptor data
 *    *** get java system properties
 *        client 1. send cmd: CMD_GET_JAVA_SYSTEM_PROPERTIES (104)
 *               2. send string: filter
 *        server 1. send int: nb of entries
 *               2. per entry: string property-key, string property-value
 *    *** set java system properties
 *        client 1. send cmd: CMD_SET_JAVA_SYSTEM_PROPERTIES (105)
 *               2. send long: timer offset (msec) (-1 = current time)
 *               3. send int: nb of entries
 *               4. per entry: string property-key, string property-value
 *        server 1. send boolean: fct processed
 *    *** get java memory usage data
 *        client 1. send cmd: CMD_GET_JAVA_MEMORY_USAGE (106)
 *        server 1. send ExecAgentJobJavaMemoryUsage-object with updated memory values
 *    *** get job snapshots
 *        client 1. send cmd: CMD_GET_JOB_PERFORMANCE_DATA_SNAPSHOTS (101)
 *        server 1. send int: number of snapshots following
 *               2. per snapshot send PerformanceDataSnapshot.writeObject(..)
 *    *** get annotation of load test executors
 *        client 1. send cmd: CMD_GET_EXECUTORS_ANNOTATION (102)
 *        server 1. send string: loadtest executors annotation
 *    *** set annotation of load test executors
 *        client 1. send cmd: CMD_SET_EXECUTORS_ANNOTATION (103)
 *               2. send string: loadtest executors annotation
 *        server 1. send boolean: fct processed
 * 
 *    *** is alive check
 *        client 1. send cmd: CMD_CHECK_ALIVE (3)
 *        server 1. send boolean: true
 * </PRE>
 */
public class HttpLoadTestRemoteAgent extends Thread
{
  public static final int CMD_GET_PERFORMANCE_SNAPSHOT            = 1;
  public static final int CMD_GET_JOB_PERFORMANCE_DATA_SNAPSHOTS  = 101;
  public static final int CMD_GET_EXECUTORS_ANNOTATION            = 102;
  public static final int CMD_SET_EXECUTORS_ANNOTATION            = 103;
  public static final int CMD_GET_JAVA_SYSTEM_PROPERTIES          = 104;
  public static final int CMD_SET_JAVA_SYSTEM_PROPERTIES          = 105;
  public static final int CMD_GET_JAVA_MEMORY_USAGE               = 106;
  public static final int CMD_ABORT_LOADTEST                      = 2;
  public static final int CMD_CHECK_ALIVE                         = 3;
  public static final int CMD_GET_PERFORMANCE_DATA_RECORDS        = 4;
  public static final int CMD_GET_PAGE_INFO_TEXT_OF_URL           = 41;
  public static final int CMD_GET_THREAD_STEP_SNAPSHOT            = 5;
  public static final int CMD_GET_SELECTED_DATA_RECORDS           = 6;
  public static final int CMD_GET_FAILURE_INFO_LIST               = 61;
  public static final int CMD_GET_FAILURE_INFO_LIST_DATA_RECORD_RANGE = 62;
  public static final int CMD_GET_FAILURE_INFO                    = 63;
  public static final int CMD_GET_PROTOBUF_DESCRIPTOR             = 64;
  public static final int CMD_ADD_REAL_TIME_COMMENT               = 7;
  public static final int CMD_GET_CUMULATED_TRAFFIC               = 8;
  public static final int CMD_ABORT_LOADTEST_WITH_MESSAGE         = 9;
  public static final int CMD_INCREASE_ERROR_SNAPSHOT_MEMORY      = 10;
  public static final int CMD_GET_RESPONSE_TIME_QUANTA_SET        = 11;
  public static final int CMD_CHANGE_NUMBER_OF_SIMULATED_USERS    = 12;
  public static final int CMD_SET_LOADTEST_SUSPEND                = 13;
  public static final int CMD_GET_LOADTEST_SUSPEND                = 14;
  public static final int CMD_CHANGE_PLANNED_TEST_DURATION        = 15;
  public static final int CMD_GET_COMPILED_PRODUCT_VERSION        = 16;
  public static final int CMD_GET_REAL_TIME_USER_INPUT_FIELDS     = 17;
  
  private ServerSocket serverSocket = null;
  private boolean markNearShutdown = false;
  private boolean markSuspended    = false;
  private volatile boolean shutdown = false;
  //
  private Integer executeLock = new Integer(1);
  //
  private int serverPort = -1;
  private Object[] loadThreads = null;
  private HttpLoadTestUserContextTable userContextTable = null;
  private PerformanceData performanceData = null;
  private Boolean[] abortedByRemote = null;


  /** constructor for old logic */
  HttpLoadTestRemoteAgent (int serverPort, Object[] loadThreads, PerformanceData performanceData, Boolean[] abortedByRemote)
  {
    this.serverPort = serverPort;
    this.loadThreads = loadThreads;
    this.performanceData = performanceData;
    this.abortedByRemote = abortedByRemote;
  }


  /** constructor for new context logic */
  HttpLoadTestRemoteAgent (int serverPort, HttpLoadTestUserContextTable userContextTable, PerformanceData performanceData, Boolean[] abortedByRemote)
  {
    this.serverPort = serverPort;
    this.userContextTable = userContextTable;
    this.performanceData = performanceData;
    this.abortedByRemote = abortedByRemote;
  }


  void markNearShutdown ()
  {
    markNearShutdown = true;
  }


  boolean isMarkNearShutdown ()
  {
    return markNearShutdown;
  }


  /** sets the suspended mark that is reported with the performance snapshots */
  void markSuspended (boolean markSuspended)
  {
    this.markSuspended = markSuspended;
  }


  boolean isMarkSuspended ()
  {
    return markSuspended;
  }


  void shutdown ()
  {
    shutdown = true;
    //
    boolean isOK = false;
    synchronized (executeLock)
    {
      try
      {
        serverSocket.close();
        isOK = true;
      }
      catch (Exception exc)
      {
        // ignore error
      }
    }
    //
    if (! isOK)
    {
      try
      {
        serverSocket.close();
      }
      catch (Exception exc)
      {
        // ignore error
      }
    }
  }


  public void run ()
  {
    try
    {
      serverSocket = new ServerSocket (serverPort);
    }
    catch (Exception exc)
    {
      System.out.println ("");
      System.out.println (">>> *** error: HttpLoadTestRemoteAgent unable to create socket on port " + serverPort);
      System.out.println ("");
      return;
    }
    while (! shutdown)
    {
      Socket socket = null;
      DataInputStream datainp = null;
      DataOutputStream dataout = null;
      try
      {
        socket = serverSocket.accept();
        datainp = new DataInputStream (new BufferedInputStream (socket.getInputStream()));
        dataout = new DataOutputStream (new BufferedOutputStream (socket.getOutputStream()));
        //
        int commandCode = datainp.readInt();
        // no sync. required
        // CMD_CHECK_ALIVE
        if (commandCode == CMD_CHECK_ALIVE)
        {
          try
          {
            dataout.writeBoolean (true);
            dataout.flush();
          }
          catch (Exception exc)
          {
            // ignore error
          }
          catch (Error err)
          {
            // ignore error
          }
          finally
          {
            try
            {
              datainp.close();
            }
            catch (Exception exc)
            {
              // ignore error
            }
            catch (Error err)
            {
              // ignore error
            }
            try
            {
              dataout.close();
            }
            catch (Exception exc)
            {
              // ignore error
            }
            catch (Error err)
            {
              // ignore error
            }
            try
            {
              socket.close();
            }
            catch (Exception exc)
            {
              // ignore error
            }
            catch (Error err)
            {
              // ignore error
            }
          }
          continue;
        }
        // CMD_GET_JAVA_SYSTEM_PROPERTIES
        if (commandCode == CMD_GET_JAVA_SYSTEM_PROPERTIES)
        {
          try
          {
            String filter = ObjectTransfer.readObjectString (datainp);
            HashMap<String,String> retProperties = getJavaSystemProperties (filter);
            String[] keys = retProperties.keySet().toArray (new String [0]);
            Arrays.sort (keys, String.CASE_INSENSITIVE_ORDER);
            dataout.writeInt (keys.length);
            for (int ii=0; ii < keys.length; ii++)
            {
              ObjectTransfer.writeObjectString (dataout, keys[ii]);
              ObjectTransfer.writeObjectString (dataout, retProperties.get(keys[ii]));
            }
            dataout.flush();
          }
          catch (Exception exc)
          {
            exc.printStackTrace();
          }
          catch (Error err)
          {
            err.printStackTrace();
          }
          finally
          {
            try
            {
              datainp.close();
            }
            catch (Exception exc)
            {
              // ignore error
            }
            catch (Error err)
            {
              // ignore error
            }
            try
            {
              dataout.close();
            }
            catch (Exception exc)
            {
              // ignore error
            }
            catch (Error err)
            {
              // ignore error
            }
            try
            {
              socket.close();
            }
            catch (Exception exc)
            {
              // ignore error
            }
            catch (Error err)
            {
              // ignore error
            }
          }
          continue;
        }
        // CMD_SET_JAVA_SYSTEM_PROPERTIES
        if (commandCode == CMD_SET_JAVA_SYSTEM_PROPERTIES)
        {
          try
          {
            long timeOffset = datainp.readLong();
            //
            int nbEntries = datainp.readInt();
            HashMap<String,String> properties = new HashMap<String,String>();
            for (int ii=0; ii < nbEntries; ii++)
            {
              String key = ObjectTransfer.readObjectString (datainp);
              String value = ObjectTransfer.readObjectString (datainp);
              properties.put (key, value);
            }
            //
            setJavaSystemProperties (timeOffset, properties);
            //
            dataout.writeBoolean (true);
            dataout.flush();
          }
          catch (Exception exc)
          {
            exc.printStackTrace();
          }
          catch (Error err)
          {
            err.printStackTrace();
          }
          finally
          {
            try
            {
              datainp.close();
            }
            catch (Exception exc)
            {
              // ignore error
            }
            catch (Error err)
            {
              // ignore error
            }
            try
            {
              dataout.close();
            }
            catch (Exception exc)
            {
              // ignore error
            }
            catch (Error err)
            {
              // ignore error
            }
            try
            {
              socket.close();
            }
            catch (Exception exc)
            {
              // ignore error
            }
            catch (Error err)
            {
              // ignore error
            }
          }
          continue;
        }
        // CMD_GET_JAVA_MEMORY_USAGE
        if (commandCode == CMD_GET_JAVA_MEMORY_USAGE)
        {
          float freeMemory = Runtime.getRuntime().freeMemory() / 1048576F;
          float maxMemory = Runtime.getRuntime().maxMemory() / 1048576F;
          float totalMemory = Runtime.getRuntime().totalMemory() / 1048576F;
          //
          try
          {
            ExecAgentJobJavaMemoryUsage execAgentJobJavaMemoryUsage =
             new ExecAgentJobJavaMemoryUsage (freeMemory, maxMemory, totalMemory, -1L);
            try
            {
              setGarbageCollectionsStatistics (execAgentJobJavaMemoryUsage);
            }
            catch (Exception exc2)
            {
              // ignore failure
            }
            catch (Error err2)
            {
              // ignore failure
            }
            // send data
            execAgentJobJavaMemoryUsage.writeObject (dataout);
            //
            dataout.flush();
          }
          catch (Exception exc)
          {
            exc.printStackTrace();
          }
          catch (Error err)
          {
            err.printStackTrace();
          }
          finally
          {
            try
            {
              datainp.close();
            }
            catch (Exception exc)
            {
              // ignore error
            }
            catch (Error err)
            {
              // ignore error
            }
            try
            {
              dataout.close();
            }
            catch (Exception exc)
            {
              // ignore error
            }
            catch (Error err)
            {
              // ignore error
            }
            try
            {
              socket.close();
            }
            catch (Exception exc)
            {
              // ignore error
            }
            catch (Error err)
            {
              // ignore error
            }
          }
          continue;
        }
        //
        // -----
        // sync.
        // -----
        //
        synchronized (executeLock)
        {
          try
          {
            switch (commandCode)
            {
              case (CMD_GET_PERFORMANCE_SNAPSHOT) :
                boolean includeUrlCallExecuteInfo = datainp.readBoolean();
                boolean includeJavaMemoryData = datainp.readBoolean();
                //
                ExecAgentPerformanceData execAgentPerformanceData = null;
                if (includeUrlCallExecuteInfo)
                {
                  // old logic
                  if (loadThreads != null)
                    execAgentPerformanceData =
                     new ExecAgentPerformanceData (performanceData, loadThreads, markNearShutdown);
                  // new context logic
                  if (userContextTable != null)
                    execAgentPerformanceData =
                     new ExecAgentPerformanceData (performanceData, userContextTable, markNearShutdown, markSuspended);
                }
                else
                  execAgentPerformanceData =
                   new ExecAgentPerformanceData (performanceData, markNearShutdown, markSuspended);
                //
                if (includeJavaMemoryData)
                {
                  float freeMemory = Runtime.getRuntime().freeMemory() / 1048576F;
                  float maxMemory = Runtime.getRuntime().maxMemory() / 1048576F;
                  float totalMemory = Runtime.getRuntime().totalMemory() / 1048576F;
                  ExecAgentJobJavaMemoryUsage execAgentJobJavaMemoryUsage =
                   new ExecAgentJobJavaMemoryUsage (freeMemory, maxMemory, totalMemory, -1L);
                  try
                  {
                    setGarbageCollectionsStatistics (execAgentJobJavaMemoryUsage);
                  }
                  catch (Exception exc2)
                  {
                    // ignore failure
                  }
                  catch (Error err2)
                  {
                    // ignore failure
                  }
                  execAgentPerformanceData.setExecAgentJobJavaMemoryUsage (execAgentJobJavaMemoryUsage);
                }
                // send data
                execAgentPerformanceData.writeObject (dataout);
                break;
              //
              case (CMD_ABORT_LOADTEST) :
                long agentTimeOffset = datainp.readLong();
                abortedByRemote [0] = new Boolean (true);
                PerformanceDataLoadTestAbortEvent event =
                 new PerformanceDataLoadTestAbortEvent (agentTimeOffset, System.currentTimeMillis());
                performanceData.getLoadTestChangeEventList().addEvent (event);
                break;
              //
              case (CMD_GET_PERFORMANCE_DATA_RECORDS) :
                boolean includeMouseDelayTimes = datainp.readBoolean();
                boolean includeRequestInfo = datainp.readBoolean();
                boolean includeResponseInfo = datainp.readBoolean();
                boolean includeFailureExceptions = datainp.readBoolean();
                //
                PerformanceDataRecord[] performanceDataRecord = performanceData.getPerformanceDataRecord();
                dataout.writeInt (performanceDataRecord.length);
                for (int ii=0; ii < performanceDataRecord.length; ii++)
                {
                  performanceDataRecord[ii].writeObject (dataout, includeMouseDelayTimes, includeRequestInfo, includeResponseInfo,
                                                         includeFailureExceptions);
                }
                break;
              //
              case (CMD_GET_THREAD_STEP_SNAPSHOT) :
                int nbResponseTimeQuantaEntries = performanceData.getMaxPageBreaks() + performanceData.getMaxUrlCalls();
                int[] responseTimeQuantaCounters = new int [nbResponseTimeQuantaEntries];
                for (int ii=0; ii < nbResponseTimeQuantaEntries; ii++)
                  responseTimeQuantaCounters [ii] = 0;
                //
                int notInFullIndexRangeCounter = 0;
                if (loadThreads != null)
                {
                  for (int ii=0; ii < loadThreads.length; ii++)
                  {
                    ThreadStepInterface ht = null;
                    if (loadThreads [ii] != null)
                    {
                      ht = (ThreadStepInterface) loadThreads [ii];
                      int executionStep = ht.getExecutionStep();
                      if ((executionStep >= 0) && (executionStep < nbResponseTimeQuantaEntries))
                        responseTimeQuantaCounters [executionStep] ++;
                      else
                        notInFullIndexRangeCounter ++;
                    }
                  }
                }
                if (userContextTable != null)
                {
                  try
                  {
                    userContextTable.getReadLock().lock();
                    HttpLoadTestUserContext[] userContexts = userContextTable.getUserContextList().toArray (new HttpLoadTestUserContext [0]);
                    for (int ii=0; ii < userContexts.length; ii++)
                    {
                      if (userContexts [ii] != null)
                      {
                        HttpLoadTestUserContext userContext = userContexts [ii];
                        ThreadStepInterface ht = null;
                        if (userContext.getLoadTestInstance () != null)
                        {
                          ht = (ThreadStepInterface) userContext.getLoadTestInstance ();
                          int executionStep = ht.getExecutionStep();
                          if ((executionStep >= 0) && (executionStep < nbResponseTimeQuantaEntries))
                            responseTimeQuantaCounters [executionStep] ++;
                          else
                            notInFullIndexRangeCounter ++;
                        }
                        else
                        {
                          if (userContext.isLoadTestUserFinallyEnded ())
                            notInFullIndexRangeCounter ++;
                        }
                      }
                    }
                  }
                  finally
                  {
                    userContextTable.getReadLock().unlock();
                  }
                }
                dataout.writeInt (nbResponseTimeQuantaEntries);
                for (int ii=0; ii < nbResponseTimeQuantaEntries; ii++)
                  dataout.writeInt (responseTimeQuantaCounters [ii]);
                dataout.writeInt (notInFullIndexRangeCounter);
                break;
              //
              case (CMD_GET_SELECTED_DATA_RECORDS) :
                int startIndex = datainp.readInt();
                int endIndex = datainp.readInt();
                includeMouseDelayTimes = datainp.readBoolean();
                includeRequestInfo = datainp.readBoolean();
                includeResponseInfo = datainp.readBoolean();
                includeFailureExceptions = datainp.readBoolean();
                //
                for (int ii=startIndex; ii <= endIndex; ii++)
                {
                  performanceData.getPerformanceDataRecord()[ii].writeObject (dataout, includeMouseDelayTimes, includeRequestInfo,
                         includeResponseInfo, includeFailureExceptions);
                }
                break;
              //
              case (CMD_GET_FAILURE_INFO_LIST) :
                int failureInfoStartIndex = datainp.readInt();
                int failureInfoEndIndex = datainp.readInt();
                boolean skipDuplicates = datainp.readBoolean();
                boolean compressedMode = datainp.readBoolean();
                //
                ExecAgentFailureInfoList infoList =
                 new ExecAgentFailureInfoList (performanceData, failureInfoStartIndex, failureInfoEndIndex,
                                               skipDuplicates, compressedMode);
                infoList.writeObject (dataout);
                break;
              //
              case (CMD_GET_FAILURE_INFO_LIST_DATA_RECORD_RANGE) :
                int frStartIndex = datainp.readInt();
                int frEndIndex = datainp.readInt();
                int maxNbRecords = datainp.readInt();
                boolean skipDuplicateFailures = datainp.readBoolean();
                boolean compressedTestUrlMode = datainp.readBoolean();
                //
                ExecAgentFailureInfoList skippingFailureInfoList =
                 new ExecAgentFailureInfoList (performanceData, frStartIndex, frEndIndex,
                                               maxNbRecords, skipDuplicateFailures, compressedTestUrlMode);
                skippingFailureInfoList.writeObject (dataout);
                break;
              //
              case (CMD_GET_FAILURE_INFO) :
                int recordIndex = datainp.readInt();
                int failureIndex = datainp.readInt();
                PerformanceDataRecord dataRecord = performanceData.getPerformanceDataRecord (recordIndex);
                if (dataRecord == null)
                {
                  dataout.writeBoolean (false);
                }
                else
                {
                  PerformanceDataRecordFailureInfo dataRecordFailureInfo = dataRecord.getFailureInfo (failureIndex);
                  if (dataRecordFailureInfo == null)
                  {
                    dataout.writeBoolean (false);
                  }
                  else
                  {
                    // get failing url info text
                    String httpTextInfo = null;
                    HttpTestURL failingUrl = dataRecord.getFailedUrl (dataRecordFailureInfo);
                    HttpRequestHeader requestHeader = failingUrl.getRequestHeaderObject();
                    if (requestHeader != null)
                      httpTextInfo =
                       requestHeader.getUrlRequestInfoText (true);
                    ExecAgentFailureInfoListEntry infoListEntry =
                     new ExecAgentFailureInfoListEntry (
                           recordIndex,
                           failureIndex,
                           performanceData.getPageInfoTextOfUrl (recordIndex),
                           httpTextInfo,
                           failingUrl.getErrorTypeString (performanceData.getErrorStatusTypeTranslationTable()),
                           dataRecordFailureInfo,
                           dataRecord.getFailureActionType(),
                           dataRecord.isFailureActionForceTerminateUser());
                    // set failure snapshot (compressed mode)
                    infoListEntry.setCompressedHttpTestURL (dataRecord.getFailedUrlCompressed (dataRecordFailureInfo));
                    // send result
                    dataout.writeBoolean (true);
                    // send failure info object
                    infoListEntry.writeObject (dataout);
                  }
                }
                break;
              //
              case (CMD_GET_PAGE_INFO_TEXT_OF_URL) :
                int pageInfoIndex = datainp.readInt();
                String pageInfoText = performanceData.getPageInfoTextOfUrl (pageInfoIndex);
                ObjectTransfer.writeObjectString (dataout, pageInfoText);
                break;
              //
              case (CMD_GET_PROTOBUF_DESCRIPTOR) :
                String protocolBufferClassName = ObjectTransfer.readObjectString (datainp);
                byte[] protocolBufferMessageDescriptor =
                 performanceData.getProtobufDescriptionFileData(protocolBufferClassName);
                ObjectTransfer.writeObjectByteArray (dataout, protocolBufferMessageDescriptor);
                break;
              //
              case (CMD_GET_COMPILED_PRODUCT_VERSION) :
                String compiledVersionText =
                 HttpLoadTest.getCompiledProxySnifferVersion();
                ObjectTransfer.writeObjectString (dataout, compiledVersionText);
                break;
              //
              case (CMD_GET_REAL_TIME_USER_INPUT_FIELDS) :
                ArrayList<RealTimeUserInputField> rtuif =
                 HttpLoadTest.getRealTimeUserInputFieldList();
                dataout.writeBoolean (rtuif != null);
                if (rtuif != null)
                {
                  dataout.writeInt (rtuif.size());
                  for (RealTimeUserInputField entry : rtuif)
                  {
                    entry.writeObject (dataout);
                  }
                }
                break;
              //
              case (CMD_GET_JOB_PERFORMANCE_DATA_SNAPSHOTS) :
                PerformanceDataSnapshot[] snapshotArray =
                 performanceData.getSnapshots();
                dataout.writeInt (snapshotArray.length);
                for (int ii=0; ii < snapshotArray.length; ii++)
                {
                  (snapshotArray [ii]).writeObject (dataout);
                }
                break;
              //
              case (CMD_GET_EXECUTORS_ANNOTATION) :
                String executorsAnnotation = performanceData.getExecutorsAnnotation();
                ObjectTransfer.writeObjectString (dataout, executorsAnnotation);
                break;
              //
              case (CMD_SET_EXECUTORS_ANNOTATION) :
                String executorsAnnot = ObjectTransfer.readObjectString (datainp);
                performanceData.setExecutorsAnnotation (executorsAnnot);
                dataout.writeBoolean (true);
                break;
              //
              case (CMD_GET_LOADTEST_SUSPEND) :
                dataout.writeBoolean (HttpLoadTest.isSuspend());
                break;
              //
              case (CMD_SET_LOADTEST_SUSPEND) :
                dataout.writeBoolean (HttpLoadTest.setSuspend (datainp.readLong(), datainp.readBoolean(), datainp.readInt()));
                break;
              //
              case (CMD_CHANGE_PLANNED_TEST_DURATION) :
                boolean retFlag1 =
                 HttpLoadTest.changePlannedTestDuration (datainp.readLong(), datainp.readInt());
                dataout.writeBoolean (retFlag1);
                break;
              //
              case (CMD_CHANGE_NUMBER_OF_SIMULATED_USERS) :
                int retFlag2 =
                 HttpLoadTest.changeNumberOfSimulatedUsers (datainp.readLong(), datainp.readInt(), datainp.readLong());
                dataout.writeInt (retFlag2);
                break;
              //
              case (CMD_ADD_REAL_TIME_COMMENT) :
                long commentTimeOffset = datainp.readLong();
                String commentText = ObjectTransfer.readObjectString (datainp);
                // -1 = offset from current time
                if (commentTimeOffset == -1) {
                  if (performanceData.getStartDate() != -1)
                    commentTimeOffset = System.currentTimeMillis() - performanceData.getStartDate();
                }
                // no comments at test end
                if ((markNearShutdown) || (shutdown))
                  dataout.writeBoolean (false);
                else
                {
                  PerformanceDataRealTimeComment autoComment =
                   new PerformanceDataRealTimeComment (commentTimeOffset, commentText);
                  performanceData.addRealTimeComment (autoComment);
                  dataout.writeBoolean (true);
                }
                break;
              //
              case (CMD_GET_CUMULATED_TRAFFIC) :
                long cumulatedTrafficSize = performanceData.getTotalExchangedBytes();
                dataout.writeLong (cumulatedTrafficSize);
                break;
              //
              case (CMD_ABORT_LOADTEST_WITH_MESSAGE) :
                String testDescrMessage = ObjectTransfer.readObjectString (datainp);
                performanceData.addTestDescription (testDescrMessage);
                //
                abortedByRemote [0] = new Boolean (true);
                break;
              //
              case (CMD_INCREASE_ERROR_SNAPSHOT_MEMORY) :
                int increaseMegabytes = datainp.readInt();
                performanceData.increaseMaxErrorSnapshotsMemory (increaseMegabytes * 1048576L);
                dataout.writeBoolean (true);
                break;
              //
              case (CMD_GET_RESPONSE_TIME_QUANTA_SET) :
                int quantaListSize = datainp.readInt();
                Vector<Integer> quantaList = new Vector<Integer>(quantaListSize);
                for (int ii=0; ii < quantaListSize; ii++) {
                  quantaList.addElement (new Integer(datainp.readInt()));
                }
                int selectionTimeDeltaMinutes    = datainp.readInt();
                int selectionRestrictMinAbsolute = datainp.readInt();
                int errorQuotaPercent            = datainp.readInt();
                //
                long selectionTimeDelta      = -1;
                long selectionTimeDeltaStart = -1;
                if (selectionTimeDeltaMinutes != -1)
                {
                  selectionTimeDelta = System.currentTimeMillis();
                  selectionTimeDeltaStart = selectionTimeDelta - ((long) selectionTimeDeltaMinutes * 60000L) + 1L;
                  if (selectionTimeDeltaStart < performanceData.getStartDate())
                    selectionTimeDeltaStart = performanceData.getStartDate();
                }
                //
                ExecAgentResponseTimeQuantaSet retResponseTimeQuantaSet =
                 new ExecAgentResponseTimeQuantaSet (performanceData, quantaList, selectionTimeDeltaStart, selectionTimeDelta,
                                                     selectionRestrictMinAbsolute, errorQuotaPercent);
                retResponseTimeQuantaSet.writeObject (dataout);
                break;
              //
            } // switch
            dataout.flush();
          }
          catch (SocketException exc1)
          {
            // ignore socket disconnect error
          }
          catch (Exception exc2)
          {
            System.out.println ("");
            System.out.println (">>> *** error: HttpLoadTestRemoteAgent.run() failed.");
            exc2.printStackTrace();
            System.out.println ("");
          }
        } // sync.
      } // try
      catch (SocketException exc1)
      {
        // ignore socket disconnect error
      }
      catch (Exception exc2)
      {
        exc2.printStackTrace();
      }
      catch (Error err)
      {
        err.printStackTrace();
      }
      if (datainp != null)
      {
        try
        {
          datainp.close();
        }
        catch (Exception exc)
        {
          // ignore error
        }
        catch (Error err)
        {
          // ignore error
        }
      }
      if (dataout != null)
      {
        try
        {
          dataout.close();
        }
        catch (Exception exc)
        {
          // ignore error
        }
        catch (Error err)
        {
          // ignore error
        }
      }
      if (socket != null)
      {
        try
        {
          socket.close();
        }
        catch (Exception exc)
        {
          // ignore error
        }
        catch (Error err)
        {
          // ignore error
        }
      }
    }
  }


  public static HashMap<String,String> getJavaSystemProperties (String filter)
  {
    HashMap<String,String> hmo = new HashMap<String,String>();
    // filter
    Pattern filterPattern = null;
    if ((filter != null) && (filter.trim().length() > 0)) {
      String regex = convertFilterPatternToRegex (filter);
      filterPattern = Pattern.compile (regex);
    }
    //
    Properties optionalJavaProperties = System.getProperties();
    Enumeration en = optionalJavaProperties.keys();
    while (en.hasMoreElements())
    {
        String key = (String)en.nextElement();
        String value = (String)optionalJavaProperties.get (key);
        if (filterPattern == null)
        {
          hmo.put (key, value);
          continue;
        }
        Matcher matcher = filterPattern.matcher (key);
        if (matcher.matches())
          hmo.put (key, value);
    }
    return hmo;
  }


  public void setJavaSystemProperties (long timeOffset, HashMap<String,String> optionalJavaProperties)
  {
    String[] keys = optionalJavaProperties.keySet().toArray (new String [0]);
    for (int ii=0; ii < keys.length; ii++)
    {
      String currentValue = System.getProperty (keys[ii]);
      String newValue = optionalJavaProperties.get (keys[ii]);
      //
      if (newValue != null)
        System.setProperty (keys[ii], newValue);
      else
        System.clearProperty (keys[ii]);
      //
      PerformanceDataLoadTestChangeJavaSystemPropertyEvent event =
       new PerformanceDataLoadTestChangeJavaSystemPropertyEvent (timeOffset, System.currentTimeMillis(), keys[ii], currentValue, newValue);
      performanceData.getLoadTestChangeEventList().addEvent (event);
    }
  }


  /** convert filter pattern string with wildcard marks ('*' and '?') into
      a valid regular expression pattern string */
  private static String convertFilterPatternToRegex (String filterString)
  {
    StringBuffer regexFilterBuffer = new StringBuffer();
    //
    for (int ii=0; ii < filterString.length(); ii++)
    {
      char currentChar = filterString.charAt (ii);
      if (currentChar == '*')
      {
        regexFilterBuffer.append (".*");
      }
      else
      {
        if (currentChar == '?')
        {
          regexFilterBuffer.append (".");
        }
        else
        {
          if (currentChar == '.')
            regexFilterBuffer.append ("\\.");
          else
            regexFilterBuffer.append (Pattern.quote (String.valueOf (currentChar)));
        }
      }
    }
    //
    return regexFilterBuffer.toString();
  }


  private static void setGarbageCollectionsStatistics (ExecAgentJobJavaMemoryUsage execAgentJobJavaMemoryUsage)
  {
    long[] totals = getGarbageCollectionsTotals();
    execAgentJobJavaMemoryUsage.setGarbageCollectionsTotalCount (totals[0]);
    execAgentJobJavaMemoryUsage.setGarbageCollectionsTotalTime (totals[1]);
  }


  /**
   * The garbage collections of this JVM so far: { count, time in milliseconds }, -1 = unknown.
   */
  public static long[] getGarbageCollectionsTotals ()
  {
    long countTotal = -1;
    long timeTotal = -1;
    //
    java.util.List<GarbageCollectorMXBean> gcInfos =
     ManagementFactory.getGarbageCollectorMXBeans();
    for (GarbageCollectorMXBean infoIt : gcInfos)
    {
      long sinceLast = infoIt.getCollectionCount();
      if (sinceLast != -1)
      {
        if (countTotal == -1)
          countTotal = 0;
        countTotal += sinceLast;
      }
      sinceLast = infoIt.getCollectionTime();
      if (sinceLast != -1)
      {
        if (timeTotal == -1)
          timeTotal = 0;
        timeTotal += sinceLast;
      }
    }
    return new long[] { countTotal, timeTotal };
  }


}
