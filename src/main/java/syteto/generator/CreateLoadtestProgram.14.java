package syteto.generator;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarAssignerInlineScript;
import syteto.proxysniffer.ProxySnifferVarExtractorInlineScript;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarSourceInlineScript;
import syteto.utils.Base64Encoder;
import syteto.utils.FileCache;
import syteto.utils.Lib;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * Writes parts of the Java source of a generated load test program. It keeps the screenshots,
 * large request content and external request files that the emitted source refers to.
 */
public class CreateLoadtestProgram
{

  private Vector pageBreakScreenshotImageVector     = new Vector();
  private LargeRequestContentHandler largeRequestContentHandler     = new LargeRequestContentHandler();
  private FileCache largeASCIIrequestFileCache     = new FileCache();


  private void writePageBreakScreenshots(PrintWriter prto)
  {
    if (pageBreakScreenshotImageVector.size()>0)
    {
      prto.println("\t// static data of captured screenshot images");
      prto.println("\t// -----------------------------------------");
      ScreenshotImageElement pageScreenshotImage;
      StringBuffer pageScreenshotArrayBuf = new StringBuffer();
      for (int no=0; no<pageBreakScreenshotImageVector.size(); no++)
      {
        pageScreenshotImage = (ScreenshotImageElement)pageBreakScreenshotImageVector.elementAt(no);
        if (no>0) pageScreenshotArrayBuf.append(", ");
        pageScreenshotArrayBuf.append(pageScreenshotImage.getPageNumber());
      }
      // Page numbers are listed in vector order, which is the same order used for the per-page
      // methods below.
      prto.println("\tpublic final static int[] pageScreenshots = {" + pageScreenshotArrayBuf.toString() + "};");
      String b64Screenshot;
      for (int no=0; no<pageBreakScreenshotImageVector.size(); no++)
      {
        pageScreenshotImage = (ScreenshotImageElement)pageBreakScreenshotImageVector.elementAt(no);
        // Serializing and encoding both happen before anything is printed for this image. A
        // failure therefore emits no partial methods, but the page number has already been written
        // to pageScreenshots.
        try
        {
          ByteArrayOutputStream byoutstImage = new ByteArrayOutputStream(65536);
          DataOutputStream      dtoutstImage = new DataOutputStream(byoutstImage);
          pageScreenshotImage.getScreenshotImage().writeObject(dtoutstImage);
          // Closing flushes the DataOutputStream, which must happen before toByteArray reads the
          // buffer.
          dtoutstImage.close();
          byoutstImage.close();
          b64Screenshot = Base64Encoder.encode(byoutstImage.toByteArray());
          // Base64 is split into 49152-character pieces because a single Java string constant in a
          // class file is limited to 65535 bytes. Base64 is pure ASCII, so each piece stays below
          // that limit. For example, 100000 characters become three pieces of 49152, 49152 and
          // 1696.
          String[] b64ScreenshotFragments = Lib.splitString(b64Screenshot, 49152);

          prto.println("\t");
          prto.println("\t// captured screenshot image of page #" + pageScreenshotImage.getPageNumber());
          // The page number becomes part of the generated field and method names. Two entries with
          // the same page number would produce duplicate members, and the program would not
          // compile.
          prto.println("\tpublic final static ScreenshotImage page" + pageScreenshotImage.getPageNumber() + "Screenshot = ScreenshotImage.getFromBase64Object(getPage" + pageScreenshotImage.getPageNumber() + "Screenshot());");
          prto.println("\tprivate static String getPage" + pageScreenshotImage.getPageNumber() + "Screenshot()");
          prto.println("\t{");
          StringBuffer b64ReturnString = new StringBuffer("return ");
          // Screenshot fragment methods are numbered from 0, while large request content fragments
          // are numbered from 1. The call loop and the definition loop must use the same
          // numbering.
          for (int fragmentNr=0; fragmentNr<b64ScreenshotFragments.length; fragmentNr++)
          {
            if (fragmentNr>0) b64ReturnString.append(" + ");
            b64ReturnString.append("getPage" + pageScreenshotImage.getPageNumber() + "ScreenshotFragment" + fragmentNr + "()");
          }
          b64ReturnString.append(";");
          prto.println("\t\t" + b64ReturnString.toString());
          prto.println("\t}");

          for (int fragmentNr=0; fragmentNr<b64ScreenshotFragments.length; fragmentNr++)
          {
            prto.println("\tprivate static String getPage" + pageScreenshotImage.getPageNumber() + "ScreenshotFragment" + fragmentNr + "()");
            prto.println("\t{");
            // The fragment is embedded without escaping because the Base64 alphabet contains no
            // quote or backslash characters.
            prto.println("\t\treturn \"" + b64ScreenshotFragments[fragmentNr] + "\";");
            prto.println("\t}");
          }
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
      prto.println("\t");
    }
  }


  public void writeLargeRequestContent(PrintWriter prto)
  {
    LargeRequestContentItem[]  largeRequestContentList = largeRequestContentHandler.getLargeRequestContentItems();
    if (largeRequestContentList.length>0)
    {
      prto.println("\t// static data of long request content");
      prto.println("\t// -----------------------------------");
      String b64String;
      for (int no=0; no<largeRequestContentList.length; no++)
      {
        b64String = Base64Encoder.encode(largeRequestContentList[no].getContent());
        // This uses the same 49152-character split as the screenshots, to keep each string
        // constant within the class file limit. The pieces are joined back together before
        // decoding, so the split position does not matter.
        String[] b64StringFragments = Lib.splitString(b64String, 49152);

        // The test index string is used in method names and must be unique per item.
        prto.println("\tprivate static byte[] getLargeRequestContent" + largeRequestContentList[no].getTestIndexString() + "()");
        prto.println("\t{");
        prto.print("\t\treturn Lib.base64ToByteArray(");
        for (int fragmentNr=0; fragmentNr<b64StringFragments.length; fragmentNr++)
        {
          if (fragmentNr>0) prto.print(" + ");
          prto.print("getLargeRequestContentFragmentB64_" + largeRequestContentList[no].getTestIndexString() + "_" + (fragmentNr+1) + "()");
        }
        prto.println(");");
        prto.println("\t}");

        for (int fragmentNr=0; fragmentNr<b64StringFragments.length; fragmentNr++)
        {
          prto.println("\tprivate static String getLargeRequestContentFragmentB64_" + largeRequestContentList[no].getTestIndexString() + "_" + (fragmentNr+1) + "()");
          prto.println("\t{");
          prto.println("\t\treturn \"" + b64StringFragments[fragmentNr] + "\";");
          prto.println("\t}");
        }
        prto.println("\t");
      }
    }
  }


  public void writeLargeASCIIrequestFileCacheDefinitions(PrintWriter prto)
  {
    if (largeASCIIrequestFileCache.getAllFileNames().length>0)
    {
      prto.println("\t// definition for external files used to support large XML, SOAP and ASCII requests");
      prto.println("\t// --------------------------------------------------------------------------------");
      String[] largeASCIIrequestFileCacheFilenames = largeASCIIrequestFileCache.getAllFileNames();
      for (int no=0; no<largeASCIIrequestFileCacheFilenames.length; no++)
      {
        // The constants are numbered from 1 in the order returned by getAllFileNames.
        prto.println("\tpublic static final String REQUEST_FILE_CACHE_FILE_" + (no+1) + " = \"" + largeASCIIrequestFileCacheFilenames[no] + "\";" +
                     "\t\t// must be zipped together with the compiled class of this load test program");
      }
      prto.println("\t");
    }
  }


  /**
   * writes the code that executes inline scripts at start of test (scope 1) or end of test (scope 2)
   */
  public void writeInlineScriptGlobalStartEnd(ProxySnifferVarSourceHandler proxySnifferVarSourceHandler,
                                              ProxySnifferVarHandler proxySnifferIoVarHandler,
                                              int scriptExecScope, PrintWriter prto,
                                              int stdIndentCount)
  {
    String indentCountTab = "";
    // One tab per indent level, so stdIndentCount 2 gives "\t\t".
    for (int fi=0; fi<stdIndentCount; fi++) indentCountTab += "\t";
    ProxySnifferVarSourceInlineScript[] proxySnifferVarSourceInlineScript = proxySnifferVarSourceHandler.getInlineScripts(scriptExecScope, -1L);

    if ( proxySnifferVarSourceInlineScript.length > 0 )
    {
      prto.println(indentCountTab);
      long   scriptId;
      String scriptTitle;
      for (ProxySnifferVarSourceInlineScript inlineScript : proxySnifferVarSourceInlineScript)
      {
        scriptId    = inlineScript.getInlineScriptId();
        scriptTitle = inlineScript.getInlineScriptTitle();
        ProxySnifferVarAssignerInlineScript[] proxySnifferVarAssignerInlineScript = proxySnifferIoVarHandler.getInlineScriptVarAssigners(inlineScript.getUniqueKey());
        // The generated inputVarN and outputVarN names follow this sorted position, not the raw
        // parameter number.
        ProxySnifferVarAssignerInlineScript.sortByInputParamNr(proxySnifferVarAssignerInlineScript);
        ProxySnifferVarExtractorInlineScript[] proxySnifferVarExtractorInlineScript = proxySnifferIoVarHandler.getInlineScriptVarExtractors(inlineScript.getUniqueKey());
        ProxySnifferVarExtractorInlineScript.sortByOutputParameterNr(proxySnifferVarExtractorInlineScript);
        switch (scriptExecScope)
        {
          // The title is escaped so it can be used inside both the generated comment and the
          // string literal.
          case 1: prto.println(indentCountTab + "// execute inline script \"" + StringToJava.convertFull(scriptTitle) + "\" at start of test");
                  prto.println(indentCountTab + "LoadtestInlineScriptContext inlineScriptContext_" + scriptId +
                               " = new LoadtestInlineScriptContext(\"" + StringToJava.convertFull(scriptTitle) + "\", ProxySnifferVarSourceInlineScript.EXEC_SCOPE_GLOBAL_START, \"\", performanceData, LoadtestInlineScriptContext.RESULT_TYPE_SET_OUTPUT_VARS, " + inlineScript.getExecTimeout() + ");");
                  break;
          case 2: prto.println(indentCountTab + "// execute inline script \"" + StringToJava.convertFull(scriptTitle) + "\" at end of test");
                  prto.println(indentCountTab + "LoadtestInlineScriptContext inlineScriptContext_" + scriptId +
                               " = new LoadtestInlineScriptContext(\"" + StringToJava.convertFull(scriptTitle) + "\", ProxySnifferVarSourceInlineScript.EXEC_SCOPE_GLOBAL_END, \"\", performanceData, LoadtestInlineScriptContext.RESULT_TYPE_SET_OUTPUT_VARS, " + inlineScript.getExecTimeout() + ");");
                  break;
          // This is reached only when at least one script exists for the scope. With no scripts,
          // an invalid scope produces no output and raises no error.
          default: throw new IllegalArgumentException("invalid scriptExecScope = " + ProxySnifferVarSourceInlineScript.execScopeToString(scriptExecScope));
        }
        // Every generated local name carries the scriptId suffix, so several scripts can share one
        // generated block. The scriptIds must therefore be distinct.
        prto.println(indentCountTab + "InlineScriptExecutor inlineScriptExecutor_" + scriptId + " = new InlineScriptExecutor(" + "getInlineScriptCode_" + scriptId + "(), " + "inlineScriptContext_" + scriptId + ");");
        // This is declared outside the try block so the failure check after the catch can see it.
        prto.println(indentCountTab + "Throwable inlineScriptThrowable_" + scriptId + " = null;");
        prto.println(indentCountTab + "if (debugLoops)");
        prto.println(indentCountTab + "\t" + "System.out.println(\"Executing inline script \\\"\" + inlineScriptContext_" + scriptId + ".getScriptTitle() + \"\\\"\");");
        prto.println(indentCountTab + "try");
        prto.println(indentCountTab + "{");
        ProxySnifferVar proxySnifferVar;
        for (int pi=0; pi<proxySnifferVarAssignerInlineScript.length; pi++)
        {
          proxySnifferVar = proxySnifferIoVarHandler.getVar(proxySnifferVarAssignerInlineScript[pi].getVarName());
          // The var name is written both as a string and as a Java identifier. It must name a
          // variable already declared in the generated program. Null values are passed to the
          // script as blanks.
          prto.println(indentCountTab + "\t" + "LoadtestInlineScriptVar inputVar" + (pi+1) + " = new LoadtestInlineScriptVar(\"" + proxySnifferVarAssignerInlineScript[pi].getVarName() + "\", Lib.nullToBlank(" + proxySnifferVarAssignerInlineScript[pi].getVarName() + "), " + proxySnifferVar.getScope() + ");" + "\t\t// note: parameter no. 3 is the scope of the var");
          prto.println(indentCountTab + "\t" + "inlineScriptContext_" + scriptId + ".addInputVar(inputVar" + (pi+1) + ");");
        }
        for (int po=0; po<proxySnifferVarExtractorInlineScript.length; po++)
        {
          proxySnifferVar = proxySnifferIoVarHandler.getVar(proxySnifferVarExtractorInlineScript[po].getVarName());
          // Output vars are also seeded with their current values before execution.
          prto.println(indentCountTab + "\t" + "LoadtestInlineScriptVar outputVar" + (po+1) + " = new LoadtestInlineScriptVar(\"" + proxySnifferVarExtractorInlineScript[po].getVarName() + "\", Lib.nullToBlank(" + proxySnifferVarExtractorInlineScript[po].getVarName() + "), " + proxySnifferVar.getScope() + ");" + "\t\t// note: parameter no. 3 is the scope of the var");
          prto.println(indentCountTab + "\t" + "inlineScriptContext_" + scriptId + ".addOutputVar(outputVar" + (po+1) + ");");
        }
        prto.println(indentCountTab + "\t" + "inlineScriptExecutor_" + scriptId + ".execute();" + "\t\t// execute inline script");
        for (int po=0; po<proxySnifferVarExtractorInlineScript.length; po++)
        {
          // Results are copied back only after a successful execute(). If execute() throws, the
          // variables keep their previous values.
          prto.println(indentCountTab + "\t" +
                       proxySnifferVarExtractorInlineScript[po].getVarName() +
                       " = " + "inlineScriptContext_" + scriptId + ".getOutputVar" + "(\"" +
                       proxySnifferVarExtractorInlineScript[po].getVarName() + "\").getVarValue();");
          prto.println(indentCountTab + "\t" + "if (debugLoops)");
          prto.println(indentCountTab + "\t\t" + "System.out.println(\"<<< " + proxySnifferVarExtractorInlineScript[po].getVarName() + " = \" + " + proxySnifferVarExtractorInlineScript[po].getVarName() + ");");
        }
        prto.println(indentCountTab + "}");
        prto.println(indentCountTab + "catch (Throwable th_" + scriptId + ")");
        prto.println(indentCountTab + "{");
        prto.println(indentCountTab + "\t" + "inlineScriptThrowable_" + scriptId + " = th_" + scriptId + ";");
        prto.println(indentCountTab + "}");
        prto.println(indentCountTab + "if (debugLoops)");
        prto.println(indentCountTab + "{");
        // Script stdout is echoed only when debugLoops is set, but stderr is always echoed.
        prto.println(indentCountTab + "\t" + "for (String stdoutLine : " + "inlineScriptContext_" + scriptId + ".getOutputStreamData())");
        prto.println(indentCountTab + "\t\t" + "System.out.println(" + "inlineScriptContext_" + scriptId + ".getScriptTitle() + \": \" + stdoutLine);");
        prto.println(indentCountTab + "}");
        prto.println(indentCountTab + "for (String stderrLine : " + "inlineScriptContext_" + scriptId + ".getErrorStreamData())");
        prto.println(indentCountTab + "\t" + "System.err.println(" + "inlineScriptContext_" + scriptId + ".getScriptTitle() + \": \" + stderrLine);");
        // A script counts as failed either when the executor reports it or when something was
        // thrown.
        prto.println(indentCountTab + "if ((!inlineScriptExecutor_" + scriptId + ".wasSuccessFulExecution()) || (inlineScriptThrowable_" + scriptId + " != null))");
        prto.println(indentCountTab + "{");
        // At the start of the test, a script abort ends the program with exit code 1, and any
        // other failure ends it with -2.
        if (scriptExecScope == 1)
        {
          prto.println(indentCountTab + "\t" + "if (" + "inlineScriptContext_" + scriptId + ".isScriptAbort())");
          prto.println(indentCountTab + "\t" + "{");
          prto.println(indentCountTab + "\t\t" + "System.out.println(\"*** TEST ABORTED BY INLINE SCRIPT \\\"\" + " + "inlineScriptContext_" + scriptId + ".getScriptTitle() + \"\\\" ***\");");
          prto.println(indentCountTab + "\t\t" + "System.out.println(\"Abort Message = \" + " + "inlineScriptContext_" + scriptId + ".getScriptAbortMessage());");
          prto.println(indentCountTab + "\t\t" + "System.exit(1);");
          prto.println(indentCountTab + "\t" + "}");
          prto.println(indentCountTab + "\t" + "System.out.println(\"*** ERROR: Execution of inline script \\\"\" + " + "inlineScriptContext_" + scriptId + ".getScriptTitle() + \"\\\" failed ***\");");
          prto.println(indentCountTab + "\t" + "if (" + "inlineScriptThrowable_" + scriptId + " != null)");
          prto.println(indentCountTab + "\t\t" + "inlineScriptThrowable_" + scriptId + ".printStackTrace(System.err);");
          prto.println(indentCountTab + "\t" + "System.exit(-2);");
        }
        // At the end of the test, a script abort is only reported and the program continues. Any
        // other failure still exits with -2.
        if (scriptExecScope == 2)
        {
          prto.println(indentCountTab + "\t" + "if (" + "inlineScriptContext_" + scriptId + ".isScriptAbort())");
          prto.println(indentCountTab + "\t" + "{");
          prto.println(indentCountTab + "\t\t" + "System.out.println(\"*** INLINE SCRIPT \\\"\" + " + "inlineScriptContext_" + scriptId + ".getScriptTitle() + \"\\\" ABORTED / LOAD TEST CONTINUED ***\");");
          prto.println(indentCountTab + "\t\t" + "System.out.println(\"Abort Message = \" + " + "inlineScriptContext_" + scriptId + ".getScriptAbortMessage());");
          prto.println(indentCountTab + "\t" + "}");
          prto.println(indentCountTab + "\t" + "else");
          prto.println(indentCountTab + "\t" + "{");
          prto.println(indentCountTab + "\t\t" + "System.out.println(\"*** ERROR: Execution of inline script \\\"\" + " + "inlineScriptContext_" + scriptId + ".getScriptTitle() + \"\\\" failed ***\");");
          prto.println(indentCountTab + "\t\t" + "if (" + "inlineScriptThrowable_" + scriptId + " != null)");
          prto.println(indentCountTab + "\t\t\t" + "inlineScriptThrowable_" + scriptId + ".printStackTrace(System.err);");
          prto.println(indentCountTab + "\t\t" + "System.exit(-2);");
          prto.println(indentCountTab + "\t" + "}");
        }
        prto.println(indentCountTab + "}");
        prto.println(indentCountTab);
      }
      prto.println(indentCountTab);
    }
  }
}
