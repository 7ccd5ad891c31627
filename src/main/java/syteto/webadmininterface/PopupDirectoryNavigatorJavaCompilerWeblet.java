package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.prxutils.ExecOsCommandNowait;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.LoadtestExternalLocalResourcesDataRecord;
import syteto.utils.LoadtestExternalResources;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * <p>GUI-function 'Project Navigator': compiles a Java source (a load test program or a plug-in)
 * in its directory and shows the compiler's messages. Parameters: filePathB64 (the .java file) and
 * selectDirB64 (the navigator's directory).</p>
 * <p>The class path is the one of the Java setup (WebAdminJavaSetup.dat), the product jar, the
 * Java archives of the external resources and the directory itself. The compiler is the javac
 * beside the Java setup's interpreter, else the one of this JVM. After a successful compile the
 * navigator (the opener) highlights the class file and offers to start a load test program.</p>
 */
public class PopupDirectoryNavigatorJavaCompilerWeblet
    implements HttpdWebletInterface
{

   public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties)
       throws Exception
   {
      String selectDirB64 = Base64Encoder.encodeForCGI(Base64Decoder.decodeForCGI(request.getParameterString("selectDirB64")));
      File sourceFile = new File(Base64Decoder.decodeForCGI(request.getParameterString("filePathB64")));
      File dir = sourceFile.getAbsoluteFile().getParentFile();
      String className = sourceFile.getName().substring(0, sourceFile.getName().lastIndexOf("."));
      File classFile = new File(dir, className + ".class");

      htmlHeader(request, response, sourceFile.getName());

      // compile
      LoadtestExternalResources externalResources = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort).getExternalResources();
      StringBuffer messages = new StringBuffer();
      int exitValue = compile(sourceFile, getCompileClasspath(dir, externalResources), messages);

      response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0 WIDTH=100%>");
      response.println("<TR BGCOLOR=\"" + PopupDirectoryNavigatorWeblet.BAR_BG_COLOR + "\"><TD NOWRAP>&nbsp;<B>" + Lib.toHtmlText(sourceFile.getPath()) + "</B></TD></TR>");
      if (messages.length() > 0) {
         response.println("<TR><TD><PRE>" + Lib.toHtmlText(messages.toString()) + "</PRE></TD></TR>");
      }
      if (exitValue != 0) {
         response.println("<TR><TD NOWRAP><B><FONT COLOR=\"" + PopupDirectoryNavigatorWeblet.BAR_COLOR_MSG + "\">Compile failed</FONT></B></TD></TR>");
         response.println("</TABLE>");
         htmlFooter(response);
         return;
      }
      // success: message and highlighted class in the navigator
      String classFileB64 = Base64Encoder.encodeForCGI(classFile.getPath());
      String message = className + ".class compiled";
      if (PopupDirectoryNavigatorMime.isLoadTestProgram(classFile.getPath())) {
         String startUrl = "javascript:PopupWindowStartLoadTestWeblet('" + "?filePathB64=" + classFileB64 + "&selectDirB64=" + selectDirB64 + "')";
         message = "Load test program " + message + " - next action: " + "<A HREF=\"" + startUrl + "\">" + "start load test" + "</A>";
      }
      response.println("<TR><TD NOWRAP><B>" + className + ".class compiled" + "</B></TD></TR>");
      response.println("</TABLE>");
      String navigatorUrl = "/syteto/webadmininterface/PopupDirectoryNavigatorWeblet?action=highlightCompiledClass&nofocus=1"
                          + "&selectDir=" + selectDirB64
                          + "&compiledClassB64=" + classFileB64
                          + "&directoryHeaderMessageB64=" + Base64Encoder.encodeForCGI(message);
      response.println("<script type=\"text/javascript\">");
      response.println("<!--");
      response.println("if (window.opener && !window.opener.closed) {");
      response.println("  window.opener.location.href = \"" + navigatorUrl + "\";");
      if (messages.length() == 0) {
         response.println("  window.setTimeout(\"PopupWindowClose()\", 1500);");
      }
      response.println("}");
      response.println("// -->");
      response.println("</script>");
      htmlFooter(response);
   }

   /**
    * The class path to compile a load test program or plug-in with: the Java setup's class path,
    * the product jar, the Java archives and classes of the external resources, the directory.
    */
   public static String getCompileClasspath(File dir, LoadtestExternalResources externalResources) {
      StringBuffer classPath = new StringBuffer(WebAdmin.getWebAdminJavaSetup().javaClasspath.trim());
      if (WebAdmin.getPrxsniffProductJar() != null) {
         classPath.append(File.pathSeparator + WebAdmin.getPrxsniffProductJar().getPath());
      }
      LoadtestExternalLocalResourcesDataRecord[] resources = externalResources.getLocalResources();
      for (int i = 0; i < resources.length; i++) {
         if (resources[i].getLocalResourceType() == 1) {
            classPath.append(File.pathSeparator + resources[i].getLocalFilePath());
         }
      }
      classPath.append(File.pathSeparator + dir.getPath());
      return classPath.toString();
   }

   /**
    * Compiles a Java source into its directory.
    * @param messages gets the compiler's messages
    * @return the compiler's exit value, 0 = compiled
    */
   public static int compile(File sourceFile, String classPath, StringBuffer messages)
       throws IOException, InterruptedException
   {
      File dir = sourceFile.getAbsoluteFile().getParentFile();
      // javac beside the Java setup's interpreter
      String javaPath = WebAdmin.getWebAdminJavaSetup().javaPath.replace("\"", "").trim();
      boolean isWindows = System.getProperty("os.name").toLowerCase().startsWith("windows");
      File javac = new File(new File(javaPath).getAbsoluteFile().getParentFile(), isWindows ? "javac.exe" : "javac");
      if (javaPath.length() > 0 && javac.isFile()) {
         File stdoutFile = File.createTempFile("javac", ".out");
         File stderrFile = File.createTempFile("javac", ".err");
         try {
            String commandLine = "\"" + javac.getPath() + "\"" + " -nowarn -encoding UTF-8"
                               + " -classpath " + "\"" + classPath + "\""
                               + " -d " + "\"" + dir.getPath() + "\""
                               + " " + "\"" + sourceFile.getAbsolutePath() + "\"";
            ExecOsCommandNowait execOsCommand = new ExecOsCommandNowait(commandLine, null, dir, stdoutFile, stderrFile, true);
            execOsCommand.exec().join();
            messages.append(new String(Files.readAllBytes(stdoutFile.toPath())));
            messages.append(new String(Files.readAllBytes(stderrFile.toPath())));
            return execOsCommand.getExitValue();
         }
         finally {
            stdoutFile.delete();
            stderrFile.delete();
         }
      }
      // the compiler of this JVM
      JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
      if (compiler == null) {
         messages.append("Error: no Java compiler found - configure a JDK in the Java setup");
         return -1;
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      int exitValue = compiler.run(null, out, out, "-nowarn", "-encoding", "UTF-8", "-classpath", classPath, "-d", dir.getPath(), sourceFile.getAbsolutePath());
      messages.append(out.toString());
      return exitValue;
   }

   private void htmlHeader(HttpRequest request, HttpResponse response, String fileName)
   {
      WebAdminLib.printPopupHtmlHeader(request, response, "Java Compiler - " + Lib.toHtmlText(fileName), null);
   }

   private void htmlFooter(HttpResponse response) {
      WebAdminLib.printHtmlFooter(response);
   }

}
