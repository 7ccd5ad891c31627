/*
 * Boots the load-generator agent from its command-line arguments and then keeps the main thread
 * alive for as long as its server thread runs. main sets up logging, time zone, SSL, the license
 * ticket manager and several daemon background threads. It then resolves credentials, access
 * restrictions, the job directory and the job-id counter, and finally starts either a raw-socket
 * dispatcher or an embedded HTTP(S) server, polling it once a second. The static fields are
 * written by main and read by other classes through the static getters, so getters called before
 * main reaches an assignment return the field's initial value. getNextJobId keeps a persistent
 * counter in the working directory and rebuilds it from job_<n> directories if the file cannot be
 * read.
 */
package syteto.execagent;

import syteto.femtowebserver.httpd.Httpd;
import syteto.femtowebserver.lib.ZoneTime;
import syteto.proxysniffer.ProxySnifferOptions;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.Stdout;
import syteto.prxutils.CollectingPrintStream;
import syteto.utils.Base64Decoder;
import syteto.utils.ParseArgs;
import syteto.utils.SSLInit;
import syteto.webadmininterface.WebAdminJavaSetup;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.logging.log4j.Level;

/**
 * All members are static, so every setting and thread reference here is shared by the whole
 * process.
 */
public class ExecAgent {

  /**
   * Both system properties are read once, when the class is initialized.
   */
  public static final String SYSTEM_TMPDIR = System.getProperty("java.io.tmpdir");
  public static final String FILE_SEPARATOR = System.getProperty("file.separator");

  /**
   * Subdirectory name appended to the temp directory when -jobdir is absent.
   */
  public static final String DEFAULT_WORKDIR = "PrxExecAgentJobs";
  /**
   * Name of the file in the working directory that holds a single line with the last job id handed
   * out.
   */
  public static final String JOB_ID_CONTER_FILE = "jobIdCounter.dat";
  /**
   * Relative path, so it is resolved against the process's current directory; it is read only when
   * -auth supplied no credentials.
   */
  public static final String AUTH_USERPWD_FILE = "ExecAgentAuthUsrPwd.dat";

  /**
   * Passed as the capacity of the CollectingPrintStream that wraps stdout and stderr.
   */
  public static final int LOG_MAX_CAPACITY = 1000;

  /**
   * Protocol code set by main: 1 for plain, 2 for http, 3 for https.
   */
  private static int execAgentProtocol = 1;

  private static String execAgentBindAddress = null;
  /**
   * Starts at 7993; -plain overrides it, and -http or -https override it again because they are
   * parsed afterwards.
   */
  private static int dispatcherPort = 7993;

  /**
   * Set by main only when both user name and password are non-empty, or later through
   * setAuthorization.
   */
  private static String execAgentAuthUsername = null;
  private static String execAgentAuthPassword = null;
  public static ExecAgentAuthorizationWatchdogThread authorizationWatchdogThread = null;

  /**
   * Resolved in main from -jobdir or from the temp directory plus DEFAULT_WORKDIR; created if
   * missing.
   */
  private static String workingDir = null;

  /**
   * Stays 0 unless -minPageBreakMillis is given.
   */
  private static long minPageBreakMillis = 0;

  /**
   * Stays null in plain mode; assigned only on the http/https path.
   */
  private static Httpd httpdThread = null;

  /**
   * Constructed only after the dispatcher port is final, because the port is passed to its
   * constructor.
   */
  public static ExecAgentTicketManager ticketManager = null;
  static ExecAgentTicketWatchdog ticketWatchdog = null;

  public static ExecAgentTicketLoaderWatchdogThread ticketLoaderWatchdogThread = null;
  static ExecAgentTicketStandAloneUserTable standAloneUserTable = null;
  public static ExecAgentTicketMaxTrafficTable maxTrafficTable = null;
  public static ExecAgentTicketBlackListThread ticketBlackListThread = null;
  static ExecAgentTicketHousekeepingTable ticketHousekeepingTable = null;

  /**
   * Logo and password are filled in only for local ticket type 4; startup aborts if either is
   * missing.
   */
  public static byte[] serviceProviderLogo = null;
  public static String serviceProviderPassword = null;
  public static long serviceProviderAuthFailCount = 0;

  /**
   * These three flags are set once in main and exposed through the allow/use getters below.
   */
  private static boolean enableRemoteOsCommands = false;
  private static boolean useAlwaysSecurityManager = false;
  private static boolean enableJobOverrideJavaMemory = false;

  public static boolean logClientCommands = false;
  /**
   * Wraps stdout in both the redirected and the console case, so recent output is collected either
   * way.
   */
  public static CollectingPrintStream logCollectorStream = null;


  // ************************************************************************************
  // * main
  // ************************************************************************************

  public static void main(String[] args) {
    // Naming the thread makes the main thread identifiable in thread dumps and logs.
    Thread.currentThread().setName("exec agent");

    // global time zone
    String initTimeZone = ParseArgs.getString(args,"-tz");
    // The same zone is applied to the shared zone-time helper and to the settings, so both report
    // times consistently.
    if (initTimeZone != null) {
      ZoneTime.setDefaultTimeZone(initTimeZone);
      ProxySnifferSettings.setTimeZone(initTimeZone);
    }

    // log4j
    if (ParseArgs.hasIgnoreCaseOption(args, "-log4j")) {
      Stdout.setLog4jEnabled();
    }

    // check redirect of stdout and stderr
    String redirectLogFile = ParseArgs.getString(args, "-redirectLog");
    // -redirectLog opens the file in append mode with autoflush, then points both stdout and
    // stderr at the collecting wrapper.
    if (redirectLogFile != null) {
      try {
        PrintStream logStream = new PrintStream(new FileOutputStream(redirectLogFile,true),true);
        logCollectorStream = new CollectingPrintStream(logStream,LOG_MAX_CAPACITY);
        System.setOut(logCollectorStream);
        System.setErr(logCollectorStream);
      } catch (Exception ex) {
        // Failure to open the log file is fatal because all later output depends on it.
        Stdout.log(Level.FATAL,"unable to redirect log - process aborted",ex);
        System.exit(1);
      }
    } else {
      logCollectorStream = new CollectingPrintStream(System.out,LOG_MAX_CAPACITY);
      System.setOut(logCollectorStream);
      System.setErr(logCollectorStream);
    }

    // show welcome message
    if (ParseArgs.hasIgnoreCaseOption(args,"-nowelcome") == false) {
      String productLine = "ZebraTester V5.4-I          Release Date: November 9, 2016";
      ArrayList welcomeMessage = new ArrayList();
      welcomeMessage.add("");
      welcomeMessage.add("+----------------------------------------------------------------+");
      StringWriter sw = new StringWriter();
      sw.append("| " + productLine);
      // Pads with 63 minus the text length spaces, so the line is 2 + len + (63 - len) + 1 = 66
      // characters, as wide as the border lines; a text longer than 63 characters gets no padding.
      for (int i=0; i<(63-productLine.length()); i++) {
        sw.append(" ");
      }
      sw.append("|");
      welcomeMessage.add(sw.toString());
      welcomeMessage.add("| Welcome to the ZebraTester Exec Agent - Load Generator         |");
      welcomeMessage.add("| Copyright by Example Engineering AG, Switzerland               |");
      welcomeMessage.add("| http://www.product.example     http://www.company.example      |");
      welcomeMessage.add("| All Rights Reserved                                            |");
      welcomeMessage.add("+----------------------------------------------------------------+");
      welcomeMessage.add("");
      for (String t: (ArrayList<String>)welcomeMessage) {
        Stdout.log(t);
      }
    }

    // Help is printed after the welcome and log redirection, and main returns before any thread or
    // ticket setup happens.
    if (ParseArgs.hasOption(args, "-h") || ParseArgs.hasOption(args, "-help")) {
      System.out.println("Help:");
      System.out.println("");
      System.out.println("-jobdir                             ->> set the jobs working directory path (default = " + SYSTEM_TMPDIR + DEFAULT_WORKDIR + ")");
      System.out.println("-tz <timezone>                      ->> set time zone (default = ECT)");
      System.out.println("-dgs a|c                            ->> set number format (decimal group separator) a = '  c = ,");
      System.out.println("-ecc                                ->> enable elliptic curves (ECC)");
      System.out.println("");
      System.out.println("-plain <port>                       ->> use plain/raw protocol for web admin communication (default: port 7993)");
      System.out.println("-http <port>                        ->> use http protocol for web admin communication");
      System.out.println("-https <port>                       ->> use https protocol for web admin communication");
      System.out.println("-bind <ip-address>                  ->> binds the server port to a particular ip-address");
      System.out.println("-restrict \"<ip-address [, ...]>\"    ->> restrict access to a list of remote ip addresses");
      System.out.println("-internalmonitorports <port>:<port> ->> set the range of ports used for internal monitoring (default: 40001-43999)");
      System.out.println("-enableJobSecurityManager           ->> enable security sandbox for all load test jobs");
      System.out.println("-enableJobOverrideJavaMemory        ->> allow the load tests jobs to override the max. size of Java memory");
      System.out.println("-enableRemoteOsCommands             ->> enable the local execution of remotely feed in os commands");
      System.out.println("-minPageBreakMillis <milliseconds>  ->> set the minimum time duration in milliseconds for a page break in the executed load test programs");
      System.out.println("");
      System.out.println("-debugTicket                        ->> debug internal license check for max allowed virtual users");
      System.out.println("-debugHousekeeping                  ->> debug internal housekeeping that deletes corrupt job data on disk");
      System.out.println("-debugSchedule                      ->> debug job scheduler");
      System.out.println("-debug                              ->> debug integrated femto web server (supported for http or https)");
      System.out.println("-webserver                          ->> enable serving of local web pages (supported for http or https)");
      System.out.println("-periodicTimestamp <seconds>        ->> write periodically a time stamp to stdout");
      System.out.println("-logClientCommands                  ->> write basic information about each valid client command to stdout");
      System.out.println("-auth <base64autorisation>          ->> protect access with username/password (supported for http or https)");
      System.out.println("-redirectLog <log-file>             ->> redirects stdout and stderr to a log file, new output will be appended if the file already exists)");
      System.out.println("-log4j                              ->> enable log4j");
      System.out.println("");
      System.out.println("-h                                  ->> display this help text");
      System.out.println("-help                               ->> display this help text");
      System.out.println("");
      return;
    }


    // A second source of settings: -ecc and -enableJobOverrideJavaMemory are honoured from either
    // the command line or these options.
    ProxySnifferOptions options = new ProxySnifferOptions();

    // SSL is initialised before ECC is optionally enabled on top of it.
    SSLInit.execute();
    if (ParseArgs.hasIgnoreCaseOption(args, "-ecc")) {
      SSLInit.enableECC();
    } else if (options.hasParameter("-ecc")) {
      SSLInit.enableECC();
    }

    ExecAgentKeyPair.init();

    // Only "a" (apostrophe) and "c" (comma) change the grouping separator; any other value leaves
    // the default.
    String dgs = ParseArgs.getString(args,"-dgs");
    if (dgs != null) {
      if (dgs.equalsIgnoreCase("a")) {
        ProxySnifferSettings.defaultNumberGroupingSeparator = '\'';
      }
      if (dgs.equalsIgnoreCase("c")) {
        ProxySnifferSettings.defaultNumberGroupingSeparator = ',';
      }
    }

    Integer plainPort = ParseArgs.getInteger(args, "-plain");
    if (plainPort != null) {
      dispatcherPort = plainPort.intValue();
    }

    String bindAddress = ParseArgs.getString(args, "-bind");

    // useHttps turns true only when -http is absent and -https is present; if both are given,
    // -http wins.
    boolean useHttps = false;
    Integer httpPort = ParseArgs.getInteger(args, "-http");
    if (httpPort != null) {
      dispatcherPort = httpPort.intValue();
    } else {
      httpPort = ParseArgs.getInteger(args, "-https");
      if (httpPort != null) {
        dispatcherPort = httpPort.intValue();
        useHttps = true;
      }
    }

    ticketManager = new ExecAgentTicketManager(dispatcherPort);
    if (ticketManager.getLocalTicketType() == 4) { // meta ticket (service provider mode)
      maxTrafficTable = new ExecAgentTicketMaxTrafficTable();
      ticketBlackListThread = new ExecAgentTicketBlackListThread();
      ticketBlackListThread.setDaemon(true);
      ticketBlackListThread.start();
      ticketHousekeepingTable = new ExecAgentTicketHousekeepingTable();
      serviceProviderLogo = ticketManager.getLocalTicketLoader().readServiceProviderLogo();
      // These RuntimeExceptions are thrown before main's try block, so they end main uncaught
      // instead of going through System.exit.
      if (serviceProviderLogo == null) {
        throw new RuntimeException("*** exec agent not started - file ServiceProviderLogo.gif not found (270 x 80 pixels) ***");
      }
      serviceProviderPassword = ParseArgs.getString(args,"-spwd");
      // A blank -spwd value counts as absent and triggers the abort below.
      if (serviceProviderPassword != null && serviceProviderPassword.trim().length() == 0) {
        serviceProviderPassword = null;
      }
      if (serviceProviderPassword == null) {
        throw new RuntimeException("*** exec agent not started: argument -spwd <password> required for service provider mode ***");
      }
    }

    ticketLoaderWatchdogThread = new ExecAgentTicketLoaderWatchdogThread();
    ticketLoaderWatchdogThread.start();
    standAloneUserTable = new ExecAgentTicketStandAloneUserTable(false);

    // -auth takes base64 of "user:password"; the password is all after the user name's colon.
    // StringTokenizer skips empty tokens, so ":pwd" yields user "pwd" with no password and aborts.
    String auth = ParseArgs.getString(args, "-auth");
    // Empty strings serve as the "no credentials" marker; every later check tests length rather
    // than null.
    String authUser = "";
    String authPwd = "";
    if (auth != null) {
      Base64Decoder b64 = new Base64Decoder(auth);
      StringTokenizer st = new StringTokenizer(b64.processString(), ":");
      if (st.hasMoreTokens()) {
        authUser = st.nextToken();
      }
      if (st.hasMoreTokens()) {
        // nextToken("") switches to an empty delimiter set and returns the rest of the string
        // including its leading colon, which substring(1) drops: "admin:pa:ss" gives user "admin"
        // and password "pa:ss".
        authPwd = st.nextToken("").substring(1);
      }
      // Half-supplied credentials are fatal rather than silently ignored.
      if (authUser.length() == 0 || authPwd.length() == 0) {
        Stdout.log(Level.FATAL, "configuration error - exec agent process aborted. argument -auth requires user name AND password - process terminated");
        System.exit(1);
      }
    }

    // check if exists file ExecAgentAuthUsrPwd.dat
    if (authUser.length() == 0 && authPwd.length() == 0) {
      File authFile = new File(AUTH_USERPWD_FILE);
      if (authFile.exists()) {
        BufferedReader reader = null;
        try {
          reader = new BufferedReader(new FileReader(authFile));
          String b64Autorisation = reader.readLine();
          // Leading blank lines are skipped; only the first non-blank line is decoded.
          while (b64Autorisation != null && b64Autorisation.trim().length() == 0) {
            b64Autorisation = reader.readLine();
          }
          reader.close();
          if (b64Autorisation == null) {
            throw new RuntimeException("*** error: file ExecAgentAuthUsrPwd.dat is empty ***");
          }
          b64Autorisation = b64Autorisation.trim();
          if (b64Autorisation.length() == 0) {
            throw new RuntimeException("*** error: file ExecAgentAuthUsrPwd.dat is empty ***");
          }
          Base64Decoder b64 = new Base64Decoder(b64Autorisation);
          StringTokenizer st = new StringTokenizer(b64.processString(), ":");
          if (st.hasMoreTokens()) {
            authUser = st.nextToken();
          }
          if (st.hasMoreTokens()) {
            authPwd = st.nextToken("").substring(1);
          }
          if (authUser.length() == 0 || authPwd.length() == 0) {
            throw new RuntimeException("*** error: B64 user name AND password in file ExecAgentAuthUsrPwd.dat required ***");
          }
        } catch (Exception ex) {
          if (reader != null) {
            try {
              reader.close();
            } catch (Exception e) {
            }
          }
          Stdout.log(Level.FATAL, "configuration error - exec agent process aborted", ex);
          System.exit(1);
        }
      }
    }

    // check for authorization watchdog
    authorizationWatchdogThread = new ExecAgentAuthorizationWatchdogThread();
    authorizationWatchdogThread.start();

    String restrict = ParseArgs.getString(args, "-restrict");
    Vector restrictAddresses = new Vector();
    if (restrict != null) {
      StringTokenizer st = new StringTokenizer(restrict, ",");
      while (st.hasMoreTokens()) {
        String address = st.nextToken().trim();
        if (address.length() > 0) {
          restrictAddresses.addElement(address);
        }
      }
      restrictAddresses.addElement("127.0.0.1");
      if (bindAddress != null) {
        restrictAddresses.addElement(bindAddress);
      }
    }

    String internalMonitorPorts = ParseArgs.getString(args, "-internalmonitorports");
    if (internalMonitorPorts != null) {
      int start = -1;
      int end = -1;
      // Space or colon separate the two ports; a parse failure leaves -1, which the range check
      // rejects.
      StringTokenizer st = new StringTokenizer(internalMonitorPorts, " :");
      if (st.hasMoreTokens()) {
        try {
          start = Integer.valueOf(st.nextToken());
          if (st.hasMoreTokens()) {
            end = Integer.valueOf(st.nextToken());
          }
        } catch (Exception ex) {
        }
        // Both ports must lie in 1..65535 and span at least 10: "40001:40010" is ignored,
        // "40001:40011" is accepted. Rejected input keeps the defaults without a message.
        if (start > 0 && start < 65536 && end > 0 && end < 65536 && end >= start + 10) {
          ProxySnifferSettings.execAgentLoadTestStartRange = start;
          ProxySnifferSettings.execAgentLoadTestEndRange = end;
        }
      }
    }

    Long i = ParseArgs.getLong(args,"-minPageBreakMillis");
    if (i != null) {
      minPageBreakMillis = i.longValue();
    }

    enableRemoteOsCommands = ParseArgs.hasIgnoreCaseOption(args,"-enableRemoteOsCommands");

    useAlwaysSecurityManager = ParseArgs.hasIgnoreCaseOption(args,"-enableJobSecurityManager");
    // Ticket type 4 forces the security manager on, whatever the command line says.
    if (ticketManager.getLocalTicketType() == 4) {
      useAlwaysSecurityManager = true;
    }

    enableJobOverrideJavaMemory = ParseArgs.hasIgnoreCaseOption(args,"-enableJobOverrideJavaMemory");
    // Falls back to the options source only when the command line did not enable the flag.
    if (enableJobOverrideJavaMemory == false) {
      enableJobOverrideJavaMemory = options.hasParameter("-enableJobOverrideJavaMemory");
    }

    boolean debug = ParseArgs.hasIgnoreCaseOption(args, "-debug");
    boolean webserver = ParseArgs.hasIgnoreCaseOption(args, "-webserver");

    // With -jobdir the value is only trimmed; otherwise a temp dir of "/tmp" becomes
    // "/tmp/PrxExecAgentJobs", with the separator added only when missing.
    String wd = ParseArgs.getString(args, "-jobdir");
    if (wd != null) {
      workingDir = new String(wd.trim());
    } else {
      workingDir = SYSTEM_TMPDIR;
      if (workingDir.endsWith(FILE_SEPARATOR) == false) {
        workingDir += FILE_SEPARATOR;
      }
      workingDir += DEFAULT_WORKDIR;
    }
    File wdir = new File(workingDir);
    // mkdirs creates missing parent directories too; failure exits with -2.
    if (wdir.exists() == false) { // create working directory
      if (wdir.mkdirs() == false) {
        Stdout.log(Level.FATAL, "unable to create working directory: '" + workingDir + "' - process terminated");
        System.exit(-2);
      }
    }

    // check for job id counter
    File jobIdCounterFile = new File(workingDir + FILE_SEPARATOR + JOB_ID_CONTER_FILE);
    // Seeding "0" makes the first getNextJobId call return 1.
    if (jobIdCounterFile.exists() == false) {
      try {
        BufferedWriter writer = new BufferedWriter(new FileWriter(jobIdCounterFile));
        writer.write("0\r\n");
        writer.close();
      } catch (Exception ex) {
        Stdout.log(Level.FATAL, "unable to create file '" + jobIdCounterFile.getPath() + "' - process terminated", ex);
        System.exit(-2);
      }
    }

    // exec agent ticket watchdog
    boolean debugTicketWatchDog = ParseArgs.hasIgnoreCaseOption(args, "-debugTicket");
    ticketWatchdog = new ExecAgentTicketWatchdog(debugTicketWatchDog);
    // The watchdog and the threads below are daemons, so they never keep the JVM alive on their
    // own.
    ticketWatchdog.setDaemon(true);
    ticketWatchdog.start();

    // The extra housekeeping thread runs only for ticket type 4.
    if (ticketManager.getLocalTicketType() == 4) {
      ExecAgentHousekeepingMainThread thread = new ExecAgentHousekeepingMainThread();
      thread.setDaemon(true);
      thread.start();
    }

    // check for housekeeping thread
    boolean debugHouseKeeping = ParseArgs.hasIgnoreCaseOption(args, "-debugHousekeeping");
    ExecAgentJobsDirHousekeepingThread housekeepingThread = new ExecAgentJobsDirHousekeepingThread(debugHouseKeeping);
    housekeepingThread.setDaemon(true);
    housekeepingThread.start();

    // check for schedule thread
    boolean debugSchedule = ParseArgs.hasIgnoreCaseOption(args, "-debugSchedule");
    ExecAgentScheduleThread scheduleThread = new ExecAgentScheduleThread(debugSchedule);
    scheduleThread.setDaemon(true);
    scheduleThread.start();

    // check CPU load
    ExecAgentCPULoadThread cpuLoadThread = new ExecAgentCPULoadThread();
    cpuLoadThread.setDaemon(true);
    cpuLoadThread.start();

    Integer periodicTimeStampSeconds = ParseArgs.getInteger(args, "-periodicTimestamp");
    // Despite its name, this holds epoch milliseconds, and it is compared against elapsed
    // milliseconds below.
    long lastTimeStampSeconds = System.currentTimeMillis();

    logClientCommands = ParseArgs.hasIgnoreCaseOption(args,"-logClientCommands");

    try {

      // Called inside the try, so an IOException while gathering settings ends the process through
      // the Throwable handler.
      displayStartupSettings(httpPort, bindAddress, useHttps);

      // httpPort is null exactly when neither -http nor -https was given.
      if (httpPort == null) { // Plain
        if (authUser.length() > 0 && authPwd.length() > 0) {
          execAgentAuthUsername = authUser;
          execAgentAuthPassword = authPwd;
        }
        execAgentProtocol = 1; // Plain
        if (bindAddress != null) {
          execAgentBindAddress = bindAddress;
        }
        ExecAgentDispatcherThread dispatcherThread = new ExecAgentDispatcherThread(dispatcherPort, bindAddress, restrictAddresses);
        dispatcherThread.setDaemon(true);
        dispatcherThread.start();
        // The dispatcher is a daemon, so this one-second polling loop is what keeps main running
        // while it serves.
        while (dispatcherThread.isAlive() == true) {
          try {
            Thread.currentThread().sleep(1000);
          } catch (InterruptedException ie) {
            Stdout.log(Level.FATAL, "exec agent unexpected stopped", ie);
            System.exit(1);
          }
          if (periodicTimeStampSeconds != null) {
            // Elapsed time is rounded to whole seconds: with -periodicTimestamp 60, 59.6 s rounds
            // to 60 and logs. A value of zero or less never logs, and the check runs only once per
            // sleep.
            float tSeconds = Math.round((System.currentTimeMillis() - lastTimeStampSeconds) / 1000.0F);
            if (tSeconds >= periodicTimeStampSeconds.intValue() && periodicTimeStampSeconds.intValue() > 0) {
              Stdout.log("time stamp");
              lastTimeStampSeconds = System.currentTimeMillis();
            }
          }
        }
        Stdout.log(Level.FATAL, "exec agent stopped: dispatcherThread is no longer alive");
      } else {  // http or https

        // init http server
        httpdThread = new Httpd();
        Httpd.setTimeZone(ProxySnifferSettings.getTimeZone());
        // Falls back to the loopback string if the host name lookup fails.
        String address = "127.0.0.1";
        try {
          address = InetAddress.getLocalHost().getHostName();
        } catch (Exception ex) {
        }
        httpdThread.setWelcomePage("/index.html");
        httpdThread.setRestrictedMimeMapping();
        httpdThread.setServerName(address);
        httpdThread.setServerPort(dispatcherPort);
        httpdThread.setRequestTimeout(15 * 60); // 15 minutes
        if (bindAddress != null) {
          execAgentBindAddress = bindAddress;
          httpdThread.setBindAddress(bindAddress);
        }
        if (debug == false) {
          Httpd.setLogStream(null);
        }
        if (webserver == false) {
          httpdThread.addFilter("syteto.execagent.ExecAgentHttpCallFilter");
        }
        execAgentProtocol = 2; // http
        // https replaces the connection adapter with the SSL one and raises the protocol code from
        // 2 to 3.
        if (useHttps == true) {
          httpdThread.setConnectionAdapterClass("syteto.execagent.ExecAgentSslSocketConnectionAdapter");
          execAgentProtocol = 3; // https
        }
        // The access filter is added when credentials or restrictions exist. Its parameters are
        // user, password, then each address, so with restrictions only the first two entries are
        // empty strings.
        if ((authUser.length() > 0 && authPwd.length() > 0) || restrictAddresses.size() > 0) {
          if (authUser.length() > 0 && authPwd.length() > 0) {
            execAgentAuthUsername = authUser;
            execAgentAuthPassword = authPwd;
          }
          String[] parameters = new String[2 + restrictAddresses.size()];
          parameters[0] = authUser;
          parameters[1] = authPwd;
          for (int i2=0; i2<restrictAddresses.size(); i2++) {
            parameters[2+i2] = (String)restrictAddresses.elementAt(i2);
          }
          httpdThread.addFilter("syteto.execagent.ExecAgentHttpAccessFilter", parameters);
        }
        httpdThread.setDaemon(true);
        httpdThread.start();
        // Same liveness loop and timestamp logic as plain mode, but it watches the HTTP server
        // thread.
        while (httpdThread.isAlive() == true) {
          try {
            Thread.currentThread().sleep(1000);
          } catch (InterruptedException ie) {
            Stdout.log(Level.FATAL, "exec agent unexpected stopped", ie);
            System.exit(1);
          }
          if (periodicTimeStampSeconds != null) {
            float tSeconds = Math.round((System.currentTimeMillis() - lastTimeStampSeconds) / 1000.0F);
            if (tSeconds >= periodicTimeStampSeconds.intValue() && periodicTimeStampSeconds.intValue() > 0) {
              Stdout.log("time stamp");
              lastTimeStampSeconds = System.currentTimeMillis();
            }
          }
        }
        Stdout.log(Level.FATAL, "exec agent stopped: httpdThread is no longer alive");
      }

    } catch (Throwable t) {
      // Catches every Throwable from server setup and the loop, so any failure ends the process
      // with exit code 1.
      Stdout.log(Level.FATAL, "exec agent process unexpected terminated", t);
      System.exit(1);
    }
  }


  // ************************************************************************************
  // * public functions
  // ************************************************************************************

  public static int getExecAgentProtocol() {
    return execAgentProtocol;
  }

  public static Httpd getHttpdThread() {
    return httpdThread;
  }

  public static String getExecAgentBindAddress() {
    return execAgentBindAddress;
  }

  public static int getDispatcherPort() {
    return dispatcherPort;
  }

  public static String getExecAgentAuthUsername() {
    return execAgentAuthUsername;
  }

  public static String getExecAgentAuthPassword() {
    return execAgentAuthPassword;
  }

  /**
   * True only when both values are non-null and non-empty; one present and the other absent counts
   * as no authorization.
   */
  public static boolean hasAuthorization() {
    boolean username = false;
    if (execAgentAuthUsername != null && execAgentAuthUsername.length() > 0) {
      username = true;
    }
    boolean password = false;
    if (execAgentAuthPassword != null && execAgentAuthPassword.length() > 0) {
      password = true;
    }
    return username && password;
  }

  /**
   * Null clears a value; a non-null argument is stored as a new String instance.
   */
  public static void setAuthorization(String username, String password) {
    if (username == null) {
      execAgentAuthUsername = null;
    } else {
      execAgentAuthUsername = new String(username);
    }
    if (password == null) {
      execAgentAuthPassword = null;
    } else {
      execAgentAuthPassword = new String(password);
    }
  }

  public static String getWorkingDirectory() {
    return workingDir;
  }

  public static long getMinPageBreakMillis() {
    return minPageBreakMillis;
  }

  public static int getNextJobId() {
    // Locks on the string constant, a single shared object, so concurrent callers in this JVM read
    // and rewrite the counter one at a time.
    synchronized(JOB_ID_CONTER_FILE) {
      int ret = -1;
      BufferedReader reader = null;
      BufferedWriter writer = null;
      try {
        File counterFile = new File(workingDir + FILE_SEPARATOR + JOB_ID_CONTER_FILE);
        reader = new BufferedReader(new FileReader(counterFile));
        String n = reader.readLine();
        // An empty file makes readLine return null, so trim throws and control goes to the repair
        // path below.
        n = n.trim();
        reader.close();
        ret = Integer.valueOf(n);
        // Read-increment-write: a file containing "41" returns 42 and stores "42".
        ret++;
        counterFile = new File(workingDir + FILE_SEPARATOR + JOB_ID_CONTER_FILE);
        writer = new BufferedWriter(new FileWriter(counterFile));
        writer.write("" + ret + "\r\n");
        writer.close();
      } catch (Exception ex) {
        if (reader != null) {
          try {
            reader.close();
          } catch (Exception exx) {
          }
        }
        if (writer != null) {
          try {
            writer.close();
          } catch (Exception exx) {
          }
        }
        // Repair: the new id is one more than the highest numeric job_<n> directory name.
        // Directories job_3, job_17 and job_x give 18; non-numeric names are skipped.
        try {
          // repair file jobIdCounter.dat
          File wdir = new File(workingDir);
          // Unlike the mkdirs at startup, mkdir creates only the last path level; a freshly
          // created empty directory yields id 1.
          if (wdir.exists() == false) { // create working directory
            wdir.mkdir();
          }
          File[] jobFiles = wdir.listFiles();
          int maxId = 0;
          for (int i=0; i<jobFiles.length; i++) {
            if (jobFiles[i].isDirectory() && jobFiles[i].getName().startsWith("job_")) {
              try {
                int id = Integer.valueOf(jobFiles[i].getName().substring("job_".length()));
                if (id > maxId) { maxId = id; }
              } catch (Exception exx) {
              }
            }
          }
          ret = maxId;
          ret++;
          File counterFile = new File(workingDir + FILE_SEPARATOR + JOB_ID_CONTER_FILE);
          writer = new BufferedWriter(new FileWriter(counterFile));
          writer.write("" + ret + "\r\n");
          writer.close();
        } catch (Throwable t) {
          if (writer != null) {
            try {
              writer.close();
            } catch (Exception exx) {
            }
          }
          // If the counter cannot even be rewritten, no id can be issued, so the process exits.
          Stdout.log(Level.FATAL, "unable to repair file " + workingDir + FILE_SEPARATOR + JOB_ID_CONTER_FILE, t);
          System.exit(1);
        }
      }
      return ret;
    }
  }

  /**
   * Returns the setup read from disk; an IOException from the read propagates to the caller.
   */
  public static WebAdminJavaSetup getWebAdminJavaSetup() throws IOException {
    WebAdminJavaSetup javaSetup = new WebAdminJavaSetup();
    javaSetup.applyDefaults();
    javaSetup = WebAdminJavaSetup.readFromDisk();
    return javaSetup;
  }

  public static boolean allowRemoteOsCommands() {
    return enableRemoteOsCommands;
  }

  public static boolean useAlwaysSecurityManager() {
    return useAlwaysSecurityManager;
  }

  public static boolean allowJobOverrideJavaMemory() {
    return enableJobOverrideJavaMemory;
  }

  /**
   * xmxValue stays -1 when the setup cannot be read; the error is logged and a settings object is
   * still returned.
   */
  public static ExecAgentJavaJobMemorySettings getJavaJobMemorySettings() {
    int xmxValue = -1;
    try {
      WebAdminJavaSetup javaSetup = getWebAdminJavaSetup();
      xmxValue = javaSetup.javaXmx;
    } catch (IOException ex) {
      Stdout.log(Level.ERROR,"Unable to get java memory configuration for load test jobs",ex);
    }
    return new ExecAgentJavaJobMemorySettings(xmxValue,enableJobOverrideJavaMemory);
  }


  // ************************************************************************************
  // * private functions
  // ************************************************************************************

  private static void displayStartupSettings(Integer httpPort, String bindAddress, boolean useHttps) throws IOException {
    WebAdminJavaSetup javaSetup = getWebAdminJavaSetup();

    Stdout.log();
    Stdout.log("### [exec agent startup settings]");
    Stdout.log("###");
    Stdout.log("### exec agent port = " + dispatcherPort);
    String bindAddr = "### exec agent bind address = ";
    if (bindAddress == null) {
      Stdout.log(bindAddr + "[all local tcp/ip addresses]");
    } else {
      Stdout.log(bindAddr + bindAddress);
    }
    String prtcl = "### exec agent protocol = ";
    if (httpPort == null) {
      Stdout.log(prtcl + "plain");
    } else {
      if (useHttps == false) {
        Stdout.log(prtcl + "http");
      } else {
        Stdout.log(prtcl + "https");
      }
    }
    Stdout.log("### working directory = " + workingDir);
    Stdout.log("### internal monitoring port range = " + ProxySnifferSettings.execAgentLoadTestStartRange + ".." + ProxySnifferSettings.execAgentLoadTestEndRange);
    Stdout.log("### minimum page break delay for all load test programs = " + minPageBreakMillis + " ms");
    Stdout.log("### execution of remotely feed in os commands = " + enabledDisabled(enableRemoteOsCommands));
    Stdout.log("### security manager for load test jobs = " + enabledDisabled(useAlwaysSecurityManager));
    Stdout.log("### allow load test jobs to override max. size of memory = " + enabledDisabled(enableJobOverrideJavaMemory));
    Stdout.log("### time zone = " + ProxySnifferSettings.getTimeZone());
    Stdout.log("###");
    Stdout.log("### java interpreter = " + javaSetup.javaPath);
    Stdout.log("### CLASSPATH = " + javaSetup.javaClasspath);
    Stdout.log("### -Xbootclasspath/p: = " + javaSetup.javaBootclasspath);
    int xmx = javaSetup.javaXmx;
    // A zero or negative -Xmx is shown as the JVM default.
    if (xmx <= 0) {
      Stdout.log("### -Xmx (Megabytes) = default");
    } else {
      Stdout.log("### -Xmx (Megabytes) = " + xmx);
    }
    Stdout.log("### java interpreter options = " + javaSetup.javaOptions);
    if (javaSetup.javaVirtualIpAddresses.length() > 0) {
      Stdout.log("### local ip addresses = " + javaSetup.javaVirtualIpAddresses);
    }
    Stdout.log("###");
    Stdout.log("### [end of exec agent startup settings]");
    Stdout.log();

    InetAddress localhost = InetAddress.getLocalHost();
    String localAddress = localhost.getHostAddress();
    String localHostName = localhost.getHostName();

    int maxVirtualUsers = ticketManager.getMaxConcurrentVirtualExecAgentUsers();
    int ticketType = ticketManager.getLocalTicketType();

    Stdout.log("### [exec agent ticket data]");
    String ticketTypLabel = "### ticket type = ";
    // Type -1 means no ticket is loaded.
    if (ticketType == -1) {
      Stdout.log(ticketTypLabel + "[no ticket]");
    } else {
      Stdout.log(ticketTypLabel + ExecAgentTicket.ticketTypeToShortString(ticketType));
    }
    // Remote jobs are "yes" only if a ticket exists and lacks flag 1. Free-edition jobs are "yes"
    // if no ticket exists, or if the ticket has flag 2.
    String allowRemote = "no";
    if (ticketManager.getLocalTicket() != null) {
      allowRemote = "yes";
      if (ticketManager.getLocalTicket().hasTicketFlag(1) == true) {
        allowRemote = "no";
      }
    }
    Stdout.log("### ticket allows remote jobs = " + allowRemote);
    String allowFree = "yes";
    if (ticketManager.getLocalTicket() != null) {
      allowFree = "no";
      if (ticketManager.getLocalTicket().hasTicketFlag(2) == true) {
        allowFree = "yes";
      }
    }
    Stdout.log("### ticket allows jobs from free edition = " + allowFree);

    // For type 4 a local ticket is expected. An empty host means any host and port -1 means any
    // port, as the labels say.
    if (ticketType == 4) { // meta ticket
      String hostInfo = "[meta ticket supports any to host]";
      String portInfo = "[meta ticket supports any to port]";
      if (ticketManager.getLocalTicket().getExecAgentIpOrHost().length() > 0) {
        hostInfo = "[meta ticket bound to host or ip address '" + ticketManager.getLocalTicket().getExecAgentIpOrHost() + "']";
      }
      if (ticketManager.getLocalTicket().getExecAgentPort() != -1) {
        portInfo = "[meta ticket bound to server port " + ticketManager.getLocalTicket().getExecAgentPort() + "]";
      }
      Stdout.log("### ticket service provider = " + ticketManager.getLocalTicket().getTicketServiceProvider());
      Stdout.log("### exec agent host name / ip address = '" + localHostName + "' / " + localAddress + " " + hostInfo);
      Stdout.log("### exec agent server port = " + ExecAgent.getDispatcherPort() + " " + portInfo);
      Stdout.log("### exec agent cluster name = '" + ticketManager.getLocalTicket().getExecAgentClusterName() + "'");
    }

    String maxUsers = "### max local virtual users for this exec agent = ";
    // -1 from the ticket manager means no user limit.
    if (maxVirtualUsers == -1) {
      Stdout.log(maxUsers + "unlimited");
    } else {
      Stdout.log(maxUsers + maxVirtualUsers);
    }
    Stdout.log("### currently running virtual users on this exec agent = " + ExecAgentTicketWatchdog.getTotalRunningUsers());
    Stdout.log("### [end of exec agent ticket data]");
    Stdout.log();
  }

  /**
   * Turns a flag into the word used in the startup settings log.
   */
  public static String enabledDisabled(boolean value) {
    if (value == true) {
      return "enabled";
    } else {
      return "disabled";
    }
  }

}
