package syteto.generator;
import syteto.proxysniffer.HttpPageBreak;
import syteto.proxysniffer.PageBreakActionInnerLoop;
import syteto.proxysniffer.ProxyDataRecord;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CreateLoadtestProgram {
  private InnerLoopStack innerLoopStack = null;

  /**
   * Emits Java source that closes every inner loop ending at this record, with optional pacing, a
   * duration check and an all-iterations-done failure. Returns an empty string when no loop ends
   * here.
   */
  private String markRecordEndOfInnerLoop(ProxyDataRecord pdrItem,
      int itemIndex) throws IOException {
    StringWriter stringWriterSnippet = new StringWriter();
    PrintWriter printWriterSnippet = new PrintWriter(stringWriterSnippet);
    boolean flagMarkEndOfLoop = innerLoopStack.hasNextEndLoop(pdrItem,
        itemIndex);
    while (flagMarkEndOfLoop) {
      PageBreakActionInnerLoop innerLoopEntry = innerLoopStack.getNextEndInnerLoop();
      // create pacing lines in source if pacing enabled
      if (innerLoopEntry.isEnablePacing()) {
        printWriterSnippet.println();
        printWriterSnippet.println();        
        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t" + "// apply pacing");
        
        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t" 
            + "markEndOfPage(performanceData);");
        
        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t" 
            + "long " + this.innerLoopStack.getNextEndLoopTimeElapsedVar() 
            + " = System.currentTimeMillis() - "
            + this.innerLoopStack.getNextEndStartTimeVar() + ";");
        
        // pacing type 1: fixed pacing time
        if (innerLoopEntry.getPacingType() == 1) {
        // The fixed pacing time is given in seconds and becomes milliseconds, so 5 becomes 5000.
        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t"
            + "long " + this.innerLoopStack.getNextEndLoopTimePacingVar()
            + " = " + innerLoopEntry.getFixedPacingTime() + " * 1000;");
        }
        // pacing type 2: pacing time taken from a variable
        if (innerLoopEntry.getPacingType() == 2) {
          // In the emitted code, the variable must hold a decimal number of seconds. Long.valueOf
          // throws NumberFormatException at run time otherwise.
          printWriterSnippet.println(this.innerLoopStack.getTabs()
              + "\t\t\t"
              + "long " + this.innerLoopStack.getNextEndLoopTimePacingVar()
              + " = Long.valueOf(" + innerLoopEntry.getVarPacingTimeVarName() + ").longValue() * 1000;");
          }
        
        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t"
            + "log(\"   - inner loop \\\"" 
            + StringToJava.convert(innerLoopEntry.getLoopDescription())
            + "\\\" pacing: elapsed loop time = \" + " 
            + this.innerLoopStack.getNextEndLoopTimeElapsedVar()
            + " + \"ms, pacing demand=\" + "
            + this.innerLoopStack.getNextEndLoopTimePacingVar() + " + \"ms\");");
        
        // The emitted code sleeps only for the shortfall. For example, an elapsed time of 1200 ms
        // against a demand of 5000 ms sleeps 3800 ms, while an elapsed time at or above the demand
        // skips the sleep.
        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t" 
            + "if (" + this.innerLoopStack.getNextEndLoopTimeElapsedVar() + " < "
            + this.innerLoopStack.getNextEndLoopTimePacingVar() + ")");

        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t" 
            + "{");
        
        // The emitted decrement and the later increment cancel out, so threadStep holds its old
        // value once the sleep block ends.
        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t\t" 
            + "threadStep = threadStep - 1;");
        
        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t\t"
            + "log(\"   - inner loop \\\""
            + StringToJava.convert(innerLoopEntry.getLoopDescription())
            + "\\\" pacing: sleeping for \" + (" 
            + this.innerLoopStack.getNextEndLoopTimePacingVar() + " - "
            + this.innerLoopStack.getNextEndLoopTimeElapsedVar() + ") + \"ms ...\");");
        
        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t\t" 
            + "Thread.currentThread().sleep(" + this.innerLoopStack.getNextEndLoopTimePacingVar() + " - "
            + this.innerLoopStack.getNextEndLoopTimeElapsedVar() + ");");
        
        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t\t" 
            + "threadStep++;");

        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t" 
            + "}");

        // This else binds to the pacing if above and covers only the single log statement that
        // follows.
        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t" 
            + "else");
        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t\t"            
            + "log(\"   - inner loop \\\"" 
            + StringToJava.convert(innerLoopEntry.getLoopDescription())
            + "\\\" pacing: [no pacing delay applied]\");");
      }
      
      printWriterSnippet.println();
      printWriterSnippet.println();
      // The iteration variable counts from zero, so the log shows a one-based iteration number.
      printWriterSnippet.println(this.innerLoopStack.getTabs()
          + "\t\t\t" 
          + "log(\"   - inner loop \\\""
          + StringToJava.convert(innerLoopEntry.getLoopDescription())
          + "\\\" iteration[\" + (" + this.innerLoopStack.getNextEndIterationVar()
          + " + 1) + \"] done\");");
      if (innerLoopEntry.getOnTestTimeExceededAction() == 1) { 
       printWriterSnippet.println(this.innerLoopStack.getTabs()
        + "\t\t\t"
        + "");
       printWriterSnippet.println(this.innerLoopStack.getTabs()
         + "\t\t\t"
         + "// check if max. test duration reached");
       // plannedTestDuration is in seconds, and a value of 0 or less disables this check in the
       // emitted code.
       printWriterSnippet.println(this.innerLoopStack.getTabs()
         + "\t\t\t"
         + "if ((plannedTestDuration > 0) && (((System.currentTimeMillis() - testDurationStart) / 1000) >= plannedTestDuration))");
       printWriterSnippet.println(this.innerLoopStack.getTabs()
         + "\t\t\t\t"
         + "break;");
      }
      printWriterSnippet.println(this.innerLoopStack.getTabs() + "\t\t"
          + "}" + "\t\t" + "// end of inner loop: \""
          + innerLoopEntry.getLoopDescription() + "\"");
      // Once the loop is left, reaching the full iteration count marks the step as failed and
      // returns false. This ends the simulated user's execute loop instead of continuing after the
      // inner loop.
      if (innerLoopEntry.getReportErrorIfAllIterationsDone()) {
        String fixedLoopExpression = "";
        // loop type 1: fixed iterations count
        if (innerLoopEntry.getLoopType() == 1) {
          fixedLoopExpression = "" + innerLoopEntry.getFixedIterationsCount();
        }
        // loop type 2: iterations count taken from a variable
        if (innerLoopEntry.getLoopType() == 2) {
          fixedLoopExpression = "Integer.valueOf("
              + innerLoopEntry.getVarIterationsVarName() + ").intValue()";
        }
        // Any loop type other than 1 or 2 puts the literal "???" into the emitted condition.
        if (fixedLoopExpression.length() == 0) {
          fixedLoopExpression = "???";
        }
        String message = "error: all iterations of inner loop \""
            + innerLoopEntry.getLoopDescription()
            + "\" have been executed";
        // The custom message replaces the default only when it is non-null and not blank.
        if ((innerLoopEntry.getAllIterationsDoneErrorMessage() != null) &&
            (innerLoopEntry.getAllIterationsDoneErrorMessage().trim().length() > 0)) {
          message = innerLoopEntry.getAllIterationsDoneErrorMessage();
        }

        printWriterSnippet.println();
        printWriterSnippet.println(this.innerLoopStack.getTabs() + "\t\t"
            + "// break outer loop of simulated user if all iterations of inner loop \""
            + innerLoopEntry.getLoopDescription() + "\" have been executed");
        printWriterSnippet.println(this.innerLoopStack.getTabs() + "\t\t"
            + "if (" + this.innerLoopStack.getNextEndLoopIterationVarName()
            + " >= " + fixedLoopExpression + ")");
        printWriterSnippet.println(this.innerLoopStack.getTabs() + "\t\t"
            + "{");
        printWriterSnippet.println(this.innerLoopStack.getTabs() + "\t\t\t"
            + "testURL.setFailureActionType(HttpTestURL.FAILURE_ACTION_HANDLE_AS_ERROR);");
        // The emitted code steps threadStep back before it reads the performance data record, so
        // the failure is recorded against the preceding step's index.
        printWriterSnippet.println(this.innerLoopStack.getTabs() + "\t\t\t"
            + "threadStep--;");
        printWriterSnippet.println(this.innerLoopStack.getTabs() + "\t\t\t"
            + "log(\"" + StringToJava.convert(message) + "\");");
        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t"
            + "performanceData.getPerformanceDataRecord(threadStep).modifyFailureActionType(HttpTestURL.FAILURE_ACTION_HANDLE_AS_ERROR);");
        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t"
            + "performanceData.setFailed(threadStep, HttpTestURL.STATUS_TYPE_USER_SPECIFIC_TEST_FAILED, \""
            + StringToJava.convert(message) + "\", testURL, this);");
        printWriterSnippet.println(this.innerLoopStack.getTabs()
            + "\t\t\t"
            + "endOfExecuteLoop(false, testURL, threadStep, loopPluginContext);");
        printWriterSnippet.println(this.innerLoopStack.getTabs() + "\t\t\t"
            + "return false;");
        printWriterSnippet.println(this.innerLoopStack.getTabs() + "\t\t"
            + "}");
      }
      // This restores the threadStep value saved for this loop. Steps counted inside the loop then
      // do not shift the numbering after it.
      printWriterSnippet.println(this.innerLoopStack.getTabs() + "\t\t"
          + "threadStep = "
          + this.innerLoopStack.getThreadStepEndLoopVarName() + ";\t\t"
          + "// adjust threadStep counter after end of this inner loop");
      // Several nested inner loops can end at the same record, so this asks again after each one.
      // Each pass emits the closing code for exactly one loop.
      flagMarkEndOfLoop = this.innerLoopStack.hasNextEndLoop(pdrItem,
          itemIndex);
    }
    stringWriterSnippet.close();    
    printWriterSnippet.close();
    return stringWriterSnippet.toString();
  }

  private void writeRecordPageBreakMethodComment(PrintWriter printWriter,
      int pageNumber, HttpPageBreak pageBreak) {
    String realComment = "";
    // A null page break stands for virtual page 0, and a null comment is printed as empty.
    if (pageBreak != null) {
      realComment = pageBreak.getComment();
    } else {
      realComment = "virtual page 0 for http requests before first real page - normally empty";
    }
    if (realComment == null) {
      realComment = "";
    }
    // The underline is sized to the comment before StringToJava escaping. "# Page #3: Login" is 16
    // characters, which gives "# " followed by 14 dashes.
    String comment = "# Page #" + pageNumber + ": " + realComment;
    String tmp = "# ";
    while (tmp.length() < comment.length()) {
      tmp += "-";
    }
    String realComment2 = StringToJava.convert(comment);
    String javaComment = tmp;

    printWriter.println("\t\t// " + realComment2);
    printWriter.println("\t\t// " + javaComment);
  }

  private void writeVirtualFirstPageBreak(PrintWriter printWriter,
      int pageNumber) {
    printWriter.println("");
    printWriter.println("");
    printWriter.println("");
    printWriter.println(this.innerLoopStack.getTabs()
        + "\t\t"
        + "// --- VIRTUAL PAGE #0 ---");
    // At top level the page gets a fresh InnerLoopContext. Inside an inner loop it shares the
    // loop's context, so the page can request continue or break.
    if (this.innerLoopStack.getDepth() == 0) {
      printWriter.println(this.innerLoopStack.getTabs()
          + "\t\t"
          + "if (!executePage_"
          + pageNumber
          + "(totalLoopCounter, loopPluginContext, new InnerLoopContext(), httpLogVectorObject))");
    } else {
      printWriter.println(this.innerLoopStack.getTabs()
          + "\t\t"
          + "if (!executePage_"
          + pageNumber
          + "(totalLoopCounter, loopPluginContext, "
          + this.innerLoopStack.getInnerLoopContextVarVame()
          + ", httpLogVectorObject))");
    }
    // In the emitted code, a page that returns false ends the caller with false.
    printWriter.println(this.innerLoopStack.getTabs() + "\t\t\t"
        + "return false;");
    if (this.innerLoopStack.getDepth() > 0) {
      printWriter.println(this.innerLoopStack.getTabs() + "\t\t"
          + "if (" + this.innerLoopStack.getInnerLoopContextVarVame()
          + ".getContinueLoopFlag())");
      printWriter.println(this.innerLoopStack.getTabs() + "\t\t" + "{");
      // The emitted code clears the continue flag before continuing, so the next iteration does
      // not skip again.
      printWriter.println(this.innerLoopStack.getTabs() + "\t\t\t" + ""
          + this.innerLoopStack.getInnerLoopContextVarVame()
          + ".setContinueLoopFlag(false);");
      printWriter.println(this.innerLoopStack.getTabs() + "\t\t\t"
          + "continue;");
      printWriter.println(this.innerLoopStack.getTabs() + "\t\t" + "}");
      printWriter.println(this.innerLoopStack.getTabs() + "\t\t" + "if ("
          + this.innerLoopStack.getInnerLoopContextVarVame()
          + ".getBreakLoopFlag())");
      printWriter.println(this.innerLoopStack.getTabs() + "\t\t\t"
          + "break;");
    }
  }
}
