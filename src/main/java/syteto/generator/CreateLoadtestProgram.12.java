package syteto.generator;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarAssignerLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarExtractorLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarSourceLoadtestPlugin;
import java.io.PrintWriter;

/** generates the source of a load test program. */
public class CreateLoadtestProgram
{
	/** writes the run() method of the generated load test program, which executes the loops of one simulated user.
	 */
	private void writeRun(ProxySnifferVarHandler handler, PrintWriter w)
	{
		// Blank lines separate this method from the preceding one in the generated source.
		w.println("");
		w.println("");
		w.println("");
		w.println("\t/**");
		w.println("\t * internal method: execute the loops for one simulated user as a thread.");
		w.println("\t * controls the thread and displays the (thread-)log if one loop has been completed.");
		w.println("\t */");
		w.println("\tpublic void run()");
		w.println("\t{");
		w.println("\t\t// user terminated by inline script, at start of user ?");
		w.println("\t\tif (isTerminateUser())");
		w.println("\t\t{");
		// Terminated before the first loop: returns without endOfRun(), but the finally block
		// below still runs.
		w.println("\t\t\tSystem.out.println(\"# --- thread \" + Thread.currentThread().getName() + \" aborted --- \" + ZoneTime.dateToShortString() + \" ---\");");
		w.println("\t\t\treturn;");
		w.println("\t\t}");
		w.println("\t\ttry");
		w.println("\t\t{");
		w.println("\t\t\twhile (true)");
		w.println("\t\t\t{");
		w.println("\t\t\t\tthreadStep = ThreadStepInterface.THREAD_NO_STEP;");
		w.println("\t\t\t\tclearLog();");
		w.println("\t\t\t\t");
		w.println("\t\t\t\t// execute loop");
		w.println("\t\t\t\tlog(\"--- loop started --- \" + ZoneTime.dateToShortString() + \" ---\");");
		
		// assign and increment global loop counters
		ProxySnifferVar[] vars = handler.getVars(3);
		for (int i = 0; i < vars.length; i++)
		{
			// Only variables with initial value type 3 get an assignment; the others are left
			// unchanged here.
			if (vars[i].getInitialValueType() == 3)
			{
				// getAndIncrement() returns the value before the increment, so this loop sees the
				// counter's current value and the next loop started by any user gets the following
				// one. Example: a counter at 5 gives "5" here and leaves 6.
				w.println("\t\t\t\t" + vars[i].getName() + " = \"\" + " + vars[i].getName() + "_AtomicLong.getAndIncrement();" + 
							"\t\t// increment global loop counter after assignment");
				w.println("\t\t\t\t\tlog(\"<<< " + vars[i].getName() + " = \" + " + vars[i].getName() + ");");
			}
		}
		
		// The transaction samples are collected only after execute() returns and are then reset,
		// so each loop reports only its own transactions.
		w.println("\t\t\t\tboolean loopPassed = this.execute(totalLoopCounter.getAndIncrement());");
		w.println("\t\t\t\tperformanceData.addUserTransactionMeasuredSamples(transactionHandler.getPendingTransactions());");
		w.println("\t\t\t\tperformanceData.addUserTransactionNotExecutedSamples(transactionHandler.getNotExecutedTransactions());");
		w.println("\t\t\t\ttransactionHandler.resetTransactions();");
		
		// increment user loop counter
		ProxySnifferVar[] loopCounterVars = handler.getVars(2);
		for (int i = 0; i < loopCounterVars.length; i++)
		{
			// The user loop counter is raised after execute(), so the loop itself saw the old
			// value. The variable must hold integer text; otherwise Integer.valueOf throws and the
			// generated catch block ends the whole process.
			if (loopCounterVars[i].getInitialValueType() == 3)
			{
				// convert variable to integer
				w.println("\t\t\t\t" + loopCounterVars[i].getName() + " = \"\" + (Integer.valueOf(" + loopCounterVars[i].getName() + ").intValue() + 1);" + 
							"\t\t// increment user loop counter");
			}
		}
		
		// add socket pool and SSL cache statistics
		w.println("\t\t\t\tperformanceData.addSocktPoolStatistic(socketPool);");
		// The pool statistic must be added before closePool(), or the statistic would describe an
		// already closed pool.
		w.println("\t\t\t\tsocketPool.closePool();");
		w.println("\t\t\t\tperformanceData.addSSLCacheStatistic(sslStatistic.getSSLSessionCacheStatisticResult());");
		w.println("\t\t\t\tsslStatistic.reset();");
		
		w.println("\t\t\t\t");
		w.println("\t\t\t\t// eof of input file ?");
		w.println("\t\t\t\tif (abortedByEofInputFile())");
		w.println("\t\t\t\t\treturn;\t\t// endOfRun() not called in such a case");
		w.println("\t\t\t\t");
		w.println("\t\t\t\t// check loop result");
		w.println("\t\t\t\tString remainingLoopInfo = \"\";");
		w.println("\t\t\t\tif (checkLoopCount)");
		// remainingLoops is only decremented further down, so the log subtracts one in advance.
		// Example: remainingLoops 3 logs "remaining loops = 2".
		w.println("\t\t\t\t\tremainingLoopInfo = \" [remaining loops = \" + (remainingLoops - 1) + \"]\";");
		w.println("\t\t\t\tif (loopPassed)");
		w.println("\t\t\t\t{");
		w.println("\t\t\t\t\tperformanceData.addPassedLoop();");
		w.println("\t\t\t\t\tlog(\"--- loop passed ---  \" + ZoneTime.dateToShortString() + \" ---\" + remainingLoopInfo);");
		w.println("\t\t\t\t}");
		w.println("\t\t\t\telse");
		w.println("\t\t\t\t{");
		w.println("\t\t\t\t\tperformanceData.addFailedLoop();");
		w.println("\t\t\t\t\tlog(\"--- loop failed ---  \" + ZoneTime.dateToShortString() + \" ---\" + remainingLoopInfo);");
		w.println("\t\t\t\t}");
		w.println("\t\t\t\tthreadStep = ThreadStepInterface.THREAD_NO_STEP;");
		w.println("\t\t\t\t");
		w.println("\t\t\t\t// display thread log to standard output");
		w.println("\t\t\t\tif (debugLoops || (debugFailedLoops && (!loopPassed)))");
		w.println("\t\t\t\t{");
		w.println("\t\t\t\t\tsynchronized (dumpLock)");
		w.println("\t\t\t\t\t{");
		w.println("\t\t\t\t\t\tdumpLog(System.out);\t\t\t\t// full log");
		w.println("\t\t\t\t\t}");
		w.println("\t\t\t\t}");
		w.println("\t\t\t\t");
		w.println("\t\t\t\t// check if max loops reached");
		w.println("\t\t\t\tif (checkLoopCount)");
		w.println("\t\t\t\t{");
		w.println("\t\t\t\t\t// all done ?");
		w.println("\t\t\t\t\tremainingLoops--;");
		// Uses <= 0 so the user also stops if remainingLoops was already at or below zero.
		w.println("\t\t\t\t\tif (remainingLoops <= 0)");
		w.println("\t\t\t\t\t{");
		w.println("\t\t\t\t\t\tendOfRun();");
		w.println("\t\t\t\t\t\treturn;");
		w.println("\t\t\t\t\t}");
		w.println("\t\t\t\t}");
		w.println("\t\t\t\t");
		w.println("\t\t\t\t// check if simulated user must be decremented");
		w.println("\t\t\t\tif (decrementEndOfLoopFlag)");
		w.println("\t\t\t\t{");
		w.println("\t\t\t\t\tendOfRun();");
		// Cleared after endOfRun() so the flag does not end a later run of this instance at its
		// first loop.
		w.println("\t\t\t\t\tdecrementEndOfLoopFlag = false; // reset flag for further use");
		w.println("\t\t\t\t\treturn;");
		w.println("\t\t\t\t}");
		w.println("\t\t\t\t");
		w.println("\t\t\t\t// check if max test duration reached");
		// Elapsed time is truncated to whole seconds. Example: after 59999 ms with a planned
		// duration of 60, the test continues.
		w.println("\t\t\t\tif ((plannedTestDuration > 0) && (((System.currentTimeMillis() - testDurationStart) / 1000) >= plannedTestDuration))");
		w.println("\t\t\t\t{");
		w.println("\t\t\t\t\tendOfRun();");
		w.println("\t\t\t\t\treturn;");
		w.println("\t\t\t\t}");
		w.println("\t\t\t\t");
		w.println("\t\t\t\t// check if this specific user is terminated earlier than planned by a HTTP content verification or by a plug-in");
		w.println("\t\t\t\tif (isTerminateUser())");
		w.println("\t\t\t\t{");
		w.println("\t\t\t\t\tendOfRun();");
		w.println("\t\t\t\t\tSystem.out.println(\"# --- thread \" + Thread.currentThread().getName() + \" terminate failed user --- \" + ZoneTime.dateToShortString() + \" ---\");");
		w.println("\t\t\t\t\treturn;");
		w.println("\t\t\t\t}");
		w.println("\t\t\t\t");
		w.println("\t\t\t\t// check if load test execution is temporary suspended");
		w.println("\t\t\t\tboolean wasSuspended = false;");
		w.println("\t\t\t\twhile (isSuspend())");
		w.println("\t\t\t\t{");
		w.println("\t\t\t\t\twasSuspended = true;");
		// Polls every 20 ms while suspended, so a remote abort or an exhausted input file still
		// ends the user during the pause.
		w.println("\t\t\t\t\ttry { Thread.currentThread().sleep(20); } catch (InterruptedException ie) {}");
		w.println("\t\t\t\t\tif (abortedByRemote() || abortedByEofInputFile())");
		w.println("\t\t\t\t\t{");
		w.println("\t\t\t\t\t\tendOfRun();");
		w.println("\t\t\t\t\t\treturn;");
		w.println("\t\t\t\t\t}");
		w.println("\t\t\t\t\t");
		w.println("\t\t\t\t\t// check if max test duration reached during suspend");
		w.println("\t\t\t\t\tif ((plannedTestDuration > 0) && (((System.currentTimeMillis() - testDurationStart) / 1000) >= plannedTestDuration))");
		w.println("\t\t\t\t\t{");
		w.println("\t\t\t\t\t\tendOfRun();");
		w.println("\t\t\t\t\t\treturn;");
		w.println("\t\t\t\t\t}");
		w.println("\t\t\t\t}");
		w.println("\t\t\t\t// check if load test execution is resumed");
		w.println("\t\t\t\tif (wasSuspended)");
		w.println("\t\t\t\t{");
		// Only after a real suspension does the user wait userResumeStartWaitDelay before starting
		// the next loop.
		w.println("\t\t\t\t\ttry { sleepRemoteInterruptable(userResumeStartWaitDelay); } catch (InterruptedException ie) {}");
		w.println("\t\t\t\t}");
		w.println("\t\t\t\t");
		w.println("\t\t\t\t// wait 20 milliseconds if loop has failed");
		w.println("\t\t\t\tif (!loopPassed)");
		w.println("\t\t\t\t\ttry { Thread.currentThread().sleep(loopErrorDelay); } catch (InterruptedException ie) {}");
		w.println("\t\t\t\t");
		w.println("\t\t\t\t// execute next loop");
		w.println("\t\t\t\tthreadLoopCounter++;");
		w.println("\t\t\t}\t// end: while (true)");
		w.println("\t\t}");
		// Any Throwable from a user thread stops the whole JVM with exit code -2, not just this
		// thread. The log is dumped under dumpLock first so it is not interleaved with other
		// threads.
		w.println("\t\tcatch (Throwable tex)");
		w.println("\t\t{");
		w.println("\t\t\tlog(\"*** INTERNAL ERROR / LOAD TEST ABORTED ***\");");
		w.println("\t\t\tlog(tex);");
		w.println("\t\t\tlog();");
		w.println("\t\t\tsynchronized (dumpLock)");
		w.println("\t\t\t{");
		w.println("\t\t\t\tdumpLog(System.out);\t\t\t\t// full log");
		w.println("\t\t\t\tSystem.err.println(\"*** INTERNAL ERROR / LOAD TEST ABORTED ***\");");
		w.println("\t\t\t\ttex.printStackTrace(System.err);");
		w.println("\t\t\t\tSystem.exit(-2);");
		w.println("\t\t\t}");
		w.println("\t\t}");
		// This block also runs on the early returns that skip endOfRun(), such as end of input
		// file, so the user context is always marked as ended.
		w.println("\t\tfinally");
		w.println("\t\t{");
		w.println("\t\t\t// remove the reference to this load test instance and the reference to the thread that runs this instance");
		w.println("\t\t\ttry");
		w.println("\t\t\t{");
		w.println("\t\t\t\tgetUserContextTable().getWriteLock().lock();");
		w.println("\t\t\t\tgetOwnLoadTestUserContext().setLoadTestUserFinallyEnded();");
		w.println("\t\t\t\tgetUserContextTable().getWriteLock().unlock();");
		w.println("\t\t\t}");
		w.println("\t\t\tcatch (Throwable texFinal)");
		w.println("\t\t\t{");
		w.println("\t\t\t\tSystem.err.println(\"*** INTERNAL FINALLY ERROR / LOAD TEST ABORTED ***\");");
		w.println("\t\t\t\ttexFinal.printStackTrace(System.err);");
		w.println("\t\t\t\tSystem.exit(-2);");
		w.println("\t\t\t}");
		w.println("\t\t}");
		w.println("\t}");
	}
	/** writes the endOfRun() method of the generated load test program, which is called when a user has completed the test-run.
	 */
	private void writeEndOfRun(ProxySnifferVarSourceHandler sourceHandler, ProxySnifferVarHandler varHandler, PrintWriter w)
	{
		w.println("");
		w.println("");
		w.println("");
		w.println("\t/**");
		w.println("\t * internal method: called when a user has completed the test-run.");
		w.println("\t */");
		w.println("\tpublic void endOfRun()");
		w.println("\t{");
		w.println("\t\tclearLog();");
		
		// write inlinescripts at end of user
		writeInlineScriptUserStartEnd(sourceHandler, varHandler, 4, w);

		// execute all load test plug-ins at end of user
		ProxySnifferVarSourceLoadtestPlugin[] plugins = sourceHandler.getPluginsByExecutionScope(2, false);
		for (int i = 0; i < plugins.length; i++)
		{
			// execute plug-in
			w.println("\t\t");
			w.println("\t\t// execute plug-in #" + plugins[i].getPluginNr() + " at end of user");
			w.println("\t\tlog(\">>> execute plug-in #" + plugins[i].getPluginNr() + ": " + plugins[i].getPluginClassName() + "\");");
			String indent = "";
			// For construct scope 1 the plug-in calls are wrapped in a block synchronized on the
			// plug-in object. indent shifts the generated lines inside that block.
			if (plugins[i].getConstructScope() == 1)
			{
				w.println("\t\tsynchronized (" + getLoadTestPluginObjectName(plugins[i]) + ")");
				w.println("\t\t{");
				indent = "\t";
			}
				
			// assign input parameters
			ProxySnifferVarAssignerLoadtestPlugin[] varAssigners = varHandler.getLoadtestPluginVarAssigners(plugins[i].getUniqueKey());
			for (int j = 0; j < varAssigners.length; j++)
			{
				w.println("\t\t" + indent + "((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").setInputParameter(" + 
								varAssigners[j].getInputParamNr() + ", " + varAssigners[j].getVarName() + ");" +
								"\t\t// set plug-in input parameter");
			}
			w.println("\t\t" + indent + "((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").execute(userPluginContext);" + 
							"\t\t\t// execute plug-in");
			// A plug-in may return no log vector, so its log is copied only when one exists.
			w.println("\t\t" + indent + "if (((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").getLogVector() != null)" +
							"\t\t\t// dump plug-in log");
			w.println("\t\t\t" + indent + "log(((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").getLogVector().getLog());");

			// get output parameters
			ProxySnifferVarExtractorLoadtestPlugin[] varExtractors = varHandler.getLoadtestPluginVarExtractors(plugins[i].getUniqueKey());
			for (int j = 0; j < varExtractors.length; j++)
			{
				// The output parameter is cast to String, so the plug-in must return a String or
				// null here.
				w.println("\t\t" + indent + varExtractors[j].getVarName() + " = (String) ((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + 
								").getOutputParameter(" + varExtractors[j].getOutputParameterNr() + ");" + 
								"\t\t// get plug-in output parameter");
				w.println("\t\t" + indent + "log(\"<<< " + varExtractors[j].getVarName() + " = \" + " + varExtractors[j].getVarName() + ");");
			}
			
			// Must test the same condition as the opening block above, or the generated braces
			// will not balance.
			if (plugins[i].getConstructScope() == 1)
				w.println("\t\t}");
		}
		
		// deconstruct all user scope plugins (if a plug-in is called at end of user which has scope= user, the deconstruction must be called later)
		plugins = sourceHandler.getPluginsByConstructScope(2);
		if (plugins.length > 0)
		{
			w.println("\t\t");
			w.println("\t\t// deconstruct all per user constructed plug-ins");
			// Deconstruction runs only after all end-of-user plug-ins have executed, since those
			// may still use per-user plug-in objects.
			for (int i = 0; i < plugins.length; i++)
			{
				w.println("\t\t((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").deconstruct(userPluginContext);");
			}
		}
		
		// when debugging loops: lock dumpLock and dump the log of the end of user actions
		w.println("\t\t");
		// The log was cleared at the start of endOfRun(), so it is dumped only if the end-of-user
		// actions wrote something.
		w.println("\t\tif (debugLoops && (getLog().size() > 0))");
		w.println("\t\t{");
		w.println("\t\t\tsynchronized (dumpLock)");
		w.println("\t\t\t{");
		w.println("\t\t\t\tdumpLog(System.out);\t\t// dump log of inline scripts and load test plug-ins which are executed at end of user");
		w.println("\t\t\t}");
		w.println("\t\t}");
		w.println("\t}");
	}

}
