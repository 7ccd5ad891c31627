package syteto.generator;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarExtractorDataInstance;
import syteto.proxysniffer.ProxySnifferVarExtractorUserInputField;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceDataInstance;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarSourceUserInputField;
import syteto.utils.UserInputField;
import java.io.PrintWriter;

/**
 * Emits Java source for a generated load test program; each write method prints one interface
 * implementation into the generated class body, so the fields those methods use must be declared
 * in that class.
 */
public class CreateLoadtestProgram
{
	/**
	 * Used as the class name of the generated simulated user in incrementUsersImplementation; it
	 * must be set before that method is written, or the text "null" is printed as the type name.
	 */
	private String strippedFileName = null;


	/**
	 * Writes getRealTimeUserInputFields(), with one RealTimeUserInputField entry for each user
	 * input field that has an extractor with a real-time system property key.
	 */
	private void writeGetRealTimeUserInputFieldsInterface(ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler varHandler, PrintWriter bufferedOutputWriter)
	{
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("\t/**");
	  bufferedOutputWriter.println("\t * implement GetRealTimeUserInputFieldsInterface: get the definition and the value of all real-time user input fields.");
	  bufferedOutputWriter.println("\t */");
	  bufferedOutputWriter.println("\tpublic ArrayList<RealTimeUserInputField> getRealTimeUserInputFields()");
	  bufferedOutputWriter.println("\t{");
	  bufferedOutputWriter.println("\t\ttry");
	  bufferedOutputWriter.println("\t\t{");
	  bufferedOutputWriter.println("\t\t\tArrayList<RealTimeUserInputField> realTimeUserInputFieldList = new ArrayList<RealTimeUserInputField>();");
		
		// Every element returned here is cast to ProxySnifferVarSourceUserInputField below, so any
		// other element type throws ClassCastException while generating.
		ProxySnifferVarSourceDataInstance[] varSources = varSourceHandler.getVarSources(3);
	  UserInputField userInputField;
	  ProxySnifferVar proxyVar;
	  ProxySnifferVarSourceUserInputField varSourceField;
	  ProxySnifferVarExtractorDataInstance[] varExtractors;
	  ProxySnifferVarExtractorUserInputField varExtractor;
	  String javaSystemPropertyKey;
	  // Starts at 1 and grows only when an entry is emitted, so the generated locals are
	  // realTimeUserInputField_1, _2, and so on, without gaps or duplicates.
	  int varCounter = 1;
	  for (int x=0;x<varSources.length;x++)
		{
		  // only user input fields which are defined as real-time user input fields are added to the list
		  varSourceField = (ProxySnifferVarSourceUserInputField)varSources[x];
		  // A variable with the source's name must exist in varHandler, because its extractors are
		  // read next.
		  proxyVar = varHandler.getVar(varSourceField.getVarName());
		  userInputField = new UserInputField(varSourceField.getVarName(),varSourceField.getVarLabelText(),varSourceField.getDefaultValue());
		  
	    // find the real time user input field extractor for the current variable
		  varExtractors = proxyVar.getVarExtractors(40);
		  for (int y=0;y<varExtractors.length;y++)
		  {
		    varExtractor = (ProxySnifferVarExtractorUserInputField)varExtractors[y];
		    javaSystemPropertyKey = varExtractor.getRealTimeJavaSystemPropertyKey();
		    // The first extractor with a non-null key wins and the break ends the search, so each
		    // variable adds at most one entry; a variable with no such extractor adds nothing.
		    if (javaSystemPropertyKey != null)
		    {
		      // System.getProperty is emitted as code, so the value is read when the generated
		      // program runs, not at generation time; getMarkedVarName() is inserted as a raw Java
		      // expression.
		      bufferedOutputWriter.println("\t\t\tRealTimeUserInputField realTimeUserInputField_" + varCounter + " = new RealTimeUserInputField(UserInputField.readFromObjectString(" + userInputField.getMarkedVarName() + "),\"" + javaSystemPropertyKey + "\", System.getProperty(\"" + javaSystemPropertyKey + "\"));");
		      bufferedOutputWriter.println("\t\t\trealTimeUserInputFieldList.add(realTimeUserInputField_" + varCounter + ");");
		      varCounter++;
		      break;
		    }
		  }
		}
	  
	  // With no matching fields the generated method returns an empty list; only an exception
	  // inside it leads to null.
	  bufferedOutputWriter.println("\t\t\treturn realTimeUserInputFieldList;");
	  bufferedOutputWriter.println("\t\t}");
	  bufferedOutputWriter.println("\t\tcatch (Exception e)");
	  bufferedOutputWriter.println("\t\t{");
	  bufferedOutputWriter.println("\t\t\tlog(e);");
	  bufferedOutputWriter.println("\t\t\treturn null;");
	  bufferedOutputWriter.println("\t\t}");
	  bufferedOutputWriter.println("\t}");
	}

  private void writeThreadStepInterface(PrintWriter bufferedOutputWriter)
	{
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("\t/**");
	  bufferedOutputWriter.println("\t * implement ThreadStepInterface: get the current execution step (current URL call or page break) of a simulated user.");
	  bufferedOutputWriter.println("\t */");
	  bufferedOutputWriter.println("\tpublic int getExecutionStep()");
	  bufferedOutputWriter.println("\t{");
	  bufferedOutputWriter.println("\t\treturn threadStep;");
	  bufferedOutputWriter.println("\t}");
	}

  private void writeSetThreadStepInterface(PrintWriter bufferedOutputWriter)
	{
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("\t/**");
	  bufferedOutputWriter.println("\t * implement SetThreadStepInterface: set the current execution step (current URL call or page break) of a simulated user.");
	  bufferedOutputWriter.println("\t */");
	  bufferedOutputWriter.println("\tpublic void setExecutionStep(int threadStep)");
	  bufferedOutputWriter.println("\t{");
	  bufferedOutputWriter.println("\t\tthis.threadStep = threadStep;");
	  bufferedOutputWriter.println("\t}");
	}
  
  private void writeSSLSessionCacheStatisticInterface(PrintWriter bufferedOutputWriter)
  {
    bufferedOutputWriter.println("");
    bufferedOutputWriter.println("");
    bufferedOutputWriter.println("");
    bufferedOutputWriter.println("\t/**");
    bufferedOutputWriter.println("\t * implement SSLSessionCacheStatisticInterface: get statistic data about the SSL session cache behavior of a simulated user.");
    bufferedOutputWriter.println("\t */");
    bufferedOutputWriter.println("\tpublic SSLSessionCacheStatistic getSSLSessionCacheStatistic()");
    bufferedOutputWriter.println("\t{");
    bufferedOutputWriter.println("\t\treturn sslStatistic;");
    bufferedOutputWriter.println("\t}");
  }


  /**
   * Writes the duration accessors, where a planned duration of 0 means unlimited.
   */
  private void writeVaryingTestDurationInterface(PrintWriter bufferedOutputWriter)
	{
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("\t/**");
	  bufferedOutputWriter.println("\t * implement VaryingTestDurationInterface: support to extend or to reduce the planned test duration.");
	  bufferedOutputWriter.println("\t */");
	  bufferedOutputWriter.println("\tpublic int getPlannedTestDuration()");
	  bufferedOutputWriter.println("\t{");
	  bufferedOutputWriter.println("\t\treturn plannedTestDuration;");
	  bufferedOutputWriter.println("\t}");
	  bufferedOutputWriter.println("\t");
	  bufferedOutputWriter.println("\tpublic void setExtendTestDuration(int deltaSeconds)");
	  bufferedOutputWriter.println("\t{");
	  // Example: planned 600 and delta 120 give 720, and delta -120 gives 480; planned 0 and delta
	  // 300 give 300; delta 0 makes the duration unlimited.
	  bufferedOutputWriter.println("\t\tif (plannedTestDuration == 0)");
	  bufferedOutputWriter.println("\t\t{");
	  bufferedOutputWriter.println("\t\t\tplannedTestDuration = deltaSeconds;\t\t// the old planned test duration was unlimited but is now limited");
	  bufferedOutputWriter.println("\t\t\treturn;");
	  bufferedOutputWriter.println("\t\t}");
	  bufferedOutputWriter.println("\t\tif (deltaSeconds == 0)");
	  bufferedOutputWriter.println("\t\t{");
	  bufferedOutputWriter.println("\t\t\tplannedTestDuration = 0;\t\t// the new planned test duration is now unlimited");
	  bufferedOutputWriter.println("\t\t\treturn;");
	  bufferedOutputWriter.println("\t\t}");
	  bufferedOutputWriter.println("\t\tplannedTestDuration = plannedTestDuration + deltaSeconds;");
	  bufferedOutputWriter.println("\t}");
	}

	private void writeSuspendResumeInterface(PrintWriter bufferedOutputWriter)
	{
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("\t/**");
	  bufferedOutputWriter.println("\t * implement SuspendResumeInterface: support to suspend and to resume the test execution.");
	  bufferedOutputWriter.println("\t */");
	  bufferedOutputWriter.println("\tpublic int getPlannedStartupDelay()");
	  bufferedOutputWriter.println("\t{");
	  bufferedOutputWriter.println("\t\treturn plannedStartupDelay;");
	  bufferedOutputWriter.println("\t}");
	  bufferedOutputWriter.println("\t");
	  bufferedOutputWriter.println("\tpublic void setUserResumeStartWaitDelay(int millis)");
	  bufferedOutputWriter.println("\t{");
	  bufferedOutputWriter.println("\t\tuserResumeStartWaitDelay = millis;");
	  bufferedOutputWriter.println("\t}");
	}

	private void writeVaryingLoadInterfaceDecrementUsers(PrintWriter bufferedOutputWriter)
	{
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("\t/**");
	  bufferedOutputWriter.println("\t * implement VaryingLoadInterface: support to decrement the number of simulated users at runtime.");
	  bufferedOutputWriter.println("\t */");
	  bufferedOutputWriter.println("\tpublic void setDecrementEndOfLoopFlag(boolean decrementEndOfLoopFlag)");
	  bufferedOutputWriter.println("\t{");
	  bufferedOutputWriter.println("\t\tthis.decrementEndOfLoopFlag = decrementEndOfLoopFlag;");
	  bufferedOutputWriter.println("\t}");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("\tpublic boolean isDecrementEndOfLoopFlag()");
	  bufferedOutputWriter.println("\t{");
	  bufferedOutputWriter.println("\t\treturn decrementEndOfLoopFlag;");
	  bufferedOutputWriter.println("\t}");
	}
	
	/**
	 * Unlike the other write methods, this one prints no blank lines before its comment, only
	 * three after it.
	 */
	private void writeVaryingLoadInterfaceIncrementUsers(PrintWriter bufferedOutputWriter)
	{
	  bufferedOutputWriter.println("\t/**");
	  bufferedOutputWriter.println("\t * implement VaryingLoadInterface: support to increment the number of simulated users at runtime.");
	  bufferedOutputWriter.println("\t */");
	  bufferedOutputWriter.println("\tpublic void setIncrementUser(long startTime)");
	  bufferedOutputWriter.println("\t{");
	  bufferedOutputWriter.println("\t\tincrementUserStartTime = startTime;");
	  bufferedOutputWriter.println("\t\tincrementUserFlag = true;");
	  bufferedOutputWriter.println("\t}");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("\tpublic boolean isIncrementUser()");
	  bufferedOutputWriter.println("\t{");
	  bufferedOutputWriter.println("\t\treturn incrementUserFlag;");
	  bufferedOutputWriter.println("\t}");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("\tpublic long getIncrementUserStartTime()");
	  bufferedOutputWriter.println("\t{");
	  bufferedOutputWriter.println("\t\treturn incrementUserStartTime;");
	  bufferedOutputWriter.println("\t}");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("\tpublic void setIncrementUserStartTime(long startTime)");
	  bufferedOutputWriter.println("\t{");
	  bufferedOutputWriter.println("\t\tincrementUserStartTime = startTime;");
	  bufferedOutputWriter.println("\t}");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("\tpublic void clearIncrementUser()");
	  bufferedOutputWriter.println("\t{");
	  bufferedOutputWriter.println("\t\tincrementUserFlag = false;");
	  bufferedOutputWriter.println("\t}");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("\tpublic int incrementUsers(int numAddUsers, long startupDelay)");
	  bufferedOutputWriter.println("\t{");
	  // A negative startup delay means the planned startup delay is used.
	  bufferedOutputWriter.println("\t\tif (startupDelay < 0)");
	  bufferedOutputWriter.println("\t\t\tstartupDelay = plannedStartupDelay;");
	  bufferedOutputWriter.println("\t\treturn incrementUsersImplementation(numAddUsers, startupDelay, this);");
	  bufferedOutputWriter.println("\t}");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("\tstatic int incrementUsersImplementation(int numAddUsers, long startupDelay, HttpLoadTest httpLoadTest)");
	  bufferedOutputWriter.println("\t{");
	  bufferedOutputWriter.println("\t\tlong startupDelayOffset = 0;");
	  // Only cluster members with a local id above 0 get an offset, and only when the cluster has
	  // more than one member. Example: a delay of 1000 ms, 4 members and local id 2 give (1000 /
	  // 4) * 2 = 500 ms. Integer division truncates, so 3 members give 333 ms per id.
	  bufferedOutputWriter.println("\t\tif ((getClusterTotalMemberCount() > 1) && (getClusterMemberLocalId() > 0))");
	  bufferedOutputWriter.println("\t\t\tstartupDelayOffset = (startupDelay / ((long) getClusterTotalMemberCount())) * ((long) getClusterMemberLocalId());");
	  bufferedOutputWriter.println("\t\t");
	  bufferedOutputWriter.println("\t\tArrayList<HttpLoadTestUserContext> addUserContextList = new ArrayList<HttpLoadTestUserContext>(numAddUsers);");
	  bufferedOutputWriter.println("\t\tfor (int x = 0; x < numAddUsers; x++)");
	  bufferedOutputWriter.println("\t\t{");
	  // Returns how many users were prepared before the abort; in that case the start thread below
	  // is not created.
	  bufferedOutputWriter.println("\t\t\tif (abortedByRemote() || abortedByEofInputFile())");
	  bufferedOutputWriter.println("\t\t\t\treturn x;");
	  bufferedOutputWriter.println("\t\t\t");
	  bufferedOutputWriter.println("\t\t\t// initialize load test thread");
	  bufferedOutputWriter.println("\t\t\t// ---------------------------");
	  bufferedOutputWriter.println("\t\t\ttry");
	  bufferedOutputWriter.println("\t\t\t{");
	  // The write lock is held for each user while the list size is read and the user is built,
	  // and the finally block releases it even when construction throws.
	  bufferedOutputWriter.println("\t\t\t\tgetUserContextTable().getWriteLock().lock();");
	  bufferedOutputWriter.println("\t\t\t\t");
	  bufferedOutputWriter.println("\t\t\t\t" + strippedFileName + " simulatedUser = new " + strippedFileName + "(maxPlannedLoops, plannedRequestTimeout, getUserContextTable().getUserContextList().size());");
	  // The long startupDelay makes x * startupDelay long arithmetic. Example: a delay of 200 ms
	  // and offset 0 start users 0, 1 and 2 at now, now+200 and now+400.
	  bufferedOutputWriter.println("\t\t\t\tHttpLoadTestUserContext userContext = prepareIncrementUser(simulatedUser, System.currentTimeMillis() + startupDelayOffset + (x * startupDelay));");
	  bufferedOutputWriter.println("\t\t\t\taddUserContextList.add(userContext);");
	  bufferedOutputWriter.println("\t\t\t\tsimulatedUser.setOwnLoadTestUserContext(userContext);");
	  bufferedOutputWriter.println("\t\t\t\tif (debugLoops && (simulatedUser.getLog().size() > 0))");
	  bufferedOutputWriter.println("\t\t\t\t{");
	  bufferedOutputWriter.println("\t\t\t\t\tsynchronized (dumpLock)");
	  bufferedOutputWriter.println("\t\t\t\t\t{");
	  // Holding dumpLock keeps the constructor logs of concurrently added users from interleaving
	  // on System.out.
	  bufferedOutputWriter.println("\t\t\t\t\t\tsimulatedUser.dumpLog(userContext.getLoadTestThread().getName() + \" \", System.out);\t\t// dump log of constructor");
	  bufferedOutputWriter.println("\t\t\t\t\t}");
	  bufferedOutputWriter.println("\t\t\t\t}");
	  bufferedOutputWriter.println("\t\t\t}");
	  bufferedOutputWriter.println("\t\t\tfinally");
	  bufferedOutputWriter.println("\t\t\t{");
	  bufferedOutputWriter.println("\t\t\t\tgetUserContextTable().getWriteLock().unlock();");
	  bufferedOutputWriter.println("\t\t\t}");
	  bufferedOutputWriter.println("\t\t}");
	  bufferedOutputWriter.println("\t\t");
	  bufferedOutputWriter.println("\t\t// start load test threads by a thread");
	  bufferedOutputWriter.println("\t\t// -----------------------------------");
	  // Starting the prepared users is handed to a separate thread, and numAddUsers is returned
	  // right after that thread starts.
	  bufferedOutputWriter.println("\t\tHttpLoadTestIncrementUserThread incrementUserThread = new HttpLoadTestIncrementUserThread(httpLoadTest, addUserContextList);");
	  bufferedOutputWriter.println("\t\tincrementUserThread.start();");
	  bufferedOutputWriter.println("\t\treturn numAddUsers;");
	  bufferedOutputWriter.println("\t}");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("");
	  bufferedOutputWriter.println("");
	}	
}
