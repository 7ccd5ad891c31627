package syteto.generator;
import syteto.proxysniffer.HttpPageBreak;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.ProxySnifferTransaction;
import syteto.proxysniffer.ProxySnifferTransactionHandler;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarSourceInlineScript;
import java.io.PrintWriter;
import java.util.Vector;

public class CreateLoadtestProgram
{
  // current stack of inner loops
  private InnerLoopStack innerLoopStack = null;

  // screenshot images of the page breaks
  private Vector pageBreakScreenshotImageVector = new Vector();

  // write a page break into the generated program ...
  private void writeRecordPageBreak(PrintWriter writer, int testIdx, int pageNum, ProxyDataRecord tribble,
                                    HttpPageBreak hpb, int sizeUrlMap,
                                    ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler varHandler,
                                    ProxySnifferTransactionHandler transactionHandler)
  {
    if (hpb.getScreenshotImage() != null)
    {
      // store screenshot images ...
      pageBreakScreenshotImageVector.addElement(new ScreenshotImageElement(pageNum, hpb.getScreenshotImage()));
    }

    String label = hpb.getComment();
    // A missing comment yields the header "# Page #n: ".
    if (label == null)
      label = "";

    // build the page header and an underline of the same length
    String commentDisplay = "# Page #" + pageNum + ": " + label;
    String divider = "# ";
    // The divider is as long as the unconverted header: "# Page #3: Login" (16 characters) gives
    // "# " followed by 14 dashes.
    while (divider.length() < commentDisplay.length())
      divider += "-";

    label = StringToJava.convert(commentDisplay);

    // write the page header ...
    writer.println("");
    writer.println("");
    writer.println("");
    commentDisplay = "\t\t// --- PAGE BREAK: Test [" + testIdx + "] ---";
    writer.println(innerLoopStack.getTabs() + commentDisplay);
    writer.println(innerLoopStack.getTabs() + "\t\t" + "log();");
    writer.println(innerLoopStack.getTabs() + "\t\t" + "log();");
    commentDisplay = "\t\t" + "log(\"" + label + "\");";
    writer.println(innerLoopStack.getTabs() + commentDisplay);
    commentDisplay = "\t\t" + "log(\"" + divider + "\");";
    writer.println(innerLoopStack.getTabs() + commentDisplay);

    // do we have inline scripts to execute before pageBreak start ?
    ProxySnifferVarSourceInlineScript inlineScripts[] =
      varSourceHandler.getInlineScripts(7, tribble.getId());

    for (int i = 0; i < inlineScripts.length; i++)
    {
      String inLoopContextVarName = "null";
      // Outside an inner loop the script receives the literal null as loop context.
      if (innerLoopStack.getDepth() > 0)
        inLoopContextVarName = innerLoopStack.getInnerLoopContextVarVame();

      writer.println(innerLoopStack.getTabs() + "\t\t" + "// execute inline script \"" + StringToJava.convertFull(inlineScripts[i].getInlineScriptTitle()) + "\"");
      writer.println(innerLoopStack.getTabs() + "\t\t" + "inlineScriptContext = executeInlineScript_" + inlineScripts[i].getInlineScriptId() + "(threadStep, totalLoopCounter, " + inLoopContextVarName + ");");
      writer.println(innerLoopStack.getTabs() + "\t\t" + "if (inlineScriptContext.isScriptAbort())");
      writer.println(innerLoopStack.getTabs() + "\t\t" + "{");
      writer.println(innerLoopStack.getTabs() + "\t\t\t" + "log(\"*** INLINE SCRIPT \\\"\" + inlineScriptContext.getScriptTitle() + \"\\\" ABORTED / CURRENT LOOP ABORTED ***\");");
      writer.println(innerLoopStack.getTabs() + "\t\t\t" + "log(\"Abort Message = \" + inlineScriptContext.getScriptAbortMessage());");
      // A script abort ends the current loop of the generated program.
      writer.println(innerLoopStack.getTabs() + "\t\t\t" + "return false;");
      writer.println(innerLoopStack.getTabs() + "\t\t" + "}");
      writer.println(innerLoopStack.getTabs() + "\t\t");
    }

    // write a setPageBreak(...) with configured delay time in milli secs ...
    // ... and maximum acceptable response time in milli secs ...
    String delayExpr = "";
    // A delay variable is read at run time in seconds and turned into milliseconds. It must hold a
    // parseable long, or Long.valueOf throws NumberFormatException in the generated program.
    if (hpb.getDelaySecondsVarName() == null)
      delayExpr = "" + hpb.getDelayMillis();
    else
      delayExpr = "Long.valueOf(" + hpb.getDelaySecondsVarName() + ").longValue() * 1000";

    // pass the screenshot along with the page break ...
    String screenshotParam = "";
    // Keep this condition matching the one that stores the screenshot, so a pageNScreenshot name
    // is passed only for pages that have an image.
    if (hpb.getScreenshotImage() != null)
      screenshotParam = ", page" + pageNum + "Screenshot";

    // do we have transactions that must be closed at this pageBreak ?
    ProxySnifferTransaction pst[] = transactionHandler.getEndTransactions(tribble.getId());

    // The end step is set before setPageBreak reassigns threadStep.
    for (int i = 0; i < pst.length; i++)
    {
      // write end step for pageBreak ...
      writer.println(innerLoopStack.getTabs() + "\t\t" + "transactionHandler.getTransaction(" + pst[i].getTransactionId() + "L).setEndThreadStep(threadStep);");
    }

    // The label holds the converted "# Page #n: ..." header, and substring(2) cuts its first two
    // characters, the "# " prefix, so the page break is named "Page #n: ...".
    writer.println(innerLoopStack.getTabs() + "\t\t" + "threadStep = setPageBreak(performanceData, threadStep, \"" +
                   label.substring(2) + "\", " +
                   delayExpr + ", " + hpb.getRandomization() + ", " + tribble.getMaxAcceptableResponseTime() +
                   screenshotParam +
                   ");\t\t// hint: param #4 is the user's think time in milliseconds, param #5 is randomness of the user's think time in percent (+/- 0..100%), param #6 is the maximum acceptable response time in milliseconds (-1 = not configured)");

    // do we have inline scripts to execute after pageBreak start ?
    inlineScripts = varSourceHandler.getInlineScripts(8, tribble.getId());

    for (int i = 0; i < inlineScripts.length; i++)
    {
      String inLoopContextVarName = "null";
      if (innerLoopStack.getDepth() > 0)
        inLoopContextVarName = innerLoopStack.getInnerLoopContextVarVame();

      writer.println(innerLoopStack.getTabs() + "\t\t" + "// execute inline script \"" + StringToJava.convertFull(inlineScripts[i].getInlineScriptTitle()) + "\"");
      // setPageBreak has reassigned threadStep, so subtracting one gives the script the same step
      // number the page thread handler receives below.
      writer.println(innerLoopStack.getTabs() + "\t\t" + "inlineScriptContext = executeInlineScript_" + inlineScripts[i].getInlineScriptId() + "(threadStep - 1, totalLoopCounter, " + inLoopContextVarName + ");");
      writer.println(innerLoopStack.getTabs() + "\t\t" + "if (inlineScriptContext.isScriptAbort())");
      writer.println(innerLoopStack.getTabs() + "\t\t" + "{");
      writer.println(innerLoopStack.getTabs() + "\t\t\t" + "log(\"*** INLINE SCRIPT \\\"\" + inlineScriptContext.getScriptTitle() + \"\\\" ABORTED / CURRENT LOOP ABORTED ***\");");
      writer.println(innerLoopStack.getTabs() + "\t\t\t" + "log(\"Abort Message = \" + inlineScriptContext.getScriptAbortMessage());");
      writer.println(innerLoopStack.getTabs() + "\t\t\t" + "return false;");
      writer.println(innerLoopStack.getTabs() + "\t\t" + "}");
      writer.println(innerLoopStack.getTabs() + "\t\t");
    }

    writer.println(innerLoopStack.getTabs() + "\t\t" + "pageThreadHandler = new HttpTestURLThreadHandler(threadStep - 1, maxParallelThreadsPerUser, performanceData, this);   // support for parallel processing of http(s) requests within a page. hint: param #2 is the number of parallel threads per user");
    writer.println(innerLoopStack.getTabs() + "\t\t" + "log();");

    // call page #x ...
    int _sizeUrlMap = sizeUrlMap;
    // Ceiling division: 2 * MAX_URL_CALLS_PER_SUBPAGE + 1 url calls give 3 fragments. The count
    // must equal the fragment count writeLargeMethods derives from its own split, or calls name
    // methods that are never written.
    int loop = _sizeUrlMap / ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE;
    if (_sizeUrlMap % ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE > 0)
      loop++;
    // A page without url calls still gets one call, because writeLargeMethods always writes at
    // least executePage_n.
    if (loop == 0)
      loop = 1;

    writer.println("");
    for (int calli = 0; calli < loop; calli++)
    {
      String calliStr = "";    // pageNum_calliStr
      // The first fragment has no suffix, so the calls run executePage_n, executePage_n_1,
      // executePage_n_2 and so on, in order.
      if (calli > 0)
        calliStr = "_" + calli;

      // Outside any inner loop each call gets a fresh InnerLoopContext.
      if (innerLoopStack.getDepth() == 0)
        writer.println(innerLoopStack.getTabs() + "\t\t" + "if (!executePage_" + pageNum + calliStr + "(totalLoopCounter, loopPluginContext, new InnerLoopContext(), httpLogVectorObject))");
      else
        writer.println(innerLoopStack.getTabs() + "\t\t" + "if (!executePage_" + pageNum + calliStr + "(totalLoopCounter, loopPluginContext, " + innerLoopStack.getInnerLoopContextVarVame() + ", httpLogVectorObject))");
      writer.println(innerLoopStack.getTabs() + "\t\t" + "{");
      writer.println(innerLoopStack.getTabs() + "\t\t\t" + "// execution of page " + pageNum + " failed");

      // Parallel requests are synchronized once per page, not per fragment, before the loop is
      // reported as failed.
      if (innerLoopStack.getDepth() == 0)
        writer.println(innerLoopStack.getTabs() + "\t\t\t" + "synchResponsesParallelRequestsPage_" + pageNum + "(totalLoopCounter, loopPluginContext, new InnerLoopContext(), httpLogVectorObject);");
      else
        writer.println(innerLoopStack.getTabs() + "\t\t\t" + "synchResponsesParallelRequestsPage_" + pageNum + "(totalLoopCounter, loopPluginContext, " + innerLoopStack.getInnerLoopContextVarVame() + ", httpLogVectorObject);");

      writer.println(innerLoopStack.getTabs() + "\t\t\t" + "return false;");
      writer.println(innerLoopStack.getTabs() + "\t\t" + "}");

      // These checks run after every fragment inside an inner loop. The continue flag is cleared
      // first, or the next iteration would skip its pages again.
      if (innerLoopStack.getDepth() > 0)
      {
        writer.println(innerLoopStack.getTabs() + "\t\t" + "if (" + innerLoopStack.getInnerLoopContextVarVame() + ".getContinueLoopFlag())");
        writer.println(innerLoopStack.getTabs() + "\t\t" + "{");
        writer.println(innerLoopStack.getTabs() + "\t\t\t" + "" + innerLoopStack.getInnerLoopContextVarVame() + ".setContinueLoopFlag(false);");
        writer.println(innerLoopStack.getTabs() + "\t\t\t" + "continue;");
        writer.println(innerLoopStack.getTabs() + "\t\t" + "}");
        writer.println(innerLoopStack.getTabs() + "\t\t" + "if (" + innerLoopStack.getInnerLoopContextVarVame() + ".getBreakLoopFlag())");
        writer.println(innerLoopStack.getTabs() + "\t\t\t" + "break;");
      }
    }
  }

  // write the executePage_ methods of every recorded page, split into fragments of
  // at most MAX_URL_CALLS_PER_SUBPAGE url calls each
  private void writeLargeMethods(PrintWriter writer, Vector v)
  {
    for (int i = 0; i < v.size(); i++)
    {
      String htmlCodes[] = splitUrlsInCode((String)v.elementAt(i));

      // number of method fragments for this page ...
      int _sizeUrlMap = htmlCodes.length;
      int loop = _sizeUrlMap / ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE;
      if (_sizeUrlMap % ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE > 0)
        loop++;
      if (loop == 0)
        loop = 1;

      for (int calli = 0; calli < loop; calli++)
      {
        String calliStr = "";
        if (calli > 0)
          calliStr = "_" + calli;

        writer.println("");
        writer.println("");
        writer.println("\t" + "/**");
        // Method names use the vector index, so element i must be the code of the page numbered i
        // in writeRecordPageBreak.
        writer.println("\t" + " * Recorded http requests of page #" + i + calliStr + ".");
        writer.println("\t" + " *");
        writer.println("\t" + " * @return  true:  method successful completed.");
        writer.println("\t" + " *          false: method/loop failed.");
        writer.println("\t" + " */");
        writer.println("\t" + "boolean executePage_" + i + calliStr + "(int totalLoopCounter, LoadtestPluginContext loopPluginContext, InnerLoopContext innerLoopContext, Object httpLogVectorObject) throws Exception");
        writer.println("\t{");

        if (calli > 0)
        {
          // Example: calli 1 of 3 prints "fragment 2 of 3".
          String _h = "// ... continuing page #" + i + " (fragment " + (calli + 1) + " of " + loop + ")";
          String _d = "// ";
          while (_d.length() < _h.length())
            _d += "-";

          writer.println("\t\t" + _h);
          writer.println("\t\t" + _d);
        }

        // Fragment calli covers indices calli*MAX through calli*MAX+MAX-1, cut off at the array
        // end.
        for (int j = calli * ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE; j < (calli * ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE + ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE) && j < htmlCodes.length; j++)
        {
          String s = htmlCodes[j];
          writer.println(s);
       }

       writer.println("");
       writer.println("\t\t" + "// all http requests of page #" + i + calliStr + " successful done");
       writer.println("\t\t" + "return true;");
       writer.println("\t}");
      }
    }
  }

  // split the code at the delimiter "\r\n// {#$!+&*&+!$#}" and return the pieces before
  // each delimiter. text after the last delimiter is not returned.
  private String[] splitUrlsInCode(String java)
  {

    Vector v = new Vector();
    int oldFrom = 0;
    int from = 0;
    // Each request block must end with this delimiter. Text after the last delimiter is dropped,
    // and code without one yields an empty array.
    String delimiter = "\r\n// {#$!+&*&+!$#}";
    from = java.indexOf(delimiter, from);
    while (from != -1)
    {
      String tmp = java.substring(oldFrom, from);
      v.addElement(tmp);
      // The search resumes after the delimiter, so two adjacent delimiters yield an empty piece.
      oldFrom = from + delimiter.length();
      from = oldFrom;
      from = java.indexOf(delimiter, from);
    }

    String result[] = new String[v.size()];
    for (int i = 0; i < v.size(); i++)
    {
      result[i] = (String)v.elementAt(i);
    }
    return result;
  }

}
