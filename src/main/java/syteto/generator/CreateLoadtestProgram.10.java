package syteto.generator;

import syteto.proxysniffer.BreakInnerLoopCondition;
import syteto.proxysniffer.BreakInnerLoopConditionSortWithDisplayCache;
import syteto.proxysniffer.PageBreakActionInnerLoop;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.webadmininterface.DisplayListCache;
import java.util.HashMap;

/**
 * Writes Java source for the generated load test program. The methods shown emit the checks that
 * can set the continue or break flag of the enclosing inner loops around one recorded HTTP
 * request.
 */
public class CreateLoadtestProgram
{
	/**
	 * Keyed by indexInfoSuffix. An entry means the local responseContent<suffix> has already been
	 * declared in the generated code. The value is only a marker, and the map is never cleared
	 * here.
	 */
	private HashMap<String, String> responseContentExtractAsStringCodeGeneratedMap = new HashMap<>();
	/**
	 * Must be assigned before either writer runs, because both read it without a null check.
	 */
	private InnerLoopStack innerLoopStack = null;

	/*
	 * writes the code that checks the variable conditions of all enclosing inner loops before the HTTP request is executed
	 */
	private void writeHttpRequestBreakInnerLoopConditionsBeforeHttpRequest(Tab tab, int execType, DisplayListCache tdrListInitCache, int execType1StatusNotCheck, int execType2StatusNotCheck, String indexInfoSuffix, ProxyDataRecord tdr, ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler variableHandler)
	{
    	// With no enclosing inner loop, nothing is written.
    	if (this.innerLoopStack.getInnerLoopStack().size() > 0)
    	{
    		for (int il=0; il < this.innerLoopStack.getInnerLoopStack().size(); il++)
    		{
    			BreakInnerLoopCondition[] breakInnerLoopConditions = ((PageBreakActionInnerLoop) this.innerLoopStack.getInnerLoopStack().elementAt(il)).getBreakInnerLoopConditions();
    	    	// The sort result is not returned, so the order takes effect through the array
    	    	// passed in. Generated checks follow the display order of their records, and that
    	    	// order decides which action fires first.
    	    	new BreakInnerLoopConditionSortWithDisplayCache(tdrListInitCache).sortByDisplayIndexOfTestDataRecord(breakInnerLoopConditions);
    			for (int i=0; i<breakInnerLoopConditions.length; i++)
    				if (breakInnerLoopConditions[i].getTestDataRecordId() == tdr.getId() && breakInnerLoopConditions[i].getExecType() == execType)
    				{
        				// Before the request only type 3, variable conditions, is written. Other
        				// types fall through without output.
        				switch (breakInnerLoopConditions[i].getConditionType())
        				{
        					case 3:
        						tab.println("\t\t");
        						tab.println("\t\t// check for " + BreakInnerLoopCondition.conditionActionToString(breakInnerLoopConditions[i].getConditionAction()).toLowerCase() + " of inner loop");
        						// If the variable is null at run time, no check runs and no flag
        						// is set.
        						tab.println("\t\tif (" + breakInnerLoopConditions[i].getCheckVarName() + " != null)");
        						tab.println("\t\t{");
        						String checkVarValueText = StringToJava.convert(breakInnerLoopConditions[i].getCheckVarValueText());
        				    	ProxySnifferVar[] varList = variableHandler.getVars();
        				    	ReplaceVarPattern replaceVarPattern;
        				    	boolean repeat = true;
        				    	// replace variables until no more replacements are made
        				    	while (repeat)
        				    	{
        				    		repeat = false;
        							replaceVarPattern = new ReplaceVarPattern(checkVarValueText, varList);
        							checkVarValueText = replaceVarPattern.getResult();	
        				        	if (replaceVarPattern.varReplaced())
        				        		repeat = true;
        				    	}        							
        						// condition 10 is checked as substring, all others as number or string comparison
        						if (breakInnerLoopConditions[i].getCheckVarValueCondition() != 10)
        						{ 
        							tab.println("\t\t\tString checkVarValueText = \"" + checkVarValueText + "\";");
                					tab.println("\t\t\tConvertToDoubleNumber testDoubleNumber1 = new ConvertToDoubleNumber(" + breakInnerLoopConditions[i].getCheckVarName() + ");");
                					tab.println("\t\t\tConvertToDoubleNumber testDoubleNumber2 = new ConvertToDoubleNumber(checkVarValueText);");
                					// A numeric match can differ from a string match. With "==",
                					// "10" and "10.0" are equal as numbers but not as strings.
                					tab.println("\t\t\tif (testDoubleNumber1.isNumber() && testDoubleNumber2.isNumber())");
                					tab.println("\t\t\t{");
                					tab.println("\t\t\t\t// perform a number check");
        		        			tab.println("\t\t\t\tdouble doubleValue1 = testDoubleNumber1.getValue();");
                					tab.println("\t\t\t\tdouble doubleValue2 = testDoubleNumber2.getValue();");
        			            	String operator = BreakInnerLoopCondition.checkVarValueConditionToJavaCode(breakInnerLoopConditions[i].getCheckVarValueCondition());
        							tab.println("\t\t\t\tif (doubleValue1 " + operator + " doubleValue2)");
        					    	tab.println("\t\t\t\t{");
        							switch (breakInnerLoopConditions[i].getConditionAction())
        					    	{
        					    		case 1:		// continue
        				        			tab.println("\t\t\t\t\tlog(\"   - continue of inner loop\");");
        									tab.println("\t\t\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
        					    			break;
        					    		case 2:		// break
        				        			tab.println("\t\t\t\t\tlog(\"   - break of inner loop\");");
        				        			tab.println("\t\t\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
        					    			break;
        				            	default:
        				            		// Only 1 (continue) and 2 (break) are valid. Any other
        				            		// value aborts code generation.
        				            		throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
        					    	}
        							// The generated method returns as soon as one condition
        							// matches, so the first matching condition in sorted order
        							// decides between continue and break.
        							tab.println("\t\t\t\t\treturn true;");
        					    	tab.println("\t\t\t\t}");
                					tab.println("\t\t\t}");
            						tab.println("\t\t\telse");
                					tab.println("\t\t\t{");
                					tab.println("\t\t\t\t// perform a string check");
        							// The string fallback applies the same operator to the
        							// compareTo result against 0. For example, with "<", "abc"
        							// against "abd" gives a negative result, which is < 0, so it
        							// matches.
        							tab.println("\t\t\t\tint stringCompareResult = " + breakInnerLoopConditions[i].getCheckVarName() + ".compareTo(\"" + checkVarValueText + "\");");
        							tab.println("\t\t\t\tif (stringCompareResult " + operator + " 0)");
        					    	tab.println("\t\t\t\t{");
        							switch (breakInnerLoopConditions[i].getConditionAction())
        					    	{
        					    		case 1:		// continue
        				        			tab.println("\t\t\t\t\tlog(\"   - continue of inner loop\");");
        									tab.println("\t\t\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
        					    			break;
        					    		case 2:		// break
        				        			tab.println("\t\t\t\t\tlog(\"   - break of inner loop\");");
        				        			tab.println("\t\t\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
        					    			break;
        				            	default:
        				            		throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
        					    	}
        							tab.println("\t\t\t\t\treturn true;");
        					    	tab.println("\t\t\t\t}");
                					tab.println("\t\t\t}");
        						}
        						else
        						{
        							String operator = "!=";
        							// "![...]" negates the check
        							if (checkVarValueText.trim().startsWith("![") && checkVarValueText.trim().endsWith("]"))
        							{
        								operator = "==";
        					    		String temp = checkVarValueText.trim(); 
        								checkVarValueText = temp.substring(2, temp.length()-1);
        							}
            						tab.println("\t\t\tString checkVarValueText = \"" + checkVarValueText + "\";");
        							// "!= -1" fires when the text is found, and "== -1" fires when
        							// it is absent.
        							tab.println("\t\t\tif (" + breakInnerLoopConditions[i].getCheckVarName() + ".indexOf(checkVarValueText) " + operator + " -1)");
        					    	tab.println("\t\t\t{");
        							switch (breakInnerLoopConditions[i].getConditionAction())
        					    	{
        					    		case 1:		// continue
        				        			tab.println("\t\t\t\t\tlog(\"   - continue of inner loop\");");
        									tab.println("\t\t\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
        					    			break;
        					    		case 2:		// break
        				        			tab.println("\t\t\t\t\tlog(\"   - break of inner loop\");");
        				        			tab.println("\t\t\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
        					    			break;
        				            	default:
        				            		throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
        					    	}
        							tab.println("\t\t\t\t\treturn true;");
        					    	tab.println("\t\t\t}");
        						}
        						tab.println("\t\t}");
        						break;
        				}
    				}
    		}
    	}
	}
	
	
	/*
	 * writes the code that checks the status, response content and variable conditions of all enclosing inner loops after the HTTP request is executed
	 */
	private void writeHttpRequestBreakInnerLoopConditionsAfterHttpRequest(Tab tab, int execType, DisplayListCache tdrListInitCache, int execType1StatusNotCheck, int execType2StatusNotCheck, String indexInfoSuffix, ProxyDataRecord tdr, ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler variableHandler)
	{
    	// Same traversal as before the request. Status and response content can only be checked
    	// here, once testURL holds the response.
    	if (this.innerLoopStack.getInnerLoopStack().size() > 0)
    	{
    		for (int il=0; il < this.innerLoopStack.getInnerLoopStack().size(); il++)
    		{
    			BreakInnerLoopCondition[] breakInnerLoopConditions = ((PageBreakActionInnerLoop) this.innerLoopStack.getInnerLoopStack().elementAt(il)).getBreakInnerLoopConditions();
    	    	new BreakInnerLoopConditionSortWithDisplayCache(tdrListInitCache).sortByDisplayIndexOfTestDataRecord(breakInnerLoopConditions);
    			for (int i=0; i<breakInnerLoopConditions.length; i++)
    				if (breakInnerLoopConditions[i].getTestDataRecordId() == tdr.getId() && breakInnerLoopConditions[i].getExecType() == execType)
    				{
        				switch (breakInnerLoopConditions[i].getConditionType())
        				{
        					// One or two status codes joined by OR. For example, 302 and 301 give
        					// "if ((testURL.getStatus() == 302) || (testURL.getStatus() == 301))",
        					// and 302 alone gives "if (testURL.getStatus() == 302)".
        					// getHttpStatus1 must not be null.
        					case 1:		// HTTP status
        					{
        						tab.println("\t\t");
        						tab.println("\t\t// check for " + BreakInnerLoopCondition.conditionActionToString(breakInnerLoopConditions[i].getConditionAction()).toLowerCase() + " of inner loop");
        						StringBuffer checkStatusText = new StringBuffer();
        						checkStatusText.append("if (");
        						if (breakInnerLoopConditions[i].getHttpStatus2() != null)
        							checkStatusText.append("(");
        						checkStatusText.append("testURL.getStatus() == " + breakInnerLoopConditions[i].getHttpStatus1().intValue() + ")");
        						if (breakInnerLoopConditions[i].getHttpStatus2() != null)
        							checkStatusText.append(" || (testURL.getStatus() == " + breakInnerLoopConditions[i].getHttpStatus2().intValue() + "))");
        						tab.println("\t\t" + checkStatusText.toString());
        						tab.println("\t\t{");
        						// Only for execType 1 is the call reported as passed before
        						// leaving the loop iteration. For other exec types no setPassed is
        						// written.
        						if (execType == 1)
        						{
        				        	tab.println("\t\t\tsetPassed(performanceData, threadStep, testURL);\t\t// report url call always as passed in this case");
        				        	tab.println("\t\t\tif (debugContent)");
        				        	tab.println("\t\t\t\tlog(testURL);");
        						}
            					switch (breakInnerLoopConditions[i].getConditionAction())
            			    	{
        			    		case 1:		// continue
            			    			tab.println("\t\t\tlog(\"   - continue of inner loop\");");
        								tab.println("\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
        			    			break;
        			    		case 2:		// break
            			    			tab.println("\t\t\tlog(\"   - break of inner loop\");");
            			    			tab.println("\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
        			    			break;
            			    		default:
            			        		throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
        			    	}
        			    	tab.println("\t\t\treturn true;");
        			    	tab.println("\t\t}");	
        						break;
        					}
        					case 2:		// response content as text
        					{
        						tab.println("\t\t");
        						tab.println("\t\t// check for " + BreakInnerLoopCondition.conditionActionToString(breakInnerLoopConditions[i].getConditionAction()).toLowerCase() + " of inner loop");
        						// extract the response content only once per request
        						if (!responseContentExtractAsStringCodeGeneratedMap.containsKey(indexInfoSuffix))
        						{
        	                		tab.println("\t\tString responseContent" + indexInfoSuffix + " = testURL.getContentString(getCharEncoding());");
        	                		responseContentExtractAsStringCodeGeneratedMap.put(indexInfoSuffix, "1");
        						}
                        		// If the decoded content is null, every response text check for
                        		// this condition is skipped.
                        		tab.println("\t\tif (responseContent" + indexInfoSuffix + " != null)");
                        		tab.println("\t\t{");
        						StringBuffer checkResponseText = new StringBuffer();
        						checkResponseText.append("if (");
        						// The extra parenthesis opened here is closed by the "))" of the
        						// second term. For example, "ok" AND "![err]" gives "if
        						// ((responseContent<suffix>.indexOf("ok") != -1) &&
        						// (responseContent<suffix>.indexOf("err") == -1))".
        						if (breakInnerLoopConditions[i].getResponseText2() != null)
        							checkResponseText.append("(");
        						// The operator applies to each text separately, and each text can
        						// be negated on its own with "![...]".
        						String operator = "!=";
        						String responseText = StringToJava.convert(breakInnerLoopConditions[i].getResponseText1());
                		    	ProxySnifferVar[] varList = variableHandler.getVars();
                		    	ReplaceVarPattern replaceVarPattern;
                		    	boolean repeat = true;
                		    	while (repeat)
                		    	{
                		    		repeat = false;
        	    					replaceVarPattern = new ReplaceVarPattern(responseText, varList);
        	    					responseText = replaceVarPattern.getResult();	    					
                		        	if (replaceVarPattern.varReplaced())
                		        		repeat = true;
                		    	}        			    		
        						if (responseText.trim().startsWith("![") && responseText.trim().endsWith("]"))
        						{
        							operator = "==";
        				    		String temp = responseText.trim(); 
        				    		responseText = temp.substring(2, temp.length()-1);
        						}
        						checkResponseText.append("responseContent" + indexInfoSuffix + ".indexOf(\"" + responseText + "\") " + operator + " -1)");
            					if (breakInnerLoopConditions[i].getResponseText2() != null)
            					{
            						// 1 joins the two text checks with OR, and 2 joins them with
            						// AND.
            						switch (breakInnerLoopConditions[i].getResponseTextOp())
            						{
	            						case 1:		// or
											checkResponseText.append(" || ");
	            							break;
	            						case 2:		// and
											checkResponseText.append(" && ");
	            							break;
            						}

            						// Reset here, because the first text may have switched the
            						// operator to "==".
            						operator = "!=";
            						responseText = StringToJava.convert(breakInnerLoopConditions[i].getResponseText2());
                    		    	repeat = true;
                    		    	while (repeat)
                    		    	{
                    		    		repeat = false;
            	    					replaceVarPattern = new ReplaceVarPattern(responseText, varList);
            	    					responseText = replaceVarPattern.getResult();	    					
                    		        	if (replaceVarPattern.varReplaced())
                    		        		repeat = true;
                    		    	}        			    			
            						if (responseText.trim().startsWith("![") && responseText.trim().endsWith("]"))
            						{
                						operator = "==";
                			    		String temp = responseText.trim(); 
                			    		responseText = temp.substring(2, temp.length()-1);
            						}
            						checkResponseText.append("(responseContent" + indexInfoSuffix + ".indexOf(\"" + responseText + "\") " + operator + " -1))");
            					}
        						tab.println("\t\t\t" + checkResponseText.toString());
        				    	tab.println("\t\t\t{");
        						if (execType == 1)
        						{
        				        	tab.println("\t\t\t\tsetPassed(performanceData, threadStep, testURL);\t\t// report url call always as passed in this case");
        				        	tab.println("\t\t\t\tif (debugContent)");
        				        	tab.println("\t\t\t\t\tlog(testURL);");
        						}
	            				switch (breakInnerLoopConditions[i].getConditionAction())
	        			    	{
	    			    		case 1:		// continue
	        			    			tab.println("\t\t\t\tlog(\"   - continue of inner loop\");");
	    								tab.println("\t\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
	    			    			break;
	    			    		case 2:		// break
	        			    			tab.println("\t\t\t\tlog(\"   - break of inner loop\");");
	        			    			tab.println("\t\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
	    			    			break;
	        			    		default:
	        			        		throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
	    			    	}
	    			    	tab.println("\t\t\t\treturn true;");
	    			    	tab.println("\t\t\t}");	
	                        tab.println("\t\t}");
        						break;
        					}
        					// Same as the type 3 check written before the request, but after the
        					// request it also reports the call as passed for execType 1.
        					case 4:		// variable condition
        					{
        						tab.println("\t\t");
        						tab.println("\t\t// check for " + BreakInnerLoopCondition.conditionActionToString(breakInnerLoopConditions[i].getConditionAction()).toLowerCase() + " of inner loop");
        						tab.println("\t\tif (" + breakInnerLoopConditions[i].getCheckVarName() + " != null)");
        						tab.println("\t\t{");
        						String checkVarValueText = StringToJava.convert(breakInnerLoopConditions[i].getCheckVarValueText());
        				    	ProxySnifferVar[] varList = variableHandler.getVars();
        				    	ReplaceVarPattern replaceVarPattern;
        				    	boolean repeat = true;
        				    	while (repeat)
        				    	{
        				    		repeat = false;
        							replaceVarPattern = new ReplaceVarPattern(checkVarValueText, varList);
        							checkVarValueText = replaceVarPattern.getResult();	
        				        	if (replaceVarPattern.varReplaced())
        				        		repeat = true;
        				    	}        							
        						if (breakInnerLoopConditions[i].getCheckVarValueCondition() != 10)
        						{ 
        							tab.println("\t\t\tString checkVarValueText = \"" + checkVarValueText + "\";");
                					tab.println("\t\t\tConvertToDoubleNumber testDoubleNumber1 = new ConvertToDoubleNumber(" + breakInnerLoopConditions[i].getCheckVarName() + ");");
                					tab.println("\t\t\tConvertToDoubleNumber testDoubleNumber2 = new ConvertToDoubleNumber(checkVarValueText);");
                					tab.println("\t\t\tif (testDoubleNumber1.isNumber() && testDoubleNumber2.isNumber())");
                					tab.println("\t\t\t{");
                					tab.println("\t\t\t\t// perform a number check");
        		        			tab.println("\t\t\t\tdouble doubleValue1 = testDoubleNumber1.getValue();");
                					tab.println("\t\t\t\tdouble doubleValue2 = testDoubleNumber2.getValue();");
        			            	String operator = BreakInnerLoopCondition.checkVarValueConditionToJavaCode(breakInnerLoopConditions[i].getCheckVarValueCondition());
        							tab.println("\t\t\t\tif (doubleValue1 " + operator + " doubleValue2)");
        					    	tab.println("\t\t\t\t{");
        	        				if (execType == 1)
        	        				{
        	        		        	tab.println("\t\t\t\t\tsetPassed(performanceData, threadStep, testURL);\t\t// report url call always as passed in this case");
        	        		        	tab.println("\t\t\t\t\tif (debugContent)");
        	        		        	tab.println("\t\t\t\t\t\tlog(testURL);");
        	        				}
        							switch (breakInnerLoopConditions[i].getConditionAction())
        					    	{
        					    		case 1:		// continue
        				        			tab.println("\t\t\t\t\tlog(\"   - continue of inner loop\");");
        									tab.println("\t\t\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
        					    			break;
        					    		case 2:		// break
        				        			tab.println("\t\t\t\t\tlog(\"   - break of inner loop\");");
        				        			tab.println("\t\t\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
        					    			break;
        				            	default:
        				            		throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
        					    	}
        							tab.println("\t\t\t\t\treturn true;");
        					    	tab.println("\t\t\t\t}");
                					tab.println("\t\t\t}");
            						tab.println("\t\t\telse");
                					tab.println("\t\t\t{");
                					tab.println("\t\t\t\t// perform a string check");
        							tab.println("\t\t\t\tint stringCompareResult = " + breakInnerLoopConditions[i].getCheckVarName() + ".compareTo(\"" + checkVarValueText + "\");");
        							tab.println("\t\t\t\tif (stringCompareResult " + operator + " 0)");
        					    	tab.println("\t\t\t\t{");
        	        				if (execType == 1)
        	        				{
        	        		        	tab.println("\t\t\t\t\tsetPassed(performanceData, threadStep, testURL);\t\t// report url call always as passed in this case");
        	        		        	tab.println("\t\t\t\t\tif (debugContent)");
        	        		        	tab.println("\t\t\t\t\t\tlog(testURL);");
        	        				}
        	        				
        							switch (breakInnerLoopConditions[i].getConditionAction())
        					    	{
        					    		case 1:		// continue
        				        			tab.println("\t\t\t\t\tlog(\"   - continue of inner loop\");");
        									tab.println("\t\t\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
        					    			break;
        					    		case 2:		// break
        				        			tab.println("\t\t\t\t\tlog(\"   - break of inner loop\");");
        				        			tab.println("\t\t\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
        					    			break;
        				            	default:
        				            		throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
        					    	}
        							tab.println("\t\t\t\t\treturn true;");
        					    	tab.println("\t\t\t\t}");
                					tab.println("\t\t\t}");
        						}
        						else
        						{
        							String operator = "!=";
        							if (checkVarValueText.trim().startsWith("![") && checkVarValueText.trim().endsWith("]"))
        							{
        								operator = "==";
        					    		String temp = checkVarValueText.trim(); 
        								checkVarValueText = temp.substring(2, temp.length()-1);
        							}
            						tab.println("\t\t\tString checkVarValueText = \"" + checkVarValueText + "\";");
        							tab.println("\t\t\tif (" + breakInnerLoopConditions[i].getCheckVarName() + ".indexOf(checkVarValueText) " + operator + " -1)");
        					    	tab.println("\t\t\t{");
        	        				if (execType == 1)
        	        				{
        	        		        	tab.println("\t\t\t\tsetPassed(performanceData, threadStep, testURL);\t\t// report url call always as passed in this case");
        	        		        	tab.println("\t\t\t\tif (debugContent)");
        	        		        	tab.println("\t\t\t\t\tlog(testURL);");
        	        				}
        	        				
        							switch (breakInnerLoopConditions[i].getConditionAction())
        					    	{
        					    		case 1:		// continue
        				        			tab.println("\t\t\t\tlog(\"   - continue of inner loop\");");
        									tab.println("\t\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
        					    			break;
        					    		case 2:		// break
        				        			tab.println("\t\t\t\tlog(\"   - break of inner loop\");");
        				        			tab.println("\t\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
        					    			break;
        				            	default:
        				            		throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
        					    	}
        							tab.println("\t\t\t\treturn true;");
        					    	tab.println("\t\t\t}");
        						}
        						tab.println("\t\t}");
        						break;
        					}
        					// Type 3 is handled only before the request, and unknown types produce
        					// no output.
        					default:
        						break;
        				}
    				}
    		}
    	}
	}
	
	
}
