package syteto.jobcontroller;

import syteto.appserver.DirectoryLookupItem;
import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentClusterDataMember;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentJobFileItem;
import syteto.execagent.ExecAgentJobJavaMemoryUsage;
import syteto.execagent.ExecAgentNetCmd;
import syteto.proxysniffer.ObjectTransfer;
import syteto.proxysniffer.Stdlib;
import syteto.proxysniffer.Stdout;
import syteto.utils.RealTimeUserInputField;
import syteto.webadmininterface.PopupClusterStartSplitDefinition;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.logging.log4j.Level;

/**
 * the JobController client thread determines the work instructions for an incoming Job Controller client request
 *
 */
public class JobControllerClientThread extends Thread {

   /**
    * client connected socket
    */
   Socket clientSocket = null;

   /**
    * constructor
    * @param clientSocket client connected socket
    */
   public JobControllerClientThread(Socket clientSocket) {
      this.clientSocket = clientSocket;
   }

   /**
    * the JobController client thread operation. It reads and writes data objects from the client socket, executes
    * the steps to fulfill the client request and writes data objects to the client socket.
    */
   public void run() {

      DataInputStream inStream = null;
      DataOutputStream outStream = null;

      try {
         inStream = new DataInputStream(new BufferedInputStream(clientSocket.getInputStream()));
         outStream = new DataOutputStream(new BufferedOutputStream(clientSocket.getOutputStream()));

         execute(inStream, outStream, clientSocket.getInetAddress().getHostAddress());
         outStream.flush();
      }
      catch (Throwable t) {
         Stdout.log(Level.ERROR, "*** Error in JobControllerClientThread ***", t);
      }
      finally {
         if (outStream != null) {
            try {
               outStream.close();
            } catch (Exception e) {
            }
         }
         if (inStream != null) {
            try {
               inStream.close();
            } catch (Exception e) {
            }
         }
         if (clientSocket != null) {
            try {
               clientSocket.close();
            } catch (Exception e) {
            }
         }
      }
   }

   /**
    * the JobController client thread execution. It reads and writes data objects from the client socket, executes
    * the steps to fulfill the client request and writes data objects to the client socket.
    * @param inStream client input stream
    * @param outStream client output stream
    * @param clientAddress client address
    * @throws IOException I/O error occurred
    */
   public void execute(DataInputStream inStream, DataOutputStream outStream, String clientAddress) throws IOException {

      switch(inStream.readInt()) {

         case 1: {   // submit cluster job
            ClusterJob clusterJob = new ClusterJob();
            clusterJob.readObject(inStream);

            ExecAgentClusterData execAgentClusterData = new ExecAgentClusterData();
            execAgentClusterData.readObject(inStream);

            ExecAgentConnectDataList execAgentList = new ExecAgentConnectDataList();
            execAgentList.readObject(inStream);
            int newJobId = storeJobRequest(clusterJob, execAgentClusterData, execAgentList, clientAddress);

            JobController.startProgressStatisticsMap.addAndInitializeJobStatistics(newJobId);

            outStream.writeInt(newJobId);
            Stdout.log("jobId " + newJobId);
            break;
         }

         case 2: {   // get job input file
            ClusterJobInputFile clusterJobInputFile = getJobInputFile(inStream.readInt());
            outStream.writeBoolean(clusterJobInputFile!=null);

            if (clusterJobInputFile!=null) {
               clusterJobInputFile.writeObject(outStream);
            }
            break;
         }

         case 3: {   // get job file ziplist
            String[] jobFileZiplist = getJobFileZiplist(inStream.readInt());
            outStream.writeBoolean(jobFileZiplist!=null);

            if (jobFileZiplist!=null) {
               ObjectTransfer.writeObjectStringArray(outStream, jobFileZiplist);
            }
            break;
         }

         case 4: {   // split input file virtually
            SplitInputFile splitInputFile = splitInputFileVirtual(inStream.readInt(), ObjectTransfer.readObjectString(inStream), ObjectTransfer.readObjectString(inStream));
            outStream.writeBoolean(splitInputFile!=null);

            if (splitInputFile!=null) {
               splitInputFile.writeObject(outStream);
            }
            break;
         }

         case 10: {   // get cluster data
            ExecAgentClusterData execAgentClusterData = getClusterData(inStream.readInt());
            outStream.writeBoolean(execAgentClusterData!=null);

            if (execAgentClusterData!=null) {
               execAgentClusterData.writeObject(outStream);
            }
            break;
         }

         case 11: {   // set cluster data
            int jobId = inStream.readInt();
            ExecAgentClusterData execAgentClusterData = new ExecAgentClusterData();
            execAgentClusterData.readObject(inStream);
            setClusterData(jobId, execAgentClusterData);
            outStream.writeInt(1);
            break;
         }

         case 12: {   // get exec agent list
            ExecAgentConnectDataList execAgentList = getExecAgentList(inStream.readInt());
            outStream.writeBoolean(execAgentList!=null);

            if (execAgentList!=null) {
               execAgentList.writeObject(outStream);
            }
            break;
         }

         case 13: {   // create exec agent subdirectories
            createExecAgentSubdirectories(inStream.readInt());
            outStream.writeInt(1);
            break;
         }

         case 14: {   // create exec agent job input
            createExecAgentJobInput(inStream.readInt());
            outStream.writeInt(1);
            break;
         }

         case 15: {   // create exec agent job file
            int jobId = inStream.readInt();
            PopupClusterStartSplitDefinition popupClusterStartSplitDefinition = new PopupClusterStartSplitDefinition();
            popupClusterStartSplitDefinition.readObject(inStream);
            createExecAgentJobFile(jobId, popupClusterStartSplitDefinition);
            outStream.writeInt(1);
            break;
         }

         case 16: {   // start exec agent jobs
            startExecAgentJobs(inStream.readInt());
            outStream.writeInt(1);
            break;
         }

         case 17: {   // get exec agent jobs start status
            ExecAgentJobStartStatus[] execAgentJobStartStatus = getExecAgentJobsStartStatus(inStream.readInt());
            outStream.writeInt(execAgentJobStartStatus.length);

            for (int i = 0; i < execAgentJobStartStatus.length; i++) {
               execAgentJobStartStatus[i].writeObject(outStream);
            }
            break;
         }

         case 18: {   // get exec agent job ID
            outStream.writeInt(getExecAgentJobId(inStream.readInt(), inStream.readLong()));
            break;
         }

         case 19: {   // get cluster job status
            getClusterJobStatus(inStream.readInt()).writeObject(outStream);
            break;
         }

         case 20: {   // get cluster jobs list
            ClusterJobListItem[] clusterJobListItem = getClusterJobsList(inStream.readLong());
            outStream.writeInt(clusterJobListItem.length);

            for (int i = 0; i < clusterJobListItem.length; i++) {
               clusterJobListItem[i].writeObject(outStream);
            }
            break;
         }

         case 21: {   // check exec agent keep alive
            outStream.writeBoolean(checkExecAgentKeepAlive(inStream.readInt(), inStream.readLong()));
            break;
         }

         case 22: {   // check cluster exec agents keep alive
            ExecAgentKeepAliveItem[] execAgentKeepAliveItem = checkClusterExecAgentsKeepAlive(inStream.readInt());
            outStream.writeInt(execAgentKeepAliveItem.length);

            for (int i = 0; i < execAgentKeepAliveItem.length; i++) {
               execAgentKeepAliveItem[i].writeObject(outStream);
            }
            break;
         }

         case 23: {   // get cluster job executors annotation
            ObjectTransfer.writeObjectString(outStream, getClusterJobExecutorsAnnotation(inStream.readInt()));
            break;
         }

         case 24: {   // set cluster job executors annotation
            outStream.writeBoolean(setClusterJobExecutorsAnnotation(inStream.readInt(), ObjectTransfer.readObjectString(inStream)));
            break;
         }

         case 25: {   // abort cluster job
            outStream.writeInt(abortClusterJob(inStream.readInt(), inStream.readLong()));
            break;
         }

         case 26: {   // abort cluster job immediately
            abortClusterJobImmediately(inStream.readInt());
            outStream.writeInt(1);
            break;
         }

         case 27: {   // delete cluster job
            deleteClusterJob(inStream.readInt());
            outStream.writeInt(1);
            break;
         }

         case 28: {   // cleanup old completed jobs
            cleanupOldCompletedJobs();
            outStream.writeInt(1);
            break;
         }

         case 29: {   // cleanup all non-running jobs
            cleanupAllNonRunningJobs();
            outStream.writeInt(1);
            break;
         }

         case 30: {   // aggregate performance data
            doJobPerformanceDataAggregate(inStream.readInt(), inStream.readBoolean());
            outStream.writeInt(1);
            break;
         }

         case 32: {   // combine cluster file
            int totalNumberOfBytes = getCombinedClusterFile(inStream.readInt(), ObjectTransfer.readObjectString(inStream), ObjectTransfer.readObjectString(inStream));
            outStream.writeInt(totalNumberOfBytes);
            break;
         }

         case 33: {   // get cluster job file
            byte[] clusterJobFile = getClusterJobFile(inStream.readInt(), ObjectTransfer.readObjectString(inStream));
            ObjectTransfer.writeObjectByteArray(outStream, clusterJobFile);
            break;
         }

         case 40: {   // job directory lookup
            ClusterJobFileItem[] clusterJobFileItem = getJobDirectoryLookup(inStream.readInt());
            outStream.writeInt(clusterJobFileItem.length);

            for (int i = 0; i < clusterJobFileItem.length; i++) {
               clusterJobFileItem[i].writeObject(outStream);
            }
            break;
         }

         case 41: {   // cluster subdirectory lookup
            ClusterJobFileItem[] clusterJobFileItem = getJobClusterSubdirectoryLookup(inStream.readInt());
            outStream.writeInt(clusterJobFileItem.length);

            for (int i = 0; i < clusterJobFileItem.length; i++) {
               clusterJobFileItem[i].writeObject(outStream);
            }
            break;
         }

         case 42: {   // exec agent subdirectory lookup
            ClusterJobFileItem[] clusterJobFileItem = getJobExecAgentSubdirectoryLookup(inStream.readInt(), inStream.readLong());
            outStream.writeInt(clusterJobFileItem.length);

            for (int i = 0; i < clusterJobFileItem.length; i++) {
               clusterJobFileItem[i].writeObject(outStream);
            }
            break;
         }

         case 43: {   // get job directory name
            String directoryName = getJobDirectoryName(inStream.readInt(), inStream.readInt(), inStream.readLong());
            ObjectTransfer.writeObjectString(outStream, directoryName);
            break;
         }

         case 44: {   // acquire job file
            byte[] jobFile = acquireJobFile(inStream.readInt(), inStream.readInt(), inStream.readLong(), ObjectTransfer.readObjectString(inStream));
            ObjectTransfer.writeObjectByteArray(outStream, jobFile);
            break;
         }

         case 101: {   // write DynaTrace session name
            boolean success = writeDynaTraceSessionName(inStream.readInt(), ObjectTransfer.readObjectString(inStream));
            outStream.writeBoolean(success);
            break;
         }

         case 102: {   // set schedule time
            int jobId = inStream.readInt();
            long scheduleTimeSeconds = inStream.readLong();

            PopupClusterStartSplitDefinition definition = new PopupClusterStartSplitDefinition();
            definition.readObject(inStream);

            ClusterJobStatus clusterJobStatus = getClusterJobStatus(jobId);
            if (clusterJobStatus.getStatus()!=1 && clusterJobStatus.getStatus()!=2) {
               outStream.writeBoolean(false);
            }
            else {
               boolean success = setScheduleTime(jobId, scheduleTimeSeconds, definition);
               outStream.writeBoolean(success);
            }
            break;
         }

         case 103: {   // get schedule split file definition
            PopupClusterStartSplitDefinition popupClusterStartSplitDefinition = getScheduleSplitFileDefinition(inStream.readInt());
            outStream.writeBoolean(popupClusterStartSplitDefinition!=null);

            if (popupClusterStartSplitDefinition!=null) {
               popupClusterStartSplitDefinition.writeObject(outStream);
            }
            break;
         }

         case 117: {   // get start progress statistics
            int jobId = inStream.readInt();
            ClusterJobStartProgressStatistics startProgressStatistics = JobController.startProgressStatisticsMap.getJobStatistics(jobId);
            outStream.writeBoolean(startProgressStatistics!=null);

            if (startProgressStatistics!=null) {
               startProgressStatistics.writeObject(outStream);
            }
            break;
         }

         case 119: {   // get cluster job real time data
            ClusterJobRealTimeData clusterJobRealTimeData = getClusterJobRealTimeData(inStream.readInt(), inStream.readBoolean());
            outStream.writeBoolean(clusterJobRealTimeData!=null);

            if (clusterJobRealTimeData!=null) {
               clusterJobRealTimeData.writeObject(outStream);
            }
            break;
         }

         case 240: {   // get running cluster job Java system properties
            ClusterJobJavaSystemPropertiesMap clusterJobJavaSystemPropertiesMap = getRunningClusterJobJavaSystemProperties(inStream.readInt(), ObjectTransfer.readObjectString(inStream));
            outStream.writeBoolean(clusterJobJavaSystemPropertiesMap!=null);

            if (clusterJobJavaSystemPropertiesMap!=null) {
               clusterJobJavaSystemPropertiesMap.writeObject(outStream);
            }
            break;
         }

         case 241: {   // set running cluster job Java system properties
            int clusterJobId = inStream.readInt();
            long executorState = inStream.readLong();

            int size = inStream.readInt();
            HashMap<String, String> propertiesMap = new HashMap<String, String>();
            for (int i=0; i<size; i++) {
               propertiesMap.put(ObjectTransfer.readObjectString(inStream), ObjectTransfer.readObjectString(inStream));
            }

            int numberOfFailedModifyExecAgentJobs = setRunningClusterJobJavaSystemProperties(clusterJobId, executorState, propertiesMap);
            outStream.writeInt(numberOfFailedModifyExecAgentJobs);
            break;
         }

         case 242: {   // get running cluster job Java memory usage
            Vector<ExecAgentJobJavaMemoryUsage> execAgentJobJavaMemoryUsageVector = getRunningClusterJobJavaMemoryUsage(inStream.readInt());
            outStream.writeBoolean(execAgentJobJavaMemoryUsageVector!=null);

            if (execAgentJobJavaMemoryUsageVector!=null) {
               outStream.writeInt(execAgentJobJavaMemoryUsageVector.size());

               for (int i=0; i<execAgentJobJavaMemoryUsageVector.size(); i++) {
                  execAgentJobJavaMemoryUsageVector.elementAt(i).writeObject(outStream);
               }
            }
            break;
         }

         case 244: {   // change number of simulated users
            int clusterJobId = inStream.readInt();
            long executorState = inStream.readLong();
            int userChange = inStream.readInt();
            long plannedTestDuration = inStream.readLong();
            int numberOfChangedUsers = changeRunningClusterJobNumberOfSimulatedUsers(clusterJobId, executorState, userChange, plannedTestDuration);
            outStream.writeInt(numberOfChangedUsers);
            break;
         }

         case 245: {   // set running job suspend
            int numberOfFailedStateChanges = setRunningClusterJobSuspend(inStream.readInt(), inStream.readLong(), inStream.readBoolean(), inStream.readInt());
            outStream.writeInt(numberOfFailedStateChanges);
            break;
         }

         case 246: {   // get running job suspend
            int numberOfSuspendedExecAgents = getRunningClusterJobSuspend(inStream.readInt());
            outStream.writeInt(numberOfSuspendedExecAgents);
            break;
         }

         case 247: {   // change planned test duration
            int numberOfFailedChanges = changeRunningClusterJobPlannedTestDuration(inStream.readInt(), inStream.readLong(), inStream.readInt());
            outStream.writeInt(numberOfFailedChanges);
            break;
         }

         case 248: {   // get compiled product version
            String compiledProductVersion = getRunningClusterJobCompiledProductVersion(inStream.readInt());
            ObjectTransfer.writeObjectString(outStream, compiledProductVersion);
            break;
         }

         case 249: {   // get real time user input fields
            ArrayList<RealTimeUserInputField> realTimeUserInputFieldList = getRunningClusterJobRealTimeUserInputFields(inStream.readInt());
            outStream.writeBoolean(realTimeUserInputFieldList!=null);

            if (realTimeUserInputFieldList!=null) {
               outStream.writeInt(realTimeUserInputFieldList.size());

               for (RealTimeUserInputField field : realTimeUserInputFieldList) {
                  field.writeObject(outStream);
               }
            }
            break;
         }

         default:
            break;
      }
   }

   /**
    * store the job request data received from the client
    * @param clusterJob job object
    * @param execAgentClusterData cluster data object
    * @param execAgentList list of ExecAgent instances
    * @param clientAddress address of the client from which the request was received
    * @return assigned job Id, or -1 if no job Id could be assigned
    * @throws IOException I/O error occurred
    */
   private int storeJobRequest(ClusterJob clusterJob, ExecAgentClusterData execAgentClusterData,
                               ExecAgentConnectDataList execAgentList, String clientAddress) throws IOException {

      int newJobId = JobController.getNextJobId();
      if (newJobId==-1) {
         return -1;      
      }

      clusterJob.setJobId(newJobId);
      clusterJob.writeJobRequestToDisk(clientAddress);

      // create a directory for the job to store the job data:
      String jobDir = JobController.getWorkingDirectory() + JobController.FILE_SEPARATOR + "job_" + newJobId;
      String clusterDefDir = jobDir + JobController.FILE_SEPARATOR + "cluster";

      if (!new File(clusterDefDir).mkdir()) {
         throw new RuntimeException("*** Error in JobControllerClientThread: unable to create directory " + clusterDefDir + " ***");
      }

      // split the concurrent users among the cluster members:
      ExecAgentClusterDataMember[] execAgentClusterDataMembers = execAgentClusterData.getMembers();
      int[] execAgentClusterDataMemberUserCount = ExecAgentClusterData.splitUsers(clusterJob.parseConcurrentUsers(), execAgentClusterDataMembers);

      for (int i=0; i<execAgentClusterDataMembers.length; i++) {
         execAgentClusterDataMembers[i].setConcurrentUsers(execAgentClusterDataMemberUserCount[i]);
      }

      // now write the cluster.dat file to the directory:
      String clusterDatFile = clusterDefDir + JobController.FILE_SEPARATOR + "cluster.dat";
      BufferedWriter fileOut = new BufferedWriter(new FileWriter(clusterDatFile));
      execAgentClusterData.writeToTextFile(fileOut);
      fileOut.close();

      // assign member IDs to the exec agents and then store the execAgent.dat file to the directory:
      short clusterMemberId = 0;

      for (int k=0; k<execAgentClusterDataMembers.length; k++) {
         execAgentList.setClusterMemberLocalId(execAgentClusterDataMembers[k].getExecAgentId(), clusterMemberId);
         execAgentList.setClusterJobId(execAgentClusterDataMembers[k].getExecAgentId(), clusterJob.getJobId());
         clusterMemberId++;
      }

      String execAgentDatFile = clusterDefDir + JobController.FILE_SEPARATOR + "execAgent.dat";
      execAgentList.writeToClusterJobTextFile(new File(execAgentDatFile));

      // write the initial status file:
      new ClusterJobStatus(1).writeToTextFile(getJobStatusFileName(newJobId));

      return newJobId;
   }

   /**
    * write DynaTrace session name to sessionfile
    * @param jobId Id of current job created
    * @param dynaTraceSessionName dynaTraceSessionName
    * @return false if no session name was given
    */
   private static boolean writeDynaTraceSessionName(int jobId, String dynaTraceSessionName)  throws IOException {

      if (dynaTraceSessionName==null) {
         return false;
      }

      String jobDir = JobController.getWorkingDirectory() + JobController.FILE_SEPARATOR + "job_" + jobId;      
      String dynaTraceSessionFile = jobDir + JobController.FILE_SEPARATOR + "dynaTraceSession.txt";
      BufferedWriter fileOut = new BufferedWriter(new FileWriter(dynaTraceSessionFile));

      fileOut.write(dynaTraceSessionName + "\r\n");
      fileOut.close();

      return true;
   }

   /**
    * reads the first non-empty line of dynaTraceSession.txt for a job
    * @param jobId cluster job ID
    * @return DynaTrace session name or null if not available
    */
   public static String getDynaTraceSessionName(int jobId) {

      BufferedReader fileIn = null;      
      try {

         String jobDir = JobController.getWorkingDirectory() + JobController.FILE_SEPARATOR + "job_" +
               jobId;
         String dynaTraceSessionFile = jobDir + JobController.FILE_SEPARATOR +
               "dynaTraceSession.txt";

         File inFile = new File(dynaTraceSessionFile);
         if (!inFile.exists() || !inFile.canRead()) {
            return null;
         }

         fileIn = new BufferedReader(new FileReader(inFile));

         for (String line=fileIn.readLine(); line!=null; line=fileIn.readLine()) {
            line = line.trim();
            if (line.length()==0) {
               continue;
            }

            fileIn.close();
            return line;
         }

         fileIn.close();
      }
      catch (Exception e) {
         if (fileIn!=null) {
            try {
               fileIn.close();
            } catch (Exception ex) {
            }
         }
         return null;
      }

      return null;
   }

   /**
    * set (and update) the job schedule data file
    * the file holds information about the start time and the PopupClusterStartSplitDefinition object that
    * holds the definition of the split input file
    * if the delay time is negative, the schedule time is removed
    * @param jobId cluster job ID
    * @param scheduleDelaySeconds delay time until the job starts
    * @param popupClusterStartSplitDefinition PopupClusterStartSplitDefinition object containing the definition of the split input file
    * @return true if setting schedule time was successful
    */
   private static boolean setScheduleTime(int jobId, long scheduleDelaySeconds, PopupClusterStartSplitDefinition
                                          popupClusterStartSplitDefinition) {
      try {
         if (scheduleDelaySeconds<0L) {
            ClusterJobInputFile.removeScheduleTime(jobId);
            return true;         
         }

         long scheduleStartTime = System.currentTimeMillis() + scheduleDelaySeconds*1000L;

         DataOutputStream dataOutStream = null;
         ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

         dataOutStream = new DataOutputStream(new DeflaterOutputStream(byteArrayOutputStream));
         popupClusterStartSplitDefinition.writeObject(dataOutStream);
         dataOutStream.close();
         byteArrayOutputStream.close();
         ClusterJobInputFile.addScheduleTime(jobId, scheduleStartTime, byteArrayOutputStream.toByteArray());
      }
      catch(IOException e) {
         Stdout.log(Level.ERROR, "failed to set schedule time, cluster job ID = " + jobId, e);
         return false;
      }
      return true;
   }

   /**
    * get PopupClusterStartSplitDefinition object that holds the definition of the split input file
    * @param jobId cluster job ID
    * @return PopupClusterStartSplitDefinition object containing the definition of the split input file or null if
    * PopupClusterStartSplitDefinition object not available in schedule data file
    */
   private static PopupClusterStartSplitDefinition getScheduleSplitFileDefinition(int jobId) {

      byte[] scheduleData = ClusterJobInputFile.readScheduleDataFile(jobId);
      if (scheduleData==null) {
         return null;
      }

      try {

         DataInputStream dataInStream = new DataInputStream(new InflaterInputStream(new ByteArrayInputStream(scheduleData)));
         PopupClusterStartSplitDefinition popupClusterStartSplitDefinition = new PopupClusterStartSplitDefinition();
         popupClusterStartSplitDefinition.readObject(dataInStream);

         dataInStream.close();
         return popupClusterStartSplitDefinition;
      }
      catch (Exception e) {
         Stdout.log(Level.ERROR, "failed to get schedule split file definition, cluster job ID = " + jobId, e);
         return null;      
      }      
   }

   /**
    * @param jobId cluster job ID
    * @return cluster job input file or null in case of error
    */
   public static ClusterJobInputFile getJobInputFile(int jobId) {

      try {
         return new ClusterJobInputFile(jobId);
      }
      catch (Exception e) {
         Stdout.log(Level.ERROR, "failed to get job input file, cluster job ID = " + jobId, e);
         return null;
      }
   }

   /**
    * @param jobId cluster job ID
    * @return array of the zipped files or null in case of error
    */
   private String[] getJobFileZiplist(int jobId) {

      BufferedReader fileIn = null;
      try {
         fileIn = new BufferedReader(new FileReader(getJobFileZiplistFileName(jobId)));
         Vector<String> lines = new Vector<String>();

         for (String line=fileIn.readLine(); line!=null; line=fileIn.readLine()) {
            line = line.trim();
            if (line.length()==0) {
               continue;
            }
            lines.addElement(line);
         }

         String[] ziplist = new String[lines.size()];
         for (int i=0; i<lines.size(); i++) {
            ziplist[i] = lines.elementAt(i);
         }

         fileIn.close();
         return ziplist;
      }
      catch (Exception e) {
         Stdout.log(Level.ERROR, "failed get job file ziplist, cluster job ID = " + jobId, e);
         if (fileIn!=null) {
            try {
               fileIn.close();
            } catch (Exception ex) {
            }
         }
         return null;
      }
   }

   /**
    * split the input file specified to the different cluster members and return an object of the type
    * SplitInputFile, which provides read/write support for a virtual split
    * @param jobId cluster job ID
    * @param inputFileName input file name
    * @param commentMarker comment marker to mark lines skipped
    * @return SplitInputFile object or null in case of error
    */
   private SplitInputFile splitInputFileVirtual(int jobId, String inputFileName, String commentMarker) {

      try {
         // get the users allocated to each exec agent:
         ExecAgentClusterDataMember[] execAgentClusterDataMembers = getClusterData(jobId).getMembers();
         int[] execAgentClusterDataMemberUserCount = new int[execAgentClusterDataMembers.length];
         for (int i=0; i<execAgentClusterDataMembers.length; i++) {
            execAgentClusterDataMemberUserCount[i] = execAgentClusterDataMembers[i].getConcurrentUsers();
         }

         File inputFile = new File(getJobDirectory(jobId) + JobController.FILE_SEPARATOR + inputFileName);
         if (!isInsideDirectory(new File(getJobDirectory(jobId)), inputFile)) {
            Stdout.log(Level.ERROR, "invalid input file name \"" + inputFileName + "\", cluster job ID = " + jobId);
            return null;
         }
         return new SplitInputFile(inputFile, commentMarker, execAgentClusterDataMemberUserCount);
      }
      catch (Throwable t) {
         Stdout.log(Level.ERROR, "failed to split input file in memory, cluster job ID = " + jobId, t);
         return null;
      }
   }

   /**
    * @param jobId cluster job ID
    * @return execution agent cluster data from cluster.dat file or null in case of error
    */
   public static ExecAgentClusterData getClusterData(int jobId) {

      BufferedReader fileIn = null;

      try {

         ExecAgentClusterData execAgentClusterData = new ExecAgentClusterData();
         fileIn = new BufferedReader(new FileReader(getClusterDefDirectory(jobId) + JobController.FILE_SEPARATOR + "cluster.dat"));
         execAgentClusterData = ExecAgentClusterData.readFromTextFile(fileIn);
         fileIn.close();

         return execAgentClusterData;
      }
      catch (Exception e) {
         Stdout.log(Level.ERROR, "failed to get cluster data, cluster job ID = " + jobId, e);
         if (fileIn!=null) {
            try {
               fileIn.close();
            } catch (Exception ex) {
            }
         }
         return null;
      }
   }

   /**
    * set cluster data and save data to to cluster.dat file
    * @param jobId cluster job ID
    * @param execAgentClusterData execAgentClusterData
    */
   private void setClusterData(int jobId, ExecAgentClusterData execAgentClusterData) throws IOException {

      String clusterDatFile = getClusterDefDirectory(jobId) + JobController.FILE_SEPARATOR + "cluster.dat";
      BufferedWriter fileOut = new BufferedWriter(new FileWriter(clusterDatFile));

      execAgentClusterData.writeToTextFile(fileOut);
      fileOut.close();
   }

   /**
    * @param jobId cluster job ID
    * @return list of ExecAgent instances of the cluster members from execAgent.dat or null in case of error
    */
   public static ExecAgentConnectDataList getExecAgentList(int jobId) {

      try {
         ExecAgentConnectDataList execAgentList = new ExecAgentConnectDataList();
         execAgentList.readFromClusterJobTextFile(new File(getClusterDefDirectory(jobId) + JobController.FILE_SEPARATOR + "execAgent.dat"));
         return execAgentList;
      }
      catch (Exception e) {
         Stdout.log(Level.ERROR, "failed to get exec agent list, cluster job ID = " + jobId, e);
         return null;
      }
   }

   /**
    * creates the subdirectories for the ExecAgents, updates the datafile of the exec agents
    * @param jobId cluster job ID
    */
   private void createExecAgentSubdirectories(int jobId) {

      try {
         ExecAgentClusterData execAgentClusterData = getClusterData(jobId);
         ExecAgentConnectDataList execAgentList = getExecAgentList(jobId);
         ExecAgentClusterDataMember[] execAgentClusterDataMembers = execAgentClusterData.getMembers();

         for (int i=0; i<execAgentClusterDataMembers.length; i++) {
            String execAgentDir = getExecAgentSubdir(jobId, execAgentClusterDataMembers[i].getExecAgentId());
            if (!new File(execAgentDir).mkdir()) {
               throw new RuntimeException("*** Error in JobControllerClientThread (Job = " + jobId +
                     "): unable to create directory " + execAgentDir + " ***");
            }
         }

         for (int i=0; i<execAgentClusterDataMembers.length; i++) {
            String execAgentDir = getExecAgentSubdir(jobId, execAgentClusterDataMembers[i].getExecAgentId());
            String execAgentDatFile = execAgentDir + JobController.FILE_SEPARATOR + "execAgent.dat";
            BufferedWriter fileOut = new BufferedWriter(new FileWriter(execAgentDatFile));

            // NOTE: here we write only the data item of the current exec agent
            execAgentList.getDataItem(execAgentClusterDataMembers[i].getExecAgentId()).writeToClusterJobTextFile(fileOut);
            fileOut.close();
         }
      }
      catch (Exception e) {
         Stdout.log(Level.ERROR, "failed to create exec agent subdirectories, cluster job ID = " + jobId, e);
      }
   }

   /**
    * creates the ExecAgent input file in the subdirectory of the exec agent
    * @param jobId cluster job ID
    */
   private void createExecAgentJobInput(int jobId) {

      try {

         ClusterJobInputFile clusterJobInputFile = getJobInputFile(jobId);
         String[] paramNames = clusterJobInputFile.getParamNames();
         String[] paramValues = clusterJobInputFile.getParamValues();

         ExecAgentClusterDataMember[] execAgentClusterDataMembers = getClusterData(jobId).getMembers();

         for (int i = 0; i < execAgentClusterDataMembers.length; i++) {

            if (execAgentClusterDataMembers[i].getConcurrentUsers() > 0) {

               String inputFileName = getExecAgentInputFileName(jobId, execAgentClusterDataMembers[i].getExecAgentId());
               BufferedWriter fileOut = new BufferedWriter(new FileWriter(inputFileName));

               for (int k = 0; k < paramNames.length; k++) {
                  if (paramNames[k].equalsIgnoreCase("loadTestArgs")) {
                     StringTokenizer st = new StringTokenizer(paramValues[k], " ", true);
                     StringBuffer newLoadTestArgs = new StringBuffer(paramValues[k].length());

                     while (st.hasMoreTokens()) {

                        String token = st.nextToken();

                        if (!token.equalsIgnoreCase("-u")) {
                           newLoadTestArgs.append(token);
                        }
                        else {   // skip over the parameter "-u" and the following blank and parameter value
                           if (!st.hasMoreTokens()) {
                              break;
                           }
                           token = st.nextToken();

                           if (!st.hasMoreTokens()) {
                              break;
                           }
                           token = st.nextToken();

                           newLoadTestArgs.append("-u " + execAgentClusterDataMembers[i].getConcurrentUsers());
                        }
                     }
                     fileOut.write("loadTestArgs=" + newLoadTestArgs.toString() + "\r\n");
                  }
                  else {
                     fileOut.write(paramNames[k] + "=" + paramValues[k] + "\r\n");
                  }
               }
               fileOut.close();
            }
         }
      }
      catch (Exception e) {
         Stdout.log(Level.ERROR, "failed to create exec agent job input, cluster job ID = " + jobId, e);
      }
   }

   /**
    * creates the ExecAgent load test job (.class/.zip) file in the subdirectory of the exec agent
    * @param jobId cluster job ID
    * @param popupClusterStartSplitDefinition PopupClusterStartSplitDefinition object
    */
   private void createExecAgentJobFile(int jobId, PopupClusterStartSplitDefinition popupClusterStartSplitDefinition) {

      Stdout.log("cluster job " + jobId + ": local data replication started");

      ClusterJobStartProgressStatistics clusterJobStartProgressStatistics =
            JobController.startProgressStatisticsMap.getJobStatistics(jobId);

      if (clusterJobStartProgressStatistics == null) {
         clusterJobStartProgressStatistics =
               JobController.startProgressStatisticsMap.addAndInitializeJobStatistics(jobId);
      }
      clusterJobStartProgressStatistics.setLocalDataReplicationStart();

      try {

         ClusterJobInputFile clusterJobInputFile = getJobInputFile(jobId);
         String loadTestFilename = clusterJobInputFile.getLoadTestFilename();
         ExecAgentClusterDataMember[] execAgentClusterDataMembers = getClusterData(jobId).getMembers();

         if (!clusterJobInputFile.isZipped()) {
            // copy the .class file to the subdirectory of the exec agent:

            ExecutorService executorService = newCachedThreadPoolOneSec();

            int numberOfCopyFileThreads = 0;
            AtomicInteger numberOfCompletedThreads = new AtomicInteger();

            for (int i = 0; i < execAgentClusterDataMembers.length; i++) {

               if (execAgentClusterDataMembers[i].getConcurrentUsers() > 0) {

                  String loadTestClassFileNameSource = getJobDirectory(jobId) + JobController.FILE_SEPARATOR + loadTestFilename + ".class";
                  String loadTestClassFileNameDest = getExecAgentSubdir(jobId, execAgentClusterDataMembers[i].getExecAgentId()) + JobController.FILE_SEPARATOR + loadTestFilename + ".class";

                  numberOfCopyFileThreads++;

                  executorService.execute(new JobControllerLocalDataReplicationCopyFileThread(loadTestClassFileNameSource,
                        loadTestClassFileNameDest, numberOfCompletedThreads));
               }
            }

            executorService.shutdown();

            while (!executorService.isTerminated()) {
               if (numberOfCopyFileThreads > 0) {
                  clusterJobStartProgressStatistics.updateLocalDataReplicationProgressPercent(
                        100f * (float)numberOfCompletedThreads.get() / (float)numberOfCopyFileThreads);
               }

               // sleep for some time:
               Thread.currentThread();
               Thread.sleep(50);
            }
            clusterJobStartProgressStatistics.updateLocalDataReplicationProgressPercent(100f);
         }
         else {
            // get the names of the files to be zipped:

            String[] fileZiplist = getJobFileZiplist(jobId);

            ExecutorService executorService, executorService2;
            int numberOfCopyFileThreads, numberOfZipJobThreads, numberOfZipJobThreads2, numberOfDeleteUnzippedFilesThreads;

            if (popupClusterStartSplitDefinition.getSplitFileNames().length==0) {
               // no split input files specified by the client

               // zip the files to the subdirectory of the exec agent

               executorService = newCachedThreadPoolOneSec();

               numberOfZipJobThreads = 0;
               AtomicInteger numberOfCompletedThreads = new AtomicInteger();

               for (int i = 0; i < execAgentClusterDataMembers.length; i++) {

                  if (execAgentClusterDataMembers[i].getConcurrentUsers() > 0) {

                     String zipJobSourceDir = getJobDirectory(jobId);
                     String zipFileName = getExecAgentSubdir(jobId, execAgentClusterDataMembers[i].getExecAgentId()) + JobController.FILE_SEPARATOR + loadTestFilename + ".zip";

                     numberOfZipJobThreads += fileZiplist.length;

                     executorService.execute(new JobControllerLocalDataReplicationZipJobThread(zipJobSourceDir, fileZiplist,
                           zipFileName, numberOfCompletedThreads, true));
                  }
               }

               executorService.shutdown();

               while (!executorService.isTerminated()) {
                  if (numberOfZipJobThreads > 0) {
                     clusterJobStartProgressStatistics.updateLocalDataReplicationProgressPercent(
                           100f * (float) numberOfCompletedThreads.get() / (float) numberOfZipJobThreads);
                  }

                  // sleep for some time:
                  Thread.currentThread();
                  Thread.sleep(50);
               }
               clusterJobStartProgressStatistics.updateLocalDataReplicationProgressPercent(100f);
            }
            else {
               // split input files specified by the client

               // split the files and copy them to the subdirectory of the exec agent

               numberOfCopyFileThreads = 0;

               for (int i=0; i<fileZiplist.length; i++) {
                  for (int k = 0; k < execAgentClusterDataMembers.length; k++) {
                     if (execAgentClusterDataMembers[k].getConcurrentUsers() > 0) {
                        numberOfCopyFileThreads++;
                     }
                  }
               }

               AtomicInteger numberOfCompletedThreads = new AtomicInteger();
               for (int i=0; i<fileZiplist.length; i++) {

                  String zipJobSourceFile = fileZiplist[i];
                  String[] splitFileNames = popupClusterStartSplitDefinition.getSplitFileNames();
                  String[] splitFileCommentTags = popupClusterStartSplitDefinition.getSplitFileCommentTags();
                  boolean doSplitFile = false;
                  String commentMarker = "-- invalid --";

                  for (int k=0; k<splitFileNames.length; k++) {
                     if (splitFileNames[k].equalsIgnoreCase(zipJobSourceFile)) {
                        doSplitFile = true;
                        commentMarker = splitFileCommentTags[k];
                     }
                  }

                  if (doSplitFile) {    // split file:

                     String clusterReplicationSourceFile = getJobDirectory(jobId) + JobController.FILE_SEPARATOR + zipJobSourceFile;

                     // get the users allocated to each exec agent:
                     int[] execAgentClusterDataMemberUserCount = new int[execAgentClusterDataMembers.length];
                     for (int k=0; k<execAgentClusterDataMembers.length; k++) {
                        execAgentClusterDataMemberUserCount[k] = execAgentClusterDataMembers[k].getConcurrentUsers();
                     }

                     SplitInputFile splitInputFile = new SplitInputFile(new File(clusterReplicationSourceFile),
                           commentMarker, execAgentClusterDataMemberUserCount);

                     for (int k = 0; k < execAgentClusterDataMembers.length; k++) {

                        if (execAgentClusterDataMembers[k].getConcurrentUsers() > 0) {

                           String destinationFile = getExecAgentSubdir(jobId, execAgentClusterDataMembers[k].getExecAgentId()) +
                                 JobController.FILE_SEPARATOR + zipJobSourceFile;
                           splitInputFile.writeSplit(k, new File(destinationFile));

                           // update the progress status count:
                           numberOfCompletedThreads.incrementAndGet();

                           clusterJobStartProgressStatistics.updateLocalDataReplicationProgressPercent(
                                 100f * (float)numberOfCompletedThreads.get() / (float)numberOfCopyFileThreads * 0.6f);
                        }
                     }
                  }
                  else {   // simply copy file:

                     String clusterReplicationSourceFile = getJobDirectory(jobId) + JobController.FILE_SEPARATOR + zipJobSourceFile;
                     executorService = newCachedThreadPoolOneSec();

                     for (int k = 0; k < execAgentClusterDataMembers.length; k++) {

                        if (execAgentClusterDataMembers[k].getConcurrentUsers() > 0) {

                           String destinationFile = getExecAgentSubdir(jobId, execAgentClusterDataMembers[k].getExecAgentId()) + JobController.FILE_SEPARATOR + zipJobSourceFile;

                           executorService.execute(new JobControllerLocalDataReplicationCopyFileThread(clusterReplicationSourceFile,
                                 destinationFile, numberOfCompletedThreads));
                        }
                     }

                     executorService.shutdown();

                     while (!executorService.isTerminated()) {
                        clusterJobStartProgressStatistics.updateLocalDataReplicationProgressPercent(
                              100f * (float)numberOfCompletedThreads.get() / (float)numberOfCopyFileThreads * 0.6f);

                        // sleep for some time:
                        Thread.currentThread();
                        Thread.sleep(10);
                     }
                  }
               }

               clusterJobStartProgressStatistics.updateLocalDataReplicationProgressPercent(60f);

               // zip the files to the subdirectory of the exec agent

               executorService2 = newCachedThreadPoolOneSec();

               numberOfZipJobThreads2 = 0;
               AtomicInteger numberOfCompletedThreads2 = new AtomicInteger();

               for (int i = 0; i < execAgentClusterDataMembers.length; i++) {

                  if (execAgentClusterDataMembers[i].getConcurrentUsers() > 0) {

                     String zipJobSourceDir = getExecAgentSubdir(jobId, execAgentClusterDataMembers[i].getExecAgentId());
                     String zipFileName = getExecAgentSubdir(jobId, execAgentClusterDataMembers[i].getExecAgentId()) +
                           JobController.FILE_SEPARATOR + loadTestFilename + ".zip";

                     numberOfZipJobThreads2++;

                     executorService2.execute(new JobControllerLocalDataReplicationZipJobThread(zipJobSourceDir, fileZiplist, zipFileName, numberOfCompletedThreads2, false));
                  }
               }

               executorService2.shutdown();

               while (!executorService2.isTerminated()) {
                  if (numberOfZipJobThreads2 > 0) {
                     clusterJobStartProgressStatistics.updateLocalDataReplicationProgressPercent((100f * (float)numberOfCompletedThreads2.get() / (float)numberOfZipJobThreads2) * 0.35f + 60f);
                  }
                  // sleep for some time:
                  Thread.currentThread();
                  Thread.sleep(20);
               }

               clusterJobStartProgressStatistics.updateLocalDataReplicationProgressPercent(95f);

               // delete the unzipped loadtest job files
               // from the subdirectory of the exec agent

               executorService = newCachedThreadPoolOneSec();

               numberOfDeleteUnzippedFilesThreads = 0;
               AtomicInteger numberOfCompletedThreads3 = new AtomicInteger();
               for (int i = 0; i < execAgentClusterDataMembers.length; i++) {

                  if (execAgentClusterDataMembers[i].getConcurrentUsers() > 0) {

                     String jobFileRootDir = getExecAgentSubdir(jobId, execAgentClusterDataMembers[i].getExecAgentId());

                     numberOfDeleteUnzippedFilesThreads++;

                     executorService.execute(new JobControllerLocalDataReplicationDeleteUnzippedFilesThread(jobFileRootDir, fileZiplist, numberOfCompletedThreads3));
                  }
               }

               executorService.shutdown();

               while (!executorService.isTerminated()) {
                  if (numberOfDeleteUnzippedFilesThreads > 0) {
                     clusterJobStartProgressStatistics.updateLocalDataReplicationProgressPercent((100f * (float)numberOfCompletedThreads3.get() / (float)numberOfDeleteUnzippedFilesThreads) * 0.05f + 95f);
                  }
                  // sleep for some time:
                  Thread.currentThread();
                  Thread.sleep(20);
               }
            }
         }

         // update the job status:

         ClusterJobStatus clusterJobStatus = new ClusterJobStatus();
         clusterJobStatus.readFromTextFile(getJobStatusFileName(jobId));
         clusterJobStatus.setStatus(2);
         clusterJobStatus.writeToTextFile(getJobStatusFileName(jobId));

         Stdout.log("cluster job " + jobId + ": local data replication completed");
      }
      catch (Exception e) {
         Stdout.log(Level.ERROR, "failed to replicate local data, cluster job ID = " + jobId, e);
      }

      clusterJobStartProgressStatistics.setLocalDataReplicationEnd();
   }

   /**
    * start up the exec agent jobs
    * @param jobId cluster job ID
    */
   private void startExecAgentJobs(int jobId) {

      ClusterJobStartProgressStatistics clusterJobStartProgressStatistics =
            JobController.startProgressStatisticsMap.getJobStatistics(jobId);

      // no statistics yet: initialize them and mark the local data replication as done
      if (clusterJobStartProgressStatistics == null) {
         clusterJobStartProgressStatistics =
               JobController.startProgressStatisticsMap.addAndInitializeJobStatistics(jobId);

         clusterJobStartProgressStatistics.setLocalDataReplicationStart();
         clusterJobStartProgressStatistics.setLocalDataReplicationEnd();
      }

      try {

         ExecAgentConnectDataList execAgentList = getExecAgentList(jobId);
         ExecAgentClusterDataMember[] execAgentClusterDataMembers = getClusterData(jobId).getMembers();

         Stdout.log("cluster job " + jobId + ": measuring OS time difference for all cluster members started " +
               "- using max. " + JobController.jobControllerProperties.getMeasureTimeDiffExecAgentJobsThreadPoolSize() +
               " concurrent threads");

         // query each exec agent for its local OS time and compute the offset against the job controller
         // and store the computed offset times into an array

         clusterJobStartProgressStatistics.setMeasuringOSTimeDifferenceStart();
         short numberOfMeasureTimeDiffExecAgentJobsThreads = 0;
         AtomicInteger numberOfCompletedThreads = new AtomicInteger();
         long remoteTimeOffset[] = new long[execAgentClusterDataMembers.length];

         Vector<JobControllerGetExecAgentRemoteTimeOffsetThread> measureTimeDiffExecAgentJobsThreads =
               new Vector<JobControllerGetExecAgentRemoteTimeOffsetThread>();

         ExecutorService measureTimeDiffExecAgentJobsThreadPool =
               Executors.newFixedThreadPool(
                     JobController.jobControllerProperties.getMeasureTimeDiffExecAgentJobsThreadPoolSize());

         for (int i = 0; i < execAgentClusterDataMembers.length; i++) {

            if (execAgentClusterDataMembers[i].getConcurrentUsers()<=0) {
               // exec agent without users: remove its subdirectory
               String execAgentDir = getExecAgentSubdir(jobId, execAgentClusterDataMembers[i].getExecAgentId());
               deleteDirectory(new File(execAgentDir));
            }
            else {
               numberOfMeasureTimeDiffExecAgentJobsThreads++;
               JobControllerGetExecAgentRemoteTimeOffsetThread thread = new
                     JobControllerGetExecAgentRemoteTimeOffsetThread(jobId,
                     execAgentList.getDataItem(execAgentClusterDataMembers[i].getExecAgentId()),
                     i, numberOfCompletedThreads);

               measureTimeDiffExecAgentJobsThreadPool.execute(thread);
               measureTimeDiffExecAgentJobsThreads.addElement(thread);

               JobControllerProperties.sleep(JobController.jobControllerProperties.
                     getMeasureTimeDiffExecAgentJobsThreadStartDelay());
            }
         }

         measureTimeDiffExecAgentJobsThreadPool.shutdown();
         while (!measureTimeDiffExecAgentJobsThreadPool.isTerminated()) {

            if (numberOfMeasureTimeDiffExecAgentJobsThreads>0) {
               clusterJobStartProgressStatistics.updateMeasuringOSTimeDifferenceProgressPercent(
                     100f*(float)numberOfCompletedThreads.get()/(float)numberOfMeasureTimeDiffExecAgentJobsThreads);
            }
            // sleep for some time:
            Thread.currentThread();
            Thread.sleep(50);
         }

         for (int i = 0; i < measureTimeDiffExecAgentJobsThreads.size(); i++) {
            JobControllerGetExecAgentRemoteTimeOffsetThread thread =
                  measureTimeDiffExecAgentJobsThreads.elementAt(i);

            if (thread.getFailureException() != null) {

               Stdout.log(Level.ERROR, "cluster job " + jobId + ": lost cluster member '" +
                     thread.getExecAgentConnectDataItem().getDescription() +
                     "' simulating " + execAgentClusterDataMembers[thread.getExecAgentIndex()].getConcurrentUsers() +
                     " user at measuring OS time difference. cause: " + thread.getFailureException());

               // lost connection to exec agent while getting time offset from remote system,
               // write the failed start status of the exec agent:
               new ExecAgentJobStartStatus(thread.getExecAgentConnectDataItem().getId(),
                     thread.getExecAgentConnectDataItem().getDescription(), 0L,
                     execAgentClusterDataMembers[thread.getExecAgentIndex()].getConcurrentUsers(), -1, false,
                     thread.getFailureException()).writeToTextFile(getExecAgentJobStartStatusFileName(jobId,
                           thread.getExecAgentConnectDataItem().getId()));

               // exclude exec agent from further processing:
               execAgentClusterDataMembers[thread.getExecAgentIndex()].setConcurrentUsers(0);
            }
            else {
               remoteTimeOffset[thread.getExecAgentIndex()] = thread.getRemoteTimeOffset();
            }
         }

         clusterJobStartProgressStatistics.setMeasuringOSTimeDifferenceEnd();
         Stdout.log("cluster job " + jobId + ": measuring OS time difference for all cluster members completed");

         // copy the .class/.zip files for the load tests to the destination systems:

         // limit the thread pool size by the available memory if an active member uses a protocol other than 1
         boolean useSizeLimits = false;
         for (int i = 0; i < execAgentClusterDataMembers.length; i++) {
            if (execAgentClusterDataMembers[i].getConcurrentUsers()>0) {
               ExecAgentConnectDataItem execAgentConnectDataItem = execAgentList.getDataItem(execAgentClusterDataMembers[i].getExecAgentId());

               if (execAgentConnectDataItem.getProtocol()!=1) {
                  useSizeLimits = true;
                  break;
               }
            }
         }

         int threadPoolSize = JobController.jobControllerProperties.getTransmitExecAgentJobsThreadPoolSizeMax();
         if (useSizeLimits) {

            long sizeOfLoadTestFile = -1;
            for (int i = 0; i < execAgentClusterDataMembers.length; i++) {
               if (execAgentClusterDataMembers[i].getConcurrentUsers()>0) {
                  sizeOfLoadTestFile = getExecAgentLoadTestFile(jobId, execAgentClusterDataMembers[i].getExecAgentId()).length();
                  break;
               }
            }

            threadPoolSize = Math.round((float)Runtime.getRuntime().maxMemory()/5f/sizeOfLoadTestFile);

            if (threadPoolSize < JobController.jobControllerProperties.getTransmitExecAgentJobsThreadPoolSizeMin()) {
               threadPoolSize = JobController.jobControllerProperties.getTransmitExecAgentJobsThreadPoolSizeMin();
            }
            if (threadPoolSize > JobController.jobControllerProperties.getTransmitExecAgentJobsThreadPoolSizeMax()) {
               threadPoolSize = JobController.jobControllerProperties.getTransmitExecAgentJobsThreadPoolSizeMax();
            }
         }

         Stdout.log("cluster job " + jobId + ": data transmission to all cluster members started - using max. " +
               threadPoolSize + " concurrent threads");

         // transmit the exec agent jobs to the appropriate exec agent and store the status about the result

         JobControllerStartExecAgentJobThread[] startExecAgentJobThreads =
               new JobControllerStartExecAgentJobThread[execAgentClusterDataMembers.length];

         clusterJobStartProgressStatistics.setDataTransmissionStart();
         ExecutorService startExecAgentJobThreadPool = Executors.newFixedThreadPool(threadPoolSize);
         int numberOfStartExecAgentJobThreads = 0;
         AtomicInteger numberOfCompletedThreads2 = new AtomicInteger();

         for (int i = 0; i < execAgentClusterDataMembers.length; i++) {

            if (execAgentClusterDataMembers[i].getConcurrentUsers() > 0) {

               numberOfStartExecAgentJobThreads++;

               startExecAgentJobThreads[i] =
                     new JobControllerStartExecAgentJobThread(jobId, execAgentClusterDataMembers[i].getExecAgentId(),
                           remoteTimeOffset[i], execAgentClusterDataMembers[i].getConcurrentUsers(),
                           numberOfMeasureTimeDiffExecAgentJobsThreads, true, numberOfCompletedThreads2);

               startExecAgentJobThreadPool.execute(startExecAgentJobThreads[i]);

               JobControllerProperties.sleep(
                     JobController.jobControllerProperties.getTransmitExecAgentJobsThreadStartDelay());
            }
         }

         startExecAgentJobThreadPool.shutdown();
         while (!startExecAgentJobThreadPool.isTerminated()) {

            if (numberOfStartExecAgentJobThreads>0) {
               clusterJobStartProgressStatistics.updateDataTransmissionProgressPercent(
                     100f*(float)numberOfCompletedThreads2.get()/(float)numberOfStartExecAgentJobThreads);
            }
            // sleep for some time:
            Thread.currentThread();
            Thread.sleep(50);
         }

         // check the job start results and start up the exec agent jobs if all OK:

         boolean startUpSuccessful = false;

         for (int i = 0; i < execAgentClusterDataMembers.length; i++) {
            if (execAgentClusterDataMembers[i].getConcurrentUsers() > 0) {

               if (startExecAgentJobThreads[i].getStartupException() != null) {

                  Stdout.log(Level.ERROR, "cluster job " + jobId + ": lost cluster member '" +
                        startExecAgentJobThreads[i].getExecAgentConnectDataItem().getDescription() +
                        "' simulating " + startExecAgentJobThreads[i].getConcurrentUsers() +
                        " user at transmitting job to remote system. cause: " + startExecAgentJobThreads[i].getStartupException());

                  // lost connection to exec agent while starting jobs, write the failed start status of the exec agent:
                  new ExecAgentJobStartStatus(startExecAgentJobThreads[i].getExecAgentConnectDataItem().getId(),
                        startExecAgentJobThreads[i].getExecAgentConnectDataItem().getDescription(), 0L,
                        startExecAgentJobThreads[i].getConcurrentUsers(), -1, false,
                        startExecAgentJobThreads[i].getStartupException()).writeToTextFile(
                        getExecAgentJobStartStatusFileName(jobId, startExecAgentJobThreads[i].getExecAgentConnectDataItem().getId()));

                  // exclude exec agent from further processing:
                  execAgentClusterDataMembers[i].setConcurrentUsers(0);
               }               
               else {
                  startUpSuccessful = true;
               }
            }
         }

         clusterJobStartProgressStatistics.setDataTransmissionEnd();

         // if the transmission to at least one cluster member succeeded, start the jobs and update the job status:

         if (startUpSuccessful) {
            Stdout.log("cluster job " + jobId + ": data transmission to all cluster members completed");
            Stdout.log("cluster job " + jobId + ": starting jobs on all cluster members started - using max. " +
                  JobController.jobControllerProperties.getStartExecAgentJobsThreadPoolSize() + " concurrent threads");

            // start up the exec agent jobs in a separate thread for each job:

            clusterJobStartProgressStatistics.setStartTriggeringStart();
            final ExecutorService startExecAgentJobStep2ThreadPool = Executors.newFixedThreadPool(
                  JobController.jobControllerProperties.getStartExecAgentJobsThreadPoolSize());

            int numberOfStartExecAgentJobStep2Threads = 0;
            AtomicInteger numberOfCompletedThreads3 = new AtomicInteger();
            for (int i = 0; i < execAgentClusterDataMembers.length; i++) {
               if (execAgentClusterDataMembers[i].getConcurrentUsers() > 0) {
                  numberOfStartExecAgentJobStep2Threads++;
                  startExecAgentJobStep2ThreadPool.execute(new JobControllerStartExecAgentJobStep2Thread(startExecAgentJobThreads[i], numberOfCompletedThreads3));

                  JobControllerProperties.sleep(JobController.jobControllerProperties.getStartExecAgentJobsThreadStartDelay());
               }
            }

            startExecAgentJobStep2ThreadPool.shutdown();
            while (!startExecAgentJobStep2ThreadPool.isTerminated()) {

               if (numberOfStartExecAgentJobStep2Threads>0) {
                  clusterJobStartProgressStatistics.updateStartTriggeringPercent(100f*(float)numberOfCompletedThreads3.get()/(float)numberOfStartExecAgentJobStep2Threads);
               }
               // sleep for some time:
               Thread.currentThread();
               Thread.sleep(50);
            }

            clusterJobStartProgressStatistics.setStartTriggeringEnd();

            // update the job status:

            ClusterJobStatus clusterJobStatus = new ClusterJobStatus();
            clusterJobStatus.readFromTextFile(getJobStatusFileName(jobId));
            clusterJobStatus.setStatus(3);
            clusterJobStatus.writeToTextFile(getJobStatusFileName(jobId));

            Stdout.log("cluster job " + jobId + ": now running at cluster level");

            // start a status thread for each exec agent job:

            for (int i = 0; i < execAgentClusterDataMembers.length; i++) {
               if (execAgentClusterDataMembers[i].getConcurrentUsers() > 0) {
                  new JobControllerStartExecAgentJobStatusThread(startExecAgentJobThreads[i]).start();
                  JobControllerProperties.sleep(JobController.jobControllerProperties.getStartExecAgentJobsStatusThreadStartDelay());
               }
            }
         }
         else {
            Stdout.log(Level.ERROR, "cluster job " + jobId +
                  ": data transmission to all cluster members failed - unable to start cluster job");
         }

         // remove the schedule time of the job, if any:

         ClusterJobInputFile.removeScheduleTime(jobId);
      }
      catch (Throwable t ) {
         Stdout.log(Level.ERROR, "failed to start exec agent jobs, cluster job ID = " + jobId, t);
      }

      clusterJobStartProgressStatistics.setStartDone();
   }

   /**
    * @param jobId cluster job ID
    * @return exec agent job starting status
    */
   public static ExecAgentJobStartStatus[] getExecAgentJobsStartStatus(int jobId) {

      ExecAgentClusterData execAgentClusterData = getClusterData(jobId);

      if (execAgentClusterData == null) {
         return new ExecAgentJobStartStatus[0];    // return empty array
      }

      ExecAgentClusterDataMember[] execAgentClusterDataMembers = execAgentClusterData.getMembers();

      // load the start status for the exec agent jobs:

      Vector<JobControllerGetExecAgentStatusThread> jobControllerGetExecAgentStatusThreads =
            new Vector<JobControllerGetExecAgentStatusThread>();

      ExecutorService getExecAgentStatusThreadPool = Executors.newFixedThreadPool(
            JobController.jobControllerProperties.getSimultaneousThreadPoolSize());

      for (int i = 0; i < execAgentClusterDataMembers.length; i++) {
         if (execAgentClusterDataMembers[i].getConcurrentUsers() > 0) {

            JobControllerGetExecAgentStatusThread jobControllerGetExecAgentStatusThread =
                  new JobControllerGetExecAgentStatusThread(jobId, execAgentClusterDataMembers[i].getExecAgentId());

            getExecAgentStatusThreadPool.execute(jobControllerGetExecAgentStatusThread);
            jobControllerGetExecAgentStatusThreads.addElement(jobControllerGetExecAgentStatusThread);

            JobControllerProperties.sleep(JobController.jobControllerProperties.getSimultaneousThreadStartDelay());
         }
      }

      getExecAgentStatusThreadPool.shutdown();
      while (!getExecAgentStatusThreadPool.isTerminated()) {
         try {
            Thread.currentThread();
            Thread.sleep(100);
         } catch (InterruptedException e) {
         }
      }

      ExecAgentJobStartStatus[] startStatusArray = new ExecAgentJobStartStatus[jobControllerGetExecAgentStatusThreads.size()];
      for (int i=0; i<jobControllerGetExecAgentStatusThreads.size(); i++) {
         JobControllerGetExecAgentStatusThread jobControllerGetExecAgentStatusThread =
               jobControllerGetExecAgentStatusThreads.elementAt(i);

         startStatusArray[i] = jobControllerGetExecAgentStatusThread.getJobStatus();
      }

      boolean allJobsFinished = true;
      for (int i=0; i<startStatusArray.length; i++) {
         if (startStatusArray[i].getFinalStatus()!=2 &&
               startStatusArray[i].getFinalStatus()!=4) {
            allJobsFinished = false;
            break;
         }
      }

      if (allJobsFinished) {

         // update the job status:

         try {
            ClusterJobStatus clusterJobStatus = new ClusterJobStatus();
            clusterJobStatus.readFromTextFile(getJobStatusFileName(jobId));
            clusterJobStatus.setStatus(5);
            clusterJobStatus.writeToTextFile(getJobStatusFileName(jobId));
         }
         catch(Exception e) {
            Stdout.log(Level.ERROR, "failed to get exec agent jobs start status, cluster job ID = " + jobId, e);
         }
      }

      return startStatusArray;
   }

   /**
    * @param jobId cluster job ID
    * @param execAgentId exec agent Id
    * @return exec agent job start status read from the status file
    * @throws IOException I/O error occurred
    */
   public static ExecAgentJobStartStatus getExecAgentJobStartStatus(int jobId, long execAgentId) throws IOException {

      String filename = getExecAgentJobStartStatusFileName(jobId, execAgentId);
      ExecAgentJobStartStatus execAgentJobStartStatus = new ExecAgentJobStartStatus();
      execAgentJobStartStatus.readFromTextFile(filename);
      return execAgentJobStartStatus;
   }

   /**
    * @param jobId cluster job ID
    * @param execAgentId exec agent Id
    * @return exec agent job ID
    * @throws IOException I/O error occurred
    */
   private int getExecAgentJobId(int jobId, long execAgentId) throws IOException {

      return getExecAgentJobStartStatus(jobId, execAgentId).getExecAgentJobId();
   }

   /**
    * @param jobId cluster job ID
    * @return cluster job status object (unread in case of an error)
    */
   public static ClusterJobStatus getClusterJobStatus(int jobId) {

      ClusterJobStatus clusterJobStatus = new ClusterJobStatus();

      try {
         clusterJobStatus.readFromTextFile(getJobStatusFileName(jobId));
      }
      catch(Exception e) {
         Stdout.log(Level.ERROR, "failed to get cluster job status, cluster job ID = " + jobId, e);
      }
      return clusterJobStatus;
   }

   /**
    * get the cluster job real time data such as TPS and response times for all measurement points
    * @param jobId cluster job ID
    * @param invokeDynaTrace passed to the ClusterJobRealTimeData object
    * @return ClusterJobRealTimeData object or null if the job is not running or no data could be loaded
    */
   public static ClusterJobRealTimeData getClusterJobRealTimeData(int jobId, boolean invokeDynaTrace) {

      ExecAgentConnectDataList execAgentList = getExecAgentList(jobId);
      if (execAgentList==null) {
         return null;
      }

      ExecAgentJobStartStatus[] execAgentJobsStartStatus = getExecAgentJobsStartStatus(jobId);

      ClusterJobStatus clusterJobStatus = getClusterJobStatus(jobId);
      if (clusterJobStatus.getStatus()!=3) {
         return null;
      }

      // load the performance data from the cluster members:

      ExecutorService getExecAgentPerformanceDataThreadPool =
            Executors.newFixedThreadPool(JobController.jobControllerProperties.getSimultaneousThreadPoolSize());

      Vector<JobControllerGetExecAgentPerformanceDataThread> execAgentPerformanceDataThreads =
            new Vector<JobControllerGetExecAgentPerformanceDataThread>();

      for (int i=0; i<execAgentJobsStartStatus.length; i++) {
         if (execAgentJobsStartStatus[i].getExecAgentId()>0 && execAgentJobsStartStatus[i].getExecAgentJobId()>0 &&
               execAgentJobsStartStatus[i].getFinalStatus()==3) {

            ExecAgentConnectDataItem execAgentConnectDataItem = execAgentList.getDataItem(execAgentJobsStartStatus[i].getExecAgentId());

            if (execAgentConnectDataItem!=null) {             // ignore lost load test JVM (execAgentConnectDataItem == null)

               JobControllerGetExecAgentPerformanceDataThread jobControllerGetExecAgentPerformanceDataThread =
                     new JobControllerGetExecAgentPerformanceDataThread(execAgentJobsStartStatus[i], execAgentConnectDataItem);

               getExecAgentPerformanceDataThreadPool.execute(jobControllerGetExecAgentPerformanceDataThread);
               execAgentPerformanceDataThreads.addElement(jobControllerGetExecAgentPerformanceDataThread);

               JobControllerProperties.sleep(JobController.jobControllerProperties.getSimultaneousThreadStartDelay());
            }
         }
      }

      if (execAgentPerformanceDataThreads.size()==0) {
         return null;                  // no performance data of the cluster members could be loaded
      }

      getExecAgentPerformanceDataThreadPool.shutdown();
      while (!getExecAgentPerformanceDataThreadPool.isTerminated()) {
         try {
            Thread.currentThread();
            Thread.sleep(100);
         } catch (InterruptedException e) {
         }
      }

      ClusterJobRealTimeData clusterJobRealTimeData = new ClusterJobRealTimeData(
            jobId, clusterJobStatus, invokeDynaTrace);

      for (JobControllerGetExecAgentPerformanceDataThread execAgentPerformanceDataThread : execAgentPerformanceDataThreads) {
         clusterJobRealTimeData.addClusterMemberPerformanceData(execAgentPerformanceDataThread.getExecAgentConnectDataItem(),
               execAgentPerformanceDataThread.getExecAgentJobId(), execAgentPerformanceDataThread.getExecAgentPerformanceData());
      }

      clusterJobRealTimeData.doFinalCalculations();
      return clusterJobRealTimeData;
   }

   /**
    * write cluster job status object
    * @param jobId cluster job ID
    * @param status  cluster job status object
    */
   public static void setClusterJobStatus(int jobId, ClusterJobStatus status) {
      try {
         status.writeToTextFile(getJobStatusFileName(jobId));
      }
      catch(Exception e) {
         Stdout.log(Level.ERROR, "failed to set cluster job status, cluster job ID = " + jobId, e);
      }
   }

   /**
    * lookup the list of all cluster jobs of the job controller
    * @param cusClusterId load test controller cluster ID used to relate ClusterJob objects - if equal to -1, then
    * all cluster jobs are returned
    * @return array of ClusterJobListItem instance containing information about the jobs currently processed
    * by the current Job Controller
    */
   public static ClusterJobListItem[] getClusterJobsList(long cusClusterId) {

      Vector<ClusterJobListItem> clusterJobListItems = new Vector<ClusterJobListItem>();

      File[] dirFiles = new File(JobController.getWorkingDirectory()).listFiles();

      for (int i=0; i<dirFiles.length; i++) {
         String filename = dirFiles[i].getName();
         if (!dirFiles[i].isDirectory() || !filename.startsWith("job_")) {
            continue;
         }

         int jobId = Integer.valueOf(filename.substring(filename.indexOf("_")+1));

         ExecAgentClusterData execAgentClusterData = getClusterData(jobId);

         if (execAgentClusterData == null) {
            if (cusClusterId==-1L) {
               clusterJobListItems.addElement(new ClusterJobListItem(-1L, "", jobId));
            }
         }
         else {
            if (cusClusterId == -1L || execAgentClusterData.getClusterId() == cusClusterId) {

               ClusterJobListItem clusterJobListItem = new ClusterJobListItem(execAgentClusterData.getClusterId(),
                     execAgentClusterData.getClusterName(), jobId);

               ClusterJobStatus clusterJobStatus = getClusterJobStatus(jobId);

               if (clusterJobStatus.getStatus()==3) {
                  getExecAgentJobsStartStatus(jobId);    // updates the job status if all exec agent jobs are done
                  clusterJobStatus = getClusterJobStatus(jobId);
               }

               clusterJobListItem.setClusterJobStatus(clusterJobStatus);
               clusterJobListItem.setClusterJobInputFile(getJobInputFile(jobId));

               clusterJobListItems.addElement(clusterJobListItem);
            }
         }
      }

      ClusterJobListItem[] clusterJobListItemArray = new ClusterJobListItem[clusterJobListItems.size()];
      for (int i=0; i<clusterJobListItems.size(); i++) {
         clusterJobListItemArray[i] = clusterJobListItems.elementAt(i);
      }
      return clusterJobListItemArray;
   }

   /**
    * returns true if ExecAgent instance exists and is up and running
    * @param jobId cluster job ID
    * @param execAgentId exec agent Id
    * @return true if ExecAgent instance exists and is up and running
    */
   private boolean checkExecAgentKeepAlive(int jobId, long execAgentId) {

      ExecAgentConnectDataList execAgentList = getExecAgentList(jobId);

      ExecAgentConnectDataItem execAgentInfo = execAgentList.getDataItem(execAgentId);
      if (execAgentInfo==null) {
         return false;
      }

      try {
         new ExecAgentNetCmd(execAgentInfo, JobController.outboundIpHostFile).getSystemTime();
         return true;
      }
      catch (Exception e) {
         return false;
      }
   }

   /**
    * check that all ExecAgent instances of a cluster job still exist and are alive
    * @param jobId cluster job ID
    * @return array of ExecAgentKeepAliveItem instances to indicate the status of the ExecAgent instances
    */
   private ExecAgentKeepAliveItem[] checkClusterExecAgentsKeepAlive(int jobId) {

      ExecAgentConnectDataList execAgentList = getExecAgentList(jobId);
      ExecAgentClusterDataMember[] execAgentClusterDataMembers = getClusterData(jobId).getMembers();

      ExecutorService pool = Executors.newFixedThreadPool(
            JobController.jobControllerProperties.getSimultaneousThreadPoolSize());

      Vector<ExecAgentCheckKeepAliveThread> threads = new Vector<ExecAgentCheckKeepAliveThread>();

      for (int i=0; i<execAgentClusterDataMembers.length; i++) {
         if (execAgentClusterDataMembers[i].getConcurrentUsers()>0) {

            ExecAgentConnectDataItem execAgentInfo = execAgentList.getDataItem(execAgentClusterDataMembers[i].getExecAgentId());

            // check if exec agent exists and is alive:
            ExecAgentCheckKeepAliveThread thread = new ExecAgentCheckKeepAliveThread(execAgentInfo);

            pool.execute(thread);
            threads.addElement(thread);

            JobControllerProperties.sleep(JobController.jobControllerProperties.getSimultaneousThreadStartDelay());
         }
      }

      pool.shutdown();
      while (!pool.isTerminated()) {
         try {
            Thread.currentThread();
            Thread.sleep(100);
         } catch (InterruptedException e) {
         }
      }

      ExecAgentKeepAliveItem[] result = new ExecAgentKeepAliveItem[threads.size()];
      for (int i=0; i<threads.size(); i++) {
         result[i] = threads.elementAt(i).getExecAgentKeepAliveItem();
      }
      return result;
   }

   /**
    * get the executors annotation text from the running Exec Agents of the cluster job
    * @param jobId cluster job ID
    * @return the annotation text of the first Exec Agent that returns one, or null
    */
   private String getClusterJobExecutorsAnnotation(int jobId) {

      ExecAgentConnectDataList execAgentList = getExecAgentList(jobId);
      if (execAgentList==null) {
         return null;
      }

      ExecAgentJobStartStatus[] execAgentJobsStartStatus = getExecAgentJobsStartStatus(jobId);

      int simultaneousThreadPoolSize = 3;
      ExecutorService pool = Executors.newFixedThreadPool(simultaneousThreadPoolSize);
      Vector<JobControllerGetExecAgentJobExecutorsAnnotationThread> threads = new Vector<JobControllerGetExecAgentJobExecutorsAnnotationThread>();

      // load the annotation string from all exec agents of the cluster and return as soon
      // as one member returns the annotation:

      for (int i=0; i<execAgentJobsStartStatus.length; i++) {

         if (execAgentJobsStartStatus[i].getExecAgentId()>0 && execAgentJobsStartStatus[i].getExecAgentJobId()>0 &&
               execAgentJobsStartStatus[i].getFinalStatus()==3) {

            ExecAgentConnectDataItem execAgentConnectDataItem = execAgentList.getDataItem(execAgentJobsStartStatus[i].getExecAgentId());

            if (execAgentConnectDataItem != null) {             // ignore lost load test JVM (execAgentConnectDataItem == null)

               JobControllerGetExecAgentJobExecutorsAnnotationThread thread =
                     new JobControllerGetExecAgentJobExecutorsAnnotationThread(execAgentJobsStartStatus[i], execAgentConnectDataItem);

               pool.execute(thread);
               threads.addElement(thread);
               JobControllerProperties.sleep(JobController.jobControllerProperties.getSimultaneousThreadStartDelay());

               if ((i+1) % simultaneousThreadPoolSize == 0) {

                  pool.shutdown();
                  while (!pool.isTerminated()) {
                     try {
                        Thread.currentThread();
                        Thread.sleep(100);
                     } catch (InterruptedException e) {
                     }
                  }

                  for (JobControllerGetExecAgentJobExecutorsAnnotationThread thread2 : threads) {
                     if (thread2.getResult() != null) {
                        return new String(thread2.getResult());
                     }
                  }
                  pool = Executors.newFixedThreadPool(simultaneousThreadPoolSize);
                  threads = new Vector<JobControllerGetExecAgentJobExecutorsAnnotationThread>();
               }
            }
         }
      }

      pool.shutdown();
      while (!pool.isTerminated()) {
         try {
            Thread.currentThread();
            Thread.sleep(100);
         } catch (InterruptedException e) {
         }
      }

      for (JobControllerGetExecAgentJobExecutorsAnnotationThread thread : threads) {
         if (thread.getResult() != null) {
            return new String(thread.getResult());
         }
      }
      return null;
   }

   /**
    * Sets the annotation string in all Executors of a cluster job
    * Side effect: the job annotation in the cluster job input file is updated
    * @param jobId cluster job ID
    * @param annotationText annotation text to set in text field
    * @return true in case that at least one exec agent was successfully accessed by the job controller
    */
   private boolean setClusterJobExecutorsAnnotation(int jobId, String annotationText) {

      ExecAgentConnectDataList execAgentList = getExecAgentList(jobId);
      if (execAgentList==null) {
         return false;
      }

      ExecAgentJobStartStatus[] execAgentJobsStartStatus = getExecAgentJobsStartStatus(jobId);

      ExecutorService pool = Executors.newFixedThreadPool(
            JobController.jobControllerProperties.getSimultaneousThreadPoolSize());

      Vector<JobControllerSetExecAgentJobExecutorsAnnotationThread> threads = new Vector<JobControllerSetExecAgentJobExecutorsAnnotationThread>();

      // set the annotation string in all exec agents of the cluster:

      for (int i=0; i<execAgentJobsStartStatus.length; i++) {

         if (execAgentJobsStartStatus[i].getExecAgentId()>0 && execAgentJobsStartStatus[i].getExecAgentJobId()>0 &&
               execAgentJobsStartStatus[i].getFinalStatus()==3) {

            ExecAgentConnectDataItem execAgentConnectDataItem = execAgentList.getDataItem(execAgentJobsStartStatus[i].getExecAgentId());

            if (execAgentConnectDataItem != null) {             // ignore lost load test JVM (execAgentConnectDataItem == null)

               JobControllerSetExecAgentJobExecutorsAnnotationThread thread =
                     new JobControllerSetExecAgentJobExecutorsAnnotationThread(execAgentJobsStartStatus[i], execAgentConnectDataItem, annotationText);

               pool.execute(thread);
               threads.addElement(thread);

               JobControllerProperties.sleep(JobController.jobControllerProperties.getSimultaneousThreadStartDelay());
            }
         }
      }

      pool.shutdown();
      while (!pool.isTerminated()) {
         try {
            Thread.currentThread();
            Thread.sleep(100);
         } catch (InterruptedException e) {
         }
      }

      boolean anyExecAgentAccessed = false;
      for (int i=0; i<threads.size(); i++) {
         if (threads.elementAt(i).getResult()) {
            anyExecAgentAccessed = true;
            break;
         }
      }

      if (anyExecAgentAccessed) {
         // at least one exec agent accepted the annotation: update it in the cluster job input file
         try {
            ClusterJobInputFile.updateJobAnnotation(jobId, annotationText);
         } catch (IOException e) {
            Stdout.log(Level.ERROR, "failed to set job executors annotation, cluster job ID = " + jobId, e);
         }
      }

      return anyExecAgentAccessed;
   }

   /**
    * get the java system properties from the running cluster members
    * @param jobId cluster job ID
    * @param filter property filter passed to the cluster members
    * @return ClusterJobJavaSystemPropertiesMap object or null if no data could be acquired from cluster members
    */
   private ClusterJobJavaSystemPropertiesMap getRunningClusterJobJavaSystemProperties(int jobId, String filter) {

      ExecAgentConnectDataList execAgentList = getExecAgentList(jobId);
      if (execAgentList==null) {
         return null;
      }

      ExecAgentJobStartStatus[] execAgentJobsStartStatus = getExecAgentJobsStartStatus(jobId);

      ExecutorService pool = Executors.newFixedThreadPool(
            JobController.jobControllerProperties.getSimultaneousThreadPoolSize());

      Vector<JobControllerGetExecAgentJobJavaSystemPropertiesThread> threads = new Vector<JobControllerGetExecAgentJobJavaSystemPropertiesThread>();

      // load the Java system properties from all exec agents of the cluster:

      for (int i=0; i<execAgentJobsStartStatus.length; i++) {
         if (execAgentJobsStartStatus[i].getExecAgentId()>0 && execAgentJobsStartStatus[i].getExecAgentJobId()>0 &&
               execAgentJobsStartStatus[i].getFinalStatus()==3) {

            ExecAgentConnectDataItem execAgentConnectDataItem = execAgentList.getDataItem(execAgentJobsStartStatus[i].getExecAgentId());

            if (execAgentConnectDataItem != null) {             // ignore lost load test JVM (execAgentConnectDataItem == null)

               JobControllerGetExecAgentJobJavaSystemPropertiesThread thread =
                     new JobControllerGetExecAgentJobJavaSystemPropertiesThread(execAgentJobsStartStatus[i], execAgentConnectDataItem, filter);

               pool.execute(thread);
               threads.addElement(thread);
               JobControllerProperties.sleep(JobController.jobControllerProperties.getSimultaneousThreadStartDelay());
            }
         }
      }

      pool.shutdown();
      while (!pool.isTerminated()) {
         try {
            Thread.currentThread();
            Thread.sleep(100);
         } catch (InterruptedException e) {
         }
      }

      ClusterJobJavaSystemPropertiesMap clusterJobJavaSystemPropertiesMap = null;

      for (int i=0; i<threads.size(); i++) {

         if (threads.elementAt(i).getResult()!=null) {
            if (clusterJobJavaSystemPropertiesMap==null) {
               clusterJobJavaSystemPropertiesMap = new ClusterJobJavaSystemPropertiesMap();
            }
            clusterJobJavaSystemPropertiesMap.addClusterMemberSystemProperties(threads.elementAt(i).getExecAgentId(),
                  threads.elementAt(i).getResult());
         }
      }
      return clusterJobJavaSystemPropertiesMap;
   }

   /**
    * modify running cluster job's java system properties
    * @param jobId cluster job ID
    * @param executorState executorState passed to the cluster members
    * @param incomingPropertiesMap properties to set
    * @return number of failed executor property modifications
    */
   private int setRunningClusterJobJavaSystemProperties(int jobId, long executorState, HashMap<String, String> incomingPropertiesMap) {

      ExecAgentConnectDataList execAgentList = getExecAgentList(jobId);
      if (execAgentList==null) {
         return 0;
      }

      ExecAgentJobStartStatus[] execAgentJobsStartStatus = getExecAgentJobsStartStatus(jobId);

      ExecutorService pool = Executors.newFixedThreadPool(
            JobController.jobControllerProperties.getSimultaneousThreadPoolSize());

      Vector<JobControllerSetExecAgentJobJavaSystemPropertiesThread> threads = new Vector<JobControllerSetExecAgentJobJavaSystemPropertiesThread>();

      for (int i=0; i<execAgentJobsStartStatus.length; i++) {
         if (execAgentJobsStartStatus[i].getExecAgentId()>0 && execAgentJobsStartStatus[i].getExecAgentJobId()>0 &&
               execAgentJobsStartStatus[i].getFinalStatus()==3) {

            ExecAgentConnectDataItem execAgentConnectDataItem = execAgentList.getDataItem(execAgentJobsStartStatus[i].getExecAgentId());

            if (execAgentConnectDataItem != null) {             // ignore lost load test JVM (execAgentConnectDataItem == null)

               JobControllerSetExecAgentJobJavaSystemPropertiesThread thread =
                     new JobControllerSetExecAgentJobJavaSystemPropertiesThread(execAgentJobsStartStatus[i], execAgentConnectDataItem, executorState, incomingPropertiesMap);

               pool.execute(thread);
               threads.addElement(thread);
               JobControllerProperties.sleep(JobController.jobControllerProperties.getSimultaneousThreadStartDelay());
            }
         }
      }

      pool.shutdown();
      while (!pool.isTerminated()) {
         try {
            Thread.currentThread();
            Thread.sleep(100);
         } catch (InterruptedException e) {
         }
      }

      int failCount = 0;
      for (JobControllerSetExecAgentJobJavaSystemPropertiesThread thread : threads) {
         if (!thread.getResult()) {
            failCount++;
         }
      }
      return failCount;
   }

   /**
    * get the Java memory usage of the running cluster members
    * @param jobId cluster job ID
    * @return ExecAgentJobJavaMemoryUsage objects - one per cluster member that returned data - or null if
    * no data could be acquired
    */
   private Vector<ExecAgentJobJavaMemoryUsage> getRunningClusterJobJavaMemoryUsage(int jobId) {

      ExecAgentConnectDataList execAgentList = getExecAgentList(jobId);
      if (execAgentList==null) {
         return null;
      }

      ExecAgentJobStartStatus[] execAgentJobsStartStatus = getExecAgentJobsStartStatus(jobId);

      ExecutorService pool = Executors.newFixedThreadPool(
            JobController.jobControllerProperties.getSimultaneousThreadPoolSize());

      Vector<JobControllerGetExecAgentJobJavaMemoryUsageThread> threads = new Vector<JobControllerGetExecAgentJobJavaMemoryUsageThread>();

      for (int i=0; i<execAgentJobsStartStatus.length; i++) {
         if (execAgentJobsStartStatus[i].getExecAgentId()>0 && execAgentJobsStartStatus[i].getExecAgentJobId()>0 &&
               execAgentJobsStartStatus[i].getFinalStatus()==3) {

            ExecAgentConnectDataItem execAgentConnectDataItem = execAgentList.getDataItem(execAgentJobsStartStatus[i].getExecAgentId());

            if (execAgentConnectDataItem != null) {             // ignore lost load test JVM (execAgentConnectDataItem == null)

               JobControllerGetExecAgentJobJavaMemoryUsageThread thread =
                     new JobControllerGetExecAgentJobJavaMemoryUsageThread(execAgentJobsStartStatus[i], execAgentConnectDataItem);

               pool.execute(thread);
               threads.addElement(thread);
               JobControllerProperties.sleep(JobController.jobControllerProperties.getSimultaneousThreadStartDelay());
            }
         }
      }

      pool.shutdown();
      while (!pool.isTerminated()) {
         try {
            Thread.currentThread();
            Thread.sleep(100);
         } catch (InterruptedException e) {
         }
      }

      Vector<ExecAgentJobJavaMemoryUsage> javaMemoryUsageVector = null;

      for (int i=0; i<threads.size(); i++) {

         if (threads.elementAt(i).getResult()!=null) {
            if (javaMemoryUsageVector==null) {
               javaMemoryUsageVector = new Vector<ExecAgentJobJavaMemoryUsage>();
            }
            javaMemoryUsageVector.addElement(threads.elementAt(i).getResult());
         }
      }
      return javaMemoryUsageVector;
   }

   /**
    * add or subtract users from a running cluster job's virtual User Pool
    * @param jobId cluster job ID
    * @param executorState executorState passed to the cluster members
    * @param userChange positive value to add users, negative value to substract users
    * @param plannedTestDuration planned test duration to set or -1 to use the previous value
    * @return number of user change accepted by the cluster JVMs or -1 in case that change request was not executed
    */
   private int changeRunningClusterJobNumberOfSimulatedUsers(int jobId, long executorState, int userChange, long plannedTestDuration) {

      if (userChange==0) {
         return 0;
      }

      // get array of ExecAgentClusterDataMember objects, one per involved exec agent

      ExecAgentClusterData execAgentClusterData = getClusterData(jobId);
      if (execAgentClusterData == null) {
         return -1;
      }
      ExecAgentClusterDataMember[] execAgentClusterDataMembers = execAgentClusterData.getMembers();

      // get ExecAgentConnectDataItem per exec agent,  to initialize threads

      ExecAgentConnectDataList execAgentList = getExecAgentList(jobId);
      if (execAgentList==null) {
         return -1;
      }

      // get ExecAgentJobStartStatus per exec agent, to initialize threads

      ExecAgentJobStartStatus[] execAgentJobsStartStatus = getExecAgentJobsStartStatus(jobId);

      // test, which cluster members accept the change user task

      Vector<ExecAgentClusterDataMember> execAgentClusterDataMembersFiltered = new Vector<ExecAgentClusterDataMember>();

      for (int i=0; i<execAgentJobsStartStatus.length; i++) {
         if (execAgentJobsStartStatus[i].getExecAgentId()>0 && execAgentJobsStartStatus[i].getExecAgentJobId()>0 &&
               execAgentJobsStartStatus[i].getFinalStatus()==3) {

            ExecAgentConnectDataItem execAgentConnectDataItem = execAgentList.getDataItem(execAgentJobsStartStatus[i].getExecAgentId());

            if (execAgentConnectDataItem != null) {             // ignore lost load test JVM (execAgentConnectDataItem == null)

               // find the corresponding ExecAgentClusterDataMember object:

               for (int k=0; k<execAgentClusterDataMembers.length; k++) {
                  if (execAgentJobsStartStatus[i].getExecAgentId() == execAgentClusterDataMembers[k].getExecAgentId()) {
                     execAgentClusterDataMembersFiltered.add(execAgentClusterDataMembers[k]);
                     break;
                  }
               }
            }
         }
      }

      if (execAgentClusterDataMembersFiltered.size()==0) {
         return 0;
      }

      // split change number of users among the filtered cluster members:

      int[] execAgentClusterDataMemberUserCount = ExecAgentClusterData.splitUsers(Math.abs(userChange),
            execAgentClusterDataMembersFiltered.toArray(new ExecAgentClusterDataMember[0]));

      ExecutorService pool = Executors.newFixedThreadPool(
            JobController.jobControllerProperties.getSimultaneousThreadPoolSize());

      Vector<JobControllerChangeNumberOfSimulatedUsersExecAgentJobThread> threads = new Vector<JobControllerChangeNumberOfSimulatedUsersExecAgentJobThread>();

      int threadNumber = 0;

      for (int i=0; i<execAgentJobsStartStatus.length; i++) {
         if (execAgentJobsStartStatus[i].getExecAgentId()>0 && execAgentJobsStartStatus[i].getExecAgentJobId()>0 &&
               execAgentJobsStartStatus[i].getFinalStatus()==3) {

            ExecAgentConnectDataItem execAgentConnectDataItem = execAgentList.getDataItem(execAgentJobsStartStatus[i].getExecAgentId());

            if (execAgentConnectDataItem != null) {             // ignore lost load test JVM (execAgentConnectDataItem == null)

               int userChangeToThread = execAgentClusterDataMemberUserCount[threadNumber];
               if (userChange<0) {
                  userChangeToThread = userChangeToThread*(-1);
               }

               long planDurChangeToThread = -1;
               if (plannedTestDuration!=-1) {
                  planDurChangeToThread = plannedTestDuration*execAgentClusterDataMembersFiltered.size();    // consider only cluster members changed
               }

               JobControllerChangeNumberOfSimulatedUsersExecAgentJobThread thread =
                     new JobControllerChangeNumberOfSimulatedUsersExecAgentJobThread(execAgentJobsStartStatus[i], execAgentConnectDataItem, executorState, userChangeToThread, planDurChangeToThread);

               pool.execute(thread);
               threads.addElement(thread);

               threadNumber++;
               JobControllerProperties.sleep(JobController.jobControllerProperties.getSimultaneousThreadStartDelay());
            }
         }
      }

      pool.shutdown();
      while (!pool.isTerminated()) {
         try {
            Thread.currentThread();
            Thread.sleep(100);
         } catch (InterruptedException e) {
         }
      }

      int acceptedUserChangeCount = 0;

      for (JobControllerChangeNumberOfSimulatedUsersExecAgentJobThread thread : threads) {
         if (thread.getNumAcceptedUsers()>0) {
            acceptedUserChangeCount = acceptedUserChangeCount+thread.getNumAcceptedUsers();
         }
      }
      return acceptedUserChangeCount;
   }

   /**
    * suspend or resume a running cluster job (Executor)
    * @param jobId cluster job ID
    * @param executorState executorState passed to the cluster members
    * @param suspend if true the Executor gets suspended, otherwise it gets resumed
    * @param userChange value multiplied by the number of active cluster members, or -1
    * @return number of failed suspend or resume tasks (e.g. due to connection problems to remote JVMs) or -1 if
    * no active cluster member was found
    */
   private int setRunningClusterJobSuspend(int jobId, long executorState, boolean suspend, int userChange) {

      ExecAgentConnectDataList execAgentList = getExecAgentList(jobId);
      if (execAgentList==null) {
         return -1;
      }

      ExecAgentJobStartStatus[] execAgentJobsStartStatus = getExecAgentJobsStartStatus(jobId);

      int activeExecAgentCount = 0;
      for (int i=0; i<execAgentJobsStartStatus.length; i++) {
         if (execAgentJobsStartStatus[i].getExecAgentId()>0 && execAgentJobsStartStatus[i].getExecAgentJobId()>0 &&
               execAgentJobsStartStatus[i].getFinalStatus()==3 &&
               execAgentList.getDataItem(execAgentJobsStartStatus[i].getExecAgentId()) != null) {
            activeExecAgentCount++;
         }
      }
      if (activeExecAgentCount==0) {
         return -1;
      }

      ExecutorService pool = Executors.newFixedThreadPool(
            JobController.jobControllerProperties.getSimultaneousThreadPoolSize());

      Vector<JobControllerSetSuspendExecAgentJobThread> threads = new Vector<JobControllerSetSuspendExecAgentJobThread>();

      for (int i=0; i<execAgentJobsStartStatus.length; i++) {
         if (execAgentJobsStartStatus[i].getExecAgentId()>0 && execAgentJobsStartStatus[i].getExecAgentJobId()>0 &&
               execAgentJobsStartStatus[i].getFinalStatus()==3) {

            ExecAgentConnectDataItem execAgentConnectDataItem = execAgentList.getDataItem(execAgentJobsStartStatus[i].getExecAgentId());

            if (execAgentConnectDataItem != null) {             // ignore lost load test JVM (execAgentConnectDataItem == null)

               int userChangeToThread = -1;
               if (userChange!=-1) {
                  userChangeToThread = userChange*activeExecAgentCount;    // consider only running cluster members
               }

               JobControllerSetSuspendExecAgentJobThread thread =
                     new JobControllerSetSuspendExecAgentJobThread(execAgentJobsStartStatus[i], execAgentConnectDataItem, executorState, suspend, userChangeToThread);

               pool.execute(thread);
               threads.addElement(thread);

               JobControllerProperties.sleep(JobController.jobControllerProperties.getSimultaneousThreadStartDelay());
            }
         }
      }

      pool.shutdown();
      while (!pool.isTerminated()) {
         try {
            Thread.currentThread();
            Thread.sleep(100);
         } catch (InterruptedException e) {
         }
      }

      int failedCount = 0;

      for (JobControllerSetSuspendExecAgentJobThread thread : threads) {
         if (!thread.getStateChangeSuccess()) {
            failedCount++;
         }
      }
      return failedCount;
   }

   /**
    * check the suspend state of the cluster members of a running cluster
    * @param jobId cluster job ID
    * @return number of cluster members not reported as suspended, or -1 if the exec agent list is unavailable
    */
   private int getRunningClusterJobSuspend(int jobId) {

      ExecAgentConnectDataList execAgentList = getExecAgentList(jobId);
      if (execAgentList==null) {
         return -1;
      }

      ExecAgentJobStartStatus[] execAgentJobsStartStatus = getExecAgentJobsStartStatus(jobId);

      ExecutorService pool = Executors.newFixedThreadPool(
            JobController.jobControllerProperties.getSimultaneousThreadPoolSize());

      Vector<JobControllerGetSuspendExecAgentJobThread> threads = new Vector<JobControllerGetSuspendExecAgentJobThread>();

      for (int i=0; i<execAgentJobsStartStatus.length; i++) {
         if (execAgentJobsStartStatus[i].getExecAgentId()>0 && execAgentJobsStartStatus[i].getExecAgentJobId()>0 &&
               execAgentJobsStartStatus[i].getFinalStatus()==3) {

            ExecAgentConnectDataItem execAgentConnectDataItem = execAgentList.getDataItem(execAgentJobsStartStatus[i].getExecAgentId());

            if (execAgentConnectDataItem != null) {             // ignore lost load test JVM (execAgentConnectDataItem == null)

               JobControllerGetSuspendExecAgentJobThread thread =
                     new JobControllerGetSuspendExecAgentJobThread(execAgentJobsStartStatus[i], execAgentConnectDataItem);

               pool.execute(thread);
               threads.addElement(thread);
               JobControllerProperties.sleep(JobController.jobControllerProperties.getSimultaneousThreadStartDelay());
            }
         }
      }

      pool.shutdown();
      while (!pool.isTerminated()) {
         try {
            Thread.currentThread();
            Thread.sleep(100);
         } catch (InterruptedException e) {
         }
      }

      int num = 0;

      for (JobControllerGetSuspendExecAgentJobThread thread : threads) {
         if (!thread.isSuspend()) {
            num++;
         }
      }
      return num;
   }

   /**
    * change the planned test duration during execution of a cluster job
    * @param jobId cluster job ID
    * @param executorState executorState passed to the cluster members
    * @param plannedTestDuration planned test duration to set
    * @return number of failed planned test duration changes (e.g. due to connection problems to remote JVMs) or -1
    * if the exec agent list is unavailable
    */
   private int changeRunningClusterJobPlannedTestDuration(int jobId, long executorState, int plannedTestDuration) {

      ExecAgentConnectDataList execAgentList = getExecAgentList(jobId);
      if (execAgentList==null) {
         return -1;
      }

      ExecAgentJobStartStatus[] execAgentJobsStartStatus = getExecAgentJobsStartStatus(jobId);

      ExecutorService pool = Executors.newFixedThreadPool(
            JobController.jobControllerProperties.getSimultaneousThreadPoolSize());

      Vector<JobControllerChangePlannedTestDurationExecAgentJobThread> threads = new Vector<JobControllerChangePlannedTestDurationExecAgentJobThread>();

      for (int i=0; i<execAgentJobsStartStatus.length; i++) {
         if (execAgentJobsStartStatus[i].getExecAgentId()>0 && execAgentJobsStartStatus[i].getExecAgentJobId()>0 &&
               execAgentJobsStartStatus[i].getFinalStatus()==3) {

            ExecAgentConnectDataItem execAgentConnectDataItem = execAgentList.getDataItem(execAgentJobsStartStatus[i].getExecAgentId());

            if (execAgentConnectDataItem != null) {             // ignore lost load test JVM (execAgentConnectDataItem == null)

               JobControllerChangePlannedTestDurationExecAgentJobThread thread =
                     new JobControllerChangePlannedTestDurationExecAgentJobThread(execAgentJobsStartStatus[i], execAgentConnectDataItem, executorState, plannedTestDuration);

               pool.execute(thread);
               threads.addElement(thread);
               JobControllerProperties.sleep(JobController.jobControllerProperties.getSimultaneousThreadStartDelay());
            }
         }
      }

      pool.shutdown();
      while (!pool.isTerminated()) {
         try {
            Thread.currentThread();
            Thread.sleep(100);
         } catch (InterruptedException e) {
         }
      }

      int failCount = 0;
      for (JobControllerChangePlannedTestDurationExecAgentJobThread thread : threads) {
         if (!thread.isChangeSuccess()) {
            failCount++;
         }
      }
      return failCount;
   }

   /**
    * get compiled product version of the cluster load test job
    * @param jobId cluster job ID
    * @return compiled product version or null if no cluster member returned it
    */
   private String getRunningClusterJobCompiledProductVersion(int jobId) {

      ExecAgentConnectDataList execAgentList = getExecAgentList(jobId);
      if (execAgentList==null) {
         return null;
      }

      ExecAgentJobStartStatus[] execAgentJobsStartStatus = getExecAgentJobsStartStatus(jobId);

      int simultaneousThreadPoolSize = 3;
      ExecutorService pool = Executors.newFixedThreadPool(simultaneousThreadPoolSize);
      Vector<JobControllerGetCompiledProductVersionExecAgentJobThread> threads = new Vector<JobControllerGetCompiledProductVersionExecAgentJobThread>();

      // load the compiled product version from all exec agents of the cluster and return as soon
      // as one member returns the data:

      for (int i=0; i<execAgentJobsStartStatus.length; i++) {

         if (execAgentJobsStartStatus[i].getExecAgentId()>0 && execAgentJobsStartStatus[i].getExecAgentJobId()>0 &&
               execAgentJobsStartStatus[i].getFinalStatus()==3) {

            ExecAgentConnectDataItem execAgentConnectDataItem = execAgentList.getDataItem(execAgentJobsStartStatus[i].getExecAgentId());

            if (execAgentConnectDataItem != null) {             // ignore lost load test JVM (execAgentConnectDataItem == null)

               JobControllerGetCompiledProductVersionExecAgentJobThread thread =
                     new JobControllerGetCompiledProductVersionExecAgentJobThread(execAgentJobsStartStatus[i], execAgentConnectDataItem);

               pool.execute(thread);
               threads.addElement(thread);
               JobControllerProperties.sleep(JobController.jobControllerProperties.getSimultaneousThreadStartDelay());

               if ((i+1) % simultaneousThreadPoolSize == 0) {

                  pool.shutdown();
                  while (!pool.isTerminated()) {
                     try {
                        Thread.currentThread();
                        Thread.sleep(100);
                     } catch (InterruptedException e) {
                     }
                  }

                  for (JobControllerGetCompiledProductVersionExecAgentJobThread thread2 : threads) {
                     if (thread2.getCompiledProductVersion() != null) {
                        return thread2.getCompiledProductVersion();
                     }
                  }
                  pool = Executors.newFixedThreadPool(simultaneousThreadPoolSize);
                  threads = new Vector<JobControllerGetCompiledProductVersionExecAgentJobThread>();
               }
            }
         }
      }

      pool.shutdown();
      while (!pool.isTerminated()) {
         try {
            Thread.currentThread();
            Thread.sleep(100);
         } catch (InterruptedException e) {
         }
      }

      for (JobControllerGetCompiledProductVersionExecAgentJobThread thread : threads) {
         if (thread.getCompiledProductVersion() != null) {
            return thread.getCompiledProductVersion();
         }
      }
      return null;
   }

   /**
    * get the fields of the running load test that can be changed in real time
    * @param jobId cluster job ID
    * @return list with fields that can be changed in real time or null if no cluster member returned it
    */
   private ArrayList<RealTimeUserInputField> getRunningClusterJobRealTimeUserInputFields(int jobId) {

      ExecAgentConnectDataList execAgentList = getExecAgentList(jobId);
      if (execAgentList==null) {
         return null;
      }

      ExecAgentJobStartStatus[] execAgentJobsStartStatus = getExecAgentJobsStartStatus(jobId);

      int simultaneousThreadPoolSize = 3;
      ExecutorService pool = Executors.newFixedThreadPool(simultaneousThreadPoolSize);
      Vector<JobControllerGetRealTimeUserInputFieldsExecAgentJobThread> threads = new Vector<JobControllerGetRealTimeUserInputFieldsExecAgentJobThread>();

      // load data from all exec agents of the cluster and return as soon
      // as one member returns the data:

      for (int i=0; i<execAgentJobsStartStatus.length; i++) {

         if (execAgentJobsStartStatus[i].getExecAgentId()>0 && execAgentJobsStartStatus[i].getExecAgentJobId()>0 &&
               execAgentJobsStartStatus[i].getFinalStatus()==3) {

            ExecAgentConnectDataItem execAgentConnectDataItem = execAgentList.getDataItem(execAgentJobsStartStatus[i].getExecAgentId());

            if (execAgentConnectDataItem != null) {             // ignore lost load test JVM (execAgentConnectDataItem == null)

               JobControllerGetRealTimeUserInputFieldsExecAgentJobThread thread =
                     new JobControllerGetRealTimeUserInputFieldsExecAgentJobThread(execAgentJobsStartStatus[i], execAgentConnectDataItem);

               pool.execute(thread);
               threads.addElement(thread);
               JobControllerProperties.sleep(JobController.jobControllerProperties.getSimultaneousThreadStartDelay());

               if ((i+1) % simultaneousThreadPoolSize == 0) {

                  pool.shutdown();
                  while (!pool.isTerminated()) {
                     try {
                        Thread.currentThread();
                        Thread.sleep(100);
                     } catch (InterruptedException e) {
                     }
                  }

                  for (JobControllerGetRealTimeUserInputFieldsExecAgentJobThread thread2 : threads) {
                     if (thread2.getRealTimeUserInputFieldList() != null) {
                        return thread2.getRealTimeUserInputFieldList();
                     }
                  }
                  pool = Executors.newFixedThreadPool(simultaneousThreadPoolSize);
                  threads = new Vector<JobControllerGetRealTimeUserInputFieldsExecAgentJobThread>();
               }
            }
         }
      }

      pool.shutdown();
      while (!pool.isTerminated()) {
         try {
            Thread.currentThread();
            Thread.sleep(100);
         } catch (InterruptedException e) {
         }
      }

      for (JobControllerGetRealTimeUserInputFieldsExecAgentJobThread thread : threads) {
         if (thread.getRealTimeUserInputFieldList() != null) {
            return thread.getRealTimeUserInputFieldList();
         }
      }
      return null;
   }

   /**
    * abort running cluster job
    * @param jobId cluster job ID
    * @param executorState executorState passed to the cluster members
    * @return number of errors detected (e.g. lost network connections) or -1 if no active cluster member was found
    */
   private int abortClusterJob(int jobId, long executorState) {

      ExecAgentConnectDataList execAgentList = getExecAgentList(jobId);
      if (execAgentList==null) {
         return -1;
      }

      ExecAgentJobStartStatus[] execAgentJobsStartStatus = getExecAgentJobsStartStatus(jobId);

      int activeExecAgentCount = 0;
      for (int i=0; i<execAgentJobsStartStatus.length; i++) {
         if (execAgentJobsStartStatus[i].getExecAgentId()>0 && execAgentJobsStartStatus[i].getExecAgentJobId()>0 &&
               execAgentJobsStartStatus[i].getFinalStatus()==3 &&
               execAgentList.getDataItem(execAgentJobsStartStatus[i].getExecAgentId()) != null) {
            activeExecAgentCount++;
         }
      }
      if (activeExecAgentCount==0) {
         return -1;
      }

      ExecutorService pool = Executors.newFixedThreadPool(
            JobController.jobControllerProperties.getSimultaneousThreadPoolSize());

      Vector<JobControllerAbortExecAgentJobThread> threads = new Vector<JobControllerAbortExecAgentJobThread>();

      for (int i=0; i<execAgentJobsStartStatus.length; i++) {
         if (execAgentJobsStartStatus[i].getExecAgentId()>0 && execAgentJobsStartStatus[i].getExecAgentJobId()>0 &&
               execAgentJobsStartStatus[i].getFinalStatus()==3) {

            ExecAgentConnectDataItem execAgentConnectDataItem = execAgentList.getDataItem(execAgentJobsStartStatus[i].getExecAgentId());

            if (execAgentConnectDataItem != null) {             // ignore lost load test JVM (execAgentConnectDataItem == null)

               JobControllerAbortExecAgentJobThread thread =
                     new JobControllerAbortExecAgentJobThread(execAgentJobsStartStatus[i], execAgentConnectDataItem, executorState);

               pool.execute(thread);
               threads.addElement(thread);

               JobControllerProperties.sleep(JobController.jobControllerProperties.getSimultaneousThreadStartDelay());
            }
         }
      }

      pool.shutdown();
      while (!pool.isTerminated()) {
         try {
            Thread.currentThread();
            Thread.sleep(100);
         } catch (InterruptedException e) {
         }
      }

      int failedCount = 0;

      for (JobControllerAbortExecAgentJobThread thread : threads) {
         if (!thread.isAbortOk()) {
            failedCount++;
         }
      }
      return failedCount;
   }

   /**
    * immediate abort running cluster job
    * @param jobId cluster job ID
    */
   private void abortClusterJobImmediately(int jobId) {

      // set the job status first, then abort the exec agent jobs:
      ClusterJobStatus clusterJobStatus = getClusterJobStatus(jobId);
      clusterJobStatus.setStatus(5);
      setClusterJobStatus(jobId, clusterJobStatus);

      abortClusterJob(jobId, Stdlib.getSaveTimeStamp());
   }

   /**
    * delete cluster job
    * @param jobId cluster job ID
    */
   private void deleteClusterJob(int jobId) {

      try {

         ExecAgentClusterDataMember[] execAgentClusterDataMembers = getClusterData(jobId).getMembers();

         ExecutorService executorService = Executors.newFixedThreadPool(
               JobController.jobControllerProperties.getSimultaneousThreadPoolSize());

         for (int i=0; i<execAgentClusterDataMembers.length; i++) {

            if (execAgentClusterDataMembers[i].getConcurrentUsers() > 0) {

               ExecAgentJobStartStatus execAgentJobStartStatus = new ExecAgentJobStartStatus();
               BufferedReader fileIn = null;

               try {

                  execAgentJobStartStatus.readFromTextFile(getExecAgentSubdir(jobId, 
                        execAgentClusterDataMembers[i].getExecAgentId()) + JobController.FILE_SEPARATOR + "execAgentStart.out");

                  if (execAgentJobStartStatus.getExecAgentJobId()>0) {
                     fileIn = new BufferedReader(new FileReader(getExecAgentSubdir(jobId, execAgentClusterDataMembers[i].getExecAgentId()) +
                           JobController.FILE_SEPARATOR + "execAgent.dat"));

                     ExecAgentConnectDataItem execAgentConnectDataItem = ExecAgentConnectDataItem.readFromClusterJobTextFile(fileIn);
                     fileIn.close();

                     executorService.execute(new JobControllerDeleteExecAgentJobThread(execAgentJobStartStatus, execAgentConnectDataItem));
                     JobControllerProperties.sleep(JobController.jobControllerProperties.getSimultaneousThreadStartDelay());
                  }
               }
               catch (Exception e) {
                  if (fileIn != null) {
                     try {
                        fileIn.close();
                     } catch (Exception ex) {
                     }
                  }
                  e.printStackTrace();
               }
            }
         }                                                                                                                             
         executorService.shutdown();
      }
      catch (Exception e) {
         Stdout.log(Level.ERROR, "failed to delete job, cluster job ID = " + jobId, e);
      }

      // delete the job dir for the job from the disk:
      String jobDir = getJobDirectory(jobId);
      deleteDirectory(new File(jobDir));
   }

   /**
    * aggregate the performance data of a cluster job
    * @param jobId cluster job ID
    * @param aggregateTransactionsAndResources passed to the aggregation
    * @throws IOException file error occurred during write aggregated performance data
    */
   private void doJobPerformanceDataAggregate(int jobId, boolean aggregateTransactionsAndResources) throws IOException {

      ClusterJobStatus clusterJobStatus = getClusterJobStatus(jobId);
      if (clusterJobStatus.getAggregatePerformanceDataStatus()==1) {
         return;
      }

      AggregatePerformanceData aggregatePerformanceData = new AggregatePerformanceData(jobId);
      aggregatePerformanceData.executeAggregate(aggregateTransactionsAndResources);
   }

   /**
    * read the matching files from the job directory of each cluster member and combine them
    * into a target file in the work directory of the job. The target file is overwritten
    * @param jobId cluster job ID
    * @param filenamePattern file pattern name pattern, e.g. *.xml
    * @param targetFilename target file name, e.g. errorOutput.xml, must not contain path or special characters
    * @return total number of bytes (-1 if no byte read or in case of an error)
    */
   private int getCombinedClusterFile(int jobId, String filenamePattern, String targetFilename) {

      String[] unallowedStringArray = new String[]{"..", "/", "\\", ":", "~", "^", "*", "$",
            "@", "\"", "\'", "%", "`", "?", "&", "!"};

      for (int i=0; i<unallowedStringArray.length; i++) {
         if (targetFilename.indexOf(unallowedStringArray[i])!=-1) {
            return -1;
         }
      }

      BufferedOutputStream fileOut = null;
      int length = -1;

      try {

         Pattern compiledPattern = Pattern.compile(DirectoryLookupItem.convertFilePatternToRegex(filenamePattern));
         fileOut = new BufferedOutputStream(new FileOutputStream(getJobDirectory(jobId) + JobController.FILE_SEPARATOR + targetFilename));

         // get array of ExecAgentClusterDataMember objects, one per involved cluster member

         ExecAgentClusterData execAgentClusterData = getClusterData(jobId);
         ExecAgentClusterDataMember[] execAgentClusterDataMembers = execAgentClusterData.getMembers();

         for (int i=0; i<execAgentClusterDataMembers.length; i++) {

            if (execAgentClusterDataMembers[i].getConcurrentUsers()>0) {

               // get ExecAgentJobStartStatus per exec agent:

               ExecAgentJobStartStatus execAgentJobStartStatus = new ExecAgentJobStartStatus();
               BufferedReader fileIn = null;

               try {
                  execAgentJobStartStatus.readFromTextFile(getExecAgentSubdir(jobId, execAgentClusterDataMembers[i].getExecAgentId()) +
                        JobController.FILE_SEPARATOR + "execAgentStart.out");

                  if (execAgentJobStartStatus.getExecAgentJobId()>0) {

                     // get the ExecAgentConnectDataItem object for the current cluster member

                     fileIn = new BufferedReader(new FileReader(getExecAgentSubdir(jobId, execAgentClusterDataMembers[i].getExecAgentId()) +
                           JobController.FILE_SEPARATOR + "execAgent.dat"));
                     ExecAgentConnectDataItem execAgentConnectDataItem = ExecAgentConnectDataItem.readFromClusterJobTextFile(fileIn);
                     fileIn.close();

                     // read the files and write them to the combined file:

                     ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(execAgentConnectDataItem, JobController.outboundIpHostFile);

                     ExecAgentJobFileItem[] execAgentJobFileItems = execAgentNetCmd.getJobDirectoryLookup(execAgentJobStartStatus.getExecAgentJobId());

                     for (int k=0; k<execAgentJobFileItems.length; k++) {
                        if (!execAgentJobFileItems[k].isDirectory()) {
                           if (compiledPattern.matcher(execAgentJobFileItems[k].getFileName()).matches()) {
                              byte[] byteArray = execAgentNetCmd.acquireJobFile(execAgentJobStartStatus.getExecAgentJobId(), execAgentJobFileItems[k].getFileName());
                              fileOut.write(byteArray);
                              if (length==-1) {
                                 length = 0;
                              }
                              length = length+byteArray.length;                              
                           }
                        }
                     }
                  }
               }
               catch (Exception e) {
                  if (fileIn != null) {
                     try {
                        fileIn.close();
                     } catch (Exception ex) {
                     }
                  }
                  e.printStackTrace();
               }
            }
         }
         fileOut.close();
      }
      catch (Exception e) {
         if (fileOut != null) {
            try {
               fileOut.close();
            } catch (Exception ex) {
            }
         }
         Stdout.log(Level.ERROR, "failed to combine files \"" + filenamePattern + "\", cluster job ID = " + jobId, e);
      }
      return length;
   }

   /**
    * get a cluster job file from the work directory
    * @param jobId cluster job ID
    * @param fileName file name, e.g. export.xyz, must not contain path or special characters
    * @return file byte[] or null in case of an error
    */
   private byte[] getClusterJobFile(int jobId, String fileName) {

      String[] unallowedStringArray = new String[]{"..", "/", "\\", ":", "~", "^", "*", "$",
            "@", "\"", "\'", "%", "`", "?", "&", "!"};

      for (int i=0; i<unallowedStringArray.length; i++) {
         if (fileName.indexOf(unallowedStringArray[i])!=-1) {
            return null;
         }
      }

      File inFile = new File(getJobDirectory(jobId) + JobController.FILE_SEPARATOR + fileName);
      if (!inFile.exists()) {
         return null;
      }

      byte[] byteArr = new byte[(int) inFile.length()];
      BufferedInputStream fileIn = null;

      try {
         fileIn = new BufferedInputStream(new FileInputStream(inFile));

         int offset = 0;
         int numRead;

         while (offset < byteArr.length && (numRead=fileIn.read(byteArr, offset, byteArr.length-offset)) >= 0) {
            offset = offset+numRead;
         }

         if (offset < byteArr.length) {
            throw new IOException("unexpected end of stream after " + offset + " of " + byteArr.length + " bytes");
         }
         fileIn.close();
         return byteArr;
      }
      catch (IOException e) {
         if (fileIn!=null) {
            try {
               fileIn.close();
            } catch (Exception ex) {
            }
         }
         return null;
      }
   }

   /**
    * cleanup old completed jobs
    */
   private void cleanupOldCompletedJobs() {

      // load and sort the job IDs of jobs with status "finished":

      Vector<ClusterJobStatusId> finishedClusterJobs = new Vector<ClusterJobStatusId>();

      File[] dirFiles = new File(JobController.getWorkingDirectory()).listFiles();

      for (int i=0; i<dirFiles.length; i++) {
         String filename = dirFiles[i].getName();
         if (!dirFiles[i].isDirectory() || !filename.startsWith("job_")) {
            continue;
         }
         int jobId = Integer.valueOf(filename.substring(filename.indexOf("_")+1));

         ClusterJobStatus clusterJobStatus = getClusterJobStatus(jobId);

         if (clusterJobStatus.getStatus() == 5) {
            finishedClusterJobs.addElement(new ClusterJobStatusId(jobId, clusterJobStatus.getStatus()));
         }
      }

      if (finishedClusterJobs.size()<2) {
         return;
      }

      ClusterJobStatusId[] clusterJobStatusIds = new ClusterJobStatusId[finishedClusterJobs.size()];
      for (int i=0; i<finishedClusterJobs.size(); i++) {
         clusterJobStatusIds[i] = finishedClusterJobs.elementAt(i);
      }

      ClusterJobStatusId.sortReverseByClusterJobId(clusterJobStatusIds);

      // delete the finished jobs except the newest one:

      for (int i=1; i<clusterJobStatusIds.length; i++) {
         deleteClusterJob(clusterJobStatusIds[i].getJobId());
      }
   }

   /**
    * cleanup all non-running jobs
    */
   private void cleanupAllNonRunningJobs() {

      Vector<ClusterJobStatusId> nonRunningClusterJobs = new Vector<ClusterJobStatusId>();

      File[] dirFiles = new File(JobController.getWorkingDirectory()).listFiles();

      for (int i=0; i<dirFiles.length; i++) {
         String filename = dirFiles[i].getName();
         if (!dirFiles[i].isDirectory() || !filename.startsWith("job_")) {
            continue;
         }
         int jobId = Integer.valueOf(filename.substring(filename.indexOf("_")+1));

         ClusterJobStatus clusterJobStatus = getClusterJobStatus(jobId);

         if (clusterJobStatus.getStatus() != 3) {

            // if job has status 1 or 2 but is scheduled, do not cleanup it

            boolean timeToScheduledByJob = false;

            if (clusterJobStatus.getStatus() == 1 ||
                  clusterJobStatus.getStatus() == 2) {

               ClusterJobInputFile clusterJobInputFile = getJobInputFile(jobId);
               if (clusterJobInputFile != null && clusterJobInputFile.getScheduleTime() != -1) {
                  timeToScheduledByJob = true;
               }
            }

            if (!timeToScheduledByJob) {
               nonRunningClusterJobs.addElement(new ClusterJobStatusId(jobId, clusterJobStatus.getStatus()));
            }
         }
      }

      if (nonRunningClusterJobs.size()==0) {
         return;
      }

      ClusterJobStatusId[] clusterJobStatusIds = new ClusterJobStatusId[nonRunningClusterJobs.size()];
      for (int i=0; i<nonRunningClusterJobs.size(); i++) {
         clusterJobStatusIds[i] = nonRunningClusterJobs.elementAt(i);
      }

      // delete the job relicts of the all non-running jobs:

      for (int i=0; i<clusterJobStatusIds.length; i++) {
         deleteClusterJob(clusterJobStatusIds[i].getJobId());
      }
   }

   /**
    * @param jobId job Id
    * @return lookup array of ClusterJobFileItem objects for the job directory
    */
   public static ClusterJobFileItem[] getJobDirectoryLookup(int jobId) {

      File[] fileArray = (new File(getJobDirectory(jobId))).listFiles();
      if (fileArray==null) {
         return new ClusterJobFileItem[0];
      }

      ClusterJobFileItem[] lookupArray = new ClusterJobFileItem[fileArray.length];

      for (int i=0; i<fileArray.length; i++) {
         lookupArray[i] = new ClusterJobFileItem(fileArray[i]);
      }
      return lookupArray;
   }

   /**
    * @param jobId job Id
    * @return lookup array of ClusterJobFileItem objects for the cluster definition directory
    */
   private static ClusterJobFileItem[] getJobClusterSubdirectoryLookup(int jobId) {

      File[] fileArray = (new File(getClusterDefDirectory(jobId))).listFiles();
      if (fileArray==null) {
         return new ClusterJobFileItem[0];
      }

      ClusterJobFileItem[] lookupArray = new ClusterJobFileItem[fileArray.length];

      for (int i=0; i<fileArray.length; i++) {
         lookupArray[i] = new ClusterJobFileItem(fileArray[i]);
      }
      return lookupArray;
   }

   /**
    * @param jobId job Id
    * @param execAgentJobId exec agent ID of the subdirectory
    * @return lookup array of ClusterJobFileItem objects for the exec agent directory
    */
   private static ClusterJobFileItem[] getJobExecAgentSubdirectoryLookup(int jobId, long execAgentJobId) {

      File[] fileArray = (new File(getExecAgentSubdir(jobId, execAgentJobId))).listFiles();
      if (fileArray==null) {
         return new ClusterJobFileItem[0];
      }

      ClusterJobFileItem[] lookupArray = new ClusterJobFileItem[fileArray.length];

      for (int i=0; i<fileArray.length; i++) {
         lookupArray[i] = new ClusterJobFileItem(fileArray[i]);
      }
      return lookupArray;
   }

   /**
    * @param jobId load test job ID
    * @param directoryType 1 = job directory, 2 = cluster definition directory, 3 = exec agent subdirectory
    * @param subDirectoryId relevant sub directory ID (e.g. execAgentId), may be 0 if not relevant
    * @return the directory name or null if wrong or invalid parameter
    */
   private String getJobDirectoryName(int jobId, int directoryType, long subDirectoryId) {

      switch (directoryType) {

         case 1: {
            return getJobDirectory(jobId);
         }

         case 2: {
            return getClusterDefDirectory(jobId);
         }

         case 3: {
            return getExecAgentSubdir(jobId, subDirectoryId);
         }
         default:
            return null;
      }
   }

   /**
    * @param jobId load test job ID
    * @param directoryType 1 = job directory, 2 = cluster definition directory, 3 = exec agent subdirectory
    * @param subDirectoryId relevant sub directory ID (e.g. execAgentId), may be 0 if not relevant
    * @param fileName the file name to get, e.g. cluster.dat
    * @return the file content as byte[] or null in case of an error
    */
   private byte[] acquireJobFile(int jobId, int directoryType, long subDirectoryId, String fileName) {

      String directoryName = getJobDirectoryName(jobId, directoryType, subDirectoryId);
      if (directoryName == null) {
         return null;
      }
      String filename = directoryName + JobController.FILE_SEPARATOR + fileName;

      File inFile = new File(filename);
      try {
         if (!isInsideDirectory(new File(directoryName), inFile)) {
            Stdout.log(Level.ERROR, "invalid job file name \"" + fileName + "\", cluster job ID = " + jobId);
            return null;
         }
      }
      catch (IOException e) {
         Stdout.log(Level.ERROR, "failed to acquire job file, cluster job ID = " + jobId, e);
         return null;
      }
      byte[] byteArr = new byte[(int)inFile.length()];
      BufferedInputStream fileIn = null;

      try {

         fileIn = new BufferedInputStream(new FileInputStream(inFile));

         int offset = 0;
         int numRead = 0;

         while ((numRead=fileIn.read(byteArr, offset, byteArr.length-offset)) != -1) {
            offset += numRead;

            if (offset == byteArr.length) {
               break;
            }
         }
         fileIn.close();
      }
      catch (Exception e) {
         Stdout.log(Level.ERROR, "failed to acquire job file, cluster job ID = " + jobId, e);
         if (fileIn != null) {
            try {
               fileIn.close();
            } catch (Exception ex) {
            }
         }
         return null;
      }
      return byteArr;
   }

   /**
    * @param jobId cluster job ID
    * @return work directory name for the job
    */
   public static String getJobDirectory(int jobId) {
      return JobController.getWorkingDirectory() + JobController.FILE_SEPARATOR + "job_" + jobId;      
   }

   /**
    * @param jobId cluster job ID
    * @return JobController subdirectory name for the cluster definition
    */
   public static String getClusterDefDirectory(int jobId) {
      return getJobDirectory(jobId) + JobController.FILE_SEPARATOR + "cluster";
   }

   /**
    * @param jobId cluster job ID
    * @return JobController file name for job input details
    */
   public static String getJobInputFileName(int jobId) {
      return getJobDirectory(jobId) + JobController.FILE_SEPARATOR + "job_" + jobId + ".in";
   }

   /**
    * @param jobId cluster job ID
    * @return JobController temporary file name for job input details
    */
   public static String getJobInputTempFileName(int jobId) {
      return getJobDirectory(jobId) + JobController.FILE_SEPARATOR + "job_" + jobId + "_" +
            System.currentTimeMillis() + ".tmp";
   }

   /**
    * @param jobId cluster job ID
    * @return JobController file name for job scheduling data
    */
   public static String getJobScheduleDataFileName(int jobId) {
      return getJobDirectory(jobId) + JobController.FILE_SEPARATOR + "schedulejob_" + jobId + ".dat";
   }

   /**
    * @param jobId cluster job ID
    * @return JobController file name for job status
    */
   public static String getJobStatusFileName(int jobId) {
      return getJobDirectory(jobId) + JobController.FILE_SEPARATOR + "job_" + jobId + ".status";
   }

   /**
    * @param jobId cluster job ID
    * @return job file ziplist filename
    */
   public static String getJobFileZiplistFileName(int jobId) {
      return getJobDirectory(jobId) + JobController.FILE_SEPARATOR + "job_" + jobId + ".ziplist";
   }

   /**
    * @param jobId cluster job ID
    * @param execAgentId ExecAgent Id
    * @return work directory name for the exec agent
    */
   public static String getExecAgentSubdir(int jobId, long execAgentId) {
      return getJobDirectory(jobId) + JobController.FILE_SEPARATOR + "ExecAgent_" + execAgentId;
   }

   /**
    * @param jobId cluster job ID
    * @param execAgentId ExecAgent Id
    * @return input filename for the exec agent especially prepared for it
    */
   public static String getExecAgentInputFileName(int jobId, long execAgentId) {
      return getExecAgentSubdir(jobId, execAgentId) + JobController.FILE_SEPARATOR + "execAgent.in";
   }

   /**
    * @param jobId cluster job ID
    * @param execAgentId ExecAgent Id
    * @return the load test file (.class or .zip) in the exec agent subdirectory
    * @throws IOException I/O error occurred
    */
   public static File getExecAgentLoadTestFile(int jobId, long execAgentId) throws IOException {

      // load the input parameter values of the exec agent subdir of the job directory:

      BufferedReader fileIn = null;
      String loadTestFilename = null;
      boolean isZipped = false;

      String inputFileName = getExecAgentInputFileName(jobId, execAgentId);

      fileIn = new BufferedReader(new FileReader(inputFileName));

      for (String line=fileIn.readLine(); line!=null; line=fileIn.readLine()) {
         line = line.trim();
         if (line.length()==0) {
            continue;
         }

         String paramName="";
         String paramValue = "";

         int equalsPos = line.indexOf("=");
         if (equalsPos > 0 ) {
            paramName = line.substring(0, equalsPos);
            if (equalsPos < line.length()-1) {
               paramValue = line.substring(equalsPos+1);
            }
         }

         if (paramName.equalsIgnoreCase("loadTestFilename")) {
            loadTestFilename = paramValue;
         }

         if (paramName.equalsIgnoreCase("isZipped")) {
            isZipped = paramValue.equalsIgnoreCase("true");
         }
      }
      fileIn.close();

      if (!isZipped) {
         return new File(getExecAgentSubdir(jobId, execAgentId) + JobController.FILE_SEPARATOR + loadTestFilename + ".class");
      }
      else {
         return new File(getExecAgentSubdir(jobId, execAgentId) + JobController.FILE_SEPARATOR + loadTestFilename + ".zip");
      }
   }

   /**
    * @param jobId cluster job ID
    * @param execAgentId ExecAgent Id
    * @return exec agent job start status filename for the exec agent
    */
   public static String getExecAgentJobStartStatusFileName(int jobId, long execAgentId) {
      return getExecAgentSubdir(jobId, execAgentId) + JobController.FILE_SEPARATOR + "execAgentStart.out";
   }

   /**
    * copy a file from a source filename to a destination filename
    * @param source source filename
    * @param destination destination filename
    * @throws IOException copy operation failed
    */
   public static void copyFile(String source, String destination) throws IOException {

      BufferedInputStream inStream = null;
      BufferedOutputStream outStream = null;

      try {
         inStream = new BufferedInputStream(new FileInputStream(source));
         outStream = new BufferedOutputStream(new FileOutputStream(destination));

         byte[] byteArr = new byte[32768];
         int bufferSize = byteArr.length;
         int numBytes = inStream.read(byteArr, 0, bufferSize);

         while (numBytes!=-1) {
            outStream.write(byteArr, 0, numBytes);             
            numBytes = inStream.read(byteArr, 0, bufferSize);
         }
         inStream.close();
         outStream.close();
      }
      catch (IOException e) {
         if (inStream != null) {
            try {
               inStream.close();
            } catch (Exception ex) {
            }
         }
         if (outStream != null) {
            try {
               outStream.close();
            } catch (Exception ex) {
            }
         }
         throw e;
      }
   }

   /**
    * deletes a (non-empty) directory
    * @param dir directory to delete
    * @return true if and only if the directory and its entire content was successfully deleted,
    * otherwise false is returned 
    */
   public static boolean deleteDirectory(File dir) {

      if (dir.isDirectory()) {
         String[] children = dir.list();
         for (int i=0; i<children.length; i++) {
            boolean success = deleteDirectory(new File(dir, children[i]));
            if (!success) {
               return false;
            }
         }
      }
      return dir.delete();
   }

   /**
    * Creates a thread pool without core threads that creates new threads as needed; idle threads
    * terminate after one second.
    * @return a newly created thread pool
    */
   private static ExecutorService newCachedThreadPoolOneSec() {
      return new ThreadPoolExecutor(0, Integer.MAX_VALUE, 1L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
   }

   /**
    * @param dir base directory
    * @param file file to check
    * @return true if the file is located within the base directory
    * @throws IOException I/O error occurred
    */
   private static boolean isInsideDirectory(File dir, File file) throws IOException {
      String dirPath = dir.getCanonicalPath();
      if (!dirPath.endsWith(File.separator)) {
         dirPath = dirPath + File.separator;
      }
      return file.getCanonicalPath().startsWith(dirPath);
   }
}
