package syteto.utils;

import syteto.webadmininterface.WebAdminServiceClient;
import com.thoughtworks.xstream.XStream;
import syteto.execagent.CheckSslPortResult;
import syteto.execagent.CheckTcpPortResult;
import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentClusterDataMember;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentJob;
import syteto.execagent.ExecAgentJobFileItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentOsCommandData;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.execagent.ExecAgentStartJobResult;
import syteto.execagent.JobRealTimeData;
import syteto.execagent.checkurl.CheckUrlCallResult;
import syteto.execagent.checkurl.CheckUrlResult;
import syteto.jobcontroller.ClusterJob;
import syteto.jobcontroller.ClusterJobFileItem;
import syteto.jobcontroller.ClusterJobInputFile;
import syteto.jobcontroller.ClusterJobJavaSystemPropertiesMap;
import syteto.jobcontroller.ClusterJobJavaSystemPropertiesMapItem;
import syteto.jobcontroller.ClusterJobListItem;
import syteto.jobcontroller.ClusterJobRealTimeData;
import syteto.jobcontroller.ClusterJobStartProgressStatistics;
import syteto.jobcontroller.ClusterJobStatus;
import syteto.jobcontroller.ExecAgentKeepAliveItem;
import syteto.jobcontroller.JobControllerNetCmd;
import syteto.proxysniffer.PKCS12ContainerItem;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.Stdlib;
import syteto.webadmininterface.PopupClusterStartSplitDefinition;
import syteto.webadmininterface.PopupDirectoryNavigatorDisplayJobsWeblet;
import syteto.webadmininterface.PopupDirectoryNavigatorMimeZippedLoadTestProgram;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;
import org.apache.commons.lang3.StringEscapeUtils;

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

	/**
	 * PrxJob command line utility: execute() parses the arguments and runs each
	 * supported command against the exec agents, clusters and the local web admin process.
	 */
	// -----------------------------------------------------------------------------------
	
	/**
	 * holds an arrays of host entries and ip addresses loaded from a 'hosts' file;
	 * it is used to assign bind ip addresses to sockets before connecting to the
	 * TCP/IP address of an exec agent;
	 */

	// ===================================================================================
	
	/**
	 * Set by "-ps". Help note 1 describes the effect: exit codes are reported as positive numbers.
	 */
	/**
	 * Set by "-s" or "-sf". Help notes 2 and 3 describe the effect: the exit code is also written
	 * to the status file.
	 */

	/**
	 * the web admin service client object
	 */
	
	public void execute(String args[])
	{
		// Only the professional edition may run this utility. The check comes before any argument
		// is parsed.
		if (!ProxySnifferSettings.IS_PROFESSIONAL_EDITION)
			throw new RuntimeException("The PrxJob Utitily is Not Available for the Free Edition of Proxy Sniffer");
		
		try
		{
		// -----------------------------

		if (args.length == 0)
		{
			// No arguments at all shows the help text.
			args = new String[1];
			args[0] = "help";
		}
		else
		{
			// -----------------------------------------------------------------------------------

				// handle '-ps', '-s' and '-sf' options

				String newArgs[];
				// "-ps" is only recognised as the very first argument. It is checked before "-s"
				// and "-sf", so "-ps -s getJobList ..." works but "-s -ps getJobList ..." leaves
				// "-ps" in place, and it is then taken as the command name.
				if (args[0].compareTo("-ps") == 0)
				{
					returnPositiveStatusCode = true;
					
					newArgs = new String[args.length - 1];
					for (int i=1; i<args.length; i++)
						newArgs[i-1] = args[i];
					args = newArgs;
				}
				// "-s" and "-sf" exclude each other, and each is only seen right after the
				// optional "-ps". Any stale status file is deleted before the command runs, so a
				// file left after the run belongs to this run only.
				if (args[0].compareTo("-s") == 0)
				{
					writeStatusFile = true;

					File file = new File(STATUS_FILE_NAME);
					if (file.exists()) file.delete();
					
					newArgs = new String[args.length - 1];
					for (int i=1; i<args.length; i++)
						newArgs[i-1] = args[i];
					args = newArgs;
				}
				else
					if (args[0].compareTo("-sf") == 0)
						if (args.length >= 2)
						{
							writeStatusFile = true;

							// Example: "-sf /tmp/rc.txt getJobState agent1 5" sets the status file
							// to "/tmp/rc.txt" and leaves "getJobState agent1 5". A "-sf" with no
							// following value is not consumed, so "-sf" itself then becomes the
							// command name and matches no branch.
							STATUS_FILE_NAME = args[1].trim();

							File file = new File(STATUS_FILE_NAME);
							if (file.exists()) file.delete();
							
							newArgs = new String[args.length - 2];
							for (int i=2; i<args.length; i++)
								newArgs[i-2] = args[i];
							args = newArgs;
						}
				
			// -----------------------------------------------------------------------------------

				// scan for '-outboundipfile' option

				for (int i=0; i<args.length; i++)
				{
					// "-outboundipfile" is found anywhere in the arguments, case-insensitively,
					// but only its first occurrence with a following value is removed. A trailing
					// "-outboundipfile" with no value stays in the arguments and reaches the
					// command parser.
					if (args[i].equalsIgnoreCase("-outboundipfile"))
						if (i < args.length - 1) // is there a value following this option keyword
						{
							try { outboundIpHostFile = new IPAddressHostFile(args[i+1]); } // load the host file
							catch (IOException e)
							{
								// A hosts file that cannot be read ends the run with -94 before
								// any command is looked at.
								System.out.println("*** Error: -outboundipfile \"" + args[i+1] + "\" : " + e + " ***");
								doExit(ERR_FILE_NOT_FOUND);
							}
							
							// remove "-outboundipfile <file>" from the args array
							newArgs = new String[args.length-2];
							// The option and its value are cut out and the remaining order is
							// kept. Example: "getExecAgentList -outboundipfile hosts.txt
							// -pingVersion" becomes "getExecAgentList -pingVersion".
							for (int j=0; j<i; j++)
								newArgs[j] = args[j];
							for (int j=i+2; j<args.length; j++)
								newArgs[j-2] = args[j];
							args = newArgs;	
							// If the option pair was the whole command line, the array falls back
							// to "help", so args[0] below always exists.
							if (args.length == 0) { args = new String[1]; args[0] = "help"; }
							
							break;
						}
				}	
				
			// -----------------------------------------------------------------------------------

				// handle '-tz' option

				for (int i=0; i<args.length; i++)
				{
					// "-tz" is scanned after "-outboundipfile" and is removed the same way, first
					// occurrence only. The default time zone is set before any command runs, so
					// all time output of the command uses it.
					if (args[i].equalsIgnoreCase("-tz"))
						if (i < args.length - 1) // is there a value following this option keyword
						{
							ZoneTime.setDefaultTimeZone(args[i+1]);
							
							// remove "-tz <zone>" from the args array
							newArgs = new String[args.length-2];
							for (int j=0; j<i; j++)
								newArgs[j] = args[j];
							for (int j=i+2; j<args.length; j++)
								newArgs[j-2] = args[j];
							args = newArgs;	
							if (args.length == 0) { args = new String[1]; args[0] = "help"; }
							
							break;
						}
				}	
				
		}
		
		// -----------------------------------------------------------------------------------

		// set-up the WebAdmininterface service client
		// and test whether the web admin process is available
		
		String command = args[0];
		
		// these are all "pure local" commands
		// they do run also if the local web admin process is not started
		String localCommandList[] = { "zip",
									  "unzip"
		                            };
		
		// Only "zip" and "unzip" may run without the local web admin process. This lookup uses
		// compareTo and is case sensitive, while the branches below use equalsIgnoreCase. "ZIP"
		// therefore still runs the keep-alive test first.
		boolean webAdminRequired = true;
		for (String item : localCommandList)
			if (item.compareTo(command) == 0)
			{
				webAdminRequired = false;
				break;
			}
		if (webAdminRequired)
		{
			serviceClient = new WebAdminServiceClient();
			// Every other command, including "help" and unknown names, needs the web admin
			// process. If the keep-alive test fails, the run ends with -100 before the command is
			// looked at.
			if (!serviceClient.testKeepAlive())
			{
				System.out.println("*** Error: no local web admin process started ***");
				doExit(ERR_STAT_NO_LOCAL_WEB_ADMIN_PROCESS);
			}
		}
		
		// -----------------------------------------------------------------------------------
		// ping and get exec agent type, version and time differences between exec agent and local host
		
		if ((command.equalsIgnoreCase("ping")) || (command.equalsIgnoreCase("pingExecAgent")))
		{
			if (args.length < 2) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			// create a NetCmdServer object
			
			ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);

			try
			{
				// get and print the operating system

				String osType = server.getOsType();
				
				System.out.println("Exec Agent OS Type = " + osType);
				
				// get and print the remote time offset
				
				float fval = server.getRemoteTimeOffset();
				// The offset is read in milliseconds and printed in whole seconds. Example: -2600
				// ms becomes -2.6, which Math.round turns into -3, printed as "-3 Seconds (in the
				// past)". A positive offset gets an explicit "+" sign.
				if (fval != 0) fval = fval/1000;
				int offset = Math.round(fval);
				String country = "";
				if (offset < 0) country = "(in the past)";
				if (offset > 0) country = "(in the future)";
				System.out.print("Exec Agent OS Time Offset = ");
				if (offset > 0) System.out.print("+");
				System.out.print(offset + "");
				System.out.println(" Seconds " + country);
				
				// get and print the remote load factor
				
				float factor = server.getSystemSpeedFactor();
				System.out.println("Exec Agent Load Factor = " + factor);

				doExit(STATUS_SUCCESS);
			}
			catch (IOException e)
			{
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
		}
		
		// -----------------------------------------------------------------------------------
		// get exec agent log dump
		
		if (command.equalsIgnoreCase("getExecAgentLog"))
		{
			if (args.length < 2) doExit(ERR_REQUIRED_ARGUMENT_MISSING);

			// handle an optional -outfile argument
			
			String outputFileName = null;
			// "-outfile" may appear anywhere after the agent name, and the first one with a value
			// is used. Its value is not excluded from the scan.
			for (int i=1; i<args.length; i++)
			{
				if (args[i].equalsIgnoreCase("-outfile"))
					if (i < (args.length - 1))
					{
						outputFileName = args[i+1];
						break;
					}
			}
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			// prepare the print writer to a file
		
			PrintWriter fileOut = null;
			// An existing directory with the output name is refused with -90. An existing file is
			// deleted first, so a failed run never leaves the old content in place.
			if (outputFileName != null)
			{
				File f = new File(outputFileName);
				if (f.exists() && f.isDirectory()) doExit(ERR_WRITE_FILE);
				if (f.exists()) f.delete();
				
				try
				{
					fileOut = new PrintWriter(new FileWriter(outputFileName));
				}
				catch (Exception e)
				{
					doExit(ERR_WRITE_FILE);
				}
			}
			
			// create a NetCmdServer object
			
			ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);

			try
			{
				// get and print the log
				
				String log[] = server.getLog();
				
				for (int i=0; i<log.length; i++)
				{
					if (outputFileName == null)
						System.out.println(log[i]);
					else
						try
						{
							fileOut.println(log[i]);
						}
						catch (Exception e1)
						{
							try { fileOut.close(); } catch (Exception e2) {}
							doExit(ERR_WRITE_FILE);
						}
				}

				if (fileOut != null) try { fileOut.close(); } catch (Exception e) {}
				
				doExit(STATUS_SUCCESS);
			}
			catch (IOException e)
			{
				if (fileOut != null) try { fileOut.close(); } catch (Exception e1) {}
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
		}
		
		// -----------------------------------------------------------------------------------
		// execute sleep
		
		if (command.equalsIgnoreCase("sleep"))
		{
			if (args.length < 2) doExit(ERR_REQUIRED_ARGUMENT_MISSING);

			// The argument is in seconds and is multiplied in int arithmetic, so it must stay at
			// or below 2147483 for the millisecond value to fit. A non-numeric value throws
			// NumberFormatException, which reaches the outer handler.
			Thread.currentThread().sleep(Integer.valueOf(args[1]).intValue()*1000);

			doExit(STATUS_SUCCESS);
		}
		
		// -----------------------------------------------------------------------------------
		// get the exec file version
		
		if (command.equalsIgnoreCase("version"))
		{
			if (args.length < 2)
			{
				// With no agent name this prints the PrxJob version itself. With a name the agent
				// is asked for its own version, and a null answer exits with -85.
				System.out.println("V5.4-I");
				
				doExit(STATUS_SUCCESS);
			}
			else
			{
				// get the exec agent item from the arguments
				
				String execAgentName = args[1];
				ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
				
				// create a NetCmdServer object
				
				ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);

				try
				{
					// get and print the exec file version
					
					String version = server.getProxySnifferVersion();
					
					if (version != null)
					{
						System.out.println(version);
						
						doExit(STATUS_SUCCESS);
					}
					else doExit(ERR_PROCEDURE_FAILED);
				}
				catch (IOException e)
				{
					doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
				}
			}
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// zip command (no connection to web admin required)
		
		if (command.equalsIgnoreCase("zip"))
		{
			String zipArchiveFileName = null;
			
			// The archive path is only known once "-out" is reached, so the archive starts without
			// a path and the path is set just before writing.
			ZipArchive archive = new ZipArchive(zipArchiveFileName);
			
			for (int i=1; i<args.length; i++)
			{
				// A stand-alone "," argument is skipped. This lets "a.txt , b.txt" and
				// "a.txt,b.txt" mean the same list.
				if (args[i].trim().equalsIgnoreCase(","))
					continue;
					
				if (args[i].equalsIgnoreCase("-out"))
				{
					if (i+1 < args.length)
					{
						archive.setZipArchiveFilePath(args[i+1]);
						
						try
						{
							archive.write();
							doExit(STATUS_SUCCESS);
						}
						catch (Exception e)
						{
							doExit(ERR_WRITE_FILE);
						}
					}
					continue;
				}
				
				// One argument may hold several comma-separated names. Example: the argument
				// "a.txt,\"b c.txt\"" yields "a.txt" and "b c.txt" after one leading and one
				// trailing quote are stripped.
				StringTokenizer tokens = new StringTokenizer(args[i], ",");
				while (tokens.hasMoreTokens())
				{
					String arg = tokens.nextToken().trim();
					
					if (arg.startsWith("\""))
						arg = arg.substring(1);
					if (arg.endsWith("\""))
						arg = arg.substring(0, arg.length()-1);
					
					// empty file names are not allowed
					String filePathName = arg.trim();
					// A token that is empty after stripping, such as a lone quote or "\"\"", is
					// rejected with -94, the same code as a file that cannot be added.
					if (filePathName.trim().length() == 0) doExit(ERR_FILE_NOT_FOUND);
					
					try
					{
						archive.add(filePathName);
					}
					catch (Exception e)
					{
						doExit(ERR_FILE_NOT_FOUND);
					}
				}
			}
			
			doExit(ERR_REQUIRED_ARGUMENT_MISSING);
		}
		
		// -----------------------------------------------------------------------------------
		// unzip command (no connection to web admin required)
		
		if (command.equalsIgnoreCase("unzip"))
		{
			if (args.length < 2) doExit(ERR_REQUIRED_ARGUMENT_MISSING);

			{
				File zipFile = new File(args[1].trim());
				// The archive must exist and must be a file. A missing file gives -94 and a
				// directory gives -104, both before any option is parsed.
				if (!zipFile.exists()) doExit(ERR_FILE_NOT_FOUND);
				if (zipFile.isDirectory()) doExit(ERR_INVALID_ARGUMENT_VALUE);
			}
			
			boolean listOnly = false;
			
			Vector selectedFiles = new Vector();
			
			String targetDirPath = null;
			
			// Options are matched wherever they occur after the archive name, and a value is not
			// excluded from the scan. "-select" may be repeated to pick several entries. For
			// "-outdir" the last non-empty value wins.
			for (int i=2; i<args.length; i++)
			{
				if (args[i].equalsIgnoreCase("-listonly"))
					listOnly = true;
				
				if (args[i].equalsIgnoreCase("-select"))
				{
					if (i+1 < args.length)
						if (args[i+1].trim().length() > 0)
							selectedFiles.add(args[i+1].trim());
				}
				
				if (args[i].equalsIgnoreCase("-outdir"))
				{
					if (i+1 < args.length)
						if (args[i+1].trim().length() > 0)
							targetDirPath = args[i+1].trim();
				}
			}
			
			if (targetDirPath != null)
			{
				// A separator is appended so that entry names can be concatenated directly.
				// Example: "-outdir out" plus entry "a.txt" gives "out" + separator + "a.txt". The
				// directory must already exist, otherwise the run exits with -104.
				if (!targetDirPath.endsWith("\\") && !targetDirPath.endsWith("/"))
					targetDirPath = targetDirPath + File.separator;
				
				File targetDir = new File(targetDirPath);
				if (!targetDir.exists()) doExit(ERR_INVALID_ARGUMENT_VALUE);
				if (!targetDir.isDirectory()) doExit(ERR_INVALID_ARGUMENT_VALUE);
			}

			ZipArchive archive = new ZipArchive(args[1].trim());
			
			BufferedOutputStream outStream = null;
			try
			{
				archive.read();
				String[] zipContentsFileNames = archive.getZipArchiveFileNames();
				
				if (listOnly)
				{
					// print all files except if not matching any selected file name
					
					for (int i=0; i<zipContentsFileNames.length; i++)
					{
						// Entry names must match the "-select" value exactly and case sensitively.
						// An empty selection lists every entry.
						if (selectedFiles.size() != 0)
						{
							// is this file in the list of selected files
							
							for (int j=0; j<selectedFiles.size(); j++)
								if (((String) selectedFiles.elementAt(j)).compareTo(zipContentsFileNames[i]) == 0)
								{
									System.out.println(zipContentsFileNames[i]);
									break;
								}
						}
						else
						// no selection: print all files
							System.out.println(zipContentsFileNames[i]);
					}						
					
					doExit(STATUS_SUCCESS);
				}

				int selectedFilesCounter = 0;
				
				for (int i=0; i<zipContentsFileNames.length; i++)
				{
					// Without any "-select" every entry is extracted. Otherwise only entries whose
					// full stored name equals a selected name are extracted.
					boolean selected = (selectedFiles.size() == 0 ? true : false);
					if (!selected)
					{
						// is this file in the list of selected files
						
						for (int j=0; j<selectedFiles.size(); j++)
							if (((String) selectedFiles.elementAt(j)).compareTo(zipContentsFileNames[i]) == 0)
							{
								selected = true;
								break;
							}
					}
				
					if (selected)
					{
						selectedFilesCounter++;
						
						String targetFilePath = zipContentsFileNames[i];
						// Without "-outdir" the entry name is used as is, relative to the current
						// working directory. The containment check below then uses that directory
						// as its base.
						if (targetDirPath != null)
							targetFilePath = targetDirPath + zipContentsFileNames[i];
						
						// the extracted file must stay inside the target directory
						if (!isInsideDirectory(targetDirPath, targetFilePath))
							doExit(ERR_PROCEDURE_FAILED);
						
						// Entries are written one by one. If a later entry fails the containment
						// check or the write, the files already extracted stay on disk.
						byte[] data = archive.getZipArchiveFileData(zipContentsFileNames[i]);
					
						outStream = new BufferedOutputStream(new FileOutputStream(targetFilePath));
						outStream.write(data, 0, data.length);
						outStream.close();
						outStream = null;
					}	
				}

				// Each matching entry counts once, so a name selected twice, or a selected name
				// missing from the archive, makes the counts differ. Example: "-select a.txt
				// -select b.txt" with only a.txt in the archive writes a.txt and then exits with
				// -104.
				if ((selectedFiles.size() > 0) && (selectedFiles.size() != selectedFilesCounter))
				{
					// not all selected file names have been found in the zip file
					doExit(ERR_INVALID_ARGUMENT_VALUE);
				}
				
				doExit(STATUS_SUCCESS);
			}
			catch (IOException e)
			{
				if (outStream != null)
					try { outStream.close(); } catch (Exception e1) {}
				
				doExit(ERR_PROCEDURE_FAILED);
			}
		}
		
		// -----------------------------------------------------------------------------------
		// import network configuration command
		
		if (command.equalsIgnoreCase("importNetworkConfiguration"))
		{
			if (args.length < 2) doExit(ERR_REQUIRED_ARGUMENT_MISSING);

			// The path is sent to the web admin service in absolute form, so the service does not
			// depend on this process's working directory.
			File importFile = new File(args[1]);			
			if (!importFile.exists()) doExit(ERR_FILE_NOT_FOUND);
			
			// issue the command on the web admin service
			
			if (serviceClient.importNetworkConfiguration(importFile.getAbsolutePath()))
			{
				doExit(STATUS_SUCCESS);
			}
			else
				doExit(ERR_PROCEDURE_FAILED);
		}
		
		// -----------------------------------------------------------------------------------
		// get the GUI license key
		
		if (command.equalsIgnoreCase("getGuiLicenseKey"))
		{
			// analyze the arguments and handle an optional -outfile argument
			
			String outputFileName = null;
			for (int i=1; i<args.length; i++)
			{
				if (args[i].equalsIgnoreCase("-outfile"))
					if (i < (args.length - 1))
					{
						outputFileName = args[i+1];
						i++;
						continue;
					}
					else doExit(-105);
				else
					doExit(-103);
			}
			
			String guiLicenseKey = serviceClient.getGuiLicenseKey();
			if (guiLicenseKey == null) doExit(-100);

			// The value is printed without a newline, both to the console and to the file, so
			// scripts read it exactly as returned.
			if (outputFileName == null)
			{
				System.out.print(guiLicenseKey);
			}
			else
			{
				// prepare the print writer to a file
				PrintWriter fileOut = null;
				File f = new File(outputFileName);
				if (f.exists() && f.isDirectory()) doExit(-90);
				if (f.exists()) f.delete();
				
				try
				{
					fileOut = new PrintWriter(new FileWriter(outputFileName));
					fileOut.print(guiLicenseKey);
					fileOut.close();
				}
				catch (Exception e)
				{
					if (fileOut != null)
						try { fileOut.close(); } catch (Exception e1) {}
					doExit(-90);
				}
			}
			
			doExit(0);
		}
		
		// -----------------------------------------------------------------------------------
		// get the PrxJob version
		
		if (command.equalsIgnoreCase("getPrxJobVersion"))
		{
			// analyze the arguments and handle an optional -outfile argument
			
			String outputFileName = null;
			for (int i=1; i<args.length; i++)
			{
				if (args[i].equalsIgnoreCase("-outfile"))
					if (i < (args.length - 1))
					{
						outputFileName = args[i+1];
						i++;
						continue;
					}
					else doExit(ERR_ARGUMENT_VALUE_MISSING);
				else
					doExit(ERR_INVALID_ARGUMENT);
			}
			
			// This version string is fixed in the code. It matches what "version" prints when no
			// agent name is given.
			String prxjobVersion = "V5.4-I";

			if (outputFileName == null)
			{
				System.out.print(prxjobVersion);
			}
			else
			{
				// prepare the print writer to a file
				PrintWriter fileOut = null;
				File f = new File(outputFileName);
				if (f.exists() && f.isDirectory()) doExit(ERR_WRITE_FILE);
				if (f.exists()) f.delete();
				
				try
				{
					fileOut = new PrintWriter(new FileWriter(outputFileName));
					fileOut.print(prxjobVersion);
					fileOut.close();
				}
				catch (Exception e)
				{
					if (fileOut != null)
						try { fileOut.close(); } catch (Exception e1) {}
					doExit(ERR_WRITE_FILE);
				}
			}
			
			doExit(STATUS_SUCCESS);
		}
		
		// -----------------------------------------------------------------------------------
		// get the Web Admin Interface version
		
		if (command.equalsIgnoreCase("getWebAdminVersion"))
		{
			// analyze the arguments and handle an optional -outfile argument
			
			String outputFileName = null;
			for (int i=1; i<args.length; i++)
			{
				if (args[i].equalsIgnoreCase("-outfile"))
					if (i < (args.length - 1))
					{
						outputFileName = args[i+1];
						i++;
						continue;
					}
					else doExit(ERR_ARGUMENT_VALUE_MISSING);
				else
					doExit(ERR_INVALID_ARGUMENT);
			}
			
			String webAdminPrxVersion = serviceClient.getWebAdminPrxVersion();
			if (webAdminPrxVersion == null) doExit(ERR_STAT_NO_LOCAL_WEB_ADMIN_PROCESS);

			if (outputFileName == null)
			{
				System.out.print(webAdminPrxVersion);
			}
			else
			{
				// prepare the print writer to a file
				PrintWriter fileOut = null;
				File f = new File(outputFileName);
				if (f.exists() && f.isDirectory()) doExit(ERR_WRITE_FILE);
				if (f.exists()) f.delete();
				
				try
				{
					fileOut = new PrintWriter(new FileWriter(outputFileName));
					fileOut.print(webAdminPrxVersion);
					fileOut.close();
				}
				catch (Exception e)
				{
					if (fileOut != null)
						try { fileOut.close(); } catch (Exception e1) {}
					doExit(ERR_WRITE_FILE);
				}
			}
			
			doExit(STATUS_SUCCESS);
		}
		
		// -----------------------------------------------------------------------------------
		// get Apica PMA Monitoring Template List
		
		if (command.equalsIgnoreCase("getApicaPMAMonitoringTemplateList"))
		{
			// analyze the arguments and handle an optional -outfile argument
			
			String outputFileName = null;
			for (int i=1; i<args.length; i++)
			{
				if (args[i].equalsIgnoreCase("-outfile"))
					if (i < (args.length - 1))
					{
						outputFileName = args[i+1];
						i++;
						continue;
					}
					else doExit(ERR_ARGUMENT_VALUE_MISSING);
				else
					doExit(ERR_INVALID_ARGUMENT);
			}
			
			// get the list
			
			String monitoringTemplateList[][] = serviceClient.getApicaPMAMonitoringTemplateList();
			if (monitoringTemplateList == null) doExit(ERR_STAT_NO_LOCAL_WEB_ADMIN_PROCESS);

			if (outputFileName == null)
			{
				for (int i=0; i<monitoringTemplateList.length; i++)
					System.out.println(monitoringTemplateList[i][0] + ";" + monitoringTemplateList[i][1]);
			}
			else
			{
				// prepare the print writer to a file
				PrintWriter fileOut = null;
				File f = new File(outputFileName);
				if (f.exists() && f.isDirectory()) doExit(ERR_WRITE_FILE);
				if (f.exists()) f.delete();
				
				try
				{
					fileOut = new PrintWriter(new FileWriter(outputFileName));
					for (int i=0; i<monitoringTemplateList.length; i++)
						fileOut.println(monitoringTemplateList[i][0] + ";" + monitoringTemplateList[i][1]);
					fileOut.close();
				}
				catch (Exception e)
				{
					if (fileOut != null)
						try { fileOut.close(); } catch (Exception e1) {}
					doExit(ERR_WRITE_FILE);
				}
			}
			
			doExit(STATUS_SUCCESS);
		}
		
		// -----------------------------------------------------------------------------------
		// get the exec agent list and their version file
		
		if (command.equalsIgnoreCase("getExecAgentList"))
		{
			// analyze the arguments and handle an optional -outfile argument
			
			boolean triggerReload = false;
			boolean getVersion = false;
			String outputFileName = null;
			// "-triggerReload" and "-pingVersion" are flags without values. Any argument that is
			// not one of the three known options exits with -103.
			for (int i=1; i<args.length; i++)
			{
				if (args[i].equalsIgnoreCase("-triggerReload"))
				{
					triggerReload = true;
					continue;
				}
				if (args[i].equalsIgnoreCase("-pingVersion"))
				{
					getVersion = true;
					continue;
				}
				if (args[i].equalsIgnoreCase("-outfile"))
					if (i < (args.length - 1))
					{
						outputFileName = args[i+1];
						i++;
						continue;
					}
					else doExit(ERR_ARGUMENT_VALUE_MISSING);
				else
					doExit(ERR_INVALID_ARGUMENT);
			}
			
			// trigger a reload of the exec agents bank list in the web admin process
			
			if (triggerReload)
				if (!serviceClient.triggerReloadExecAgentConnectDataList())
					doExit(ERR_STAT_NO_LOCAL_WEB_ADMIN_PROCESS);
			
			// get the list
			
			ExecAgentConnectDataList execAgentConnectDataList = getExecAgentConnectDataList(serviceClient);
			ExecAgentConnectDataItem itemList[] = execAgentConnectDataList.getDataItemList();

			// prepare the print writer to a file
			
			PrintWriter fileOut = null;
			if (outputFileName != null)
			{
				File f = new File(outputFileName);
				if (f.exists() && f.isDirectory()) doExit(ERR_WRITE_FILE);
				if (f.exists()) f.delete();
				
				try
				{
					fileOut = new PrintWriter(new FileWriter(outputFileName));
				}
				catch (Exception e)
				{
					doExit(ERR_WRITE_FILE);
				}
			}
			
			for (int i=0; i<itemList.length; i++)
			{
				// print the user defined exec agent name and the ip address

				if (outputFileName == null)
					System.out.print(itemList[i].getDescription());
				else
					try { fileOut.print(itemList[i].getDescription()); }
					catch (Exception e)
					{
						try { fileOut.close(); } catch (Exception e1) {}
						doExit(ERR_WRITE_FILE);
					}
				
				// Each agent is asked separately. A failed query prints ";unreachable" on that
				// agent's line, and the exit code stays 0. A null version prints as ";null"
				// because of string concatenation.
				if (getVersion)
				{
					ExecAgentNetCmd server = new ExecAgentNetCmd(itemList[i], outboundIpHostFile);
					try
					{
						// get and print the exec file version
						
						String version = server.getProxySnifferVersion();
	
						if (outputFileName == null)
							System.out.print(";" + version);
						else
							fileOut.print(";" + version);
					}
					catch (Exception e)
					{
						if (outputFileName == null)
							System.out.print(";unreachable");
						else
							fileOut.print(";unreachable");
					}
				}
				
				// Output format is one line per agent: "<description>" or
				// "<description>;<version>".
				if (outputFileName == null)
					System.out.println();
				else
					fileOut.println();
			}
			
			if (fileOut != null)
			{
				try { fileOut.close(); } catch (Exception e) {}
			}
			
			doExit(STATUS_SUCCESS);
		}

		// -----------------------------------------------------------------------------------
		// transmit a load test program to a exec agent process
		
		if (command.equalsIgnoreCase("transmitJob"))
		{
			if (args.length < 4) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the exec agent item from the arguments

			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			String pmaTemplate = null;
			// "-pmaTemplate" is only recognised directly after the agent name. ".xml" is appended
			// if missing, so "web" and "web.xml" name the same template. The template must match a
			// name from the web admin list exactly, case included, otherwise the run exits with
			// -104.
			if (args[2].equalsIgnoreCase("-pmaTemplate"))
			{
				pmaTemplate = args[3];
				if (!pmaTemplate.toLowerCase().endsWith(".xml"))
					pmaTemplate = pmaTemplate + ".xml";
				
				// check the template file name
				String templates[][] = serviceClient.getApicaPMAMonitoringTemplateList();
				if (templates == null) doExit(ERR_STAT_NO_LOCAL_WEB_ADMIN_PROCESS);
				boolean found = false;
				for (int i=0; i<templates.length; i++)
					if (templates[i][0].compareTo(pmaTemplate) == 0)
					{
						found = true;
						break;
					}
				if (!found) doExit(ERR_INVALID_ARGUMENT_VALUE);
				
				// The option pair is removed so that the rest of the branch sees the usual layout.
				// Example: "transmitJob a1 -pmaTemplate web MyTest -u 10" becomes "transmitJob a1
				// MyTest -u 10", with the template "web.xml".
				String newArgs[] = new String[args.length-2];
				for (int i=0; i<=1; i++)
					newArgs[i] = args[i];
				for (int i=4; i<args.length; i++)
					newArgs[i-2] = args[i];
				args = newArgs;
			}
			
			// get the 2nd argument (the file name of the load test java program)
			
			String loadTestFileName = args[2];
			
			// The ".zip" test ignores case, while the ".class" test below is case sensitive.
			// "MyTest" becomes "MyTest.class", and "MyTest.CLASS" becomes "MyTest.CLASS.class".
			boolean isZip = loadTestFileName.toLowerCase().endsWith(".zip");
			
			// append the default extension
			
			if ((!isZip) && (!loadTestFileName.endsWith(".class")))
				loadTestFileName = loadTestFileName + ".class";
			
			loadTestFileName = getFullFileName(loadTestFileName);
			
			if (!fileExists(loadTestFileName)) doExit(ERR_FILE_NOT_FOUND);
			
			if (!isValidLoadTestFileExtension(loadTestFileName)) doExit(ERR_INVALID_FILE_EXTENSION);
			
			// get all remaining arguments (to be passed to the load test java program)
			
			String loadTestProgramArgs = "";
			// Remaining arguments are joined with single spaces. "-annotation" takes every
			// argument after it as one quoted text and ends the loop. Example: "-u 10 -annotation
			// first run" becomes "-u 10 -annotation \"first run\"".
			for (int i=3; i<args.length; i++)
			{
				if (i > 3) loadTestProgramArgs +=  " ";
				loadTestProgramArgs += args[i];
				
				if (args[i].equalsIgnoreCase("-annotation"))
				{
					loadTestProgramArgs += " \"";
					for (int i2=i+1; i2<args.length; i2++)
					{
						loadTestProgramArgs += args[i2];
						if (i2 < args.length-1) loadTestProgramArgs += " ";
					}
					loadTestProgramArgs += "\"";
					
					break;
				}
			}
				
			// create the exec agent job object

			ExecAgentJob execAgentJob;
			
			// A class file is sent as raw class bytes under its base name. A zip file is sent as a
			// zipped program object, and its name is not shortened.
			if (!isZip)
			{
				byte classCode[] = getClassCode(loadTestFileName);
	
				execAgentJob = new ExecAgentJob(loadTestFileName, getFileNameWithNoExtension(loadTestFileName), loadTestProgramArgs, classCode, execAgentConnectDataItem.getDescription(), pmaTemplate);
			}
			else
			{
				PopupDirectoryNavigatorMimeZippedLoadTestProgram zippedItem = new PopupDirectoryNavigatorMimeZippedLoadTestProgram(new File(loadTestFileName));
				execAgentJob = new ExecAgentJob(loadTestFileName, zippedItem, loadTestProgramArgs, execAgentConnectDataItem.getDescription(), pmaTemplate);
			}
			
			// create a NetCmdServer object
			
			ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);

			try
			{
				// transmit the job to the exec agent process
				
				int registrationId = server.transmitJobRequest(execAgentJob);
				
				// On success the exit code is the job id assigned by the exec agent, as described
				// in help note (1).
				doExit(registrationId);
			}
			catch (IOException e)
			{
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// set the schedule time of a job
		
		if (command.equalsIgnoreCase("setJobScheduleTime"))
		{
			if (args.length < 4) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);
			
			// A non-numeric job id or number of seconds throws NumberFormatException here. That
			// exception reaches the outer handler, so this branch ends without any of its own exit
			// codes.
			int jobId = Integer.valueOf(args[2]).intValue();
			long nbrOfSecondsInFuture = Long.valueOf(args[3]).longValue();
			
			try
			{
				// get the current job status
				
				int jobState = server.getJobStatus(jobId);

				// only jobs with state 'defined' may be scheduled by this command
				if (jobState != -2)
					doExit(-92);
				
				// set the schedule time
				if (server.setScheduleTime(server.getExecAgentPublicKey(), jobId, nbrOfSecondsInFuture))
					doExit(0);
				else
					doExit(-85);
			}
			catch (IOException e)
			{
				doExit(-95);
			}
			
			doExit(-101); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// start the load test job in the exec agent process
		
		if (command.equalsIgnoreCase("startJob"))
		{
			if (args.length < 3) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);
			
			int jobId = Integer.valueOf(args[2]).intValue();
			
			try
			{
				// get the current job status
				
				int jobState = server.getJobStatus(jobId);

				// only jobs with state 'defined' may be started by this command
				if (jobState != -2)
					doExit(-92);
				
				// start the job
				ExecAgentStartJobResult startJobResult = server.startJob(server.getExecAgentPublicKey(), jobId);
				
				// Start status 2 maps to -88 (insufficient license) and statuses 3, 4 and 5 map to
				// -87 (remote execution failed). Every other status counts as a successful start.
				if (startJobResult.getStartStatus() == 2)
					doExit(-88);
				else
				if ((startJobResult.getStartStatus() != 3) &&
					(startJobResult.getStartStatus() != 4) &&
					(startJobResult.getStartStatus() != 5))
					doExit(0);
				else
					doExit(-87);
			}
			catch (IOException e)
			{
				doExit(-95);
			}
			
			doExit(-101); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// add a real time comment
		
		if (command.equalsIgnoreCase("addRealTimeComment"))
		{
			if (args.length < 4) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			int jobId = Integer.valueOf(args[2]).intValue();

			try
			{
				// get the current job status
				
				ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);
				int jobState = server.getJobStatus(jobId);
				
				// a completed job is rejected, otherwise wait max 30 seconds until the job is running
				if (jobState == 1)
					doExit(ERR_WRONG_JOB_STATE);
				
				// The job is polled every 2 seconds until its state is 0 (running). The timeout
				// test runs after each sleep, so the command gives up with -91 after roughly 30 to
				// 32 seconds, about 15 polls.
				long startTime = System.currentTimeMillis();
				while (jobState != 0)
				{
					// In this branch an IOException exits with -85 rather than -95, so an
					// unreachable agent cannot be told apart from a rejected comment.
					Thread.currentThread().sleep(2000);
					
					// timeout test
					if ((System.currentTimeMillis() - startTime) > 30000) doExit(ERR_WRONG_JOB_STATE);
					
					jobState = server.getJobStatus(jobId);
				}
				
				// add the real time comment
					
				if (server.addRealTimeComment(jobId, -1L, args[3]))
					doExit(STATUS_SUCCESS);
				else
					doExit(ERR_PROCEDURE_FAILED);
			}
			catch (IOException e)
			{
				doExit(ERR_PROCEDURE_FAILED);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// get the job executors annotation
		
		if (command.equalsIgnoreCase("getJobExecutorsAnnotation"))
		{
			if (args.length < 3) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			int jobId = Integer.valueOf(args[2]).intValue();
			
			String outputFileName = null;
			// "-outfile" is only recognised at this fixed position, right after the job id.
			// Anything else there is ignored.
			if ((args.length >= 5) && args[3].equalsIgnoreCase("-outfile"))
			{
				outputFileName = args[4];
			}
			
			if (outputFileName != null)
			{
				// remove the file if it exists to create an empty file
				File outputFile = new File(outputFileName);
				try { outputFile.delete(); } catch (Exception e) {}
			}
			
			try
			{
				// get the current job status
				
				ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);
				int jobState = server.getJobStatus(jobId);
				
				// a completed job is rejected, otherwise wait max 30 seconds until the job is running
				if (jobState == 1)
					doExit(ERR_WRONG_JOB_STATE);
				
				long startTime = System.currentTimeMillis();
				while (jobState != 0)
				{
					Thread.currentThread().sleep(2000);
					
					// timeout test
					if ((System.currentTimeMillis() - startTime) > 30000) doExit(ERR_WRONG_JOB_STATE);
					
					jobState = server.getJobStatus(jobId);
				}
				
				// get and print the annotation

				String annotation = server.getJobExecutorsAnnotation(jobId);
				if (annotation == null) doExit(ERR_PROCEDURE_FAILED);
				
				if (outputFileName == null)
				{
					// The output file is deleted before the job state is checked. A failed run
					// therefore leaves no file, rather than an old one.
					System.out.println(annotation); // this writes the annotation in the first line, and always with a newline character
					doExit(STATUS_SUCCESS);
				}
				
				PrintWriter out = null;
				try
				{
					out = new PrintWriter(new FileWriter(outputFileName));
					out.print(annotation);
					out.close();
				}
				catch (Exception e2)
				{
					if (out != null)
						try { out.close(); } catch (Exception e3) {}
					doExit(ERR_WRITE_FILE);
				}
				
				doExit(STATUS_SUCCESS);
			}
			catch (IOException e)
			{
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// set the job executors annotation
		
		if (command.equalsIgnoreCase("setJobExecutorsAnnotation"))
		{
			if (args.length < 4) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			int jobId = Integer.valueOf(args[2]).intValue();
			
			try
			{
				// get the current job status
				
				ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);
				int jobState = server.getJobStatus(jobId);
				
				// a completed job is rejected, otherwise wait max 30 seconds until the job is running
				if (jobState == 1)
					doExit(ERR_WRONG_JOB_STATE);
				
				long startTime = System.currentTimeMillis();
				while (jobState != 0)
				{
					Thread.currentThread().sleep(2000);
					
					// timeout test
					if ((System.currentTimeMillis() - startTime) > 30000) doExit(ERR_WRONG_JOB_STATE);
					
					jobState = server.getJobStatus(jobId);
				}
				
				// set the job executors annotation
					
				if (server.setJobExecutorsAnnotation(jobId, args[3]))
					doExit(STATUS_SUCCESS);
				else
					doExit(ERR_PROCEDURE_FAILED);
			}
			catch (IOException e)
			{
				doExit(ERR_PROCEDURE_FAILED);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// get the real time java system properties
		
		if (command.equalsIgnoreCase("getJobJavaSystemProperties"))
		{
			if (args.length < 4) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			int jobId = Integer.valueOf(args[2]).intValue();
			
			String keyPattern = args[3];
			
			String outputFileName = null;
			if ((args.length >= 6) && args[4].equalsIgnoreCase("-outfile"))
			{
				outputFileName = args[5];
			}
			
			if (outputFileName != null)
			{
				// remove the file if it exists to create an empty file
				File outputFile = new File(outputFileName);
				try { outputFile.delete(); } catch (Exception e) {}
			}
			
			try
			{
				// get the current job status
				
				ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);
				int jobState = server.getJobStatus(jobId);
				
				// a completed job is rejected, otherwise wait max 30 seconds until the job is running
				if (jobState == 1)
					doExit(ERR_WRONG_JOB_STATE);
				
				long startTime = System.currentTimeMillis();
				while (jobState != 0)
				{
					Thread.currentThread().sleep(2000);
					
					// timeout test
					if ((System.currentTimeMillis() - startTime) > 30000) doExit(ERR_WRONG_JOB_STATE);
					
					jobState = server.getJobStatus(jobId);
				}
				
				// get and print the java system properties

				HashMap map = server.getRunningJobJavaSystemProperties(jobId, keyPattern);
				if (map == null) doExit(ERR_PROCEDURE_FAILED);
				
				// Keys are sorted case-insensitively for a stable order. Each "key=value" pair is
				// Java-escaped, so a line break in a value prints as "\n" and every property stays
				// on one line. Example: value "a" + newline + "b" prints as "k=a\nb".
				String keys[] = (String []) map.keySet().toArray(new String[0]);
				Arrays.sort(keys, String.CASE_INSENSITIVE_ORDER);
				
				if (outputFileName == null)
				{
					for (int i=0; i<keys.length; i++)
						System.out.println(StringEscapeUtils.escapeJava(keys[i] + "=" + ((String)map.get(keys[i]))));
					doExit(STATUS_SUCCESS);
				}
				
				PrintWriter out = null;
				try
				{
					out = new PrintWriter(new FileWriter(outputFileName));
					for (int i=0; i<keys.length; i++)
						out.println(StringEscapeUtils.escapeJava(keys[i] + "=" + ((String)map.get(keys[i]))));
					out.close();
				}
				catch (Exception e2)
				{
					if (out != null)
						try { out.close(); } catch (Exception e3) {}
					doExit(ERR_WRITE_FILE);
				}
				
				doExit(STATUS_SUCCESS);

			}
			catch (IOException e)
			{
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		
		}
		
		// -----------------------------------------------------------------------------------
		// set a real time java system property
		
		if (command.equalsIgnoreCase("setJobJavaSystemProperties"))
		{
			if (args.length < 4) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);			
			
			int jobId = Integer.valueOf(args[2]).intValue();
			
			// Each argument is one "key=value" pair, split at the first "=", so "k=a=b" sets key
			// "k" to "a=b". An argument without "=" maps the key to null.
			HashMap map = new HashMap();
			for (int i=3; i<args.length; i++)
			{
				int seperatorPos = args[i].indexOf("=");
				if (seperatorPos == -1)
				{
					// this will remove this java system property on the exec agent
					map.put(args[i], null);
				}
				else
				{
					// Values are Java-unescaped, the inverse of the escaping done by
					// getJobJavaSystemProperties. Example: "path=C:\\temp" stores "C:\temp", and
					// "msg=a\nb" stores a real line break.
					map.put(args[i].substring(0, seperatorPos), StringEscapeUtils.unescapeJava(args[i].substring(seperatorPos+1)));
				}
			}

			try
			{
				// get the current job status
				
				ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);
				int jobState = server.getJobStatus(jobId);
				
				// a completed job is rejected, otherwise wait max 30 seconds until the job is running
				if (jobState == 1)
					doExit(ERR_WRONG_JOB_STATE);
				
				long startTime = System.currentTimeMillis();
				while (jobState != 0)
				{
					Thread.currentThread().sleep(2000);
					
					// timeout test
					if ((System.currentTimeMillis() - startTime) > 30000) doExit(ERR_WRONG_JOB_STATE);
					
					jobState = server.getJobStatus(jobId);
				}
				
				// set the java system properties
					
				if (server.setRunningJobJavaSystemProperties(jobId, Stdlib.getSaveTimeStamp(), map))
					doExit(STATUS_SUCCESS);
				else
					doExit(ERR_PROCEDURE_FAILED);
			}
			catch (IOException e)
			{
				doExit(ERR_PROCEDURE_FAILED);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// get the job state of a load test job in the exec agent process
		
		if (command.equalsIgnoreCase("getJobState"))
		{
			if (args.length < 3) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			// create a NetCmdServer object
			
			ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);

			// get the 2nd argument (the id of the registered load test java program)
			
			int regId = Integer.valueOf(args[2]).intValue();
			
			int jobState = -1;
			
			try
			{
				// get the job state from the exec agent process
				
				jobState = server.getJobStatus(regId);
			}
			catch (IOException e)
			{
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
			
			switch (jobState)
			{
				// Job states used here are -2 for defined, 0 for running and 1 for completed. A
				// defined job with a schedule time other than -1 reports 14 (scheduled), otherwise
				// 10. If reading the job input fails, the state is reported as 13 (unknown).
				case -2:
									try
									{
										// is the scheduled time set?
										if (server.getJobInput(regId).getScheduleTime() != -1) doExit(JOB_STATE_SCHEDULED);
									}
									catch (Exception e)
									{
										doExit(JOB_STATE_UNKNOWN);
									}
									doExit(JOB_STATE_DEFINED);
									
				case 0: 
									doExit(JOB_STATE_RUNNING);

				case 1: 
									doExit(JOB_STATE_COMPLETED); 
			}
			// Any state without a case above, including -1, reports 13 (unknown).
			doExit(JOB_STATE_UNKNOWN);
		}
		
		// -----------------------------------------------------------------------------------
		// get the real time data from the load test in the exec agent process
		
		if (command.equalsIgnoreCase("getJobRealTimeData"))
		{
			if (args.length < 3) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			boolean includesDetailedData = false;
			for (int i=3; i<args.length; i++)
				if (args[i].equalsIgnoreCase("-detailed"))
					includesDetailedData = true;
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			// create a NetCmdServer object
			
			ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);

			// get the 2nd argument (the id of the registered load test java program)
			
			int regId = Integer.valueOf(args[2]).intValue();

			try
			{
				String proxySnifferVersion = server.getProxySnifferVersion();
				String timeZone = server.getLocalTimeZone();
				// The version and time zone of the agent are part of the XML output, so a null for
				// either fails the command with -85 before any data is fetched.
				if ((proxySnifferVersion == null) || (timeZone == null)) doExit(ERR_PROCEDURE_FAILED);
				
				ExecAgentPerformanceData snapShot = server.getJobPerformanceSnapshot(regId, true, false);
				// A null snapshot is told apart by job state. A defined or completed job gives -91
				// (wrong state), anything else gives -85.
				if (snapShot == null)
				{
					int jobState = server.getJobStatus(regId);					
					if ((jobState == -2) || (jobState == 1))
						doExit(ERR_WRONG_JOB_STATE);
					
					doExit(ERR_PROCEDURE_FAILED);
				}

				PerformanceDataRecord detailedRecords[] = null;
				if (includesDetailedData)
				{
					detailedRecords = server.getJobPerformanceDataRecords(regId, false, false, false, false);
					if (detailedRecords == null)
					{
						int jobState = server.getJobStatus(regId);					
						if ((jobState == -2) || (jobState == 1))
							doExit(ERR_WRONG_JOB_STATE);
						
						doExit(ERR_PROCEDURE_FAILED);
					}
				}
				
				JobRealTimeData data = new JobRealTimeData(execAgentConnectDataItem, proxySnifferVersion, timeZone, regId, snapShot, detailedRecords);
				

				// The aliases set the XML element names. Changing them changes the output format
				// that callers parse.
				XStream xs = new XStream();
				xs.alias("jobRealTimeData", Class.forName("syteto.execagent.JobRealTimeData"));
				xs.alias("dataRecord", Class.forName("syteto.execagent.JobRealTimePerformanceDataRecord"));
				
				// XStream does not write an XML declaration, so one is written by hand to match
				// the UTF-8 writer. The writer is flushed but not closed, so System.out stays open
				// for doExit.
				OutputStreamWriter writer = new OutputStreamWriter(System.out, "UTF-8"); 
				writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
				xs.toXML(data, writer);
				writer.flush();
				
				doExit(STATUS_SUCCESS);
			}
			catch (IOException e)
			{
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// change the number of simulated users on a load test job in the exec agent process
		
		if (command.equalsIgnoreCase("changeJobNumSimulatedUser"))
		{
			if (args.length < 4) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// The optional fifth argument is the startup delay in milliseconds. It defaults to -1
			// when absent.
			long startupTimeMillis = -1;
			if (args.length >= 5)
				startupTimeMillis = Long.valueOf(args[4]);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			// create a NetCmdServer object
			
			ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);

			// get the 2nd argument (the id of the registered load test java program)
			
			int regId = Integer.valueOf(args[2]).intValue();
			
			//get the 3rd argument (the delta number of simulated users, positive = add grid, negative = remove grid) 
			
			int nbrOfSimulatedUsers = Integer.valueOf(args[3]).intValue();
			
			try
			{
				// The exit code is the number of users still pending to be added or removed, so 0
				// means the change is complete. A negative result from the agent becomes a
				// negative exit code and cannot be told apart from PrxJob error codes.
				int nbrOfPendingUsers = server.changeNumberOfSimulatedUsers(regId, Stdlib.getSaveTimeStamp(), nbrOfSimulatedUsers, startupTimeMillis);

				// success is indicated by exit status zero
				// a positive number indicates the number of users that are pending to remove / to add
				
				doExit(nbrOfPendingUsers);
			}
			catch (IOException e)
			{
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// set real time grid simulated users to suspend or not suspended state
		
		if (command.equalsIgnoreCase("setJobSuspend"))
		{
			if (args.length < 4) doExit(ERR_REQUIRED_ARGUMENT_MISSING);

			int startupTimeMillis = -1;
			if (args.length >= 5)
				startupTimeMillis = Integer.valueOf(args[4]).intValue();
			
			// get the 3rd argument (the suspend flag: "true" or "false") 
			
			boolean suspend = args[3].equalsIgnoreCase("true");
			// Only "true" or "false" are accepted, case-insensitively. Any other word exits with
			// -104 before the agent is contacted.
			if ((suspend == false) && !args[3].equalsIgnoreCase("false"))
				doExit(ERR_INVALID_ARGUMENT_VALUE);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			// create a NetCmdServer object
			
			ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);

			// get the 2nd argument (the id of the registered load test java program)
			
			int regId = Integer.valueOf(args[2]).intValue();
			
			try
			{
				if (server.setSuspend(regId, Stdlib.getSaveTimeStamp(), suspend, startupTimeMillis))
					doExit(STATUS_SUCCESS);
				else
					doExit(ERR_STATUS_FAILED);
			}
			catch (IOException e)
			{
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// get real time grid simulated users state: suspended or not
		
		if (command.equalsIgnoreCase("isJobSuspend"))
		{
			if (args.length < 3) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			// create a NetCmdServer object
			
			ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);

			// get the 2nd argument (the id of the registered load test java program)
			
			int regId = Integer.valueOf(args[2]).intValue();
			
			try
			{
				// Exit code 1 means suspended and 0 means not suspended, as in help note (8).
				if (server.getSuspend(regId))
					doExit(1);
				else
					doExit(STATUS_SUCCESS);
			}
			catch (IOException e)
			{
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// change the real time config parameter max test duration
		
		if (command.equalsIgnoreCase("changeJobTestDuration"))
		{
			if (args.length < 4) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			// create a NetCmdServer object
			
			ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);

			// get the 2nd argument (the id of the registered load test java program)
			
			int jobId = Integer.valueOf(args[2]).intValue();
			
			int deltaDurationSeconds = Integer.valueOf(args[3]).intValue();
			
			try
			{
				if (server.changePlannedTestDuration(jobId, Stdlib.getSaveTimeStamp(), deltaDurationSeconds))
					doExit(STATUS_SUCCESS);
				else
					doExit(ERR_STATUS_FAILED);
			}
			catch (IOException e)
			{
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// get real time grid simulated user input fields
		
		if (command.equalsIgnoreCase("getJobRealTimeUserInputFields"))
		{
			if (args.length < 3) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			// create a NetCmdServer object
			
			ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);

			// get the 2nd argument (the id of the registered load test java program)
			
			int regId = Integer.valueOf(args[2]).intValue();
			
			try
			{
				ArrayList list = server.getRealTimeUserInputFields(regId);
				
				if (list != null)
				{
					XStream xs = new XStream();
					xs.alias("realTimeUserInputField", Class.forName("syteto.utils.RealTimeUserInputField"));
					
					OutputStreamWriter writer = new OutputStreamWriter(System.out, "UTF-8"); 
					writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
					xs.toXML(list, writer);
					writer.flush();
					
					doExit(STATUS_SUCCESS);
				}
				else
					doExit(ERR_STATUS_FAILED);
			}
			catch (IOException e)
			{
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// abort a job
		
		if (command.equalsIgnoreCase("abortJob"))
		{
			if (args.length < 3) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			// create a NetCmdServer object
			
			ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);

			// get the 2nd argument (the id of the registered load test java program)
			
			int regId = Integer.valueOf(args[2]).intValue();
			
			try
			{
				if (server.abortRunningJob(regId, Stdlib.getSaveTimeStamp()))
					doExit(STATUS_SUCCESS);
				else
					doExit(ERR_STATUS_FAILED);
			}
			catch (IOException e)
			{
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
					
		// -----------------------------------------------------------------------------------
		// wait for job completion
		
		if (command.equalsIgnoreCase("waitForJobCompletion"))
		{
			if (args.length < 3) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			// get all job ids
			
			Vector jobIdList = new Vector();
			// A non-numeric job id throws NumberFormatException here, before the agent is
			// contacted.
			for (int i=2; i<args.length; i++)
				jobIdList.addElement(new Integer(args[i]));
			
			boolean jobCompleted[] = new boolean[jobIdList.size()];
			for (int i=0; i<jobIdList.size(); i++) jobCompleted[i] = false;
			
			// create a NetCmdServer object
			
			ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);

			try
			{
				// There is no timeout. The loop polls every listed job every 5 seconds until all
				// have been seen completed, so it runs as long as the slowest job.
				while (true)
				{
					for (int i=0; i<jobIdList.size(); i++)
					{
						int jobStatus = server.getJobStatus(((Integer)jobIdList.elementAt(i)).intValue());
						
						// a job that is still only defined is never completed
						if (jobStatus == -2)
							doExit(ERR_WRONG_JOB_STATE);
						
						// A job stays marked as completed once it has been seen in state 1, even
						// if a later poll returns something else. A job still in state -2
						// (defined) ends the wait with -91 at once, because it would never
						// complete without a start.
						if (jobStatus == 1)
							jobCompleted[i] = true;
					}
					
					boolean allJobsCompleted = true;
					for (int i=0; i<jobIdList.size(); i++)
						if (jobCompleted[i] == false) allJobsCompleted = false;
					
					if (allJobsCompleted) break;
					
					Thread.currentThread().sleep(5000);
				}
			}
			catch (IOException e)
			{
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
			
			doExit(STATUS_SUCCESS);
		}
			
		// -----------------------------------------------------------------------------------
		// acquire the result file of a job file from the exec agent process to the local file system
		
		if (command.equalsIgnoreCase("acquireJobResultFile"))
		{
			// The local target name must end in ".prxres", case sensitively, before the agent is
			// contacted. Otherwise the run exits with -93.
			if (args.length < 4) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// file name must have correct extension
			if (args[3].endsWith(".prxres") == false)
				doExit(ERR_INVALID_FILE_EXTENSION);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			// create a NetCmdServer object
			
			ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);

			// get the 2nd argument (the id of the registered load test java program)
			
			int regId = Integer.valueOf(args[2]).intValue();

			try
			{
				// test the job state
				
				if (server.getJobStatus(regId) != 1)
					doExit(ERR_WRONG_JOB_STATE);
				
				// get the directory lookup for the remote directory

				ExecAgentJobFileItem list[] = server.getJobDirectoryLookup(regId);

				for (int i=0; i<list.length; i++)
				{
					// Only a completed job (state 1) is searched. The first ".prxres" file in the
					// directory listing is fetched, and further matches are ignored. If none is
					// found the run exits with -89.
					if (list[i].getFileName().endsWith(".prxres"))
					{
						// transmit the server side file content to a byte array
						
						byte data[] = server.acquireJobFile(regId, list[i].getFileName());
						
						// write the incoming byte array to a file in the local filesystem
						
						writeBinaryFile(args[3], data);
						
						doExit(STATUS_SUCCESS);
					}
				}
				
				doExit(ERR_NO_JOB_OUTPUT_FILE);
			}
			catch (IOException e)
			{
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// acquire the output stream file of a job file from the exec agent process to the local file system
		
		if (command.equalsIgnoreCase("acquireJobOutputFile"))
		{
			if (args.length < 4) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// file name must have correct extension
			if (args[3].endsWith(".out") == false)
				doExit(ERR_INVALID_FILE_EXTENSION);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			// create a NetCmdServer object
			
			ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);

			// get the 2nd argument (the id of the registered load test java program)
			
			int regId = Integer.valueOf(args[2]).intValue();

			try
			{
				// test the job state
				
				if (server.getJobStatus(regId) != 1)
					doExit(ERR_WRONG_JOB_STATE);
				
				// get the directory lookup for the remote directory

				ExecAgentJobFileItem list[] = server.getJobDirectoryLookup(regId);

				for (int i=0; i<list.length; i++)
				{
					if (list[i].getFileName().endsWith(".out"))
					{
						// transmit the server side file content to a byte array
						
						byte data[] = server.acquireJobFile(regId, list[i].getFileName());
						
						// write the incoming byte array to a file in the local filesystem
						
						writeBinaryFile(args[3], data);
						
						doExit(STATUS_SUCCESS);
					}
				}
				
				doExit(ERR_NO_JOB_OUTPUT_FILE);
			}
			catch (IOException e)
			{
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// acquire the standard error file of a job file from the exec agent process to the local file system
		
		if (command.equalsIgnoreCase("acquireJobErrorFile"))
		{
			if (args.length < 4) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// file name must have correct extension
			if (args[3].endsWith(".err") == false)
				doExit(ERR_INVALID_FILE_EXTENSION);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			// create a NetCmdServer object
			
			ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);

			// get the 2nd argument (the id of the registered load test java program)
			
			int regId = Integer.valueOf(args[2]).intValue();

			try
			{
				// test the job state
				
				if (server.getJobStatus(regId) != 1)
					doExit(ERR_WRONG_JOB_STATE);
				
				// get the directory lookup for the remote directory

				ExecAgentJobFileItem list[] = server.getJobDirectoryLookup(regId);

				for (int i=0; i<list.length; i++)
				{
					if (list[i].getFileName().endsWith(".err"))
					{
						// transmit the server side file content to a byte array
						
						byte data[] = server.acquireJobFile(regId, list[i].getFileName());
						
						// write the incoming byte array to a file in the local filesystem
						
						writeBinaryFile(args[3], data);
						
						doExit(STATUS_SUCCESS);
					}
				}
				
				doExit(ERR_NO_JOB_OUTPUT_FILE);
			}
			catch (IOException e)
			{
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// download any file from the job directory
		
		if (command.equalsIgnoreCase("downloadJobFile"))
		{
			if (args.length < 4) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			// create a NetCmdServer object
			
			ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);

			// get the 2nd argument (the id of the registered load test java program)
			
			int regId = Integer.valueOf(args[2]).intValue();

			try
			{
				ExecAgentJobFileItem list[] = server.getJobDirectoryLookup(regId);

				// find the exact equal file name (case sensitive)
				
				for (int i=0; i<list.length; i++)
				{
					// Directories are skipped, and the name must match exactly, case included. If
					// nothing matches, the run exits with -94.
					if (list[i].isDirectory() == false)
						if (list[i].getFileName().compareTo(args[3]) == 0)
						{
							// transmit the server side file content to a byte array
							
							byte data[] = server.acquireJobFile(regId, args[3]);
							
							// write the incoming byte array to a file in the local filesystem
							if (args.length == 4)
							{
								// Without a fourth file argument the local file takes the remote
								// file name, relative to the current working directory.
								writeBinaryFile(args[3], data);
								doExit(STATUS_SUCCESS);
							}
							else
							if (args.length > 4)
							{
								writeBinaryFile(args[4], data);
								doExit(STATUS_SUCCESS);
							}
							doExit(ERR_INTERNAL); // never used
						}
				}
				
				doExit(ERR_FILE_NOT_FOUND);
			}
			catch (IOException e)
			{
				doExit(ERR_PROCEDURE_FAILED);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// delete job and all job files
		
		if (command.equalsIgnoreCase("deleteJob"))
		{
			if (args.length < 3) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			// create a NetCmdServer object
			
			ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);

			// get the 2nd argument (the id of the registered load test java program)
			
			int regId = Integer.valueOf(args[2]).intValue();

			try
			{
				// test the job state
				
				if (server.getJobStatus(regId) == 0)
					doExit(ERR_WRONG_JOB_STATE);
				
				// delete job and all job files

				if (server.deleteJob(regId))
				{
					doExit(STATUS_SUCCESS);
				}
				else
					doExit(ERR_STATUS_FAILED);
			}
			catch (IOException e)
			{
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// delete all jobs and all job files
		
		if (command.equalsIgnoreCase("deleteAllJobs"))
		{
			if (args.length < 2) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			// create a NetCmdServer object
			
			ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);
			
			try
			{
				// get the remote file list
				
				ExecAgentJobFileItem fileItemList[] = server.getWorkingDirectoryLookup();
				
				for (int i=0; i<fileItemList.length; i++)
					if (fileItemList[i].isDirectory())
						if (fileItemList[i].getFileName().toLowerCase().startsWith("job_"))
						{
							// Job directories are named "job_<id>", with the prefix matched
							// case-insensitively. The second "_" token is parsed as the id, so
							// "job_12_old" gives 12, and a non-numeric token throws
							// NumberFormatException to the outer handler.
							StringTokenizer t = new StringTokenizer(fileItemList[i].getFileName(), "_");
							t.nextToken();
							// Running jobs (state 0) are skipped. The results of deleteJob are not
							// checked, so the exit code is 0 even if some deletions fail.
							int jobId = Integer.valueOf(t.nextToken()).intValue();
							
							// delete this job directory and all its content
							if (server.getJobStatus(jobId) != 0)
								server.deleteJob(jobId);
						}
				
				doExit(STATUS_SUCCESS);
			}
			catch (IOException e)
			{
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// get job list
		
		if (command.equalsIgnoreCase("getJobList"))
		{
			if (args.length < 3) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			// job state must have correct value
			String jobState = args[2];
			boolean isOk = false;
			String jobStates[] =
			{
				"defined",
				"scheduled",
				"running",
				"completed",
				"unknown",
				"all"
			};
			// The state filter is validated, case-insensitively, before any connection is made.
			// Any value outside the six names exits with -104.
			for (int i=0; i<jobStates.length; i++)
				if (jobState.equalsIgnoreCase(jobStates[i])) { isOk = true; break; }
			if (isOk == false) doExit(ERR_INVALID_ARGUMENT_VALUE);
			
			// handle argument '-verbose'
			boolean verbose = false;
			// This first pass only validates arguments: "-verbose", and "-outfile" with a value.
			// Anything else exits with -103, and a trailing "-outfile" exits with -105. The second
			// pass below reads the value, and a repeated "-outfile" makes the last value win.
			if (args.length >= 3)
			{
				for (int i=3; i<args.length; i++)
				{
					if (args[i].equalsIgnoreCase("-verbose"))
					{
						verbose = true;
						continue;
					}

					// handle an optional -outfile argument
					
					if (args[i].equalsIgnoreCase("-outfile"))
					{
						if (i < args.length-1)
						{
							i++;
							continue; // just continue useing available argument
						}
						else
							doExit(ERR_ARGUMENT_VALUE_MISSING);
					}

					doExit(ERR_INVALID_ARGUMENT);
				}
			}
			
			// read the argument value of '-outfile'

			String outputFileName = null;
			if (args.length >= 3)
				for (int i=3; i<args.length; i++)
				{
					if (args[i].equalsIgnoreCase("-outfile"))
						if (i < (args.length - 1))
							outputFileName = args[i+1];
				}

			// prepare the print writer to a file
	
			PrintWriter fileOut = null;
			if (outputFileName != null)
			{
				File f = new File(outputFileName);
				// An existing directory of that name gives -90. An existing file is deleted before
				// the listing starts.
				if (f.exists() && f.isDirectory()) doExit(ERR_WRITE_FILE);
				if (f.exists()) f.delete();
				
				try
				{
					fileOut = new PrintWriter(new FileWriter(outputFileName));
				}
				catch (Exception e)
				{
					doExit(ERR_WRITE_FILE);
				}
			}
			
			// create a NetCmdServer object
			
			ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);
			
			long systemTime = -1;
			
			ExecAgentJobFileItem fileItemList[] = null;
			
			try
			{
				// get the remote file list
				
				systemTime = server.getSystemTime();
				
				// The agent's clock is read before the listing, so start times can be shifted from
				// agent time to local time below.
				fileItemList = server.getWorkingDirectoryLookup();
			}
			catch (Exception e)
			{
				if (fileOut != null)
					try { fileOut.close(); } catch (Exception e1) {}
				
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
			
			// select all job directories
			
			Vector vjobs = new Vector();
			// Only entries recognised as job directories with a valid id (not -1) are kept. The id
			// is stored on the item for the sort that follows.
			for (int i=0; i<fileItemList.length; i++)
				if (PopupDirectoryNavigatorDisplayJobsWeblet.isJobDirectory(fileItemList[i]))
				{
					int jobId = PopupDirectoryNavigatorDisplayJobsWeblet.getJobId(fileItemList[i]);
					if (jobId != -1)
					{
						fileItemList[i].setJobId(jobId);
						vjobs.addElement(fileItemList[i]);
					}
				}
			fileItemList = new ExecAgentJobFileItem[vjobs.size()];
			
			for (int i=0; i<vjobs.size(); i++)
				fileItemList[i] = (ExecAgentJobFileItem) vjobs.elementAt(i);
			
			// The list is sorted in reverse job id order before states are read, so the output
			// follows that order.
			ExecAgentJobFileItem.sortReverseByJobId(fileItemList);

			// Each row holds the job id at index 0 and its state at index 1. All states are read
			// before printing, so a connection failure exits with -95 before any line is written.
			int jobIdList[][] = new int[fileItemList.length][2];
			
			for (int i=0; i<fileItemList.length; i++)
				try
				{
					jobIdList[i][0] = fileItemList[i].getJobId();
					
					jobIdList[i][1] = server.getJobStatus(jobIdList[i][0]);
				}
				catch (Exception e)
				{
					if (fileOut != null)
						try { fileOut.close(); } catch (Exception e1) {}
					
					doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
				}				
			
			for (int i=0; i<fileItemList.length; i++)
			{				
				// get the job object
				int jobId = fileItemList[i].getJobId();
				
				ExecAgentJob jobInput = null;
				try
				{
					jobInput = server.getJobInput(jobId);
				}
				catch (Exception e)
				{
					if (fileOut != null)
						try { fileOut.close(); } catch (Exception e1) {}
					
					doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
				}
				
			{				
					// before the schedule time has been reached, the status of this job is 'defined', afterwards it is 'running'
					boolean scheduled = false;
					// A defined job counts as "scheduled" when its schedule time is not -1. The
					// filter and the printed state text both follow this split.
					if (jobIdList[i][1] == -2)
					{
						scheduled = (jobInput.getScheduleTime() != -1);
					}
					
					boolean print = false;					
					String jobStateText = "";
					
					switch (jobIdList[i][1])
					{
						case -1:
		   					jobStateText = "unknown";
		   					if (jobState.equalsIgnoreCase(jobStateText)) print = true;
		   					break;
						case -2:
							if (scheduled == false)
							{
			   					jobStateText = "defined";
			   					if (jobState.equalsIgnoreCase(jobStateText)) print = true;
							}
							else
							{
			   					jobStateText = "scheduled";
			   					if (jobState.equalsIgnoreCase(jobStateText)) print = true;
							}
		   					break;
						case 0:
		   					jobStateText = "running";
		   					if (jobState.equalsIgnoreCase(jobStateText)) print = true;
		   					break;
						case 1:
		   					jobStateText = "completed";
		   					if (jobState.equalsIgnoreCase(jobStateText)) print = true;
		   					break;
		   				// A state value other than -1, -2, 0 or 1 ends the listing with -101.
		   				// Lines already written to the output file stay there.
		   				default:
							if (fileOut != null)
								try { fileOut.close(); } catch (Exception e1) {}
		   					doExit(ERR_INTERNAL);
		   			}
					// "all" prints every job whatever its state. The state text is still computed
					// for verbose output.
					if (jobState.equalsIgnoreCase("all")) print = true;
					
					if (print)
					{
				   		// output: jobId
						
			   			String printLine = "" + jobIdList[i][0];
			   			
			   			// Verbose line format: "<id>;<state>;<start time>;<load test file>
			   			// <args>;<loaded from ip>". Without "-verbose" only the id is printed.
			   			if (verbose)
			   			{
			   				// output: ;jobStateText
			   				
			   				printLine += ";" + jobStateText;
			   				
			   				// -------------------------------------------------------------------------------------
			   				
			   				// output: ;job start time in the 'right' local time
	
			   				long jobStartTimeLocalTime = fileItemList[i].getLastModified() + System.currentTimeMillis() - systemTime;
			   				
			   				// The start time is the directory's last-modified time moved from
			   				// agent clock to local clock by adding (local now - agent now).
			   				// Example: agent clock 5000 ms ahead, last-modified 1000000 on the
			   				// agent gives about 995000 locally. A scheduled job uses its schedule
			   				// time, moved the same way.
			   				if (scheduled) 
			   				{
			   					// convert the schedule time from the exec agent's clock to the local clock
			   					long secondsToStartTime = jobInput.getScheduleTime()-systemTime;
			   					jobStartTimeLocalTime = System.currentTimeMillis()+secondsToStartTime;
			   				}
			   				
			   				printLine += ";" + jobStartTimeLocalTime;
			   				
			   				// -------------------------------------------------------------------------------------
			   				
			   				// output: ;load test filename load test arguments

			   				printLine += ";" + jobInput.getLoadTestFilename() + " " + jobInput.getLoadTestArgs();
			   				
			   				// -------------------------------------------------------------------------------------
			   				
			   				// output: ;loaded From IP

			   				printLine += ";" + jobInput.getLoadedFromIP();
			   				
			   				// -------------------------------------------------------------------------------------
			   			}

			   			if (outputFileName == null)
							System.out.println(printLine);
						else
							try { fileOut.println(printLine); }
							catch (Exception e)
							{
								try { fileOut.close(); } catch (Exception e1) {}
								doExit(ERR_WRITE_FILE);
							}		   			
					}		   		
			   	}
			}
				
			if (fileOut != null)
			{
				try { fileOut.close(); } catch (Exception e) { doExit(ERR_WRITE_FILE); }
			}
			
			doExit(STATUS_SUCCESS);
		}
		
		// -----------------------------------------------------------------------------------
		// get the default working directory of the exec agent process
		
		if (command.equalsIgnoreCase("getExecAgentDefaultDirectory"))
		{
			if (args.length < 2) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);

			// handle an optional -outfile argument
			
			String outputFileName = null;
			if ((args.length >= 4) && args[2].equalsIgnoreCase("-outfile"))
			{
				outputFileName = args[3];
			}
			
			if (outputFileName != null)
			{
				// remove the file if it exists to create an empty file
				File outputFile = new File(outputFileName);
				try { outputFile.delete(); } catch (Exception e) {}
			}
			
			try
			{
				// create a NetCmdServer object
				
				ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);
				
				String dir = server.getExecAgentDefaultDirectory();

				if (outputFileName == null)
				{
					System.out.println(dir); // this writes the string in the first line, and always with a newline character
					doExit(STATUS_SUCCESS);
				}
				
				PrintWriter out = null;
				try
				{
					out = new PrintWriter(new FileWriter(outputFileName));
					out.print(dir);
					out.close();
				}
				catch (Exception e2)
				{
					if (out != null)
						try { out.close(); } catch (Exception e3) {}
					doExit(ERR_WRITE_FILE);
				}
				
				doExit(STATUS_SUCCESS);
			}
			catch (IOException e)
			{
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// get the jobs directory of the exec agent process
		
		if (command.equalsIgnoreCase("getExecAgentJobsDirectory"))
		{
			if (args.length < 2) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);

			// handle an optional -outfile argument
			
			String outputFileName = null;
			if ((args.length >= 4) && args[2].equalsIgnoreCase("-outfile"))
			{
				outputFileName = args[3];
			}
			
			if (outputFileName != null)
			{
				// remove the file if it exists to create an empty file
				File outputFile = new File(outputFileName);
				try { outputFile.delete(); } catch (Exception e) {}
			}
			
			try
			{
				// create a NetCmdServer object
				
				ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);
				
				String dir = server.getJobsDirectory();

				if (outputFileName == null)
				{
					System.out.println(dir); // this writes the string in the first line, and always with a newline character
					doExit(STATUS_SUCCESS);
				}
				
				PrintWriter out = null;
				try
				{
					out = new PrintWriter(new FileWriter(outputFileName));
					out.print(dir);
					out.close();
				}
				catch (Exception e2)
				{
					if (out != null)
						try { out.close(); } catch (Exception e3) {}
					doExit(ERR_WRITE_FILE);
				}
				
				doExit(STATUS_SUCCESS);
			}
			catch (IOException e)
			{
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// get the directory of the specified job
		
		if (command.equalsIgnoreCase("getExecAgentJobDirectory"))
		{
			if (args.length < 3) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);

			int jobId = Integer.valueOf(args[2]).intValue();
			
			// handle an optional -outfile argument
			
			String outputFileName = null;
			if ((args.length >= 5) && args[3].equalsIgnoreCase("-outfile"))
			{
				outputFileName = args[4];
			}
			
			if (outputFileName != null)
			{
				// remove the file if it exists to create an empty file
				File outputFile = new File(outputFileName);
				try { outputFile.delete(); } catch (Exception e) {}
			}
			
			try
			{
				// create a NetCmdServer object
				
				ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);
				
				String dir = server.getJobDirectory(jobId);

				if (outputFileName == null)
				{
					System.out.println(dir); // this writes the string in the first line, and always with a newline character
					doExit(STATUS_SUCCESS);
				}
				
				PrintWriter out = null;
				try
				{
					out = new PrintWriter(new FileWriter(outputFileName));
					out.print(dir);
					out.close();
				}
				catch (Exception e2)
				{
					if (out != null)
						try { out.close(); } catch (Exception e3) {}
					doExit(ERR_WRITE_FILE);
				}
				
				doExit(STATUS_SUCCESS);
			}
			catch (IOException e)
			{
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// execute OS command in a new process
		
		if (command.equalsIgnoreCase("execOsCommand"))
		{
			if (args.length < 4) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			// get the timeout
			
			int timeoutSeconds = Integer.valueOf(args[2]).intValue();
			
			// parse the input arguments
			
				Vector cmdArgs = new Vector();
				String remoteDir = null;
				Vector setEnv = new Vector();
				String inputFileName = null;
				String outputFileName = null;
				boolean debug = false;
				
				// Options may appear anywhere after the timeout and are matched case sensitively.
				// Every other argument becomes part of the command, in order. Example: "ls -l
				// -remdir /tmp" gives the command ["ls","-l"] and the remote directory "/tmp".
				for (int i=3; i<args.length;)
				{
					if (args[i].compareTo("-remdir") == 0)
					{
						i++;
						if (i < args.length)
						{
							remoteDir = args[i];
							i++;
						}
						continue;
					}
					if (args[i].compareTo("-infile") == 0)
					{
						i++;
						if (i < args.length)
						{
							inputFileName = args[i];
							i++;
						}
						continue;
					}
					if (args[i].compareTo("-outfile") == 0)
					{
						i++;
						if (i < args.length)
						{
							outputFileName = args[i];
							i++;
						}
						continue;
					}
					if (args[i].compareTo("-debug") == 0)
					{
						debug = true;
						i++;
						continue;
					}
					if (args[i].compareTo("-setosenv") == 0)
					{
						i++;
						if (i < args.length)
						{
							setEnv.addElement(args[i]);
							i++;
						}
						continue;
					}
					// An option that ends the argument list without its value is dropped silently.
					// "-setosenv" may be repeated, and each value is kept in order.
					cmdArgs.addElement(args[i]);
					i++;
				}
				String osArgs[] = new String[cmdArgs.size()];
				for (int i=0; i<cmdArgs.size(); i++)
					osArgs[i] = (String) cmdArgs.elementAt(i);
			
			// create a NetCmdServer object
			
			ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);
			
			// create an execute client request object
			
			ExecAgentOsCommandData request = new ExecAgentOsCommandData(osArgs, setEnv, timeoutSeconds);
			
			if (remoteDir != null)
			{
				request.setOsCommandDefaultDirectory(remoteDir);
			}
			
			if (inputFileName != null)
			{
				File inputFile = new File(inputFileName);
				if (!inputFile.exists() || !inputFile.canRead()) doExit(ERR_FILE_NOT_FOUND);
				
				// The whole input file is read into memory, and the length is cast to int. The
				// read loop runs until the array is full or the stream ends.
				byte inputData[] = new byte[(int) inputFile.length()];
				
				BufferedInputStream input = new BufferedInputStream(new FileInputStream(inputFile));
				
				int offset = 0;
				while (true)
				{
					int bytesRead = input.read(inputData, offset, inputData.length-offset);
					if (bytesRead == -1) break;
					
					offset += bytesRead;
					
					if (offset == inputData.length) break;
				}
				
				input.close();
				
				// A short read throws a RuntimeException. It is not mapped to an exit code here
				// and reaches the outer handler.
				if (offset != inputData.length)
					throw new RuntimeException("*** internal error reading input file " + inputFileName + ", offset = " + offset + " <> file size " + inputData.length + " ***");
				
				request.setInputStreamData(inputData);
			}
			
			ExecAgentOsCommandData response = null;
			
			try
			{
				// execute the os command on the exec agent
				
				response = server.executeOsCommand(request);
			}
			catch (IOException e)
			{
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
			
			// With "-outfile" the output bytes are written unchanged. On the console they are
			// decoded with the platform default charset and printed with a trailing newline.
			if (outputFileName != null)
			{
				// write the process output stream to a file
				
				File outputFile = new File(outputFileName);
				
				BufferedOutputStream output = null;
				try
				{
					output = new BufferedOutputStream(new FileOutputStream(outputFile));				
					if (response.getOutputStreamData() != null)
					{
						output.write(response.getOutputStreamData(), 0, response.getOutputStreamData().length);
					}
					output.close();
				}
				catch (IOException e)
				{
					if (output != null)
						try { output.close(); } catch (Exception e2) {}
					
					if (debug) response.dump();
					
					doExit(ERR_WRITE_FILE);
				}
			}
			else
				if (response.getOutputStreamData() != null)
					System.out.println(new String(response.getOutputStreamData()));
			
			// the remote start of the os command has failed
			if ((response.getOsCommandState() == 1) ||
			    (response.getOsCommandState() == 2))
			{
				// With "-outfile" the full dump, output data included, is printed. Without it the
				// output was already printed to the console, so the dump without output data
				// avoids printing it twice.
				if (debug)
					if (outputFileName != null) response.dump();
					else
						response.dumpNoOutputStreamData();
				doExit(ERR_REMOTE_EXECUTION_FAILED);
			}
			
			// the os command has timed out
			if (response.getOsCommandState() == 4)
				{
				if (debug)
					if (outputFileName != null) response.dump();
					else
						response.dumpNoOutputStreamData();
				doExit(ERR_TIMEOUT_EXPIRED);
				}
			
			if (debug)
				if (outputFileName != null) response.dump();
				else
					response.dumpNoOutputStreamData();

			// The exit code is the remote process's exit value, so a command that itself returns,
			// for example, -85 cannot be told apart from a PrxJob failure code.
			doExit(response.getExitValue());
		}
		
		// -----------------------------------------------------------------------------------
		// perform a portscan the ip address to test whether the port number is reachable
		
		if (command.equalsIgnoreCase("checkTcpPort"))
		{
			if (args.length < 5) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			String ipAddress = args[2];
			int portNumber = Integer.valueOf(args[3]).intValue();
			int timeoutSeconds = Integer.valueOf(args[4]).intValue();
			
			// handle an optional -outfile argument
			
			String outputFileName = null;
			if ((args.length >= 7) && args[5].equalsIgnoreCase("-outfile"))
			{
				outputFileName = args[6];
			}
			
			if (outputFileName != null)
			{
				// remove the file if it exists to create an empty file
				File outputFile = new File(outputFileName);
				try { outputFile.delete(); } catch (Exception e) {}
			}
			
			try
			{
				// create a NetCmdServer object
				
				ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);
				
				// Only a reachable port prints a time, the measured connect time in milliseconds.
				// An unreachable port exits with -85 and leaves the output file deleted.
				CheckTcpPortResult response = server.checkTcpPort(ipAddress, portNumber, timeoutSeconds);
				
				// print the measured time in milliseconds
				
				if (response.portIsReachable())
				{
					if (outputFileName == null)
						System.out.println("" + response.getMeasuredTimeMillis());
					else
					{
						PrintWriter out = null;
						
						try
						{
							out = new PrintWriter(new FileWriter(outputFileName));						
							out.print("" + response.getMeasuredTimeMillis());
							out.close();
						}
						catch (Exception e)
						{
							if (out != null)
								try { out.close(); } catch (Exception e2) {}
							
							doExit(ERR_WRITE_FILE);
						}
					}
					
					doExit(STATUS_SUCCESS);
				}
				else
					doExit(ERR_PROCEDURE_FAILED);
			}
			catch (IOException e)
			{
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// perform a SSL test against the ip address to test whether the port number is reachable
		
		if (command.equalsIgnoreCase("checkSslPort"))
		{
			if (args.length < 5) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			String ipAddress = args[2];
			int portNumber = Integer.valueOf(args[3]).intValue();
			int timeoutSeconds = Integer.valueOf(args[4]).intValue();
			
			// handle an optional -outfile argument
			
			String outputFileName = null;
			if ((args.length >= 7) && args[5].equalsIgnoreCase("-outfile"))
			{
				outputFileName = args[6];
			}
			
			if (outputFileName != null)
			{
				// remove the file if it exists to create an empty file
				File outputFile = new File(outputFileName);
				try { outputFile.delete(); } catch (Exception e) {}
			}
			
			try
			{
				// create a NetCmdServer object
				
				ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);
				
				// "all" is passed on to the agent unchanged. The printed value is the total time
				// in milliseconds.
				CheckSslPortResult response = server.checkSslPort(ipAddress, portNumber, "all", timeoutSeconds);
				
				// print the measured time in milliseconds
				
				if (response.portIsReachable())
				{
					if (outputFileName == null)
						System.out.println("" + response.getTotalTimeMillis());
					else
					{
						PrintWriter out = null;
						
						try
						{
							out = new PrintWriter(new FileWriter(outputFileName));						
							out.print("" + response.getTotalTimeMillis());
							out.close();
						}
						catch (Exception e)
						{
							if (out != null)
								try { out.close(); } catch (Exception e2) {}
							
							doExit(ERR_WRITE_FILE);
						}
					}
					
					doExit(STATUS_SUCCESS);
				}
				else
					doExit(ERR_PROCEDURE_FAILED);
			}
			catch (IOException e)
			{
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// translate a DNS name to an ip address on the exec agent
		
		if (command.equalsIgnoreCase("translateDnsName"))
		{
			if (args.length < 4) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			String serverDnsName = args[2];
			int timeoutSeconds = Integer.valueOf(args[3]).intValue();
			
			// handle an optional -outfile argument
			
			String outputFileName = null;
			if ((args.length >= 6) && args[4].equalsIgnoreCase("-outfile"))
			{
				outputFileName = args[5];
			}
			
			if (outputFileName != null)
			{
				// remove the file if it exists to create an empty file
				File outputFile = new File(outputFileName);
				try { outputFile.delete(); } catch (Exception e) {}
			}
			
			try
			{
				// create a NetCmdServer object
				
				ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);
				
				String response = server.translateDnsNameToAddress(serverDnsName, timeoutSeconds);
				
				if (response != null)
				{
					if (outputFileName == null)
						System.out.println(response);
					else
					{
						// write the ip address to a file
						
						PrintWriter out = null;
						
						try
						{
							out = new PrintWriter(new FileWriter(outputFileName));						
							out.print(response);
							out.close();
						}
						catch (Exception e)
						{
							if (out != null)
								try { out.close(); } catch (Exception e2) {}
							
							doExit(ERR_WRITE_FILE);
						}
					}
					
					doExit(STATUS_SUCCESS);
				}
				else
					doExit(ERR_PROCEDURE_FAILED);
			}
			catch (IOException e)
			{
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}

			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// call a URL to test the availability
		
		if (command.equalsIgnoreCase("checkUrl"))
		{
				// default arguments
				
				int expectHttpCode = 200;
				// Each option below is taken out of the URL argument list in its own pass, option
				// and value together. Whatever remains is passed to the agent unchanged. Option
				// names ignore case.
				Vector expectHeaderPatternList = new Vector();
				Vector expectContentPatternList = new Vector();
				String responseCharSet = null;
				
				// get and check the mandatory arguments
				
				if (args.length < 3) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
				
				// get the exec agent item from the arguments
				
				String execAgentName = args[1];
				ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
				
				String url = args[2];
				
				// for checkUrl just transmit arguments
				
				Vector urlArgs = new Vector();
				for (int i=3; i<args.length; i++) urlArgs.add(args[i]);
				
				// check for arguments -expectHttpCode
				
				Vector remainingUrlArgs = new Vector();
				for (int i=0; i<urlArgs.size(); i++)
				{
					if (((String)urlArgs.elementAt(i)).equalsIgnoreCase("-expectHttpCode")) // this is not case sensitive
					{
						// An option at the end of the list without a value is not consumed and is
						// passed to the agent as is. A repeated "-expectHttpCode" makes the last
						// value win, and a non-numeric value exits with -104.
						if (i < urlArgs.size()-1)
						{
							try { expectHttpCode = Integer.valueOf((String) urlArgs.elementAt(i+1)).intValue(); }
							catch (NumberFormatException e)
							{
								doExit(ERR_INVALID_ARGUMENT_VALUE);
							}
							
							i++;
							continue;
						}
					}
					
					remainingUrlArgs.add(urlArgs.elementAt(i));
				}
				urlArgs = remainingUrlArgs;
				
				// check for arguments -expectHeaderPattern
				
				remainingUrlArgs = new Vector();
				for (int i=0; i<urlArgs.size(); i++)
				{
					if (((String)urlArgs.elementAt(i)).equalsIgnoreCase("-expectHeaderPattern")) // this is not case sensitive
					{
						if (i < urlArgs.size()-1)
						{
							// Header and content patterns accumulate, so every given pattern is
							// tested.
							expectHeaderPatternList.add(new String((String) urlArgs.elementAt(i+1)));
							i++;
							continue;
						}
					}
					
					remainingUrlArgs.add(urlArgs.elementAt(i));
				}
				urlArgs = remainingUrlArgs;
				
				// check for arguments -expectContentPattern
				
				remainingUrlArgs = new Vector();
				for (int i=0; i<urlArgs.size(); i++)
				{
					if (((String)urlArgs.elementAt(i)).equalsIgnoreCase("-expectContentPattern")) // this is not case sensitive
					{
						if (i < urlArgs.size()-1)
						{
							expectContentPatternList.add(new String((String) urlArgs.elementAt(i+1)));
							i++;
							continue;
						}
					}
					
					remainingUrlArgs.add(urlArgs.elementAt(i));
				}
				urlArgs = remainingUrlArgs;
				
				// check for arguments -responseContentCharset
				
				remainingUrlArgs = new Vector();
				for (int i=0; i<urlArgs.size(); i++)
				{
					if (((String)urlArgs.elementAt(i)).equalsIgnoreCase("-responseContentCharset")) // this is not case sensitive
					{
						if (i < urlArgs.size()-1)
						{
							responseCharSet = new String((String) urlArgs.elementAt(i+1));
							i++;
							continue;
						}
					}
					
					remainingUrlArgs.add(urlArgs.elementAt(i));
				}
				urlArgs = remainingUrlArgs;

				// check for arguments -requestContent

				byte requestPost[] = null;				
				
				remainingUrlArgs = new Vector();
				for (int i=0; i<urlArgs.size(); i++)
				{
					if (((String)urlArgs.elementAt(i)).equalsIgnoreCase("-requestContent")) // this is not case sensitive
					{
						if (i < urlArgs.size()-1)
						{
							String requestContentFileName = (String) urlArgs.elementAt(i+1);
							
							File f = new File(requestContentFileName);
							
							if (!f.exists() || !f.canRead()) doExit(ERR_FILE_NOT_FOUND);

							BufferedInputStream is = null;
							try
							{
								int offset = 0;
								
								// The request body is read fully into memory. A missing or
								// unreadable file, or a short read, exits with -94 after the stack
								// trace is printed.
								requestPost = new byte[(int) f.length()];
								
								is = new BufferedInputStream(new FileInputStream(f));
								
								while (true)
								{
									int count = is.read(requestPost, offset, requestPost.length-offset);
									if (count == -1) break;
									
									offset += count;
									
									if (offset == requestPost.length) break;
								}
								is.close();
								
								if (offset != requestPost.length)
									throw new RuntimeException("*** error: unable to read all data from file " + requestContentFileName + ", file size = " + requestPost.length + ", offset = " + offset + " ***");
							}
							catch (Exception e)
							{
								if (is != null)
									try { is.close(); } catch (Exception e2) {}
								e.printStackTrace();
								
								doExit(ERR_FILE_NOT_FOUND);
							}
							
							i++;
							continue;
						}
					}
					
					remainingUrlArgs.add(urlArgs.elementAt(i));
				}
				urlArgs = remainingUrlArgs;
				
				// check for arguments -responseContent
				
				String responseContentFileName = null;
				
				remainingUrlArgs = new Vector();
				for (int i=0; i<urlArgs.size(); i++)
				{
					if (((String)urlArgs.elementAt(i)).equalsIgnoreCase("-responseContent")) // this is not case sensitive
					{
						if (i < urlArgs.size()-1)
						{
							responseContentFileName = (String) urlArgs.elementAt(i+1);
							
							i++;
							continue;
						}
					}
					
					remainingUrlArgs.add(urlArgs.elementAt(i));
				}
				urlArgs = remainingUrlArgs;
				
				// check for arguments -pkcs12File
				
				String pkcs12FileName = null;
				
				remainingUrlArgs = new Vector();
				for (int i=0; i<urlArgs.size(); i++)
				{
					if (((String)urlArgs.elementAt(i)).equalsIgnoreCase("-pkcs12File")) // this is not case sensitive
					{
						if (i < urlArgs.size()-1)
						{
							pkcs12FileName = (String) urlArgs.elementAt(i+1);
							
							i++;
							continue;
						}
					}
					
					remainingUrlArgs.add(urlArgs.elementAt(i));
				}
				urlArgs = remainingUrlArgs;
				
				// check for arguments -pkcs12Password
				
				String pkcs12Password = "";
				
				remainingUrlArgs = new Vector();
				for (int i=0; i<urlArgs.size(); i++)
				{
					if (((String)urlArgs.elementAt(i)).equalsIgnoreCase("-pkcs12Password")) // this is not case sensitive
					{
						if (i < urlArgs.size()-1)
						{
							pkcs12Password = (String) urlArgs.elementAt(i+1);
							
							i++;
							continue;
						}
					}
					
					remainingUrlArgs.add(urlArgs.elementAt(i));
				}
				urlArgs = remainingUrlArgs;

			// -----------------------------------------------------------------------------------

							PKCS12ContainerItem pkcs12Item = null;
							// The client certificate is only used when "-pkcs12File" is given.
							// Without "-pkcs12Password" an empty password is passed.
							if (pkcs12FileName != null)
							{
								pkcs12Item = new PKCS12ContainerItem(pkcs12FileName,
			                                                         pkcs12Password,
			                                                         "activeClientCertificate");
								pkcs12Item.setActive(true);
							}
							
							// The old response file is removed before the call. If the call fails,
							// no stale content from an earlier run is left behind.
							if (responseContentFileName != null)
							{
								// just delete the file
								
								try
								{
									File f = new File(responseContentFileName);
									if (f.exists()) f.delete();
								}
								catch (Exception e)
								{
								}
							}
							
			                try
			                {
								ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);
								
								long localTimeStamp = System.currentTimeMillis();
								
								// The response body is only requested when it will be written to a
								// file or searched for content patterns.
								CheckUrlResult response = server.checkUrl(url, requestPost, pkcs12Item, urlArgs, (responseContentFileName != null) || (expectContentPatternList.size() > 0));

								if (response == null) doExit(ERR_PROCEDURE_FAILED);
								
								response.setLocalTimeStamp(localTimeStamp);
								
								{
									// if there are invalid arguments.. just don't proceed the test and return an error
									
									if (response.getInputStatus() != 0)
									{
										// Input status 1, 2 and 3 from the agent map to the same
										// codes as local argument errors: -103 invalid argument,
										// -104 invalid value, -105 missing value. Any other
										// non-zero status gives -85.
										switch (response.getInputStatus())
										{
											case 1:
												doExit(ERR_INVALID_ARGUMENT);
											case 2:
												doExit(ERR_INVALID_ARGUMENT_VALUE);
											case 3:
												doExit(ERR_ARGUMENT_VALUE_MISSING);
										}
										doExit(ERR_PROCEDURE_FAILED);
									}

									// the url call itself has failed
									if (response.getFinalUrlStatusCode() == -100)
										doExit(ERR_PROCEDURE_FAILED);
									// Final status codes -100 and -99 end the run with -85 before
									// the response file is written or any pattern is tested.
									if (response.getFinalUrlStatusCode() == -99)
										doExit(ERR_PROCEDURE_FAILED);
									
									// The response body is written before the status and pattern
									// tests, so the file exists even when a later test fails the
									// command.
									if (responseContentFileName != null)
									{
										BufferedOutputStream out = null;
										try
										{
											out = new BufferedOutputStream(new FileOutputStream(responseContentFileName));
											if (response.getResponseContent() != null)
												out.write(response.getResponseContent(), 0, response.getResponseContent().length);
											out.close();
										}
										catch (Exception e)
										{
											if (out != null)
												try { out.close(); } catch (Exception e1) {}
											doExit(ERR_WRITE_FILE);
										}
									}
								}
								
								// test the http response code
								
								if (response.getFinalUrlStatusCode() != expectHttpCode)
								{
									// a status code below 100 indicates a failed url call
									if (response.getFinalUrlStatusCode() < 100)
										doExit(ERR_URL_CALL_FAILED, response);
									else
										doExit(ERR_WRONG_HTTP_STATUS_CODE, response);
								}
								
								// test the http headers
								
								if (expectHeaderPatternList.size() > 0)
								{
									// Header patterns are only tested against the headers of the
									// last URL call in the result. A missing last call fails with
									// -112.
									CheckUrlCallResult callResult = response.getLastUrlCallResult();
									if (callResult == null)
										doExit(ERR_WRONG_HTTP_RESPONSE_HEADER, response);
								
									boolean found;
									
									// some patterns must be included in the http header, this is set when the pattern doesn't contain the prefix "![" and suffix "]"
									
									for (int i=0; i<expectHeaderPatternList.size(); i++)
									{
										// A pattern of the form "![text]" must not occur, any
										// other pattern must occur. Example: "Content-Type:
										// text/html" must be a substring of at least one header
										// line, while "![Set-Cookie]" fails with -112 if any line
										// contains "Set-Cookie".
										boolean excludingTest = 
																	( ((String)expectHeaderPatternList.elementAt(i)).startsWith("!["))
																	&&
																	( ((String)expectHeaderPatternList.elementAt(i)).endsWith("]"));
										
										if (excludingTest == false)
										{
											found = false;
											Vector headerLines = callResult.getResponseHeader();
											for (int j=0; j<headerLines.size(); j++)
												if (((String) headerLines.elementAt(j)).indexOf((String) expectHeaderPatternList.elementAt(i)) != -1)
												{
													found = true;
													break;
												}
											if (!found)
												doExit(ERR_WRONG_HTTP_RESPONSE_HEADER, response);
										}
									}
									
									// some patterns must not be included in the http header, this is set when the pattern does contain the prefix "![" and suffix "]"
	
									for (int i=0; i<expectHeaderPatternList.size(); i++)
									{
										boolean excludingTest = 
																	( ((String)expectHeaderPatternList.elementAt(i)).startsWith("!["))
																	&&
																	( ((String)expectHeaderPatternList.elementAt(i)).endsWith("]"));
										
										if (excludingTest)
										{
											// strip the leading "![" and the trailing "]"
											
											String internalPattern = (String)expectHeaderPatternList.elementAt(i);
											internalPattern = internalPattern.substring(2);
											// Both the two-character prefix and the final "]" are
											// cut off. "![]" leaves an empty pattern, which
											// matches every line because indexOf("") is 0.
											internalPattern = internalPattern.substring(0, internalPattern.length()-1);
											
											Vector headerLines = callResult.getResponseHeader();
											for (int j=0; j<headerLines.size(); j++)
												if (((String) headerLines.elementAt(j)).indexOf(internalPattern) != -1)
													doExit(ERR_WRONG_HTTP_RESPONSE_HEADER, response);
										}
									}
								}
								
								// test the content of the http response
								
								if (expectContentPatternList.size() > 0)
								{
									if (response.getResponseContent() == null) doExit(ERR_WRONG_RESPONSE_CONTENT, response);
								
									String responseContent = null;
									// Without "-responseContentCharset" the body is decoded with
									// the platform default charset. An unknown charset name throws
									// UnsupportedEncodingException, an IOException, so the run
									// ends with -95.
									if (responseCharSet == null)
										responseContent = new String(response.getResponseContent());
									else
										responseContent = new String(response.getResponseContent(), responseCharSet);
						
									
									// some patterns must be included in the content of the http response, this is set when the pattern doesn't contain the prefix "![" and suffix "]"
									
									for (int i=0; i<expectContentPatternList.size(); i++)
									{
										boolean excludingTest = 
																	( ((String)expectContentPatternList.elementAt(i)).startsWith("!["))
																	&&
																	( ((String)expectContentPatternList.elementAt(i)).endsWith("]"));
										
										if (excludingTest == false)
										{
											// Positive content patterns are all tested before
											// negative ones, so a missing required text fails
											// before a forbidden text is looked for. Both fail
											// with -113.
											if (responseContent.indexOf((String)expectContentPatternList.elementAt(i)) == -1)
												doExit(ERR_WRONG_RESPONSE_CONTENT, response);
										}
									}
									
									// some patterns must not be included in the content of the http response, this is set when the pattern does contain the prefix "![" and suffix "]"
	
									for (int i=0; i<expectContentPatternList.size(); i++)
									{
										boolean excludingTest = 
																	( ((String)expectContentPatternList.elementAt(i)).startsWith("!["))
																	&&
																	( ((String)expectContentPatternList.elementAt(i)).endsWith("]"));
										
										if (excludingTest)
										{
											// strip the leading "![" and the trailing "]"
											
											String internalPattern = (String)expectContentPatternList.elementAt(i);
											internalPattern = internalPattern.substring(2);
											internalPattern = internalPattern.substring(0, internalPattern.length()-1);
													
											if (responseContent.indexOf(internalPattern) != -1)
												doExit(ERR_WRONG_RESPONSE_CONTENT, response);
										}
									}
									
								}
								
								// all tests passed ok
								
								doExit(STATUS_SUCCESS, response);
							}
							catch (IOException e)
							{
								doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
							}
						
							doExit(ERR_INTERNAL); // this code is never used
	        }
			
		// -----------------------------------------------------------------------------------
		// get directory file list
		
		if (command.equalsIgnoreCase("getDirectoryFileList"))
		{
				// default arguments
				
				boolean includeDirectories = false;
				
				// get and check the mandatory arguments
				
				if (args.length < 3) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
				
				// get the exec agent item from the arguments
				
				String execAgentName = args[1];
				ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
				
				String remoteDirectory = args[2];

			// ----------------------------------------------------------------------------------
				
				for (int i=3; i<args.length; i++)
					if (args[i].equalsIgnoreCase("-includeDirectories"))
						includeDirectories = true;

				String outputFileName = null;
				// Flags may appear anywhere after the remote directory. A repeated "-outfile"
				// makes the last value win.
				for (int i=3; i<args.length; i++)
					if (args[i].equalsIgnoreCase("-outfile"))
						if (i < args.length-1)
						{
							outputFileName = args[i+1];
						}
							
			// -----------------------------------------------------------------------------------

			if (outputFileName != null)
			{
				// remove the file if it exists to create an empty file
				File outputFile = new File(outputFileName);
				try { outputFile.delete(); } catch (Exception e) {}
			}
			
            try
            {
					ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);
					
					String response[] = server.getDirectoryFileList(remoteDirectory, includeDirectories);

					// A null listing means the agent could not list the directory and exits with
					// -85. An empty directory prints nothing and exits with 0.
					if (response == null) doExit(ERR_PROCEDURE_FAILED);
					
					if (outputFileName == null)
					{
						// write the results to the screen
						for (int i=0; i<response.length; i++)
							System.out.println(response[i]);
					}
					else
					{
						// write the results to a file
						PrintWriter out = null;
						try
						{
							out = new PrintWriter(new FileWriter(outputFileName));
							for (int i=0; i<response.length; i++)
								out.println(response[i]);
							out.close();
						}
						catch (Exception e)
						{
							if (out != null)
								try { out.close(); } catch (Exception e1) {}
							doExit(ERR_WRITE_FILE);
						}
					}
					
					doExit(STATUS_SUCCESS);
            }
            catch (IOException e)
            {
            	doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
            }
			
            doExit(ERR_INTERNAL); // this code is never used
        }
		
		// -----------------------------------------------------------------------------------
		// check whether a file exists
		
		if (command.equalsIgnoreCase("fileExists"))
		{
			if (args.length < 3) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			String remoteFile = args[2];
			
            try
            {
                ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);
    			
    			// A missing remote file exits with -94, the same code as a missing local file.
    			if (server.fileExists(remoteFile))
    				doExit(STATUS_SUCCESS);
    			else
    				doExit(ERR_FILE_NOT_FOUND);
            }
            catch (IOException e)
            {
            	doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
            }			
			
            doExit(ERR_INTERNAL); // this code is never used
        }
		
		// -----------------------------------------------------------------------------------
		// create a directory
		
		if (command.equalsIgnoreCase("createDirectory"))
		{
			if (args.length < 3) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			String remoteDirectory = args[2];
			
            try
            {
                ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);
    			
    			if (server.createDirectory(remoteDirectory))
    				doExit(STATUS_SUCCESS);
    			else
    				doExit(ERR_PROCEDURE_FAILED);
            }
            catch (IOException e)
            {
            	doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
            }			
			
            doExit(ERR_INTERNAL); // this code is never used
        }
		
		// -----------------------------------------------------------------------------------
		// delete a file or an empty directory
		
		if (command.equalsIgnoreCase("deleteFile"))
		{
			if (args.length < 3) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);
			
			String remoteFile = args[2];
			
            try
            {
                ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);
    			
    			if (server.deleteFile(remoteFile))
    				doExit(STATUS_SUCCESS);
    			else
    				doExit(ERR_PROCEDURE_FAILED);
            }
            catch (IOException e)
            {
            	doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
            }			
			
            doExit(ERR_INTERNAL); // this code is never used
        }
		
		// -----------------------------------------------------------------------------------
		// get the file path separator of the operating system
		
		if (command.equalsIgnoreCase("getOsFilePathSeparator"))
		{
			if (args.length < 2) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);

			// handle an optional -outfile argument
			
			String outputFileName = null;
			if ((args.length >= 4) && args[2].equalsIgnoreCase("-outfile"))
			{
				outputFileName = args[3];
			}
			
			if (outputFileName != null)
			{
				// remove the file if it exists to create an empty file
				File outputFile = new File(outputFileName);
				try { outputFile.delete(); } catch (Exception e) {}
			}
			
			try
			{
				// create a NetCmdServer object
				
				ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);
				
				String pathSeparator = server.getOsFilePathSeparator();

				if (outputFileName == null)
				{
					System.out.println(pathSeparator); // this writes the string in the first line, and always with a newline character
					doExit(STATUS_SUCCESS);
				}
				
				PrintWriter out = null;
				try
				{
					out = new PrintWriter(new FileWriter(outputFileName));
					out.print(pathSeparator);
					out.close();
				}
				catch (Exception e2)
				{
					if (out != null)
						try { out.close(); } catch (Exception e3) {}
					doExit(ERR_WRITE_FILE);
				}
				
				doExit(STATUS_SUCCESS);
			}
			catch (IOException e)
			{
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// upload a file to the exec agent default directory
		
		if (command.equalsIgnoreCase("uploadFile"))
		{
			if (args.length < 4) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);

			String localPathFileName = args[2];
			
			String remoteFileName = args[3];
			
			// read the data of the local file into a byte array
			
			File f = new File(localPathFileName);
			if (!f.exists()) doExit(ERR_FILE_NOT_FOUND);
			if (f.isDirectory()) doExit(ERR_PROCEDURE_FAILED);
			if (!f.canRead()) doExit(ERR_PROCEDURE_FAILED);
			
			final int MB = 1024*1024;
			// The 128 MB limit (134217728 bytes, allowed exactly) matches help note (5). It is
			// checked before the buffer is allocated, which keeps the int cast of the length in
			// range.
			if (f.length() > 128*MB) doExit(ERR_PROCEDURE_FAILED);
			
			BufferedInputStream in = null;
			
			byte data[] = new byte[(int)f.length()];
			
			try
			{
				in = new BufferedInputStream(new FileInputStream(f));
				
				int loaded = 0;

				while (true)
				{
					// The loop ends when the buffer is full or the stream ends. A short read
					// throws, and the catch maps it to -85.
					int count = in.read(data, loaded, data.length - loaded);
					if (count == -1) break;
					
					loaded += count;
					
					if (loaded == data.length) break;
				}

				in.close();
				
				if (loaded != data.length)
					throw new RuntimeException("*** error in uploadFile - unable to read all file data, file size = " + data.length + ", offset = " + loaded + " ***");
			}
			catch (Exception e)
			{
				if (in != null) try { in.close(); } catch (Exception e1) {}
				
				doExit(ERR_PROCEDURE_FAILED);
			}
			
			try
			{
				// create a NetCmdServer object
				
				ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);
				
				if (server.uploadFile(remoteFileName, data))
					doExit(STATUS_SUCCESS);
				else
					doExit(ERR_PROCEDURE_FAILED);
			}
			catch (IOException e)
			{
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
			
			doExit(ERR_INTERNAL); // never used
		}
		
		// -----------------------------------------------------------------------------------
		// download a file from the default directory of the exec agent
		
		if (command.equalsIgnoreCase("downloadFile"))
		{
			if (args.length < 4) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);

			String localPathFileName = args[2];
			
			String remoteFileName = args[3];
			
			try
			{
				// create a NetCmdServer object
				
				ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);
				
				byte data[] = server.downloadFile(remoteFileName);
				if (data == null) doExit(ERR_PROCEDURE_FAILED);
				
				// write the file to the local disk
				
				BufferedOutputStream out = null;
				try
				{
					out = new BufferedOutputStream(new FileOutputStream(localPathFileName));
					out.write(data, 0, data.length);
					out.close();
					doExit(STATUS_SUCCESS);
				}
				catch (Exception e2)
				{
					if (out != null)
						try { out.close(); } catch (Exception e3) {}
					doExit(ERR_PROCEDURE_FAILED);
				}
			}
			catch (IOException e)
			{
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
			
			doExit(ERR_INTERNAL); // never used
		}
		
		// -----------------------------------------------------------------------------------
		// upload a file to the jobs directory of the job
		
		if (command.equalsIgnoreCase("uploadFileToJobDirectory"))
		{
			if (args.length < 5) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);

			int jobId = Integer.valueOf(args[2]).intValue();
			
			String localPathFileName = args[3];
			
			String remoteFileName = args[4];
			
			// read the data of the local file into a byte array
			
			File f = new File(localPathFileName);
			if (!f.exists()) doExit(ERR_FILE_NOT_FOUND);
			if (f.isDirectory()) doExit(ERR_PROCEDURE_FAILED);
			if (!f.canRead()) doExit(ERR_PROCEDURE_FAILED);
			
			final int MB = 1024*1024;
			if (f.length() > 128*MB) doExit(ERR_PROCEDURE_FAILED);
			
			BufferedInputStream in = null;
			
			byte data[] = new byte[(int)f.length()];
			
			try
			{
				in = new BufferedInputStream(new FileInputStream(f));
				
				int loaded = 0;

				while (true)
				{
					int count = in.read(data, loaded, data.length - loaded);
					if (count == -1) break;
					
					loaded += count;
					
					if (loaded == data.length) break;
				}

				in.close();
				
				if (loaded != data.length)
					throw new RuntimeException("*** error in uploadFileToJobDirectory - unable to read all file data, file size = " + data.length + ", offset = " + loaded + " ***");
			}
			catch (Exception e)
			{
				if (in != null) try { in.close(); } catch (Exception e1) {}
				
				doExit(ERR_PROCEDURE_FAILED);
			}
			
			// check on invalid remoteFileName
			
			String doNotUseFor_remoteFileName[] = { "..",   // moving backwards in the directory tree
                                                    "/",
                                                    "\\",
                                                    ":",    // Win file device selections
                                                    "~", "^", "*", "$", "@", "\"", "'", "%", "`", "?", "&", "!", // various special characters, not allowed in file names
			                                      };

		    // The remote name must be a plain file name inside the job directory. Any of these
		    // substrings rejects it with -85. Example: "../x.csv" and "sub/x.csv" are refused,
		    // "data.csv" is accepted. The check runs after the local file has been read.
		    for (int i=0; i<doNotUseFor_remoteFileName.length; i++)
		    	if (remoteFileName.indexOf(doNotUseFor_remoteFileName[i]) != -1)
		    		doExit(ERR_PROCEDURE_FAILED);
			
			try
			{
				// get the exec agent file separator and the job directory
				
				String fileSeparator = null;
				String jobDirectory = null;
				try
				{
					ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);
					
					fileSeparator = server.getOsFilePathSeparator();
					
					jobDirectory = server.getJobDirectory(jobId);
					// A job that the agent does not know returns a null directory, reported as -92
					// (invalid job id).
					if (jobDirectory == null) doExit(ERR_INVALID_JOB_ID);
				}
				catch (IOException e)
				{
					doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
				}

				// The agent's own separator is used, so the path is correct on the agent's
				// operating system. Example: "/opt/jobs/job_12" plus "data.csv" gives
				// "/opt/jobs/job_12/data.csv".
				if (!jobDirectory.endsWith(fileSeparator))
					jobDirectory += fileSeparator;
				
				String remoteFilePathName = jobDirectory + remoteFileName;
				
				ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);
				
				if (server.uploadFile(remoteFilePathName, data))
					doExit(STATUS_SUCCESS);
				else
					doExit(ERR_PROCEDURE_FAILED);
			}
			catch (IOException e)
			{
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
			
			doExit(ERR_INTERNAL); // never used
		}
		
		// -----------------------------------------------------------------------------------
		// download a file from the jobs directory of the job
		
		if (command.equalsIgnoreCase("downloadFileFromJobDirectory"))
		{
			if (args.length < 5) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);

			int jobId = Integer.valueOf(args[2]).intValue();
			
			String localPathFileName = args[3];
			
			String remoteFileName = args[4];
			
			// check on invalid remoteFileName
			
			String doNotUseFor_remoteFileName[] = { "..",   // moving backwards in the directory tree
                                                    "/",
                                                    "\\",
                                                    ":",    // Win file device selections
                                                    "~", "^", "*", "$", "@", "\"", "'", "%", "`", "?", "&", "!",
                                                    // various special characters, not allowed in file names
			                                      };

		    // The same character rules as for uploads apply to the remote name before the job
		    // directory is requested. The local target path is not restricted.
		    for (int i=0; i<doNotUseFor_remoteFileName.length; i++)
		    	if (remoteFileName.indexOf(doNotUseFor_remoteFileName[i]) != -1)
		    		doExit(ERR_PROCEDURE_FAILED);
			
			try
			{
				// get the exec agent file separator and the job directory
				
				String fileSeparator = null;
				String jobDirectory = null;
				try
				{
					ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);
					
					fileSeparator = server.getOsFilePathSeparator();
					
					jobDirectory = server.getJobDirectory(jobId);
					if (jobDirectory == null) doExit(ERR_INVALID_JOB_ID);
				}
				catch (IOException e)
				{
					doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
				}

				if (!jobDirectory.endsWith(fileSeparator))
					jobDirectory += fileSeparator;
				
				String remoteFilePathName = jobDirectory + remoteFileName;
				
				{
					ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);
					
					byte data[] = server.downloadFile(remoteFilePathName);
					if (data == null) doExit(ERR_PROCEDURE_FAILED);

					// write the file to the local disk
					
					BufferedOutputStream out = null;
					try
					{
						out = new BufferedOutputStream(new FileOutputStream(localPathFileName));
						out.write(data, 0, data.length);
						out.close();
						doExit(STATUS_SUCCESS);
					}
					catch (Exception e2)
					{
						if (out != null)
							try { out.close(); } catch (Exception e3) {}
						doExit(ERR_PROCEDURE_FAILED);
					}
				}
			}
			catch (IOException e)
			{
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
			
			doExit(ERR_INTERNAL); // never used
		}
		
		// -----------------------------------------------------------------------------------
		// get the operating system type of the exec agent process
		
		if (command.equalsIgnoreCase("getOsType"))
		{
			if (args.length < 2) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the exec agent item from the arguments
			
			String execAgentName = args[1];
			ExecAgentConnectDataItem execAgentConnectDataItem = getExecAgentItem(serviceClient, execAgentName);

			// handle an optional -outfile argument
			
			String outputFileName = null;
			if ((args.length >= 4) && args[2].equalsIgnoreCase("-outfile"))
			{
				outputFileName = args[3];
			}
			
			if (outputFileName != null)
			{
				// remove the file if it exists to create an empty file
				File outputFile = new File(outputFileName);
				try { outputFile.delete(); } catch (Exception e) {}
			}
			
			try
			{
				// create a NetCmdServer object
				
				ExecAgentNetCmd server = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);
				
				String name = server.getOsTypeName();

				if (outputFileName == null)
				{
					System.out.println(name); // this writes the string in the first line, and always with a newline character
					doExit(STATUS_SUCCESS);
				}
				
				PrintWriter out = null;
				try
				{
					out = new PrintWriter(new FileWriter(outputFileName));
					out.print(name);
					out.close();
				}
				catch (Exception e2)
				{
					if (out != null)
						try { out.close(); } catch (Exception e3) {}
					doExit(ERR_WRITE_FILE);
				}
				
				doExit(STATUS_SUCCESS);
			}
			catch (IOException e)
			{
				doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// get the list of clusters
		
		if (command.equalsIgnoreCase("getClusterList"))
		{
			// handle an optional -outfile argument
			
			String outputFileName = null;
			// "-outfile" is only recognised right after the command name. The cluster list itself
			// takes no arguments.
			if ((args.length >= 3) && args[1].equalsIgnoreCase("-outfile"))
			{
				outputFileName = args[2];
			}
			
			// prepare the print writer to a file if the '-outfile' argument is available
	
			PrintWriter fileOut = null;
			if (outputFileName != null)
			{
				// remove the file if it exists to create an empty file
				File outputFile = new File(outputFileName);
				try { outputFile.delete(); } catch (Exception e) {}
				
				try
				{
					fileOut = new PrintWriter(new FileWriter(outputFileName));
				}
				catch (Exception e)
				{
					doExit(ERR_WRITE_FILE);
				}
			}
			
			// get the cluster list
			
			ExecAgentClusterData clusterItems[] = serviceClient.getExecAgentClusterList().getClusters();

			for (int i=0; i<clusterItems.length; i++)
			{
				// print the cluster name

				if (outputFileName == null)
					System.out.println(clusterItems[i].getClusterName());
				else
					try { fileOut.println(clusterItems[i].getClusterName()); }
					catch (Exception e)
					{
						try { fileOut.close(); } catch (Exception e1) {}
						doExit(ERR_WRITE_FILE);
					}
			}
			
			if (fileOut != null)
			{
				try { fileOut.close(); } catch (Exception e) { doExit(ERR_WRITE_FILE); }
			}
			
			doExit(STATUS_SUCCESS);
		}
		
		// -----------------------------------------------------------------------------------
		// get the exec agent list of a cluster
		
		if (command.equalsIgnoreCase("getClusterExecAgentList"))
		{
			if (args.length < 2) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the cluster object
			
			String clusterName = args[1];
			
			ExecAgentClusterData clusterData = getClusterData(serviceClient, clusterName);
			
			// handle argument '-pingVersion'
			boolean pingVersion = false;
			if (args.length >= 3)
			{
				for (int i=2; i<args.length; i++)
				{
					if (args[i].equalsIgnoreCase("-pingVersion"))
					{
						pingVersion = true;
						continue;
					}

					// handle an optional -outfile argument
					
					if (args[i].equalsIgnoreCase("-outfile"))
					{
						if (i < args.length-1)
						{
							i++;
							continue; // just continue useing available argument
						}
						else
							doExit(ERR_ARGUMENT_VALUE_MISSING);
					}

					doExit(ERR_INVALID_ARGUMENT);
				}
			}
			
			// read the argument value of '-outfile'

			String outputFileName = null;
			if (args.length >= 3)
				for (int i=2; i<args.length; i++)
				{
					if (args[i].equalsIgnoreCase("-outfile"))
						if (i < (args.length - 1))
							outputFileName = args[i+1];
				}

			// prepare the print writer to a file
	
			PrintWriter fileOut = null;
			if (outputFileName != null)
			{
				File f = new File(outputFileName);
				if (f.exists() && f.isDirectory()) doExit(ERR_WRITE_FILE);
				if (f.exists()) f.delete();
				
				try
				{
					fileOut = new PrintWriter(new FileWriter(outputFileName));
				}
				catch (Exception e)
				{
					doExit(ERR_WRITE_FILE);
				}
			}
			
			// get the exec agent list of a cluster
			
			ExecAgentClusterDataMember members[] = clusterData.getMembers();
			
			// Each member is resolved by its exec agent id in the current agent list. Output is
			// one line per member in the same format as getExecAgentList.
			for (int i=0; i<members.length; i++)
			{
				// get the exec agent connect object

				ExecAgentConnectDataItem item = getExecAgentItem(serviceClient, members[i].getExecAgentId());
				
				// print the user defined exec agent name and the ip address

				if (outputFileName == null)
					System.out.print(item.getDescription());
				else
					try { fileOut.print(item.getDescription()); }
					catch (Exception e)
					{
						try { fileOut.close(); } catch (Exception e1) {}
						doExit(ERR_WRITE_FILE);
					}
				
				// try to ping version
				
				if (pingVersion)
				{
					ExecAgentNetCmd server = new ExecAgentNetCmd(item, outboundIpHostFile);
					try
					{
						// get and print the exec file version
						
						String version = server.getProxySnifferVersion();

						if (outputFileName == null)
							System.out.print(";" + version);
						else
							fileOut.print(";" + version);
					}
					catch (Exception e)
					{
						if (outputFileName == null)
							System.out.print(";unreachable");
						else
							fileOut.print(";unreachable");
					}
				}
				
				if (outputFileName == null)
					System.out.println();
				else
					fileOut.println();
			}
			
			if (fileOut != null)
			{
				try { fileOut.close(); } catch (Exception e) {}
			}
			
			doExit(STATUS_SUCCESS);
		}
		
		// -----------------------------------------------------------------------------------
		// transmit a load test program to a cluster exec agent processes
		
		if (command.equalsIgnoreCase("transmitClusterJob"))
		{
			if (args.length < 4) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the cluster item from the arguments

			String clusterName = args[1];
			ExecAgentClusterData clusterData = getClusterData(serviceClient, clusterName);			
			
			String pmaTemplate = null;
			// The template option and the argument rebuilding follow the same rules as
			// transmitJob. The job is addressed to the cluster name instead of an agent.
			if (args[2].equalsIgnoreCase("-pmaTemplate"))
			{
				pmaTemplate = args[3];
				if (!pmaTemplate.toLowerCase().endsWith(".xml"))
					pmaTemplate = pmaTemplate + ".xml";
				
				// check the template file name
				String templates[][] = serviceClient.getApicaPMAMonitoringTemplateList();
				if (templates == null) doExit(ERR_STAT_NO_LOCAL_WEB_ADMIN_PROCESS);
				boolean found = false;
				for (int i=0; i<templates.length; i++)
					if (templates[i][0].compareTo(pmaTemplate) == 0)
					{
						found = true;
						break;
					}
				if (!found) doExit(ERR_INVALID_ARGUMENT_VALUE);
				
				String newArgs[] = new String[args.length-2];
				for (int i=0; i<=1; i++)
					newArgs[i] = args[i];
				for (int i=4; i<args.length; i++)
					newArgs[i-2] = args[i];
				args = newArgs;
			}
			
			// get the 2nd argument (the file name of the load test java program)
			
			String loadTestFileName = args[2];
			
			boolean isZip = loadTestFileName.toLowerCase().endsWith(".zip");
			
			// append the default extension
			
			if ((!isZip) && (!loadTestFileName.endsWith(".class")))
				loadTestFileName = loadTestFileName + ".class";
			
			loadTestFileName = getFullFileName(loadTestFileName);
			
			if (!fileExists(loadTestFileName)) doExit(ERR_FILE_NOT_FOUND);
			
			if (!isValidLoadTestFileExtension(loadTestFileName)) doExit(ERR_INVALID_FILE_EXTENSION);
			
			// get all remaining arguments (to be passed to the load test java program)
			
			String loadTestProgramArgs = "";
			for (int i=3; i<args.length; i++)
			{
				if (i > 3) loadTestProgramArgs +=  " ";
				loadTestProgramArgs += args[i];
				
				if (args[i].equalsIgnoreCase("-annotation"))
				{
					loadTestProgramArgs += " \"";
					for (int i2=i+1; i2<args.length; i2++)
					{
						loadTestProgramArgs += args[i2];
						if (i2 < args.length-1) loadTestProgramArgs += " ";
					}
					loadTestProgramArgs += "\"";
					
					break;
				}
			}
				
			// read the load test java program into a byte array

			ClusterJob clusterJob;
			
			if (!isZip)
			{
				byte classCode[] = getClassCode(loadTestFileName);

				clusterJob = new ClusterJob(loadTestFileName, getFileNameWithNoExtension(loadTestFileName), loadTestProgramArgs, classCode, clusterData.getClusterName(), pmaTemplate);
			}
			else
			{
				PopupDirectoryNavigatorMimeZippedLoadTestProgram zippedItem = new PopupDirectoryNavigatorMimeZippedLoadTestProgram(new File(loadTestFileName));

				clusterJob = new ClusterJob(loadTestFileName, zippedItem, loadTestProgramArgs, clusterData.getClusterName(), pmaTemplate);
			}
			
			// create a NetCmdServer object
			
			ExecAgentConnectDataList execAgentList = getExecAgentConnectDataList(serviceClient);
			
			JobControllerNetCmd server = new JobControllerNetCmd();
			
			int clusterJobId = -1;

			// transmit the job to the cluster job controller, it then transmit the single requests to all exec agents of the clsuter
			
			try
			{
				// IOExceptions while talking to the job controller map to -99 (no local job
				// controller), not to -95.
				clusterJobId = server.transmitJobRequest(clusterJob, clusterData, execAgentList);
				
				// simply test for available all cluster exec agents
				ExecAgentKeepAliveItem list[] = server.checkClusterExecAgentsKeepAlive(clusterJobId);
				// Every member agent must answer the keep-alive check. A single dead agent exits
				// with -95 even though the cluster job has already been created.
				for (int i=0; i<list.length; i++)
					if (!list[i].isAlive())
						doExit(ERR_EXEC_AGENT_NOT_REACHABLE);
			}
			catch (IOException e)
			{
				doExit(ERR_STAT_NO_LOCAL_JOB_CONTROLLER_PROCESS);
			}
			
			// -1 means the controller created no job. On success the exit code is the cluster job
			// id, as in help note (1).
			if (clusterJobId == -1) doExit(ERR_PROCEDURE_FAILED);
			
			doExit(clusterJobId);
		}
		
		// -----------------------------------------------------------------------------------
		// set the schedule time of a cluster job
		
		if (command.equalsIgnoreCase("setClusterJobScheduleTime"))
		{
			if (args.length < 4) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// each split definition consists of the '-split' keyword, the input file and the line comment tag
			
			Vector splitFiles = new Vector();
			Vector clusterMemberNameTag = new Vector();
			
			for (int i=4; i<args.length;)
				if (args[i].equalsIgnoreCase("-split") & (i < args.length - 2))
				{
					splitFiles.addElement(args[i+1]);
					clusterMemberNameTag.addElement(args[i+2]);
					i += 3;
				}
				else
					i++;

			PopupClusterStartSplitDefinition splitDefinition = new PopupClusterStartSplitDefinition(splitFiles, clusterMemberNameTag);
			
			// get the cluster item from the arguments

			String clusterName = args[1];
			ExecAgentClusterData clusterData = getClusterData(serviceClient, clusterName);			
			
			// get the cluster job id
			
			int clusterJobId = Integer.valueOf(args[2]).intValue();
			
			// get the schedule time in future from now in seconds
			
			long secondsToScheduleTime = Long.valueOf(args[3]).longValue();
			
			JobControllerNetCmd server = new JobControllerNetCmd();
			
			// Cluster job states used in these branches are 1 for defined, 2 for pending, 3 for
			// running and 5 for completed, as the getClusterJobState mapping shows. Scheduling
			// accepts 1 and 2, and any other state gives -92.
			try
			{
				// get the current cluster job status
				
				ClusterJobStatus clusterJobStatus = server.getClusterJobStatus(clusterJobId);

				// only jobs with state 'defined' or 'pending' may be scheduled by this command
				if ((clusterJobStatus.getStatus() != 1) &&
				    (clusterJobStatus.getStatus() != 2))
					doExit(-92);
				else
				// set the schedule time
				if (server.setScheduleTime(clusterJobId, secondsToScheduleTime, splitDefinition))
					doExit(STATUS_SUCCESS);
				else
					doExit(ERR_PROCEDURE_FAILED);
			}
			catch (IOException e)
			{
				doExit(ERR_STAT_NO_LOCAL_JOB_CONTROLLER_PROCESS);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// start a cluster job
		
		if (command.equalsIgnoreCase("startClusterJob"))
		{
			if (args.length < 3) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// each split definition consists of the '-split' keyword, the input file and the line comment tag
			
			Vector splitFiles = new Vector();
			Vector clusterMemberNameTag = new Vector();
			
			for (int i=3; i<args.length;)
				if (args[i].equalsIgnoreCase("-split") & (i < args.length - 2))
				{
					splitFiles.addElement(args[i+1]);
					clusterMemberNameTag.addElement(args[i+2]);
					i += 3;
				}
				else
					i++;

			PopupClusterStartSplitDefinition splitDefinition = new PopupClusterStartSplitDefinition(splitFiles, clusterMemberNameTag);
			
			// get the cluster item from the arguments

			String clusterName = args[1];
			ExecAgentClusterData clusterData = getClusterData(serviceClient, clusterName);			
			
			// get the cluster job id
			
			int clusterJobId = Integer.valueOf(args[2]).intValue();
			
			JobControllerNetCmd server = new JobControllerNetCmd();
			
			// Starting accepts only state 1. The four controller steps run in this order, and the
			// agent jobs are started only after their directories, input files and split files
			// have been created. Their return values are not checked, and only an IOException
			// changes the exit code.
			try
			{
				// get the current cluster job status
				
				ClusterJobStatus clusterJobStatus = server.getClusterJobStatus(clusterJobId);

				// only jobs with state 'defined' may be started by this command
				if (clusterJobStatus.getStatus() != 1)
					doExit(-92);
				
				// create all cluster exec agent sub directories
				server.createExecAgentSubdirectories(clusterJobId);
				
				// create all cluster exec agent input files
				server.createExecAgentJobInput(clusterJobId);
				
				// create all cluster exec agent csv files
				server.createExecAgentJobFile(clusterJobId, splitDefinition);
				
				// start the exec agent jobs
				server.startExecAgentJobs(clusterJobId);
				
				doExit(STATUS_SUCCESS);
			}
			catch (IOException e)
			{
				doExit(ERR_STAT_NO_LOCAL_JOB_CONTROLLER_PROCESS);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// get the start statistics of the cluster job
		
		if (command.equalsIgnoreCase("getClusterJobStartStatistics"))
		{
			if (args.length < 3) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the cluster item from the arguments

			String clusterName = args[1];
			ExecAgentClusterData clusterData = getClusterData(serviceClient, clusterName);			
			
			// handle an optional -outfile argument
			
			String outputFileName = null;
			if ((args.length >= 5) && args[3].equalsIgnoreCase("-outfile"))
			{
				outputFileName = args[4];
			}
			
			if (outputFileName != null)
			{
				// remove the file if it exists to create an empty file
				File outputFile = new File(outputFileName);
				try { outputFile.delete(); } catch (Exception e) {}
			}
			
			// create a NetCmdServer object
			
			JobControllerNetCmd server = new JobControllerNetCmd();
			
			int clusterJobId = Integer.valueOf(args[2]).intValue();
			
			try
			{
				ClusterJobStartProgressStatistics startProgressStatistics = server.getJobStartProgressStatistics(clusterJobId);
				
				if (startProgressStatistics == null)
					doExit(ERR_PROCEDURE_FAILED);
				
				if (outputFileName == null)
					startProgressStatistics.dumpTo(System.out);
				else
				{
					PrintStream out = null;
					try
					{
						out = new PrintStream(new File(outputFileName));
						startProgressStatistics.dumpTo(out);
						out.close();
					}
					catch (Exception e)
					{
						if (out != null)
							try { out.close(); } catch (Exception e2) {}
						doExit(ERR_WRITE_FILE);
					}
				}
				
				doExit(STATUS_SUCCESS);
			}
			catch (IOException e)
			{
				doExit(ERR_PROCEDURE_FAILED);
			}
		}
		
		// -----------------------------------------------------------------------------------
		// add a real time comment
		
		if (command.equalsIgnoreCase("addClusterRealTimeComment"))
		{
			if (args.length < 4) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the cluster item from the arguments

			String clusterName = args[1];
			ExecAgentClusterData clusterData = getClusterData(serviceClient, clusterName);			
			
			// get the cluster job id
			
			int clusterJobId = Integer.valueOf(args[2]).intValue();

			JobControllerNetCmd server = new JobControllerNetCmd();
			
			try
			{
				// get the current cluster job status
				
				ClusterJobStatus clusterJobStatus = server.getClusterJobStatus(clusterJobId);
				
				// a completed cluster job is rejected, otherwise wait max 30 seconds until it is running
				if (clusterJobStatus.getStatus() == 5)
					doExit(ERR_WRONG_JOB_STATE);
				
				// The cluster job is polled every 2 seconds until state 3 (running). A completed
				// job (5) is rejected at once, and the wait gives up with -91 after roughly 30
				// seconds.
				long startTime = System.currentTimeMillis();
				while (clusterJobStatus.getStatus() != 3)
				{
					Thread.currentThread().sleep(2000);
					
					// timeout test
					if ((System.currentTimeMillis() - startTime) > 30000) doExit(ERR_WRONG_JOB_STATE);
					
					clusterJobStatus = server.getClusterJobStatus(clusterJobId);
				}
			}
			catch (IOException e)
			{
				doExit(ERR_STAT_NO_LOCAL_JOB_CONTROLLER_PROCESS);
			}
			
			// now the cluster job is running, and we will send a add real-time comment request to the first available exec agent
			
			try
			{
				// get the cluster data
				ExecAgentClusterData clusterJobClusterData = server.getClusterData(clusterJobId);
				if (clusterJobClusterData == null)
					doExit(ERR_INVALID_JOB_ID);
				
				// get the first exec agent with a valid job id
				ExecAgentClusterDataMember members[] = clusterJobClusterData.getMembers();
				Vector memberList = new Vector();
				// Only members with more than 0 concurrent users have an agent job. The comment is
				// sent to the first of them only, not to every member.
				for (int i=0; i<members.length; i++)
					if (members[i].getConcurrentUsers() > 0)
						memberList.addElement(members[i]);
				if (memberList.size() == 0)
					doExit(ERR_PROCEDURE_FAILED);
				long execAgentId = ((ExecAgentClusterDataMember) memberList.elementAt(0)).getExecAgentId();
				
				// get the job id
				int execAgentJobId = server.getExecAgentJobId(clusterJobId, execAgentId);
				
				// get the exec agent data
				ExecAgentConnectDataList execAgentList = serviceClient.getExecAgentConnectDataList();
				// The agent is looked up by id in the web admin's current agent list. An id that
				// is no longer listed gives -85.
				ExecAgentConnectDataItem execAgentConnectDataItem = execAgentList.getDataItem(execAgentId);
				if (execAgentConnectDataItem == null)
					doExit(ERR_PROCEDURE_FAILED);
				
				// finally send a real time comment request
			
				try
				{
					// get the current job status
					ExecAgentNetCmd execAgentServer = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);
					int jobState = execAgentServer.getJobStatus(execAgentJobId);
					
					// a completed job is rejected, otherwise wait max 30 seconds until the job is running
					if (jobState == 1)
						doExit(ERR_WRONG_JOB_STATE);
					
					long startTime = System.currentTimeMillis();
					while (jobState != 0)
					{
						Thread.currentThread().sleep(2000);
						
						// timeout test
						if ((System.currentTimeMillis() - startTime) > 30000) doExit(ERR_WRONG_JOB_STATE);
						
						jobState = execAgentServer.getJobStatus(execAgentJobId);
					}
					
					// add the real time comment
						
					if (execAgentServer.addRealTimeComment(execAgentJobId, -1L, args[3]))
						doExit(STATUS_SUCCESS);
					else
						doExit(ERR_PROCEDURE_FAILED);
				}
				catch (IOException e)
				{
					doExit(ERR_PROCEDURE_FAILED);
				}
				
				doExit(STATUS_SUCCESS);
			}
			catch (IOException e)
			{
				doExit(ERR_PROCEDURE_FAILED);
			}
		}
		
		// -----------------------------------------------------------------------------------
		// get the cluster job executors annotation
		
		if (command.equalsIgnoreCase("getClusterJobExecutorsAnnotation"))
		{
			if (args.length < 3) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the cluster item from the arguments

			String clusterName = args[1];
			ExecAgentClusterData clusterData = getClusterData(serviceClient, clusterName);			
			
			// handle an optional -outfile argument
			
			String outputFileName = null;
			if ((args.length >= 5) && args[3].equalsIgnoreCase("-outfile"))
			{
				outputFileName = args[4];
			}
			
			if (outputFileName != null)
			{
				// remove the file if it exists to create an empty file
				File outputFile = new File(outputFileName);
				try { outputFile.delete(); } catch (Exception e) {}
			}
			
			// create a NetCmdServer object
			
			JobControllerNetCmd server = new JobControllerNetCmd();
			
			// get the cluster job id
		
			int clusterJobId = Integer.valueOf(args[2]).intValue();

			try
			{
				// get the current cluster job status
				
				ClusterJobStatus clusterJobStatus = server.getClusterJobStatus(clusterJobId);
				
				// a completed cluster job is rejected, otherwise wait max 30 seconds until it is running
				if (clusterJobStatus.getStatus() == 5)
					doExit(ERR_WRONG_JOB_STATE);
				
				long startTime = System.currentTimeMillis();
				while (clusterJobStatus.getStatus() != 3)
				{
					Thread.currentThread().sleep(2000);
					
					// timeout test
					if ((System.currentTimeMillis() - startTime) > 30000) doExit(ERR_WRONG_JOB_STATE);
					
					clusterJobStatus = server.getClusterJobStatus(clusterJobId);
				}
			}
			catch (IOException e)
			{
				doExit(ERR_STAT_NO_LOCAL_JOB_CONTROLLER_PROCESS);
			}
			
			// now the cluster job is running, get the annotation from the job controller
			
			try
			{
				// get and print the annotation

				String annotation = server.getClusterJobExecutorsAnnotation(clusterJobId);
				if (annotation == null) doExit(ERR_PROCEDURE_FAILED);
				
				if (outputFileName == null)
				{
					System.out.println(annotation); // this writes the annotation in the first line, and always with a newline character
					doExit(STATUS_SUCCESS);
				}
				
				PrintWriter out = null;
				try
				{
					out = new PrintWriter(new FileWriter(outputFileName));
					out.print(annotation);
					out.close();
				}
				catch (Exception e2)
				{
					if (out != null)
						try { out.close(); } catch (Exception e3) {}
					doExit(ERR_WRITE_FILE);
				}
				
				doExit(STATUS_SUCCESS);
			}
			catch (IOException e)
			{
				doExit(ERR_PROCEDURE_FAILED);
			}
		}
		
		// -----------------------------------------------------------------------------------
		// set the cluster job executors annotation
		
		if (command.equalsIgnoreCase("setClusterJobExecutorsAnnotation"))
		{
			if (args.length < 4) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the cluster item from the arguments

			String clusterName = args[1];
			ExecAgentClusterData clusterData = getClusterData(serviceClient, clusterName);			
			
			// create a NetCmdServer object
			
			JobControllerNetCmd server = new JobControllerNetCmd();
			
			// get the cluster job id
		
			int clusterJobId = Integer.valueOf(args[2]).intValue();

			try
			{
				// get the current cluster job status
				
				ClusterJobStatus clusterJobStatus = server.getClusterJobStatus(clusterJobId);
				
				// a completed cluster job is rejected, otherwise wait max 30 seconds until it is running
				if (clusterJobStatus.getStatus() == 5)
					doExit(ERR_WRONG_JOB_STATE);
				
				long startTime = System.currentTimeMillis();
				while (clusterJobStatus.getStatus() != 3)
				{
					Thread.currentThread().sleep(2000);
					
					// timeout test
					if ((System.currentTimeMillis() - startTime) > 30000) doExit(ERR_WRONG_JOB_STATE);
					
					clusterJobStatus = server.getClusterJobStatus(clusterJobId);
				}
			}
			catch (IOException e)
			{
				doExit(ERR_STAT_NO_LOCAL_JOB_CONTROLLER_PROCESS);
			}
			
			// now the cluster job is running, set the annotation by the job controller

			try
			{
				// set the annotation

				if (server.setClusterJobExecutorsAnnotation(clusterJobId, args[3]))
					doExit(STATUS_SUCCESS);
				else
					doExit(ERR_PROCEDURE_FAILED);
			}
			catch (IOException e)
			{
				doExit(ERR_PROCEDURE_FAILED);
			}
		}
		
		// -----------------------------------------------------------------------------------
		// get the real time java system properties of a cluster job
		
		if (command.equalsIgnoreCase("getClusterJobJavaSystemProperties"))
		{
			if (args.length < 4) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the cluster item from the arguments

			String clusterName = args[1];
			ExecAgentClusterData clusterData = getClusterData(serviceClient, clusterName);			
			
			// get the key for the search
			
			String keyPattern = args[3];
			
			String outputFileName = null;
			if ((args.length >= 6) && args[4].equalsIgnoreCase("-outfile"))
			{
				outputFileName = args[5];
			}
			
			if (outputFileName != null)
			{
				// remove the file if it exists to create an empty file
				File outputFile = new File(outputFileName);
				try { outputFile.delete(); } catch (Exception e) {}
			}
			
			// create a NetCmdServer object
			
			JobControllerNetCmd server = new JobControllerNetCmd();
			
			// get the cluster job id
		
			int clusterJobId = Integer.valueOf(args[2]).intValue();

			try
			{
				// get the current cluster job status
				
				ClusterJobStatus clusterJobStatus = server.getClusterJobStatus(clusterJobId);
				
				// a completed cluster job is rejected, otherwise wait max 30 seconds until it is running
				if (clusterJobStatus.getStatus() == 5)
					doExit(ERR_WRONG_JOB_STATE);
				
				long startTime = System.currentTimeMillis();
				while (clusterJobStatus.getStatus() != 3)
				{
					Thread.currentThread().sleep(2000);
					
					// timeout test
					if ((System.currentTimeMillis() - startTime) > 30000) doExit(ERR_WRONG_JOB_STATE);
					
					clusterJobStatus = server.getClusterJobStatus(clusterJobId);
				}
			}
			catch (IOException e)
			{
				doExit(ERR_STAT_NO_LOCAL_JOB_CONTROLLER_PROCESS);
			}
			
			// now the cluster job is running, get the java system properties of all exec agent jobs

			try
			{
                // get the current number of cluster members with active job ids
                
                ExecAgentClusterDataMember members[] = server.getClusterData(clusterJobId).getMembers();
                // Members with more than 0 concurrent users are the ones running an agent job.
                // Their count decides below whether a property is present on all of them.
                int activeMembersCount = 0;
                for (int i=0; i<members.length; i++)
                    if (members[i].getConcurrentUsers() > 0)
                        activeMembersCount++;
                
				// get and print the java system properties

				ClusterJobJavaSystemPropertiesMap clusterJobJavaSystemPropertiesMap = server.getRunningClusterJobJavaSystemProperties(clusterJobId, keyPattern);
				if (clusterJobJavaSystemPropertiesMap == null) doExit(ERR_PROCEDURE_FAILED);
				
				ClusterJobJavaSystemPropertiesMapItem mapItems[] = clusterJobJavaSystemPropertiesMap.getClusterPropertiesMapItems();
				
				if (outputFileName == null)
				{
					for (int i=0; i<mapItems.length; i++)
					{
						String referenceCount = "" + mapItems[i].getClusterMemberReferenceCount(); 
						// "A" marks a property reported by every active member. Otherwise the
						// number of reporting members is printed. Example with 3 active members: a
						// count of 3 prints "A : key=value", and a count of 2 prints "2 :
						// key=value".
						if (mapItems[i].getClusterMemberReferenceCount() == activeMembersCount) referenceCount = "A";
						System.out.println(referenceCount +
						                   " : " +
						                   StringEscapeUtils.escapeJava(mapItems[i].getKey() + "=" + mapItems[i].getValue()));
					}
				}
				else
				{
					PrintWriter out = null;
					try
					{
						out = new PrintWriter(new FileWriter(outputFileName));
						for (int i=0; i<mapItems.length; i++)
						{
							String referenceCount = "" + mapItems[i].getClusterMemberReferenceCount(); 
							if (mapItems[i].getClusterMemberReferenceCount() == activeMembersCount) referenceCount = "A";
							out.println(referenceCount +
                                        " : " +
                                        StringEscapeUtils.escapeJava(mapItems[i].getKey() + "=" + mapItems[i].getValue()));
						}
						out.close();
					}
					catch (Exception e2)
					{
						if (out != null)
							try { out.close(); } catch (Exception e3) {}
						doExit(ERR_WRITE_FILE);
					}
				}
				
				doExit(STATUS_SUCCESS);
			}
			catch (IOException e)
			{
				doExit(ERR_PROCEDURE_FAILED);
			}
		}
		
		// -----------------------------------------------------------------------------------
		// set a real time java system property of a cluster job
		
		if (command.equalsIgnoreCase("setClusterJobJavaSystemProperties"))
		{
			if (args.length < 4) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the cluster item from the arguments

			String clusterName = args[1];
			ExecAgentClusterData clusterData = getClusterData(serviceClient, clusterName);			
			
			// Arguments are parsed as in setJobJavaSystemProperties: split at the first "=", the
			// value Java-unescaped, and a key without "=" mapped to null.
			HashMap map = new HashMap();
			for (int i=3; i<args.length; i++)
			{
				int seperatorPos = args[i].indexOf("=");
				if (seperatorPos == -1)
				{
					// this will remove this java system property on the exec agent
					map.put(args[i], null);
				}
				else
				{
					map.put(args[i].substring(0, seperatorPos), StringEscapeUtils.unescapeJava(args[i].substring(seperatorPos+1)));
				}
			}
			
			// create a NetCmdServer object
			
			JobControllerNetCmd server = new JobControllerNetCmd();
			
			// get the cluster job id
		
			int clusterJobId = Integer.valueOf(args[2]).intValue();

			try
			{
				// get the current cluster job status
				
				ClusterJobStatus clusterJobStatus = server.getClusterJobStatus(clusterJobId);
				
				// a completed cluster job is rejected, otherwise wait max 30 seconds until it is running
				if (clusterJobStatus.getStatus() == 5)
					doExit(ERR_WRONG_JOB_STATE);
				
				long startTime = System.currentTimeMillis();
				while (clusterJobStatus.getStatus() != 3)
				{
					Thread.currentThread().sleep(2000);
					
					// timeout test
					if ((System.currentTimeMillis() - startTime) > 30000) doExit(ERR_WRONG_JOB_STATE);
					
					clusterJobStatus = server.getClusterJobStatus(clusterJobId);
				}
			}
			catch (IOException e)
			{
				doExit(ERR_STAT_NO_LOCAL_JOB_CONTROLLER_PROCESS);
			}
			
			// now the cluster job is running, set the java system properties of all exec agent jobs

			try
			{
                // get the current number of cluster members with active job ids
                
                ExecAgentClusterDataMember members[] = server.getClusterData(clusterJobId).getMembers();
                int activeMembersCount = 0;
                for (int i=0; i<members.length; i++)
                    if (members[i].getConcurrentUsers() > 0)
                        activeMembersCount++;
                
				// set the java system properties

				int failCounter = server.setRunningClusterJobJavaSystemProperties(clusterJobId, Stdlib.getSaveTimeStamp(), map);

				// The fail counter maps as follows: -1 gives -92, equal to the number of active
				// members gives -85, any other positive value gives -84, and 0 gives 0. Example
				// with 4 active members: 4 gives -85 and 1 gives -84. With 0 active members and 0
				// failures the equality test already gives -85.
				if (failCounter == -1) doExit(-92);
				
				// all exec agents failed with connect errors
				if (failCounter == activeMembersCount)
					doExit(ERR_PROCEDURE_FAILED);
				
				if (failCounter > 0)
				// some exec agents succeeded, some failed with connect errors
					doExit(ERR_PROCEDURE_PARTIALLY_FAILED);
				
				doExit(STATUS_SUCCESS);
			}
			catch (IOException e)
			{
				doExit(ERR_PROCEDURE_FAILED);
			}
		}
		
		// -----------------------------------------------------------------------------------
		// get the job state of a cluster job
		
		if (command.equalsIgnoreCase("getClusterJobState"))
		{
			if (args.length < 3) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// create a NetCmdServer object
			
			JobControllerNetCmd server = new JobControllerNetCmd();

			// get the 2nd argument (the id of the cluster job)
			
			int regId = Integer.valueOf(args[2]).intValue();
			
			int jobState = -1;
			
			// The job list is fetched first and its result is discarded, so the status read next
			// reflects the controller's current list.
			try
			{
				// first update the cluster jobs list
				
				server.getClusterJobsList(-1L);
				
				// get the job state
				
				jobState = server.getClusterJobStatus(regId).getStatus();
			}
			catch (IOException e)
			{
				doExit(ERR_STAT_NO_LOCAL_JOB_CONTROLLER_PROCESS);
			}
			
			// States 1 and 2 report 10 (defined), or 14 when a schedule time other than -1 is set.
			// State 3 reports 11, state 5 reports 12, and anything else reports 13, matching the
			// exec agent codes of help note (2).
			switch (jobState)
			{
				case 1:
				case 2:
									// is the scheduled time set?
									if (server.getJobInputFile(regId).getScheduleTime() != -1) doExit(JOB_STATE_SCHEDULED);
									doExit(JOB_STATE_DEFINED);
									
				case 3: 
									doExit(JOB_STATE_RUNNING);

				case 5: 
									doExit(JOB_STATE_COMPLETED); 
			}
			doExit(JOB_STATE_UNKNOWN);
		}
		
		// -----------------------------------------------------------------------------------
		// get the real time data of a cluster job
		
		if (command.equalsIgnoreCase("getClusterJobRealTimeData"))
		{
			if (args.length < 3) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			boolean includesDetailedData = false;
			for (int i=3; i<args.length; i++)
				if (args[i].equalsIgnoreCase("-detailed"))
					includesDetailedData = true;
			
			// create a NetCmdServer object
			
			JobControllerNetCmd server = new JobControllerNetCmd();

			// get the 2nd argument (the id of the cluster job)
			
			int regId = Integer.valueOf(args[2]).intValue();

			ClusterJobRealTimeData data = null;
			try
			{
				data = server.getClusterJobRealTimeData(regId, includesDetailedData);
				if (data == null) doExit(ERR_PROCEDURE_FAILED);
			}
			catch (IOException e)
			{
				doExit(ERR_STAT_NO_LOCAL_JOB_CONTROLLER_PROCESS);
			}
				
			XStream xs = new XStream();
			xs.alias("clusterJobRealTimeData", Class.forName("syteto.jobcontroller.ClusterJobRealTimeData"));
			// These accumulator and counter fields are left out of the XML. Removing a line adds
			// that field to the output format.
			xs.omitField(data.getClass(), "sumOfRecycledNetworkConnectionRate");
			xs.omitField(data.getClass(), "sumOfUserThinkTime");
			xs.omitField(data.getClass(), "sumOfSessionTime");
			xs.omitField(data.getClass(), "sumOfDNSResolveTime");
			xs.omitField(data.getClass(), "sumOfNetworkEstablishTime");
			xs.omitField(data.getClass(), "sumOfSSLHandshakeTime");
			xs.omitField(data.getClass(), "validSessionTimeCount");
			xs.omitField(data.getClass(), "validDNSResolveTimeCount");
			xs.omitField(data.getClass(), "validNetworkEstablishTimeCount");
			xs.omitField(data.getClass(), "validSSLHandshakeTimeCount");
			xs.omitField(data.getClass(), "nearEndOfTestCount");
			xs.omitField(data.getClass(), "suspendedCount");

			// Agent job data nested in the cluster data is written as "execAgentJobRealTimeData"
			// elements.
			xs.alias("execAgentJobRealTimeData", Class.forName("syteto.execagent.JobRealTimeData"));

			OutputStreamWriter writer = new OutputStreamWriter(System.out, "UTF-8"); 
			// The XML declaration is written by hand, as for getJobRealTimeData. The writer is
			// only flushed so that System.out stays open.
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
			xs.toXML(data, writer);
			writer.flush();
			
			doExit(STATUS_SUCCESS);
		}
		
		// -----------------------------------------------------------------------------------
		// change the number of simulated users on a cluster job
		
		if (command.equalsIgnoreCase("changeClusterJobNumSimulatedUser"))
		{
			if (args.length < 4) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			long startupTimeMillis = -1;
			if (args.length >= 5)
				startupTimeMillis = Long.valueOf(args[4]);
			
			// create a NetCmdServer object
			
			JobControllerNetCmd server = new JobControllerNetCmd();

			// get the 2nd argument (the id of the cluster job)
			
			int regId = Integer.valueOf(args[2]).intValue();
			
			//get the 3rd argument (the delta number of simulated users, positive = add grid, negative = remove grid) 
			
			int nbrOfSimulatedUsers = Integer.valueOf(args[3]).intValue();
			
			try
			{
				// get the current cluster job state
				
				int clusterJobState = server.getClusterJobStatus(regId).getStatus();

				// only jobs with state 'running' may changed
				if (clusterJobState != 3)
					doExit(ERR_WRONG_JOB_STATE);
				
				// Only a running cluster job (state 3) may be changed. The exit code is the number
				// of agents for which the change failed, so 0 is full success, and -1 from the
				// controller becomes -92.
				int returnCode = server.changeRunningClusterJobNumberOfSimulatedUsers(regId, Stdlib.getSaveTimeStamp(), nbrOfSimulatedUsers, startupTimeMillis);

				if (returnCode == -1) doExit(-92);

				// success is indicated by exit status zero
				// a positive number indicates the number of exec agents for which the change of number of users has failed
				
				doExit(returnCode);
			}
			catch (IOException e)
			{
				doExit(ERR_STAT_NO_LOCAL_JOB_CONTROLLER_PROCESS);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// set real time grid simulated users to suspend or not suspended state
		
		if (command.equalsIgnoreCase("setClusterJobSuspend"))
		{
			if (args.length < 4) doExit(ERR_REQUIRED_ARGUMENT_MISSING);

			int startupTimeMillis = -1;
			if (args.length >= 5)
				startupTimeMillis = Integer.valueOf(args[4]).intValue();
			
			// get the 3rd argument (the suspend flag: "true" or "false") 
			
			boolean suspend = args[3].equalsIgnoreCase("true");
			if ((suspend == false) && !args[3].equalsIgnoreCase("false"))
				doExit(ERR_INVALID_ARGUMENT_VALUE);

			// create a NetCmdServer object
			
			JobControllerNetCmd server = new JobControllerNetCmd();

			// get the 2nd argument (the id of the cluster job)
			
			int regId = Integer.valueOf(args[2]).intValue();
			
			try
			{
				// get the current cluster job state
				
				int clusterJobState = server.getClusterJobStatus(regId).getStatus();

				// only jobs with state 'running' may changed
				if (clusterJobState != 3)
					doExit(ERR_WRONG_JOB_STATE);
				
				int returnCode = server.setRunningClusterJobSuspend(regId, Stdlib.getSaveTimeStamp(), suspend, startupTimeMillis);

				if (returnCode == -1) doExit(-92);
				
				doExit(returnCode);
			}
			catch (IOException e)
			{
				doExit(ERR_STAT_NO_LOCAL_JOB_CONTROLLER_PROCESS);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// get real time grid simulated users state: suspended or not
		
		if (command.equalsIgnoreCase("isClusterJobSuspend"))
		{
			if (args.length < 3) doExit(ERR_REQUIRED_ARGUMENT_MISSING);

			// create a NetCmdServer object
			
			JobControllerNetCmd server = new JobControllerNetCmd();

			// get the 2nd argument (the id of the cluster job)
			
			int regId = Integer.valueOf(args[2]).intValue();
			
			try
			{
				// get the current cluster job state
				
				int clusterJobState = server.getClusterJobStatus(regId).getStatus();

				// only jobs with state 'running' may be queried
				if (clusterJobState != 3)
					doExit(ERR_WRONG_JOB_STATE);
				
				// The exit code is the number of members whose jobs are not suspended, as in help
				// note (10), so 0 means all are suspended.
				int returnCode = server.getRunningClusterJobSuspend(regId);

				if (returnCode == -1) doExit(-92);
				
				doExit(returnCode);
			}
			catch (IOException e)
			{
				doExit(ERR_STAT_NO_LOCAL_JOB_CONTROLLER_PROCESS);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// change the real time config parameter max test duration
		
		if (command.equalsIgnoreCase("changeClusterJobTestDuration"))
		{
			if (args.length < 4) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// create a NetCmdServer object
			
			JobControllerNetCmd server = new JobControllerNetCmd();

			// get the 2nd argument (the id of the cluster job)
			
			int clusterJobId = Integer.valueOf(args[2]).intValue();
			
			int deltaDurationSeconds = Integer.valueOf(args[3]).intValue();
			
			try
			{
				// get the current cluster job state
				
				int clusterJobState = server.getClusterJobStatus(clusterJobId).getStatus();
				
				// only jobs with state 'running' may changed
				if (clusterJobState != 3)
					doExit(ERR_WRONG_JOB_STATE);
				
				int returnCode = server.changeRunningClusterJobPlannedTestDuration(clusterJobId, Stdlib.getSaveTimeStamp(), deltaDurationSeconds);

				if (returnCode == -1) doExit(-92);
				
				doExit(returnCode);
			}
			catch (IOException e)
			{
				doExit(ERR_STAT_NO_LOCAL_JOB_CONTROLLER_PROCESS);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// get the real time user input fields
		
		if (command.equalsIgnoreCase("getClusterJobRealTimeUserInputFields"))
		{
			if (args.length < 3) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// create a NetCmdServer object
			
			JobControllerNetCmd server = new JobControllerNetCmd();

			// get the 2nd argument (the id of the cluster job)
			
			int clusterJobId = Integer.valueOf(args[2]).intValue();
			
			try
			{
				// get the current cluster job state
				
				int clusterJobState = server.getClusterJobStatus(clusterJobId).getStatus();

				// only jobs with state 'running' may be queried
				if (clusterJobState != 3)
					doExit(ERR_WRONG_JOB_STATE);
				
				ArrayList returnList = server.getRunningClusterJobRealTimeUserInputFields(clusterJobId);

				if (returnList != null)
				{
					XStream xs = new XStream();
					xs.alias("realTimeUserInputField", Class.forName("syteto.utils.RealTimeUserInputField"));
					
					OutputStreamWriter writer = new OutputStreamWriter(System.out, "UTF-8"); 
					writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
					xs.toXML(returnList, writer);
					writer.flush();
					
					doExit(STATUS_SUCCESS);
				}
				else
					doExit(ERR_STATUS_FAILED);
			}
			catch (IOException e)
			{
				doExit(ERR_STAT_NO_LOCAL_JOB_CONTROLLER_PROCESS);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// abort a cluster job
		
		if (command.equalsIgnoreCase("abortClusterJob"))
		{
			if (args.length < 3) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// create a NetCmdServer object
			
			JobControllerNetCmd server = new JobControllerNetCmd();

			// get the 2nd argument (the id of the cluster job)
			
			int clusterJobId = Integer.valueOf(args[2]).intValue();
			
			try
			{
				// get the current cluster job state
				
				int clusterJobState = server.getClusterJobStatus(clusterJobId).getStatus();

				// only jobs with state 'running' may be aborted
				if (clusterJobState != 3)
					doExit(ERR_WRONG_JOB_STATE);
				
				int returnCode = server.abortClusterJob(clusterJobId, Stdlib.getSaveTimeStamp());

				if (returnCode == 0)
					doExit(STATUS_SUCCESS);
				else
					doExit(ERR_PROCEDURE_PARTIALLY_FAILED);
			}
			catch (IOException e)
			{
				doExit(ERR_STAT_NO_LOCAL_JOB_CONTROLLER_PROCESS);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
					
		// -----------------------------------------------------------------------------------
		// wait for cluster job completion
		
		if (command.equalsIgnoreCase("waitForClusterJobCompletion"))
		{
			if (args.length < 3) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get all cluster job ids
			
			Vector jobIdList = new Vector();
			for (int i=2; i<args.length; i++)
				jobIdList.addElement(new Integer(args[i]));
			
			boolean jobCompleted[] = new boolean[jobIdList.size()];
			for (int i=0; i<jobIdList.size(); i++) jobCompleted[i] = false;
			
			// create a NetCmdServer object
			
			JobControllerNetCmd server = new JobControllerNetCmd();

			try
			{
				// There is no timeout. The job list is refreshed and every id is checked every 10
				// seconds. A job still in state 1 (defined) ends the wait with -91, and a job
				// stays marked once it has been seen in state 5.
				while (true)
				{
					// first update the cluster jobs list

					server.getClusterJobsList(-1L);
				
					for (int i=0; i<jobIdList.size(); i++)
					{
						int jobStatus = server.getClusterJobStatus(((Integer)jobIdList.elementAt(i)).intValue()).getStatus();
						
						// a cluster job that is still only defined is never completed
						if (jobStatus == 1)
							doExit(ERR_WRONG_JOB_STATE);
						
						if (jobStatus == 5)
							jobCompleted[i] = true;
					}
					
					boolean allJobsCompleted = true;
					for (int i=0; i<jobIdList.size(); i++)
						if (jobCompleted[i] == false) allJobsCompleted = false;
					
					if (allJobsCompleted) break;
					
					Thread.currentThread().sleep(10000);
				}
			}
			catch (IOException e)
			{
				doExit(ERR_STAT_NO_LOCAL_JOB_CONTROLLER_PROCESS);
			}
			
			doExit(STATUS_SUCCESS);
		}
			
		// -----------------------------------------------------------------------------------
		// acquire the result file of a cluster job file from all the exec agent processes to the local file system

		if (command.equalsIgnoreCase("acquireClusterJobResultFile"))
		{
			if (args.length < 4) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// file name must have correct extension
			if (args[3].endsWith(".prxres") == false)
				doExit(ERR_INVALID_FILE_EXTENSION);
			
			// optional arguments
			
			boolean appendExecAgentResults = false;
			// "-appendExecAgentResults" is only recognised as the fifth argument. When it is
			// absent, true is passed as the second aggregation argument.
			if (args.length >= 5)
			{
				if (args[4].equalsIgnoreCase("-appendExecAgentResults"))
					appendExecAgentResults = true;
			}
			
			// create a NetCmdServer object
			
			JobControllerNetCmd server = new JobControllerNetCmd();

			// get the 2nd argument (the id of the cluster job)
			
			int regId = Integer.valueOf(args[2]).intValue();

			try
			{
				// first update the cluster jobs list

				server.getClusterJobsList(-1L);
				
				// test the job state
				
				if (server.getClusterJobStatus(regId).getStatus() != 5)
					doExit(ERR_WRONG_JOB_STATE);

				// aggregate the performance data of all exec agent jobs
				
				server.doJobPerformanceDataAggregate(regId, appendExecAgentResults==false);
				
				// get the directory lookup for the remote directory

				ClusterJobFileItem list[] = server.getJobDirectoryLookup(regId);

				// Only a completed cluster job (state 5) is aggregated. The first ".prxres" file
				// in the listing is fetched, and if none is found the run exits with -89.
				for (int i=0; i<list.length; i++)
				{
					if (list[i].getFileName().endsWith(".prxres"))
					{
						// transmit the merged server side file content to a byte array
						
						byte data[] = server.acquireJobFile(regId,
						                                    1,
						                                    -1L,
						                                    list[i].getFileName());
						
						// write the incoming byte array to a file in the local filesystem
						
						writeBinaryFile(args[3], data);
						
						doExit(STATUS_SUCCESS);
					}
				}
				
				doExit(ERR_NO_JOB_OUTPUT_FILE);
			}
			catch (IOException e)
			{
				doExit(ERR_STAT_NO_LOCAL_JOB_CONTROLLER_PROCESS);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// combine files of all exec agents which match a pattern
		
		if (command.equalsIgnoreCase("combineClusterFile"))
		{
			if (args.length < 5) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the cluster item from the arguments

			String clusterName = args[1];
			getClusterData(serviceClient, clusterName);			
			
			// check on invalid result file name
			
			String doNotUseFor_fileNamePattern[] = { "..",   // moving backwards in the directory tree
                                                     "/",
                                                     "\\",
                                                     ":",    // Win file device selections
                                                     "~", "^", "*", "$", "@", "\"", "'", "%", "`", "?", "&", "!", // various special characters, not allowed in file names
			                                       };

		    // Only the result file name is checked against these characters. The file pattern in
		    // the argument before it is passed on as given.
		    for (int i=0; i<doNotUseFor_fileNamePattern.length; i++)
		    	if (args[4].indexOf(doNotUseFor_fileNamePattern[i]) != -1)
		    		doExit(ERR_PROCEDURE_FAILED);
			    	
			// create a NetCmdServer object
			
			JobControllerNetCmd server = new JobControllerNetCmd();

			// get the 2nd argument (the id of the cluster job)
			
			int regId = Integer.valueOf(args[2]).intValue();

			try
			{
				// Any negative result from the controller exits with -85.
				if (server.getCombinedClusterFile(regId, args[3], args[4]) < 0)
					doExit(ERR_PROCEDURE_FAILED);
				else
					doExit(STATUS_SUCCESS);
			}
			catch (IOException e)
			{
				doExit(ERR_STAT_NO_LOCAL_JOB_CONTROLLER_PROCESS);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// download any file from the cluster job directory
		
		if (command.equalsIgnoreCase("downloadClusterJobFile"))
		{
			if (args.length < 4) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the cluster item from the arguments

			String clusterName = args[1];
			getClusterData(serviceClient, clusterName);			
			
			// check on invalid remote file name
			
			String doNotUseFor_fileNamePattern[] = { "..",   // moving backwards in the directory tree
                                                     "/",
                                                     "\\",
                                                     ":",    // Win file device selections
                                                     "~", "^", "*", "$", "@", "\"", "'", "%", "`", "?", "&", "!", // various special characters, not allowed in file names
			                                       };

		    for (int i=0; i<doNotUseFor_fileNamePattern.length; i++)
		    	if (args[3].indexOf(doNotUseFor_fileNamePattern[i]) != -1)
		    		doExit(ERR_PROCEDURE_FAILED);
			    	
			// create a NetCmdServer object
			
			JobControllerNetCmd server = new JobControllerNetCmd();

			// get the 2nd argument (the id of the cluster job)
			
			int regId = Integer.valueOf(args[2]).intValue();

			try
			{
				byte data[] = server.getClusterJobFile(regId, args[3]);
				
				if (data == null) doExit(ERR_PROCEDURE_FAILED);
				
				// Without a fifth argument the local file takes the remote name, in the current
				// working directory.
				String localFileName = args[3];
				if (args.length >= 5) localFileName = args[4];
				
				// write the file to the local disk
				
				BufferedOutputStream out = null;
				try
				{
					out = new BufferedOutputStream(new FileOutputStream(localFileName));
					out.write(data, 0, data.length);
					out.close();
					doExit(STATUS_SUCCESS);
				}
				catch (Exception e2)
				{
					if (out != null)
						try { out.close(); } catch (Exception e3) {}
					doExit(ERR_WRITE_FILE);
				}
			}
			catch (IOException e)
			{
				doExit(ERR_STAT_NO_LOCAL_JOB_CONTROLLER_PROCESS);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// get the number of active cluster members of a cluster job
		
		if (command.equalsIgnoreCase("getClusterJobExecAgentCount"))
		{
			if (args.length < 3) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// create a NetCmdServer object
			
			JobControllerNetCmd server = new JobControllerNetCmd();

			// get the 2nd argument (the id of the cluster job)
			
			int regId = Integer.valueOf(args[2]).intValue();

			try
			{
				ExecAgentClusterDataMember members[] = server.getClusterData(regId).getMembers();
				// Only members with more than 0 concurrent users count. The exit code is that
				// count, as in help note (3).
				int nbrOfActiveExecAgentJobIds = 0;
				for (int i=0; i<members.length; i++)
					if (members[i].getConcurrentUsers() > 0)
						nbrOfActiveExecAgentJobIds++;
				
				doExit(nbrOfActiveExecAgentJobIds);
			}
			catch (IOException e)
			{
				doExit(ERR_STAT_NO_LOCAL_JOB_CONTROLLER_PROCESS);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// get an exec agent name from the job list
		
		if (command.equalsIgnoreCase("getClusterJobExecAgentName"))
		{
			if (args.length < 4) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// handle an optional -outfile argument

			String outputFileName = null;
			if ((args.length >= 6) && args[4].equalsIgnoreCase("-outfile"))
			{
				outputFileName = args[5];
			}

			if (outputFileName != null)
			{
				// remove the file if it exists to create an empty file
				File outputFile = new File(outputFileName);
				try { outputFile.delete(); } catch (Exception e) {}
			}
			
			// create a NetCmdServer object
			
			JobControllerNetCmd server = new JobControllerNetCmd();

			// get the 2nd argument (the id of the cluster job)
			
			int regId = Integer.valueOf(args[2]).intValue();
			
			try
			{
				ExecAgentClusterDataMember members[] = server.getClusterData(regId).getMembers();
				Vector activeExecAgentJobIds = new Vector();
				for (int i=0; i<members.length; i++)
					if (members[i].getConcurrentUsers() > 0)
						activeExecAgentJobIds.addElement(members[i]);
				
				
				// Member numbers start at 1 and count active members only. Example: members with
				// users [10, 0, 5] make member 2 the third member. A number outside the range
				// exits with -1.
				int index = Integer.valueOf(args[3]).intValue() - 1; // subtract 1 because the member numbers start at value 1
				if ((index < 0) || (index >= activeExecAgentJobIds.size())) doExit(ERR_STATUS_FAILED);
				long execAgentId = ((ExecAgentClusterDataMember) activeExecAgentJobIds.elementAt(index)).getExecAgentId();
				
				// get exec agent list
				ExecAgentConnectDataItem list[] = server.getExecAgentList(regId).getDataItemList();
				
				for (int i=0; i<list.length; i++)
					if (list[i].getId() == execAgentId)
					{
				        if (outputFileName == null)
				        {
					        System.out.println(list[i].getDescription()); // this writes the string in the first line, and always with a newline character
					        doExit(STATUS_SUCCESS);
				        }
				        
				        PrintWriter out = null;
				        try
				        {
				            out = new PrintWriter(new FileWriter(outputFileName));
				            out.print(list[i].getDescription());
				            out.close();
				        }
				        catch (Exception e2)
				        {
				            if (out != null)
				                try { out.close(); } catch (Exception e3) {}
				            doExit(ERR_WRITE_FILE);
				        }
				        
				        doExit(STATUS_SUCCESS);
					}
				
				doExit(ERR_STATUS_FAILED);
			}
			catch (IOException e)
			{
				doExit(ERR_STAT_NO_LOCAL_JOB_CONTROLLER_PROCESS);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// get an execution agent job id for a cluster member
		
		if (command.equalsIgnoreCase("getClusterJobExecAgentJobId"))
		{
			if (args.length < 4) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// create a NetCmdServer object
			
			JobControllerNetCmd server = new JobControllerNetCmd();

			// get the 2nd argument (the id of the cluster job)
			
			int regId = Integer.valueOf(args[2]).intValue();

			try
			{
				ExecAgentClusterDataMember members[] = server.getClusterData(regId).getMembers();
				Vector activeExecAgentJobIds = new Vector();
				for (int i=0; i<members.length; i++)
					if (members[i].getConcurrentUsers() > 0)
						activeExecAgentJobIds.addElement(members[i]);
				
				
				int index = Integer.valueOf(args[3]).intValue() - 1; // subtract 1 because the member numbers start at value 1
				if ((index < 0) || (index >= activeExecAgentJobIds.size())) doExit(ERR_STATUS_FAILED);
				long execAgentId = ((ExecAgentClusterDataMember) activeExecAgentJobIds.elementAt(index)).getExecAgentId();
				
				// The exit code is the agent's job id for that member.
				int execAgentJobId = server.getExecAgentJobId(regId, execAgentId);
				
				doExit(execAgentJobId);
			}
			catch (IOException e)
			{
				doExit(ERR_STAT_NO_LOCAL_JOB_CONTROLLER_PROCESS);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}

		// -----------------------------------------------------------------------------------
		// delete a cluster job and all exec agent jobs and all job files
		
		if (command.equalsIgnoreCase("deleteClusterJob"))
		{
			if (args.length < 3) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
						
			// create a NetCmdServer object
			
			JobControllerNetCmd server = new JobControllerNetCmd();

			// get the 2nd argument (the id of the cluster job)
			
			int regId = Integer.valueOf(args[2]).intValue();

			try
			{
				// first update the cluster jobs list

				server.getClusterJobsList(-1L);
				
				// test the job state
				
				if (server.getClusterJobStatus(regId).getStatus() == 3)
					doExit(ERR_WRONG_JOB_STATE);
				
				// delete job and all job files

				server.deleteClusterJob(regId);
				
				doExit(STATUS_SUCCESS);
			}
			catch (IOException e)
			{
				doExit(ERR_STAT_NO_LOCAL_JOB_CONTROLLER_PROCESS);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// delete all cluster jobs, all exec agent jobs and all job files
		
		if (command.equalsIgnoreCase("deleteAllClusterJobs"))
		{
			if (args.length < 2) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the cluster item from the arguments

			String clusterName = args[1];
			getClusterData(serviceClient, clusterName);

			// create a NetCmdServer object
			
			JobControllerNetCmd server = new JobControllerNetCmd();
			
			try
			{
				// first update the cluster jobs list

				server.getClusterJobsList(-1L);
				
				// The list is fetched twice, and only the second result is used.
				ClusterJobListItem list[] = server.getClusterJobsList(-1L);
				
				// The cluster name must match exactly, case included. Running jobs (state 3) are
				// skipped, and the exit code is 0 whatever the deletions return.
				for (int i=0;i<list.length; i++)
					if (list[i].getClusterName().compareTo(clusterName) == 0)
					{
						int clusterJobId = list[i].getClusterJobId();
						
						// test the job state
						
						if (server.getClusterJobStatus(clusterJobId).getStatus() != 3)
							server.deleteClusterJob(clusterJobId);
					}
				
				doExit(STATUS_SUCCESS);
			}
			catch (IOException e)
			{
				doExit(ERR_STAT_NO_LOCAL_JOB_CONTROLLER_PROCESS);
			}
			
			doExit(ERR_INTERNAL); // this code is never used
		}
		
		// -----------------------------------------------------------------------------------
		// get cluster job list
		
		if (command.equalsIgnoreCase("getClusterJobList"))
		{
			if (args.length < 3) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the cluster item from the arguments
			
			String clusterNameOrAllTag = args[1];
			// "-all" keeps the cluster id at -1, which asks the controller for the jobs of every
			// cluster. Any other value must name an existing cluster.
			long clusterId = -1; // in case of -all, the jobs of all clusters are listed
			if (clusterNameOrAllTag.equalsIgnoreCase("-all") == false)
			{
				ExecAgentClusterData clusterData = getClusterData(serviceClient, clusterNameOrAllTag);            
				clusterId = clusterData.getClusterId();
			}
			
			// job state must have correct value
			String jobState = args[2];
			boolean isOk = false;
			String jobStates[] =
			{
				"defined",
				"scheduled",
				"running",
				"completed",
				"unknown",
				"all"
			};
			for (int i=0; i<jobStates.length; i++)
				if (jobState.equalsIgnoreCase(jobStates[i])) { isOk = true; break; }
			if (isOk == false) doExit(ERR_INVALID_ARGUMENT_VALUE);
			
			// handle argument '-verbose'
			boolean verbose = false;
			if (args.length >= 3)
			{
				for (int i=3; i<args.length; i++)
				{
					if (args[i].equalsIgnoreCase("-verbose"))
					{
						verbose = true;
						continue;
					}

					// handle an optional -outfile argument
					
					if (args[i].equalsIgnoreCase("-outfile"))
					{
						if (i < args.length-1)
						{
							i++;
							continue; // just continue useing available argument
						}
						else
							doExit(ERR_ARGUMENT_VALUE_MISSING);
					}

					doExit(ERR_INVALID_ARGUMENT);
				}
			}
			
			// read the argument value of '-outfile'

			String outputFileName = null;
			if (args.length >= 3)
				for (int i=3; i<args.length; i++)
				{
					if (args[i].equalsIgnoreCase("-outfile"))
						if (i < (args.length - 1))
							outputFileName = args[i+1];
				}

			// prepare the print writer to a file
	
			PrintWriter fileOut = null;
			if (outputFileName != null)
			{
				File f = new File(outputFileName);
				if (f.exists() && f.isDirectory()) doExit(ERR_WRITE_FILE);
				if (f.exists()) f.delete();
				
				try
				{
					fileOut = new PrintWriter(new FileWriter(outputFileName));
				}
				catch (Exception e)
				{
					doExit(ERR_WRITE_FILE);
				}
			}
			
			// create a NetCmdClusterServer object
			
			JobControllerNetCmd clusterServer = new JobControllerNetCmd();
			
			ClusterJobListItem clusterJobList[] = null;
			
			try
			{
				// get the cluster job list and sort it by job id
				
				clusterJobList = clusterServer.getClusterJobsList(clusterId);
				// The list is sorted in reverse cluster job id order before filtering and
				// printing.
				ClusterJobListItem.sortReverseByClusterJobId(clusterJobList);
			}
			catch (IOException e)
			{
				if (fileOut != null)
					try { fileOut.close(); } catch (Exception e1) {}
				
				doExit(ERR_STAT_NO_LOCAL_JOB_CONTROLLER_PROCESS);
			}
			
			for (int i=0; i<clusterJobList.length; i++)
			{				
				int currentJobState = clusterJobList[i].getClusterJobStatus().getStatus();

				// before the schedule time has been reached, the status of this job is 'defined', afterwards it is 'running'
				boolean scheduled = false;
				// States 1 and 2 both count as "defined", or as "scheduled" once a schedule time
				// other than -1 is set.
				if ((currentJobState == 1) ||
				    (currentJobState == 2))
				{
					scheduled = (clusterJobList[i].getClusterJobInputFile().getScheduleTime() != -1);
				}
				
				boolean print = false;					
				String jobStateText = "";
				
				switch (currentJobState)
				{
					case -1:
	   					jobStateText = "unknown";
	   					if (jobState.equalsIgnoreCase(jobStateText)) print = true;
	   					break;
					case 1:
					case 2:
                        if (scheduled == false)
						{
		   					jobStateText = "defined";
		   					if (jobState.equalsIgnoreCase(jobStateText)) print = true;
						}
						else
						{
		   					jobStateText = "scheduled";
		   					if (jobState.equalsIgnoreCase(jobStateText)) print = true;
						}
	   					break;
					case 3:
	   					jobStateText = "running";
	   					if (jobState.equalsIgnoreCase(jobStateText)) print = true;
	   					break;
					case 5:
	   					jobStateText = "completed";
	   					if (jobState.equalsIgnoreCase(jobStateText)) print = true;
	   					break;
	   				default:
						if (fileOut != null)
							try { fileOut.close(); } catch (Exception e1) {}
	   					doExit(ERR_INTERNAL);
	   			}
				if (jobState.equalsIgnoreCase("all")) print = true;
				
				if (print)
				{
			   		// output: jobId
					
		   			String printLine = "" + clusterJobList[i].getClusterJobId();

		   			if (verbose)
		   			{
		   				// output: ;jobStateText
		   				
		   				printLine += ";" + jobStateText;
		   				
		   				// -------------------------------------------------------------------------------------
		   				
		   				// output: ;job start time in the 'right' local time

		   				long jobStartTimeLocalTime = clusterJobList[i].getClusterJobStatus().getTimestamp();
		   				
		   				if (scheduled) 
		   				{
		   					// set the schedule time relative to a local timestamp
		   					long secondsToStartTime = clusterJobList[i].getClusterJobInputFile().getScheduleTime() - System.currentTimeMillis();
		   					// The two clock reads cancel out, so the printed time is the stored
		   					// schedule time, give or take the few milliseconds between the two
		   					// calls.
		   					jobStartTimeLocalTime = System.currentTimeMillis() + secondsToStartTime;
		   				}
		   				
		   				printLine += ";" + jobStartTimeLocalTime;
		   				
		   				// -------------------------------------------------------------------------------------
		   				
		   				// output: ;load test filename load test arguments

		   				ClusterJobInputFile jobInput = clusterJobList[i].getClusterJobInputFile();
		   				printLine += ";" + jobInput.getLoadTestFilename() + " " + jobInput.getLoadTestArgs();
		   				
		   				// -------------------------------------------------------------------------------------
		   				
		   				// output: ;loaded From IP

		   				printLine += ";" + jobInput.getLoadedFromIP();
		   				
		   				// -------------------------------------------------------------------------------------
		   			}

		   			if (outputFileName == null)
						System.out.println(printLine);
					else
						try { fileOut.println(printLine); }
						catch (Exception e)
						{
							try { fileOut.close(); } catch (Exception e1) {}
							doExit(ERR_WRITE_FILE);
						}		   			
				}		   		
			}
				
			if (fileOut != null)
			{
				try { fileOut.close(); } catch (Exception e) { doExit(ERR_WRITE_FILE); }
			}
			
			doExit(STATUS_SUCCESS);
		}
		
		// -----------------------------------------------------------------------------------
		// get the exec agent names of a cluster
		
		if (command.equalsIgnoreCase("getClusterExecAgentNames"))
		{
			if (args.length < 2) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the cluster object
			
			String clusterName = args[1];
			ExecAgentClusterData clusterData = getClusterData(serviceClient, clusterName);
			
			// handle an optional -outfile argument
			
			String outputFileName = null;
			if ((args.length >= 4) && args[2].equalsIgnoreCase("-outfile"))
			{
				outputFileName = args[3];
			}
			
			if (outputFileName != null)
			{
				// remove the file if it exists to create an empty file
				File outputFile = new File(outputFileName);
				try { outputFile.delete(); } catch (Exception e) {}
			}
			
			ExecAgentClusterDataMember clusterMembers[] = clusterData.getMembers();
			// Members whose agent id is missing from the current agent list are skipped without a
			// message.
			ExecAgentConnectDataList execAgentConnectDataList = serviceClient.getExecAgentConnectDataList();
			
			if (outputFileName == null)
			{
				for (int i=0; i<clusterMembers.length; i++)
				{
					ExecAgentConnectDataItem item = execAgentConnectDataList.getDataItem(clusterMembers[i].getExecAgentId());
					if (item != null)
						System.out.println(item.getDescription());
				}
			}
			else
			{
				PrintWriter out = null;
				try
				{
					out = new PrintWriter(new FileWriter(outputFileName));
					for (int i=0; i<clusterMembers.length; i++)
					{
						ExecAgentConnectDataItem item = execAgentConnectDataList.getDataItem(clusterMembers[i].getExecAgentId());
						if (item != null)
							out.println(item.getDescription());
					}
					out.close();
				}
				catch (Exception e)
				{
					if (out != null)
						try { out.close(); } catch (Exception e1) {}
					doExit(ERR_WRITE_FILE);
				}
			}
			
			doExit(STATUS_SUCCESS);
		}
		
		// -----------------------------------------------------------------------------------
		// pingCluster and get the exec agent os type of all cluster members
		
		if (command.equalsIgnoreCase("pingCluster"))
		{
			if (args.length < 2) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the cluster members from the arguments
			
			String clusterName = args[1];
			ExecAgentClusterDataMember clusterMembers[] = getClusterData(serviceClient, clusterName).getMembers();
			ExecAgentConnectDataList execAgentConnectDataList = serviceClient.getExecAgentConnectDataList();
			
            boolean testSucceeded = true;
            
			// Members are numbered from 1 by their position in the cluster, so numbers of skipped,
			// unknown members leave gaps. Unknown members do not count as failures, and any
			// reachable failure makes the exit code -85.
			for (int i=0; i<clusterMembers.length; i++)
			{
                ExecAgentConnectDataItem item = execAgentConnectDataList.getDataItem(clusterMembers[i].getExecAgentId());
                if (item != null)
                {
        			try
        			{
        				// get and print the operating system

        				String osType = new ExecAgentNetCmd(item, outboundIpHostFile).getOsType();

        				System.out.println("cluster member " + (i+1) + ": \"" + item.getDescription() + "\" " + "(" + osType + ")");
        		    }
        			catch (IOException e)
        			{
                        System.out.println("cluster member " + (i+1) + ": \"" + item.getDescription() + "\" " + " *** error: not reachable ***");
                        testSucceeded = false;
        			}
                }
            }
			
            if (testSucceeded == false)
            	doExit(ERR_PROCEDURE_FAILED);
            
            doExit(STATUS_SUCCESS);
		}
		
		// -----------------------------------------------------------------------------------
		// execute OS command in a new process on all cluster members
		
		if (command.equalsIgnoreCase("execOsCommandCluster"))
		{
			if (args.length < 4) doExit(ERR_REQUIRED_ARGUMENT_MISSING);
			
			// get the cluster item from the arguments
			
			String clusterName = args[1];
			ExecAgentClusterDataMember clusterMembers[] = getClusterData(serviceClient, clusterName).getMembers();
            ExecAgentConnectDataList execAgentConnectDataList = serviceClient.getExecAgentConnectDataList();
            
			// get the timeout
			
			int timeoutSeconds = Integer.valueOf(args[2]).intValue();
			
			// parse the input arguments
			
				Vector cmdArgs = new Vector();
				String remoteDir = null;
				Vector setEnv = new Vector();
				String inputFileName = null;
				String outputFileName = null;
				
				// Arguments are parsed as for execOsCommand but without "-debug". "-debug" is
				// therefore passed to the remote command as an ordinary argument.
				for (int i=3; i<args.length;)
				{
					if (args[i].compareTo("-remdir") == 0)
					{
						i++;
						if (i < args.length)
						{
							remoteDir = args[i];
							i++;
						}
						continue;
					}
					if (args[i].compareTo("-infile") == 0)
					{
						i++;
						if (i < args.length)
						{
							inputFileName = args[i];
							i++;
						}
						continue;
					}
					if (args[i].compareTo("-outfile") == 0)
					{
						i++;
						if (i < args.length)
						{
							outputFileName = args[i];
							i++;
						}
						continue;
					}
					if (args[i].compareTo("-setosenv") == 0)
					{
						i++;
						if (i < args.length)
						{
							setEnv.addElement(args[i]);
							i++;
						}
						continue;
					}
					cmdArgs.addElement(args[i]);
					i++;
				}
				String osArgs[] = new String[cmdArgs.size()];
				for (int i=0; i<cmdArgs.size(); i++)
					osArgs[i] = (String) cmdArgs.elementAt(i);
			
			// read the input file
            
			byte inputData[] = null;
			if (inputFileName != null)
			{
				File inputFile = new File(inputFileName);
				if (!inputFile.exists() || !inputFile.canRead()) doExit(ERR_FILE_NOT_FOUND);
				
				inputData = new byte[(int) inputFile.length()];
				
				BufferedInputStream input = new BufferedInputStream(new FileInputStream(inputFile));
				
				int offset = 0;
				while (true)
				{
					int bytesRead = input.read(inputData, offset, inputData.length-offset);
					if (bytesRead == -1) break;
					
					offset += bytesRead;
					
					if (offset == inputData.length) break;
				}
				
				input.close();
				
				if (offset != inputData.length)
					throw new RuntimeException("*** internal error reading input file " + inputFileName + ", offset = " + offset + " <> file size " + inputData.length + " ***");
			}
			
			// prepare the print writer to a file
			
			PrintWriter fileOut = null;
			if (outputFileName != null)
			{
				// remove the file if it exists to create an empty file
				File outputFile = new File(outputFileName);
				try { outputFile.delete(); } catch (Exception e) {}
				
				try
				{
					fileOut = new PrintWriter(new FileWriter(outputFileName));
				}
				catch (Exception e)
				{
					doExit(ERR_WRITE_FILE);
				}
			}
			
            // loop the exec agents of the cluster
            
			boolean testSucceeded = true;
			
			// Every member gets its own request built from the same arguments and input data. The
			// members run one after another.
			for (int i=0; i<clusterMembers.length; i++)
			{
			    // Each member's block is preceded by an empty line in the output.
			    if (outputFileName == null)
                    System.out.println("");
			    else
                    try { fileOut.println(""); }
                    catch (Exception e)
                    {
                        try { fileOut.close(); } catch (Exception e1) {}
                        doExit(ERR_WRITE_FILE);
                    }
			    
                ExecAgentConnectDataItem item = execAgentConnectDataList.getDataItem(clusterMembers[i].getExecAgentId());
                if (item != null)
                {
			        ExecAgentOsCommandData response = null;
			    
        			try
        			{
                        ExecAgentOsCommandData request = new ExecAgentOsCommandData(osArgs, setEnv, timeoutSeconds);

                        if (remoteDir != null) request.setOsCommandDefaultDirectory(remoteDir);
                        if (inputData != null) request.setInputStreamData(inputData);                                           
                        
            			// execute the os command on the exec agent
            			response = new ExecAgentNetCmd(item, outboundIpHostFile).executeOsCommand(request);
        		    }
        			catch (IOException e)
        			{
                        if (outputFileName == null)
                            System.out.println("cluster member " + (i+1) + ": \"" + item.getDescription() + "\" " + " *** error: not reachable ***");
                        else
                            try { fileOut.println("cluster member " + (i+1) + ": \"" + item.getDescription() + "\" " + " *** error: not reachable ***"); }
                            catch (Exception e1)
                            {
                                try { fileOut.close(); } catch (Exception e2) {}
                                doExit(ERR_WRITE_FILE);
                            }
                        
                        testSucceeded = false;
                        continue;
        			}
        			
        			// the remote start of the os command has failed
        			if ((response.getOsCommandState() == 1) ||
        			    (response.getOsCommandState() == 2))
        			{
        			    if (outputFileName == null)
        			        System.out.println("cluster member " + (i+1) + ": \"" + item.getDescription() + "\" " + " *** error: remote execution failed ***");
        			    else
                            try { fileOut.println("cluster member " + (i+1) + ": \"" + item.getDescription() + "\" " + " *** error: remote execution failed ***"); }
                            catch (Exception e)
                            {
                                try { fileOut.close(); } catch (Exception e1) {}
                                doExit(ERR_WRITE_FILE);
                            }
        			    
                        testSucceeded = false;
        				continue;
        			}
        			
        			// the os command has timed out
        			if (response.getOsCommandState() == 4)
        			{
        				if (outputFileName == null)
        				    System.out.println("cluster member " + (i+1) + ": \"" + item.getDescription() + "\" " + " *** error: timeout expired ***");
        				else
        					try { fileOut.println("cluster member " + (i+1) + ": \"" + item.getDescription() + "\" " + " *** error: timeout expired ***"); }
                            catch (Exception e)
                            {
                                try { fileOut.close(); } catch (Exception e1) {}
                                doExit(ERR_WRITE_FILE);
                            }
        				
                        testSucceeded = false;
        				continue;
        			}
        			
        			// The exit value and output are only printed when output data was returned. A
        			// command without output leaves only the blank line for that member.
        			if (response.getOutputStreamData() != null)
                    {
                        if (outputFileName == null)
                        {
                            System.out.println("cluster member " + (i+1) + ": \"" + item.getDescription() + "\" " + " command exit value = " + response.getExitValue());
        				    System.out.println(new String(response.getOutputStreamData()));
                        }
                        else
                            try
                            {
                            	fileOut.println("cluster member " + (i+1) + ": \"" + item.getDescription() + "\" " + " command exit value = " + response.getExitValue());
                            	fileOut.println(new String(response.getOutputStreamData()));
                            }
                            catch (Exception e)
                            {
                                try { fileOut.close(); } catch (Exception e1) {}
                                doExit(ERR_WRITE_FILE);
                            }
                    }
                }
            }

			if (outputFileName != null)
            {
                try { fileOut.close(); } catch (Exception e) { doExit(ERR_WRITE_FILE); }
            }

			// Any unreachable member, failed start or timeout makes the exit code -85. Remote exit
			// values never affect it.
			if (testSucceeded == false)
					doExit(ERR_PROCEDURE_FAILED);
			
			doExit(STATUS_SUCCESS);
		}
		
		// -----------------------------------------------------------------------------------
		// print help
		
		if (command.equalsIgnoreCase("help"))
		{
			// After the text is printed this branch does not exit, so the run continues to the
			// closing doExit(-102), the same as an unknown command.
			System.out.println("");
			System.out.println("Proxy Sniffer Job Utility");
			System.out.println("-------------------------");
			System.out.println("");
			System.out.println("Supported Commands:");
			System.out.println("");
			System.out.println("transmitJob  (1)                     <exec agent name> [-pmaTemplate <template name>] <load test> <load test arguments>");
			System.out.println("setJobScheduleTime                   <exec agent name> <job id> <number of seconds in future>");
			System.out.println("startJob                             <exec agent name> <job id>");
			System.out.println("addRealTimeComment                   <exec agent name> <job id> <comment>");
			System.out.println("getJobExecutorsAnnotation            <exec agent name> <job id> [-outfile < file name>]");
			System.out.println("setJobExecutorsAnnotation            <exec agent name> <job id> <text>");
			System.out.println("getJobJavaSystemProperties           <exec agent name> <job id> <key select pattern> [-outfile < file name>]");
			System.out.println("setJobJavaSystemProperties           <exec agent name> <job id> <key 1=value 1> [.. <key n=value n>]");
			System.out.println("getJobState  (2)                     <exec agent name> <job id>");
			System.out.println("getJobRealTimeData                   <exec agent name> <job id> [-detailed]");
			System.out.println("changeJobNumSimulatedUser  (7)       <exec agent name> <job id> <delta number> [<startup delay ms>]");
			System.out.println("setJobSuspend                        <exec agent name> <job id> <\"false\"|\"true\"> [<startup delay ms>]");
			System.out.println("isJobSuspend  (8)                    <exec agent name> <job id>");
			System.out.println("changeJobTestDuration                <exec agent name> <job id> <delta seconds>");
			System.out.println("getJobRealTimeUserInputFields        <exec agent name> <job id>");
			System.out.println("abortJob                             <exec agent name> <job id>");
			System.out.println("waitForJobCompletion                 <exec agent name> <job id 1> [.. <job id n>]   ");
			System.out.println("acquireJobResultFile                 <exec agent name> <job id> <result file name>");
			System.out.println("acquireJobOutputFile                 <exec agent name> <job id> <output file name>");
			System.out.println("acquireJobErrorFile                  <exec agent name> <job id> <error file name>");
			System.out.println("downloadJobFile                      <exec agent name> <job id> <remote file name> [<local file name>]");
			System.out.println("deleteJob                            <exec agent name> <job id>");
			System.out.println("deleteAllJobs                        <exec agent name>");
			System.out.println("getJobList  (6)                      <exec agent name> <job state> [-verbose] [-outfile < file name>]");
			System.out.println("");
			System.out.println("transmitClusterJob  (1)              <cluster name> [-pmaTemplate <template name>] <load test> <load test arguments>");
			System.out.println("setClusterJobScheduleTime            <cluster name> <cluster job id> <number of seconds in future> [-split <input file> <line comment tag>]");
			System.out.println("startClusterJob                      <cluster name> <cluster job id> [-split <input file> <line comment tag>]");
			System.out.println("getClusterJobStartStatistics         <cluster name> <cluster job id> [-outfile < file name>]");
			System.out.println("addClusterRealTimeComment            <cluster name> <cluster job id> <comment>");
			System.out.println("getClusterJobExecutorsAnnotation     <cluster name> <cluster job id> [-outfile < file name>]");
			System.out.println("setClusterJobExecutorsAnnotation     <cluster name> <cluster job id> <text>");
			System.out.println("getClusterJobJavaSystemProperties    <cluster name> <cluster job id> <key select pattern> [-outfile < file name>]");
			System.out.println("setClusterJobJavaSystemProperties    <cluster name> <cluster job id> <key 1=value 1> [.. <key n=value n>]");
			System.out.println("getClusterJobState  (2)              <cluster name> <cluster job id>");
			System.out.println("getClusterJobRealTimeData            <cluster name> <cluster job id> [-detailed]");
			System.out.println("changeClusterJobNumSimulatedUser (7) <cluster name> <cluster job id> <delta number> [<startup delay ms>]");
			System.out.println("setClusterJobSuspend  (9)            <cluster name> <cluster job id> <\"false\"|\"true\"> [<startup delay ms>]");
			System.out.println("isClusterJobSuspend  (10)            <cluster name> <cluster job id>");
			System.out.println("changeClusterJobTestDuration  (11)   <cluster name> <cluster job id> <delta seconds>");
			System.out.println("getClusterJobRealTimeUserInputFields <cluster name> <cluster job id>");
			System.out.println("abortClusterJob                      <cluster name> <cluster job id>");
			System.out.println("waitForClusterJobCompletion          <cluster name> <cluster job id 1> [.. <cluster job id n>] ");
			System.out.println("acquireClusterJobResultFile          <cluster name> <cluster job id> <result file name> [-appendExecAgentResults]");
			System.out.println("combineClusterFile                   <cluster name> <cluster job id> < file pattern> <result file name>");
			System.out.println("downloadClusterJobFile               <cluster name> <cluster job id> <remote file name> [<local file name>]");
			System.out.println("getClusterJobExecAgentCount  (3)     <cluster name> <cluster job id>");
			System.out.println("getClusterJobExecAgentName           <cluster name> <cluster job id> <cluster member number> [-outfile < file name>]");
			System.out.println("getClusterJobExecAgentJobId  (1)     <cluster name> <cluster job id> <cluster member number>");
			System.out.println("deleteClusterJob                     <cluster name> <cluster job id>");
			System.out.println("deleteAllClusterJobs                 <cluster name>");
			System.out.println("getClusterJobList  (6)               (<cluster name> | \"-all\") <job state> [-verbose] [-outfile < file name>]");
			System.out.println("");
			System.out.println("getExecAgentList                     [-triggerReload] [-pingVersion] [-outfile < file name>]");
			System.out.println("pingExecAgent                        <exec agent name>");
			System.out.println("getExecAgentLog                      <exec agent name> [-outfile < file name>]");
			System.out.println("checkTcpPort                         <exec agent name> <host name | ip address> <port number> <timeout seconds> [-outfile < file name>]");
			System.out.println("checkSslPort                         <exec agent name> <host name | ip address> <port number> <timeout seconds> [-outfile < file name>]");
			System.out.println("translateDnsName                     <exec agent name> <dns name> <timeout seconds> [-outfile < file name>]");
			System.out.println("checkUrl                             <exec agent name> <url> [<url arguments>]");
			System.out.println("getExecAgentDefaultDirectory         <exec agent name> [-outfile < file name>]");
			System.out.println("getExecAgentJobsDirectory            <exec agent name> [-outfile < file name>]");
			System.out.println("getExecAgentJobDirectory             <exec agent name> <job id> [-outfile < file name>]");
			System.out.println("getDirectoryFileList                 <exec agent name> <remote directory> [-includeDirectories] [-outfile < file name>]");
			System.out.println("fileExists                           <exec agent name> <remote file | remote directory>");
			System.out.println("createDirectory (4)                  <exec agent name> <remote directory>");
			System.out.println("deleteFile    (4)                    <exec agent name> <remote file | empty remote directory>");
			System.out.println("getOsFilePathSeparator               <exec agent name> [-outfile < file name>]");
			System.out.println("uploadFile    (4)(5)                 <exec agent name> <local file> <remote file>");
			System.out.println("downloadFile  (4)(5)                 <exec agent name> <local file> <remote file>");
			System.out.println("uploadFileToJobDirectory  (4)(5)     <exec agent name> <job id> <local file> <remote file name>");
			System.out.println("downloadFileFromJobDirectory (4)(5)  <exec agent name> <job id> <local file> <remote file name>");
			System.out.println("getOsType                            <exec agent name> [-outfile < file name>]");
			System.out.println("execOsCommand (4)                    <exec agent name> <timeout seconds> <os command> [<arg 1>..<arg n>] [-remdir <remote directory>] [-setosenv <variable name>=<value>] [-infile < file name>] [-outfile < file name>] [-debug]");
			System.out.println("");
			System.out.println("getClusterList                       [-outfile < file name>]");
			System.out.println("getClusterExecAgentList              <cluster name> [-pingVersion] [-outfile < file name>]");
            System.out.println("pingCluster                          <cluster name>");
			System.out.println("getClusterExecAgentNames             <cluster name> [-outfile < file name>]");
			System.out.println("execOsCommandCluster  (4)            <cluster name> <timeout seconds> <os command> [<arg 1>..<arg n>] [-remdir <remote directory>] [-setosenv <variable name>=<value>] [-infile < file name>] [-outfile < file name>]");
			System.out.println("");
			System.out.println("sleep <seconds>");
			System.out.println("version [<exec agent name>]");
			System.out.println("zip < file 1> [,< file 2> .. ,< file n>] -out <zip-archive-file>");
			System.out.println("unzip <zip-archive-file> [-select <plain-file-name>] [-outdir <target-directory-path>] [-listonly]");
			System.out.println("importNetworkConfiguration <import file>");
			System.out.println("getApicaPMAMonitoringTemplateList [-outfile < file name>]");
			System.out.println("getGuiLicenseKey [-outfile < file name>]");
			System.out.println("getWebAdminVersion [-outfile < file name>]");
			System.out.println("getPrxJobVersion [-outfile < file name>]");
			System.out.println("");
			System.out.println("");
            System.out.println("Note 1: adding -ps before any command effects that the value of the exit code is returned as a positive number instead of a negative number (useful on UNIX-like systems)");
            System.out.println("Note 2: adding -s before any command effects to write the exit code additionally to a file named '" + STATUS_FILE_NAME + "'");
            System.out.println("Note 3: adding -sf <file-name> before any command effects to write the exit code additionally to an arbitrary file");			
            System.out.println("Note 4: adding -tz <time-zone> before any command effects to set a specific time zone");			
            System.out.println("Note 5: adding -outboundipfile < file name> to any command effects that multiple outbound TCP/IP addresses are used to communicate with the exec agents");			
			System.out.println("");
			System.out.println("---------------------------------------------------------------------------------------");
			System.out.println("");
			System.out.println("Exit Codes:");
			System.out.println("<0 = failure");
			System.out.println(" 0 = success");
			System.out.println("");
			System.out.println("(1) exit code = job id / cluster job id (>0)");
			System.out.println("(2) exit code 10 = job defined, 11 = running, 12 = completed, 13 = unknown, 14 = job scheduled");
			System.out.println("(3) exit code = the number of active cluster members (max. exec agent number)");
			System.out.println("(4) the exec agent must be started with the option \"-enableRemoteOsCommands\"");
			System.out.println("(5) max file size limited to 128 MB");
			System.out.println("(6) supported input values for job state are: \"defined\", \"scheduled\", \"running\", \"completed\", \"unknown\" - or \"all\"");
			System.out.println("(7) exit code = the number of accepted users that are pending to remove or to add");
			System.out.println("(8) exit code 1 = suspended, 0 = not suspended");
			System.out.println("(9) exit code = the number of cluster members for which a change of the state has failed. 0 = success");
			System.out.println("(10) exit code = the number of cluster members whose corresponding load test jobs are NOT suspended");
			System.out.println("(11) exit code = the number of cluster members for which a change of the test duration has failed. 0 = success");
			System.out.println("");
			System.out.println("Error Codes:");
			System.out.println("-84: procedure partially failed");
			System.out.println("-85: procedure failed");
			System.out.println("-86: timeout expired");
			System.out.println("-87: remote execution failed");
			System.out.println("-88: insufficient license on exec agent");
    		System.out.println("-89: no job output file");
			System.out.println("-90: write to file failed");
			System.out.println("-91: wrong job state");
			System.out.println("-92: invalid job id");
			System.out.println("-93: invalid extension of file name");
			System.out.println("-94: file not found");
			System.out.println("-95: exec agent not reachable");
			System.out.println("-96: invalid exec agent name");
			System.out.println("-97: invalid cluster name");
			System.out.println("-98: required argument missing");
			System.out.println("-99: no local job controller process running");
			System.out.println("-100: no local web admin process running");
			System.out.println("-101: internal error");
			System.out.println("-102: invalid command");
			System.out.println("-103: invalid argument");
			System.out.println("-104: invalid argument value");
			System.out.println("-105: argument value missing");
			System.out.println("-110: url call failed");
			System.out.println("-111: wrong http status code");
			System.out.println("-112: wrong http response header");
			System.out.println("-113: wrong response content");
			System.out.println("");
		}
		
		// -----------------------------------------------------------------------------------

		doExit(ERR_INVALID_COMMAND);
		return;

		}
		
		// -----------------------------------------------------------------------------------

		catch (Exception e)
		{
			// Exceptions that no branch maps to a code end here, for example a
			// NumberFormatException from a non-numeric id. Only the stack trace is printed, and no
			// PrxJob exit code is chosen.
			e.printStackTrace();
		}
	}

	/**
	 * checks whether a file path resolves to a location inside a base directory;
	 * a null base directory stands for the current working directory
	 */
	private static boolean isInsideDirectory(String baseDirPath, String filePath) throws IOException
	{
		// Canonical paths resolve "." and ".." segments, so a zip entry such as "../x.txt" under
		// the target "/data/out/" becomes "/data/x.txt" and fails the prefix test. A null base
		// directory is compared against the current working directory.
		String basePath = new File((baseDirPath == null) ? "." : baseDirPath).getCanonicalPath();
		// The trailing separator is needed for a correct prefix test. Without it a base
		// "/data/out" would also accept "/data/outside/x.txt", because that string starts with
		// "/data/out".
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		String path = new File(filePath).getCanonicalPath();
		// The check is a plain string prefix test on canonical paths. The base directory itself,
		// without a separator after it, never counts as inside.
		return path.startsWith(basePath);
	}

    /* Java call return status
    */
    /**
     * Starts as -101 (ERR_INTERNAL) so a Java caller sees an internal error if no exit was
     * recorded.
     */

  private ExecAgentConnectDataList getExecAgentConnectDataList(WebAdminServiceClient wAdminClient) {
    ExecAgentConnectDataList retList = null;
    try
    {
      retList = wAdminClient.getExecAgentConnectDataList();
    }
    catch (IOException ex)
    {
      doExit(ERR_STAT_NO_LOCAL_WEB_ADMIN_PROCESS);
      doExit(ERR_INTERNAL);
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
        doExit(ERR_INVALID_EXEC_AGENT_NAME);
    }
    catch (IOException e) {
      doExit(ERR_STAT_NO_LOCAL_WEB_ADMIN_PROCESS);
      doExit(ERR_INTERNAL);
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
        doExit(ERR_INTERNAL);
    }
    catch (IOException e) {
      doExit(ERR_STAT_NO_LOCAL_WEB_ADMIN_PROCESS);
      doExit(ERR_INTERNAL);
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
        doExit(ERR_INVALID_CLUSTER_NAME);
    }
    catch (IOException e) {
      doExit(ERR_STAT_NO_LOCAL_WEB_ADMIN_PROCESS);
      doExit(ERR_INTERNAL);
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
      doExit(ERR_INTERNAL);
    try {
      FileOutputStream fos = new FileOutputStream(filename);
      fos.write(content);
      fos.close();
    }
    catch (IOException ex) {
      doExit(ERR_WRITE_FILE);
      doExit(ERR_INTERNAL);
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
      doExit(ERR_FILE_NOT_FOUND);
      doExit(ERR_INTERNAL);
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
      doExit(ERR_INTERNAL);
    }
    // Ends with the same status that was written into the XML.
    doExit(status);
  }
  
  private static String exitCodeToString(int status) {
    String retValue = null;
    switch(status) {
      case STATUS_SUCCESS:
        retValue = "SUCCESS";
        break;
      case ERR_STATUS_FAILED:
        retValue = "FAILED";
        break;
      case ERR_STAT_NO_LOCAL_WEB_ADMIN_PROCESS:
        retValue = "ERR_STAT_NO_LOCAL_WEB_ADMIN_PROCESS";
        break;
      case ERR_STAT_NO_LOCAL_JOB_CONTROLLER_PROCESS:
        retValue = "ERR_STAT_NO_LOCAL_JOB_CONTROLLER_PROCESS";
        break;
      case ERR_URL_CALL_FAILED:
        retValue = "ERR_URL_CALL_FAILED";
        break;
      case ERR_WRONG_HTTP_STATUS_CODE:
        retValue = "ERR_WRONG_HTTP_STATUS_CODE";
        break;
      case ERR_WRONG_HTTP_RESPONSE_HEADER:
        retValue = "ERR_WRONG_HTTP_RESPONSE_HEADER";
        break;
      case ERR_WRONG_RESPONSE_CONTENT:
        retValue = "ERR_WRONG_RESPONSE_CONTENT";
        break;
      case ERR_INTERNAL :
        retValue = "ERR_INTERNAL";
        break;
      case ERR_INVALID_COMMAND :
        retValue = "ERR_INVALID_COMMAND";
        break;
      case ERR_INVALID_ARGUMENT :
        retValue = "ERR_INVALID_ARGUMENT";
        break;
      case ERR_INVALID_ARGUMENT_VALUE :
        retValue = "ERR_INVALID_ARGUMENT_VALUE";
        break;
      case ERR_ARGUMENT_VALUE_MISSING :
        retValue = "ERR_ARGUMENT_VALUE_MISSING";
        break;
      case ERR_REQUIRED_ARGUMENT_MISSING:
        retValue = "ERR_REQUIRED_ARGUMENT_MISSING";
        break;
      case ERR_INVALID_CLUSTER_NAME:
        retValue = "ERR_INVALID_CLUSTER_NAME";
        break;
      case ERR_INVALID_EXEC_AGENT_NAME:
        retValue = "ERR_INVALID_EXEC_AGENT_NAME";
        break;
      
      case ERR_EXEC_AGENT_NOT_REACHABLE:
        retValue = "ERR_EXEC_AGENT_NOT_REACHABLE";
        break;
      case ERR_FILE_NOT_FOUND:
        retValue = "ERR_FILE_NOT_FOUND";
        break;
      case ERR_INVALID_FILE_EXTENSION:
        retValue = "ERR_INVALID_FILE_EXTENSION";
        break;
      case ERR_INVALID_JOB_ID:
        retValue = "ERR_INVALID_JOB_ID";
        break;
      case ERR_WRONG_JOB_STATE:
        retValue = "ERR_WRONG_JOB_STATE";
        break;
      
      case ERR_WRITE_FILE:
        retValue = "ERR_WRITE_FILE";
        break;
      case ERR_NO_JOB_OUTPUT_FILE:
        retValue = "ERR_NO_JOB_OUTPUT_FILE";
        break;
      case -88:
        retValue = "ERR_INSUFFICIENT_LICENSE";
        break;
      case ERR_REMOTE_EXECUTION_FAILED:
        retValue = "ERR_REMOTE_EXECUTION_FAILED";
        break;
      case ERR_TIMEOUT_EXPIRED:
        retValue = "ERR_TIMEOUT_EXPIRED";
        break;
      case ERR_PROCEDURE_FAILED:
        retValue = "ERR_PROCEDURE_FAILED";
        break;
      case ERR_PROCEDURE_PARTIALLY_FAILED:
        retValue = "ERR_PROCEDURE_PARTIALLY_FAILED";
        break;
     
      // Any code not listed is reported as "???".
      default :
        retValue = "???";
        break;
    }
    return retValue;
  }
} // PrxJob