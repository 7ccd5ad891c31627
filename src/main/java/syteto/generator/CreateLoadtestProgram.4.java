package syteto.generator;

import syteto.proxysniffer.HttpPageBreak;
import syteto.proxysniffer.PageBreakActionInnerLoop;
import syteto.proxysniffer.PageBreakActionSortWithDisplayCache;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarAssignerLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarExtractorDataInstance;
import syteto.proxysniffer.ProxySnifferVarExtractorInputFile;
import syteto.proxysniffer.ProxySnifferVarExtractorLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarSourceLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarSourceTextfile;
import syteto.webadmininterface.DisplayListCache;
import java.io.PrintWriter;

/**
 * internal class: generates the source code of a load test program.
 */
public class CreateLoadtestProgram
{
	/** the stack of currently open inner loops in the generated source code */
	private InnerLoopStack innerLoopStack = null;


	/**
	 * internal method: write source code for end of execute()-method.
	 */
	private void writeExecuteEnd(ProxySnifferVarSourceHandler sourceHandler, ProxySnifferVarHandler varHandler, PrintWriter writer)
	{
		writer.println("		");
		writer.println("		");
		writer.println("		// loop successful done");
		writer.println("		// --------------------");
		writer.println("		");
		writer.println("		markEndOfPage(performanceData);");

		// inline scripts at loop start/end
		writeInlineScriptLoopStartEnd(sourceHandler, varHandler, 6, writer);

		// execute plugins with execution scope "per loop end"
		ProxySnifferVarSourceLoadtestPlugin plugins[] = sourceHandler.getPluginsByExecutionScope(3, false);
		// Only plug-ins with execution scope 3 run here, after markEndOfPage.
		for (int i = 0; i < plugins.length; i++)
		{
			writer.println("		");
			writer.println("		// execute plug-in #" + plugins[i].getPluginNr() + " at end of loop");
			writer.println("		log(\">>> execute plug-in #" + plugins[i].getPluginNr() + ": " + plugins[i].getPluginClassName() + "\");");
			String tabs = "";
			// shared plug-in instances are accessed synchronized
			if (plugins[i].getConstructScope() == 1 || plugins[i].getConstructScope() == 2)
			{
				// Shared instances (construct scope 1 or 2) are wrapped in a synchronized block on
				// the plug-in object. The extra tab indents every line inside it, and line 103
				// must test the same condition so the generated braces stay balanced.
				writer.println("		synchronized (" + getLoadTestPluginObjectName(plugins[i]) + ")");
				writer.println("		{");
				tabs = "	";
			}

			// set input parameters
			ProxySnifferVarAssignerLoadtestPlugin pluginVarAssigners[] = varHandler.getLoadtestPluginVarAssigners(plugins[i].getUniqueKey());
			// Input parameters are set before execute(); output parameters are read after it.
			for (int i2 = 0; i2 < pluginVarAssigners.length; i2++)
				writer.println(
						"		" +
						tabs +
						"((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").setInputParameter(" +
						pluginVarAssigners[i2].getInputParamNr() + ", " +
						pluginVarAssigners[i2].getVarName() + ");" +
						"		// set plug-in input parameter");

			// execute plug-in
			writer.println(
					"		" + tabs +
					"((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").execute(loopPluginContext);" +
					"			// execute plug-in");

			// dump plug-in log
			writer.println(
					"		" +
					tabs +
					"if (((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").getLogVector() != null)" +
					"			// dump plug-in log");
			// This is the unbraced body of the generated if above it, so nothing may be printed
			// between the two lines.
			writer.println(
					"			" +
					tabs +
					"log(((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").getLogVector().getLog());");

			// get output parameters
			ProxySnifferVarExtractorLoadtestPlugin pluginVarExtractors[] = varHandler.getLoadtestPluginVarExtractors(plugins[i].getUniqueKey());
			for (int i2 = 0; i2 < pluginVarExtractors.length; i2++)
			{
				// Each output parameter is cast to String when it is assigned.
				writer.println(
						"		" +
						tabs +
						pluginVarExtractors[i2].getVarName() +
						" = (String) ((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").getOutputParameter(" +
						pluginVarExtractors[i2].getOutputParameterNr() + ");" +
						"		// get plug-in output parameter");
				writer.println(
						"		" + tabs +
						"log(\"<<< " + pluginVarExtractors[i2].getVarName() + " = \" + " + pluginVarExtractors[i2].getVarName() + ");");
			}

			// This condition must match the one that opened the synchronized block, or the
			// generated source will not compile.
			if (plugins[i].getConstructScope() == 1 || plugins[i].getConstructScope() == 2)
				writer.println("		}");
		}
		writer.println("		");

		// write end of loop:
		writer.println("		endOfExecuteLoop(true, null, -1, loopPluginContext);");

		// write out log:
		writer.println("		log();");

		// return result:
		writer.println("		return true;");
		// This closes the generated execute() method.
		writer.println("	}		// end of execute()");
	}

	/**
	 * internal method: write end of loop.
	 */
	private void writeEndOfExecuteLoop(ProxySnifferVarSourceHandler sourceHandler, ProxySnifferVarHandler varHandler, PrintWriter writer)
	{
		writer.println("		");
		writer.println("		");
		writer.println("		");
		writer.println("	/**");
		writer.println("	 * internal method: called when a user has completed a loop.");
		writer.println("	 */");
		writer.println("	private void endOfExecuteLoop(boolean loopPassed, HttpTestURL testURL, int threadStep, LoadtestPluginContext loopPluginContext) throws Exception");
		writer.println("	{");
		writer.println("		// log URL if last call has failed");
		writer.println("		if ((!loopPassed) && (testURL != null))");
		writer.println("			log(testURL);");
		writer.println("		");
		writer.println("		// update plugin context");
		writer.println("		loopPluginContext.setLoopPassed(loopPassed);");
		// Only the first URL and thread step reported in a loop are kept. Later calls leave a
		// value that is already set unchanged, with -1 meaning "not yet set".
		writer.println("		if ((testURL != null) && (loopPluginContext.getHttpTestURL() == null))");
		writer.println("			loopPluginContext.setHttpTestURL(testURL);");
		writer.println("		if ((threadStep != -1) && (loopPluginContext.getThreadStep() == -1))");
		writer.println("			loopPluginContext.setThreadStep(threadStep);");

		// destroy per loop plug-ins:
		ProxySnifferVarSourceLoadtestPlugin plugins[] = sourceHandler.getPluginsByConstructScope(3);
		// A deconstruct block is generated only when there are plug-ins with construct scope 3.
		if (plugins.length > 0)
		{
			writer.println("		");
			writer.println("		// deconstruct all per loop constructed plug-ins");
			for (int i = 0; i < plugins.length; i++)
				writer.println("		((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").deconstruct(loopPluginContext);");
		}
		writer.println("	}");
	}


	/**
	 * internal method: write source code for a recorded comment.
	 */
	private void writeRecordComment(PrintWriter writer, String commentString)
	{
		writer.println("");
		writer.println("");
		writer.println("		// recorded comment");
		writer.println("		log();");
		// The recorded text goes through StringToJava.convert because it is placed inside a
		// generated string literal.
		writer.println("		log(\"# " + StringToJava.convert(commentString) + "\");");
		writer.println("		log();");
	}

	/**
	 * internal method: called for creation of source code for start of recorded inner loop.
	 */
	private void writeRecordStartOfInnerLoop(DisplayListCache displayListCache, ProxySnifferVarSourceHandler sourceHandler, ProxySnifferVarHandler varHandler, PrintWriter writer, long nextLinkTargetPageKey, HttpPageBreak httpPageBreak, int displayPageNr)
	{
		PageBreakActionInnerLoop innerLoops[] = httpPageBreak.getPageBreakActionHandler().getPageBreakActionsInnerLoops();
		// Loops are opened in this sorted order. Each one is pushed onto innerLoopStack only after
		// its header is written, so the variable names and tab prefix used here belong to the new,
		// deeper level.
		new PageBreakActionSortWithDisplayCache(displayListCache).sortByStartPageEndPageNumberReverse(innerLoops);
		for (int i = 0; i < innerLoops.length; i++)
		{

			// get java variable names:
			String innerLoopStartThreadStepVarName = innerLoopStack.getNextThreadStepStartLoopVarName();
			String innerLoopEndThreadStepVarName = innerLoopStack.getNextThreadStepEndLoopVarName();
			String innerLoopContextVarName = innerLoopStack.getNextInnerLoopContextVarName();
			String innerLoopIterationVarName = innerLoopStack.getNextLoopIterationVarName();

			writer.println();
			writer.println();
			writer.println();
			writer.println(innerLoopStack.getTabs() + "		" + "// start of inner loop: \"" + innerLoops[i].getLoopDescription() + "\"");
			writer.print(innerLoopStack.getTabs() + "		" + "// ----------------------");
			// The underline grows with the description. A 5-character description gets 22 + 5 = 27
			// dashes.
			for (int i2 = 0; i2 < innerLoops[i].getLoopDescription().length(); i2++)
				writer.print("-");
			writer.println();

			// calculate innerLoopThreadStepOffset (the number of pages this inner loop needs until its end)
			int innerLoopEndThreadStepOffset = InnerLoopStack.getInnerLoopEndThreadStepOffset(displayListCache, nextLinkTargetPageKey, innerLoops[i]);

			// save thread step counter related to current loop for current iteration:
			writer.println(innerLoopStack.getTabs() + "		" + "int " + innerLoopStartThreadStepVarName + " = threadStep;" + "		// save threadStep counter for start of this inner loop");

			// thread step counter related to end of current loop for current iteration step:
			writer.println(innerLoopStack.getTabs() + "		" + "int " + innerLoopEndThreadStepVarName + " = threadStep + " + innerLoopEndThreadStepOffset + ";" + "		// save threadStep counter for end of this inner loop");

			// recorder loop iteration control:
			writer.println(innerLoopStack.getTabs() + "		" + "int " + innerLoopIterationVarName + " = -1;");
			// The iteration variable is declared before the for statement, starting at -1, so it
			// is still in scope after the loop closes.
			writer.println(innerLoopStack.getTabs() + "		" + "InnerLoopContext " + innerLoopContextVarName + " = new InnerLoopContext();" + "		// flag used to continue or break this inner loop");
			writer.print(innerLoopStack.getTabs() + "		" + "for (" + innerLoopIterationVarName + " = 0; " + innerLoopIterationVarName + " < ");
			// loop type 1: fixed number of iterations, loop type 2: number of iterations taken from a variable
			if (innerLoops[i].getLoopType() == 1)
				writer.print(innerLoops[i].getFixedIterationsCount());
			// For loop type 2 the count is parsed from the variable each time the condition is
			// checked. A non-numeric value throws NumberFormatException in the generated program.
			if (innerLoops[i].getLoopType() == 2)
				writer.print("Integer.valueOf(" + innerLoops[i].getVarIterationsVarName() + ").intValue()");
			writer.println(
					"; " +
					innerLoopIterationVarName +
					"++)");

			writer.println(innerLoopStack.getTabs() + "		" + "{");
			// Every iteration restarts from the step saved at loop start, so page step numbers
			// repeat in each iteration.
			writer.println(innerLoopStack.getTabs() + "			" + "threadStep = " + innerLoopStartThreadStepVarName + ";" + "		// reset thread step counter for this loop");

			// The escaped quotes become \" in the generated source, so the description is logged
			// in quotes. The iteration number is logged 1-based.
			writer.println(innerLoopStack.getTabs() + "			" + "log(\"   - inner loop \\\"" + StringToJava.convert(innerLoops[i].getLoopDescription()) + "\\\" iteration[\" + (" + innerLoopIterationVarName + " + 1) + \"] started\");");

			// write inner loop scoped customised vars initialisation:
			ProxySnifferVar vars[] = varHandler.getInnerLoopVars(innerLoops[i]);
			// These lines sit inside the generated for body, so the variables are re-initialised
			// on every iteration.
			if (vars.length > 0)
			{
				writer.println();
				writer.println(innerLoopStack.getTabs() + "			" + "// customised vars from web admin var handler: scope = per inner loop");
				for (int i2 = 0; i2 < vars.length; i2++)
					writer.println(
							innerLoopStack.getTabs() +
							"			" +
							vars[i2].getName() +
							" = " + getInnerLoopInitialValue(vars[i2], innerLoopIterationVarName) + ";");
				// log variables:
				writer.println();
				writer.println(innerLoopStack.getTabs() + "			" + "log();");
				for (int i2 = 0; i2 < vars.length; i2++)
					writer.println(innerLoopStack.getTabs() + "			" + "log(\"<<< " + vars[i2].getName() + " = \" + " + vars[i2].getName() + ");");
				writer.println(innerLoopStack.getTabs() + "			" + "log();");
			}

			// read input files lines:
			ProxySnifferVarSourceTextfile sources[] = sourceHandler.getVarSourceTextfiles(innerLoops[i].getUniqueKey());
			if (sources.length > 0)
			{
				writer.println(innerLoopStack.getTabs() + "			" + "");
				writer.println(innerLoopStack.getTabs() + "			" + "// read next line from input file: scope = inner loop");
				writer.println(innerLoopStack.getTabs() + "			" + "try");
				writer.println(innerLoopStack.getTabs() + "			" + "{");
				// All input files are advanced and all variables assigned under one lock, so the
				// values of one iteration come from the same read cycle.
				writer.println(innerLoopStack.getTabs() + "				" + "synchronized (inputFileLock)");
				writer.println(innerLoopStack.getTabs() + "				" + "{");
				for (int size = 0; size < sources.length; size++)
				{
					writer.println(innerLoopStack.getTabs() + "					" + "if (!" + sources[size].getFilenameAsJavaVar() + ".getNextLine())");
					writer.println(innerLoopStack.getTabs() + "					" + "{");
					writer.println(innerLoopStack.getTabs() + "						" + "abortByEofInputFile();");
					// End of an input file stops execute() with true, so it is not counted as an
					// error.
					writer.println(innerLoopStack.getTabs() + "						" + "return true;		// eof of input file - no error from web server");
					writer.println(innerLoopStack.getTabs() + "					" + "}");
				}
				// The same per-inner-loop variables are fetched again and sorted by name, so
				// assignments are written in name order.
				ProxySnifferVar varList[] = varHandler.getInnerLoopVars(innerLoops[i]);
				ProxySnifferVarHandler.sortByName(varList);
				for (int size = 0; size < varList.length; size++)
				{
					// extractor type 30: input file
					ProxySnifferVarExtractorDataInstance varExtractors[] = varList[size].getVarExtractors(30);
					for (int varExtractorSize = 0; varExtractorSize < varExtractors.length; varExtractorSize++)
					{
						ProxySnifferVarExtractorInputFile varExtractor = (ProxySnifferVarExtractorInputFile) varExtractors[varExtractorSize];
						ProxySnifferVarSourceTextfile source = (ProxySnifferVarSourceTextfile) sourceHandler.getVarSource(varExtractor.getVarSourceKey());
						writer.println(innerLoopStack.getTabs() + "					" + varList[size].getName() + " = new String(" + source.getFilenameAsJavaVar() + ".getLineVar(" + varExtractor.getLineColumn() + "));");
					}
				}
				writer.println(innerLoopStack.getTabs() + "				" + "}");
				writer.println(innerLoopStack.getTabs() + "				" + "log();");
				// log variables:
				for (int size = 0; size < varList.length; size++)
				{
					// One log line is written per input-file extractor, so a variable with several
					// extractors is logged several times.
					ProxySnifferVarExtractorDataInstance varExtractors[] = varList[size].getVarExtractors(30);

					for (int varExtractorSize = 0; varExtractorSize < varExtractors.length; varExtractorSize++)
						writer.println(innerLoopStack.getTabs() + "				" + "log(\"<<< " + varList[size].getName() + " = \" + " + varList[size].getName() + ");");
				}
				writer.println(innerLoopStack.getTabs() + "			" + "}");

				// An IOException while reading is handled the same way as end of file.
				writer.println(innerLoopStack.getTabs() + "			" + "catch (IOException ie)");
				writer.println(innerLoopStack.getTabs() + "			" + "{");
				writer.println(innerLoopStack.getTabs() + "				" + "abortByEofInputFile();");
				writer.println(innerLoopStack.getTabs() + "				" + "return true;				// eof of input file - no error from web server");
				writer.println(innerLoopStack.getTabs() + "			" + "}");
			}

			if (innerLoops[i].isEnablePacing())
			{
				// start pacing:
				writer.println(innerLoopStack.getTabs() + "			" + "log();");
				// The start-time variable is named before this loop is pushed onto the stack, so
				// it belongs to this loop level.
				writer.println(innerLoopStack.getTabs() + "			" + "long " + innerLoopStack.getNextLoopStartTimeVarName() + " = System.currentTimeMillis();" + "		// mark start time of loop - used for pacing");
			}

			// push current inner loop on java source level inner loop stack:
			innerLoopStack.push(innerLoops[i], displayPageNr);
		}
	}
}
