package syteto.generator;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarAssignerInlineScript;
import syteto.proxysniffer.ProxySnifferVarExtractorInlineScript;
import syteto.proxysniffer.ProxySnifferVarExtractorInputFile;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarHandlerDupScopeException;
import syteto.proxysniffer.ProxySnifferVarHandlerInvNameException;
import syteto.proxysniffer.ProxySnifferVarHandlerKeywordException;
import syteto.proxysniffer.ProxySnifferVarSourceDataInstance;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarSourceInlineScript;
import syteto.proxysniffer.ProxySnifferVarSourceTextfile;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class handles the creation of standalone load test programs.
 */
public class CreateLoadtestProgram
{
    /**
     *Write the code of the inline script execution methods to the java-code.
     *
     *@param     varSourceHandler  Object that stores the various inputs that can be used as variable sources
     *@param     varHandler		The Object that stores all variables, assignments and extractions
     * @param out The PrintWriter that is used to write the program code to an
     *            output file
     */
    public void writeInlineScriptExecutionMethods(
        ProxySnifferVarSourceHandler varSourceHandler,
        ProxySnifferVarHandler varHandler, PrintWriter out)
    {
        // Get all inline scripts and the Variables that should be set to contain the inline script result.
        ProxySnifferVarSourceDataInstance[] varSourceInlineScripts = varSourceHandler.getVarSources(6);

        // With no inline scripts nothing at all is written.
        if (varSourceInlineScripts.length > 0)
        {
	        // Cast all elements -> VarSources are actually inline script values
	        ProxySnifferVarSourceInlineScript[] inlineScriptArray = new ProxySnifferVarSourceInlineScript[varSourceInlineScripts.length];
	        // The cast assumes every source returned for this type is an inline script; anything
	        // else throws ClassCastException.
	        for (int i = 0; i < varSourceInlineScripts.length; i++)
	        	inlineScriptArray[i] = (ProxySnifferVarSourceInlineScript)(varSourceInlineScripts[i]);
	        //Sort all inline script varsources
	        ProxySnifferVarSourceInlineScript.sortByScriptTitle(inlineScriptArray);
	
	        for (ProxySnifferVarSourceInlineScript varSourceInlineScript : inlineScriptArray)
	        {
	        	long inlineScriptId = varSourceInlineScript.getInlineScriptId();
	            int scriptExecScope = varSourceInlineScript.getExecScope();
	            int scriptExecTimeout = varSourceInlineScript.getExecTimeout();
	            String scriptTitle = varSourceInlineScript.getInlineScriptTitle();
	
	            // Get the inline scripts input variables
	            ProxySnifferVarAssignerInlineScript[] varAssigners = varHandler.getInlineScriptVarAssigners(varSourceInlineScript.getUniqueKey());
	            // Sort the varassigners by their definition order
	            ProxySnifferVarAssignerInlineScript.sortByInputParamNr(varAssigners);
	            // Get the output variables
	            ProxySnifferVarExtractorInlineScript[] varExtractors = varHandler.getInlineScriptVarExtractors(varSourceInlineScript.getUniqueKey());
	           // Sort the varextractors by their definition order
	            ProxySnifferVarExtractorInlineScript.sortByOutputParameterNr(varExtractors);
	
	            // Write the execution method for inline scripts that are executed at loop or URL level
	            if (varSourceInlineScript.getExecScope() == 7 ||
	                varSourceInlineScript.getExecScope() == 8 ||
	                varSourceInlineScript.getExecScope() == 9 ||
	                varSourceInlineScript.getExecScope() == 10 ||
	                varSourceInlineScript.getExecScope() == 11 ||
	                varSourceInlineScript.getExecScope() == 12)
	            {
	                out.println("\t");
	                out.println("\t/**");
	                out.println("\t* Execute the inline script \"" + StringToJava.convertFull(varSourceInlineScript.getInlineScriptTitle()) + "\"");
	                out.println("\t* ");
	                if ((varSourceInlineScript.getExecScope() == 9) ||
	                    (varSourceInlineScript.getExecScope() == 10) ||
	                    (varSourceInlineScript.getExecScope() == 11) ||
	                    (varSourceInlineScript.getExecScope() == 12))
	                {
	                    // These @param lines must match the parameter lists written in the switch
	                    // below. testURL appears only for scopes 9 to 12, and urlCallPassed only
	                    // for 10 and 12.
	                    out.println("\t* @param testURL \tthe context of the executed URL call");
	                }
	                if ((varSourceInlineScript.getExecScope() == 10) ||
	                    (varSourceInlineScript.getExecScope() == 12))
	                {
	                    out.println("\t* @param urlCallPassed \ta flag that signals (when set to false) if a 'yellow' error did occur after the URL call (triggered by response verification settings)");
	                }
	
	                out.println("\t* @param threadStep \tthe current execution step of the simulated user (page break or URL call)");
	                out.println("\t* @param totalLoopCounter \tthe total number of executed loops - counted overall simulated users");
	                out.println("\t* @param innerLoopContext \tthe context of the current inner loop, or null if the inline script in not executed inside an inner loop");
	                out.println("\t*");
	                out.println("\t* @return the context of the inline script");
	                out.println("\t*/");
                        
	                // Scopes 9 to 12 pass testURL and threadStep to the context constructor, while
	                // 7 and 8 have no URL and set the thread step afterwards. Scopes 10 and 12
	                // also take urlCallPassed. Callers in the generated program must use exactly
	                // these signatures.
	                switch (scriptExecScope)
	                {
		                case 7:
		                    out.println("\tpublic LoadtestInlineScriptContext executeInlineScript_" + varSourceInlineScript.getInlineScriptId() + "(int threadStep, int totalLoopCounter, InnerLoopContext innerLoopContext)");
		                    out.println("\t{");
		                    out.println("\t\tLoadtestInlineScriptContext inlineScriptContext = new LoadtestInlineScriptContext(" +
		                               "\"" + StringToJava.convertFull(scriptTitle) + "\", " +
		                               "ProxySnifferVarSourceInlineScript.EXEC_SCOPE_LOOP_ITEM_START, \"\", " +
		                               "this, LoadtestInlineScriptContext.RESULT_TYPE_SET_OUTPUT_VARS, " +
		                               scriptExecTimeout + ", threadNumber, threadLoopCounter, socketPool, cookieHandler);");
		                    out.println("\t\tinlineScriptContext.setThreadStep(threadStep);");
		                    break;	                
		
		                case 8:
		                    out.println("\tpublic LoadtestInlineScriptContext executeInlineScript_" + varSourceInlineScript.getInlineScriptId() + "(int threadStep, int totalLoopCounter, InnerLoopContext innerLoopContext)");
		                    out.println("\t{");
		                    out.println("\t\tLoadtestInlineScriptContext inlineScriptContext = new LoadtestInlineScriptContext(" +
		                               "\"" + StringToJava.convertFull(scriptTitle) + "\", " +
		                               "ProxySnifferVarSourceInlineScript.EXEC_SCOPE_LOOP_ITEM_END, \"\", " +
		                               "this, LoadtestInlineScriptContext.RESULT_TYPE_SET_OUTPUT_VARS, " +
		                               scriptExecTimeout + ", threadNumber, threadLoopCounter, socketPool, cookieHandler);");
		                    out.println("\t\tinlineScriptContext.setThreadStep(threadStep);");
		                    break;	                
		
		                case 9:
		                    out.println("\tpublic LoadtestInlineScriptContext executeInlineScript_" + varSourceInlineScript.getInlineScriptId() + "(HttpTestURL testURL, int threadStep, int totalLoopCounter, InnerLoopContext innerLoopContext)");
		                    out.println("\t{");
		                    out.println("\t\tLoadtestInlineScriptContext inlineScriptContext = new LoadtestInlineScriptContext(" +
		                               "\"" + StringToJava.convertFull(scriptTitle) + "\", " +
		                               "ProxySnifferVarSourceInlineScript.EXEC_SCOPE_URL_START, \"\", " +
		                               "this, LoadtestInlineScriptContext.RESULT_TYPE_SET_OUTPUT_VARS, " +
		                               scriptExecTimeout + ", threadNumber, threadLoopCounter, socketPool, cookieHandler, testURL, threadStep);");
		                    break;	                
		
		                case 10:
		                    out.println("\tpublic LoadtestInlineScriptContext executeInlineScript_" + varSourceInlineScript.getInlineScriptId() + "(HttpTestURL testURL, boolean urlCallPassed, int threadStep, int totalLoopCounter, InnerLoopContext innerLoopContext)");
		                    out.println("\t{");
		                    out.println("\t\tLoadtestInlineScriptContext inlineScriptContext = new LoadtestInlineScriptContext(" +
		                               "\"" + StringToJava.convertFull(scriptTitle) + "\", " +
		                               "ProxySnifferVarSourceInlineScript.EXEC_SCOPE_URL_END, \"\", " +
		                               "this, LoadtestInlineScriptContext.RESULT_TYPE_SET_OUTPUT_VARS, " +
		                               scriptExecTimeout + ", threadNumber, threadLoopCounter, socketPool, cookieHandler, testURL, threadStep);");
		                    out.println("\t\tinlineScriptContext.setUrlCallPassed(urlCallPassed);");
		                    break;	                
		
		                case 11:
		                    out.println("\tpublic LoadtestInlineScriptContext executeInlineScript_" + varSourceInlineScript.getInlineScriptId() + "(HttpTestURL testURL, int threadStep, int totalLoopCounter, InnerLoopContext innerLoopContext)");
		                    out.println("\t{");
		                    out.println("\t\tLoadtestInlineScriptContext inlineScriptContext = new LoadtestInlineScriptContext(" +
		                               "\"" + StringToJava.convertFull(scriptTitle) + "\", " +
		                               "ProxySnifferVarSourceInlineScript.EXEC_SCOPE_ALL_URLS_START, \"\", " +
		                               "this, LoadtestInlineScriptContext.RESULT_TYPE_SET_OUTPUT_VARS, " +
		                               scriptExecTimeout + ", threadNumber, threadLoopCounter, socketPool, cookieHandler, testURL, threadStep);");
		                    break;	                
		
		                case 12:
		                    out.println("\tpublic LoadtestInlineScriptContext executeInlineScript_" + varSourceInlineScript.getInlineScriptId() + "(HttpTestURL testURL, boolean urlCallPassed, int threadStep, int totalLoopCounter, InnerLoopContext innerLoopContext)");
		                    out.println("\t{");
		                    out.println("\t\tLoadtestInlineScriptContext inlineScriptContext = new LoadtestInlineScriptContext(" +
		                               "\"" + StringToJava.convertFull(scriptTitle) + "\", " +
		                               "ProxySnifferVarSourceInlineScript.EXEC_SCOPE_ALL_URLS_END, \"\", " +
		                               "this, LoadtestInlineScriptContext.RESULT_TYPE_SET_OUTPUT_VARS, " +
		                               scriptExecTimeout + ", threadNumber, threadLoopCounter, socketPool, cookieHandler, testURL, threadStep);");
		                    out.println("\t\tinlineScriptContext.setUrlCallPassed(urlCallPassed);");
		                    break;	                
		
		                // Every scope accepted by the check above needs its own case here. A scope
		                // added there without a case ends generation with this exception.
		                default:
		                    throw new IllegalArgumentException("invalid scriptExecScope = " +
		                                                       ProxySnifferVarSourceInlineScript.execScopeToString(scriptExecScope));
	                }
	                    // The generated method calls getInlineScriptCode_<id>() and uses
	                    // threadNumber, threadLoopCounter, socketPool and cookieHandler, so the
	                    // generated class must declare all of them.
	                    out.println("\t\tInlineScriptExecutor inlineScriptExecutor = new InlineScriptExecutor(" +
                                           "getInlineScriptCode_" + inlineScriptId + "(), inlineScriptContext);");
	                    out.println("\t\tlog(\"Executing inline script \\\"\" + inlineScriptContext.getScriptTitle() + \"\\\"\");");
	
	                    for (int i = 0; i < varAssigners.length; i++)
	                    {
	                    	// Assumes every input variable of the script is registered in
	                    	// varHandler, because its scope is read from the returned variable and
	                    	// written as the third constructor argument.
	                    	ProxySnifferVar var = varHandler.getVar(varAssigners[i].getVarName());
	                    	out.println("\t\tLoadtestInlineScriptVar inputVar" + (i + 1) + " = new LoadtestInlineScriptVar(" +
	                                "\"" + varAssigners[i].getVarName() + "\", Lib.nullToBlank(" +
	                                varAssigners[i].getVarName() + "), " + var.getScope() + ");\t\t// note: parameter no. 3 is the scope of the var");
	                    	out.println("\t\tinlineScriptContext.addInputVar(inputVar" + (i + 1) + ");");
	                    }
	                    for (int i = 0; i < varExtractors.length; i++)
	                    {
	                    	// Output variables are also created with their current value. After
	                    	// execution the same field is overwritten with the value the script
	                    	// returned.
	                    	ProxySnifferVar var = varHandler.getVar(varExtractors[i].getVarName());
                                out.println("\t\tLoadtestInlineScriptVar outputVar" + (i + 1) + " = " +
                                "new LoadtestInlineScriptVar(\"" + varExtractors[i].getVarName() + "\", " +
                                "Lib.nullToBlank(" + "" + varExtractors[i].getVarName() + "), " + var.getScope() + ");" +
	                    	"\t\t// note: parameter no. 3 is the scope of the var");
	                        out.println("\t\tinlineScriptContext.addOutputVar(outputVar" + (i + 1) + ");");
	                    }

                        // Execution must come after all input and output variables are added to
                        // the context, and before the output variables are read back.
                        out.println("\t\tinlineScriptExecutor.execute();" + "\t\t// execute inline script");
	
                        for (int i = 0; i < varExtractors.length; i++)
	                    {
	                    // Each output variable is a field of the generated class, assigned from
	                    // the context under the same name it was registered with.
	                    out.println("\t\t" + varExtractors[i].getVarName() + " = " + "inlineScriptContext.getOutputVar(\"" + varExtractors[i].getVarName() + "\").getVarValue();");
	                    out.println("\t\tlog(\"<<< " + varExtractors[i].getVarName() + " = \" + " + varExtractors[i].getVarName() + ");");
	                    }
	                    out.println("\t\tfor (String stdoutLine : inlineScriptContext.getOutputStreamData())");
	                    out.println("\t\t\tlog(inlineScriptContext.getScriptTitle() + \": \" + stdoutLine);");
                        out.println("\t\tfor (String stderrLine : inlineScriptContext.getErrorStreamData())");
	                    // Standard output lines go to the test log and error lines to System.err,
	                    // each prefixed by the script title.
	                    out.println("\t\t\tSystem.err.println(inlineScriptContext.getScriptTitle() + \": \" + stderrLine);");
	                    // A failed run throws only when the script did not request an abort. On an
	                    // abort the context is returned and the caller decides how to continue.
	                    out.println("\t\tif (!inlineScriptExecutor.wasSuccessFulExecution())");
                        out.println("\t\t{");
	                    out.println("\t\t\tif (!inlineScriptContext.isScriptAbort())");
	                    out.println("\t\t\t\tthrow new InlineScriptExecutionException(\"*** Execution of inline script " +
	                                       "\\\"\" + inlineScriptContext.getScriptTitle() + \"\\\" failed ***\");");
	                    out.println("\t\t}");
	                    out.println("\t\treturn inlineScriptContext;");
	                    out.println("\t}");
	                }
	            }
	        }
	    }
        
    /**
     * Check if the passed string has a jsession id subtoken. A jsession id subtoken
     * consists of the suffix ";jsessionid=" followed by a unique string.
     * @param str       the string to be checked
     * @param jsessionIdName    the name of the jsession id (typically "jsessionid")
     * @return          true if the string has a jessionid subtoken, false if not
     */
    private static boolean hasJsessionId(String str, String jsessionIdName)
    {
        // A trailing ";" means no session token, even if one appears earlier. For example,
        // "a.jsp;jsessionid=X;" returns false.
        if (str.endsWith(";"))
            return false;

        // A null or empty name disables detection entirely.
        if (jsessionIdName == null)
            return false;

        if (jsessionIdName.length() == 0)
            return false;

        // Only the first ";" is examined, and it must sit at index 2 or later. Example:
        // "page.jsp;jsessionid=AB12" with name "jsessionid" gives delimIdx 8 and the rest
        // "jsessionid=AB12", so the result is true.
        int delimIdx = str.indexOf (";");
        if (delimIdx > 1)
        {
            String jsessionIdStr = str.substring (delimIdx + 1);
            // The name and "=" are compared case-insensitively, so "JSESSIONID=" also matches the
            // name "jsessionid".
            if (jsessionIdStr.toLowerCase().startsWith ((jsessionIdName + "=").toLowerCase()))
                return true;
            else
                return false;
        }
        else
            return false;
    }

    /**
     * Return the filename prefix of a filename (a filename that contains the
     * jsessionid). The jsession id subtoken always begins with the ";". The
     * prefix ends with the first "=" behind this delimiter.
     * @param str       the filename of which we need to extract the prefix
     * @return          the prefix of the filename
     */
    private static String getJsessionIdHeadFile(String str)
    {
        // Expected input is a string for which hasJsessionId returned true. Example:
        // "page.jsp;jsessionid=AB12" gives "page.jsp;jsessionid=". With no "=" after the ";" the
        // result is the empty string. With no ";" at all, the search for "=" starts at index 0.
        int delimIdx = str.indexOf (";");
        delimIdx = str.indexOf ("=", delimIdx);
        return str.substring (0, delimIdx + 1);
    }

    /**
     * Remove the jsession id subtoken from the passed string.
     * @param str       the string of which we need to remove the jsession id
     * @return          the string without any jsession id
     */
    private static String stripJsessionId(String str)
    {
        // Uses the same trailing ";" and minimum-index rules as hasJsessionId.
        if (str.endsWith(";"))
            return str;

        int delimIdx = str.indexOf (";");
        if (delimIdx > 1)
        {
            String jsessionIdStr = str.substring (delimIdx + 1);
            // Only the literal name "jsessionid", in any case, is recognised here; any other name
            // leaves the string unchanged.
            if (jsessionIdStr.toLowerCase().startsWith ("jsessionid=") == false)
                return str;

            // Everything from the first ";" onward is dropped. For example,
            // "page.jsp;JSESSIONID=AB12" becomes "page.jsp".
            return str.substring (0, delimIdx);
        }
        else
            return str;
    }

    /**
     * Convert the lowest byte of an integer into a two-digit hex string.
     * @param n integer value to be converted
     * @return a hex string representing the lowest byte of the integer
     */
    private static String toHex(int n)
    {
        String result = "";
        // The loop runs once, so only the lowest byte is converted and higher bytes are ignored.
        // Example: 300 (0x12C) gives "2c", and -1 gives "ff". The result is always two lowercase
        // digits.
        for (int i = 0; i < 1; i++)
        {
            result += Integer.toString((n >> 4) & 0xf, 16) + Integer.toString(n & 0xf, 16);
            n >>= 8;
        }
        return result;
    }

    /**
     * Get a test description represented as a String array. Each line of the
     * test description becomes an element of the array.
     * @param testDescription	multiline String representing the testdescription
     * @return 					String array consisting of the lines of the test description
     */
    private static String[] getTestDescriptionArray(String testDescription)
    {
        Vector vec = new Vector();
        // "\r" and "\n" are each a delimiter, so CRLF does not produce an extra line and empty
        // lines are dropped. Lines of only blanks survive as "" after trim. An empty description
        // gives an empty array.
        StringTokenizer tokenizer = new StringTokenizer(testDescription, "\r\n");
        while (tokenizer.hasMoreTokens())
            vec.addElement(tokenizer.nextToken().trim());

        String[] result = new String[vec.size()];
        for (int i = 0; i < vec.size(); i++)
            result[i] = (String)vec.elementAt(i);

        return result;
    }
    /**
     * Adds a basic auth inputfile to the proxy sniffer.
     * This inputfile contains the username and password used for
     * the authentication.
     * The varSourceHandler object is adjusted. So if the basic auth inputfile
     * already exists it is not added.
     *
     * @param cmd The object which holds the VarSourceHandler-Object and which
     * is returned to the caller.
     * @param varSourceHandler the handler to which the inputfile is added
     * @param proxySnifferVarHandler the handler to which the vars are added
     * @throws java.io.IOException
     */
    private void addBasicAuthInputFileToVarHandler(ProxyAdminNetCmd cmd,
                                                  ProxySnifferVarSourceHandler varSourceHandler,
                                                  ProxySnifferVarHandler proxySnifferVarHandler) throws IOException
    {
        ProxySnifferVarSourceTextfile tf[] = varSourceHandler.getVarSourceTextfiles(2);

        boolean basicAuthFileFound = false;
        for (int i = 0; i < tf.length; i++)
        {
            // The file name comparison ignores case, so an existing "BasicAuth.txt" also counts as
            // present.
            if (tf[i].getFilename().equalsIgnoreCase("basicauth.txt"))
            {
                basicAuthFileFound = true;
                break;
            }
        }
        // When the file already exists nothing changes: no variables are added and cmd is not
        // updated.
        if (basicAuthFileFound == false)
        {
            // Add the required Inputfile to the testrunner
            ProxySnifferVarSourceTextfile varSourceTextfile = new ProxySnifferVarSourceTextfile(
                    "basicauth.txt", 2, 1, "~", ";",
                    true, 1);

            // The source is added before the variables because their extractors refer to it by its
            // unique key.
            varSourceHandler.addVarSource(varSourceTextfile);

            // add them to varhandler and return it
            cmd.setVarSourceHandler(varSourceHandler);

            // Column 1 holds the user name and column 2 the password.
            addBasicAuthInputFileVar(proxySnifferVarHandler, varSourceTextfile, "basicAuthUsername", 1);
            addBasicAuthInputFileVar(proxySnifferVarHandler, varSourceTextfile, "basicAuthPassword", 2);

            cmd.setVarHandler(proxySnifferVarHandler);
        }
    }
    /**
     * Adds the given varName as a var which is read from the given column of the inputfile.
     * @param proxySnifferVarHandler
     * @param varSourceTextfile
     * @param varName
     * @param columnNumber
     * @throws java.io.IOException
     */
    private void addBasicAuthInputFileVar(ProxySnifferVarHandler proxySnifferVarHandler,
                                         ProxySnifferVarSourceTextfile varSourceTextfile,
                                         String varName,
                                         int columnNumber) throws IOException
    {
        ProxySnifferVar var = null;
        // Add new variable to testrunner
        try
        {
            // A variable that clashes with an existing one, or whose name is rejected, is skipped
            // silently and gets no extractor from this file.
            var = proxySnifferVarHandler.addVar(new ProxySnifferVar(varSourceTextfile.getFileScope(), varName));
        }
        catch (ProxySnifferVarHandlerDupScopeException dupScopeException)
        {
            return;
        }
        catch (ProxySnifferVarHandlerInvNameException invNameException)
        {
            return;
        }
        catch (ProxySnifferVarHandlerKeywordException keywordException)
        {
            return;
        }

        ProxySnifferVarExtractorInputFile varExtractor = new ProxySnifferVarExtractorInputFile(
                varName,
                varSourceTextfile.getUniqueKey(),
                columnNumber);
        var.addVarExtractor(varExtractor);
    }
    /**
     * Adds a Digest inputfile to the proxy sniffer.
     * This inputfile contains the username and password used for
     * the authentication.
     * The varSourceHandler object is adjusted. So if the Digest inputfile
     * already exists it is not added.
     *
     * @param cmd The object which holds the VarSourceHandler-Object and which
     * is returned to the caller.
     * @param varSourceHandler the handler to which the inputfile is added
     * @param proxySnifferVarHandler the handler to which the vars are added
     * @throws java.io.IOException
     */
    private void addDigestInputFileToVarHandler(ProxyAdminNetCmd cmd,
                                                  ProxySnifferVarSourceHandler varSourceHandler,
                                                  ProxySnifferVarHandler proxySnifferVarHandler) throws IOException
    {
        ProxySnifferVarSourceTextfile tf[] = varSourceHandler.getVarSourceTextfiles(2);

        boolean digestAuthFileFound = false;
        for (int i = 0; i < tf.length; i++)
        {
            // The name comparison ignores case, so any spelling of "digestauth.txt" counts as
            // present.
            if (tf[i].getFilename().equalsIgnoreCase("digestauth.txt"))
            {
                digestAuthFileFound = true;
                break;
            }
        }
        // When the file already exists, neither variables nor cmd are touched.
        if (digestAuthFileFound == false)
        {
            // Add the required Inputfile to the testrunner
            ProxySnifferVarSourceTextfile varSourceTextfile = new ProxySnifferVarSourceTextfile(
                    "digestauth.txt", 2, 1, "~", ";",
                    true, 1);

            // Registered before the variables, since their extractors refer to this source by its
            // unique key.
            varSourceHandler.addVarSource(varSourceTextfile);

            // add them to varhandler and return it
            cmd.setVarSourceHandler(varSourceHandler);

            // Column 1 holds the user name and column 2 the password.
            addDigestInputFileVar(proxySnifferVarHandler, varSourceTextfile, "digestAuthUsername", 1);
            addDigestInputFileVar(proxySnifferVarHandler, varSourceTextfile, "digestAuthPassword", 2);

            cmd.setVarHandler(proxySnifferVarHandler);
        }
    }
    /**
     * Adds the given varName as a var which is read from the given column of the inputfile.
     * @param proxySnifferVarHandler
     * @param varSourceTextfile
     * @param varName
     * @param columnNumber
     * @throws java.io.IOException
     */
    private void addDigestInputFileVar(ProxySnifferVarHandler proxySnifferVarHandler,
                                         ProxySnifferVarSourceTextfile varSourceTextfile,
                                         String varName,
                                         int columnNumber) throws IOException
    {
        ProxySnifferVar var = null;
        // Add new variable to testrunner
        try
        {
            // Duplicate, invalid or keyword names are skipped silently, leaving the variable
            // without this extractor.
            var = proxySnifferVarHandler.addVar(new ProxySnifferVar(varSourceTextfile.getFileScope(), varName));
        }
        catch (ProxySnifferVarHandlerDupScopeException dupScopeException)
        {
            return;
        }
        catch (ProxySnifferVarHandlerInvNameException invNameException)
        {
            return;
        }
        catch (ProxySnifferVarHandlerKeywordException keywordException)
        {
            return;
        }

        ProxySnifferVarExtractorInputFile varExtractor = new ProxySnifferVarExtractorInputFile(
                varName,
                varSourceTextfile.getUniqueKey(),
                columnNumber);
        var.addVarExtractor(varExtractor);
    }
    /**
     * Adds a NTLM-Inputfile to the proxy sniffer.
     * This inputfile contains the domain, username and password used for
     * the authentication.
     * The varSourceHandler object is adjusted. So if the NTLM-Inputfile
     * already exists it is not added.
     *
     * @param cmd The object which holds the VarSourceHandler-Object and which
     * is returned to the caller.
     * @param varSourceHandler the handler to which the inputfile is added
     * @param proxySnifferVarHandler the handler to which the vars are added
     * @throws java.io.IOException
     */
    private void addNtlmInputFileToVarHandler(ProxyAdminNetCmd cmd,
                                                  ProxySnifferVarSourceHandler varSourceHandler,
                                                  ProxySnifferVarHandler proxySnifferVarHandler) throws IOException
    {
        ProxySnifferVarSourceTextfile tf[] = varSourceHandler.getVarSourceTextfiles(2);

        boolean ntlmAuthFileFound = false;
        for (int i = 0; i < tf.length; i++)
        {
            // The name comparison ignores case, so any spelling of "ntlmauth.txt" counts as
            // present.
            if (tf[i].getFilename().equalsIgnoreCase("ntlmauth.txt"))
            {
                ntlmAuthFileFound = true;
                break;
            }
        }
        // When the file already exists, neither variables nor cmd are touched.
        if (ntlmAuthFileFound == false)
        {
            // Add the required Inputfile to the testrunner
            ProxySnifferVarSourceTextfile varSourceTextfile = new ProxySnifferVarSourceTextfile(
                    "ntlmauth.txt", 2, 1, "~", ";",
                    true, 1);

            // Registered before the variables, since their extractors refer to this source by its
            // unique key.
            varSourceHandler.addVarSource(varSourceTextfile);

            // add them to varhandler and return it
            cmd.setVarSourceHandler(varSourceHandler);

            // The column order in the file is domain, user name, password.
            addNtlmInputFileVar(proxySnifferVarHandler, varSourceTextfile, "ntlmDomain", 1);
            addNtlmInputFileVar(proxySnifferVarHandler, varSourceTextfile, "ntlmUsername", 2);
            addNtlmInputFileVar(proxySnifferVarHandler, varSourceTextfile, "ntlmPassword", 3);

            cmd.setVarHandler(proxySnifferVarHandler);
        }
    }
    /**
     * Adds the given varName as a var which is read from the specific columnNumber of the file
     * @param proxySnifferVarHandler
     * @param varSourceTextfile
     * @param varName
     * @param columnNumber
     * @throws java.io.IOException
     */
    private void addNtlmInputFileVar(ProxySnifferVarHandler proxySnifferVarHandler,
                                         ProxySnifferVarSourceTextfile varSourceTextfile,
                                         String varName,
                                         int columnNumber) throws IOException
    {
        ProxySnifferVar var = null;
        // Add new variable to testrunner
        try
        {
            // Duplicate, invalid or keyword names are skipped silently, leaving the variable
            // without this extractor.
            var = proxySnifferVarHandler.addVar(new ProxySnifferVar(varSourceTextfile.getFileScope(), varName));
        }
        catch (ProxySnifferVarHandlerDupScopeException dupScopeException)
        {
            return;
        }
        catch (ProxySnifferVarHandlerInvNameException invNameException)
        {
            return;
        }
        catch (ProxySnifferVarHandlerKeywordException keywordException)
        {
            return;
        }

        ProxySnifferVarExtractorInputFile varExtractor = new ProxySnifferVarExtractorInputFile(
                varName,
                varSourceTextfile.getUniqueKey(),
                columnNumber);
        var.addVarExtractor(varExtractor);
    }
    /**
     * Adds a PKCS12 (Cert & Key) inputfile to the proxy sniffer.
     * This inputfile points to the Keystore identified by the full qualified
     * Filename and a password.
     * The varSourceHandler object is adjusted. So if the PKCS12-Inputfile
     * already exists it is not added.
     *
     * @param cmd The object which holds the VarSourceHandler-Object and which
     * is returned to the caller.
     * @param varSourceHandler the handler to which the inputfile is added
     * @param proxySnifferVarHandler the handler to which the vars are added
     * @throws java.io.IOException
     */
    private void addPkcs12InputFileToVarHandler(ProxyAdminNetCmd cmd,
                                                  ProxySnifferVarSourceHandler varSourceHandler,
                                                  ProxySnifferVarHandler proxySnifferVarHandler) throws IOException
    {
        ProxySnifferVarSourceTextfile tf[] = varSourceHandler.getVarSourceTextfiles(2);

        boolean pkcs12AuthFileFound = false;
        for (int i = 0; i < tf.length; i++)
        {
            // The name comparison ignores case, so any spelling of "pkcs12auth.txt" counts as
            // present.
            if (tf[i].getFilename().equalsIgnoreCase("pkcs12auth.txt"))
            {
                pkcs12AuthFileFound = true;
                break;
            }
        }
        // When the file already exists, neither variables nor cmd are touched.
        if (pkcs12AuthFileFound == false)
        {
            // Add the required Inputfile to the testrunner
            ProxySnifferVarSourceTextfile varSourceTextfile = new ProxySnifferVarSourceTextfile(
                    "pkcs12auth.txt", 2, 1, "~", ";",
                    true, 2);

            // Registered before the variables, since their extractors refer to this source by its
            // unique key.
            varSourceHandler.addVarSource(varSourceTextfile);

            // add them to varhandler and return it
            cmd.setVarSourceHandler(varSourceHandler);

            // Column 1 holds the keystore file name and column 2 its password.
            addClientCertInputFileVar(proxySnifferVarHandler, varSourceTextfile, "pkcs12Filename", 1);
            addClientCertInputFileVar(proxySnifferVarHandler, varSourceTextfile, "pkcs12Password", 2);

            cmd.setVarHandler(proxySnifferVarHandler);
        }
    }
}
