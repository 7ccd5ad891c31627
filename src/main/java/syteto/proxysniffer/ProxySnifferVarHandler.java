package syteto.proxysniffer;

import syteto.webadmininterface.DisplayListCache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Registry of vars keyed by var name. The select methods store their results in the selected
 * vectors, which every later select call replaces. Read them with the getSelectedXXX methods right
 * after the select that filled them. The selected vectors are plain fields with no locking of
 * their own, even though the Hashtable methods are synchronized.
 */
public class ProxySnifferVarHandler extends Hashtable {
	
	/* for caller fetching multiple var assigners at once */
	private Vector selectedVars;
	private Vector selectedVarAssigners;
	private Vector selectedValueActions;
	private Vector selectedValueActionsCharset;
	
	/* for caller fetching multiple var extractors at once */
	private Vector selectedVarExtractors;
	
	public ProxySnifferVarHandler() {
		// Every selected vector stays null until a select method fills it. Calling a
		// getSelectedXXX method before that throws a NullPointerException.
		selectedVars = null;
		selectedVarExtractors = null;
		selectedVarAssigners = null;
		selectedValueActions = null;
		selectedValueActionsCharset = null;
	}

	/* registers a var and returns var instance for further add var assigner operations */
	/* when calling addVar() a var with same name and a different scope already exists, a ProxySnifferVarHandlerDupScopeException is thrown */
	/* when the existing var has scope 2 and the added var has scope 0 or 1, the existing var is returned */
	public ProxySnifferVar addVar(ProxySnifferVar addVar) throws ProxySnifferVarHandlerDupScopeException, ProxySnifferVarHandlerInvNameException, ProxySnifferVarHandlerKeywordException {
		Object varObj;
		
		// Hashtable does not allow a null key, so a var with a null name throws a
		// NullPointerException here.
		varObj = get(addVar.getName());

		// Name validity and the keyword check run only for names not yet present. A name that is
		// already registered is never checked again.
		if (varObj == null) {
			/* check if valid java name */
			if ((ProxySnifferVar.isVarNameValid(addVar.getName())) == false) {
				throw new ProxySnifferVarHandlerInvNameException("invalid var name (java syntax error) - please choose an other var name");
			}

			/* check if java keyword */
			if ((ProxySnifferVar.isJavaKeyword(addVar.getName())) == true) {
				throw new ProxySnifferVarHandlerKeywordException("reserved keyword (java syntax error) - please choose an other var name");
			}
			
			put(addVar.getName(), addVar); return addVar;
		}
		
		// When the name is already present, the passed instance is never stored. Callers must keep
		// working on the returned var, or assigners and extractors they add go to an object the
		// handler does not hold.
		ProxySnifferVar var = (ProxySnifferVar)varObj;
		
		// A var that already exists with scope 2 takes in a later declaration of the same name
		// with scope 0 or 1. The existing scope 2 instance is returned unchanged, and the scope of
		// the new declaration is lost.
		if (var.getScope() == 2) {
			if ((addVar.getScope() == 1) ||
				(addVar.getScope() == 0)) {
				return var;
			}
		}
		
		// Any other scope mismatch is rejected. This includes an existing scope 0 or 1 var that is
		// declared again with scope 2, so the merge above works in one direction only.
		if (var.getScope() != addVar.getScope()) {
			throw new ProxySnifferVarHandlerDupScopeException("duplicate var declaration of '" + addVar.getName() + "' with different scope");
		}
		
		/* don't add */
		return var;
	}
	
	/* removes a var */
	public void removeVar(String varName) {
		// Only the var entry is removed. Var sources that its extractors used stay in the var
		// source handler.
		remove(varName);
	}
	
	/* returns number of vars */
	public int getVarCount() {
		return size();
	}

	/* gets var by name */
	public ProxySnifferVar getVar(String varName) {
		return (ProxySnifferVar)get(varName);
	}
	
	/* returns all vars */
	public ProxySnifferVar[] getVars() {
		// The order follows Hashtable iteration and is not stable. Use getAllVarNames or
		// sortByName when order matters.
		Object valuesArray[] = values().toArray();
		ProxySnifferVar allVars[] = new ProxySnifferVar[valuesArray.length];
		
		for(int i=0; i<valuesArray.length; i++) {
			allVars[i] = (ProxySnifferVar)valuesArray[i];
		}
		
		return allVars;
	}

	/* returns all var names, sorted by name */
	public String[] getAllVarNames() {
		ProxySnifferVar allVars[] = getVars();
		
		// Sorted case-sensitively, so "Zeta" comes before "alpha".
		sortByName(allVars);
		
		String names[] = new String[allVars.length];
		
		for(int i=0; i<allVars.length; i++) {
			names[i] = allVars[i].getName();
		}
		
		return names;
	}

	/* returns all vars for a specific scope */
	public ProxySnifferVar[] getVars(int scope) {
		// Returns an empty array when no var has the given scope.
		ProxySnifferVar allVars[] = getVars();
		Vector tmpVars = new Vector();
		ProxySnifferVar scopedVars[];
		
		for(int i=0; i<allVars.length; i++) {
			if (allVars[i].getScope() == scope) {
				tmpVars.addElement(allVars[i]);
			}
		}
		
		scopedVars = new ProxySnifferVar[tmpVars.size()];
		
		for(int i=0; i<tmpVars.size(); i++) {
			scopedVars[i] = (ProxySnifferVar)tmpVars.elementAt(i);
		}
		
		return scopedVars;
	}
	
	/* returns all scope 0 vars bound to the unique key of the given loop */
	public ProxySnifferVar[] getInnerLoopVars(PageBreakActionInnerLoop loopInstance) {
		ProxySnifferVar allVars[] = getVars(0);
		Vector tmpVars = new Vector();
		ProxySnifferVar scopedVars[];
		
		for(int i=0; i<allVars.length; i++) {
			// Only scope 0 vars are searched. A var belongs to the loop when its page break action
			// key equals the loop's unique key exactly.
			if (allVars[i].getPageBreakActionUniqueKey().compareTo(loopInstance.getUniqueKey()) == 0) {
				tmpVars.addElement(allVars[i]);
			}
		}
		
		scopedVars = new ProxySnifferVar[tmpVars.size()];
		
		for(int i=0; i<tmpVars.size(); i++) {
			scopedVars[i] = (ProxySnifferVar)tmpVars.elementAt(i);
		}
		
		return scopedVars;
	}

	/* select all vars and assigners matching a specific data record id */
	/* the matching vars and assigners are kept internally and can be retrieved through getSelectedXXX() calls */
	public void selectVarsAndAssigners(long dataRecordId) {
		// This select leaves selectedValueActions and selectedValueActionsCharset untouched. It
		// returns no count, so use getSelectedVars().length.
		selectedVars = new Vector();
		selectedVarAssigners = new Vector();
		
		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			ProxySnifferVarAssignerDataInstance assigners[] = allVars[i].getVarAssigners();
			
			for(int j=0; j<assigners.length; j++) {
				if (assigners[j].getDataRecordId() == dataRecordId) {
					selectedVars.addElement(allVars[i]);
					selectedVarAssigners.addElement(assigners[j]);
				}
			}
		}
	}
	
	/* select all loadtest plugin assigners for the specified plugin unique key */
	public ProxySnifferVarAssignerLoadtestPlugin[] getLoadtestPluginVarAssigners(String pluginUniqueKey) {
		Vector tmpVarAssigners = new Vector();
		ProxySnifferVarAssignerLoadtestPlugin varAssigners[];

		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			ProxySnifferVarAssignerDataInstance allAssigners[] = allVars[i].getVarAssigners();
			
			for(int j=0; j<allAssigners.length; j++) {
				// Type 40 marks a loadtest plugin assigner. The cast below relies on that.
				if (allAssigners[j].getAssignerType() == 40) {
					ProxySnifferVarAssignerLoadtestPlugin thisAssigner = (ProxySnifferVarAssignerLoadtestPlugin)allAssigners[j];
					
					/* see if unique key matches */
					if (thisAssigner.getVarSourceLoadtestPluginUniqueKey().compareTo(pluginUniqueKey) == 0) {
						tmpVarAssigners.addElement(thisAssigner);
					}
				}
			}
		}

		varAssigners = new ProxySnifferVarAssignerLoadtestPlugin[tmpVarAssigners.size()];
		
		for(int i=0; i<tmpVarAssigners.size(); i++) {
			varAssigners[i] = (ProxySnifferVarAssignerLoadtestPlugin)tmpVarAssigners.elementAt(i);
		}
		
		return varAssigners;
	}

	/* select all loadtest plugin extractors for the specified plugin var source key */
	public ProxySnifferVarExtractorLoadtestPlugin[] getLoadtestPluginVarExtractors(String pluginVarSourceKey) {
		Vector tmpVarExtractors = new Vector();
		ProxySnifferVarExtractorLoadtestPlugin varExtractors[];

		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			ProxySnifferVarExtractorDataInstance allExtractors[] = allVars[i].getVarExtractors();
			
			for(int j=0; j<allExtractors.length; j++) {
				// Type 70 marks a loadtest plugin extractor. The cast below relies on that.
				if (allExtractors[j].getExtractorType() == 70) {
					ProxySnifferVarExtractorLoadtestPlugin thisExtractor = (ProxySnifferVarExtractorLoadtestPlugin)allExtractors[j];
					
					/* see if key matches */
					if (thisExtractor.getVarSourceKey().compareTo(pluginVarSourceKey) == 0) {
						tmpVarExtractors.addElement(thisExtractor);
					}
				}
			}
		}

		varExtractors = new ProxySnifferVarExtractorLoadtestPlugin[tmpVarExtractors.size()];
		
		for(int i=0; i<tmpVarExtractors.size(); i++) {
			varExtractors[i] = (ProxySnifferVarExtractorLoadtestPlugin)tmpVarExtractors.elementAt(i);
		}
		
		return varExtractors;
	}
	
	/* select all inline script assigners for all inline scripts */
	public ProxySnifferVarAssignerInlineScript[] getAllInlineScriptVarAssigners() {
		Vector tmpVarAssigners = new Vector();
		ProxySnifferVarAssignerInlineScript varAssigners[];

		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			ProxySnifferVarAssignerDataInstance allAssigners[] = allVars[i].getVarAssigners();
			
			for(int j=0; j<allAssigners.length; j++) {
				// Type 41 marks an inline script assigner. Every one is returned, whatever its
				// script key.
				if (allAssigners[j].getAssignerType() == 41) {
					ProxySnifferVarAssignerInlineScript thisAssigner = (ProxySnifferVarAssignerInlineScript)allAssigners[j];
					
					tmpVarAssigners.addElement(thisAssigner);
				}
			}
		}

		varAssigners = new ProxySnifferVarAssignerInlineScript[tmpVarAssigners.size()];
		
		for(int i=0; i<tmpVarAssigners.size(); i++) {
			varAssigners[i] = (ProxySnifferVarAssignerInlineScript)tmpVarAssigners.elementAt(i);
		}
		
		return varAssigners;
	}
	
	/* select all inline script assigners for the specified inline script var source unique key */
	public ProxySnifferVarAssignerInlineScript[] getInlineScriptVarAssigners(String inlineScriptVarSourceKey) {
		Vector tmpVarAssigners = new Vector();
		ProxySnifferVarAssignerInlineScript varAssigners[];

		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			ProxySnifferVarAssignerDataInstance allAssigners[] = allVars[i].getVarAssigners();
			
			for(int j=0; j<allAssigners.length; j++) {
				if (allAssigners[j].getAssignerType() == 41) {
					ProxySnifferVarAssignerInlineScript thisAssigner = (ProxySnifferVarAssignerInlineScript)allAssigners[j];
					
					/* see if key matches */
					if (thisAssigner.getVarSourceInlineScriptUniqueKey().compareTo(inlineScriptVarSourceKey) == 0) {
						tmpVarAssigners.addElement(thisAssigner);
					}
				}
			}
		}

		varAssigners = new ProxySnifferVarAssignerInlineScript[tmpVarAssigners.size()];
		
		for(int i=0; i<tmpVarAssigners.size(); i++) {
			varAssigners[i] = (ProxySnifferVarAssignerInlineScript)tmpVarAssigners.elementAt(i);
		}
		
		return varAssigners;
	}

	/* select all inline script extractors for all inline scripts */
	public ProxySnifferVarExtractorInlineScript[] getAllInlineScriptVarExtractors() {
		Vector tmpVarExtractors = new Vector();
		ProxySnifferVarExtractorInlineScript varExtractors[];

		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			ProxySnifferVarExtractorDataInstance allExtractors[] = allVars[i].getVarExtractors();
			
			for(int j=0; j<allExtractors.length; j++) {
				// Type 71 marks an inline script extractor. Every one is returned, whatever its
				// source key.
				if (allExtractors[j].getExtractorType() == 71) {
					ProxySnifferVarExtractorInlineScript thisExtractor = (ProxySnifferVarExtractorInlineScript)allExtractors[j];
					
					tmpVarExtractors.addElement(thisExtractor);
				}
			}
		}

		varExtractors = new ProxySnifferVarExtractorInlineScript[tmpVarExtractors.size()];
		
		for(int i=0; i<tmpVarExtractors.size(); i++) {
			varExtractors[i] = (ProxySnifferVarExtractorInlineScript)tmpVarExtractors.elementAt(i);
		}
		
		return varExtractors;
	}
	
	/* select all inline script extractors for the specified inline script var source key */
	public ProxySnifferVarExtractorInlineScript[] getInlineScriptVarExtractors(String inlineScriptVarSourceKey) {
		Vector tmpVarExtractors = new Vector();
		ProxySnifferVarExtractorInlineScript varExtractors[];

		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			ProxySnifferVarExtractorDataInstance allExtractors[] = allVars[i].getVarExtractors();
			
			for(int j=0; j<allExtractors.length; j++) {
				if (allExtractors[j].getExtractorType() == 71) {
					ProxySnifferVarExtractorInlineScript thisExtractor = (ProxySnifferVarExtractorInlineScript)allExtractors[j];
					
					/* see if key matches */
					if (thisExtractor.getVarSourceKey().compareTo(inlineScriptVarSourceKey) == 0) {
						tmpVarExtractors.addElement(thisExtractor);
					}
				}
			}
		}

		varExtractors = new ProxySnifferVarExtractorInlineScript[tmpVarExtractors.size()];
		
		for(int i=0; i<tmpVarExtractors.size(); i++) {
			varExtractors[i] = (ProxySnifferVarExtractorInlineScript)tmpVarExtractors.elementAt(i);
		}
		
		return varExtractors;
	}
	
	/* returns all request header assigners for the given data record id and header field name (case insensitive) */
	public ProxySnifferVarAssignerRequestHeader[] getRequestHeaderVarAssigners(long dataRecordId, String fieldName) {
		ProxySnifferVarAssignerRequestHeader assigners[];
		Vector tmpVarAssigners = new Vector();
		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			ProxySnifferVarAssignerDataInstance allVarAssigners[] = allVars[i].getVarAssigners();
			
			/* search for request header assigners (type 18) */
			for(int j=0; j<allVarAssigners.length; j++) {
				
				if ((allVarAssigners[j].getDataRecordId() == dataRecordId) &&
					(allVarAssigners[j].getAssignerType() == 18)) {
					/* check if this is the assigner we're looking for */
					
					ProxySnifferVarAssignerRequestHeader thisVarAssigner;
					thisVarAssigner = (ProxySnifferVarAssignerRequestHeader)allVarAssigners[j]; 
					
					// Header field names are compared without regard to case, as HTTP header names
					// are case-insensitive. fieldName is the receiver here, so it must not be
					// null.
					if (fieldName.equalsIgnoreCase(thisVarAssigner.getFieldName())) {
						tmpVarAssigners.addElement(thisVarAssigner);
					}
				}
			}
		}
		
		assigners = new ProxySnifferVarAssignerRequestHeader[tmpVarAssigners.size()];
		
		for(int i=0; i<tmpVarAssigners.size(); i++) {
			assigners[i] = (ProxySnifferVarAssignerRequestHeader)tmpVarAssigners.elementAt(i);
		}
		
		return assigners;
	}
	
	/* returns all request header text pattern assigners for the given data record id */
	public ProxySnifferVarAssignerRequestHeaderTextPattern[] getRequestHeaderTextPatternVarAssigners(long dataRecordId) {
		ProxySnifferVarAssignerRequestHeaderTextPattern assigners[];
		Vector tmpVarAssigners = new Vector();
		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			ProxySnifferVarAssignerDataInstance allVarAssigners[] = allVars[i].getVarAssigners();
			
			/* search for request header text pattern assigners (type 22) */
			for(int j=0; j<allVarAssigners.length; j++) {
				
				// Type 22 assigners are returned for the record without any further filter.
				if ((allVarAssigners[j].getDataRecordId() == dataRecordId) &&
					(allVarAssigners[j].getAssignerType() == 22)) {
						
					tmpVarAssigners.addElement((ProxySnifferVarAssignerRequestHeaderTextPattern)allVarAssigners[j]);
				}
			}
		}
		
		assigners = new ProxySnifferVarAssignerRequestHeaderTextPattern[tmpVarAssigners.size()];
		
		for(int i=0; i<tmpVarAssigners.size(); i++) {
			assigners[i] = (ProxySnifferVarAssignerRequestHeaderTextPattern)tmpVarAssigners.elementAt(i);
		}
		
		return assigners;
	}
	
	/* select all request url parameter (cgi parameter) assigners with en-/decoding filter for the given data record id and parameter name
	 * the matching vars, assigners and value actions are kept internally and can be retrieved through getSelectedXXX() calls */
	public int selectUrlCgiVarsAndAssignersEncDec(long dataRecordId, String cgiParamName) {
		selectedVars = new Vector();
		selectedVarAssigners = new Vector();
		// Only the three EncDec select methods refill selectedValueActions and
		// selectedValueActionsCharset. The other select methods leave both vectors as they were,
		// so those values belong to the last EncDec selection.
		selectedValueActions = new Vector();
		selectedValueActionsCharset = new Vector();
		
		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			ProxySnifferVarAssignerDataInstance allVarAssigners[] = allVars[i].getVarAssigners();
			
			/* search for url en-/decoding assigners (type 20) and match cgi parameter name too */
			for(int j=0; j<allVarAssigners.length; j++) {
				
				if ((allVarAssigners[j].getDataRecordId() == dataRecordId) &&
					(allVarAssigners[j].getAssignerType() == 20)) {
					
					ProxySnifferVarAssignerRequestUriEncDec varAssigner;
					varAssigner = (ProxySnifferVarAssignerRequestUriEncDec)allVarAssigners[j];
					
					// Parameter names are compared case-sensitively and must match exactly.
					if (varAssigner.getCgiParamName().compareTo(cgiParamName) == 0) {
						// selectedVars, selectedVarAssigners, selectedValueActions and
						// selectedValueActionsCharset are filled in step, so index i refers to the
						// same match in all four. A var with several matching assigners appears
						// once for each of them.
						selectedVars.addElement(allVars[i]);
						selectedVarAssigners.addElement(varAssigner);
						
						selectedValueActions.addElement(new Integer(varAssigner.getValueAction()));

						if (varAssigner.getValueActionCharset() != null) {
							selectedValueActionsCharset.addElement(varAssigner.getValueActionCharset());
						}
						else {
							// A null charset is stored as "" and turned back into null by
							// getSelectedValueActionsCharset. A charset that really is "" comes
							// back as null too.
							selectedValueActionsCharset.addElement("");
						}
					}
				}
			}
		}
		
		// The count equals the size of each of the four selected vectors.
		return (selectedVarAssigners.size());
	}

	/* select all request content parameter (request body / post / form non-multipart) assigners with en-/decoding filter for the given data record id and parameter name
	 * the matching vars, assigners and value actions are kept internally and can be retrieved through getSelectedXXX() calls */
	public int selectRequestContentVarsAndAssignersEncDec(long dataRecordId, String paramName) {
		selectedVars = new Vector();
		selectedVarAssigners = new Vector();
		selectedValueActions = new Vector();
		selectedValueActionsCharset = new Vector();
		
		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			ProxySnifferVarAssignerDataInstance allVarAssigners[] = allVars[i].getVarAssigners();
			
			/* search for request content en-/decoding assigners (type 21) and match parameter name too */
			for(int j=0; j<allVarAssigners.length; j++) {
				
				if ((allVarAssigners[j].getDataRecordId() == dataRecordId) &&
					(allVarAssigners[j].getAssignerType() == 21)) {
					
					ProxySnifferVarAssignerRequestContentItemEncDec varAssigner;
					varAssigner = (ProxySnifferVarAssignerRequestContentItemEncDec)allVarAssigners[j];
					
					// Parameter names are compared case-sensitively and must match exactly.
					if (varAssigner.getParamName().compareTo(paramName) == 0) {
						selectedVars.addElement(allVars[i]);
						selectedVarAssigners.addElement(varAssigner);
						
						selectedValueActions.addElement(new Integer(varAssigner.getValueAction()));

						if (varAssigner.getValueActionCharset() != null) {
							selectedValueActionsCharset.addElement(varAssigner.getValueActionCharset());
						}
						else {
							selectedValueActionsCharset.addElement("");
						}
					}
				}
			}
		}
		
		return (selectedVarAssigners.size());
	}
	
	/* select all request content text line pattern assigners for the given data record id
	 * the matching vars and assigners are kept internally and can be retrieved through getSelectedXXX() calls */
	public int selectRequestContentTextLinePatternVarsAndAssigners(long dataRecordId) {
		selectedVars = new Vector();
		selectedVarAssigners = new Vector();
		
		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			ProxySnifferVarAssignerDataInstance allVarAssigners[] = allVars[i].getVarAssigners();
			
			/* search for request content text line pattern assigners (type 11) */
			for(int j=0; j<allVarAssigners.length; j++) {
				
				if ((allVarAssigners[j].getDataRecordId() == dataRecordId) &&
					(allVarAssigners[j].getAssignerType() == 11)) {
					
					selectedVars.addElement(allVars[i]);
					selectedVarAssigners.addElement(allVarAssigners[j]);
				}
			}
		}
		
		return (selectedVarAssigners.size());
	}
	
	/* select all request content text pattern assigners for the given data record id
	 * the matching vars and assigners are kept internally and can be retrieved through getSelectedXXX() calls */
	public int selectRequestContentTextPatternVarsAndAssigners(long dataRecordId) {
		selectedVars = new Vector();
		selectedVarAssigners = new Vector();
		
		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			ProxySnifferVarAssignerDataInstance allVarAssigners[] = allVars[i].getVarAssigners();
			
			/* search for request content text pattern assigners (type 13) */
			for(int j=0; j<allVarAssigners.length; j++) {
				
				if ((allVarAssigners[j].getDataRecordId() == dataRecordId) &&
					(allVarAssigners[j].getAssignerType() == 13)) {
					
					selectedVars.addElement(allVars[i]);
					selectedVarAssigners.addElement(allVarAssigners[j]);
				}
			}
		}
		
		return (selectedVarAssigners.size());
	}
	
	/* select all request content xml assigners for the given data record id
	 * the matching vars and assigners are kept internally and can be retrieved through getSelectedXXX() calls */
	public int selectRequestContentXmlVarsAndAssigners(long dataRecordId) {
		selectedVars = new Vector();
		selectedVarAssigners = new Vector();
		
		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			ProxySnifferVarAssignerDataInstance allVarAssigners[] = allVars[i].getVarAssigners();
			
			/* search for request content xml assigners (type 23) */
			for(int j=0; j<allVarAssigners.length; j++) {
				
				if ((allVarAssigners[j].getDataRecordId() == dataRecordId) &&
					(allVarAssigners[j].getAssignerType() == 23)) {
					
					selectedVars.addElement(allVars[i]);
					selectedVarAssigners.addElement(allVarAssigners[j]);
				}
			}
		}
		
		return (selectedVarAssigners.size());
	}
	
	/* select all request content protobuf assigners for the given data record id
	 * the matching vars and assigners are kept internally and can be retrieved through getSelectedXXX() calls */
	public int selectRequestContentProtobufVarsAndAssigners(long dataRecordId) {
		selectedVars = new Vector();
		selectedVarAssigners = new Vector();
		
		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			ProxySnifferVarAssignerDataInstance allVarAssigners[] = allVars[i].getVarAssigners();
			
			/* search for request protobuf assigners (type 25) */
			for(int j=0; j<allVarAssigners.length; j++) {
				
				if ((allVarAssigners[j].getDataRecordId() == dataRecordId) &&
					(allVarAssigners[j].getAssignerType() == 25)) {
					
					selectedVars.addElement(allVars[i]);
					selectedVarAssigners.addElement(allVarAssigners[j]);
				}
			}
		}
		
		return (selectedVarAssigners.size());
	}
	
	/* select all request binary pattern assigners with en-/decoding filter for the given data record id
	 * the matching vars, assigners and value actions are kept internally and can be retrieved through getSelectedXXX() calls */
	public int selectRequestContentBinaryPatternEncDecVarsAndAssigners(long dataRecordId) {
		selectedVars = new Vector();
		selectedVarAssigners = new Vector();
		selectedValueActions = new Vector();
		selectedValueActionsCharset = new Vector();
		
		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			ProxySnifferVarAssignerDataInstance allVarAssigners[] = allVars[i].getVarAssigners();
			
			/* search for request content binary pattern en-/decoding assigners (type 24) */
			for(int j=0; j<allVarAssigners.length; j++) {
				
				// Unlike the other EncDec selects, this one has no name filter. Every type 24
				// assigner on the record matches.
				if ((allVarAssigners[j].getDataRecordId() == dataRecordId) &&
					(allVarAssigners[j].getAssignerType() == 24)) {
					
					ProxySnifferVarAssignerRequestContentBinaryPatternEncDec varAssigner;
					varAssigner = (ProxySnifferVarAssignerRequestContentBinaryPatternEncDec)allVarAssigners[j];
					
					selectedVars.addElement(allVars[i]);
					selectedVarAssigners.addElement(allVarAssigners[j]);
					
					selectedValueActions.addElement(new Integer(varAssigner.getValueAction()));

					if (varAssigner.getValueActionCharset() != null) {
						selectedValueActionsCharset.addElement(varAssigner.getValueActionCharset());
					}
					else {
						selectedValueActionsCharset.addElement("");
					}
				}
			}
		}
		
		return (selectedVarAssigners.size());
	}
	
	/* select all request file text pattern assigners for the given data record id
	 * the matching vars and assigners are kept internally and can be retrieved through getSelectedXXX() calls */
	public int selectRequestFileTextPatternVarsAndAssigners(long dataRecordId) {
		selectedVars = new Vector();
		selectedVarAssigners = new Vector();
		
		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			ProxySnifferVarAssignerDataInstance allVarAssigners[] = allVars[i].getVarAssigners();
			
			/* search for request file text pattern assigners (type 14) */
			for(int j=0; j<allVarAssigners.length; j++) {
				
				if ((allVarAssigners[j].getDataRecordId() == dataRecordId) &&
					(allVarAssigners[j].getAssignerType() == 14)) {
					
					selectedVars.addElement(allVars[i]);
					selectedVarAssigners.addElement(allVarAssigners[j]);
				}
			}
		}
		
		return (selectedVarAssigners.size());
	}
	
	/* select all request multipart form assigners for the given data record id
	 * the matching vars and assigners are kept internally and can be retrieved through getSelectedXXX() calls */
	public int selectRequestMultipartFormVarsAndAssigners(long dataRecordId) {
		selectedVars = new Vector();
		selectedVarAssigners = new Vector();
		
		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			ProxySnifferVarAssignerDataInstance allVarAssigners[] = allVars[i].getVarAssigners();
			
			/* search for request multipart form assigners (type 12) */
			for(int j=0; j<allVarAssigners.length; j++) {
				
				if ((allVarAssigners[j].getDataRecordId() == dataRecordId) &&
					(allVarAssigners[j].getAssignerType() == 12)) {
					
					selectedVars.addElement(allVars[i]);
					selectedVarAssigners.addElement(allVarAssigners[j]);
				}
			}
		}
		
		return (selectedVarAssigners.size());
	}
	
	/* select all request protocol assigners for the given data record id
	 * the matching vars and assigners are kept internally and can be retrieved through getSelectedXXX() calls */
	public int selectRequestProtocolVarsAndAssigners(long dataRecordId) {
		selectedVars = new Vector();
		selectedVarAssigners = new Vector();
		
		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			ProxySnifferVarAssignerDataInstance allVarAssigners[] = allVars[i].getVarAssigners();
			
			/* search for request protocol assigners (type 17) */
			for(int j=0; j<allVarAssigners.length; j++) {
				
				if ((allVarAssigners[j].getDataRecordId() == dataRecordId) &&
					(allVarAssigners[j].getAssignerType() == 17)) {
					
					selectedVars.addElement(allVars[i]);
					selectedVarAssigners.addElement(allVarAssigners[j]);
				}
			}
		}
		
		return (selectedVarAssigners.size());
	}

	/* select all request host assigners for the given data record id
	 * the matching vars and assigners are kept internally and can be retrieved through getSelectedXXX() calls */
	public int selectRequestHostVarsAndAssigners(long dataRecordId) {
		selectedVars = new Vector();
		selectedVarAssigners = new Vector();
		
		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			ProxySnifferVarAssignerDataInstance allVarAssigners[] = allVars[i].getVarAssigners();
			
			/* search for request host assigners (type 15) */
			for(int j=0; j<allVarAssigners.length; j++) {
				
				if ((allVarAssigners[j].getDataRecordId() == dataRecordId) &&
					(allVarAssigners[j].getAssignerType() == 15)) {
					
					selectedVars.addElement(allVars[i]);
					selectedVarAssigners.addElement(allVarAssigners[j]);
				}
			}
		}
		
		return (selectedVarAssigners.size());
	}
	
	/* select all request port assigners for the given data record id
	 * the matching vars and assigners are kept internally and can be retrieved through getSelectedXXX() calls */
	public int selectRequestPortVarsAndAssigners(long dataRecordId) {
		selectedVars = new Vector();
		selectedVarAssigners = new Vector();
		
		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			ProxySnifferVarAssignerDataInstance allVarAssigners[] = allVars[i].getVarAssigners();
			
			/* search for request port assigners (type 16) */
			for(int j=0; j<allVarAssigners.length; j++) {
				
				if ((allVarAssigners[j].getDataRecordId() == dataRecordId) &&
					(allVarAssigners[j].getAssignerType() == 16)) {
					
					selectedVars.addElement(allVars[i]);
					selectedVarAssigners.addElement(allVarAssigners[j]);
				}
			}
		}
		
		return (selectedVarAssigners.size());
	}

	/* select all request amf data assigners for the given data record id
	 * the matching vars and assigners are kept internally and can be retrieved through getSelectedXXX() calls */
	public int selectRequestAmfDataVarsAndAssigners(long dataRecordId) {
		selectedVars = new Vector();
		selectedVarAssigners = new Vector();

		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			ProxySnifferVarAssignerDataInstance allVarAssigners[] = allVars[i].getVarAssigners();
			
			/* search for request amf data assigners (type 30) */
			for(int j=0; j<allVarAssigners.length; j++) {
				
				if ((allVarAssigners[j].getDataRecordId() == dataRecordId) &&
					(allVarAssigners[j].getAssignerType() == 30)) {
					
					selectedVars.addElement(allVars[i]);
					selectedVarAssigners.addElement(allVarAssigners[j]);
				}
			}
		}
		
		return (selectedVarAssigners.size());
	}
	
	/* select all request amf data by id assigners for the given data record id, bodies flag and unique amf id
	 * the matching vars and assigners are kept internally and can be retrieved through getSelectedXXX() calls */
	public int selectRequestAmfDataByIdAssigners(long dataRecordId, boolean assignToBodies, int uniqueAmfId) {
		selectedVars = new Vector();
		selectedVarAssigners = new Vector();

		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			ProxySnifferVarAssignerDataInstance allVarAssigners[] = allVars[i].getVarAssigners();
			
			/* search for request amf data assigners (type 30) */
			for(int j=0; j<allVarAssigners.length; j++) {
				
				if ((allVarAssigners[j].getDataRecordId() == dataRecordId) &&
					(allVarAssigners[j].getAssignerType() == 30)) {
					
					// Here every type 30 assigner is cast to the by-id class.
					// selectRequestAmfDataVarsAndAssigners matches the same type code without that
					// cast.
					ProxySnifferVarAssignerRequestAmfDataById assigner = (ProxySnifferVarAssignerRequestAmfDataById)allVarAssigners[j];
					
					// A match needs the same bodies flag and the same unique amf id. Both
					// conditions must hold.
					if (assigner.assignToBodies() == assignToBodies) {
						if (assigner.getUniqueAmfId() == uniqueAmfId) {
							selectedVars.addElement(allVars[i]);
							selectedVarAssigners.addElement(allVarAssigners[j]);
						}
					}
				}
			}
		}
		
		return (selectedVarAssigners.size());
	}
	
	/* select all response amf data by tree key extractors whose var source is a recorded url with the given data record id
	 * the matching vars and extractors are kept internally and can be retrieved through getSelectedXXX() calls */
	public int selectResponseAmfDataByTreeKeyExtractors(ProxySnifferVarSourceHandler varSourceHandler, long dataRecordId, boolean extractFromBodies, String amfTreeKey) {
		selectedVars = new Vector();
		selectedVarExtractors = new Vector();
		
		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			ProxySnifferVarExtractorDataInstance allVarExtractors[] = allVars[i].getVarExtractors();
			
			/* search for amf data by tree key extractors (type 60)
			 * AND with var sources of type 1 (recorded url) having matching
			 * data record id as callers parameter */
			for(int j=0; j<allVarExtractors.length; j++) {
				if (allVarExtractors[j].getExtractorType() == 60) {
					
					ProxySnifferVarSourceDataInstance varSource = allVarExtractors[j].getVarSource(varSourceHandler);
					
					// An extractor whose var source is no longer in the handler is skipped here,
					// not removed.
					if (varSource != null) {
						// Only recorded url sources (type 1) are matched. The && evaluates the
						// type test first, so the cast to ProxySnifferVarSourceRecordedUrl runs
						// only for sources of that type.
						if ((varSource.getSourceType() == 1) &&
							(((ProxySnifferVarSourceRecordedUrl)varSource).getDataRecordId() == dataRecordId)) {
							
							ProxySnifferVarExtractorAmfDataByTreeKey extractor = (ProxySnifferVarExtractorAmfDataByTreeKey)allVarExtractors[j];
							
							if ((extractor.extractFromBodies() == extractFromBodies) &&
								(extractor.getAmfTreeKey().compareTo(amfTreeKey) == 0)) {
								
								selectedVars.addElement(allVars[i]);
								selectedVarExtractors.addElement(allVarExtractors[j]);
							}
						}
					}
				}
			}
		}
		
		// The count equals the size of selectedVars and selectedVarExtractors.
		return (selectedVarExtractors.size());
	}

	/* select all var extractors for the given varSourceKey */
	public void selectVarsAndExtractors(String varSourceKey) {
		// Matches every extractor whose var source key equals varSourceKey exactly, whatever its
		// extractor type. It also leaves the selected assigner vectors untouched.
		selectedVars = new Vector();
		selectedVarExtractors = new Vector();
	
		ProxySnifferVar allVars[] = getVars();
		Vector varNameCandidates = new Vector();
		
		for(int i=0; i<allVars.length; i++) {
			ProxySnifferVarExtractorDataInstance allVarExtractors[] = allVars[i].getVarExtractors();
			
			for(int j=0; j<allVarExtractors.length; j++) {
				if (allVarExtractors[j].getVarSourceKey().compareTo(varSourceKey) == 0) {
					selectedVars.addElement(allVars[i]);
					selectedVarExtractors.addElement(allVarExtractors[j]);
				}
			}
		}
	}
	
	public ProxySnifferVar[] getSelectedVars() {
		ProxySnifferVar selVars[] = new ProxySnifferVar[selectedVars.size()];
		
		for(int i=0; i<selectedVars.size(); i++) {
			selVars[i] = (ProxySnifferVar)selectedVars.elementAt(i);
		}
		
		return (selVars);
	}
	
	public ProxySnifferVarAssignerDataInstance[] getSelectedVarAssigners() {
		ProxySnifferVarAssignerDataInstance selVarAssigners[] = new ProxySnifferVarAssignerDataInstance[selectedVarAssigners.size()];
		
		for(int i=0; i<selectedVarAssigners.size(); i++) {
			selVarAssigners[i] = (ProxySnifferVarAssignerDataInstance)selectedVarAssigners.elementAt(i);
		}
		
		return (selVarAssigners);
	}
	
	public ProxySnifferVarExtractorDataInstance[] getSelectedVarExtractors() {
		ProxySnifferVarExtractorDataInstance selVarExtractors[] = new ProxySnifferVarExtractorDataInstance[selectedVarExtractors.size()];
		
		for(int i=0; i<selectedVarExtractors.size(); i++) {
			selVarExtractors[i] = (ProxySnifferVarExtractorDataInstance)selectedVarExtractors.elementAt(i);
		}
		
		return (selVarExtractors);
	}
	
	public int[] getSelectedValueActions() {
		int selValueActions[] = new int[selectedValueActions.size()];
		
		for(int i=0; i<selectedValueActions.size(); i++) {
			selValueActions[i] = ((Integer)selectedValueActions.elementAt(i)).intValue();
		}
		
		return (selValueActions);
	}

	/* empty charsets are returned as null */
	public String[] getSelectedValueActionsCharset() {
		String selValueActionsCharset[] = new String[selectedValueActionsCharset.size()];
		
		for(int i=0; i<selectedValueActionsCharset.size(); i++) {
			String charsetStr = (String)selectedValueActionsCharset.elementAt(i);
			
			// Any empty entry, whether it was stored for a null charset or was "" to begin with,
			// is returned as null.
			if (charsetStr.length() >= 1) {
				selValueActionsCharset[i] = charsetStr;
			}
			else {
				selValueActionsCharset[i] = null;
			}
		}
		
		return (selValueActionsCharset);
	}
	
	/* removes all var extractors whose var source no longer exists in the given var source handler */
	public void cleanupVarExtractors(ProxySnifferVarSourceHandler varSourceHandler) {
		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			Vector deleteExtractors = new Vector();
			ProxySnifferVarExtractorDataInstance allVarExtractors[] = allVars[i].getVarExtractors();
			
			for(int j=0; j<allVarExtractors.length; j++) {
				String varSourceKey = allVarExtractors[j].getVarSourceKey();
				
				// An extractor is removed when its var source key no longer resolves in the
				// handler.
				if (varSourceHandler.getVarSource(varSourceKey) == null) {
					/* var extractors data source is not longer available */
					deleteExtractors.addElement(allVarExtractors[j]);
				}
			}
			
			/* delete extractors with missing var extractor data source */
			for(int j=0; j<deleteExtractors.size(); j++) {
				ProxySnifferVarExtractorDataInstance deleteExtractor = (ProxySnifferVarExtractorDataInstance)deleteExtractors.elementAt(j);
				
				allVars[i].deleteVarExtractor(deleteExtractor.getUniqueKey());
			}
		}
	}

	/* cleanup method for deleting var extractors, var assigners and var sources
	 * whose data record does no longer exist; returns true if anything was removed */
	public boolean cleanupInvalidDataRecordId(DisplayListCache displayListCache, ProxySnifferVarSourceHandler varSourceHandler) {
		// Uses the display list cache's data record id map as the set of records that still exist.
		return (cleanupInvalidDataRecordId(displayListCache.getDataRecordIdMap(), varSourceHandler));
	}

	/**
	 * Scans all vars. Extractors are checked through their recorded url (type 1) or inline script
	 * (type 6) source, and assigners through their own data record id.
	 */
	public boolean cleanupInvalidDataRecordId(HashMap dataRecordIdMap, ProxySnifferVarSourceHandler varSourceHandler) {
		boolean removedVarInstances = false;

		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			ProxySnifferVarExtractorDataInstance allVarExtractors[] = allVars[i].getVarExtractors();
			
			Vector deletedVarExtractors = new Vector();
			Vector deletedVarSources = new Vector();
			
			for(int j=0; j<allVarExtractors.length; j++) {
				ProxySnifferVarSourceDataInstance varSource;
				varSource = varSourceHandler.getVarSource(allVarExtractors[j].getVarSourceKey());
				
				if (varSource != null) {
					/* check for recorded url var source (type 1) */
					if (varSource.getSourceType() == 1) {
						long dataRecordId = (((ProxySnifferVarSourceRecordedUrl)varSource).getDataRecordId());
						
						// The map is keyed by Long data record ids, and a key whose value is null
						// counts as a missing record. For example, with map {5=x}, a recorded url
						// source with id 7 is removed together with its extractor.
						if (dataRecordIdMap.get(new Long(dataRecordId)) == null) {
							/* remove not longer available var source and var extractor */
							deletedVarSources.addElement(varSource);
							deletedVarExtractors.addElement(allVarExtractors[j]);
						}
					}

					/* check for inline script var source (type 6) */
					if (varSource.getSourceType() == 6) {
						long dataRecordId = (((ProxySnifferVarSourceInlineScript)varSource).getDataRecordId());

						if (dataRecordIdMap.get(new Long(dataRecordId)) == null) {
							/* remove not longer available var source and var extractor */
							deletedVarSources.addElement(varSource);
							deletedVarExtractors.addElement(allVarExtractors[j]);
						}
					}
				}
				else {
					/* remove extractor whose var source is not longer available */
					deletedVarExtractors.addElement(allVarExtractors[j]);
				}
			}
			
			/* check if we (possibly) have removed var instances */
			if (deletedVarExtractors.size() > 0) {
				removedVarInstances = true;
			}
			
			/* remove var extractors with not longer available var source */
			for(int j=0; j<deletedVarExtractors.size(); j++) {
				ProxySnifferVarExtractorDataInstance deletedVarExtractor = (ProxySnifferVarExtractorDataInstance)deletedVarExtractors.elementAt(j);
			
				allVars[i].deleteVarExtractor(deletedVarExtractor.getUniqueKey());
			}
			
			/* remove not longer available var sources */
			for(int j=0; j<deletedVarSources.size(); j++) {
				ProxySnifferVarSourceDataInstance deletedVarSource = (ProxySnifferVarSourceDataInstance)deletedVarSources.elementAt(j);
				
				// A var source is removed from the handler while the scan is still at this var. An
				// extractor in a later var that uses the same source then finds it gone, and the
				// else branch still removes that extractor.
				varSourceHandler.removeVarSource(deletedVarSource);
			}
			
			
			/* assigners */
			ProxySnifferVarAssignerDataInstance allVarAssigners[] = allVars[i].getVarAssigners();
			
			// The vector is reused here to collect assigners to delete.
			deletedVarExtractors = new Vector();
			
			for(int j=0; j<allVarAssigners.length; j++) {
				
				/* assigners of type 50 and assigners with data record id == -1 are not bound to a data record */
				if ((allVarAssigners[j].getAssignerType() != 50) &&
					(allVarAssigners[j].getDataRecordId() != -1)) {
					
					long dataRecordId = allVarAssigners[j].getDataRecordId();
					
					if (dataRecordIdMap.get(new Long(dataRecordId)) == null) {
						/* remove not longer available var assigner data instance */
						deletedVarExtractors.addElement(allVarAssigners[j]);
					}
				}
			}

			/* check if we (possibly) have removed var instances */
			if (deletedVarExtractors.size() > 0) {
				removedVarInstances = true;
			}
			
			/* remove not longer available var assigner */
			for(int j=0; j<deletedVarExtractors.size(); j++) {
				ProxySnifferVarAssignerDataInstance deletedVarExtractor = (ProxySnifferVarAssignerDataInstance)deletedVarExtractors.elementAt(j);
			
				allVars[i].deleteVarAssigner(deletedVarExtractor.getUniqueKey());
			}

		}
		
		// True if any extractor or assigner was removed from any var. Vars themselves are never
		// removed, even when left with nothing.
		return (removedVarInstances);
	}

	// deletes all loadtest plugin extractors and assigners for a specific loadtest plugin key
	public void deleteLoadtestPluginVarExtractorsAndAssigners(String loadPluginUniqueKey) {
		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			Vector deletedVarAssigners = new Vector();
			ProxySnifferVarAssignerDataInstance allVarAssigners[] = allVars[i].getVarAssigners();
			
			for(int j=0; j<allVarAssigners.length; j++) {
				if (allVarAssigners[j].getAssignerType() == 40) {
					/* check assigner's plugin unique key */
					String pluginKey = ((ProxySnifferVarAssignerLoadtestPlugin)allVarAssigners[j]).getVarSourceLoadtestPluginUniqueKey();
					
					if (pluginKey.compareTo(loadPluginUniqueKey) == 0) {
						deletedVarAssigners.addElement(allVarAssigners[j].getUniqueKey());
					}
				}
			}
			
			/* delete corresponding var assigner(s) */
			for(int j=0; j<deletedVarAssigners.size(); j++) {
				allVars[i].deleteVarAssigner((String)deletedVarAssigners.elementAt(j));
			}
			
			
			Vector deletedVarExtractors = new Vector();
			ProxySnifferVarExtractorDataInstance allVarExtractors[] = allVars[i].getVarExtractors();
			
			for(int j=0; j<allVarExtractors.length; j++) {
				if (allVarExtractors[j].getExtractorType() == 70) {
					/* check extractor's var source key */
					String pluginKey = ((ProxySnifferVarExtractorLoadtestPlugin)allVarExtractors[j]).getVarSourceKey();
					
					// A loadtest plugin extractor is matched by its var source key, compared
					// against the plugin unique key. Assigners are matched by their plugin unique
					// key instead.
					if (pluginKey.compareTo(loadPluginUniqueKey) == 0) {
						deletedVarExtractors.addElement(allVarExtractors[j].getUniqueKey());
					}
				}
			}
			
			/* delete corresponding var extractor(s) */
			for(int j=0; j<deletedVarExtractors.size(); j++) {
				allVars[i].deleteVarExtractor((String)deletedVarExtractors.elementAt(j));
			}
		}
	}
	
	// deletes all inline script extractors and assigners for a specific inline script key
	public void deleteInlineScriptVarExtractorsAndAssigners(String inlineScriptKey) {
		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			Vector deletedVarAssigners = new Vector();
			ProxySnifferVarAssignerDataInstance allVarAssigners[] = allVars[i].getVarAssigners();
			
			for(int j=0; j<allVarAssigners.length; j++) {
				if (allVarAssigners[j].getAssignerType() == 41) {
					/* check assigner's script unique key */
					String scriptKey = ((ProxySnifferVarAssignerInlineScript)allVarAssigners[j]).getVarSourceInlineScriptUniqueKey();
					
					if (scriptKey.compareTo(inlineScriptKey) == 0) {
						deletedVarAssigners.addElement(allVarAssigners[j].getUniqueKey());
					}
				}
			}
			
			/* delete corresponding var assigner(s) */
			for(int j=0; j<deletedVarAssigners.size(); j++) {
				allVars[i].deleteVarAssigner((String)deletedVarAssigners.elementAt(j));
			}
			
			
			Vector deletedVarExtractors = new Vector();
			ProxySnifferVarExtractorDataInstance allVarExtractors[] = allVars[i].getVarExtractors();
			
			for(int j=0; j<allVarExtractors.length; j++) {
				if (allVarExtractors[j].getExtractorType() == 71) {
					/* check extractor's var source key */
					String scriptKey = ((ProxySnifferVarExtractorInlineScript)allVarExtractors[j]).getVarSourceKey();
					
					if (scriptKey.compareTo(inlineScriptKey) == 0) {
						deletedVarExtractors.addElement(allVarExtractors[j].getUniqueKey());
					}
				}
			}
			
			/* delete corresponding var extractor(s) */
			for(int j=0; j<deletedVarExtractors.size(); j++) {
				allVars[i].deleteVarExtractor((String)deletedVarExtractors.elementAt(j));
			}
		}
		
	}
	
	/* deletes all request protobuf assigners (type 25) and response protobuf extractors (type 28) in all vars */
	public void deleteAllProtobufVarExtractorsAndAssigners() {
		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			Vector deletedVarAssigners = new Vector();
			ProxySnifferVarAssignerDataInstance allVarAssigners[] = allVars[i].getVarAssigners();
			
			for(int j=0; j<allVarAssigners.length; j++) {
				// Removes type 25 assigners and type 28 extractors from every var, whatever record
				// they are bound to.
				if (allVarAssigners[j].getAssignerType() == 25) {
					deletedVarAssigners.addElement(allVarAssigners[j].getUniqueKey());
				}
			}
			
			for(int j=0; j<deletedVarAssigners.size(); j++) {
				allVars[i].deleteVarAssigner((String)deletedVarAssigners.elementAt(j));
			}
			
			
			Vector deletedVarExtractors = new Vector();
			ProxySnifferVarExtractorDataInstance allVarExtractors[] = allVars[i].getVarExtractors();
			
			for(int j=0; j<allVarExtractors.length; j++) {
				if (allVarExtractors[j].getExtractorType() == 28) {
					deletedVarExtractors.addElement(allVarExtractors[j].getUniqueKey());
				}
			}
			
			for(int j=0; j<deletedVarExtractors.size(); j++) {
				allVars[i].deleteVarExtractor((String)deletedVarExtractors.elementAt(j));
			}
		}
	}
	
	/* deletes either the request protobuf assigners or the response protobuf extractors
	 * (whose recorded url var source has the given data record id) for the given data record id */
	public void deleteProtobufVarExtractorsAndAssigners(long dataRecordId, boolean deleteRequestProtobufVarAssigner, ProxySnifferVarSourceHandler varSourceHandler) {
		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			// The flag deletes either the request protobuf assigners or the response protobuf
			// extractors, never both in one call.
			if (deleteRequestProtobufVarAssigner == true) {
				Vector deletedVarAssigners = new Vector();
				ProxySnifferVarAssignerDataInstance allVarAssigners[] = allVars[i].getVarAssigners();
				
				for(int j=0; j<allVarAssigners.length; j++) {
					if (allVarAssigners[j].getAssignerType() == 25) {
						if (((ProxySnifferVarAssignerRequestProtobuf)allVarAssigners[j]).getDataRecordId() == dataRecordId) {
							deletedVarAssigners.addElement(allVarAssigners[j].getUniqueKey());
						}
					}
				}
				
				for(int j=0; j<deletedVarAssigners.size(); j++) {
					allVars[i].deleteVarAssigner((String)deletedVarAssigners.elementAt(j));
				}
			}
			else {
				Vector deletedVarExtractors = new Vector();
				ProxySnifferVarExtractorDataInstance allVarExtractors[] = allVars[i].getVarExtractors();
				
				for(int j=0; j<allVarExtractors.length; j++) {
					if (allVarExtractors[j].getExtractorType() == 28) {
						ProxySnifferVarExtractorProtobuf protobufExtractor = (ProxySnifferVarExtractorProtobuf)allVarExtractors[j];
						String key = protobufExtractor.getVarSourceKey();
						
						// Extractors with a null source key, a missing source or a source that is
						// not a recorded url are kept.
						if (key != null) {
							ProxySnifferVarSourceDataInstance varSource = varSourceHandler.getVarSource(key); 
							
							if (varSource != null) {
								/* match data record id of recorded url var source */
								if (varSource.getSourceType() == 1) {
									if (((ProxySnifferVarSourceRecordedUrl)varSource).getDataRecordId() == dataRecordId) {
										deletedVarExtractors.addElement(allVarExtractors[j].getUniqueKey());
									}
								}
							}
						}
					}
				}
				
				for(int j=0; j<deletedVarExtractors.size(); j++) {
					allVars[i].deleteVarExtractor((String)deletedVarExtractors.elementAt(j));
				}
			}
		}
	}
	
	/* deletes all request protocol (type 17), host (type 15) and port (type 16) assigners for the given data record id */
	public void deleteSessionEditModifyHttpRequestsProtocolHostPortVarAssigners(long dataRecordId) {
		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			Vector deleteVarAssigners = new Vector();
			ProxySnifferVarAssignerDataInstance allVarAssigners[] = allVars[i].getVarAssigners();
			
			for(int j=0; j<allVarAssigners.length; j++) {
				// Protocol (17), host (15) and port (16) assigners are removed only when bound to
				// the given data record id.
				if (allVarAssigners[j].getAssignerType() == 17) {
					if (allVarAssigners[j].getDataRecordId() == dataRecordId) {
						deleteVarAssigners.addElement(allVarAssigners[j].getUniqueKey());
					}
				}
				
				if (allVarAssigners[j].getAssignerType() == 15) {
					if (allVarAssigners[j].getDataRecordId() == dataRecordId) {
						deleteVarAssigners.addElement(allVarAssigners[j].getUniqueKey());
					}
				}
				
				if (allVarAssigners[j].getAssignerType() == 16) {
					if (allVarAssigners[j].getDataRecordId() == dataRecordId) {
						deleteVarAssigners.addElement(allVarAssigners[j].getUniqueKey());
					}
				}
			}
			
			for(int j=0; j<deleteVarAssigners.size(); j++) {
				allVars[i].deleteVarAssigner((String)deleteVarAssigners.elementAt(j));
			}
		}
	}
	

	/* deletes all request file text pattern assigners (type 14) for the given data record id */
	public void deleteSessionEditModifyHttpRequestsUrlPathVarAssigners(long dataRecordId) {
		ProxySnifferVar allVars[] = getVars();
		
		for(int i=0; i<allVars.length; i++) {
			Vector deleteVarAssigners = new Vector();
			ProxySnifferVarAssignerDataInstance allVarAssigners[] = allVars[i].getVarAssigners();
			
			for(int j=0; j<allVarAssigners.length; j++) {
				// Only type 14 assigners bound to the given data record id are removed. Other
				// assigner types on the same record stay.
				if (allVarAssigners[j].getAssignerType() == 14) {
					if (allVarAssigners[j].getDataRecordId() == dataRecordId) {
						deleteVarAssigners.addElement(allVarAssigners[j].getUniqueKey());
					}
				}
			}
			
			for(int j=0; j<deleteVarAssigners.size(); j++) {
				allVars[i].deleteVarAssigner((String)deleteVarAssigners.elementAt(j));
			}
		}
	}

	/**
	 * Stream format is an int count followed by each var's own record. The order follows Hashtable
	 * iteration, so the same set of vars can be written in different orders.
	 */
	public void writeObject(DataOutputStream dos) throws IOException {
		ProxySnifferVar allVars[] = getVars();
		
		dos.writeInt(allVars.length);
		
		for(int i=0; i<allVars.length; i++) {
			allVars[i].writeObject(dos);
		}
	}

	public void readObject(DataInputStream dis) throws IOException, ProxySnifferVarHandlerDupScopeException, ProxySnifferVarHandlerInvNameException, ProxySnifferVarHandlerKeywordException {
		int vars;
		ProxySnifferVar tmpVar;
		
		vars = dis.readInt();
		
		// A count of zero or less reads no vars.
		for(int i=0; i<vars; i++) {
			tmpVar = new ProxySnifferVar();
			tmpVar.readObject(dis);
			
			// Reading goes through addVar, so the name, keyword and scope rules apply to stored
			// data as well. If one var fails, reading stops with that exception, and the vars read
			// before it stay registered. A second var of the same name and scope in the stream is
			// dropped.
			addVar(tmpVar);
		}
	}
	
	/**
	 * Sorts the array in place by name with String.compareTo, so all upper-case initials come
	 * before lower-case ones. Arrays.sort on objects is stable, so equal names keep their order.
	 */
	public static void sortByName(ProxySnifferVar array[]) {
		Arrays.sort(array, new Comparator() {
			public int compare(Object o1, Object o2) {
				ProxySnifferVar var1 = (ProxySnifferVar)o1;
				ProxySnifferVar var2 = (ProxySnifferVar)o2;
				
				// A var with a null name throws a NullPointerException during the sort.
				return (var1.getName().compareTo(var2.getName()));
			}
		});
	}
	
	/**
	 * Sorts in place by name, ignoring case. Names that differ only in case keep their input
	 * order.
	 */
	public static void sortByNameIgnoreCase(ProxySnifferVar array[]) {
		Arrays.sort(array, new Comparator() {
			public int compare(Object o1, Object o2) {
				ProxySnifferVar var1 = (ProxySnifferVar)o1;
				ProxySnifferVar var2 = (ProxySnifferVar)o2;
				
				return (var1.getName().compareToIgnoreCase(var2.getName()));
			}
		});
	}
	
}
// end of class
