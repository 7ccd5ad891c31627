/*
 * Serves exactly one request for each accepted socket connection of the execution agent. run()
 * first reads an optional Base64 "user:password" credential and checks it against the agent's
 * configured credentials. It then hands the streams to execute(), which reads an optional service
 * ticket, validates it against the local ticket, reads one int command code and answers it in a
 * large switch. The commands cover the job lifecycle, ticket and authorization management, alert
 * configuration, and file, OS and network utilities, the last group gated by
 * allowRemoteOsCommands(). All client threads share two static pieces of state, each with its own
 * lock object: the rotating load-test port counter and the time of the last job start.
 */
package syteto.execagent;

import syteto.alert.AlertDispatcher;
import syteto.execagent.checkurl.CheckUrlResult;
import syteto.execagent.checkurl.CheckUrlThread;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ObjectTransfer;
import syteto.proxysniffer.PKCS12ContainerItem;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.Stdout;
import syteto.utils.AlertConfig;
import syteto.utils.AlertConfigGenericDevice;
import syteto.utils.AlertConfigGenericDeviceTransmissionTranscript;
import syteto.utils.AlertGenericNotificationInstance;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataSnapshot;
import syteto.utils.RealTimeUserInputField;
import syteto.utils.ZoneTime;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

import org.apache.logging.log4j.Level;

/**
 * Handles a single client connection on its own thread. Each reply is written to a buffered
 * stream, and run() only sends it when it flushes after execute() returns, so a client sees
 * nothing until the whole command has been processed.
 */
public class ExecAgentClientThread extends Thread {

  /**
   * Zero padding for job thread names: for job 42 the code keeps the first 10 - 2 = 8 characters,
   * "JOB00000", and appends "42", giving "JOB0000042".
   */
  private final static String jobThreadNameTemplate = "JOB0000000";
  /**
   * Monitor object for the port search in processJobRequest; every read and update of
   * loadTestRemotePortCounter happens while holding it.
   */
  private static Integer counterLock = new Integer(1);
  /**
   * Last port handed out or probed. The counter is incremented before each probe, so before the
   * first wraparound the first port tried is one above the start of the range.
   */
  private static volatile int loadTestRemotePortCounter = ProxySnifferSettings.execAgentLoadTestStartRange;

  /**
   * Owned by this thread and closed at the end of run(). execute() never touches it, so that
   * method can also be driven with streams alone.
   */
  private Socket clientSocket = null;

  /**
   * Leaves clientSocket null; only execute() is usable on an instance built this way.
   */
  public ExecAgentClientThread() {}

  /**
   * The thread takes ownership of the socket: run() closes it whatever the outcome.
   */
  public ExecAgentClientThread(Socket clientSocket) {
    this.clientSocket = clientSocket;
  }

  /**
   * Order per connection: wrap the socket streams, read and verify the credential, let execute()
   * read and answer the command, flush, then close output, input and socket. Any exception ends
   * the request with a log entry and no reply.
   */
  public void run() {

    DataInputStream clientInput = null;
    DataOutputStream clientOutput = null;
    try {
      // Both streams are buffered, so replies stay in memory until the flush after execute() or
      // the close in the finally block.
      clientInput  = new DataInputStream(new BufferedInputStream(clientSocket.getInputStream()));
      clientOutput = new DataOutputStream(new BufferedOutputStream(clientSocket.getOutputStream()));
      // check authorization
      String authorizationB64String = null;
      // The wire protocol opens with a boolean, followed by a modified-UTF string only when that
      // boolean is true.
      boolean authAvailabel = clientInput.readBoolean();
      if (authAvailabel) authorizationB64String = clientInput.readUTF();
      // Credentials are enforced only when both a username and a password are configured and the
      // username is non-empty. Otherwise any credential, or none at all, is accepted and the one
      // read above is ignored.
      if (ExecAgent.getExecAgentAuthUsername() != null && ExecAgent.getExecAgentAuthPassword() != null && ExecAgent.getExecAgentAuthUsername().length() > 0) {
        // Only verify auth if dispatcher properties are set
        if (authorizationB64String == null) {
          // Thrown instead of returned so that the catch block in run() logs the refusal. The
          // client gets no reply and the connection is closed.
          throw new RuntimeException("*** security: unauthorized access from " + clientSocket.getInetAddress().getHostAddress() + " denied. no username/password received ***");
        } else {
          String authorizationString = new Base64Decoder(authorizationB64String).processString();
          String receivedUsername = "";
          String receivedPassword = "";
          // Splits on the first colon. The leading token is the username; nextToken("") switches
          // to an empty delimiter set, so it returns the whole remainder including its leading
          // colon, which substring(1) removes. Example: "admin:pa:ss" gives "admin" and "pa:ss".
          // An input of ":pw" gives username "pw" and an empty password, because leading
          // delimiters are skipped. An empty decoded string makes nextToken throw
          // NoSuchElementException, which run() logs.
          StringTokenizer stringTokenizer = new StringTokenizer(authorizationString, ":");
          receivedUsername = stringTokenizer.nextToken();
          if (stringTokenizer.hasMoreTokens()) {
            receivedPassword = stringTokenizer.nextToken("").substring(1);
          }
          // Exact, case-sensitive comparison of both fields; both must match.
          boolean authorizedAccess = (ExecAgent.getExecAgentAuthUsername().compareTo(receivedUsername) == 0 && ExecAgent.getExecAgentAuthPassword().compareTo(receivedPassword) == 0);
          if (!authorizedAccess) {
            throw new RuntimeException("*** security: unauthorized access from " + clientSocket.getInetAddress().getHostAddress() + " denied. wrong username/password received ***");
          }
        }
      }
      // The command is read only after the credential check has passed, so rejected clients never
      // reach command processing.
      execute(clientInput, clientOutput, clientSocket.getInetAddress().getHostAddress());
      clientOutput.flush();
    }
    catch(Exception ex) {
      Stdout.log(Level.ERROR, "Error in ExecAgentClientThread.run(): Remote IP = " + clientSocket.getInetAddress().getHostAddress(), ex);
    }
    finally {
      // Each close is tried separately and its exceptions are swallowed, so a failure on one
      // stream still lets the others and the socket be released.
      if (clientOutput != null) {
        try {
          clientOutput.close();
        } catch (Exception ex) {}
      }
      if (clientInput != null) {
        try {
          clientInput.close();
        } catch (Exception ex) {}
      }
      if (clientSocket != null) {
        try {
          clientSocket.close();
        } catch (Exception ex) {}
      }
    }

  }

  /**
   * Wire order is a boolean ticket flag, an optional ticket, an int command, then a
   * command-specific payload that must be read in exactly the order the client wrote it. Every
   * rejection in the ticket checks returns before anything is written, so the client receives an
   * empty reply.
   */
  public void execute(DataInputStream clientInput, DataOutputStream clientOutput, String remoteHostIP) throws IOException {

    // check if a service ticket was received
    ExecAgentTicket ticket = null;
    boolean ticketAvailable = clientInput.readBoolean();
    if (ticketAvailable) {
      ticket = new ExecAgentTicket();
      // Reads the ticket fields directly from the stream. The ticket's signature is not part of
      // this read; commands 2 and 102 receive it separately later.
      ticket.readObject(clientInput, false);
      // check service ticket
      if (ExecAgent.ticketManager.getLocalTicketType() != 4) {
        Stdout.log(Level.WARN, "client request with service ticket not accepted (remote ip = " + remoteHostIP + ")");
        return;
      }
      else {
        // The checks run in a fixed order: same service provider as the local ticket, product
        // version, start date, end date, agent port, agent host, cluster name. The first failing
        // check logs a warning with the ticket number and ends the request.
        if (ticket.getTicketServiceProvider().compareTo(ExecAgent.ticketManager.getLocalTicket().getTicketServiceProvider()) != 0) {
          Stdout.log(Level.WARN, "client request with foreign service ticket not accepted (" + ticket.getTicketServiceProvider() + ", ticket id = " + ticket.getTicketNumber() + ")");
          return;
        }
        if (!ExecAgentTicketLoader.ticketProductVersionValid(ticket)) {
          Stdout.log(Level.WARN, "client request with service ticket not accepted - old product version " + ticket.getMaxMajorPrxVersion() + "." + ticket.getMaxMinorPrxVersion() + " in ticket data (ticket id = " + ticket.getTicketNumber() + ")");
          return;
        }
        if (!ExecAgentTicketLoader.ticketStartDateValidExtraDays(ticket)) {
          Stdout.log(Level.WARN, "client request with service ticket not accepted - ticket not valid before " + ticket.getTicketStartDay() + " " + ZoneTime.MONTH_SHORT_STRING[ticket.getTicketStartMonth()] + " " + ticket.getTicketStartYear() + " (ticket id = " + ticket.getTicketNumber() + ")");
          return;
        }
        if (!ExecAgentTicketLoader.ticketEndDateValidExtraDays(ticket)) {
          Stdout.log(Level.WARN, "client request with service ticket not accepted - ticket not valid after " + ticket.getTicketEndDay() + " " + ZoneTime.MONTH_SHORT_STRING[ticket.getTicketEndMonth()] + " " + ticket.getTicketEndYear() + " (ticket id = " + ticket.getTicketNumber() + ")");
          return;
        }
        int currentDispatcherPort = ExecAgent.getDispatcherPort();
        // A ticket port of -1 places no restriction on the port.
        if (ticket.getExecAgentPort() != -1 && ticket.getExecAgentPort() != currentDispatcherPort) {
          Stdout.log(Level.WARN, "client request with service ticket not accepted - ticket not valid for exec agent port " + currentDispatcherPort + " (ticket id = " + ticket.getTicketNumber() + ", ticket port = " +  ticket.getExecAgentPort() + ")");
          return;
        }
        // An empty host field places no restriction. Otherwise it must equal the local IP,
        // compared ignoring case, or the local host name, compared exactly.
        if (ticket.getExecAgentIpOrHost().length() > 0) {
          InetAddress localInetAddress = InetAddress.getLocalHost();
          String localIp = localInetAddress.getHostAddress();
          String localHost = localInetAddress.getHostName();
          if (!ticket.getExecAgentIpOrHost().equalsIgnoreCase(localIp) && ticket.getExecAgentIpOrHost().compareTo(localHost) != 0) {
            Stdout.log(Level.WARN, "client request with service ticket not accepted - ticket not valid for exec agent host '" + localHost + "' or " + localIp + "  + (ticket id = " + ticket.getTicketNumber() + ", ticket host = " +  ticket.getExecAgentIpOrHost() + ")");
            return;
          }
        }
        // The cluster name must match exactly; two empty names also count as a match.
        String localExecAgentClusterName = ExecAgent.ticketManager.getLocalTicket().getExecAgentClusterName();
        if (ticket.getExecAgentClusterName().compareTo(localExecAgentClusterName) != 0) {
          Stdout.log(Level.WARN, "client request with service ticket not accepted - ticket not valid for exec agent cluster '" + localExecAgentClusterName + "', (ticket id = " + ticket.getTicketNumber() + ", ticket cluster name = '" + ticket.getExecAgentClusterName() + "')");
          return;
        }
      }
    }
    else {
      // The mirror rule: in type-4 mode every request must carry a ticket.
      if (ExecAgent.ticketManager.getLocalTicketType() == 4) {
        Stdout.log(Level.WARN, "client request without service ticket not accepted (remote ip = " + remoteHostIP + ")");
        return;
      }
    }

    // The remaining payload layout depends on this code. An unknown code is only logged, and
    // nothing is written back.
    int command = clientInput.readInt();
    if (ExecAgent.logClientCommands) Stdout.log("client command from IP " + remoteHostIP + ", commad type = " + command);

    // Filled only by command 102, which passes it on into the stored schedule data.
    String localTicketSignature = null;
    switch(command) {
      case 0: // platform and product version
        // Builds one line from the OS name and version, the Java version and a fixed product
        // version string.
        ObjectTransfer.writeObjectString(clientOutput, System.getProperty("os.name") + " " + System.getProperty("os.version") + " / Java " + System.getProperty("java.version") + " / ZebraTester " + "V5.4-I");
        break;

      case -5: // product version
        ObjectTransfer.writeObjectString(clientOutput, "V5.4-I");
        break;

      case 1: // receive job request
        // Stays -1 when no ticket came with the request. Otherwise the ticket is added to the
        // housekeeping table before the job request is read.
        int localJobTicketId = -1;
        if (ticket != null) {
          localJobTicketId = ticket.getTicketNumber();
          ExecAgent.ticketHousekeepingTable.addTicket(ticket, true);
        }
        // Returns -1 when no job id was free; the log line below is still written, with -1 as the
        // id.
        int jobId = processJobRequest(clientInput, clientOutput, localJobTicketId, remoteHostIP);
        Stdout.log("job " + jobId + " ready to run");
        break;

      case 2: // start job
        // The license key arrives encrypted and is decrypted with the agent's key pair. The int
        // that follows identifies the job to start.
        byte[] encryptedLicenseKeyBytes = ObjectTransfer.readObjectByteArray(clientInput);
        String licenseKey = ExecAgentKeyPair.decryptString(encryptedLicenseKeyBytes);
        int alertConfigJobId = clientInput.readInt();
        AlertDispatcher alertDispatcher = null;
        // A configuration stored with the job takes precedence. Otherwise the agent-wide
        // AlertConfig.xml is used, and when that file is missing the dispatcher ends up holding a
        // null configuration.
        alertDispatcher = new AlertDispatcher(ExecAgentJob.readJobAlertConfig(alertConfigJobId));
        if (alertDispatcher.getAlertConfig() == null) {
          alertDispatcher = new AlertDispatcher(readExecAgentAlertConfig());
        }
        if (ticket != null) {
          String encryptedLocalTicketSignature = "";
          // The signature arrives as a count of encrypted parts. Each part is decrypted separately
          // and the clear texts are concatenated in the order received.
          int localTicketSignatureParts = clientInput.readInt();
          for (int i=0; i<localTicketSignatureParts; i++) {
            byte[] ticketSignaturePartEncryptedBytes = ObjectTransfer.readObjectByteArray(clientInput);
            String ticketSignaturePart = ExecAgentKeyPair.decryptString(ticketSignaturePartEncryptedBytes);
            encryptedLocalTicketSignature += ticketSignaturePart;
          }
          ticket.setTicketSignature(encryptedLocalTicketSignature);
          try {
            // Any failure here, whether an invalid signature or an exception during verification,
            // replies with a start result of status 2 and leaves the switch without starting the
            // job.
            if (!ticket.signatureValid("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDjVouHLl3ygEt8mRFD.USNJhIhFU4$erDL3Al.RNAXEAManWC7bPEt$tUA$GaU8eL32.OLeIn44VExUne.Wc5E6Snz7z5yEAZLYIEiSb0Bng2Hue6AlI2HeCeBGUccP9JS5IKUlKI294iWkifKqV6F0D.oNvZxVM4FBvTeTYvHZQIDAQAB")) {
              ExecAgentStartJobResult execAgentStartJobResult = new ExecAgentStartJobResult(new String[0], 2, "invalid signature in service provider license ticket");
              execAgentStartJobResult.writeObject(clientOutput);
              break;
            }
          } catch (Exception ex) {
            ExecAgentStartJobResult execAgentStartJobResult = new ExecAgentStartJobResult(new String[0], 2, "unable to verify signature in service provider license ticket");
            execAgentStartJobResult.writeObject(clientOutput);
            break;
          }
        }
        // Checked after the ticket signature, so a ticket with a bad signature is reported even
        // for refused keys.
        if (isFreeEditionRefused(licenseKey)) {
          ExecAgentStartJobResult execAgentStartJobResult = new ExecAgentStartJobResult(new String[0], 2, "Free Edition not supported by this Load Generator - Professional GUI License required");
          execAgentStartJobResult.writeObject(clientOutput);
        }
        else {
          // keep at least 3 seconds between job starts if the number of users is limited
          synchronized(lastJobStartLock) {
            // Spacing applies only when a user limit exists: an agent-wide maximum other than -1,
            // or a ticket maximum other than -1.
            boolean jobStartDelayRequired = false;
            if (ExecAgent.ticketManager.getMaxConcurrentVirtualExecAgentUsers() != -1) jobStartDelayRequired = true;
            if (!jobStartDelayRequired && ticket != null) {
              if (ticket.getMaxUsers() != -1) jobStartDelayRequired = true;
            }
            if (jobStartDelayRequired) {
              // When the last start was under 3000 ms ago, the thread sleeps a full 3000 ms rather
              // than only the remainder. Example: last start 1 s ago gives a gap of about 4 s. The
              // lock is held while sleeping, so concurrent starts queue behind it.
              if ((System.currentTimeMillis() - lastJobStartTime) < 3000L) {
                try {Thread.currentThread().sleep(3000L); } catch (InterruptedException interruptedException) {}
              }
            }
            // Updated on every start, including starts that were not delayed, so the next limited
            // start measures from this one.
            lastJobStartTime = System.currentTimeMillis();
          }
          // Job failures come back as a status code inside the result rather than as an exception,
          // so one write covers both success and failure.
          ExecAgentClientThreadStartJobResult execAgentClientThreadStartJobResult = processJobStart(alertConfigJobId, ticket, alertDispatcher);
          execAgentClientThreadStartJobResult.getExecAgentStartJobResult().writeObject(clientOutput);
        }
        break;

      case 30: // current directory of the exec agent process
        ObjectTransfer.writeObjectString(clientOutput, System.getProperty("user.dir"));
        break;

      case 31: // working directory
        ObjectTransfer.writeObjectString(clientOutput, ExecAgent.getWorkingDirectory());
        break;

      case 3: // job directory
        // Only the path text is sent; the call does not check that the directory exists.
        jobId = clientInput.readInt();
        File jobDirectory = ExecAgentJob.getJobDirectory(jobId);
        ObjectTransfer.writeObjectString(clientOutput, jobDirectory.getPath());
        break;

      case 4: // job status
        jobId = clientInput.readInt();
        // Reply codes: 1 completed, -2 configured, 0 running, -1 unknown or error, as set in
        // getJobStatus().
        int jobStatus = getJobStatus(jobId);
        clientOutput.writeInt(jobStatus);
        break;

      case 5: // job directory lookup
        jobId = clientInput.readInt();
        ExecAgentJobFileItem[] execAgentLookupResult = ExecAgentJobThread.getJobDirectoryLookup(jobId);
        // Reply is the item count followed by each item's own serialized form.
        clientOutput.writeInt(execAgentLookupResult.length);
        for (int i=0; i<execAgentLookupResult.length; i++) {
          execAgentLookupResult[i].writeObject(clientOutput);
        }
        break;

      case 10: // working directory lookup
        // With a ticket, the list is limited to the job directories created under that ticket.
        execAgentLookupResult = getWorkingDirectoryLookup(ticket);
        clientOutput.writeInt(execAgentLookupResult.length);
        for (int i=0; i<execAgentLookupResult.length; i++) {
          execAgentLookupResult[i].writeObject(clientOutput);
        }
        break;

      case 6: // acquire job file
        jobId = clientInput.readInt();
        String relativeFileName = ObjectTransfer.readObjectString(clientInput);
        // The job id and the client's relative name are passed on unchanged; the returned bytes
        // are sent as a single byte-array object.
        byte[] acquiredFile = ExecAgentJobThread.acquireJobFile(jobId, relativeFileName);
        ObjectTransfer.writeObjectByteArray(clientOutput, acquiredFile);
        break;

      case 7: // job performance snapshot
        jobId = clientInput.readInt();
        boolean returnSslCertificates = clientInput.readBoolean();
        boolean returnProactiveSslHandshakeTime = clientInput.readBoolean();
        try {
          // A null snapshot is answered with a single false. Otherwise the reply is true followed
          // by the data.
          ExecAgentPerformanceData execAgentPerformanceData = ExecAgentJob.getJobPerformanceSnapshot(jobId, returnSslCertificates, returnProactiveSslHandshakeTime);
          if (execAgentPerformanceData == null) {
            clientOutput.writeBoolean(false);
          }
          else {
            if (execAgentPerformanceData.getExecAgentJobJavaMemoryUsage() != null) {
              // The agent-wide CPU load measured by ExecAgentCPULoadThread is stamped into the
              // job's memory usage before sending.
              execAgentPerformanceData.getExecAgentJobJavaMemoryUsage().setCPUUsage(ExecAgentCPULoadThread.cpuLoad);
            }
            clientOutput.writeBoolean(true);
            execAgentPerformanceData.writeObject(clientOutput);
          }
        } catch (Exception ex) {
          Stdout.log(Level.ERROR, "CMD_GET_JOB_PERFORMANCE_SNAPSHOT failed, job ID = " + jobId, ex);
          clientOutput.writeBoolean(false);
        }
        break;

      case 75: // Java memory usage of a running job
        jobId = clientInput.readInt();
        ExecAgentJobJavaMemoryUsage execAgentJobJavaMemoryUsage = null;
        try {
          // An IOException leaves the value null, so the reply is a single false.
          execAgentJobJavaMemoryUsage = ExecAgentJob.getRunningJobJavaMemoryUsage(jobId);
          execAgentJobJavaMemoryUsage.setCPUUsage(ExecAgentCPULoadThread.cpuLoad);
        } catch (IOException ioException) {}
        clientOutput.writeBoolean((execAgentJobJavaMemoryUsage != null));
        if (execAgentJobJavaMemoryUsage != null) {
          execAgentJobJavaMemoryUsage.writeObject(clientOutput);
        }
        break;

      case 101: // dynaTrace session name
        jobId = clientInput.readInt();
        String dynaTraceSessionName = ObjectTransfer.readObjectString(clientInput);
        // The job id and name are passed through; the reply is only the boolean outcome.
        boolean success = ExecAgentJob.writeDynaTraceSessionName(jobId, dynaTraceSessionName);
        clientOutput.writeBoolean(success);
        break;

      case 8: // abort running job
        jobId = clientInput.readInt();
        // The job id and the long key are both handed to abortRunningJob, which decides whether
        // the abort happens.
        long jobThreadKey = clientInput.readLong();
        Stdout.log("abort job " + jobId);
        try {
          boolean jobAborted = ExecAgentJob.abortRunningJob(jobId, jobThreadKey);
          clientOutput.writeBoolean(jobAborted);
        } catch (Exception ex) {
          Stdout.log(Level.ERROR, "CMD_ABORT_RUNNING_JOB failed, job ID = " + jobId, ex);
          clientOutput.writeBoolean(false);
        }
        break;

      case 9: // increase error snapshot memory
        jobId = clientInput.readInt();
        int snapshotSize = clientInput.readInt();
        try {
          // Failures reply false instead of breaking the connection, so the client can tell a
          // refused change from a lost link.
          boolean sizeChanged = ExecAgentJob.increaseErrorSnapshotMemory(jobId, snapshotSize);
          clientOutput.writeBoolean(sizeChanged);
        } catch (Exception ex) {
          Stdout.log(Level.ERROR, "CMD_INCREASE_ERROR_SNAPSHOT_MEMORY failed, job ID = " + jobId, ex);
          clientOutput.writeBoolean(false);
        }
        break;

      case -17: // collected log lines
        // Returns the lines gathered by the agent's log collector as a single string array.
        String[] lines = ExecAgent.logCollectorStream.getCollectedLines();
        ObjectTransfer.writeObjectStringArray(clientOutput, lines);
        break;

      case 11: // job input
        jobId = clientInput.readInt();
        try {
          // The job is reloaded from its files on disk. A read failure replies false after being
          // logged.
          ExecAgentJob execAgentJob = ExecAgentJob.readJobDataFromDisk(jobId);
          clientOutput.writeBoolean(true);
          execAgentJob.writeObject(clientOutput);
        } catch (Exception ex) {
          Stdout.log(Level.ERROR, "CMD_GET_JOB_INPUT failed, job ID = " + jobId, ex);
          clientOutput.writeBoolean(false);
        }
        break;

      case 12: // delete job
        jobId = clientInput.readInt();
        // Deleting a job that does not exist yields whatever deleteJob returns, sent as one
        // boolean.
        boolean jobDeleted = ExecAgentJob.deleteJob(jobId);
        clientOutput.writeBoolean(jobDeleted);
        break;

      case 13: // delete several jobs
        int jobCount = clientInput.readInt();
        // One boolean per id, in the same order as the ids were sent, so the client can match each
        // result to its id.
        for (int i=0; i<jobCount; i++) {
          jobId = clientInput.readInt();
          jobDeleted = ExecAgentJob.deleteJob(jobId);
          clientOutput.writeBoolean(jobDeleted);
        }
        break;

      case 14: // job performance data records
        jobId = clientInput.readInt();
        // The four flags both select what is gathered and are passed to each record's writeObject,
        // so the records carry exactly the fields the client asked for and will parse.
        boolean get_details = clientInput.readBoolean();
        boolean get_next_page_info = clientInput.readBoolean();
        boolean get_page_info_text = clientInput.readBoolean();
        boolean get_http_response_info = clientInput.readBoolean();
        try {
          PerformanceDataRecord[] dataRecordArray = ExecAgentJob.getJobPerformanceDataRecords(jobId, get_details, get_next_page_info, get_page_info_text, get_http_response_info);
          if (dataRecordArray == null) clientOutput.writeBoolean(false);
          else {
            clientOutput.writeBoolean(true);
            clientOutput.writeInt(dataRecordArray.length);
            for (int i=0; i<dataRecordArray.length; i++) {
              dataRecordArray[i].writeObject(clientOutput, get_details, get_next_page_info, get_page_info_text, get_http_response_info);
            }
          }
        } catch (Exception ex) {
          Stdout.log(Level.ERROR, "CMD_GET_JOB_PERFORMANCE_DATA_RECORDS failed, job ID = " + jobId, ex);
          clientOutput.writeBoolean(false);
        }
        break;

      case 15: // user thread step snapshot
        jobId = clientInput.readInt();
        try {
          // Reply is true, the array length, then one int per user thread; null gives a single
          // false.
          int[] userThreadStepArray = ExecAgentJob.getUserThreadStepSnapshot(jobId);
          if (userThreadStepArray == null) clientOutput.writeBoolean(false);
          else {
            clientOutput.writeBoolean(true);
            clientOutput.writeInt(userThreadStepArray.length);
            for (int i=0; i<userThreadStepArray.length; i++) {
              clientOutput.writeInt(userThreadStepArray[i]);
            }
          }
        } catch (Exception ex) {
          Stdout.log(Level.ERROR, "CMD_GET_USER_THREAD_STEP_SNAPSHOT failed, job ID = " + jobId, ex);
          clientOutput.writeBoolean(false);
        }
        break;

      case 16: // selected data records
        jobId = clientInput.readInt();
        int startIndex = clientInput.readInt();
        int endIndex = clientInput.readInt();
        get_details = clientInput.readBoolean();
        get_next_page_info = clientInput.readBoolean();
        get_page_info_text = clientInput.readBoolean();
        get_http_response_info = clientInput.readBoolean();
        try {
          PerformanceDataRecord[] dataRecordArray = ExecAgentJob.getSelectedDataRecords(jobId, startIndex, endIndex, get_details, get_next_page_info, get_page_info_text, get_http_response_info);
          if (dataRecordArray == null) clientOutput.writeBoolean(false);
          else {
            clientOutput.writeBoolean(true);
            // No count is written. The client already knows the range, and the array is indexed
            // relative to startIndex. Example: start 10, end 14 writes five records from array
            // positions 0 to 4.
            for (int i=startIndex; i<=endIndex; i++) {
              dataRecordArray[i-startIndex].writeObject(clientOutput, get_details, get_next_page_info, get_page_info_text, get_http_response_info);
            }
          }
        } catch (Exception ex) {
          Stdout.log(Level.ERROR, "CMD_GET_SELECTED_DATA_RECORDS failed, job ID = " + jobId, ex);
          clientOutput.writeBoolean(false);
        }
        break;

      case 17: // page info text of URL
        jobId = clientInput.readInt();
        int urlIndex = clientInput.readInt();
        try {
          // A null text means nothing is available for that URL index and is answered with false
          // only.
          String pageInfoTextOfUrl = ExecAgentJob.getPageInfoTextOfUrl(jobId, urlIndex);
          if (pageInfoTextOfUrl == null) clientOutput.writeBoolean(false);
          else {
            clientOutput.writeBoolean(true);
            ObjectTransfer.writeObjectString(clientOutput, pageInfoTextOfUrl);
          }
        } catch (Exception ex) {
          Stdout.log(Level.ERROR, "CMD_GET_PAGE_INFO_TEXT_OF_URL failed, job ID = " + jobId, ex);
          clientOutput.writeBoolean(false);
        }
        break;

      case 18: // failure info list
        jobId = clientInput.readInt();
        startIndex = clientInput.readInt();
        endIndex = clientInput.readInt();
        boolean send_detail_list = clientInput.readBoolean();
        boolean get_failure_error_details = clientInput.readBoolean();
        try {
          // The range and both flags are passed on; the list object serializes itself after a
          // true.
          ExecAgentFailureInfoList execAgentFailureInfoList = ExecAgentJob.getFailureInfoList(jobId, startIndex, endIndex, send_detail_list, get_failure_error_details);
          if (execAgentFailureInfoList == null) clientOutput.writeBoolean(false);
          else {
            clientOutput.writeBoolean(true);
            execAgentFailureInfoList.writeObject(clientOutput);
          }
        } catch (Exception ex) {
          Stdout.log(Level.ERROR, "CMD_GET_FAILURE_INFO_LIST failed, job ID = " + jobId, ex);
          clientOutput.writeBoolean(false);
        }
        break;

      case 118: // failure info list of a data record range
        jobId = clientInput.readInt();
        startIndex = clientInput.readInt();
        endIndex = clientInput.readInt();
        // In addition to the range, selects one data record, whose errors are returned either all
        // or per the flag.
        int dataRecordIndex = clientInput.readInt();
        get_failure_error_details = clientInput.readBoolean();
        boolean get_all_errors_of_data_record = clientInput.readBoolean();
        try {
          ExecAgentFailureInfoList execAgentFailureInfoList = ExecAgentJob.getFailureInfoListDataRecordRange(jobId, startIndex, endIndex, dataRecordIndex, get_failure_error_details, get_all_errors_of_data_record);
          if (execAgentFailureInfoList == null) clientOutput.writeBoolean(false);
          else {
            clientOutput.writeBoolean(true);
            execAgentFailureInfoList.writeObject(clientOutput);
          }
        } catch (Exception ex) {
          Stdout.log(Level.ERROR, "CMD_GET_FAILURE_INFO_LIST_DATA_RECORD_RANGE failed, job ID = " + jobId, ex);
          clientOutput.writeBoolean(false);
        }
        break;

      case 19: // single failure info
        jobId = clientInput.readInt();
        int failureInfoID = clientInput.readInt();
        int offset = clientInput.readInt();
        try {
          // Looks up one failure entry by its id and offset. A null entry or an exception gives
          // false.
          ExecAgentFailureInfoListEntry execAgentFailureInfoListEntry = ExecAgentJob.getFailureInfo(jobId, failureInfoID, offset);
          if (execAgentFailureInfoListEntry == null) clientOutput.writeBoolean(false);
          else {
            clientOutput.writeBoolean(true);
            execAgentFailureInfoListEntry.writeObject(clientOutput);
          }
        } catch (Exception ex) {
          Stdout.log(Level.ERROR, "CMD_GET_FAILURE_INFO failed, job ID = " + jobId, ex);
          clientOutput.writeBoolean(false);
        }
        break;

      case 102: // set schedule time
        // The encrypted blob is decrypted to a Base64 string that is stored as-is in the schedule
        // data. The seconds before start follow the job id.
        byte[] encryptedClearTextBytes = ObjectTransfer.readObjectByteArray(clientInput);
        String clearTextBase64String = ExecAgentKeyPair.decryptString(encryptedClearTextBytes);
        jobId = clientInput.readInt();
        long timeBeforeStart = clientInput.readLong();
        // The signature parts are read whenever a ticket came with the request, even if the job
        // later proves not schedulable, so the stream stays aligned.
        if (ticket != null) {
          localTicketSignature = "";
          int localTicketSignatureParts = clientInput.readInt();
          for (int i=0; i<localTicketSignatureParts; i++) {
            byte[] ticketSignaturePartEncryptedBytes = ObjectTransfer.readObjectByteArray(clientInput);
            String ticketSignaturePart = ExecAgentKeyPair.decryptString(ticketSignaturePartEncryptedBytes);
            localTicketSignature += ticketSignaturePart;
          }
        }
        // Only jobs in the configured state (-2) can be scheduled. Running or completed jobs get
        // false.
        if (getJobStatus(jobId) == -2) {
          clientOutput.writeBoolean(processSetScheduleTime(remoteHostIP, clearTextBase64String, jobId, timeBeforeStart, ticket, localTicketSignature));
        } else {
          clientOutput.writeBoolean(false);
        }
        break;

      case 21: // add real time comment
        jobId = clientInput.readInt();
        long realTimeCommentTimestamp = clientInput.readLong();
        String realTimeCommentText = ObjectTransfer.readObjectString(clientInput);
        try {
          // The client's timestamp is stored with the comment text rather than the agent's clock.
          boolean commentAdded = ExecAgentJob.addRealTimeComment(jobId, realTimeCommentTimestamp, realTimeCommentText);
          clientOutput.writeBoolean(commentAdded);
        } catch (Exception ex) {
          Stdout.log(Level.ERROR, "CMD_EXEC_ADD_REAL_TIME_COMMENT failed, job ID = " + jobId, ex);
          clientOutput.writeBoolean(false);
        }
        break;

      case -15: // set authorization
        // Both strings are read before the mode check, so the request is fully consumed even when
        // it is refused.
        String execUsername = ObjectTransfer.readObjectString(clientInput);
        String execPassword = ObjectTransfer.readObjectString(clientInput);
        if (ExecAgent.ticketManager.getLocalTicketType() == 4) {
          Stdout.log(Level.WARN, "command \"set authorization\" not accepted in service provider mode");
          clientOutput.writeBoolean(false);
        }
        else {
          clientOutput.writeBoolean(setAuthorization(execUsername, execPassword, remoteHostIP));
        }
        break;

      case -14: // local standard ticket
        ExecAgentTicket localTicket = ExecAgent.ticketManager.getLocalTicket();
        // A local ticket of type 1 is sent after a true flag, without its signature field.
        if (localTicket != null && localTicket.getTicketType() == 1) {
          clientOutput.writeBoolean(true);
          localTicket.writeObject(clientOutput, false);
        }
        clientOutput.writeBoolean(false);
        break;

      case -13: // upload standard ticket
        int uploadedTicketParts = clientInput.readInt();
        String uploadedTicketB64String = "";
        // The ticket arrives as encrypted parts whose decrypted texts join into one Base64 string.
        for (int i=0; i<uploadedTicketParts; i++) {
          uploadedTicketB64String += ExecAgentKeyPair.decryptString(ObjectTransfer.readObjectByteArray(clientInput));
        }
        ExecAgentTicket uploadedTicket = new ExecAgentTicket();
        uploadedTicket.readFromB64String(uploadedTicketB64String);
        boolean uploadedTicketSignatureValid = false;
        try {
          // An exception during verification leaves the flag false, so it is treated the same as a
          // bad signature.
          uploadedTicketSignatureValid = uploadedTicket.signatureValid("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDjVouHLl3ygEt8mRFD.USNJhIhFU4$erDL3Al.RNAXEAManWC7bPEt$tUA$GaU8eL32.OLeIn44VExUne.Wc5E6Snz7z5yEAZLYIEiSb0Bng2Hue6AlI2HeCeBGUccP9JS5IKUlKI294iWkifKqV6F0D.oNvZxVM4FBvTeTYvHZQIDAQAB");
        } catch (Exception ex) {}
        ExecAgentCmdLogResult execAgentCmdLogResult;
        // Rejections are checked in order: bad signature, service provider mode, ticket type other
        // than 1. Each sends a result holding a single log line, which is also echoed to the agent
        // log.
        if (!uploadedTicketSignatureValid) {
          execAgentCmdLogResult = new ExecAgentCmdLogResult(false, "*** error: upload of standard ticket not accepted - signature not valid (remote ip = " + remoteHostIP + ") ***");
          Stdout.log((String)execAgentCmdLogResult.getCmdLogVector().elementAt(0));
          execAgentCmdLogResult.writeObject(clientOutput);
        }
        else if (ExecAgent.ticketManager.getLocalTicketType() == 4) {
          execAgentCmdLogResult = new ExecAgentCmdLogResult(false, "*** error: upload of standard ticket not accepted in service provider mode (remote ip = " + remoteHostIP + ") ***");
          Stdout.log((String)execAgentCmdLogResult.getCmdLogVector().elementAt(0));
          execAgentCmdLogResult.writeObject(clientOutput);
        }
        else if (uploadedTicket.getTicketType() != 1) {
          execAgentCmdLogResult = new ExecAgentCmdLogResult(false, "*** error: service provider tickets are not accepted by this exec agent (remote ip = " + remoteHostIP + ") ***");
          Stdout.log((String)execAgentCmdLogResult.getCmdLogVector().elementAt(0));
          execAgentCmdLogResult.writeObject(clientOutput);
        }
        else {
          // Only a validly signed type-1 ticket, received outside service provider mode, reaches
          // this point.
          checkAndApplyUploadedStandardTicket(uploadedTicket, remoteHostIP).writeObject(clientOutput);
        }
        break;

      case -12: // write ticket to file
        // An existing backup file is taken as the sign that an uploaded ticket is already
        // installed, and the write is refused.
        if (ExecAgent.ticketManager.getLocalTicketLoader().getBackupFile() != null) {
          execAgentCmdLogResult = new ExecAgentCmdLogResult();
          execAgentCmdLogResult.addLog("*** error: a standard ticket was already uploaded ***");
          execAgentCmdLogResult.addLog("hint: first uninstall the (old) uploaded ticket before uploading and installing a new ticket");
          execAgentCmdLogResult.setCmdResultStatus(false);
          execAgentCmdLogResult.writeObject(clientOutput);
          break;
        }
        // The write and the watchdog state update happen together under the watchdog's lock, so
        // the watchdog never observes the new file without the updated state.
        synchronized (ExecAgent.ticketLoaderWatchdogThread.synchLock) {
          execAgentCmdLogResult = ExecAgent.ticketManager.getLocalTicketLoader().writeTicketToFile();
          ExecAgent.ticketLoaderWatchdogThread.updateThreadToLastState();
        }
        // Every log line of the result is echoed locally before the result is sent.
        for (int i=0; i < execAgentCmdLogResult.getCmdLogVector().size(); i++) {
          Stdout.log((String)execAgentCmdLogResult.getCmdLogVector().elementAt(i));
        }
        execAgentCmdLogResult.writeObject(clientOutput);
        break;

      case -11: // uploaded standard ticket installed?
        // The presence of the backup file is the sole indicator used here.
        clientOutput.writeBoolean(ExecAgent.ticketManager.getLocalTicketLoader().getBackupFile() != null);
        break;

      case -10: // uninstall uploaded standard ticket
        unistallUploadedStandardTicket(remoteHostIP).writeObject(clientOutput);
        break;

      case -9: // traffic of the service ticket in MB
        // -1.0 is the marker for no ticket or no traffic table.
        if (ticket != null && ExecAgent.maxTrafficTable != null) {
          clientOutput.writeFloat(ExecAgent.maxTrafficTable.getTrafficMb(ticket.getTicketNumber()));
        } else {
          clientOutput.writeFloat(-1.0F);
        }
        break;

      case -8: // time zone
        ObjectTransfer.writeObjectString(clientOutput, ProxySnifferSettings.getTimeZone());
        break;

      case -7: // service provider logo
        ObjectTransfer.writeObjectByteArray(clientOutput, ExecAgent.serviceProviderLogo);
        break;

      case -6: // virtual user info
        // Stays -1 when the ticket watchdog thread is not running. Otherwise it counts all running
        // users, or only this ticket's users when a ticket came with the request.
        int totalVirtualUsers = -1;
        if (ExecAgent.ticketWatchdog.isAlive()) {
          if (ticket == null) {
            totalVirtualUsers = ExecAgentTicketWatchdog.getTotalRunningUsers();
          }
          else {
            totalVirtualUsers = ExecAgentTicketWatchdog.getTotalRunningUsers(ticket.getTicketNumber());
          }
        }
        int maxRunningVirtualUsers = -1;
        int maxLoadTestDuration = -1;
        // Without a ticket the limits come from the ticket manager's agent-wide values; with one,
        // the user limit comes from the ticket itself.
        if (ticket == null) {
          maxRunningVirtualUsers = ExecAgent.ticketManager.getMaxConcurrentVirtualExecAgentUsers();
          maxLoadTestDuration = ExecAgent.ticketManager.getMaxLoadTestDuration(null);
        }
        else {
          maxRunningVirtualUsers = ticket.getMaxUsers();
          maxLoadTestDuration = ExecAgent.ticketManager.getMaxLoadTestDuration(ticket);
        }
        ExecAgentCmdVirtualUserInfoResult execAgentCmdVirtualUserInfoResult = new ExecAgentCmdVirtualUserInfoResult(totalVirtualUsers, maxRunningVirtualUsers, maxLoadTestDuration);
        execAgentCmdVirtualUserInfoResult.writeObject(clientOutput);
        break;

      case -3: // current time
        clientOutput.writeLong(System.currentTimeMillis());
        break;

      case -2: // measure system power
        ExecAgentMeasureSystemPower execAgentMeasureSystemPower = new ExecAgentMeasureSystemPower();
        // Runs the measurement in this client thread, so the reply is delayed until it finishes.
        execAgentMeasureSystemPower.execute();
        clientOutput.writeFloat(execAgentMeasureSystemPower.getSpeedFactor());
        break;

      case -19: // Java memory settings of jobs
        ExecAgent.getJavaJobMemorySettings().writeObject(clientOutput);
        break;

      case 73: // Java system properties of a running job
        jobId = clientInput.readInt();
        String propertyFilter = ObjectTransfer.readObjectString(clientInput);
        // Stays null when the job lookup throws an IOException, which makes the reply a single
        // false.
        HashMap propertyMap = null;
        try {
          propertyMap = ExecAgentJob.getRunningJobJavaSystemProperties(jobId, propertyFilter);
        } catch (IOException ioException) {}
        clientOutput.writeBoolean(propertyMap != null);
        if (propertyMap != null) {
          // Reply is the pair count, then each key followed by its value.
          String[] keys = (String[])propertyMap.keySet().toArray(new String[]{});
          clientOutput.writeInt(keys.length);
          for (int i=0; i<keys.length; i++) {
            ObjectTransfer.writeObjectString(clientOutput, keys[i]);
            ObjectTransfer.writeObjectString(clientOutput, (String)propertyMap.get(keys[i]));
          }
        }
        break;

      case 74: // set Java system properties of a running job
        jobId = clientInput.readInt();
        long definitionDate = clientInput.readLong();
        int states = clientInput.readInt();
        HashMap setPropertyMap = new HashMap();
        // Pairs are stored in a HashMap, so if a key is sent twice the later value wins.
        for (int i=0; i<states; i++) {
          String key = ObjectTransfer.readObjectString(clientInput);
          String value = ObjectTransfer.readObjectString(clientInput);
          setPropertyMap.put(key, value);
        }
        boolean setPropertyStatus = false;
        try {
          setPropertyStatus = ExecAgentJob.setRunningJobJavaSystemProperties(jobId, definitionDate, setPropertyMap);
        } catch (IOException ioException) {}
        clientOutput.writeBoolean(setPropertyStatus);
        break;

      case 110: // change number of simulated users
        jobId = clientInput.readInt();
        long overallEffectiveUserChangeDate = clientInput.readLong();
        int newOverallEffectiveUserNumber = clientInput.readInt();
        long definitionTime = clientInput.readLong();
        int effectiveUserNumber = 0;
        try {
          // Replies with the effective user number returned by the job, or 0 when the change fails
          // with an exception.
          effectiveUserNumber = ExecAgentJob.changeNumberOfSimulatedUsers(ticket, jobId, overallEffectiveUserChangeDate, newOverallEffectiveUserNumber, definitionTime);
          clientOutput.writeInt(effectiveUserNumber);
        } catch (Exception ex) {
          Stdout.log(Level.ERROR, "CMD_CHANGE_NUMBER_OF_SIMULATED_USERS failed, job ID = " + jobId, ex);
          clientOutput.writeInt(0);
        }
        break;

      case 111: // suspend or resume load test
        jobId = clientInput.readInt();
        long suspendDate = clientInput.readLong();
        boolean suspendLoadTest = clientInput.readBoolean();
        int delay = clientInput.readInt();
        try {
          // The date, the suspend flag and the delay are all passed through; the job decides
          // whether the new state is accepted.
          boolean suspendStateAccepted = ExecAgentJob.setSuspend(jobId, suspendDate, suspendLoadTest, delay);
          clientOutput.writeBoolean(suspendStateAccepted);
        } catch (Exception ex) {
          Stdout.log(Level.ERROR, "CMD_SET_LOADTEST_SUSPEND failed, job ID = " + jobId, ex);
          clientOutput.writeBoolean(false);
        }
        break;

      case 112: // load test suspended?
        jobId = clientInput.readInt();
        try {
          boolean suspended = ExecAgentJob.getSuspend(jobId);
          clientOutput.writeBoolean(suspended);
        } catch (Exception ex) {
          Stdout.log(Level.ERROR, "CMD_GET_LOADTEST_SUSPEND failed, job ID = " + jobId, ex);
          clientOutput.writeBoolean(false);
        }
        break;

      case 113: // change planned test duration
        jobId = clientInput.readInt();
        long testDurationChangeDate = clientInput.readLong();
        int newTestDuration = clientInput.readInt();
        try {
          // The ticket is passed along with the change date and new duration; the reply is only
          // the boolean outcome.
          boolean updated = ExecAgentJob.changePlannedTestDuration(ticket, jobId, testDurationChangeDate, newTestDuration);
          clientOutput.writeBoolean(updated);
        } catch (Exception ex) {
          Stdout.log(Level.ERROR, "CMD_CHANGE_PLANNED_TEST_DURATION failed, job ID = " + jobId, ex);
          clientOutput.writeBoolean(false);
        }
        break;

      case 114: // compiled product version of a job
        jobId = clientInput.readInt();
        // The string is forwarded as returned, including a null result.
        String compiledProductVersion = ExecAgentJob.getCompiledProductVersion(jobId);
        ObjectTransfer.writeObjectString(clientOutput, compiledProductVersion);
        break;

      case 115: // real time user input fields
        jobId = clientInput.readInt();
        ArrayList<RealTimeUserInputField> realTimeUserInputFieldArrayList = ExecAgentJob.getRealTimeUserInputFields(jobId);
        // Reply is false for a null list. Otherwise it is true, the size, then each field.
        clientOutput.writeBoolean((realTimeUserInputFieldArrayList != null));
        if (realTimeUserInputFieldArrayList != null) {
          clientOutput.writeInt(realTimeUserInputFieldArrayList.size());
          for (int i = 0; i < realTimeUserInputFieldArrayList.size(); i++) {
            RealTimeUserInputField field = realTimeUserInputFieldArrayList.get(i);
            field.writeObject(clientOutput);
          }
        }
        break;

      case 71: // executors annotation
        jobId = clientInput.readInt();
        String executorsAnnotation = null;
        try {
          // An IOException leaves the annotation null, and that null is what gets sent.
          executorsAnnotation = ExecAgentJob.getExecutorsAnnotation(jobId);
        } catch (IOException ioException) {}
        ObjectTransfer.writeObjectString(clientOutput, executorsAnnotation);
        break;

      case 72: // set executors annotation
        jobId = clientInput.readInt();
        executorsAnnotation = ObjectTransfer.readObjectString(clientInput);
        boolean executorsAnnotationUpdated = false;
        try {
          executorsAnnotationUpdated = ExecAgentJob.setExecutorsAnnotation(jobId, executorsAnnotation);
        } catch (IOException ioException) {}
        clientOutput.writeBoolean(executorsAnnotationUpdated);
        break;

      case 109: // response time quanta set
        jobId = clientInput.readInt();
        int responseIdCount = clientInput.readInt();
        // The response ids are boxed into a Vector in the order received before the query.
        Vector responseIds = new Vector(responseIdCount);
        for (int i=0; i<responseIdCount; i++) {
          int nextResponseId = clientInput.readInt();
          responseIds.addElement(new Integer(nextResponseId));
        }
        int intervalSequenceNumber = clientInput.readInt();
        int quantumCount = clientInput.readInt();
        int quantumSize = clientInput.readInt();
        try {
          // The interval sequence number, quantum count and quantum size select the slice of
          // response-time data to return.
          ExecAgentResponseTimeQuantaSet execAgentResponseTimeQuantaSet = ExecAgentJob.getResponseTimeQuantaSet(jobId, responseIds, intervalSequenceNumber, quantumCount, quantumSize);
          if (execAgentResponseTimeQuantaSet == null) clientOutput.writeBoolean(false);
          else {
            clientOutput.writeBoolean(true);
            execAgentResponseTimeQuantaSet.writeObject(clientOutput);
          }
        } catch (Exception ex) {
          Stdout.log(Level.ERROR, "CMD_GET_RESPONSE_TIME_QUANTA_SET failed, job ID = " + jobId, ex);
          clientOutput.writeBoolean(false);
        }
        break;

      case 107: // job performance data snapshots
        jobId = clientInput.readInt();
        try {
          // Reply is true, the count, then each snapshot; a null array or an exception gives
          // false.
          PerformanceDataSnapshot[] psArray = ExecAgentJob.getJobPerformanceDataSnapshots(jobId);
          if (psArray == null) clientOutput.writeBoolean(false);
          else {
            clientOutput.writeBoolean(true);
            clientOutput.writeInt(psArray.length);
            for (int i=0; i<psArray.length; i++) {
              psArray[i].writeObject(clientOutput);
            }
          }
        } catch (Exception ex) {
          Stdout.log(Level.ERROR, "CMD_GET_JOB_PERFORMANCE_DATA_SNAPSHOTS failed, job ID = " + jobId, ex);
          clientOutput.writeBoolean(false);
        }
        break;

      case 43: // send test alert
        try {
          // The alert configuration comes as XML bytes and is used only for this test send;
          // nothing is stored.
          AlertConfig alertConfig = AlertConfig.readFromXmlByteArray(ObjectTransfer.readObjectByteArray(clientInput));
          String alertDeviceName = ObjectTransfer.readObjectString(clientInput);
          AlertGenericNotificationInstance alertGenericNotificationInstance = new AlertGenericNotificationInstance();
          alertGenericNotificationInstance.readObject(clientInput);
          AlertConfigGenericDevice alertConfigGenericDevice = alertConfig.getNotificationDevices().getAlertDevice(alertDeviceName);
          // Replies false when the named device does not exist or is not ready to send.
          if (alertConfigGenericDevice == null) {
            clientOutput.writeBoolean(false);
          } else if (!alertConfigGenericDevice.deviceIsReady()) {
            clientOutput.writeBoolean(false);
          } else {
            alertGenericNotificationInstance.setCreationTimeStamp(System.currentTimeMillis());
            // The "{$timestamp}" placeholder is replaced with the creation time and default time
            // zone: as plain text in the headline, and as a bold, HTML-escaped date in the HTML
            // body.
            String replaceString = ZoneTime.dateToShortString(new Date(alertGenericNotificationInstance.getCreationTimeStamp()), false) + " " + ZoneTime.getDefaultTimeZone();
            alertGenericNotificationInstance.setMessageHeadline(Lib.replaceTextPattern(alertGenericNotificationInstance.getMessageHeadline(), "{$timestamp}", replaceString, 0));
            replaceString = "<b>" + Lib.toHtmlText(ZoneTime.dateToShortString(new Date(alertGenericNotificationInstance.getCreationTimeStamp()), false)) + "</b> " + ZoneTime.getDefaultTimeZone();
            alertGenericNotificationInstance.setMessageTextHTML(Lib.replaceTextPattern(alertGenericNotificationInstance.getMessageTextHTML(), "{$timestamp}", replaceString, 0));
            AlertConfigGenericDeviceTransmissionTranscript alertConfigGenericDeviceTransmissionTranscript = alertConfigGenericDevice.sendNotification(alertConfig, alertGenericNotificationInstance);
            // A null transcript means nothing was recorded for the send, and the reply is false.
            if (alertConfigGenericDeviceTransmissionTranscript == null) clientOutput.writeBoolean(false);
            else {
              clientOutput.writeBoolean(true);
              alertConfigGenericDeviceTransmissionTranscript.writeObject(clientOutput);
            }
          }
        } catch (Exception ex) {
          Stdout.log(Level.ERROR, "CMD_SEND_TEST_ALERT failed", ex);
          clientOutput.writeBoolean(false);
        }
        break;

      case 1008: // create directory
        // The path comes from the client unchanged; a relative path resolves against the agent
        // process's current directory.
        String customDirectoryName = ObjectTransfer.readObjectString(clientInput);
        if (!ExecAgent.allowRemoteOsCommands()) {
          clientOutput.writeBoolean(false);
        } else {
          try {
            File directory = new File(customDirectoryName);
            // mkdir creates only the last path element, so it fails when a parent is missing.
            boolean created = directory.mkdir();
            clientOutput.writeBoolean(created);
          } catch (Exception ex) {
            clientOutput.writeBoolean(false);
          }
        }
        break;

      case 1009: // delete file or directory
        customDirectoryName = ObjectTransfer.readObjectString(clientInput);
        if (!ExecAgent.allowRemoteOsCommands()) {
          clientOutput.writeBoolean(false);
        } else {
          try {
            File directory = new File(customDirectoryName);
            boolean deleted = false;
            // File.delete removes a file or an empty directory only and reports false otherwise.
            deleted = directory.delete();
            clientOutput.writeBoolean(deleted);
          } catch (Exception ex) {
            clientOutput.writeBoolean(false);
          }
        }
        break;

      case 1007: // file exists?
        String fileName = ObjectTransfer.readObjectString(clientInput);
        if (!ExecAgent.allowRemoteOsCommands()) {
          clientOutput.writeBoolean(false);
        } else {
          try {
            File file = new File(fileName);
            // File.exists is true for both files and directories.
            boolean exists = file.exists();
            clientOutput.writeBoolean(exists);
          } catch (Exception ex) {
            clientOutput.writeBoolean(false);
          }
        }
        break;

      case 1011: // file upload
        // The name and content are read before the permission check, so the stream is consumed
        // even when the upload is refused.
        String targetFileName = ObjectTransfer.readObjectString(clientInput);
        byte[] uploadFileContent = ObjectTransfer.readObjectByteArray(clientInput);
        if (ExecAgent.allowRemoteOsCommands()) {
          boolean uploadSucceeded = uploadFile(targetFileName, uploadFileContent);
          clientOutput.writeBoolean(uploadSucceeded);
        } else {
          clientOutput.writeBoolean(false);
        }
        break;

      case 1006: // directory file list
        targetFileName = ObjectTransfer.readObjectString(clientInput);
        // Chooses whether only subdirectories are listed; a refused request gets an empty array.
        boolean onlySubdirectoryList = clientInput.readBoolean();
        if (ExecAgent.allowRemoteOsCommands()) {
          GetDirectoryFileList getDirectoryFileList = new GetDirectoryFileList(targetFileName, onlySubdirectoryList);
          String[] fileList = getDirectoryFileList.getResult();
          ObjectTransfer.writeObjectStringArray(clientOutput, fileList);
        } else {
          ObjectTransfer.writeObjectStringArray(clientOutput, new String[0]);
        }
        break;

      case 1012: // file download
        targetFileName = ObjectTransfer.readObjectString(clientInput);
        if (ExecAgent.allowRemoteOsCommands()) {
          // Null comes back for a missing, unreadable or oversized file and is sent the same way
          // as the disabled case.
          byte[] downloadFileContent = downloadFile(targetFileName);
          ObjectTransfer.writeObjectByteArray(clientOutput, downloadFileContent);
        } else {
          ObjectTransfer.writeObjectByteArray(clientOutput, null);
        }
        break;

      case 1000: // OS command
        ExecAgentOsCommandData execAgentOsCommandData = new ExecAgentOsCommandData();
        // The command data is read first in both cases. When OS commands are disabled, the same
        // data object is echoed back unchanged.
        execAgentOsCommandData.readObject(clientInput);
        if (!ExecAgent.allowRemoteOsCommands()) {
          execAgentOsCommandData.writeObject(clientOutput);
        } else {
          ExecAgentOsCommand execAgentOsCommand = new ExecAgentOsCommand(execAgentOsCommandData);
          // Runs on a helper thread; waitForResult blocks this client thread until the outcome is
          // available.
          execAgentOsCommand.start();
          execAgentOsCommand.waitForResult();
          execAgentOsCommand.getResult().writeObject(clientOutput);
        }
        break;

      case 1010: // file separator
        ObjectTransfer.writeObjectString(clientOutput, File.separator);
        break;

      case 1004: // translate DNS name to address
        String dnsName = ObjectTransfer.readObjectString(clientInput);
        int msTimeout = clientInput.readInt();
        // The lookup runs on a helper thread with the client's timeout in milliseconds.
        TranslateDnsNameToAddress translateDnsNameToAddress = new TranslateDnsNameToAddress(dnsName, msTimeout);
        translateDnsNameToAddress.start();
        translateDnsNameToAddress.waitForResult();
        ObjectTransfer.writeObjectString(clientOutput, translateDnsNameToAddress.getResult());
        break;

      case 1002: // check TCP port
        String checkHost = ObjectTransfer.readObjectString(clientInput);
        int port = clientInput.readInt();
        msTimeout = clientInput.readInt();
        // A helper thread tries to reach the host and port within the timeout; its result object
        // is sent.
        CheckTcpPort checkTcpPort = new CheckTcpPort(checkHost, port, msTimeout);
        checkTcpPort.start();
        checkTcpPort.waitForResult();
        checkTcpPort.getResult().writeObject(clientOutput);
        break;

      case 1003: // check SSL port
        checkHost = ObjectTransfer.readObjectString(clientInput);
        port = clientInput.readInt();
        String sslParameter = ObjectTransfer.readObjectString(clientInput);
        msTimeout = clientInput.readInt();
        // Like the TCP check, but the SSL parameter string is passed to the helper as well.
        CheckSslPort checkSslPort = new CheckSslPort(checkHost, port, sslParameter, msTimeout);
        checkSslPort.start();
        checkSslPort.waitForResult();
        checkSslPort.getResult().writeObject(clientOutput);
        break;

      case 1005: // check URL
        String checkUrl = ObjectTransfer.readObjectString(clientInput);
        byte[] checkUrlData = ObjectTransfer.readObjectByteArray(clientInput);
        PKCS12ContainerItem pkcs12ContainerItem = null;
        // The PKCS12 item is optional and preceded by a presence flag.
        if (clientInput.readBoolean()) {
          pkcs12ContainerItem = new PKCS12ContainerItem();
          pkcs12ContainerItem.readObject(clientInput);
        }
        Vector checkUrlStringVector = ObjectTransfer.readObjectStringVector(clientInput);
        boolean checkUrlOption = clientInput.readBoolean();
        CheckUrlThread checkUrlThread = new CheckUrlThread(checkUrl, checkUrlData, pkcs12ContainerItem, checkUrlStringVector, checkUrlOption);
        // The thread is started only when its parsed input status is 0. The status is sent back in
        // either case, so the client can see why nothing ran.
        if (checkUrlThread.getInputParameter().getInputStatus() == 0) {
          checkUrlThread.start();
          try {
            checkUrlThread.join(1800000L); // wait at most 30 minutes
          } catch (InterruptedException interruptedException) {}
        }
        clientOutput.writeInt(checkUrlThread.getInputParameter().getInputStatus());
        CheckUrlResult checkUrlResult = checkUrlThread.getResult();
        // A run that never started, or that did not finish within the join limit, may have no
        // result, so an empty result is sent instead.
        if (checkUrlResult == null) {
          checkUrlResult = new CheckUrlResult();
        }
        ObjectTransfer.writeObjectByteArray(clientOutput, checkUrlResult.getResponseContent());
        ObjectOutputStream objectOutputStream = null;
        try {
          // The result is sent as a Java-serialized object. Closing the ObjectOutputStream also
          // flushes and closes clientOutput, so this must stay the last write of the reply.
          objectOutputStream = new ObjectOutputStream(clientOutput);
          objectOutputStream.writeObject(checkUrlResult);
          objectOutputStream.close();
        } catch (Exception ex) {
          if (objectOutputStream != null) {
            try {
              objectOutputStream.close();
            } catch (Exception closeException) {}
          }
        }
        break;

      case 1013: // OS name
        ObjectTransfer.writeObjectString(clientOutput, System.getProperty("os.name"));
        break;

      case -62: // deregister automatic load logger
        String automaticLoadLoggerId = ObjectTransfer.readObjectString(clientInput);
        // The reply is the boolean returned by deregisterProgram.
        boolean unregistered = ExecAgent.standAloneUserTable.deregisterProgram(automaticLoadLoggerId);
        clientOutput.writeBoolean(unregistered);
        break;

      case -61: // register automatic load logger or extend its registration
        automaticLoadLoggerId = ObjectTransfer.readObjectString(clientInput);
        int virtualUsers = clientInput.readInt();
        int loggerRunHours = clientInput.readInt();
        // A null id registers a new program and returns its new id. An existing id is extended,
        // and a failed extension replies null.
        if (automaticLoadLoggerId == null) {
          automaticLoadLoggerId = ExecAgent.standAloneUserTable.registerNewProgram(virtualUsers, loggerRunHours);
        } else {
          if (!ExecAgent.standAloneUserTable.extendRegistrationTime(automaticLoadLoggerId, virtualUsers, loggerRunHours)) {
            automaticLoadLoggerId = null;
          }
        }
        ObjectTransfer.writeObjectString(clientOutput, automaticLoadLoggerId);
        break;

      case -60: // the agent's word to a job's program: job running here with this remote port and these users (given once, then renewed)
        jobId = clientInput.readInt();
        int jobRemotePort = clientInput.readInt();
        int jobUsers = clientInput.readInt();
        // Java evaluates arguments left to right, so the final boolean is read after the three
        // ints, matching the client's write order.
        clientOutput.writeBoolean(ExecAgentJob.confirmRunningJob(jobId, jobRemotePort, jobUsers, clientInput.readBoolean()));
        break;

      case 191: // protobuf descriptor of a job
      	// Left-to-right evaluation reads the job id before the string, which is the order the
      	// client writes them.
      	ObjectTransfer.writeObjectByteArray(clientOutput, ExecAgentJob.getProtobufDescriptor(clientInput.readInt(), ObjectTransfer.readObjectString(clientInput)));
      	break;

      case -16: // authorization set?
      	// Reports whether credentials are currently configured on the agent.
      	clientOutput.writeBoolean(ExecAgent.hasAuthorization());
      	break;

      case -4: // public key
        // The public key text pairs with the encrypted payloads that commands 2, 102 and -13
        // decrypt with ExecAgentKeyPair.
        ObjectTransfer.writeObjectString(clientOutput, ExecAgentKeyPair.getPublicKey());
        break;

      case 40: // get alert configuration
        // A missing or unreadable AlertConfig.xml gives null and is answered with false.
        AlertConfig alertConfig = readExecAgentAlertConfig();
        if (alertConfig != null) {
      		try {
      			byte[] alertConfigByteArray = alertConfig.writeToXmlByteArray();
      			clientOutput.writeBoolean(true);
      			ObjectTransfer.writeObjectByteArray(clientOutput, alertConfigByteArray);
      		}
      		catch (Exception ex) {
            Stdout.log(Level.ERROR, "CMD_GET_EXECAGENT_ALERT_CONFIG failed", ex);
            clientOutput.writeBoolean(false);
      		}
        } else clientOutput.writeBoolean(false);
        break;

      case 41: // set alert configuration
        boolean writeOkay = false;
        // Read outside the try so that the payload is consumed even when parsing fails.
        byte[] alertConfigByteArray = ObjectTransfer.readObjectByteArray(clientInput);
        try {
        	AlertConfig receivedAlertConfig = AlertConfig.readFromXmlByteArray(alertConfigByteArray);
        	writeOkay = writeExecAgentAlertConfig(receivedAlertConfig);
        	clientOutput.writeBoolean(writeOkay);
      	}
      	catch (Exception ex) {
          Stdout.log(Level.ERROR, "CMD_SET_EXECAGENT_ALERT_CONFIG failed", ex);
          clientOutput.writeBoolean(false);
      	}
        break;

      case 42: // delete alert configuration
      	// Result codes: 0 deleted, 1 no file, 2 delete failed or threw.
      	int rc = 2; // failure
      	File alertConfigFile = new File(ProxySnifferSettings.getRuntimeDataDirectory() + "AlertConfig.xml");
      	if (!alertConfigFile.exists()) rc = 1; // file does not exist
      	else {
      		try {
      			if (alertConfigFile.delete()) rc = 0;
      		} catch (Exception ex) {}
      	}
      	clientOutput.writeInt(rc);
      	break;

      default:
        // Nothing is written back, so the client receives an empty reply.
        Stdout.log("!!! ----------------------------------------------------------------------------------------------------");
        Stdout.log("!!! Error: invalid command type = " + command + " from " + remoteHostIP + " received in Exec Agent  ");
        Stdout.log("!!! ----------------------------------------------------------------------------------------------------");
        break;
    }

  }

  /**
   * Reads the job description, allocates a job id, assigns a free control port, saves the request
   * and replies with the id. When no id is free it replies -1 and skips the port search and disk
   * write. An exhausted port search throws after the id was allocated, so the client then receives
   * no reply.
   */
  private int processJobRequest(DataInputStream clientInput, DataOutputStream clientOutput, int ticketId, String remoteHostIP) throws IOException {

    ExecAgentJob execAgentJob = new ExecAgentJob();
    execAgentJob.receiveJobRequest(clientInput);
    int jobId = ExecAgent.getNextJobId();

    // return value -1 -> no job ID available
    if (jobId == -1) {
      clientOutput.writeInt(-1);
      return -1;
    }

    execAgentJob.setJobId(jobId, ticketId);

    // find a free TCP port for the remotely controlled load test program
    synchronized(counterLock) {
      boolean portIsFree = false;
      int controlTableCounter = 0;
      while (!portIsFree) {
        // Increment first, then wrap past the end back to the start of the range. Example with a
        // range of 5000 to 5002: probes go 5001, 5002, 5000, 5001 and so on.
        loadTestRemotePortCounter++;
        if (loadTestRemotePortCounter > ProxySnifferSettings.execAgentLoadTestEndRange) {
          loadTestRemotePortCounter = ProxySnifferSettings.execAgentLoadTestStartRange;
        }
        ExecAgentCheckFreeMonitoringPort checkFreeMonitoringPort = new ExecAgentCheckFreeMonitoringPort(loadTestRemotePortCounter);
        portIsFree = checkFreeMonitoringPort.execute();
        controlTableCounter++;
        // The probe count is checked after each probe, so when no free port turns up within 1000
        // probes the search ends with a RuntimeException, which run() logs.
        if (controlTableCounter > 1000) {
          throw new RuntimeException("*** Error: unable to find free TCP server port for remotely controlled load test program. ***");
        }
      }
      // Set while still holding the lock, after the probe reported the port as free.
      execAgentJob.setRemotePort(loadTestRemotePortCounter);
    }

    // write the job request to disk
    execAgentJob.writeJobRequestToDisk(remoteHostIP, ticketId);

    clientOutput.writeInt(jobId);
    return jobId;

  }

  // the free edition (no SSL enabled key of the GUI) needs a local ticket with flag 2 where the agent has a local ticket
  static boolean isFreeEditionRefused(String licenseKey) {
    // Refusal needs all three conditions: the key is demo-only or lacks SSL, the agent has a local
    // ticket (type other than -1), and that ticket lacks flag 2. Example: a demo key on an agent
    // whose ticket type is -1 is accepted.
    Key licenseKeyInstance = new Key(licenseKey);
    return !(licenseKeyInstance.isOnlyDemo() == false && licenseKeyInstance.isSslEnabled()) && ExecAgent.ticketManager.getLocalTicketType() != -1  && !ExecAgent.ticketManager.getLocalTicket().hasTicketFlag(2);
  }

  /**
   * Checks run in a fixed order: completed, then configured, then running. A job that matches none
   * of these, or whose running check throws, reports -1.
   */
  public static int getJobStatus(int jobId) {

    int jobStatus = -1;

    // job status COMPLETED?
    if (ExecAgentJobThread.checkIfJobCompleted(jobId)) {
      jobStatus = 1;
    }
    else {
      // job status CONFIGURED?
      if (ExecAgentJob.isConfiguredJob(jobId)) {
        jobStatus = -2;
      }

    else {
        // job status RUNNING?
        try {
          boolean statusIsRunning = ExecAgentJob.isRunningJob(jobId);
          if (statusIsRunning) jobStatus = 0;
        } catch (Exception ex) {
          Stdout.log(Level.ERROR, "unable to get job status, job ID = " + jobId, ex);
        }
      }
    }

    return jobStatus;

  }

  /**
   * A negative time removes the schedule. Otherwise the start time is now plus the seconds times
   * 1000; for example, 90 seconds gives now + 90000 ms, and 0 schedules the job for now. The
   * request is stored as a compressed record. Only IOExceptions are caught and reported as false.
   */
  private static boolean processSetScheduleTime(String remoteHostIP, String clearTextBase64String, int jobId, long timeBeforeStart, ExecAgentTicket ticket, String localTicketSignature) {

    try {
      if (timeBeforeStart < 0) {
        // remove schedule time
        ExecAgentJob.removeScheduleTime(jobId);
        return true;
      }
      else {
        long now = System.currentTimeMillis();
        long scheduleTimeMillis = now + (timeBeforeStart * 1000);
        ByteArrayOutputStream compressedDataArray = new ByteArrayOutputStream();
        // Record layout: remote IP, the Base64 text, job id, creation time, start time, then a
        // ticket flag followed by the ticket and signature when present.
        DataOutputStream dataOutputStream = new DataOutputStream(new DeflaterOutputStream(compressedDataArray));
        ObjectTransfer.writeObjectString(dataOutputStream, remoteHostIP);
        ObjectTransfer.writeObjectString(dataOutputStream, clearTextBase64String);
        dataOutputStream.writeInt(jobId);
        dataOutputStream.writeLong(now);
        dataOutputStream.writeLong(scheduleTimeMillis);
        if (ticket == null) dataOutputStream.writeBoolean(false);
        else {
          dataOutputStream.writeBoolean(true);
          ticket.writeObject(dataOutputStream, false);
          // send signature
          ObjectTransfer.writeObjectString(dataOutputStream, localTicketSignature);
        }
        // Closing the DataOutputStream finishes the deflate stream. Without that, toByteArray
        // would return incomplete compressed data.
        dataOutputStream.close();
        compressedDataArray.close();
        byte[] data = compressedDataArray.toByteArray();
        ExecAgentJob.addScheduleTime(jobId, scheduleTimeMillis, data);
        return true;
      }
    }
    catch(IOException ioException) {
      Stdout.log(Level.ERROR, "unable to process schedule time, job ID = " + jobId, ioException);
      return false;
    }

  }

  /**
   * Monitor used to space out limited job starts; see case 2 in execute().
   */
  private static Integer lastJobStartLock = new Integer(1);
  /**
   * Set at class load, so the first limited start within 3 seconds of loading is also delayed.
   */
  private static long lastJobStartTime = System.currentTimeMillis();

  /**
   * Creating the job thread may throw one of four license or option exceptions. Each is answered
   * with an alert attempt, whose own failure is only logged, and a start result with a distinct
   * status code: 2 license, 3 remote resources file missing, 4 unsupported option, 5 invalid
   * option. Failures return a null thread; success returns status 1 with the job's remote command
   * text.
   */
  private ExecAgentClientThreadStartJobResult processJobStart(int jobId, ExecAgentTicket ticket, AlertDispatcher alertDispatcher) throws IOException {

    ExecAgentJobThread execAgentJobThread = null;
    try {
      execAgentJobThread = new ExecAgentJobThread(jobId, ExecAgent.getMinPageBreakMillis(), ticket, alertDispatcher);
    } catch (ExecAgentInsufficientLicenseException ex) {
    	try {alertDispatcher.sendNotification(alertDispatcher.getInstanceExecAgentJobStartFailed(ExecAgentJob.readJobDataFromDisk(jobId), ex.getMessage(), null));} catch (Exception e) { Stdout.log(Level.ERROR, "unable to send alert notification, job ID = " + jobId, e); }
    	ExecAgentStartJobResult execAgentStartJobResult = new ExecAgentStartJobResult(new String[0], 2, ex.getMessage());
    	return new ExecAgentClientThreadStartJobResult(execAgentStartJobResult, null);
    }
    catch (ExecAgentExternalRemoteResourcesFileNotFoundException ex) {
    	try {alertDispatcher.sendNotification(alertDispatcher.getInstanceExecAgentJobStartFailed(ExecAgentJob.readJobDataFromDisk(jobId), ex.getMessage(), null));} catch (Exception e) { Stdout.log(Level.ERROR, "unable to send alert notification, job ID = " + jobId, e); }
    	ExecAgentStartJobResult execAgentStartJobResult = new ExecAgentStartJobResult(new String[0], 3, ex.getMessage());
    	return new ExecAgentClientThreadStartJobResult(execAgentStartJobResult, null);
    }
    catch (ExecAgentUnsupportedOptionException ex) {
    	try {alertDispatcher.sendNotification(alertDispatcher.getInstanceExecAgentJobStartFailed(ExecAgentJob.readJobDataFromDisk(jobId), ex.getMessage(), null));} catch (Exception e) { Stdout.log(Level.ERROR, "unable to send alert notification, job ID = " + jobId, e); }
    	ExecAgentStartJobResult execAgentStartJobResult = new ExecAgentStartJobResult(new String[0], 4, ex.getMessage());
    	return new ExecAgentClientThreadStartJobResult(execAgentStartJobResult, null);
    }
    catch (ExecAgentInvalidOptionException ex) {
    	try {alertDispatcher.sendNotification(alertDispatcher.getInstanceExecAgentJobStartFailed(ExecAgentJob.readJobDataFromDisk(jobId), ex.getMessage(), null));} catch (Exception e) { Stdout.log(Level.ERROR, "unable to send alert notification, job ID = " + jobId, e); }
    	ExecAgentStartJobResult execAgentStartJobResult = new ExecAgentStartJobResult(new String[0], 5, ex.getMessage());
    	return new ExecAgentClientThreadStartJobResult(execAgentStartJobResult, null);
    }

    String jobIdString = "" + jobId;
    // Names the thread after the job, zero-padded to ten characters by the template.
    execAgentJobThread.setName(jobThreadNameTemplate.substring(0, 10 - jobIdString.length()) + jobIdString);
    // A non-daemon thread keeps the JVM alive while the job runs, even after the client thread
    // ends.
    execAgentJobThread.setDaemon(false);

    // start job
    execAgentJobThread.start();

    // Status 1 marks success. The command text comes from the job thread after start() has been
    // called.
    ExecAgentStartJobResult execAgentStartJobResult = new ExecAgentStartJobResult(execAgentJobThread.getRemoteExecCommandText(), 1);

    return new ExecAgentClientThreadStartJobResult(execAgentStartJobResult, execAgentJobThread);

  }

  /**
   * listFiles returns null when the working directory is missing or unreadable, which gives an
   * empty result. Without a ticket every entry is listed. With a ticket, only "job_" directories
   * whose stored ticket id matches the ticket number are listed, and directories whose job data
   * cannot be read are logged and skipped.
   */
  public static ExecAgentJobFileItem[] getWorkingDirectoryLookup(ExecAgentTicket ticket) {
    File workingDirectory = new File(ExecAgent.getWorkingDirectory());
    File[] files = workingDirectory.listFiles();
    if (files == null) {
      return new ExecAgentJobFileItem[0];
    }
    if (ticket == null) {
      // no service ticket used
      ExecAgentJobFileItem[] fileItems = new ExecAgentJobFileItem[files.length];
      for (int i=0; i<files.length; i++) {
        fileItems[i] = new ExecAgentJobFileItem(files[i]);
      }
      return fileItems;
    }
    else { // service ticket used
      Vector fileVector = new Vector();
      for (int i=0; i<files.length; i++) {
        if (files[i].isDirectory() && files[i].getName().startsWith("job_")) {
          // read job ID from file
          int jobId = getJobId(files[i]);
          try {
            // load job data for jobId from disk and compare with ticket
            ExecAgentJob execAgentJob = ExecAgentJob.readJobDataFromDisk(jobId);
            if (execAgentJob.getTicketId() == ticket.getTicketNumber()) {
              ExecAgentJobFileItem fileItem = new ExecAgentJobFileItem(files[i]);
              fileVector.addElement(fileItem);
            }
          }
          catch (Exception ex) {
            Stdout.log(Level.ERROR, "error reading job data for service provider ticket id " + ticket.getTicketNumber() + " , directory = " + files[i].getName(), ex);
          }
        }
      }
      // put vector into array
      ExecAgentJobFileItem[] fileItems = new ExecAgentJobFileItem[fileVector.size()];
      for (int i = 0; i < fileVector.size(); i++) {
        fileItems[i] = (ExecAgentJobFileItem) fileVector.elementAt(i);
      }
      return fileItems;
    }
  }

  /**
   * Parses the digits after the last underscore: "job_17" gives 17. A name with no underscore, an
   * underscore only at position 0, or a non-numeric tail gives -1.
   */
  private static int getJobId(File jobDirectory) {
    String jobIdString = jobDirectory.getName();
    int underScorePos = jobIdString.lastIndexOf("_");
    if (underScorePos <= 0) return -1;
    jobIdString = jobIdString.substring(underScorePos+1);
    int result = -1;
    try {
      result = Integer.valueOf(jobIdString).intValue();
    } catch (NumberFormatException ex) {
      result = -1;
    }
    return result;
  }


  /**
   * Refuses an existing directory and otherwise creates or overwrites the file. Any exception,
   * such as a missing parent directory, closes the stream and returns false.
   */
  private static boolean uploadFile(String targetFileName, byte[] uploadFileContent) {
    BufferedOutputStream clientBufferedOutputStream = null;
    try {
      File targetFile = new File(targetFileName);
      if (targetFile.exists() && targetFile.isDirectory()) {
        return false;
      }
      clientBufferedOutputStream = new BufferedOutputStream(new FileOutputStream(targetFileName));
      clientBufferedOutputStream.write(uploadFileContent, 0, uploadFileContent.length);
      clientBufferedOutputStream.close();
      return true;
    }
    catch(Exception ex) {
      if (clientBufferedOutputStream != null) {
        try {
          clientBufferedOutputStream.close();
        } catch (Exception ignore) {}
      }
      return false;
    }
  }

  /**
   * Returns null for a missing, unreadable or directory path, and for files over 128 MB (134217728
   * bytes); exactly 128 MB is still accepted. Reading loops until the buffer is full or the stream
   * ends. A short read throws, is caught, and also yields null.
   */
  private static byte[] downloadFile(String targetFileName) {
    BufferedInputStream clientBufferedInputStream = null;
    try {
      File targetFile = new File(targetFileName);
      if (!targetFile.exists()) {
        return null;
      }
      if (!targetFile.canRead()) {
        return null;
      }
      if (targetFile.isDirectory()) {
        return null;
      }
      long fileSize = targetFile.length();
      if (fileSize > (1024*1024*128)) { // larger than 128 MB
        return null;
      }
      byte[] downloadFileContent = new byte[(int)fileSize];
      int offset = 0;
      clientBufferedInputStream = new BufferedInputStream(new FileInputStream(targetFile));
      int numberOfRead = clientBufferedInputStream.read(downloadFileContent, offset, downloadFileContent.length - offset);
      while (numberOfRead != -1) {
        offset += numberOfRead;
        if (offset == downloadFileContent.length) break; // we're done
        numberOfRead = clientBufferedInputStream.read(downloadFileContent, offset, downloadFileContent.length - offset);
      }
      clientBufferedInputStream.close();
      if (offset != downloadFileContent.length) {
        throw new RuntimeException("*** error in downloadFile() - unable to read all file data, file size = " + downloadFileContent.length + ", offset = " + offset + " ***");
      }
      return downloadFileContent;
    }
    catch(Exception ex) {
      if (clientBufferedInputStream != null) {
        try {
          clientBufferedInputStream.close();
        } catch (Exception ignore) {}
      }
      return null;
    }
  }

  /**
   * Validates the uploaded ticket with a fresh loader for the agent's dispatcher port. The
   * loader's log is copied into the result. On failure the method returns early, so nothing is
   * echoed to the local log; on success the loader replaces the uploaded ticket in the ticket
   * manager and the whole log is echoed.
   */
  private static ExecAgentCmdLogResult checkAndApplyUploadedStandardTicket(ExecAgentTicket newTicket, String remoteIp) throws IOException {
    ExecAgentCmdLogResult execAgentCmdLogResult = new ExecAgentCmdLogResult();
    execAgentCmdLogResult.addLog("checking uploaded standard ticket (remote ip = " + remoteIp + ") ...");
    ExecAgentTicketLoader ticketLoader = new ExecAgentTicketLoader();
    boolean success = ticketLoader.loadFromUpload(ExecAgent.getDispatcherPort(), newTicket);
    execAgentCmdLogResult.addLog(ticketLoader.getLog());
    if (!success) {
      execAgentCmdLogResult.setCmdResultStatus(false);
      return execAgentCmdLogResult;
    }
    else {
      // apply uploaded ticket
      ExecAgent.ticketManager.replaceUploadedTicket(ticketLoader);
      // -1 in the ticket is reported as unlimited users.
      String maxUsersInfo = "unlimited";
      if (newTicket.getMaxUsers() != -1) {
        maxUsersInfo = "" + newTicket.getMaxUsers();
      }
      String allowRemoteJobsInfo = "yes";
      // As the log text states, flag 1 means the ticket does not allow remote jobs.
      if (newTicket.hasTicketFlag(1)) {
        allowRemoteJobsInfo = "no";
      }
      execAgentCmdLogResult.addLog("new exec agent ticket applied at runtime in memory: ticket id = " + newTicket.getTicketNumber() + ", max virtual users = " + maxUsersInfo + ", ticket allows remote jobs = " + allowRemoteJobsInfo);
      execAgentCmdLogResult.setCmdResultStatus(true);
    }
    for (int i=0; i < execAgentCmdLogResult.getCmdLogVector().size(); i++) {
      Stdout.log((String)execAgentCmdLogResult.getCmdLogVector().elementAt(i));
    }
    return execAgentCmdLogResult;
  }

  /**
   * Restores the ticket saved before the upload. The current ticket path is derived by swapping
   * the backup file name for "ExecAgentTicket.dat" in the same directory, so
   * "dir/ExecAgentTicket_Backup.dat" becomes "dir/ExecAgentTicket.dat". Steps: delete the current
   * ticket file, rename the backup onto it, reload the ticket from file and replace the one in
   * memory. The watchdog state is updated under its lock whichever step fails.
   */
  private static ExecAgentCmdLogResult unistallUploadedStandardTicket(String remoteIp) throws IOException {

    ExecAgentCmdLogResult execAgentCmdLogResult = new ExecAgentCmdLogResult();
    execAgentCmdLogResult.addLog("uninstalling uploaded standard ticket (remote ip = " + remoteIp + ") ...");

    File backupFile = ExecAgent.ticketManager.getLocalTicketLoader().getBackupFile();
    if (backupFile == null) {
      execAgentCmdLogResult.addLog("*** error: backup file not found ***");
      execAgentCmdLogResult.setCmdResultStatus(false);
    }
    else {
      synchronized (ExecAgent.ticketLoaderWatchdogThread.synchLock) {
        execAgentCmdLogResult.addLog("reading and renaming backup file " + backupFile.getAbsolutePath() + " ...");
        // get target file pathname
        String targetFilePathName = backupFile.getAbsolutePath().substring(0, backupFile.getAbsolutePath().length() - "ExecAgentTicket_Backup.dat".length()) + "ExecAgentTicket.dat";
        // delete ticket file
        File targetFile = new File(targetFilePathName);
        if (!targetFile.exists()) {
          execAgentCmdLogResult.addLog("*** error: actual ticket file " + targetFile.getAbsolutePath() + " not found ***");
          execAgentCmdLogResult.setCmdResultStatus(false);
        }
        else {
          boolean deleteSuccess = targetFile.delete();
          if (!deleteSuccess) {
            execAgentCmdLogResult.addLog("*** error: " + targetFile.getAbsolutePath() + " cannot be deleted ***");
            execAgentCmdLogResult.setCmdResultStatus(false);
          }
          else {

          // rename backup file to old ticket file
          File newTargetFile = new File(targetFilePathName);
          boolean renameSuccess = backupFile.renameTo(newTargetFile);
          if (!renameSuccess) {
            execAgentCmdLogResult.addLog("*** error: renaming of backup file failed ***");
            execAgentCmdLogResult.setCmdResultStatus(false);
          }
          else {
            // After the rename, the restored file's modification time is set to the current time
            // before the ticket is reloaded from it.
            newTargetFile.setLastModified(System.currentTimeMillis());
            // replace ticket in memory
            ExecAgentTicketLoader ticketLoader = new ExecAgentTicketLoader();
            ticketLoader.loadFromFile(ExecAgent.getDispatcherPort());
            ExecAgent.ticketManager.replaceUploadedTicket(ticketLoader);
            execAgentCmdLogResult.addLog("ok: uploaded standard ticket successfully uninstalled");
            execAgentCmdLogResult.setCmdResultStatus(true);
          }
          }
        }
        // set last state
        ExecAgent.ticketLoaderWatchdogThread.updateThreadToLastState();
      }
    }
    for (int i=0; i < execAgentCmdLogResult.getCmdLogVector().size(); i++) {
      Stdout.log((String)execAgentCmdLogResult.getCmdLogVector().elementAt(i));
    }
    return execAgentCmdLogResult;

  }

  /**
   * Null and empty strings count the same. Both missing disables protection: the credential file
   * is deleted, credentials are cleared and the HTTP access filter is removed. Exactly one missing
   * is an error. Both present writes Base64 "user:password" to ExecAgentAuthUsrPwd.dat in the
   * process's current directory, sets the credentials and replaces the HTTP filter. Every change
   * happens under the authorization watchdog's lock and ends by updating the watchdog's state. Any
   * exception is logged and returns false.
   */
  private static boolean setAuthorization(String execUsername, String execPassword, String remoteHostIP) {
      boolean usernameMissing = false;
      if (execUsername == null) {
        usernameMissing = true;
      }
      else {
        if (execUsername.length() == 0) usernameMissing = true;
      }
      boolean passwordMissing = false;
      if (execPassword == null) {
        passwordMissing = true;
      }
      else {
        if (execPassword.length() == 0) passwordMissing = true;
      }
      File usrPwdDatFile = null;
      PrintWriter usrPwdDatFileWriter = null;
      try {
        if (usernameMissing && passwordMissing) {
          synchronized (ExecAgent.authorizationWatchdogThread.synchLock) {
            usrPwdDatFile = new File("ExecAgentAuthUsrPwd.dat");
            if (usrPwdDatFile.exists()) {
              boolean deleteAccepted = usrPwdDatFile.delete();
              if (!deleteAccepted) throw new RuntimeException("*** error: unable to delete existing file 'ExecAgentAuthUsrPwd.dat' ***");
            }
            ExecAgent.setAuthorization(null, null);
            // remove password protection from ExecAgent HTTP server
            if (ExecAgent.getHttpdThread() != null) {
              ExecAgent.getHttpdThread().removeFilter("syteto.execagent.ExecAgentHttpAccessFilter");
            }
            ExecAgent.authorizationWatchdogThread.updateThreadToLastState();
          }
          Stdout.log("access protection disabled on exec agent, command received from IP = " + remoteHostIP);
        }
        else {
          synchronized (ExecAgent.authorizationWatchdogThread.synchLock) {
            if (usernameMissing) throw new RuntimeException("*** error: unable to set or update authorization - username required but missing ***");
            if (passwordMissing) throw new RuntimeException("*** error: unable to set or update authorization - password required but missing ***");
            usrPwdDatFileWriter = new PrintWriter(new FileWriter("ExecAgentAuthUsrPwd.dat"));
            usrPwdDatFileWriter.println(Base64Encoder.encode(execUsername +  ":" + execPassword));
            usrPwdDatFileWriter.close();
            ExecAgent.setAuthorization(execUsername, execPassword);
            // add password protection to ExecAgent HTTP server
            if (ExecAgent.getHttpdThread() != null) {
              // Removing before adding keeps a single access filter when credentials are changed
              // rather than first set.
              ExecAgent.getHttpdThread().removeFilter("syteto.execagent.ExecAgentHttpAccessFilter");
              String[] filterParameter = new String[2];
              filterParameter[0] = execUsername;
              filterParameter[1] = execPassword;
              ExecAgent.getHttpdThread().addFilter("syteto.execagent.ExecAgentHttpAccessFilter", filterParameter);
            }
            ExecAgent.authorizationWatchdogThread.updateThreadToLastState();
          }
          Stdout.log("access protection enabled on exec agent, command received from IP = " + remoteHostIP);
        }
        return true;
      }
      catch(Exception ex) {
        if (usrPwdDatFileWriter != null) {
          try {
            usrPwdDatFileWriter.close();
          }
          catch(Exception closeException) {}
        }
        Stdout.log(Level.ERROR, "unable to modify the client authorization", ex);
        return false;
      }
  }

  /**
   * Returns null both when AlertConfig.xml does not exist and when it cannot be parsed, the latter
   * with an error log.
   */
  private static AlertConfig readExecAgentAlertConfig() {
  	File alertConfigFile = new File(ProxySnifferSettings.getRuntimeDataDirectory() + "AlertConfig.xml");
  	if (!alertConfigFile.exists()) return null;
  	try {
  		return AlertConfig.readFromXmlFile(alertConfigFile);
    } catch (Exception e) {
    	Stdout.log(Level.ERROR, "unable to read alert configuration", e);
    	return null;
    }
  }

  /**
   * Overwrites AlertConfig.xml in the runtime data directory. Any exception is logged and reported
   * as false.
   */
  private static boolean writeExecAgentAlertConfig(AlertConfig alertConfig) {
  	try {
  		alertConfig.writeToXmlFile(new File(ProxySnifferSettings.getRuntimeDataDirectory() + "AlertConfig.xml"));
  		return true;
  	}
  	catch (Exception e) {
  		Stdout.log(Level.ERROR, "unable to write alert configuration", e);
  		return false;
  	}
  }

}
