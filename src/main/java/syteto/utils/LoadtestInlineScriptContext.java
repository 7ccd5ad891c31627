package syteto.utils;

import java.util.Vector;

/**
 * What an inline script of a load test works with: its title, execution scope and timeout
 * (seconds, -1 = none), the input and output variables, the simulated user, loop, step and URL
 * call it runs for (when its scope has them), and what it writes (output and error lines) or
 * asks for (abort). File functions read and write diskFilesDirectoryPath + file name ("" = the
 * working directory).
 */
public class LoadtestInlineScriptContext {

    public static final int RESULT_TYPE_SET_OUTPUT_VARS = 1;

    private String scriptTitle;
    private String diskFilesDirectoryPath;
    private int execTimeout;
    private int userNr = -1;
    private int loopNr = -1;
    private int threadStep = -1;
    private CookieHandler cookieHandler = null;
    private HttpTestURL httpTestURL = null;
    private boolean urlCallPassed = true;
    private Vector<LoadtestInlineScriptVar> inputVars = new Vector<LoadtestInlineScriptVar>();
    private Vector<LoadtestInlineScriptVar> outputVars = new Vector<LoadtestInlineScriptVar>();
    private Vector<String> outputStreamData = new Vector<String>();
    private Vector<String> errorStreamData = new Vector<String>();
    private String scriptAbortMessage = null;

    // --- start and end of the load test
    public LoadtestInlineScriptContext(String scriptTitle, int execScope, String diskFilesDirectoryPath, PerformanceData performanceData, int resultType, int execTimeout) {
        this.scriptTitle = scriptTitle;
        this.diskFilesDirectoryPath = diskFilesDirectoryPath;
        this.execTimeout = execTimeout;
    }

    // --- start and end of a user
    public LoadtestInlineScriptContext(String scriptTitle, int execScope, String diskFilesDirectoryPath, HttpLoadTest loadTest, int resultType, int execTimeout, int threadNumber) {
        this(scriptTitle, execScope, diskFilesDirectoryPath, (PerformanceData) null, resultType, execTimeout);
        this.userNr = threadNumber;
    }

    // --- start and end of a loop or of a page
    public LoadtestInlineScriptContext(String scriptTitle, int execScope, String diskFilesDirectoryPath, HttpLoadTest loadTest, int resultType, int execTimeout, int threadNumber, int threadLoopCounter, HttpSocketPool socketPool, CookieHandler cookieHandler) {
        this(scriptTitle, execScope, diskFilesDirectoryPath, loadTest, resultType, execTimeout, threadNumber);
        this.loopNr = threadLoopCounter;
        this.cookieHandler = cookieHandler;
    }

    // --- before and after a URL call
    public LoadtestInlineScriptContext(String scriptTitle, int execScope, String diskFilesDirectoryPath, HttpLoadTest loadTest, int resultType, int execTimeout, int threadNumber, int threadLoopCounter, HttpSocketPool socketPool, CookieHandler cookieHandler, HttpTestURL testURL, int threadStep) {
        this(scriptTitle, execScope, diskFilesDirectoryPath, loadTest, resultType, execTimeout, threadNumber, threadLoopCounter, socketPool, cookieHandler);
        this.httpTestURL = testURL;
        this.threadStep = threadStep;
    }

    public String getScriptTitle() {
        return scriptTitle;
    }

    public int getExecTimeout() {
        return execTimeout;
    }

    public String getDiskFilesDirectoryPath() {
        return diskFilesDirectoryPath;
    }

    public int getUserNr() {
        return userNr;
    }

    public int getLoopNr() {
        return loopNr;
    }

    public int getThreadStep() {
        return threadStep;
    }

    public void setThreadStep(int threadStep) {
        this.threadStep = threadStep;
    }

    public CookieHandler getCookieHandler() {
        return cookieHandler;
    }

    public HttpTestURL getHttpTestURL() {
        return httpTestURL;
    }

    public boolean isUrlCallPassed() {
        return urlCallPassed;
    }

    public void setUrlCallPassed(boolean urlCallPassed) {
        this.urlCallPassed = urlCallPassed;
    }

    public void addInputVar(LoadtestInlineScriptVar var) {
        inputVars.add(var);
    }

    public void addOutputVar(LoadtestInlineScriptVar var) {
        outputVars.add(var);
    }

    public Vector<LoadtestInlineScriptVar> getInputVars() {
        return inputVars;
    }

    public Vector<LoadtestInlineScriptVar> getOutputVars() {
        return outputVars;
    }

    /** the output variable of this name, null if there is none */
    public LoadtestInlineScriptVar getOutputVar(String varName) {
        for (LoadtestInlineScriptVar var : outputVars) {
            if (var.getVarName().equals(varName))
                return var;
        }
        return null;
    }

    /** a line of the script's output */
    public void println(String line) {
        outputStreamData.add(line);
    }

    public Vector<String> getOutputStreamData() {
        return outputStreamData;
    }

    public Vector<String> getErrorStreamData() {
        return errorStreamData;
    }

    public void setScriptAbort(String message) {
        scriptAbortMessage = message;
    }

    public boolean isScriptAbort() {
        return scriptAbortMessage != null;
    }

    public String getScriptAbortMessage() {
        return scriptAbortMessage;
    }
}
