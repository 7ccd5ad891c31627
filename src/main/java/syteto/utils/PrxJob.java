package syteto.utils;

import syteto.webadmininterface.WebAdminServiceClient;

public class PrxJob {

  // constants
  public static final int STATUS_SUCCESS                         =   0; // success

  /**
   * Job states run from 10 to 14, so they never overlap the success value 0 or the negative error
   * codes.
   */
  public static final int JOB_STATE_DEFINED      = 10; // Job has been defined.
  public static final int JOB_STATE_RUNNING      = 11; // Job is executing.
  public static final int JOB_STATE_COMPLETED    = 12; // Job has been successfully completed.
  public static final int JOB_STATE_UNKNOWN      = 13; // Next job state cannot be predicted.
  public static final int JOB_STATE_SCHEDULED    = 14; // Job is scheduled.

  //Error codes
  public static final int ERR_STATUS_FAILED                        = -1; // failed
  /**
   * Error codes are all negative and not contiguous: -2 to -83 and -106 to -109 are not defined
   * here.
   */
  public static final int ERR_PROCEDURE_PARTIALLY_FAILED          = -84; // procedure partially failed
  public static final int ERR_PROCEDURE_FAILED                    = -85; // procedure failed
  public static final int ERR_TIMEOUT_EXPIRED                     = -86; // timeout expired
  public static final int ERR_REMOTE_EXECUTION_FAILED             = -87; // remote execution failed
  public static final int ERR_INSUFFICIENT_LICENSE                = -88; // insufficient license
  public static final int ERR_NO_JOB_OUTPUT_FILE                  = -89; // no job output file
  public static final int ERR_WRITE_FILE                          = -90; // write file failed
  public static final int ERR_WRONG_JOB_STATE                     = -91; // wrong job state
  public static final int ERR_INVALID_JOB_ID                      = -92; // invalid job id
  public static final int ERR_INVALID_FILE_EXTENSION              = -93; // invalid file extension
  public static final int ERR_FILE_NOT_FOUND                      = -94; // file not found
  public static final int ERR_EXEC_AGENT_NOT_REACHABLE            = -95; // exec agent not reachable
  public static final int ERR_INVALID_EXEC_AGENT_NAME             = -96; // invalid exec agent name
  public static final int ERR_INVALID_CLUSTER_NAME                = -97; // invalid cluster name
  public static final int ERR_REQUIRED_ARGUMENT_MISSING           = -98; // required argument missing
  public static final int ERR_STAT_NO_LOCAL_JOB_CONTROLLER_PROCESS= -99; // no job controller running locally
  public static final int ERR_STAT_NO_LOCAL_WEB_ADMIN_PROCESS     = -100; // no Web Admin running locally
  public static final int ERR_INTERNAL                            = -101; // internal error
  public static final int ERR_INVALID_COMMAND                     = -102; // invalid command
  public static final int ERR_INVALID_ARGUMENT                    = -103; // invalid command-line argument
  public static final int ERR_INVALID_ARGUMENT_VALUE              = -104; // invalid command-line argument value
  public static final int ERR_ARGUMENT_VALUE_MISSING              = -105; // command-line argument required a value
  public static final int ERR_URL_CALL_FAILED                     = -110; // failed to call an URL
  public static final int ERR_WRONG_HTTP_STATUS_CODE              = -111; // wrong HTTP status code returned
  public static final int ERR_WRONG_HTTP_RESPONSE_HEADER          = -112; // wrong HTTP response header
  public static final int ERR_WRONG_RESPONSE_CONTENT              = -113; // wrong server HTTP response content

  private IPAddressHostFile outboundIpHostFile = null;
  private String STATUS_FILE_NAME = "PRXSTAT";
  private boolean returnPositiveStatusCode = false;
  private boolean writeStatusFile = false;
  private WebAdminServiceClient serviceClient = null;
  private boolean isCalledFromJava = false;
  /**
   * Stays ERR_INTERNAL unless execute() stores another status, so a run that fails early still
   * reports an error.
   */
  private int javaCallExitStatus = ERR_INTERNAL;

  /**
   * Instances come only from call() or main(), so each run starts with fresh flags and status.
   */
  private PrxJob() {}

  // When called from Java, execute() ends by throwing an Error that carries the exit status in javaCallExitStatus.
  public static int call(String[] args) {
    PrxJob job = new PrxJob();
    // Must be set before execute() runs, since it decides that the run ends with the Error caught
    // below.
    job.isCalledFromJava =  true;
    try {
      job.execute(args);
    } catch (Error ex) {
      // Any Error reaches this line, and the status is whatever was last stored, ERR_INTERNAL by
      // default.
      return job.javaCallExitStatus;
    } // try
    // Reached only if execute() returns without throwing.
    return ERR_INTERNAL;
  } // call

  public static void main(String[] args) {
    PrxJob job = new PrxJob();
    job.execute(args);
  } // main
} // PrxJob
