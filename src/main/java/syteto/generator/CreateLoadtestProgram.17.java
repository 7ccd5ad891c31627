package syteto.generator;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarExtractorInputFile;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarHandlerDupScopeException;
import syteto.proxysniffer.ProxySnifferVarHandlerInvNameException;
import syteto.proxysniffer.ProxySnifferVarHandlerKeywordException;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarSourceLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarSourceTextfile;
import syteto.webadmininterface.DisplayListCache;
import syteto.webadmininterface.DisplayListCacheItem;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * Builds Java code fragments for a generated load test program and edits the variable and variable
 * source handlers those fragments draw on.
 */
public class CreateLoadtestProgram
{
	/**
	 * Removes the variables "pkcs12Filename" and "pkcs12Password" and the PKCS#12 input file
	 * "pkcs12auth.txt" as a variable source from proxySnifferVarSourceHandler.
	 * 
	 * */
	private void removePkcs12InputFileFromVarHandler(ProxyAdminNetCmd proxyAdminNetCmd, ProxySnifferVarSourceHandler proxySnifferVarSourceHandler, ProxySnifferVarHandler proxySnifferVarHandler) throws IOException
	{
		int i;
		
		// Both variables are removed before cleanup runs, so the cleanup and the search below see
		// the handler without them.
		proxySnifferVarHandler.removeVar( "pkcs12Filename" );
		proxySnifferVarHandler.removeVar( "pkcs12Password" );
		
		// cleanup var sources
		proxySnifferVarSourceHandler.cleanup( proxySnifferVarHandler );
		
		// remove pkcs12auth.txt variable source
		boolean fileFound = false;
		ProxySnifferVarSourceTextfile[] varSourceTextfiles = proxySnifferVarSourceHandler.getVarSourceTextfiles( 2 );
		for ( i=0; i<varSourceTextfiles.length; i++ )
		{
			if ( varSourceTextfiles[i].getFilename().equalsIgnoreCase("pkcs12auth.txt") )
			{
				fileFound = true;
				break;
			}
		}
		
		// The loop leaves i at the match only on break. Without a match i equals the array length,
		// so this guard keeps removeVarSource from indexing past the end.
		if ( fileFound )
		{
			// remove this variable source
			proxySnifferVarSourceHandler.removeVarSource( varSourceTextfiles[i] );
			
			// fix var extractors with new index
			proxySnifferVarHandler.cleanupVarExtractors( proxySnifferVarSourceHandler );
		}
		
		
		// store this modified data in ProxyAdminNetCmd class
		proxyAdminNetCmd.setVarSourceHandler( proxySnifferVarSourceHandler );
		// Both handlers are stored back even when no matching file was found, since the variables
		// were removed in any case.
		proxyAdminNetCmd.setVarHandler( proxySnifferVarHandler );
	}
	
	
	/**
	 * Inserts a new Client Certificate input file as a variable source to proxySnifferVarSourceHandler
	 * and creates a variable "dpClientCertFilename" to specify the used certificate (filename) for this thread.
	 * 
	 * */
	private void addDPClientCertInputFileToVarHandler(ProxyAdminNetCmd proxyAdminNetCmd, ProxySnifferVarSourceHandler proxySnifferVarSourceHandler, ProxySnifferVarHandler proxySnifferVarHandler) throws IOException
	{
		ProxySnifferVarSourceTextfile proxySnifferVarSourceTextfile;
		int i;
				
		// check if dpClientCertFilename textfile already exists
		boolean dpClientCertFilenameFound = false;
		ProxySnifferVarSourceTextfile[] varSourceTextfiles = proxySnifferVarSourceHandler.getVarSourceTextfiles( 2 );
		// Matching ignores case, so "DPCLIENTCERTS.TXT" also counts as present and no second
		// source is added.
		for ( i=0; i<varSourceTextfiles.length; i++ )
		{
			if ( varSourceTextfiles[i].getFilename().equalsIgnoreCase("dpClientCerts.txt") )
			{
				dpClientCertFilenameFound = true;
				break;
			}
		}
		
		// When dpClientCerts.txt is already a source, nothing is changed and nothing is stored
		// back, even if the dpClientCertFilename variable itself is absent.
		if ( !dpClientCertFilenameFound )
		{
			// add new textfile as variable source
			proxySnifferVarSourceTextfile = new ProxySnifferVarSourceTextfile( "dpClientCerts.txt", 2, 1, "~", ";", true, 2 );
			proxySnifferVarSourceHandler.addVarSource( proxySnifferVarSourceTextfile );
			proxyAdminNetCmd.setVarSourceHandler( proxySnifferVarSourceHandler );
			
			// add new variable dpClientCertFilename and extractor
			final String varName = "dpClientCertFilename";
			final int textfileExtractorIndex = 1;
			addClientCertInputFileVar( proxySnifferVarHandler, proxySnifferVarSourceTextfile, varName, textfileExtractorIndex );
			
			// save required changes to ProxyAdminNetCmd 
			proxyAdminNetCmd.setVarHandler( proxySnifferVarHandler );
		}
	}
	
	
	/**
	 * Removes the Client Certificate input file as a variable source from proxySnifferVarSourceHandler
	 * and the variable "dpClientCertFilename" from proxySnifferVarHandler.
	 * 
	 * */
	private void removeDPClientCertInputFileFromVarHandler(ProxyAdminNetCmd proxyAdminNetCmd, ProxySnifferVarSourceHandler proxySnifferVarSourceHandler, ProxySnifferVarHandler proxySnifferVarHandler) throws IOException
	{
		int i;
		
		proxySnifferVarHandler.removeVar( "dpClientCertFilename" );
		
		// cleanup var sources
		proxySnifferVarSourceHandler.cleanup( proxySnifferVarHandler );
		
		// remove dpClientCerts.txt variable source
		boolean fileFound = false;
		ProxySnifferVarSourceTextfile[] varSourceTextfiles = proxySnifferVarSourceHandler.getVarSourceTextfiles( 2 );
		for ( i=0; i<varSourceTextfiles.length; i++ )
		{
			if ( varSourceTextfiles[i].getFilename().equalsIgnoreCase("dpClientCerts.txt") )
			{
				fileFound = true;
				break;
			}
		}
		
		if ( fileFound )
		{
			// remove this variable source
			proxySnifferVarSourceHandler.removeVarSource( varSourceTextfiles[i] );
			
			// fix var extractors with new index
			proxySnifferVarHandler.cleanupVarExtractors( proxySnifferVarSourceHandler );
		}
		
		// store this modified data in ProxyAdminNetCmd class
		proxyAdminNetCmd.setVarSourceHandler( proxySnifferVarSourceHandler );
		proxyAdminNetCmd.setVarHandler( proxySnifferVarHandler );
	}
	
	
	/**
	 * Creates a new variable and an extractor ProxySnifferVarExtractorInputFile required to get the
	 * Client Certificate filename from the text file.
	 * 
	 * @param proxySnifferVarHandler The variable handler.
	 * @param proxySnifferVarSourceTextfile The added text file.
	 * @param varName The variable name to be created (e.g. "pkcs12Filename").
	 * @param textfileExtractorIndex The extractor index to be created (e.g. "2" for extractor "pkcs12Filename[2]").
	 * 
	 * */
	private static void addClientCertInputFileVar(ProxySnifferVarHandler proxySnifferVarHandler, ProxySnifferVarSourceTextfile proxySnifferVarSourceTextfile, String varName, int textfileExtractorIndex) throws IOException
	{
		ProxySnifferVar proxySnifferVarFilename = null;
		
		try
		{
			// A duplicate, invalid or keyword name ends the method silently. No variable is added,
			// no extractor is attached, and the caller is not told.
			proxySnifferVarFilename = proxySnifferVarHandler.addVar( new ProxySnifferVar(proxySnifferVarSourceTextfile.getFileScope(), varName) );
		}
		catch ( ProxySnifferVarHandlerDupScopeException e )
		{
			return;
		}
		catch ( ProxySnifferVarHandlerInvNameException e )
		{
			return;
		}
		catch ( ProxySnifferVarHandlerKeywordException e )
		{
			return;
		}
		
		// Reached only when addVar returned a variable. The extractor is tied to the text file
		// through its unique key, not its filename.
		proxySnifferVarFilename.addVarExtractor( new ProxySnifferVarExtractorInputFile(varName, proxySnifferVarSourceTextfile.getUniqueKey(), textfileExtractorIndex) );
	}
	
	
	
	/**
	 * Returns the Java code of the global initial value.
	 * 
	 * */
	private String getGlobalInitialValue(ProxySnifferVar proxySnifferVar)
	{
		String s = "null";
		
		// Type 2 has no case here, so a global variable of that type falls back to the Java
		// literal null, as does any unlisted type.
		switch ( proxySnifferVar.getInitialValueType() )
		{
			case 1:
				// The converted text is wrapped in quotes so the generated code holds a string
				// literal.
				s = "\"" + StringToJava.convert( proxySnifferVar.getInitialValueText()) + "\"";
			break;
			case 3:
				s = "\"0\"";
			break;
			case 5:
				// The leading "" + turns the generated long into a String, like the quoted cases.
				s = "\"\" + System.currentTimeMillis()";
			break;
			case 6:
				s = "Lib.getLocalHostName()";
			break;
			case 7:
				s = "Lib.getLocalHostIpAddress()";
			break;
			case 8:
				// The day offset is emitted as a bare number, while the format and time zone
				// become quoted string arguments.
				s = "Lib.getFormattedCurrentDateAndTime(\"" + StringToJava.convert( proxySnifferVar.getDateAndTimeFormat() ) + "\", " + proxySnifferVar.getDateAndTimeDayOffset() + ", \"" + proxySnifferVar.getDateAndTimeTimeZone() + "\")";
			break;
			case 9:
			{
				String booleanFillLeadingZeros = "false";
				if ( proxySnifferVar.getRandomNumberFillLeadingZeros() )
				{
					booleanFillLeadingZeros = "true";
				}
				// The "l" suffix makes both bounds long literals in the generated code. For
				// example, range 1 to 999 without zero fill gives
				// Lib.getNaturalRandomNumberInRangeAsString(1l, 999l, false).
				s = "Lib.getNaturalRandomNumberInRangeAsString(" + proxySnifferVar.getRandomNumberStartRange() + "l, " + proxySnifferVar.getRandomNumberEndRange() + "l, " + booleanFillLeadingZeros + ")";
			}
			break;
			case 10:
				s = "System.getProperty(\"" + StringToJava.convert(proxySnifferVar.getSystemPropertyKey()) + "\", \"" + StringToJava.convert(proxySnifferVar.getSystemPropertyKeyDefaultValue()) + "\")";
			break;
		}
		
		return s;
	}
	
	
	/**
	 * Returns the Java code of the user initial value.
	 * 
	 * */
	private String getUserInitialValue(ProxySnifferVar proxySnifferVar)
	{
		String s = "null";
		
		// Types 2 and 3 both yield the string "0" here. Any type not listed yields the Java
		// literal null.
		switch ( proxySnifferVar.getInitialValueType() )
		{
			case 1:
				s = "\"" + StringToJava.convert( proxySnifferVar.getInitialValueText()) + "\"";
			break;
			case 2:
				s = "\"0\"";
			break;
			case 3:
				s = "\"0\"";
			break;
			case 5:
				s = "\"\" + System.currentTimeMillis()";
			break;
			case 6:
				s = "Lib.getLocalHostName()";
			break;
			case 7:
				s = "Lib.getLocalHostIpAddress()";
			break;
			case 8:
				s = "Lib.getFormattedCurrentDateAndTime(\"" + StringToJava.convert( proxySnifferVar.getDateAndTimeFormat() ) + "\", " + proxySnifferVar.getDateAndTimeDayOffset() + ", \"" + proxySnifferVar.getDateAndTimeTimeZone() + "\")";
			break;
			case 9:
			{
				String booleanFillLeadingZeros = "false";
				if ( proxySnifferVar.getRandomNumberFillLeadingZeros() )
				{
					booleanFillLeadingZeros = "true";
				}
				s = "Lib.getNaturalRandomNumberInRangeAsString(" + proxySnifferVar.getRandomNumberStartRange() + "l, " + proxySnifferVar.getRandomNumberEndRange() + "l, " + booleanFillLeadingZeros + ")";
			}
			break;
			case 10:
				s = "System.getProperty(\"" + StringToJava.convert(proxySnifferVar.getSystemPropertyKey()) + "\", \"" + StringToJava.convert(proxySnifferVar.getSystemPropertyKeyDefaultValue()) + "\")";
			break;
		}
		
		return s;
	}
	
	
	/**
	 * Returns the Java code of the loop initial value.
	 * 
	 * */
	private String getLoopInitialValue(ProxySnifferVar proxySnifferVar)
	{
		String s = "null";
		
		// Type 3 has no case here and gives null. Type 2 yields the thread number as a string.
		switch ( proxySnifferVar.getInitialValueType() )
		{
			case 1:
				s = "\"" + StringToJava.convert( proxySnifferVar.getInitialValueText()) + "\"";
			break;
			case 2:
				s = "\"\" + threadNumber";
			break;
			case 5:
				s = "\"\" + System.currentTimeMillis()";
			break;
			case 6:
				s = "Lib.getLocalHostName()";
			break;
			case 7:
				s = "Lib.getLocalHostIpAddress()";
			break;
			case 8:
				s = "Lib.getFormattedCurrentDateAndTime(\"" + StringToJava.convert( proxySnifferVar.getDateAndTimeFormat() ) + "\", " + proxySnifferVar.getDateAndTimeDayOffset() + ", \"" + proxySnifferVar.getDateAndTimeTimeZone() + "\")";
			break;
			case 9:
			{
				String booleanFillLeadingZeros = "false";
				if ( proxySnifferVar.getRandomNumberFillLeadingZeros() )
				{
					booleanFillLeadingZeros = "true";
				}
				s = "Lib.getNaturalRandomNumberInRangeAsString(" + proxySnifferVar.getRandomNumberStartRange() + "l, " + proxySnifferVar.getRandomNumberEndRange() + "l, " + booleanFillLeadingZeros + ")";
			}
			break;
			case 10:
				s = "System.getProperty(\"" + StringToJava.convert(proxySnifferVar.getSystemPropertyKey()) + "\", \"" + StringToJava.convert(proxySnifferVar.getSystemPropertyKeyDefaultValue()) + "\")";
			break;
		}
		
		return s;
	}
	
	
	/**
	 * Returns the Java code of the inner loop initial value.
	 * 
	 * */
	private String getInnerLoopInitialValue(ProxySnifferVar proxySnifferVar, String loopVarName)
	{
		String s = "null";
		
		// Only the inner loop form handles type 4. Types 6 and 7 have no case here and give null.
		switch ( proxySnifferVar.getInitialValueType() )
		{
			case 1:
				s = "\"" + StringToJava.convert( proxySnifferVar.getInitialValueText()) + "\"";
			break;
			case 2:
				s = "\"\" + threadNumber";
			break;
			case 4:
				// loopVarName goes into the generated code as is, so it must name a variable
				// visible where this expression is placed.
				s = "\"\" + " + loopVarName;
			break;
			case 5:
				s = "\"\" + System.currentTimeMillis()";
			break;
			case 8:
				s = "Lib.getFormattedCurrentDateAndTime(\"" + StringToJava.convert( proxySnifferVar.getDateAndTimeFormat() ) + "\", " + proxySnifferVar.getDateAndTimeDayOffset() + ", \"" + proxySnifferVar.getDateAndTimeTimeZone() + "\")";
			break;
			case 9:
			{
				String booleanFillLeadingZeros = "false";
				if ( proxySnifferVar.getRandomNumberFillLeadingZeros() )
				{
					booleanFillLeadingZeros = "true";
				}
				s = "Lib.getNaturalRandomNumberInRangeAsString(" + proxySnifferVar.getRandomNumberStartRange() + "l, " + proxySnifferVar.getRandomNumberEndRange() + "l, " + booleanFillLeadingZeros + ")";
			}
			break;
			case 10:
				s = "System.getProperty(\"" + StringToJava.convert(proxySnifferVar.getSystemPropertyKey()) + "\", \"" + StringToJava.convert(proxySnifferVar.getSystemPropertyKeyDefaultValue()) + "\")";
			break;
		}
		
		return s;
	}
	
	
	/**
	 * Returns the object name of the load test plugin.
	 * 
	 * @param proxySnifferVarSourceLoadtestPlugin The load test plugin variable source.
	 * 
	 * */
	private static String getLoadTestPluginObjectName(ProxySnifferVarSourceLoadtestPlugin proxySnifferVarSourceLoadtestPlugin)
	{
		String instanceNamePluginNr;
		
		// create new plugin object name
		instanceNamePluginNr = "" + proxySnifferVarSourceLoadtestPlugin.getPluginNr();
		// Pads the plugin number with leading zeros to at least four digits. For example, 7 gives
		// "plugin0007", while 12345 stays "plugin12345".
		while( instanceNamePluginNr.length() < 4 )
		{
			instanceNamePluginNr = "0" + instanceNamePluginNr;
		}
		
		return "plugin" + instanceNamePluginNr;
	}
	
	
	/**
	 * Convert variable before usage.
	 * 
	 * @param varName Variable name (Java code).
	 * @param valueAction Value action: 0 = none, 1 = URL encode, 2 = URL decode.
	 * @param charEncoding The char encoding to be used or null.
	 * 
	 * */
	private static String generateVarCodeForValueAction(String varName, int valueAction, String charEncoding)
	{
		String varCode = "";
		
		switch ( valueAction )
		{
			case 0:
				varCode = varName;
			break;
			
			case 1:
				// Without a char encoding, the one-argument call is generated, which uses the
				// platform default encoding.
				if ( charEncoding == null )
				{
					varCode = "java.net.URLEncoder.encode(" + varName + ")";
				}
				else
				{
					varCode = "java.net.URLEncoder.encode(" + varName + ", \"" + charEncoding + "\")";
				}
			break;
			
			case 2:
				if ( charEncoding == null )
				{
					varCode = "java.net.URLDecoder.decode(" + varName + ")";
				}
				else
				{
					varCode = "java.net.URLDecoder.decode(" + varName + ", \"" + charEncoding + "\")";
				}
			break;
			
			// An unknown action does not throw. Its marker text is placed into the generated code
			// instead. For comparison, action 1 with "UTF-8" on v gives
			// java.net.URLEncoder.encode(v, "UTF-8").
			default:
				varCode = " *** internal error: invalid value action for var " + varName + " ***";
			break;
		}
		
		return varCode;
	}
	
	
	/** Analyzes the displayListCache for parallel executed URLs.
	 * 
	 * @param displayListCache The cache with the display list items.
	 * */
	public static boolean containsParallelExecutedURLs(DisplayListCache displayListCache)
	{
		int i;
		ProxyDataRecord proxyDataRecord;
		
		DisplayListCacheItem[] tabs = displayListCache.getItemList();
		// Returns at the first match, and an empty list gives false. A record counts only if it
		// has data type 10, both a request and a response, and the parallel flag set on its
		// request.
		for ( i=0; i<tabs.length; i++ )
		{
			proxyDataRecord = tabs[i].getProxyDataRecord();
			
			// search for a HTTP record that is executed in a parallel thread
			if ( (proxyDataRecord.getDataType() == 10) && proxyDataRecord.hasHttpRequest() && proxyDataRecord.hasHttpResponse() && (proxyDataRecord.getHttpRequest().getExecuteAsParallelThread()) )
			{
				return true;
			}
		}
		
		return false;
	}
	
	
	private boolean containsParallelExecutedURLs = false;
	
	/**
	 * Emits one method per page, named writeHttpAsyncResponseTabOutput_ plus pageNr, with one
	 * block per tab in vector order. With no tabs the generated method just returns true.
	 */
	private void writeHttpAsyncResponseTab(Vector<Tab> tabs, PrintWriter pw, int pageNr)
	{
		pw.println("\t");
		pw.println("\t");
		pw.println("\tprivate boolean writeHttpAsyncResponseTabOutput_" + pageNr + " (LoadtestPluginContext loopPluginContext, int lastThreadStepInMainThread ) throws Exception");
		pw.println("\t{");
		
		int tabNr;
		for (tabNr=0; tabNr<tabs.size(); tabNr++)
		{
			// Each block takes the next thread step. A -1 in the generated code ends the checks
			// for this page early and still returns true.
			pw.println("\t\tthreadStep = pageThreadHandler.getNextThreadStep();");
			pw.println("\t\tif (threadStep == -1)");
			pw.println("\t\t{");
			pw.println("\t\t\tlog(\"[\" + threadStep + \"] asynch request not executed - loop aborted by checking the result of previous request\");");
			pw.println("\t\t\tthreadStep = lastThreadStepInMainThread;\t\t// restore last executed thread step");
			pw.println("\t\t\treturn true;");
			pw.println("\t\t}");
			pw.println("\t\ttestURL = pageThreadHandler.getHttpTestURL(threadStep);");
			pw.println("\t\tlog(\"[\" + threadStep + \"] check response of asynch request \" + testURL.getRequestInfoText() + \" ...\");");
			pw.println(tabs.elementAt(tabNr).getAndClearMemory());
			pw.println("\t\t");
		}
		pw.println("\t\treturn true;\t\t// end of asynch response checks for this page");
		pw.println("\t}");
	}
}
