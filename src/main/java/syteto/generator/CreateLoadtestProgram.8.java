package syteto.generator;

import syteto.proxysniffer.ProxySnifferTransaction;
import syteto.proxysniffer.ProxySnifferTransactionHandler;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

public class CreateLoadtestProgram
{
    private InnerLoopStack innerLoopStack = null;

    private void writeCallOfAsynchResponseCheckMethod(PrintWriter out, int pageIndex, long lastAsynchStepId, ProxySnifferTransactionHandler psHandler)
    {
        // Depth 0 means the page is not inside an inner loop, so the call gets a fresh
        // InnerLoopContext; otherwise it passes the current inner loop's context variable.
        if (innerLoopStack.getDepth() == 0)
        {
            out.println(innerLoopStack.getTabs() + "\t\t" + "if (!synchResponsesParallelRequestsPage_" + pageIndex + "(totalLoopCounter, loopPluginContext, new InnerLoopContext(), httpLogVectorObject))");
        }
        else
        {
            out.println(innerLoopStack.getTabs() + "\t\t" + "if (!synchResponsesParallelRequestsPage_" + pageIndex + "(totalLoopCounter, loopPluginContext, " + innerLoopStack.getInnerLoopContextVarVame() + ", httpLogVectorObject))");
        }
        out.println(innerLoopStack.getTabs() + "\t\t\t" + "return false;" + "\t\t" + "// execution of page " + pageIndex + " failed");  //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        out.println(innerLoopStack.getTabs() + "\t\t" + "");
        out.println(innerLoopStack.getTabs() + "\t\t" + "// page " + pageIndex + " successfully executed");
        // Transactions ending at the last asynch step are closed and sampled only after the page
        // check succeeded, because the generated code returns false before reaching them.
        for (ProxySnifferTransaction transaction : psHandler.getEndTransactions(lastAsynchStepId))
        {
            out.println(innerLoopStack.getTabs() + "\t\t" + "transactionHandler.getTransaction(" + transaction.getTransactionId() + "L)." + "markEndTransaction();");
            out.println(innerLoopStack.getTabs() + "\t\t" + "performanceData." + "addUserTransactionMeasuredSample(transactionHandler.getTransaction(" + transaction.getTransactionId() + "L));");
        }
        out.println(innerLoopStack.getTabs() + "\t\t" + "pageThreadHandler.addPageResponseTimeToResult(this);");
    }    
    /**
     * Writes one synchResponsesParallelRequestsPage_<page> method per map entry, which waits for
     * all parallel requests and then checks their responses.
     */
    private void writeAsynchResponseCheckMethods(PrintWriter out, HashMap<Integer, Vector<Tab>> asychResponseTabMap)
    {
        Integer emptyKeys[] = new Integer[0];
        Integer pageKeys[] = asychResponseTabMap.keySet().toArray(emptyKeys);
        // HashMap key order is unspecified; sorting emits the generated methods in ascending page
        // order.
        Arrays.sort(pageKeys);
        for (int i = 0; i < pageKeys.length; i++)
        {
            int pageIndex = pageKeys[i].intValue();
            Vector<Tab> respTab = asychResponseTabMap.get(pageKeys[i]);
            //---- make two parts of the _respTab vector for checking sequence of asynch (parallel) responses
            Vector<Tab> respTab1 = new Vector<Tab>();
            Vector<Tab> respTab2 = new Vector<Tab>();
            out.println();
            out.println();
            out.println();
            // Split point for a page's checks: size 5 gives middle 2, so elements 0-1 are written
            // inline below and elements 2-4 go to the second generated method; size 0 leaves both
            // parts empty.
            int middle = respTab.size() / 2;
            respTab1 = new Vector<Tab>(respTab.subList(0, middle));
            // With a single response, middle is 0 and the sublist would be empty, so the whole
            // vector is used inline and respTab2 stays empty.
            if (respTab.size()==1) respTab1 = respTab;
            if (middle > 0)
            {
                respTab2 = new Vector<Tab>(respTab.subList(middle, respTab.size()));
            }
            //---- check responses of one page
            out.println("\tboolean synchResponsesParallelRequestsPage_" + pageIndex + "(int totalLoopCounter, LoadtestPluginContext loopPluginContext, InnerLoopContext innerLoopContext, Object httpLogVectorObject) throws Exception" + "");
            out.println("\t" + "{");                                                                                               //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            // The generated method changes threadStep while walking the parallel steps, so it
            // saves the main thread's step and restores it on every return.
            out.println("\t\t" + "int lastThreadStepInMainThread = threadStep;" + "\t\t" + "// save last executed thread step");    //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            out.println("\t\t");
            out.println("\t\t" + "// wait for the response of all parallel requests");
            out.println("\t\t" + "threadStep = pageThreadHandler.getLastThreadStep();");
            out.println("\t\t" + "pageThreadHandler.waitForSynch();");
            out.println("\t\t" + "log(\"Page " + pageIndex + " Time = \" + pageThreadHandler.getPageTime() + \" ms\");"); //$NON-NLS-5$
            out.println("\t\t");
            for (int n = 0; n < respTab1.size(); n++)
            {
                out.println("\t\t");
                // The first check starts the walk and each later one advances it, giving one
                // thread step per Tab in order.
                if (n == 0)
                {
                    out.println("\t\t" + "threadStep = pageThreadHandler.getFirstThreadStep();"); //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                }
                else
                {
                    out.println("\t\t" + "threadStep = pageThreadHandler.getNextThreadStep();"); //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                }
                // In the generated code -1 means no step is left; the page then counts as not
                // failed and returns true.
                out.println("\t\t" + "if (threadStep == -1)");                                                                                                               //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                out.println("\t\t" + "{");                                                                                                                                 //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                out.println("\t\t\t" + "log(\"[\" + threadStep + \"] asynch request not executed - loop aborted by checking the result of previous request\");");           //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                out.println("\t\t\t" + "threadStep = lastThreadStepInMainThread;" + "\t\t" + "// restore last executed thread step");                                     //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                out.println("\t\t\t" + "return true;");                                                                                                                   //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                out.println("\t\t" + "}");                                                                                                                                 //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                out.println("\t\t" + "testURL = pageThreadHandler.getHttpTestURL(threadStep);");                                                                          //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                out.println("\t\t" + "log(\"[\" + threadStep + \"] check response of asynch request \" + testURL.getRequestInfoText() + \" ...\");");                         //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                out.println(respTab1.elementAt(n).getAndClearMemory());
                out.println("\t\t");
            }
            // The second half of the checks lives in the method written by
            // writeHttpAsyncResponseTab, and a failure there fails the page.
            out.println("\t\t" + "if (!writeHttpAsyncResponseTabOutput_" + pageIndex + "(loopPluginContext,lastThreadStepInMainThread))");    //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            out.println("\t\t\t" + "return false;");    //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            out.println("\t\t");    //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            out.println("\t\t" + "// all done");                                                                                                               //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            out.println("\t\t" + "threadStep = lastThreadStepInMainThread;" + "\t\t" + "// restore last executed thread step");    //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            out.println("\t\t" + "return true;" + "\t\t" + "// end of asynch response checks for this page");                                        //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            out.println("\t" + "}");
            //---- make part responses of one page
            writeHttpAsyncResponseTab(respTab2, out, pageIndex);
            // Empties the vectors held in the map too, so a second call with the same map emits
            // methods without response checks. With one response respTab1 is respTab itself.
            respTab.clear();
            respTab1.clear();
            respTab2.clear();
        }
    }
}
