package syteto.generator;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarAssignerInlineScript;
import syteto.proxysniffer.ProxySnifferVarExtractorInlineScript;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceDataInstance;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarSourceInlineScript;
import java.io.PrintWriter;

/**
 * Writes fragments of Java source for a generated load test program. The fragments reference names
 * that must exist in the generated class, such as log, dumpLock, dumpLog, threadNumber,
 * terminateUser and Lib.
 */
public class CreateLoadtestProgram {

	/* execute all inline scripts for ProxySnifferVarSource entries that match the scriptExecScope (fixedUserStart or fixedUserEnd).
	 * 
	 * Parameter scriptExecScope currently must be fixedUserStart or fixedUserEnd
	 * 
	 * Format of generated code (e.g. for fixedUserStart):
	 * 
		// execute inline script "Foobar" at start of user 
	    LoadtestInlineScriptContext inlineScriptContext_4 = 
	    	new LoadtestInlineScriptContext("Foobar", ProxySnifferVarSourceInlineScript.EXEC_SCOPE_USER_START, "", this, LoadtestInlineScriptContext.RESULT_TYPE_SET_OUTPUT_VARS, 20000, threadNumber);
	    InlineScriptExecutor inlineScriptExecutor_4 = new InlineScriptExecutor(getInlineScriptCode_4(), inlineScriptContext_4);
	    Throwable inlineScriptThrowable_4 = null;     
	    log("Executing inline script \"" + inlineScriptContext_4.getScriptTitle() + "\"");
	    try
	    {
			LoadtestInlineScriptVar inputVar1 = new LoadtestInlineScriptVar("username", Lib.nullToBlank(username), 6);		// note: parameter no. 3 is the scope of the var
			inlineScriptContext_4.addInputVar(inputVar1);
			LoadtestInlineScriptVar inputVar2 = new LoadtestInlineScriptVar("password", Lib.nullToBlank(password), 6);	// note: parameter no. 3 is the scope of the var
			inlineScriptContext_4.addInputVar(inputVar2);
	
			LoadtestInlineScriptVar outputVar1 = new LoadtestInlineScriptVar("sessionID", Lib.nullToBlank(sessionID), 6);	// note: parameter no. 3 is the scope of the var
			inlineScriptContext_4.addOutputVar(outputVar1);
			LoadtestInlineScriptVar outputVar2 = new LoadtestInlineScriptVar("sessionID2", Lib.nullToBlank(sessionID2), 6);	// note: parameter no. 3 is the scope of the var
			inlineScriptContext_4.addOutputVar(outputVar2);
			
			inlineScriptExecutor_4.execute();		// execute inline script
	
			sessionID = inlineScriptContext_4.getOutputVar("sessionID").getVarValue();
			log("<<< sessionID = " + sessionID);
			sessionID2 = inlineScriptContext_4.getOutputVar("sessionID2").getVarValue();
			log("<<< sessionID2 = " + sessionID2);
	    }
	    catch (Throwable th_4)
	    {
	    	inlineScriptThrowable_4 = th_4;
	    }
	    for (String stdoutLine : inlineScriptContext_4.getOutputStreamData())        
	    	log(inlineScriptContext_4.getScriptTitle() + ": " + stdoutLine);
	    for (String stderrLine : inlineScriptContext_4.getErrorStreamData())        
	    	System.err.println(inlineScriptContext_4.getScriptTitle() + ": " + stderrLine);    
	    if ((!inlineScriptExecutor_4.wasSuccessFulExecution()) || (inlineScriptThrowable_4 != null))
	    {
	    	if (inlineScriptContext_4.isScriptAbort())
	    	{
	    		terminateUser(inlineScriptContext_4);
	    		return;
	    	}
	    	else
	    	{
	    		log("*** ERROR: Execution of inline script \"" + inlineScriptContext_4.getScriptTitle() + "\" failed ***");
				synchronized (dumpLock)
				{
					dumpLog(System.out);
				}
	    		if (inlineScriptThrowable_4 != null)
	    			inlineScriptThrowable_4.printStackTrace(System.err);
	    		System.exit(-2);
	    	}
	    }
	 * 
	 */
	
	public void writeInlineScriptUserStartEnd(ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler varHandler, int scriptExecScope, PrintWriter writer)
	{
		ProxySnifferVarSourceInlineScript[] inlineScriptVarSources = varSourceHandler.getInlineScripts(scriptExecScope, -1L);
		// Nothing at all is written when no script matches the scope, not even the blank separator
		// lines.
		if (inlineScriptVarSources.length > 0)
		{
			writer.println("\t\t");
			
			for (ProxySnifferVarSourceInlineScript inlineScriptVarSource : inlineScriptVarSources)
			{
				long inlineScriptId = inlineScriptVarSource.getInlineScriptId();
				String inlineScriptTitle = inlineScriptVarSource.getInlineScriptTitle();
				
				ProxySnifferVarAssignerInlineScript[] inlineScriptVarAssigners = varHandler.getInlineScriptVarAssigners(inlineScriptVarSource.getUniqueKey()); 
				// The sorts work in place, since their results are not used. The numbering
				// inputVar1, inputVar2, ... and the order of the add calls therefore follow the
				// parameter numbers.
				ProxySnifferVarAssignerInlineScript.sortByInputParamNr(inlineScriptVarAssigners);
				
				ProxySnifferVarExtractorInlineScript[] inlineScriptVarExtractors = varHandler.getInlineScriptVarExtractors(inlineScriptVarSource.getUniqueKey());
				ProxySnifferVarExtractorInlineScript.sortByOutputParameterNr(inlineScriptVarExtractors);
								
				// The scope is checked inside the loop, so an unsupported scope only throws when
				// at least one matching script exists. With none, the method writes nothing and
				// returns. Scope 3 is start of user, 4 is end of user.
				switch (scriptExecScope)
				{
				case 3:		// start of user
					writer.println("\t\t// execute inline script \"" + StringToJava.convertFull(inlineScriptTitle) + "\" at start of user");
					// instantiate inline script execution object and pass context data
					writer.println("\t\tLoadtestInlineScriptContext inlineScriptContext_" + inlineScriptId + " = new LoadtestInlineScriptContext(\"" +
							StringToJava.convertFull(inlineScriptTitle) + "\", ProxySnifferVarSourceInlineScript.EXEC_SCOPE_USER_START, \"\", this, " +
							"LoadtestInlineScriptContext.RESULT_TYPE_SET_OUTPUT_VARS, " + 
							inlineScriptVarSource.getExecTimeout() + ", threadNumber);");					
					break;
					
				case 4:		// end of user
					writer.println("\t\t// execute inline script \"" + StringToJava.convertFull(inlineScriptTitle) + "\" at end of user");
					// instantiate inline script execution object and pass context data
					writer.println("\t\tLoadtestInlineScriptContext inlineScriptContext_" + inlineScriptId + " = new LoadtestInlineScriptContext(\"" + 
							StringToJava.convertFull(inlineScriptTitle) + "\", ProxySnifferVarSourceInlineScript.EXEC_SCOPE_USER_END, \"\", this, " +
							"LoadtestInlineScriptContext.RESULT_TYPE_SET_OUTPUT_VARS, " + 
							inlineScriptVarSource.getExecTimeout() + ", threadNumber);");
					break;
					
				default:
					throw new IllegalArgumentException("invalid scriptExecScope = " + ProxySnifferVarSourceInlineScript.execScopeToString(scriptExecScope));
				}
				
				// The generated call to getInlineScriptCode_<id>() only compiles if
				// writeInlineScriptCode emitted a method for the same id. So every script returned
				// here must also be among the inline script var sources written there.
				writer.println("\t\tInlineScriptExecutor inlineScriptExecutor_" + inlineScriptId + " = new InlineScriptExecutor(getInlineScriptCode_" + inlineScriptId + "(), " +
						"inlineScriptContext_" + inlineScriptId + ");");	// e.g. "getInlineScriptCode_4()" etc.
				
				// Declared before the try so that the failure check after the catch can still see
				// whether execution threw.
				writer.println("\t\tThrowable inlineScriptThrowable_" + inlineScriptId + " = null;");
				writer.println("\t\tlog(\"Executing inline script \\\"\" + inlineScriptContext_" + inlineScriptId + ".getScriptTitle() + \"\\\"\");");					
				writer.println("\t\ttry");
				writer.println("\t\t{");
				
				// add input vars to context object
				for (int cnt = 0; cnt < inlineScriptVarAssigners.length; cnt++)
				{
					ProxySnifferVar var = varHandler.getVar(inlineScriptVarAssigners[cnt].getVarName());	// for getting the user selected scope
					// Each script's generated try block is its own scope, so the unsuffixed names
					// inputVar1, inputVar2 cannot collide between scripts here. The var name is
					// written both as a string literal and as a bare Java identifier, so it must
					// name a variable visible in the generated method. The third argument is the
					// scope number taken from the var itself.
					writer.println("\t\t\tLoadtestInlineScriptVar inputVar" + (cnt + 1) + 
							" = new LoadtestInlineScriptVar(\"" + inlineScriptVarAssigners[cnt].getVarName() + "\", Lib.nullToBlank(" + 
							inlineScriptVarAssigners[cnt].getVarName() + "), " + var.getScope() + ");\t\t// note: parameter no. 3 is the scope of the var");
					writer.println("\t\t\tinlineScriptContext_" + inlineScriptId + ".addInputVar(inputVar" + (cnt + 1) + ");");					
				}

				// add output vars to context object (as new <input> vars)
				for (int cnt = 0; cnt < inlineScriptVarExtractors.length; cnt++)
				{
					ProxySnifferVar var = varHandler.getVar(inlineScriptVarExtractors[cnt].getVarName());	// for getting the user selected scope
					writer.println("\t\t\tLoadtestInlineScriptVar outputVar" + (cnt + 1) + 
							" = new LoadtestInlineScriptVar(\"" + inlineScriptVarExtractors[cnt].getVarName() + "\", Lib.nullToBlank(" + 
							inlineScriptVarExtractors[cnt].getVarName() + "), " + var.getScope() + ");\t\t// note: parameter no. 3 is the scope of the var");
					writer.println("\t\t\tinlineScriptContext_" + inlineScriptId + ".addOutputVar(outputVar" + (cnt + 1) + ");");									
				}

				// execute script and receive any output var values
				writer.println("\t\t\tinlineScriptExecutor_" + inlineScriptId + ".execute();" + "\t\t// execute inline script");
				
				// handle output variables of inline script
				for (int cnt = 0; cnt < inlineScriptVarExtractors.length; cnt++)
				{
					// After execute() each output var's value is written back into the generated
					// variable of the same name and logged. The same variable's prior value was
					// passed in when the output var was created.
					writer.println("\t\t\t" + inlineScriptVarExtractors[cnt].getVarName() + " = inlineScriptContext_" + inlineScriptId + 
							".getOutputVar(\"" + inlineScriptVarExtractors[cnt].getVarName() + "\").getVarValue();");					
					writer.println("\t\t\tlog(\"<<< " + inlineScriptVarExtractors[cnt].getVarName() + " = \" + " + 
							inlineScriptVarExtractors[cnt].getVarName() + ");");					
				}
				
				writer.println("\t\t}");
				writer.println("\t\tcatch (Throwable th_" + inlineScriptId + ")");
				writer.println("\t\t{");
				writer.println("\t\t\tinlineScriptThrowable_" + inlineScriptId + " = th_" + inlineScriptId + ";");
				writer.println("\t\t}");		
				// The script's captured stdout and stderr are relayed after the catch, so they are
				// logged even when execution threw.
				writer.println("\t\tfor (String stdoutLine : inlineScriptContext_" + inlineScriptId + ".getOutputStreamData())");
				writer.println("\t\t\tlog(inlineScriptContext_" + inlineScriptId + ".getScriptTitle() + \": \" + stdoutLine);");
				writer.println("\t\tfor (String stderrLine : inlineScriptContext_" + inlineScriptId + ".getErrorStreamData())");
				writer.println("\t\t\tSystem.err.println(inlineScriptContext_" + inlineScriptId + ".getScriptTitle() + \": \" + stderrLine);");				
								
				// A run counts as failed when the executor reports no success or when anything was
				// thrown, including while reading the output vars.
				writer.println("\t\tif ((!inlineScriptExecutor_" + inlineScriptId + ".wasSuccessFulExecution()) || " +
						"(inlineScriptThrowable_" + inlineScriptId + " != null))");
				writer.println("\t\t{");
				writer.println("\t\t\tif (inlineScriptContext_" + inlineScriptId + ".isScriptAbort())");
				writer.println("\t\t\t{");
				// An abort requested by the script ends the user only at start of user
				// (terminateUser, then return). At end of user it is only logged and the generated
				// code carries on. Any other failure dumps the log and ends the whole process with
				// exit code -2 in both scopes.
				if (scriptExecScope == 3)
				{
					writer.println("\t\t\t\tterminateUser(inlineScriptContext_" + inlineScriptId + ");");					
					writer.println("\t\t\t\treturn;");
				}
				if (scriptExecScope == 4)
				{
					writer.println("\t\t\t\tlog(\"*** INLINE SCRIPT \\\"\" + inlineScriptContext_" + inlineScriptId + ".getScriptTitle() + \"\\\" ABORTED / " +
							"END OF USER CONTINUED ***\");");
					writer.println("\t\t\t\tlog(\"Abort Message = \" + inlineScriptContext_" + inlineScriptId + ".getScriptAbortMessage());");										
				}
				writer.println("\t\t\t}");				
				writer.println("\t\t\telse");
				writer.println("\t\t\t{");
				writer.println("\t\t\t\tlog(\"*** ERROR: Execution of inline script \\\"\" + inlineScriptContext_" + inlineScriptId + ".getScriptTitle() + \"\\\" failed ***\");");
				// The dump is taken while holding dumpLock, so it cannot interleave with other
				// dumps guarded by the same lock.
				writer.println("\t\t\t\tsynchronized (dumpLock)");
				writer.println("\t\t\t\t{");
				writer.println("\t\t\t\t\tdumpLog(System.out);");
				writer.println("\t\t\t\t}");
				writer.println("\t\t\t\tif (inlineScriptThrowable_" + inlineScriptId + " != null)");
				writer.println("\t\t\t\t\tinlineScriptThrowable_" + inlineScriptId + ".printStackTrace(System.err);");
				writer.println("\t\t\t\tSystem.exit(-2);");
				writer.println("\t\t\t}");				
				writer.println("\t\t}");				
				writer.println("\t\t");				
			}

			writer.println("\t\t");
		}		
	}
    
	

	/* execute all inline scripts for ProxySnifferVarSource entries that match the scriptExecScope (fixedLoopStart or fixedLoopEnd).
	 * 
	 * Parameter scriptExecScope currently must be fixedLoopStart or fixedLoopEnd
	 * 
	 * Format of generated code (e.g. for fixedLoopStart):
	 * 
		// execute inline script "Foobar" at start of loop
	    LoadtestInlineScriptContext inlineScriptContext_4 = 
	    	new LoadtestInlineScriptContext("Foobar", ProxySnifferVarSourceInlineScript.EXEC_SCOPE_LOOP_START, "", this, LoadtestInlineScriptContext.RESULT_TYPE_SET_OUTPUT_VARS, 20000, threadNumber, 
	    			threadLoopCounter, socketPool, cookieHandler);
	    InlineScriptExecutor inlineScriptExecutor_4 = new InlineScriptExecutor(getInlineScriptCode_4(), inlineScriptContext_4);
	    log("Executing inline script \"" + inlineScriptContext_4.getScriptTitle() + "\"");
	    LoadtestInlineScriptVar inputVar1_4 = new LoadtestInlineScriptVar("username", Lib.nullToBlank(username), 6);		// note: parameter no. 3 is the scope of the var
	    inlineScriptContext_4.addInputVar(inputVar1_4);
	    LoadtestInlineScriptVar inputVar2_4 = new LoadtestInlineScriptVar("password", Lib.nullToBlank(password), 6);		// note: parameter no. 3 is the scope of the var
	    inlineScriptContext_4.addInputVar(inputVar2_4);
	
	    LoadtestInlineScriptVar outputVar1_4 = new LoadtestInlineScriptVar("actionSequenceName", Lib.nullToBlank(actionSequenceName), 6);	// note: parameter no. 3 is the scope of the var
	    inlineScriptContext_4.addOutputVar(outputVar1_4);
		inlineScriptExecutor_4.execute();		// execute inline script		
	    actionSequenceName = inlineScriptContext_4.getOutputVar("actionSequenceName").getVarValue();
		log("<<< actionSequenceName = " + actionSequenceName);
			
	    for (String stdoutLine : inlineScriptContext_4.getOutputStreamData())        
		    log(inlineScriptContext_4.getScriptTitle() + ": " + stdoutLine);
	    for (String stderrLine : inlineScriptContext_4.getErrorStreamData())        
		    System.err.println(inlineScriptContext_4.getScriptTitle() + ": " + stderrLine);    
	    if (!inlineScriptExecutor_4.wasSuccessFulExecution())
		{
		    if (inlineScriptContext_4.isScriptAbort())
		    {
				log("*** INLINE SCRIPT \"" + inlineScriptContext_4.getScriptTitle() + "\" ABORTED / START OF CURRENT LOOP ABORTED ***");
				log("Abort Message = " + inlineScriptContext_4.getScriptAbortMessage());
				return false;		// the session failure rate is also increased
		    }
		    else
		    	throw new InlineScriptExecutionException("*** Execution of inline script \"" + inlineScriptContext_4.getScriptTitle() + "\" failed ***");
		}
	 * 
	 */
	
	public void writeInlineScriptLoopStartEnd(ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler varHandler, int scriptExecScope, PrintWriter writer)
	{
		ProxySnifferVarSourceInlineScript[] inlineScriptVarSources = varSourceHandler.getInlineScripts(scriptExecScope, -1L);
		// Nothing is written when no script matches; unlike the user variant, no trailing blank
		// line follows the scripts.
		if (inlineScriptVarSources.length > 0)
		{
			writer.println("\t\t");
			
			for (ProxySnifferVarSourceInlineScript inlineScriptVarSource : inlineScriptVarSources)
			{
				long inlineScriptId = inlineScriptVarSource.getInlineScriptId();
				String inlineScriptTitle = inlineScriptVarSource.getInlineScriptTitle();

				ProxySnifferVarAssignerInlineScript[] inlineScriptVarAssigners = varHandler.getInlineScriptVarAssigners(inlineScriptVarSource.getUniqueKey()); 
				ProxySnifferVarAssignerInlineScript.sortByInputParamNr(inlineScriptVarAssigners);
				
				ProxySnifferVarExtractorInlineScript[] inlineScriptVarExtractors = varHandler.getInlineScriptVarExtractors(inlineScriptVarSource.getUniqueKey());
				ProxySnifferVarExtractorInlineScript.sortByOutputParameterNr(inlineScriptVarExtractors);
				
				// Scope 5 is start of loop, 6 is end of loop. As above, an unsupported scope only
				// throws when a matching script exists.
				switch (scriptExecScope)
				{
				case 5:		// start of loop
					writer.println("\t\t// execute inline script \"" + StringToJava.convertFull(inlineScriptTitle) + "\" at start of loop");
					// instantiate inline script execution object and pass context data
					writer.println("\t\tLoadtestInlineScriptContext inlineScriptContext_" + inlineScriptId + " = new LoadtestInlineScriptContext(\"" + 
							StringToJava.convertFull(inlineScriptTitle) + "\", ProxySnifferVarSourceInlineScript.EXEC_SCOPE_LOOP_START, \"\", this, " + 
							"LoadtestInlineScriptContext.RESULT_TYPE_SET_OUTPUT_VARS, " +
							inlineScriptVarSource.getExecTimeout() + ", threadNumber, threadLoopCounter, socketPool, cookieHandler);");	// note: enhanced constructor => also pass more data
					break;
					
				case 6:		// end of loop
					writer.println("\t\t// execute inline script \"" + StringToJava.convertFull(inlineScriptTitle) + "\" at end of loop");
					// instantiate inline script execution object and pass context data
					writer.println("\t\tLoadtestInlineScriptContext inlineScriptContext_" + inlineScriptId + " = new LoadtestInlineScriptContext(\"" + 
							StringToJava.convertFull(inlineScriptTitle) + "\", ProxySnifferVarSourceInlineScript.EXEC_SCOPE_LOOP_END, \"\", this, " + 
							"LoadtestInlineScriptContext.RESULT_TYPE_SET_OUTPUT_VARS, " +
							inlineScriptVarSource.getExecTimeout() + ", threadNumber, threadLoopCounter, socketPool, cookieHandler);");	// note: enhanced constructor => also pass more data
					break;
					
				default:
					throw new IllegalArgumentException("invalid scriptExecScope = " + ProxySnifferVarSourceInlineScript.execScopeToString(scriptExecScope));
				}
				
				writer.println("\t\tInlineScriptExecutor inlineScriptExecutor_" + inlineScriptId + " = new InlineScriptExecutor(getInlineScriptCode_" + inlineScriptId + "(), " +
						"inlineScriptContext_" + inlineScriptId + ");");	// e.g. "getInlineScriptCode_4()" etc.
				
				// No try/catch is generated in the loop variant. An exception from execute() or
				// from reading an output var leaves the generated method at once, skipping the
				// stdout/stderr relay and the failure check below.
				writer.println("\t\tlog(\"Executing inline script \\\"\" + inlineScriptContext_" + inlineScriptId + ".getScriptTitle() + \"\\\"\");");
				
				// add input vars to context object
				for (int cnt = 0; cnt < inlineScriptVarAssigners.length; cnt++)
				{
					ProxySnifferVar var = varHandler.getVar(inlineScriptVarAssigners[cnt].getVarName());	// for getting the user selected scope
					// The loop variant declares its vars at method level rather than inside a try
					// block, so each name carries the "_" + inlineScriptId suffix. Without it, two
					// scripts in the same generated method would both declare inputVar1 and the
					// output would not compile. For script 4 the first input becomes inputVar1_4.
					writer.println("\t\tLoadtestInlineScriptVar inputVar" + (cnt + 1) + "_" + inlineScriptId + 
							" = new LoadtestInlineScriptVar(\"" + inlineScriptVarAssigners[cnt].getVarName() + "\", Lib.nullToBlank(" + 
							inlineScriptVarAssigners[cnt].getVarName() + "), " + var.getScope() + ");\t\t// note: parameter no. 3 is the scope of the var");
					writer.println("\t\tinlineScriptContext_" + inlineScriptId + ".addInputVar(inputVar" + (cnt + 1) + "_" + inlineScriptId + ");");					
				}

				// add output vars to context object (as new <input> vars)
				for (int cnt = 0; cnt < inlineScriptVarExtractors.length; cnt++)
				{
					ProxySnifferVar var = varHandler.getVar(inlineScriptVarExtractors[cnt].getVarName());	// for getting the user selected scope
					writer.println("\t\tLoadtestInlineScriptVar outputVar" + (cnt + 1) + "_" + inlineScriptId + 
							" = new LoadtestInlineScriptVar(\"" + inlineScriptVarExtractors[cnt].getVarName() + "\", Lib.nullToBlank(" + 
							inlineScriptVarExtractors[cnt].getVarName() + "), " + var.getScope() + ");\t\t// note: parameter no. 3 is the scope of the var");
					writer.println("\t\tinlineScriptContext_" + inlineScriptId + ".addOutputVar(outputVar" + (cnt + 1) + "_" + inlineScriptId + ");");									
				}

				// execute script and receive any output var values
				writer.println("\t\tinlineScriptExecutor_" + inlineScriptId + ".execute();" + "\t\t// execute inline script");
				
				// handle output variables of inline script
				for (int cnt = 0; cnt < inlineScriptVarExtractors.length; cnt++)
				{
					writer.println("\t\t" + inlineScriptVarExtractors[cnt].getVarName() + " = inlineScriptContext_" + inlineScriptId + 
							".getOutputVar(\"" + inlineScriptVarExtractors[cnt].getVarName() + "\").getVarValue();");					
					writer.println("\t\tlog(\"<<< " + inlineScriptVarExtractors[cnt].getVarName() + " = \" + " + 
							inlineScriptVarExtractors[cnt].getVarName() + ");");					
				}
				
				writer.println("\t\tfor (String stdoutLine : inlineScriptContext_" + inlineScriptId + ".getOutputStreamData())");
				writer.println("\t\t\tlog(inlineScriptContext_" + inlineScriptId + ".getScriptTitle() + \": \" + stdoutLine);");
				writer.println("\t\tfor (String stderrLine : inlineScriptContext_" + inlineScriptId + ".getErrorStreamData())");
				writer.println("\t\t\tSystem.err.println(inlineScriptContext_" + inlineScriptId + ".getScriptTitle() + \": \" + stderrLine);");				

				// Only the executor's own success flag is checked here, since a thrown exception
				// has already left the method.
				writer.println("\t\tif (!inlineScriptExecutor_" + inlineScriptId + ".wasSuccessFulExecution())");
				writer.println("\t\t{");
				writer.println("\t\t\tif (inlineScriptContext_" + inlineScriptId + ".isScriptAbort())");
				writer.println("\t\t\t{");
				
				// At start of loop an abort makes the generated method return false, so that
				// method must return boolean. At end of loop the abort is only logged and the loop
				// end continues. A failure that is not an abort throws
				// InlineScriptExecutionException instead of exiting the process.
				if (scriptExecScope == 5)
				{
					writer.println("\t\t\t\tlog(\"*** INLINE SCRIPT \\\"\" + inlineScriptContext_" + inlineScriptId + ".getScriptTitle() + \"\\\" ABORTED / " +
							"START OF CURRENT LOOP ABORTED ***\");");
					writer.println("\t\t\t\tlog(\"Abort Message = \" + inlineScriptContext_" + inlineScriptId + ".getScriptAbortMessage());");										
					writer.println("\t\t\t\treturn false;\t\t// the session failure rate is also increased");
				}
				if (scriptExecScope == 6)
				{
					writer.println("\t\t\t\tlog(\"*** INLINE SCRIPT \\\"\" + inlineScriptContext_" + inlineScriptId + ".getScriptTitle() + \"\\\" ABORTED / " +
							"END OF CURRENT LOOP CONTINUED ***\");");
					writer.println("\t\t\t\tlog(\"Abort Message = \" + inlineScriptContext_" + inlineScriptId + ".getScriptAbortMessage());");										
				}
				writer.println("\t\t\t}");				
				writer.println("\t\t\telse");
				writer.println("\t\t\t\tthrow new InlineScriptExecutionException(\"*** Execution of inline script \\\"\" + inlineScriptContext_" + inlineScriptId + 
						".getScriptTitle() + \"\\\" failed ***\");");
				writer.println("\t\t}");				
				writer.println("\t\t");				
			}
		}		
	}

	
	/* generate code for getting the source code of all inline scripts registered by the user
	 * 
	 * Format of generated program lines (e.g. for inline script code):
	 * 
	    // source code of inline script "001"
	    public static String getInlineScriptCode_4()
	    {
	    	return "var varName = \"123\";"        + 
	    		   "var dateTime = new Date(); "   + 
	    		   "if (dateTime.getHours() <= 8)" + 
	    		   "dateTime.setHours(8);";	
	    }
	 *    
	 */
	
	public void writeInlineScriptCode(ProxySnifferVarSourceHandler varSourceHandler, PrintWriter writer)
	{
		// 6 selects var sources of type inline script.
		ProxySnifferVarSourceDataInstance[] inlineScriptVarSourceDataInstances = varSourceHandler.getVarSources(6);		// var sources of type inline script
		if (inlineScriptVarSourceDataInstances.length > 0)
		{
			ProxySnifferVarSourceInlineScript[] scripts = new ProxySnifferVarSourceInlineScript[inlineScriptVarSourceDataInstances.length];
			for (int cnt = 0; cnt < inlineScriptVarSourceDataInstances.length; cnt++)
			{
				// The cast assumes every var source of type 6 is a
				// ProxySnifferVarSourceInlineScript; anything else raises ClassCastException.
				scripts[cnt] = (ProxySnifferVarSourceInlineScript) inlineScriptVarSourceDataInstances[cnt];	
			}
			
			// Sorting by title fixes the order of the emitted methods. The method names come from
			// the script id, so the order affects layout only.
			ProxySnifferVarSourceInlineScript.sortByScriptTitle(scripts);		// note: the array is sorted in place

			for (ProxySnifferVarSourceInlineScript inlineScriptVarSource : scripts)
			{
				writer.println("\t");
				writer.println("\t// source code of inline script \"" + StringToJava.convertFull(inlineScriptVarSource.getInlineScriptTitle()) + "\"");
				// The id forms the method name, so ids must be unique among inline scripts or the
				// generated class gets duplicate methods.
				writer.println("\tpublic static String getInlineScriptCode_" + inlineScriptVarSource.getInlineScriptId() + "()");
				writer.println("\t{");
				// The whole script source becomes one escaped Java string literal returned by the
				// method.
				writer.println("\t\treturn \"" + StringToJava.convertFull(inlineScriptVarSource.getInlineScriptCode()) + "\";");
				writer.println("\t}");				
			}

			writer.println("\t");
		}
	}

}
