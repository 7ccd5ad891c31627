/*
 * Generates the Java source of a load-test plug-in from a saved JUnit plug-in template, saves it
 * beside the template and shows it with a Compile button. execute decodes the template path, loads
 * the XML template, and has writePluginSource print the whole class into a StringWriter. That one
 * text is written as <class name>.java and also shown, escaped, in the page. The page's script
 * reloads the opener's navigator with the new file highlighted, and the form passes the file's
 * path to the Java compiler weblet. writePluginSource turns template values into Java literals
 * through javaString and javaStringArray and prints the generated class line by line.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.generator.StringToJava;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.xml.LoadTestJUnitPluginTemplateXmlData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * <p>GUI-function 'Project Navigator': writes the Java source of a JUnit plug-in from its saved
 * template (PopupDirectoryNavigatorCreateJUnitPluginWeblet redirects here) into the directory of
 * the template, and offers to compile it. Parameters: selectDirB64 and templateFilePathB64.</p>
 * <p>The plug-in runs the selected test methods of the JUnit test class by JUnit 4's JUnitCore, in
 * the template's execution order; a failed test method fails the loop, with an error text combined
 * as the template says. Input parameter #1 is the pacing (seconds per execution); the values of the
 * other input parameters are passed to the test as system properties named by their local var.
 * The plug-in compiles to one class file (no inner classes), as a plug-in's code travels as one.</p>
 */
public class PopupDirectoryNavigatorGenerateJUnitPluginWeblet
    implements HttpdWebletInterface
{

   public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties)
       throws Exception
   {
      // The directory parameter is decoded and encoded again with the same CGI Base64 pair, so the
      // navigator URL and the compile form's hidden field get the value as
      // Base64Encoder.encodeForCGI produces it.
      String selectDirB64 = Base64Encoder.encodeForCGI(Base64Decoder.decodeForCGI(request.getParameterString("selectDirB64")));
      // The decoded template path both locates the XML template and decides the directory of the
      // generated source.
      String templateFilePath = Base64Decoder.decodeForCGI(request.getParameterString("templateFilePathB64"));
      LoadTestJUnitPluginTemplateXmlData data = LoadTestJUnitPluginTemplateXmlData.loadFromXml(templateFilePath);

      // write source
      StringWriter source = new StringWriter();
      // Only the template's file name, not its directory, goes into the header comment of the
      // generated source.
      writePluginSource(data, new File(templateFilePath).getName(), new PrintWriter(source));
      // The file is named after the generated public class so the Java compiler accepts it; an
      // existing file of that name in the template's directory is overwritten by FileOutputStream.
      File sourceFile = new File(new File(templateFilePath).getParentFile(), data.getClassName() + ".java");
      FileOutputStream out = new FileOutputStream(sourceFile);
      // The source is written as UTF-8 bytes, whatever the platform's default charset is.
      out.write(source.toString().getBytes("UTF-8"));
      out.close();

      // response
      String sourceFileB64 = Base64Encoder.encodeForCGI(sourceFile.getPath());
      // the navigator shows the new source
      WebAdminLib.printPopupHtmlHeader(request, response, "Project Navigator - JUnit Plug-In Source Code", "if (window.opener && !window.opener.closed) {\n"
            + "  window.opener.location.href = \"/syteto/webadmininterface/PopupDirectoryNavigatorWeblet?nofocus=1&selectDir=" + selectDirB64 + "&highlightFileB64=" + sourceFileB64
            + "&directoryHeaderMessageB64=" + Base64Encoder.encodeForCGI("JUnit plug-in " + sourceFile.getName() + " created") + "\";\n"
            + "}");
      response.println("<B>" + Lib.toHtmlText(sourceFile.getPath()) + "</B> created&nbsp;&nbsp;&nbsp;");
      response.println("<FORM NAME=\"compileForm\" style=\"display: inline\" ACTION=\"/syteto/webadmininterface/PopupDirectoryNavigatorJavaCompilerWeblet\" METHOD=GET>");
      response.println("<INPUT TYPE=HIDDEN NAME=\"filePathB64\" VALUE=\"" + sourceFileB64 + "\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"selectDirB64\" VALUE=\"" + selectDirB64 + "\">");
      response.println("<INPUT TYPE=SUBMIT NAME=\"compileFormSubmit\" VALUE=\"Compile\" style=\"font-weight:bold\">");
      response.println("</FORM>");
      // The same string that went to the file is shown here, HTML-escaped, so the page displays
      // exactly what the Compile button will compile.
      response.println("<PRE>" + Lib.toHtmlText(source.toString()) + "</PRE>");
      WebAdminLib.printHtmlFooter(response);
   }

   /**
    * Wraps the text that StringToJava.convertFull makes of a template value in double quotes,
    * giving a string literal for the generated source.
    */
   private static String javaString(String s) {
      return "\"" + StringToJava.convertFull(s) + "\"";
   }

   /**
    * Builds an array initializer: {"a", "b"} gives { "a", "b" }, and an empty array gives "{  }",
    * which is still a valid initializer when no input parameter has a label.
    */
   private static String javaStringArray(String[] values) {
      StringBuffer sb = new StringBuffer("{ ");
      for (int i = 0; i < values.length; i++) {
         sb.append((i > 0 ? ", " : "") + javaString(values[i]));
      }
      return sb.append(" }").toString();
   }

   /**
    * Writes the Java source of the JUnit plug-in of a template.
    */
   static void writePluginSource(LoadTestJUnitPluginTemplateXmlData data, String templateFileName, PrintWriter pw) {
      // input parameters: up to the last one with a label
      int inputCount = 0;
      // The count ends at the last labelled slot, so unlabelled slots in between are kept: labels
      // only at slots 0 and 2 give inputCount 3 with an empty label at index 1, and no labels at
      // all give 0.
      for (int q = 0; q < LoadTestJUnitPluginTemplateXmlData.MAX_INPUT_PARAMS; q++) {
         if (data.getInputData(q).getLabel().length() > 0) {
            inputCount = q + 1;
         }
      }
      String[] inputLabels = new String[inputCount];
      String[] inputVars = new String[inputCount];
      String[] inputDefaultValues = new String[inputCount];
      // Index q is the generated plug-in's parameter number, so slot 0 becomes the pacing input
      // and later slots become system properties.
      for (int q = 0; q < inputCount; q++) {
         inputLabels[q] = data.getInputData(q).getLabel();
         inputVars[q] = data.getInputData(q).getLocalVar();
         inputDefaultValues[q] = data.getInputData(q).getDefaultValue();
      }
      String className = data.getClassName();

      pw.println("// JUnit plug-in, generated from the template " + templateFileName);
      pw.println();
      pw.println("import java.io.FileInputStream;");
      pw.println("import java.util.Arrays;");
      pw.println("import java.util.Collections;");
      pw.println();
      pw.println("import org.junit.runner.JUnitCore;");
      pw.println("import org.junit.runner.Request;");
      pw.println("import org.junit.runner.Result;");
      pw.println("import org.junit.runner.notification.Failure;");
      pw.println();
      pw.println("import syteto.utils.GenericPluginInterface;");
      pw.println("import syteto.utils.HttpTestURL;");
      pw.println("import syteto.utils.LoadtestPluginContext;");
      pw.println("import syteto.utils.LogVector;");
      pw.println();
      pw.println("/**");
      pw.println(" * Runs the test methods of the JUnit test class " + data.getJUnitClassName() + ".");
      pw.println(" */");
      pw.println("public class " + className + " implements GenericPluginInterface, Runnable");
      pw.println("{");
      // The template's settings are baked into the generated class as constants, so a changed
      // template needs a new generation and compilation.
      pw.println("\tprivate static final String JUNIT_CLASS_NAME = " + javaString(data.getJUnitClassName()) + ";");
      pw.println("\tprivate static final String[] JUNIT_TEST_METHODS = " + javaStringArray(data.getJUnitTestMethods()) + ";");
      pw.println("\tprivate static final int EXECUTION_ORDER = " + data.getJUnitExecutionOrder() + ";\t\t// 1 Java/reflection, 2 alphabetical, 3 randomly per loop, 4 in parallel threads");
      pw.println("\tprivate static final String SYSTEM_PROPERTIES_FILE = " + javaString(data.getSystemPropertiesFileName()) + ";");
      pw.println("\tprivate static final int COMBINE_ERROR_TYPES = " + data.getCombineErrorTypes() + ";\t\t// 1 class + method name, 2 JUnit failure text, 3 exception text, 4 stack trace");
      pw.println("\tprivate static final String[] INPUT_VARS = " + javaStringArray(inputVars) + ";");
      pw.println("\tprivate static final String[] INPUT_DEFAULT_VALUES = " + javaStringArray(inputDefaultValues) + ";");
      pw.println();
      // Each plug-in instance starts from its own copy of the defaults, so setInputParameter never
      // changes INPUT_DEFAULT_VALUES.
      pw.println("\tprivate String[] inputValues = INPUT_DEFAULT_VALUES.clone();");
      pw.println("\tprivate String result = \"\";");
      pw.println("\tprivate LogVector logVector = null;");
      pw.println("\t// the test methods of an execution, run by run() one after another or in parallel threads");
      pw.println("\tprivate Class<?> testClass = null;");
      pw.println("\tprivate String[] methods = null;");
      pw.println("\tprivate Result[] results = null;");
      // run() hands nextMethod out under the instance lock, so each call fills a distinct slot of
      // results.
      pw.println("\tprivate int nextMethod = 0;");
      pw.println();
      pw.println("\tpublic int getPluginType() { return 1; }");
      pw.println();
      pw.println("\tpublic String getPluginName() { return " + javaString(data.getPluginLabel()) + "; }");
      pw.println();
      pw.println("\tpublic String getPluginDescription() { return " + javaString(data.getDescription()) + "; }");
      pw.println();
      pw.println("\tpublic String[] getInputParameterLabels() { return new String[] " + javaStringArray(inputLabels) + "; }");
      pw.println();
      pw.println("\tpublic int allowOptionalInputParameter() { return " + data.getInputOptional() + "; }");
      pw.println();
      pw.println("\tpublic String[] getOutputParameterLabels() { return new String[] { \"JUnit Result\" }; }");
      pw.println();
      pw.println("\tpublic int allowOptionalOutputParameter() { return 0; }");
      pw.println();
      pw.println("\tpublic void construct(LoadtestPluginContext context)");
      pw.println("\t{");
      // An empty file name skips loading; otherwise the file's entries are merged into the
      // JVM-wide system properties, and a read failure aborts construct with a RuntimeException.
      pw.println("\t\tif (SYSTEM_PROPERTIES_FILE.length() > 0)");
      pw.println("\t\t{");
      pw.println("\t\t\ttry (FileInputStream in = new FileInputStream(SYSTEM_PROPERTIES_FILE))");
      pw.println("\t\t\t{");
      pw.println("\t\t\t\tSystem.getProperties().load(in);");
      pw.println("\t\t\t}");
      pw.println("\t\t\tcatch (Exception e)");
      pw.println("\t\t\t{");
      pw.println("\t\t\t\tthrow new RuntimeException(\"unable to read system properties file \" + SYSTEM_PROPERTIES_FILE, e);");
      pw.println("\t\t\t}");
      pw.println("\t\t}");
      pw.println("\t}");
      pw.println();
      pw.println("\tpublic void setInputParameter(int parameterNumber, Object parameterValue)");
      pw.println("\t{");
      // A null value falls back to the parameter's template default.
      pw.println("\t\tinputValues[parameterNumber] = (parameterValue == null) ? INPUT_DEFAULT_VALUES[parameterNumber] : parameterValue.toString();");
      pw.println("\t}");
      pw.println();
      pw.println("\tpublic void execute(LoadtestPluginContext context)");
      pw.println("\t{");
      pw.println("\t\tlogVector = new LogVector();");
      pw.println("\t\tlong startTime = System.currentTimeMillis();");
      pw.println("\t\t// input parameters #2 ... as system properties");
      // The loop starts at 1 because parameter #1 (index 0) is the pacing. A slot without a local
      // var name sets no property, and the properties set are shared by every thread in the JVM.
      pw.println("\t\tfor (int i = 1; i < INPUT_VARS.length; i++)");
      pw.println("\t\t\tif (INPUT_VARS[i].length() > 0)");
      pw.println("\t\t\t\tSystem.setProperty(INPUT_VARS[i], inputValues[i]);");
      // Each execution sorts or shuffles a fresh copy, so the constant order stays intact.
      // Arrays.asList is a view of the array, so shuffling it reorders methods itself. Any order
      // value other than 2 or 3 keeps the template's order.
      pw.println("\t\tmethods = JUNIT_TEST_METHODS.clone();");
      pw.println("\t\tif (EXECUTION_ORDER == 2)");
      pw.println("\t\t\tArrays.sort(methods);");
      pw.println("\t\tif (EXECUTION_ORDER == 3)");
      pw.println("\t\t\tCollections.shuffle(Arrays.asList(methods));");
      pw.println("\t\tString error = null;");
      pw.println("\t\ttry");
      pw.println("\t\t{");
      pw.println("\t\t\ttestClass = Class.forName(JUNIT_CLASS_NAME);");
      pw.println("\t\t\tresults = new Result[methods.length];");
      pw.println("\t\t\tnextMethod = 0;");
      // Every method gets a Thread, but only order 4 starts it. Otherwise run() executes on the
      // calling thread in sequence, and the unstarted thread only serves the join below, which
      // returns at once for a thread never started.
      pw.println("\t\t\tThread[] threads = new Thread[methods.length];");
      pw.println("\t\t\tfor (int i = 0; i < methods.length; i++)");
      pw.println("\t\t\t{");
      pw.println("\t\t\t\tthreads[i] = new Thread(this);");
      pw.println("\t\t\t\tif (EXECUTION_ORDER == 4)");
      pw.println("\t\t\t\t\tthreads[i].start();");
      pw.println("\t\t\t\telse");
      pw.println("\t\t\t\t\trun();");
      pw.println("\t\t\t}");
      pw.println("\t\t\tfor (int i = 0; i < methods.length; i++)");
      pw.println("\t\t\t{");
      // Joining all threads before reading results ensures each parallel result is complete. The
      // log and the first error then follow the methods array order, not the order in which the
      // methods finished.
      pw.println("\t\t\t\tthreads[i].join();");
      pw.println("\t\t\t\tlogVector.log(\"JUnit \" + JUNIT_CLASS_NAME + \".\" + methods[i] + \": \" + (results[i].wasSuccessful() ? \"passed\" : \"failed\") + \" in \" + results[i].getRunTime() + \" ms\");");
      pw.println("\t\t\t\tfor (Failure failure : results[i].getFailures())");
      pw.println("\t\t\t\t{");
      pw.println("\t\t\t\t\tlogVector.log(failure.getTrace());");
      // Only the first failure decides the error text; later failures are logged with their traces
      // only.
      pw.println("\t\t\t\t\tif (error == null)");
      pw.println("\t\t\t\t\t\terror = errorText(methods[i], failure);");
      pw.println("\t\t\t\t}");
      pw.println("\t\t\t}");
      pw.println("\t\t}");
      pw.println("\t\tcatch (Exception e)");
      pw.println("\t\t{");
      // An exception here, such as a missing test class, sets the error to the exception text even
      // if a failure text was already chosen.
      pw.println("\t\t\terror = \"JUnit \" + JUNIT_CLASS_NAME + \": \" + e;");
      pw.println("\t\t\tlogVector.log(error);");
      pw.println("\t\t}");
      pw.println("\t\tif (error != null)");
      pw.println("\t\t{");
      pw.println("\t\t\tcontext.setLoopPassed(false);");
      pw.println("\t\t\tcontext.setSpecificError(HttpTestURL.STATUS_TYPE_USER_SPECIFIC_TEST_FAILED, error);");
      pw.println("\t\t\tresult = error;");
      pw.println("\t\t}");
      pw.println("\t\telse");
      pw.println("\t\t\tresult = \"passed\";");
      pw.println("\t\t// pacing");
      // Pacing applies only when a first input exists and is not blank. The value is in seconds
      // and may have a fraction, and a non-numeric value makes Double.parseDouble throw out of
      // execute.
      pw.println("\t\tif (INPUT_VARS.length > 0 && inputValues[0].trim().length() > 0)");
      pw.println("\t\t{");
      // Example: pacing 5 and an execution that took 1200 ms give waitTime 5000 - 1200 = 3800 ms;
      // an execution longer than the pacing gives a negative wait and no sleep.
      pw.println("\t\t\tlong waitTime = startTime + (long) (Double.parseDouble(inputValues[0].trim()) * 1000d) - System.currentTimeMillis();");
      pw.println("\t\t\ttry");
      pw.println("\t\t\t{");
      pw.println("\t\t\t\tif (waitTime > 0)");
      pw.println("\t\t\t\t\tThread.sleep(waitTime);");
      pw.println("\t\t\t}");
      pw.println("\t\t\tcatch (InterruptedException e)");
      pw.println("\t\t\t{");
      // Restoring the interrupt flag lets the caller still see the interruption that the sleep
      // consumed.
      pw.println("\t\t\t\tThread.currentThread().interrupt();");
      pw.println("\t\t\t}");
      pw.println("\t\t}");
      pw.println("\t}");
      pw.println();
      pw.println("\t/** runs the next test method */");
      pw.println("\tpublic void run()");
      pw.println("\t{");
      pw.println("\t\tint n;");
      // Taking the index under the lock lets parallel threads each claim a different method; in
      // sequential mode the calls simply take 0, 1, 2 and so on.
      pw.println("\t\tsynchronized (this)");
      pw.println("\t\t{");
      pw.println("\t\t\tn = nextMethod++;");
      pw.println("\t\t}");
      pw.println("\t\tresults[n] = new JUnitCore().run(Request.method(testClass, methods[n]));");
      pw.println("\t}");
      pw.println();
      // COMBINE_ERROR_TYPES 2, 3 and 4 pick the failure's message, exception or trace; any other
      // value names the class and the method.
      pw.println("\tprivate static String errorText(String method, Failure failure)");
      pw.println("\t{");
      pw.println("\t\tswitch (COMBINE_ERROR_TYPES)");
      pw.println("\t\t{");
      pw.println("\t\t\tcase 2 :");
      pw.println("\t\t\t\treturn \"JUnit failure: \" + failure.getMessage();");
      pw.println("\t\t\tcase 3 :");
      pw.println("\t\t\t\treturn \"JUnit failure: \" + failure.getException();");
      pw.println("\t\t\tcase 4 :");
      pw.println("\t\t\t\treturn \"JUnit failure: \" + failure.getTrace();");
      pw.println("\t\t\tdefault :");
      pw.println("\t\t\t\treturn \"JUnit failure: \" + JUNIT_CLASS_NAME + \".\" + method;");
      pw.println("\t\t}");
      pw.println("\t}");
      pw.println();
      pw.println("\tpublic Object getOutputParameter(int parameterNumber)");
      pw.println("\t{");
      // Every output parameter number returns the same text: "passed", the error text, or an empty
      // string before the first execute.
      pw.println("\t\treturn result;");
      pw.println("\t}");
      pw.println();
      pw.println("\tpublic LogVector getLogVector()");
      pw.println("\t{");
      pw.println("\t\treturn logVector;");
      pw.println("\t}");
      pw.println();
      pw.println("\tpublic void deconstruct(LoadtestPluginContext context)");
      pw.println("\t{");
      pw.println("\t}");
      pw.println("}");
      // Flushing makes sure the full source has reached the caller's writer before the caller
      // reads the text.
      pw.flush();
   }

}
