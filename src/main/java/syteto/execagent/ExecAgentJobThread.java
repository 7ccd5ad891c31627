/*
 * Prepares and runs one stored load test job as a separate Java process. The constructor reads the
 * job from disk, applies the agent and client licence checks, validates external resources and
 * rewrites the job arguments into an ordered list of command parts plus a child environment; it
 * throws before any launch when something is refused. run() executes on its own thread after
 * start(). It joins those parts into one command string with agent options and launches the
 * process, keeps the watchdog user counts and the service provider traffic table current, writes
 * job_<id>.status and sends alerts. The static helpers read the job directory, and
 * checkIfJobCompleted relies on that status file.
 */
package syteto.execagent;

import syteto.alert.AlertDispatcher;
import syteto.proxysniffer.Stdout;
import syteto.prxutils.ExecOsCommandNowait;
import syteto.prxutils.ExecOsCommandNowaitUnix;
import syteto.utils.AlertConfig;
import syteto.utils.LoadtestExternalLocalResourcesDataRecord;
import syteto.utils.LoadtestExternalRemoteResourcesDataRecord;
import syteto.utils.LoadtestExternalResources;
import syteto.utils.PerformanceData;
import syteto.utils.ZoneTime;
import syteto.webadmininterface.WebAdminJavaSetup;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.logging.log4j.Level;

/**
 * This class starts a new thread to run a load test job in background.
 * This thread starts another separate process to execute the OS command.
 */

public class ExecAgentJobThread extends Thread {
    /**
     * Evaluated once, at class load, from the os.name property. It decides quoting and separator
     * handling while the command is built, whereas run() reads the property again to choose the
     * process launcher.
     */
    public static boolean isWindows = System.getProperty("os.name").toLowerCase().startsWith("windows");

    /**
     * Key for every job file, through ExecAgentJob.getJobDirectory, and for the watchdog
     * registration of the job's users.
     */
    private int jobId = -1;
    /**
     * Passed to the child as -minPageBreakMillis only when greater than zero; zero or a negative
     * value leaves the option out.
     */
    private long minPageBreakMillis = 0;
    /**
     * Taken from the stored job and appended to the child command as -remotePort in every run,
     * whatever its value.
     */
    private int remotePort = -1;


    /**
     * Job data read from disk by the constructor. It supplies the arguments, user count, duration,
     * ticket id and cluster settings that both phases use.
     */
    private ExecAgentJob execAgentJob = null;
    /**
     * Client ticket used in service provider mode. It is passed as is, possibly null, to the
     * ticket manager's limit lookups; when it is null, the user limit message shows the agent's
     * own maximum.
     */
    private ExecAgentTicket serviceProviderTicket = null;

    /**
     * Sends start, periodic and end of job notifications; run() stops its transmit queues as the
     * last step after the end alerts.
     */
    private AlertDispatcher alertDispatcher = null;

    /**
     * Java command parts in launch order; an element may hold several tokens, such as "-classpath
     * <path>". run() joins them with single spaces, so they end up as one command string rather
     * than an argument array.
     */
    private Vector osCommandVector = null;
    /**
     * Full environment for the child: a copy of this process's variables plus one entry telling
     * the job how to reach this agent.
     */
    private String[] environment = null;

    /**
     * Virtual users the job declares. The value must be positive, it is checked against the
     * licensed capacity, and it is the amount registered with the watchdog while the child runs.
     */
    private int concurrentUsers = -1;

    /**
     * Set when the job arguments contain the exact token -nostdoutlog; it is handed to the process
     * launcher.
     */
    private boolean noStdoutLog = false;


    /**
     * Every licence and option check that can throw runs before localIp.dat and the job classpath
     * are written. The order is: client ticket presence and dates, loading address, local ticket
     * dates, duration, free users, client traffic, blacklist, then external resources. Command
     * assembly follows, during which -Xmx, -Xbootclasspath/p:, -Xbootclasspath/a: and -multihomed
     * are cut out of the job arguments or rewritten before the rest is passed on.
     */
    public ExecAgentJobThread( int _jobId, long _minPageBreakMillis, ExecAgentTicket _serviceProviderTicket, AlertDispatcher _alertDispatcher ) throws IOException, ExecAgentInsufficientLicenseException, ExecAgentExternalRemoteResourcesFileNotFoundException, ExecAgentUnsupportedOptionException, ExecAgentInvalidOptionException {
        jobId = _jobId;
        minPageBreakMillis = _minPageBreakMillis;

        serviceProviderTicket = _serviceProviderTicket;

        alertDispatcher = _alertDispatcher;

        // make some checks again for ticket validation (4 = service provider mode)
        if (ExecAgent.ticketManager.getLocalTicketType() == 4) {
            // In this mode, a missing client ticket or an absent or dead blacklist thread ends the
            // whole agent process with exit status 2, instead of refusing only this job.
            if (serviceProviderTicket == null) {
                Stdout.log(Level.FATAL, "exec agent stopped: exec agent in service provider mode but no client ticket available");
                System.exit(2);
            }
            if (ExecAgent.ticketBlackListThread == null) {
                Stdout.log(Level.FATAL, "exec agent stopped: blacklist thread not initialized");
                System.exit(2);
            }
            if (!ExecAgent.ticketBlackListThread.isAlive()) {
                Stdout.log(Level.FATAL, "exec agent stopped: blacklist thread not alive");
                System.exit(2);
            }
        }
        // These two client ticket checks use the same date validators as the agent's own ticket
        // below. The messages index MONTH_SHORT_STRING with the ticket month.
        if (ExecAgent.ticketManager.getLocalTicketType() == 4 && !ExecAgentTicketLoader.ticketStartDateValid(serviceProviderTicket)) {
            throw new ExecAgentInsufficientLicenseException("validity of service provider ticket not yet started - ticket start date is " + serviceProviderTicket.getTicketStartDay() + " " + ZoneTime.MONTH_SHORT_STRING[serviceProviderTicket.getTicketStartMonth()] + " " + serviceProviderTicket.getTicketStartYear() + " 00:00");
        }
        if (ExecAgent.ticketManager.getLocalTicketType() == 4 && !ExecAgentTicketLoader.ticketEndDateValid(serviceProviderTicket)) {
            throw new ExecAgentInsufficientLicenseException("service provider ticket has expired at " + serviceProviderTicket.getTicketEndDay() + " " + ZoneTime.MONTH_SHORT_STRING[serviceProviderTicket.getTicketEndMonth()] + " " + serviceProviderTicket.getTicketEndYear() + " 23:59");
        }

        execAgentJob = ExecAgentJob.readJobDataFromDisk(jobId);

        String execArgs = execAgentJob.getLoadTestArgs();

        // set number of concurrent users - needed to manage ticket
        concurrentUsers = execAgentJob.getConcurrentUsers();

        remotePort = execAgentJob.getRemotePort();


        // check license ticket

        boolean checkLoadingIpEnabled = false;
        // With no local ticket, or with a local ticket that has flag 1, checkLoadingIpEnabled
        // stays false and the source address check below runs; only a local ticket without flag 1
        // skips it.
        if (ExecAgent.ticketManager.getLocalTicket() != null) {
            checkLoadingIpEnabled = !ExecAgent.ticketManager.getLocalTicket().hasTicketFlag(1);
        }

        if (!checkLoadingIpEnabled) {
            String sourceIpAddr = execAgentJob.getLoadedFromIP().trim();

            if (!sourceIpAddr.equalsIgnoreCase("127.0.0.1")) {
                // check if this IP address is valid
                boolean checkResult = false;
                // Resolution can throw UnknownHostException, which is an IOException and leaves
                // the constructor.
                InetAddress localInetAddrList[] = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
                for (int j = 0; j < localInetAddrList.length; j++) {
                    if (localInetAddrList[j].getHostAddress().equalsIgnoreCase(sourceIpAddr)) {
                        checkResult = true;
                        break;
                    }
                }
                if (!checkResult) {
                    // source IP address of client not allowed to run load test job on this exec agent
                    throw new ExecAgentInsufficientLicenseException("Exec Agent license ticket does not allow to start jobs from remote hosts");
                }
            }
        }

        boolean validFlag;
        // The agent's own ticket dates are checked only when a local ticket is loaded; the
        // messages name the agent's default time zone so the boundary can be read correctly.
        if (ExecAgent.ticketManager.getLocalTicket() != null) {
            ExecAgentTicket tmpTicket = ExecAgent.ticketManager.getLocalTicket();

            // check start date
            validFlag = ExecAgentTicketLoader.ticketStartDateValid(tmpTicket);
            if (!validFlag) {
                throw new ExecAgentInsufficientLicenseException("Exec Agent license ticket not valid before " + tmpTicket.getTicketStartDay() + " " + ZoneTime.MONTH_SHORT_STRING[tmpTicket.getTicketStartMonth()] + " " + tmpTicket.getTicketStartYear() + " (exec agent time zone = " + ZoneTime.getDefaultTimeZone() + ")");
            }

            // check end date
            validFlag = ExecAgentTicketLoader.ticketEndDateValid(tmpTicket);
            if (!validFlag) {
                throw new ExecAgentInsufficientLicenseException("Exec Agent license ticket expired after " + tmpTicket.getTicketEndDay() + " " + ZoneTime.MONTH_SHORT_STRING[tmpTicket.getTicketEndMonth()] + " " + tmpTicket.getTicketEndYear() + " (exec agent time zone = " + ZoneTime.getDefaultTimeZone() + ")");
            }

        }

        // A limit of 0 turns the duration check off. Otherwise a job duration of 0, or one above
        // the limit, is refused, and a negative duration means it could not be read. The message
        // divides by 60, so a limit of 3600 prints as 60 Minutes.
        int maxLoadTestDuration = ExecAgent.ticketManager.getMaxLoadTestDuration(serviceProviderTicket);
        if (maxLoadTestDuration != 0) {
            int tmpLoadTestDuration = execAgentJob.getLoadTestDuration();
            if (tmpLoadTestDuration < 0) {
                throw new ExecAgentInsufficientLicenseException("unable determine 'load test duration' from os command");
            } else if (tmpLoadTestDuration == 0 || tmpLoadTestDuration > maxLoadTestDuration) {
                // Duration per Load Test Job restricted on this Load Generator to xy minutes
                throw new ExecAgentInsufficientLicenseException("Max. Duration per Load Test Job restricted on this Load Generator to " + (maxLoadTestDuration / 60) + " Minutes");
            }
        }

        // Zero or negative users are refused here, before the ticket manager is asked for free
        // capacity.
        if (concurrentUsers <= 0) {
            throw new ExecAgentInsufficientLicenseException("unable determine number of 'concurrent users' from os command");
        }
        // When capacity is short, the rest of this block only builds the text of the exception.
        if (!ExecAgent.ticketManager.hasFreeVirtualUsers(concurrentUsers, serviceProviderTicket)) {

            // read currently running users
            int currentRunningUsers = -1;
            String currentRunningUsersStr = "???";
            // Running users are shown only while the watchdog thread is alive. Otherwise the
            // message shows ??? and leaves out the available count.
            if (ExecAgent.ticketWatchdog.isAlive()) {
                currentRunningUsers = ExecAgentTicketWatchdog.getTotalRunningUsers();
                currentRunningUsersStr = currentRunningUsers + "";
            }

            int maxVirtualUsers = 0;
            // Effective maximum: without a client ticket it is the agent's limit alone. With one,
            // -1 on either side means that side sets no cap, and otherwise the smaller value wins.
            // For example, agent 500 and ticket 200 give 200, and agent -1 and ticket 300 give
            // 300.
            if (serviceProviderTicket == null) {
                maxVirtualUsers = ExecAgent.ticketManager.getMaxConcurrentVirtualExecAgentUsers();
            } else {
                int tmpMaxVirtualUsers1 = ExecAgent.ticketManager.getMaxConcurrentVirtualExecAgentUsers();
                int tmpMaxVirtualUsers2 = serviceProviderTicket.getMaxUsers();
                if (tmpMaxVirtualUsers1 == -1) {
                    maxVirtualUsers = tmpMaxVirtualUsers2;
                } else if (tmpMaxVirtualUsers2 == -1) {
                    maxVirtualUsers = tmpMaxVirtualUsers1;
                } else {
                    // tmpMaxVirtualUsers1 != -1 && tmpMaxVirtualUsers2 != -1
                    if (tmpMaxVirtualUsers2 < tmpMaxVirtualUsers1) {
                        maxVirtualUsers = tmpMaxVirtualUsers2;
                    } else {
                        maxVirtualUsers = tmpMaxVirtualUsers1;
                    }
                }
            }
            String availableUsersText = "";
            if (currentRunningUsers != -1) {
                // For example, a maximum of 200 with 150 running reports available = 50. The
                // difference is negative when more users run than the maximum allows.
                availableUsersText = ", available = " + (maxVirtualUsers - currentRunningUsers);
            }
            throw new ExecAgentInsufficientLicenseException("Insufficient number of licensed virtual users on this Load Generator - currently running = " + currentRunningUsersStr + ", max licensed = " + maxVirtualUsers + availableUsersText);
        }

        float maxTrafficMb;
        if (ExecAgent.ticketManager.getLocalTicketType() == 4) {
            // Traffic already booked for the client ticket in maxTrafficTable is compared with the
            // ticket's cumulated maximum. Equal values still pass; only a strictly larger total
            // refuses the job.
            maxTrafficMb = ExecAgent.maxTrafficTable.getTrafficMb(serviceProviderTicket.getTicketNumber());
            if (maxTrafficMb > serviceProviderTicket.getMaxCumulatedTraffic()) {
                throw new ExecAgentInsufficientLicenseException("max. cumulated traffic for ticket id " + serviceProviderTicket.getTicketNumber() + " exceeded - currently used = " + maxTrafficMb + " MB, max. allowed = " + serviceProviderTicket.getMaxCumulatedTraffic() + " MB");
            }
        }

        if (ExecAgent.ticketManager.getLocalTicketType() == 4) {
            // Blacklisted client tickets are refused; the blacklist thread was verified alive at
            // the top of the constructor.
            boolean ticketIdInBlacklist = ExecAgent.ticketBlackListThread.ticketInBlackList(serviceProviderTicket.getTicketNumber());
            if (ticketIdInBlacklist) {
                throw new ExecAgentInsufficientLicenseException("ticket ID " + serviceProviderTicket.getTicketNumber() + " in blacklist - not accepted by service provider");
            }
        }


        // verify allowed external resources
        String alrFileName = ExecAgentJob.getJobDirectory(jobId) + File.separator + execAgentJob.getLoadTestFilename() + "_ExternalResources.xml";

        File alrFile = new File(alrFileName);
        LoadtestExternalResources lte = LoadtestExternalResources.readFromXmlFile(alrFile);

        Vector additionalClassPathList = new Vector();

        LoadtestExternalRemoteResourcesDataRecord tmpERR[];
        if (lte != null) {
            tmpERR = lte.getRemoteResources();
            // Each remote resource of type 1 must already exist at its path on this agent, or the
            // job is refused. Those flagged for the class path are collected for the -classpath
            // option.
            for (int i = 0; i < tmpERR.length; i++) {
                if (tmpERR[i].getRemoteResourceType() == 1) {
                    File tmpFile = new File(tmpERR[i].getRemoteFilePath());
                    if (!tmpFile.exists()) {
                        throw new ExecAgentExternalRemoteResourcesFileNotFoundException("external resouce file not found on exec agent: " + tmpERR[i].getRemoteFilePath());
                    }
                    if (tmpERR[i].getAddToClassPath()) additionalClassPathList.addElement(tmpERR[i].getRemoteFilePath());
                }
            }
        }


        // From here the command is assembled in this order: java executable, optional security
        // manager, -Xmx, -classpath, -Xbootclasspath/p:, -Xbootclasspath/a:, the setup's Java
        // options, and last the load test file with the remaining arguments.
        WebAdminJavaSetup wajs = ExecAgent.getWebAdminJavaSetup();

        osCommandVector = new Vector();


        if (!isWindows) {
            osCommandVector.addElement(wajs.javaPath);
        } else {
            // put java path into double quotes unless already quoted
            String tmpJavaPath = wajs.javaPath;
            // Quotes are needed because run() joins all parts into one string, so a Windows path
            // with spaces would split apart. An end that is already quoted is left as it is.
            if (!tmpJavaPath.startsWith("\"")) tmpJavaPath = "\"" + tmpJavaPath;
            if (!tmpJavaPath.endsWith("\"")) tmpJavaPath = tmpJavaPath + "\"";
            osCommandVector.addElement(tmpJavaPath);
        }

        // enable syteto.execagent.ExecAgentJobSecurityManager (service provider mode or if always required)
        if (ExecAgent.ticketManager.getLocalTicketType() == 4 || ExecAgent.useAlwaysSecurityManager()) {
            // Added in service provider mode, or when the agent always requires it. In the latter
            // case, the boot class path additions from the job arguments and the resources file
            // are dropped below.
            osCommandVector.addElement("-Djava.security.manager=syteto.execagent.ExecAgentJobSecurityManager");
        }

        // override memory size
        String optionJavaXmx = "";
        // Setup default heap size. A value of zero or less leaves -Xmx out unless the job supplies
        // one.
        if (wajs.javaXmx > 0) {
            optionJavaXmx = "-Xmx" + wajs.javaXmx + "m";
        }
        // test args of load test Job if there is another override of Xmx in load test args
        int overrideMemoryPos = execArgs.indexOf("-Xmx");
        // Only the first -Xmx is parsed: digits are collected up to a space, a tab or the end of
        // text, and any other character empties the buffer. For example, "-u 10 -Xmx512 -d 60"
        // yields 512 and leaves "-u 10 -d 60", while "-Xmx512m" or a bare "-Xmx" throws
        // ExecAgentInvalidOptionException.
        if (overrideMemoryPos != -1) {
            StringBuilder tmpSb = new StringBuilder();
            int tmpPos = overrideMemoryPos + "-Xmx".length();
            while (true) {
                if (tmpPos >= execArgs.length()) break;
                if (execArgs.charAt(tmpPos) >= '0' && execArgs.charAt(tmpPos) <= '9') {
                    tmpSb.append(execArgs.charAt(tmpPos));
                    tmpPos++;
                } else if (execArgs.charAt(tmpPos) == ' ' || execArgs.charAt(tmpPos) == '\t') {
                    break;
                } else {
                    tmpSb = new StringBuilder();
                    break;
                }
            }
            if (tmpSb.length() > 0) {
                int tmpPos2 = overrideMemoryPos + "-Xmx".length();
                int cutPos = tmpPos2 + tmpSb.length();
                String str1 = execArgs.substring(0, overrideMemoryPos);
                String str2 = execArgs.substring(cutPos);
                execArgs = str1.trim() + " " + str2.trim();
                // A valid job value replaces the setup default, with m appended (512 becomes
                // -Xmx512m), only when the agent allows the override; otherwise the job is
                // refused.
                if (ExecAgent.allowJobOverrideJavaMemory()) {
                    optionJavaXmx = "-Xmx" + tmpSb.toString() + "m";
                } else {
                    throw new ExecAgentUnsupportedOptionException("override memory option -Xmx not supported by this exec agent");
                }
            } else {
                throw new ExecAgentInvalidOptionException("invalid value of memory option -Xmx<megabytes>. Pure number for <megabytes> expected without subsequent character");
            }
        }
        if (optionJavaXmx.length() > 0) {
            osCommandVector.addElement(optionJavaXmx);
        }


        // The job's extra class path text is appended directly to the setup class path, and each
        // collected resource path follows after File.pathSeparator. The same string is stored with
        // the job at the end of the constructor.
        String classPathString = wajs.javaClasspath + execAgentJob.getExtraClasspath();
        for (int i = 0; i < additionalClassPathList.size(); i++) {
            classPathString = classPathString + File.pathSeparator + ((String) additionalClassPathList.elementAt(i));
        }
        // Option and value share one element, so on Windows the quotes keep a path with spaces
        // together after the join.
        if (!isWindows) {
            osCommandVector.addElement("-classpath " + classPathString);
        } else {
            // put classpath into double quotes
            osCommandVector.addElement("-classpath \"" + classPathString + "\"");
        }


        // test args of load test Job if there is -Xbootclasspath/p options
        String tmpStr1 = "";
        String additionalBootclasspathp = "";
        // The value of -Xbootclasspath/p: is the text up to the next space, and the option is then
        // cut out of the arguments. For example, "-Xbootclasspath/p:a.jar -u 5" gives a.jar and
        // leaves " -u 5", because the empty first half is joined with one space.
        int addXbootclasspathPos = execArgs.indexOf("-Xbootclasspath/p:");
        if (addXbootclasspathPos != -1) {
            tmpStr1 = execArgs.substring(addXbootclasspathPos + "-Xbootclasspath/p:".length());
            StringTokenizer tmpSt = new StringTokenizer(tmpStr1, " ");
            if (tmpSt.hasMoreTokens()) {
                additionalBootclasspathp = tmpSt.nextToken();
            }
        }
        if (additionalBootclasspathp.length() > 0) {
            int tmpPos = addXbootclasspathPos + "-Xbootclasspath/p:".length() + additionalBootclasspathp.length();
            String str1 = execArgs.substring(0, addXbootclasspathPos);
            String str2 = execArgs.substring(tmpPos);
            execArgs = str1.trim() + " " + str2.trim();
        }


        // The boot class path starts with the setup value. The job's /p: value follows, joined
        // with ':', and then the resource entries, joined with File.pathSeparatorChar. The job and
        // resource parts are left out when the security manager is always used.
        String xbootclasspathString = "";
        if (wajs.javaBootclasspath.trim().length() > 0) {
            xbootclasspathString = wajs.javaBootclasspath;
        }
        if (additionalBootclasspathp.length() > 0 && !ExecAgent.useAlwaysSecurityManager()) {  // if security manager is always used, member xbootclasspath/p: in load test args are just removed
            if (xbootclasspathString.length() > 0) {
                xbootclasspathString = xbootclasspathString + ":";
            }
            xbootclasspathString = xbootclasspathString + additionalBootclasspathp;
        }

        // xbootclasspath/p: for classes specified in *_ExternalResources.xml
        Vector additionalXbootclasspathList = new Vector();

        LoadtestExternalLocalResourcesDataRecord tmpELR[];
        if (lte != null) {
            tmpELR = lte.getLocalResources();
            for (int i = 0; i < tmpELR.length; i++) {
                // Local resources of type 1 that are flagged for the boot path contribute their
                // plain file name, not a full path.
                if (tmpELR[i].getLocalResourceType() == 1 && tmpELR[i].getAddToXbootclasspath()) {
                    additionalXbootclasspathList.addElement(tmpELR[i].getLocalPlainFileName());
                }
            }
            tmpERR = lte.getRemoteResources();
            // The remote resources are walked a second time with the same existence check, this
            // time collecting those flagged for the boot class path.
            for (int i = 0; i < tmpERR.length; i++) {
                if (tmpERR[i].getRemoteResourceType() == 1) {
                    File tmpFile = new File(tmpERR[i].getRemoteFilePath());
                    if (!tmpFile.exists()) {
                        throw new ExecAgentExternalRemoteResourcesFileNotFoundException("external resouce file not found on exec agent: " + tmpERR[i].getRemoteFilePath());
                    }
                    if (tmpERR[i].getAddToXbootclasspath()) additionalXbootclasspathList.addElement(tmpERR[i].getRemoteFilePath());
                }
            }
        }
        // append files from additional xbootclasspath list
        if (additionalXbootclasspathList.size() > 0 && !ExecAgent.useAlwaysSecurityManager()) {    // if security manager is always used, member xbootclasspath/p: in XLRS file are just ignored
            for (int i = 0; i < additionalXbootclasspathList.size(); i++) {
                if (xbootclasspathString.length() > 0) {
                    xbootclasspathString = xbootclasspathString + File.pathSeparatorChar;
                }
                xbootclasspathString = xbootclasspathString + ((String) additionalXbootclasspathList.elementAt(i));
            }
        }

        // Separators are adjusted to the platform: ';' becomes ':' outside Windows, and ':'
        // becomes ';' on Windows, where the whole option is also quoted.
        if (xbootclasspathString.length() > 0) {
            if (!isWindows) {
                String tmpStr2 = xbootclasspathString.replace(';', ':');
                osCommandVector.addElement("-Xbootclasspath/p:" + tmpStr2);
            } else {
                String tmpStr2 = xbootclasspathString.replace(':', ';');
                osCommandVector.addElement("\"-Xbootclasspath/p:" + tmpStr2 + "\"");
            }
        }

        // test args of load test Job if there is -Xbootclasspath/a: options
        String tmpStr2 = "";
        String additionalBootclasspatha = "";
        // -Xbootclasspath/a: is extracted and cut out of the arguments the same way as /p: above.
        // It is passed on alone and is not merged with setup or resource entries.
        int tmpXbootclasspathapos = execArgs.indexOf("-Xbootclasspath/a:");
        if (tmpXbootclasspathapos != -1) {
            tmpStr2 = execArgs.substring(tmpXbootclasspathapos + "-Xbootclasspath/a:".length());
            StringTokenizer tmpST = new StringTokenizer(tmpStr2, " ");
            if (tmpST.hasMoreTokens()) additionalBootclasspatha = tmpST.nextToken();
        }
        if (additionalBootclasspatha.length() > 0) {
            int tmpPos = tmpXbootclasspathapos + "-Xbootclasspath/a:".length() + additionalBootclasspatha.length();
            String str1 = execArgs.substring(0, tmpXbootclasspathapos);
            String str2 = execArgs.substring(tmpPos);
            execArgs = str1.trim() + " " + str2.trim();
        }

        if (additionalBootclasspatha.length() > 0 && !ExecAgent.useAlwaysSecurityManager()) {    // if security manager is always used, member xbootclasspath/a: in load test args are just ignored
            if (!isWindows) {
                String tmpStr3 = additionalBootclasspatha.replace(';', ':');
                osCommandVector.addElement("-Xbootclasspath/a:" + tmpStr3);
            } else {
                String tmpStr3 = additionalBootclasspatha.replace(':', ';');
                osCommandVector.addElement("\"-Xbootclasspath/a:" + tmpStr3 + "\"");
            }
        }

        // Setup Java options are added as a single element, exactly as configured.
        if (wajs.javaOptions.length() > 0) osCommandVector.addElement(wajs.javaOptions);

        // disable stdout logging
        noStdoutLog = Arrays.asList(execArgs.split(" ")).contains("-nostdoutlog");

        // set virtual ip addresses
        int multihomedOptionPos = execArgs.indexOf("-multihomed");

        // When the setup has virtual IP addresses, the option word becomes "-multihomed
        // localIp.dat" and the addresses are written as one line to localIp.dat in the job
        // directory. Otherwise only the option word is cut out, and the trimmed halves are joined
        // with one space.
        if (multihomedOptionPos >= 0) {
            String str1 = execArgs.substring(0, multihomedOptionPos);
            String str2 = execArgs.substring(multihomedOptionPos + "-multihomed".length());

            // if virtual IP addresses are configured in the java setup, write them to localIp.dat and replace parameter for IP file
            if (wajs.javaVirtualIpAddresses.length() > 0) {
                execArgs = str1 + "-multihomed localIp.dat" + str2;
                File jobDir = ExecAgentJob.getJobDirectory(jobId);
                File localIpDataFile = new File(jobDir.getPath() + ExecAgent.FILE_SEPARATOR + "localIp.dat");
                PrintWriter pw = new PrintWriter(new FileWriter(localIpDataFile));
                pw.println(wajs.javaVirtualIpAddresses);
                pw.close();
            } else {
                // remove virtual ip addresses parameter pair
                execArgs = str1.trim() + " " + str2.trim();
            }
        }


        // The last element is the load test file name followed by the arguments left after all the
        // rewrites; run() appends more agent options after it.
        osCommandVector.addElement(execAgentJob.getLoadTestFilename() + " " + execArgs);

        // the program asks this agent whether it is this running job (HttpLoadTestExecAgentLicense): how to reach the agent is in its environment
        ExecAgentConnectDataItem agent = new ExecAgentConnectDataItem("", ExecAgent.getExecAgentBindAddress() == null ? "127.0.0.1" : ExecAgent.getExecAgentBindAddress(), ExecAgent.getDispatcherPort(),
                ExecAgent.getExecAgentProtocol(), ExecAgent.getExecAgentAuthUsername(), ExecAgent.getExecAgentAuthPassword());
        agent.setServiceProviderTicket(serviceProviderTicket);
        Vector environmentVector = new Vector();
        // The child environment is the whole current environment plus one entry,
        // ExecAgentJob.AGENT_ENVIRONMENT, set to the agent's toLine text.
        for (Map.Entry<String, String> variable : System.getenv().entrySet()) {
            environmentVector.addElement(variable.getKey() + "=" + variable.getValue());
        }
        environmentVector.addElement(ExecAgentJob.AGENT_ENVIRONMENT + "=" + agent.toLine());
        environment = (String[]) environmentVector.toArray(new String[0]);

        try {
            // Stores the final class path, including job extras and resource entries, with the
            // job.
            ExecAgentJob.writeJobClasspath(jobId, classPathString);
        } catch (IOException e) {
            Stdout.log(Level.ERROR, "unable to write CLASSPATH to job input file, job ID = " + jobId, e);
            // not fatal -> go on
        }
    }


    /**
     * Returns the prepared command parts in order. It reflects only what the constructor built and
     * lacks the options that run() appends, such as -execAgentJobId and -remotePort.
     */
    public String[] getRemoteExecCommandText() {
        String cmdText[] = new String[osCommandVector.size()];
        for (int i = 0; i < osCommandVector.size(); i++) {
            cmdText[i] = (String) osCommandVector.elementAt(i);
        }
        return cmdText;
    }


    // remote exec operating system call and wait until finished
    @Override
    public void run() {
        // run() follows this sequence: build the final command, record the start time, register
        // users, launch the child, start the helper threads, wait, unregister users, write the
        // status file, book traffic, send end alerts and stop the alert queues. The traffic
        // watcher is created only in service provider mode.
        ExecAgentJobMaxTrafficThread maxTrafficThread = null;

        // Parts are joined with single spaces, then the job, cluster and agent options follow. For
        // example, a job with ECC off, no cluster data, id 7 and remote port 8000 ends with "
        // -noECC -execAgentJobId 7 -remotePort 8000".
        StringBuffer osCommandText = new StringBuffer(512);
        for (int i = 0; i < osCommandVector.size(); i++) {
            if (i > 0) osCommandText.append(' ');
            osCommandText.append((String) osCommandVector.elementAt(i));
        }

        if (!execAgentJob.isEnableECC()) {
            osCommandText.append(" -noECC");
        }
        if (minPageBreakMillis > 0) {
            osCommandText.append(" -minPageBreakMillis " + minPageBreakMillis);
        }
        if (execAgentJob.getClusterMemberLocalId() != -1) {
            osCommandText.append(" -clusterMemberId " + execAgentJob.getClusterMemberLocalId());
        }
        if (execAgentJob.getTotalClusterMembers() != -1) {
            osCommandText.append(" -clusterTotalMembers " + execAgentJob.getTotalClusterMembers());
        }
        osCommandText.append(" -execAgentJobId " + execAgentJob.getJobId());
        osCommandText.append(" -remotePort " + remotePort);

        if (ExecAgent.ticketManager.getLocalTicketType() == 4) {
            osCommandText.append(" -prxspmode");
        }

        // The schedule time is cleared and the start time stored before the launch. If either
        // write fails, an alert is attempted and the thread ends without starting the process or
        // touching the watchdog counts.
        try {
            ExecAgentJob.removeScheduleTime(jobId);
            ExecAgentJob.writeJobExecStartTime(jobId, System.currentTimeMillis());
        } catch (IOException e) {
            try {
                alertDispatcher.sendNotification(alertDispatcher.getInstanceExecAgentJobStartFailed(execAgentJob, "unable to mark exec start time in job input file", e));
            } catch (Exception ept) {
                Stdout.log(Level.ERROR, "unable to send alert notification, job ID = " + jobId, ept);
            }

            Stdout.log(Level.ERROR, "unable to mark exec start time in job input file, job ID = " + jobId, e);
            return;  // stop thread gracefully without starting the request
        }

        File jobDir = ExecAgentJob.getJobDirectory(jobId);

        // Child output goes to job_<id>.out and job_<id>.err in the job directory; the .err file
        // is read back later for the internal error alert.
        File stdoutFile = new File(jobDir.getPath() + ExecAgent.FILE_SEPARATOR + "job_" + jobId + ".out");
        File stderrFile = new File(jobDir.getPath() + ExecAgent.FILE_SEPARATOR + "job_" + jobId + ".err");

        String platform = System.getProperty("os.name").toLowerCase();

        ExecOsCommandNowait execOsCommandNowaitObject = null;
        ExecOsCommandNowaitUnix execOsCommandNowaitUnixObject = null;
        // The launcher is chosen from os.name again. Exactly one of the two objects is created,
        // and the same test later picks which one to exec and which one to ask for the exit value.
        if (platform.startsWith("windows")) {
            execOsCommandNowaitObject = new ExecOsCommandNowait(osCommandText.toString(), environment, jobDir, stdoutFile, stderrFile, noStdoutLog);
        } else {
            execOsCommandNowaitUnixObject = new ExecOsCommandNowaitUnix(osCommandText.toString(), environment, jobDir, stdoutFile, stderrFile, noStdoutLog);
        }

        // increase number of running users
        ExecAgentTicketWatchdog.addJob(jobId, concurrentUsers);
        // Users are counted before the process starts and removed only after join returns. A job
        // that carries a ticket id is also counted per ticket. The constructor reports the
        // watchdog's total in its capacity error.
        if (execAgentJob.getTicketId() != -1)
            ExecAgentTicketWatchdog.addJob(execAgentJob.getTicketId(), jobId, concurrentUsers);

        // exec() returns the thread that owns the child process. That thread is joined below and
        // handed to the alert thread.
        Thread execThread = null;
        if (platform.startsWith("windows")) {
            execThread = execOsCommandNowaitObject.exec();
        } else {
            execThread = execOsCommandNowaitUnixObject.exec();
        }

        String tmpStr5 = "job started";
        if (execAgentJob.getTicketId() != -1) {
            tmpStr5 = tmpStr5 + " [ticket id = " + execAgentJob.getTicketId() + "]";
        }
        // The log shows the job's stored arguments, not the rewritten command that was launched.
        Stdout.log(tmpStr5 + ": " + execAgentJob.getLoadTestFilename() + " " + execAgentJob.getLoadTestArgs());

        // In service provider mode, the full command is logged with the client address and ticket,
        // and a traffic watcher starts for the client ticket. It is stopped after the job ends.
        if (ExecAgent.ticketManager.getLocalTicketType() == 4) {
            ExecAgentServiceProviderLog.appendStartJobLog(execAgentJob.getLoadedFromIP(), jobId, execAgentJob.getTicketId(), osCommandText.toString());

            maxTrafficThread = new ExecAgentJobMaxTrafficThread(jobId, serviceProviderTicket);
            maxTrafficThread.start();
        }

        // A failed start notification is only logged; the job keeps running.
        try {
            alertDispatcher.sendNotification(alertDispatcher.getInstanceExecAgentJobStartInfo(execAgentJob));
        } catch (Exception e) {
            Stdout.log(Level.ERROR, "unable to send alert notification, job ID = " + jobId, e);
            // not fatal
        }

        ExecAgentJobAlertThread alertThread = null;
        final AlertConfig alertConfig = alertDispatcher.getAlertConfig();
        // The periodic alert thread starts only when at least one periodic condition is proposed.
        // It receives the exec thread and is interrupted once the child has ended.
        if (alertConfig != null && (alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigPeriodicIntervalInfo())
                || alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigPeriodicIntervalSessionFailureRateExceeded())
                || alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigPeriodicIntervalAvResponseTimePerPageExceeded())
                || alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigPeriodicIntervalAvResponseTimeOfSlowestPageExceeded()))) {
            alertThread = new ExecAgentJobAlertThread(alertDispatcher, execAgentJob, jobId, execThread);
            alertThread.start();
        }

        try {
            // If this thread is interrupted, the wait ends early and execution falls through to
            // the cleanup below.
            execThread.join();     // wait until child thread stopped
        } catch (final InterruptedException e) { /* ignore */ }

        // decrease number of running users
        ExecAgentTicketWatchdog.removeJob(jobId);
        if (execAgentJob.getTicketId() != -1) {
            ExecAgentTicketWatchdog.removeJob(execAgentJob.getTicketId(), jobId);
        }

        // The exit value comes from whichever launcher was created above.
        int exitStatus = -1;
        if (platform.startsWith("windows")) {
            exitStatus = execOsCommandNowaitObject.getExitValue();
        } else {
            exitStatus = execOsCommandNowaitUnixObject.getExitValue();
        }

        // The status file holds the exit value followed by CRLF, and checkIfJobCompleted treats
        // its existence as completion. A failed write is only logged, so for that job the check
        // then stays false.
        File statusFile = new File(jobDir.getPath() + ExecAgent.FILE_SEPARATOR + "job_" + jobId + ".status");
        try {
            BufferedWriter bw1 = new BufferedWriter(new FileWriter(statusFile));
            bw1.write("" + exitStatus + "\r\n");
            bw1.close();
        } catch (IOException e) {
            Stdout.log(Level.ERROR, "unable to write file " + statusFile.getPath() + " , job ID = " + jobId, e);
        }


        long jobTraffic = -1;
        // Traffic is read only in service provider mode. The first space separated token of the
        // first line of job_traffic.out is parsed as a long and added under the job's ticket id;
        // for example, a first line "1048576 x" books 1048576. A missing file is only logged, but
        // any read or parse failure ends the agent with status 2.
        if (ExecAgent.ticketManager.getLocalTicketType() == 4) {
            // read traffic data of job from file
            BufferedReader br1 = null;
            try {
                File trafficFile = new File(jobDir.getPath() + ExecAgent.FILE_SEPARATOR + "job_traffic.out");
                if (trafficFile.exists()) {
                    br1 = new BufferedReader(new FileReader(trafficFile));
                    String tmpFeed = br1.readLine();
                    br1.close();
                    StringTokenizer st = new StringTokenizer(tmpFeed, " ");
                    String tmpStr1 = st.nextToken();
                    jobTraffic = Long.valueOf(tmpStr1);
                    // add to cumulated max traffic of service providers
                    ExecAgent.maxTrafficTable.addTraffic(execAgentJob.getTicketId(), jobTraffic, true);
                } else {
                    Stdout.log(Level.ERROR, "file " + jobDir.getPath() + ExecAgent.FILE_SEPARATOR + "job_traffic.out does NOT EXISTS");
                    Stdout.log(Level.ERROR, "CUMULATED TRAFFIC FOR TICKET ID = " + execAgentJob.getTicketId() + " NOT UPDATED");
                    // not fatal
                }
            } catch (Exception e) {
                try {
                    br1.close();
                } catch (Exception ept) {
                }
                Stdout.log(Level.FATAL, "exec agent stopped: failure while reading traffic data from file " + jobDir.getPath() + ExecAgent.FILE_SEPARATOR + "job_traffic.out, job ID = " + jobId, e);
                System.exit(2);
            }
        }

        // The done message includes traffic only in service provider mode, and it shows -1 when no
        // traffic file was read.
        String tmpStr6 = "job done";
        if (execAgentJob.getTicketId() != -1) {
            tmpStr6 = tmpStr6 + " [ticket id = " + execAgentJob.getTicketId() + "]";
        }
        String tmpStr7 = tmpStr6 + ": exit status = " + exitStatus;
        if (ExecAgent.ticketManager.getLocalTicketType() == 4) {
            tmpStr7 = tmpStr7 + ", job traffic = " + jobTraffic + " bytes";
        }
        Stdout.log(tmpStr7);


        if (ExecAgent.ticketManager.getLocalTicketType() == 4) {
            ExecAgentServiceProviderLog.appendEndJobLog(execAgentJob.getLoadedFromIP(), jobId, execAgentJob.getTicketId(), jobTraffic);

            // maxTrafficThread is not null here, because it was created under the same mode test
            // after the launch.
            maxTrafficThread.stopThread();
        }


        // check alert conditions and prepare notifications
        try {
            // stop alert thread
            if (alertThread != null && alertThread.isAlive()) {
                // Periodic alerts end with the job; the thread is interrupted only if it is still
                // alive.
                alertThread.interrupt();
                alertThread = null;
            }
        } catch (Exception e) { /* ignore */ }

        try {
            // End of job alerts are evaluated only when at least one end condition is proposed.
            // Exceptions from building or sending them are caught below, so
            // stopAlertTransmitQueues still runs.
            if (alertConfig != null && (alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigJobInternalError())
                    || alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigJobEndInfo())
                    || alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigJobEndSessionFailureRateExceeded())
                    || alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigJobEndAvResponseTimePerPageExceeded())
                    || alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigJobEndAvResponseTimeOfSlowestPageExceeded()))) {
                boolean isPrxresFilePresent = false;
                PerformanceData tmpPD = null;
                try {
                    // The job directory is scanned for a .prxres result file. Performance data is
                    // loaded from the first one only when a result based alert is proposed;
                    // otherwise the loop merely records that a file exists. A read failure leaves
                    // tmpPD null, so only the alerts that do not depend on results follow.
                    ExecAgentJobFileItem tmpEAJFIA[] = getJobDirectoryLookup(jobId);
                    for (int i = 0; i < tmpEAJFIA.length; i++) {
                        if (tmpEAJFIA[i].getFileName().endsWith(".prxres")) {
                            isPrxresFilePresent = true;
                            if (alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigJobEndInfo())
                                    || alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigJobEndSessionFailureRateExceeded())
                                    || alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigJobEndAvResponseTimePerPageExceeded())
                                    || alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigJobEndAvResponseTimeOfSlowestPageExceeded())) {
                                // read performance data of *.prxres file
                                File jobDir1 = ExecAgentJob.getJobDirectory(jobId);
                                tmpPD = new PerformanceData();
                                tmpPD.readObjectFromFile(jobDir1.getPath() + ExecAgent.FILE_SEPARATOR + tmpEAJFIA[i].getFileName());

                                // stop loop
                                break;
                            }
                        }
                    }
                } catch (Throwable t) {
                    tmpPD = null;
                    Stdout.log(Level.ERROR, "unable to get alert notifications, job ID = " + jobId, t);
                }
                if (alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigJobEndInfo())) {
                    // End info is sent when a result file exists or when no internal error alert
                    // is proposed. A job without a result file, with the internal error alert
                    // proposed, therefore gets only that alert. tmpPD may be null here.
                    if (isPrxresFilePresent || !alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigJobInternalError())) {
                        alertDispatcher.sendNotification(alertDispatcher.getInstanceExecAgentJobEndInfo(execAgentJob, tmpPD));
                    }
                }
                // Threshold alerts need loaded performance data and are skipped when tmpPD is
                // null. Each one fires only when the value is strictly above its configured limit.
                if (tmpPD != null) {
                    if (alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigJobEndSessionFailureRateExceeded())) {
                        // compare the session error rate with the limit
                        if (tmpPD.getSessionErrorRate() > alertConfig.getNotificationConditions().getAlertConfigJobEndSessionFailureRateExceeded().getSessionFailureRateLimit()) {
                            alertDispatcher.sendNotification(alertDispatcher.getInstanceJobEndSessionFailureRateExceeded(execAgentJob, tmpPD));
                        }
                    }
                    // calculate the average reponse time per page
                    float avRespTimePerPage = 0;
                    // Average page time is divided by 1000 before it is compared with the limit;
                    // for example, 2500 gives 2.5. Zero or a negative value stays 0.
                    if (tmpPD.getAveragePageTime() > 0) {
                        avRespTimePerPage = ((float) tmpPD.getAveragePageTime()) / 1000F;
                    }
                    if (alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigJobEndAvResponseTimePerPageExceeded())) {
                        if (avRespTimePerPage > alertConfig.getNotificationConditions().getAlertConfigJobEndAvResponseTimePerPageExceeded().getAvResponseTimePerPageLimit()) {
                            alertDispatcher.sendNotification(alertDispatcher.getInstanceJobEndAvResponseTimePerPageExceeded(execAgentJob, tmpPD));
                        }
                    }
                    // calculate the response time of the slowest page
                    int pageBreakIndexOfSlowestPage = AlertDispatcher.getPageBreakIndexOfSlowestPage(tmpPD);
                    // -1 means no slowest page could be determined, and the check is skipped.
                    // Otherwise that page's time is divided by 1000 the same way.
                    if (pageBreakIndexOfSlowestPage != -1) {
                        float avResponseTimeOfSlowestPage = ((float) tmpPD.getPageTime(pageBreakIndexOfSlowestPage)) / 1000F;
                        if (alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigJobEndAvResponseTimeOfSlowestPageExceeded())) {
                            if (avResponseTimeOfSlowestPage > alertConfig.getNotificationConditions().getAlertConfigJobEndAvResponseTimeOfSlowestPageExceeded().getAvResponseTimeOfSlowestPageLimit()) {
                                alertDispatcher.sendNotification(alertDispatcher.getInstanceJobEndAvResponseTimeOfSlowestPageExceeded(execAgentJob, tmpPD));
                            }
                        }
                    }
                }
                if (alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigJobInternalError())) {
                    // This alert goes out only when no result file was found. It carries up to
                    // 1001 lines of job_<id>.err, because the count check follows the add, or null
                    // when the file is missing or empty.
                    if (!isPrxresFilePresent) {
                        Vector errorLogList = null;
                        BufferedReader br2 = null;
                        try {
                            File jobDir2 = ExecAgentJob.getJobDirectory(jobId);
                            File errFile = new File(jobDir2.getPath() + ExecAgent.FILE_SEPARATOR + "job_" + jobId + ".err");
                            if (errFile.exists() && errFile.length() > 0) {
                                errorLogList = new Vector();
                                br2 = new BufferedReader(new FileReader(errFile));
                                String stmt5;
                                int lineCnt = 0;
                                while (true) {
                                    stmt5 = br2.readLine();
                                    if (stmt5 == null) break;
                                    errorLogList.addElement(stmt5);
                                    lineCnt++;
                                    if (lineCnt > 1000) break;
                                }
                                br2.close();
                            }
                        } catch (Exception ept) {
                            try {
                                br2.close();
                            } catch (Exception ept2) { /* ignore */ }
                            Stdout.log(Level.ERROR, "unable to get *.err file for alert notification, job ID = " + jobId, ept);
                        }
                        // It is sent even when reading the .err file failed part way, with
                        // whatever lines had been collected by then, or null.
                        alertDispatcher.sendNotification(alertDispatcher.getInstanceExecAgentJobInternalError(execAgentJob, errorLogList));
                    }
                }
            }
        } catch (Exception e) {
            Stdout.log(Level.ERROR, "unable to send alert notification, job ID = " + jobId, e);
        }

        // Reached after the end alerts have been queued. The early return after a failed start
        // time write skips it.
        alertDispatcher.stopAlertTransmitQueues();
    }


    // checks whether the status file of the job exists
    public static boolean checkIfJobCompleted(int jobId) {
        // Returns true only once run() has written job_<id>.status after the child exited. A job
        // whose status write failed never reports completed.
        File jobDir = ExecAgentJob.getJobDirectory(jobId);
        File statusFile = new File(jobDir.getPath() + ExecAgent.FILE_SEPARATOR + "job_" + jobId + ".status");
        if (statusFile.exists()) {
            return true;
        }
        return false;
    }

    // get lookup of job directory
    public static ExecAgentJobFileItem[] getJobDirectoryLookup(int jobId) {
        // listFiles returns null when the path is not a readable directory, and that case yields
        // an empty array so callers can loop without a null check. One item is made per entry,
        // including subdirectories.
        File jobDir = ExecAgentJob.getJobDirectory(jobId);
        File tmpFA[] = jobDir.listFiles();
        ExecAgentJobFileItem returnObject[] = null;
        if (tmpFA == null) {
            returnObject = new ExecAgentJobFileItem[0];
        } else {
            returnObject = new ExecAgentJobFileItem[tmpFA.length];
            for (int i = 0; i < tmpFA.length; i++) {
                returnObject[i] = new ExecAgentJobFileItem(tmpFA[i]);
            }
        }
        return returnObject;
    }

    // acquire job file
    public static byte[] acquireJobFile(int jobId, String fileName) throws IOException {
        // check that fileName does not contain ../ or \..\
        String checkStrings[] = {"..", "/", "\\", ":", "~", "^", "*", "$", "@", "\"", "'", "%", "`", "?", "&", "!"};  // forbidden characters in file name
        // A name containing any listed substring is refused with null before the disk is touched,
        // which limits lookups to plain names directly inside the job directory. For example,
        // "../x" and "a/b" are refused, while "job_7.out" passes.
        for (int i = 0; i < checkStrings.length; i++) {
            if (fileName.indexOf(checkStrings[i]) != -1) return null;
        }
        File jobDir = ExecAgentJob.getJobDirectory(jobId);
        File acquireFile = new File(jobDir.getPath() + ExecAgent.FILE_SEPARATOR + fileName);
        if (acquireFile.exists()) {
            // The buffer is sized once from the file length. The loop keeps reading until the
            // buffer is full or the stream ends, because one read may return fewer bytes. An empty
            // file gives an empty array; a missing file gives null, the same as a refused name.
            byte tmpBA[] = new byte[(int) acquireFile.length()];
            BufferedInputStream bis1 = new BufferedInputStream(new FileInputStream(acquireFile));
            int offset = 0;
            int rest = tmpBA.length;
            while (true) {
                int numRead = bis1.read(tmpBA, offset, rest);
                if (numRead == -1) break;
                offset = offset + numRead;
                if (offset == tmpBA.length) break;
                rest = tmpBA.length - offset;
            }
            bis1.close();
            return tmpBA;
        }
        return null;
    }

}
