/*
 * Wraps a REST API for listing, downloading and uploading test files and results. Each HTTP method
 * builds one call object from a config, runs it, and checks that the reply is non-empty JSON. It
 * then walks the JSON object's keys with org.json and maps the ones it knows onto file, group or
 * project records, or sends a Base64 JSON body. Every HTTP method copies the call's log and HTTP
 * result into two fields, which the getters expose until the next call on the same object, even
 * after an exception. The file and upload methods use the constructor's config, while the project
 * methods read one through readFromFile. A private helper pulls the charset out of the
 * content-type parameter so the body can be decoded.
 */
package syteto.utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class with commands for accessing the LoadTest Portal via REST-APIs 
 */
public class ApicaLoadTestPortalNetCmd 
{
	/**
	 * File-name endings accepted by fileExtValidForUpload. The check lower-cases the name before
	 * comparing, so any entry added here must itself be lower case or it can never match.
	 */
	public static final String[] VALID_UPLOAD_FILE_EXTENSIONS = { ".html", ".class", ".prxdat", ".zip", ".prxres", ".txt", ".err", ".log", ".out" };
	
	///////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////
	//
	// Internal storage
	//
	///////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////
	
	private ApicaLoadTestPortalApiConfig apiConfig = null;
	
	/**
	 * Log of the most recent HTTP call. It is copied from the call object in a finally block, so
	 * it is set whether the call succeeded or threw. The file, download and upload methods clear
	 * it to null first.
	 */
	private LogVector logVector = null;
	
	/**
	 * Response of the most recent call. When execute throws an IOException, it holds whatever the
	 * call object recorded, so a caller that catches the exception can still inspect the rejected
	 * response.
	 */
	private HttpTestURL httpResult = null;
	
	///////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////
	//
	// Construtors
	//
	///////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////
	
	public ApicaLoadTestPortalNetCmd(ApicaLoadTestPortalApiConfig apiConfig)
	{
		// Stored as given and handed to every call built by the file, download and upload methods.
		// The four project methods declare a local config from readFromFile that hides this field,
		// so this config has no effect on them.
		this.apiConfig = apiConfig;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////
	//
	// Get the results of the last REST-API call
	//
	///////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////
	
	public LogVector getLogVector()
	{
		// Returns the log of whichever call ran last on this object, or null before any call. Read
		// it right after the method returns or throws, because the next call replaces it.
		return (logVector);
	}
	
	public HttpTestURL getHttpResult()
	{
		// Same lifetime as the log: the value belongs to the last call and is replaced by the next
		// one.
		return (httpResult);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////
	//
	// Get details about our ProxySniffer version
	//
	///////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////
	
	public String getMaximumSupportedProxySnifferVersion() throws IOException, JSONException 
	{
		// Both fields are cleared first. If building the call object throws, the getters then
		// return null rather than the previous method's values.
		logVector = null;
		httpResult = null;

		// A fresh call object per request. It carries the request settings and, after execute, the
		// log and result that are copied into the fields.
		ApicaLoadTestPortalHttpCall http = new ApicaLoadTestPortalHttpCall(apiConfig);
		String path = "proxysniffer";  
		http.setExpectedHttpResponseCode(200);

		try
		{
			// Any IOException from execute is rethrown unchanged, but only after httpResult and
			// logVector have been filled from the call object.
			httpResult = http.execute(path);
		}
		catch (IOException e)
		{
			// execute returned nothing, so the partial result is fetched from the call object to
			// keep it visible through getHttpResult.
			httpResult = http.getHttpResult();
			throw e;
		}
		finally
		{
			// The finally block runs on both success and failure once the try is entered, so the
			// log is kept for diagnosis either way.
			logVector = http.getLogVector();
		}

		// -----------------------------------------------------

		String strKey;
		String contentType;
		String contentString;
		String contentCharset;

		String proxySnifferVersion = null;

		// -----------------------------------------------------

		contentType = httpResult.getContentType();

		// The parsing below needs JSON, so a missing or different content type stops here. The
		// comparison covers the whole value and ignores case, so 'APPLICATION/JSON' passes.
		if (contentType == null)
			throw (new IOException ("no HTTP/S response content-type received"));

		if (contentType.equalsIgnoreCase ("application/json") == false)
			throw (new IOException ("invalid HTTP/S response content-type received: '" + contentType + "'. Expected: 'application/json'"));

		// -----------------------------------------------------

		contentCharset = getResponseCharset (httpResult.getContentTypeParameter());

		// getResponseCharset turns a parameter such as 'charset=utf-8' into 'UTF-8' and returns
		// null when there is no charset parameter. That name, or null, is what the body is decoded
		// with.
		contentString = httpResult.getContentString (contentCharset);

		if (contentString == null)
			throw (new IOException ("no HTTP/S response content received"));

		// A body of only spaces or line breaks counts as no content. The caller then gets an
		// IOException rather than a JSONException from the JSONObject constructor.
		if (contentString.trim().length() == 0)
			throw (new IOException ("no HTTP/S response content received"));

		// -----------------------------------------------------

		JSONObject jsonObject = new JSONObject (contentString);
		Iterator <?> it = jsonObject.keys(); 

		while (it.hasNext() == true)
		{
			strKey = (String) it.next();

			// Keys are scanned rather than looked up. Only this exact top-level key, compared
			// case-sensitively, is used, and the loop stops at the first match.
			if (strKey.compareTo ("proxySnifferVersion") == 0)
			{
				proxySnifferVersion = jsonObject.getString (strKey);
				break;
			}
		} 

		// A missing key leaves the value null, and a blank value such as ' ' is rejected by the
		// next check. A caller therefore only ever receives non-blank text.
		if (proxySnifferVersion == null)
			throw (new IOException ("unable to extract value of proxySnifferVersion (null)"));

		if (proxySnifferVersion.trim().length() == 0)
			throw (new IOException ("unable to extract value of proxySnifferVersion (empty string)"));

		// -----------------------------------------------------

		return (proxySnifferVersion);
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////
	//
	// Get list of all files in upload folder having default file group only
	// (Version 1: Without group support)
	//
	///////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////
	
	public ApicaLoadTestPortalFile[] getFileList() throws IOException, JSONException 
	{
		// Lists the upload folder as flat records. Only the top-level 'Loadtest files' array is
		// read and other top-level keys are ignored. If that key is absent, the result is an empty
		// array, not an exception.
		logVector = null;
		httpResult = null;
		
		ApicaLoadTestPortalHttpCall http = new ApicaLoadTestPortalHttpCall(apiConfig);

		String path = "selfservicefiles";  // upload folder
		http.setExpectedHttpResponseCode(200);

		try
		{
			httpResult = http.execute(path);
		}
		catch (IOException e)
		{
			httpResult = http.getHttpResult();
			throw e;
		}
		finally
		{
			logVector = http.getLogVector();
		}
		
		// -----------------------------------------------------

		String strKey;
		String contentType;
		String contentString;
		String contentCharset;

		// -----------------------------------------------------

		JSONArray jsonArray;
		JSONObject jsonObjectA;
		JSONObject jsonObjectB;

		// -----------------------------------------------------

		long fileId;
		String fileName;
		long fileLastModifiedUnix;
		String fileDescription;
		String fileTags;

		Vector <ApicaLoadTestPortalFile> fileV;
		ApicaLoadTestPortalFile file;
		ApicaLoadTestPortalFile[] fileA;

		// -----------------------------------------------------

		contentType = httpResult.getContentType();

		if (contentType == null)
			throw (new IOException ("no HTTP/S response content-type received"));

		if (contentType.equalsIgnoreCase ("application/json") == false)
			throw (new IOException ("invalid HTTP/S response content-type received: '" + contentType + "'. Expected: 'application/json'"));

		// -----------------------------------------------------

		contentCharset = getResponseCharset (httpResult.getContentTypeParameter());

		contentString = httpResult.getContentString (contentCharset);

		if (contentString == null)
			throw (new IOException ("no HTTP/S response content received"));

		if (contentString.trim().length() == 0)
			throw (new IOException ("no HTTP/S response content received"));

		// -----------------------------------------------------

		jsonObjectA = new JSONObject (contentString);
		fileV = new Vector <ApicaLoadTestPortalFile> ();
		Iterator <?> itA = jsonObjectA.keys(); 

		while (itA.hasNext() == true)
		{
			strKey = (String) itA.next();

			if (strKey.compareTo ("Loadtest files") == 0)
			{
				// getJSONArray throws JSONException if this key holds anything but an array, which
				// ends the whole listing.
				jsonArray = jsonObjectA.getJSONArray (strKey);

				for (int i = 0; i < jsonArray.length(); i++) 
				{
					jsonObjectB = jsonArray.getJSONObject (i);

					// -1 and null mean "not yet seen". A file whose Id or Last modified UNIX
					// really is -1 is therefore treated as missing that field and skipped.
					fileId = -1;
					fileName = null;             
					fileLastModifiedUnix = -1;
					fileDescription = null;
					fileTags = null;

					Iterator <?> itB = jsonObjectB.keys(); 

					while (itB.hasNext() == true)
					{
						strKey = (String) itB.next();           

						// getLong throws JSONException for a value it cannot read as a number. One
						// bad entry aborts the whole listing rather than skipping that file.
						if (strKey.compareTo ("Id") == 0)
							fileId = jsonObjectB.getLong (strKey);  

						if (strKey.compareTo ("File name") == 0)
							fileName = jsonObjectB.getString (strKey);

						if (strKey.compareTo ("Last modified UNIX") == 0)
							fileLastModifiedUnix = jsonObjectB.getLong (strKey);   

						if (strKey.compareTo ("File description") == 0)
							fileDescription = jsonObjectB.getString (strKey);

						if (strKey.compareTo ("Tags") == 0)
							fileTags = jsonObjectB.getString (strKey);
					}

					// Id, File name and Last modified UNIX are required; description and tags
					// default to empty text. Example: {"Id":3,"File name":"a.zip","Last modified
					// UNIX":1700} gives a record with empty description and tags. The same object
					// without Id is skipped with no error.
					if (fileId != -1 && fileName != null && fileLastModifiedUnix != -1)
					{
						// Empty description field
						if (fileDescription == null)
							fileDescription = "";

						// Empty tags field
						if (fileTags == null)
							fileTags = "";

						file = new ApicaLoadTestPortalFile (fileId, fileName, fileLastModifiedUnix, fileDescription, fileTags);
						fileV.addElement (file);
					}
				}
			}
		}

		// -----------------------------------------------------

		fileA = fileV.toArray (new ApicaLoadTestPortalFile[0]);
		// Files appear in array order. The array is empty when the body has no 'Loadtest files'
		// key or no complete entries.
		return (fileA);
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////
	//
	// Get list of all files in upload folder with group support
	// (Version 2: With group support but without parsing group contents/members)
	//
	///////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////

	// The response holds an array of file groups under "Loadtest file groups".
	// Each group has the parameters "GroupId", "GroupName" and "SelfServiceFiles" (the files of the group).

	public ApicaLoadTestPortalFileWithGroupSupport[] getFileListWithGroups() throws IOException, JSONException 
	{
		// Reads the group listing and flattens it to one record per distinct file. GroupId and
		// GroupName are matched as keys, but their values are not kept in this method.
		logVector = null;
		httpResult = null;
		
		ApicaLoadTestPortalHttpCall http = new ApicaLoadTestPortalHttpCall(apiConfig);

		String path = "selfservicefilegroups";  // upload folder
		http.setExpectedHttpResponseCode(200);

		try
		{
			httpResult = http.execute(path);
		}
		catch (IOException e)
		{
			httpResult = http.getHttpResult();
			throw e;
		}
		finally
		{
			logVector = http.getLogVector();
		}
		
		// -----------------------------------------------------

		String strKey;
		String contentType;
		String contentString;
		String contentCharset;

		// -----------------------------------------------------

		JSONArray jsonArray;
		JSONObject jsonObjectA;
		JSONObject jsonObjectB;
		JSONObject jsonObjectC;

		// -----------------------------------------------------

		long groupId;
		String groupName;

		long fileId;
		String fileName;
		long fileLastModifiedUnix;
		String fileDescription;
		String fileTags;
		String fileGroups;
		String grouped;
		HashMap <String, String> groupMap;

		Vector <ApicaLoadTestPortalFileWithGroupSupport> fileV;
		ApicaLoadTestPortalFileWithGroupSupport file;
		ApicaLoadTestPortalFileWithGroupSupport[] fileA;

		// -----------------------------------------------------

		contentType = httpResult.getContentType();

		if (contentType == null)
			throw (new IOException ("no HTTP/S response content-type received"));

		if (contentType.equalsIgnoreCase ("application/json") == false)
			throw (new IOException ("invalid HTTP/S response content-type received: '" + contentType + "'. Expected: 'application/json'"));

		// -----------------------------------------------------

		contentCharset = getResponseCharset (httpResult.getContentTypeParameter());

		contentString = httpResult.getContentString (contentCharset);

		if (contentString == null)
			throw (new IOException ("no HTTP/S response content received"));

		if (contentString.trim().length() == 0)
			throw (new IOException ("no HTTP/S response content received"));

		// -----------------------------------------------------

		jsonObjectA = new JSONObject (contentString);
		// Distinct files across all groups, in the order they are first met.
		fileV = new Vector <ApicaLoadTestPortalFileWithGroupSupport> ();
		Iterator <?> itA = jsonObjectA.keys(); 

		while (itA.hasNext() == true)
		{
			strKey = (String) itA.next();

			// -----------------------------------------------------

			if (strKey.compareTo ("Loadtest file groups") == 0)
			{
				// -----------------------------------------------------

				// jsonArray = an array with JSONObject elements (one per group)
				jsonArray = jsonObjectA.getJSONArray (strKey);

				// -----------------------------------------------------

				// i = new group started
				for (int i = 0; i < jsonArray.length(); i++) 
				{
					// jsonObjectB = the current group
					jsonObjectB = jsonArray.getJSONObject (i);

					// -----------------------------------------------------

					groupId = -1;
					groupName = null;

					// -----------------------------------------------------

					Iterator <?> itB = jsonObjectB.keys(); 

					// The group's keys come in the JSON object's own order, which JSON does not
					// fix. SelfServiceFiles may therefore be handled before or after the other
					// group keys.
					while (itB.hasNext() == true)
					{
						strKey = (String) itB.next();           

						if (strKey.compareTo ("GroupId") == 0)
							groupId = -1; // not needed  

						if (strKey.compareTo ("GroupName") == 0)
							groupName = null; // not needed

						// -----------------------------------------------------

						if (strKey.compareTo ("SelfServiceFiles") == 0)
						{
							// -----------------------------------------------------

							// jsonArray = an array with JSONObject elements (one per file)
							jsonArray = jsonObjectB.getJSONArray (strKey);

							// -----------------------------------------------------

							// j = next file in group
							for (int j = 0; j < jsonArray.length(); j++) 
							{
								// jsonObjectC = the current file
								jsonObjectC = jsonArray.getJSONObject (j);

								// Reset for each file object so values from the previous file
								// cannot carry over. Here too, null and -1 mean "not seen".
								fileId = -1;
								fileName = null;             
								fileLastModifiedUnix = -1;
								fileDescription = null;
								fileTags = null;
								fileGroups = null;
								grouped = null;
								groupMap = null;

								// -----------------------------------------------------

								Iterator <?> itC = jsonObjectC.keys(); 

								while (itC.hasNext() == true)
								{
									strKey = (String) itC.next();

									// Grouped is kept as text and turned into a boolean at
									// construction. Only 'true', in any letter case, gives true;
									// 'yes' or '1' give false.
									if (strKey.compareTo ("Grouped") == 0)
										grouped = jsonObjectC.getString (strKey);

									if (strKey.compareTo ("Id") == 0)
										fileId = jsonObjectC.getLong (strKey);  

									if (strKey.compareTo ("File name") == 0)
										fileName = jsonObjectC.getString (strKey);

									if (strKey.compareTo ("File groups") == 0)
									{
										// Value is either "no" or a JSON array of group objects with "Name" and "Id",
										// which is wrapped into an object with a "groups" key before parsing

										fileGroups = jsonObjectC.getString (strKey);

										// A value with no closing brace, such as 'no', holds no
										// group objects and yields an empty map. The empty map
										// still counts as present in the completeness check.
										if (fileGroups.contains ("}") == false)
											groupMap = new HashMap <String, String> ();
										else
										{
											groupMap = new HashMap <String, String> ();
											// Example: '[{"Id":"4","Name":"Smoke"}]' becomes
											// '{groups:[{"Id":"4","Name":"Smoke"}]}'. The org.json
											// parser accepts the unquoted key, and the map ends up
											// as {"4" -> "Smoke"}.
											fileGroups = "{groups:" + fileGroups + "}";

											JSONObject jsonObjectD = new JSONObject (fileGroups);
											Iterator <?> itD = jsonObjectD.keys(); 

											while (itD.hasNext() == true)
											{
												// strKey is reused for the nested keys, so after
												// this block it holds a group-object key rather than
												// 'File groups'. With group keys 'Id' and 'Name',
												// none of the file-level checks that follow match in
												// this pass.
												strKey = (String) itD.next();        

												if (strKey.compareTo ("groups") == 0)
												{
													// -----------------------------------------------------

													JSONArray jsonArrayD = jsonObjectD.getJSONArray (strKey);

													// -----------------------------------------------------

													for (int k = 0; k < jsonArrayD.length(); k++) 
													{
														// -----------------------------------------------------

														String grpId = null;
														String grpName = null;

														// -----------------------------------------------------

														JSONObject jsonObjectE = jsonArrayD.getJSONObject (k);
														Iterator <?> itE = jsonObjectE.keys(); 

														while (itE.hasNext() == true)
														{
															strKey = (String) itE.next();
		
															if (strKey.compareTo ("Id") == 0)
																grpId = jsonObjectE.getString (strKey);  
		
															if (strKey.compareTo ("Name") == 0)
																grpName = jsonObjectE.getString (strKey);

															// Each group object adds at most one entry, keyed by
															// its Id. The put runs after every later key once
															// both values are known, which stores the same pair
															// again and leaves the map unchanged.
															if (grpName != null && grpId != null)
																groupMap.put (grpId, grpName);
														}
													}
												}
											}
										}
									}

									if (strKey.compareTo ("Last modified UNIX") == 0)
										fileLastModifiedUnix = jsonObjectC.getLong (strKey);   

									if (strKey.compareTo ("File description") == 0)
										fileDescription = jsonObjectC.getString (strKey);

									// Tags is required as well. The completeness check below is
									// true only when itC has no more keys, so each file object
									// yields at most one record. A file lacking Id, File name,
									// Last modified UNIX, Tags, File groups or Grouped is dropped,
									// while a missing description becomes empty.
									if (strKey.compareTo ("Tags") == 0)
										fileTags = jsonObjectC.getString (strKey);

									// -----------------------------------------------------

									if (itC.hasNext() == false && fileId != -1 && fileName != null && fileLastModifiedUnix != -1 && fileTags != null && fileGroups != null && grouped != null && groupMap != null)
									{
										// -----------------------------------------------------

										// Empty description field
										if (fileDescription == null)
											fileDescription = "";

										// -----------------------------------------------------

										file = new ApicaLoadTestPortalFileWithGroupSupport (fileId, fileName, fileLastModifiedUnix, fileDescription, fileTags, ("true".equalsIgnoreCase (grouped) ? true : false), groupMap);
										
										// -----------------------------------------------------
										
										if (fileV.size() > 0)
										{
											// The completeness check runs once per file object,
											// after its last key. Files that appear in
											// several groups are also met more than once. Only the
											// first object with the same file name and getLtpId()
											// goes into fileV.
											boolean foundDuplicate = false;
											for (ApicaLoadTestPortalFileWithGroupSupport aFile : fileV)
											{
												// Example: file id 7 named 'a.html', listed in
												// groups G1 and G2, is added once, with G1's object
												// if G1 is read first. Two files with the same name
												// but different getLtpId() values are both kept.
												if (aFile.getFileName().equals (file.getFileName()) && aFile.getLtpId() == file.getLtpId())
													foundDuplicate = true;
											}

											if (foundDuplicate == false)
												fileV.addElement (file);
										}
										else 
											fileV.addElement (file);
									}
								} // end of iteration through file properties
							} // end of iteration through files within group
							
							// -----------------------------------------------------
						}
					} // end of iteration through group properties
				} // end of iteration through groups 
			} // end of group packages
		}

		// -----------------------------------------------------

		fileA = fileV.toArray (new ApicaLoadTestPortalFileWithGroupSupport[0]);
		// One record per distinct file. A file that no group lists under SelfServiceFiles cannot
		// appear, because only those arrays are read.
		return (fileA);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////
	//
	// Get list of all files in upload folder with group support
	// (Version 3: With group support + parsing group content/members)
	//
	///////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////
	
	public HashMap <String, ApicaLoadTestPortalFileWithGroupSupport[]> 
	getGroupList() throws IOException, JSONException 
	{
		// The result maps each group's name to the complete files listed in it. Unlike
		// getFileListWithGroups, a file in two groups appears in both arrays.
		HashMap <String, ApicaLoadTestPortalFileWithGroupSupport[]> groupMap = new HashMap <String, ApicaLoadTestPortalFileWithGroupSupport[]> ();

		logVector = null;
		httpResult = null;
		
		ApicaLoadTestPortalHttpCall http = new ApicaLoadTestPortalHttpCall(apiConfig);

		// This is the same path that getFileListWithGroups reads, so both methods parse the same
		// reply differently.
		String path = "selfservicefilegroups";  // upload folder
		http.setExpectedHttpResponseCode(200);

		try
		{
			httpResult = http.execute(path);
		}
		catch (IOException e)
		{
			httpResult = http.getHttpResult();
			throw e;
		}
		finally
		{
			logVector = http.getLogVector();
		}
		
		// -----------------------------------------------------

		String strKey;
		String contentType;
		String contentString;
		String contentCharset;

		// -----------------------------------------------------

		JSONArray jsonArray;
		JSONObject jsonObjectA;
		JSONObject jsonObjectB;
		JSONObject jsonObjectC;

		// -----------------------------------------------------

		long groupId;
		String groupName;
		Vector <ApicaLoadTestPortalFileWithGroupSupport> groupFileV;

		long fileId;
		String fileName;
		long fileLastModifiedUnix;
		String fileDescription;
		String fileTags;
		String fileGroups;
		String grouped;
		HashMap <String, String> fileGroupMap;

		Vector <ApicaLoadTestPortalFileWithGroupSupport> fileV;
		ApicaLoadTestPortalFileWithGroupSupport file;
		ApicaLoadTestPortalFileWithGroupSupport[] fileA;

		// -----------------------------------------------------

		contentType = httpResult.getContentType();

		if (contentType == null)
			throw (new IOException ("no HTTP/S response content-type received"));

		if (contentType.equalsIgnoreCase ("application/json") == false)
			throw (new IOException ("invalid HTTP/S response content-type received: '" + contentType + "'. Expected: 'application/json'"));

		// -----------------------------------------------------

		contentCharset = getResponseCharset (httpResult.getContentTypeParameter());

		contentString = httpResult.getContentString (contentCharset);

		if (contentString == null)
			throw (new IOException ("no HTTP/S response content received"));

		if (contentString.trim().length() == 0)
			throw (new IOException ("no HTTP/S response content received"));

		// -----------------------------------------------------

		jsonObjectA = new JSONObject (contentString);
		fileV = new Vector <ApicaLoadTestPortalFileWithGroupSupport> ();
		Iterator <?> itA = jsonObjectA.keys(); 

		while (itA.hasNext() == true)
		{
			strKey = (String) itA.next();

			// -----------------------------------------------------

			if (strKey.compareTo ("Loadtest file groups") == 0)
			{
				// -----------------------------------------------------

				// jsonArray = an array with JSONObject elements (one per group)
				jsonArray = jsonObjectA.getJSONArray (strKey);

				// -----------------------------------------------------

				// i = new group started
				for (int i = 0; i < jsonArray.length(); i++) 
				{
					// jsonObjectB = the current group
					jsonObjectB = jsonArray.getJSONObject (i);

					// -----------------------------------------------------

					groupId = -1;
					groupName = null;
					// A new list per group, so files are never carried from one group's array into
					// the next.
					groupFileV = new Vector <ApicaLoadTestPortalFileWithGroupSupport> (); 

					// -----------------------------------------------------

					Iterator <?> itB = jsonObjectB.keys(); 

					while (itB.hasNext() == true)
					{
						strKey = (String) itB.next();           

						if (strKey.compareTo ("GroupId") == 0)
							groupId = -1; // not needed  

						// GroupName becomes the key in the result. A group without it is parsed,
						// but its files are not stored.
						if (strKey.compareTo ("GroupName") == 0)
							groupName = jsonObjectB.getString (strKey);

						// -----------------------------------------------------

						if (strKey.compareTo ("SelfServiceFiles") == 0)
						{
							// -----------------------------------------------------

							// jsonArray = an array with JSONObject elements (one per file)
							jsonArray = jsonObjectB.getJSONArray (strKey);

							// -----------------------------------------------------

							// j = next file in group
							for (int j = 0; j < jsonArray.length(); j++) 
							{
								// jsonObjectC = the current file
								jsonObjectC = jsonArray.getJSONObject (j);

								fileId = -1;
								fileName = null;             
								fileLastModifiedUnix = -1;
								fileDescription = null;
								fileTags = null;
								fileGroups = null;
								grouped = null;
								fileGroupMap = null;

								// -----------------------------------------------------

								Iterator <?> itC = jsonObjectC.keys(); 

								while (itC.hasNext() == true)
								{
									strKey = (String) itC.next();

									if (strKey.compareTo ("Grouped") == 0)
										grouped = jsonObjectC.getString (strKey);

									if (strKey.compareTo ("Id") == 0)
										fileId = jsonObjectC.getLong (strKey);  

									if (strKey.compareTo ("File name") == 0)
										fileName = jsonObjectC.getString (strKey);

									if (strKey.compareTo ("File groups") == 0)
									{
										// Value is either "no" or a JSON array of group objects with "Name" and "Id",
										// which is wrapped into an object with a "groups" key before parsing

										fileGroups = jsonObjectC.getString (strKey);

										// 'File groups' is parsed as in getFileListWithGroups. A
										// value without a closing brace gives an empty map;
										// otherwise the wrapped array fills fileGroupMap with Id
										// -> Name pairs.
										if (fileGroups.contains ("}") == false)
											fileGroupMap = new HashMap <String, String> ();
										else
										{
											fileGroupMap = new HashMap <String, String> ();
											fileGroups = "{groups:" + fileGroups + "}";

											JSONObject jsonObjectD = new JSONObject (fileGroups);
											Iterator <?> itD = jsonObjectD.keys(); 

											while (itD.hasNext() == true)
											{
												// strKey is again reused for the nested keys, so the
												// file-level checks after this block see a group key
												// and match nothing in this pass.
												strKey = (String) itD.next();        

												if (strKey.compareTo ("groups") == 0)
												{
													// -----------------------------------------------------

													JSONArray jsonArrayD = jsonObjectD.getJSONArray (strKey);

													// -----------------------------------------------------

													for (int k = 0; k < jsonArrayD.length(); k++) 
													{
														// -----------------------------------------------------

														String grpId = null;
														String grpName = null;

														// -----------------------------------------------------

														JSONObject jsonObjectE = jsonArrayD.getJSONObject (k);
														Iterator <?> itE = jsonObjectE.keys(); 

														while (itE.hasNext() == true)
														{
															strKey = (String) itE.next();
		
															if (strKey.compareTo ("Id") == 0)
																grpId = jsonObjectE.getString (strKey);  
		
															if (strKey.compareTo ("Name") == 0)
																grpName = jsonObjectE.getString (strKey);

															if (grpName != null && grpId != null)
																fileGroupMap.put (grpId, grpName);
														}
													}
												}
											}
										}
									}

									if (strKey.compareTo ("Last modified UNIX") == 0)
										fileLastModifiedUnix = jsonObjectC.getLong (strKey);   

									if (strKey.compareTo ("File description") == 0)
										fileDescription = jsonObjectC.getString (strKey);

									// Tags is required here too. A file object produces a record
									// only after its last key, and only when all required keys
									// were seen.
									if (strKey.compareTo ("Tags") == 0)
										fileTags = jsonObjectC.getString (strKey);

									// -----------------------------------------------------

									if (itC.hasNext() == false && fileId != -1 && fileName != null && fileLastModifiedUnix != -1 && fileTags != null && fileGroups != null && grouped != null && fileGroupMap != null)
									{
										// -----------------------------------------------------

										// Empty description field
										if (fileDescription == null)
											fileDescription = "";

										// -----------------------------------------------------

										file = new ApicaLoadTestPortalFileWithGroupSupport (fileId, fileName, fileLastModifiedUnix, fileDescription, fileTags, ("true".equalsIgnoreCase (grouped) ? true : false), fileGroupMap);
										
										// -----------------------------------------------------
										
										if (fileV.size() > 0)
										{
											boolean foundDuplicate = false;
											for (ApicaLoadTestPortalFileWithGroupSupport aFile : fileV)
											{
												if (aFile.getFileName().equals (file.getFileName()) && aFile.getLtpId() == file.getLtpId())
													foundDuplicate = true;
											}

											if (foundDuplicate == false)
												fileV.addElement (file);
											
											// fileV is only deduplicated. The group's own list
											// receives the file even when it has already been seen
											// in an earlier group, so each array mirrors that
											// group's complete entries.
											groupFileV.addElement (file);
										}
										else 
										{
											fileV.addElement (file);
											groupFileV.addElement (file);
										}
									}
								} // end of iteration through file properties
							} // end of iteration through files within group
							
							// -----------------------------------------------------
						}
					} // end of iteration through group properties
					
					// -----------------------------------------------------

					if (groupName != null)
					{
						// Example: group 'A' with files x and y and group 'B' with y give {A ->
						// [x, y], B -> [y]}. When two groups share a name, only the later one
						// stays. A named group with no complete files maps to an empty array.
						fileA = groupFileV.toArray (new ApicaLoadTestPortalFileWithGroupSupport[0]);
						groupMap.put (groupName, fileA);
					}
					
				} // end of iteration through file package groups
			} // end of loadtest file groups
		} // end of items per JSON response

		// -----------------------------------------------------

		return (groupMap);
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////
	//
	// Download the binary contents of a file 
	//
	///////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////

	public byte[] downloadFile (long fileId) throws IOException, JSONException 
	{
		// Fetches one file by its numeric id and returns its bytes. It returns null when the reply
		// has no 'File contents' inside 'Loadtest file contents'.
		logVector = null;
		httpResult = null;
		
		ApicaLoadTestPortalHttpCall http = new ApicaLoadTestPortalHttpCall(apiConfig);

		// Example: id 42 gives 'selfservicefiles/42'. The id is appended as is, so -1 gives
		// 'selfservicefiles/-1'.
		String path = "selfservicefiles/" + fileId;  // upload folder
		http.setExpectedHttpResponseCode(200);

		try
		{
			httpResult = http.execute(path);
		}
		catch (IOException e)
		{
			httpResult = http.getHttpResult();
			throw e;
		}
		finally
		{
			logVector = http.getLogVector();
		}
		
		// -----------------------------------------------------

		String strKey;
		String contentType;
		String contentString;
		String contentCharset;

		// -----------------------------------------------------

		JSONObject jsonObjectA;
		JSONObject jsonObjectB;

		// -----------------------------------------------------

		byte[] theBinaryFileData;
		String fileAsBase64;

		// -----------------------------------------------------

		contentType = httpResult.getContentType();

		if (contentType == null)
			throw (new IOException ("no HTTP/S response content-type received"));

		if (contentType.equalsIgnoreCase ("application/json") == false)
			throw (new IOException ("invalid HTTP/S response content-type received: '" + contentType + "'. Expected: 'application/json'"));

		// -----------------------------------------------------

		contentCharset = getResponseCharset (httpResult.getContentTypeParameter());

		contentString = httpResult.getContentString (contentCharset);

		if (contentString == null)
			throw (new IOException ("no HTTP/S response content received"));

		if (contentString.trim().length() == 0)
			throw (new IOException ("no HTTP/S response content received"));

		// -----------------------------------------------------

		jsonObjectA = new JSONObject (contentString);
		Iterator <?> itA = jsonObjectA.keys(); 

		while (itA.hasNext() == true)
		{
			strKey = (String) itA.next();

			if (strKey.compareTo ("Loadtest file contents") == 0)
			{
				// getJSONObject throws JSONException if this key holds anything but an object.
				jsonObjectB = jsonObjectA.getJSONObject (strKey);

				Iterator <?> itB = jsonObjectB.keys(); 

				while (itB.hasNext() == true)
				{
					strKey = (String) itB.next();           

					if (strKey.compareTo ("File contents") == 0)
					{
						fileAsBase64 = jsonObjectB.getString (strKey);

						if (fileAsBase64 != null)
						{
							// The Base64 text is decoded in memory. The first 'File contents'
							// found is returned at once and any remaining keys are not read.
							theBinaryFileData = Base64Decoder.decodeToBytes (fileAsBase64);
							return (theBinaryFileData);
						}
					}
				}
			}
		}

		// -----------------------------------------------------

		return (null);
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////
	//
	// Upload a file with JSON data (file contents coded as BASE64 string) 
	//
	///////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////
	
	public void uploadFile (String fileName, byte[] rawData, String fileDescription, String[] fileTags, String[] fileGroups) throws IOException, JSONException 
	{
		// The fields are cleared before anything else, so an exception while encoding or building
		// the body leaves both getters returning null. A null description is sent as an empty
		// string.
		logVector = null;
		httpResult = null;
		
		// -----------------------------------------------------
		
		if (fileDescription == null)
			fileDescription = "";

		// -----------------------------------------------------
		
		String base64EncodedFileData = Base64Encoder.encode (rawData);
		
		// -----------------------------------------------------
		
		StringBuilder ss = new StringBuilder ("{ \"FileName\": " + JSONObject.quote (String.valueOf (fileName)) + ", \"Base64Contents\": \"" + base64EncodedFileData + "\", \"FileDescription\": " + JSONObject.quote (fileDescription));

		// -----------------------------------------------------
		
		if (fileTags != null)
		{
			// The optional arrays are appended only when the argument is non-null; an empty array
			// still sends the key with []. Example: name 'a.txt', description null, tags {'x','y'}
			// and groups null give { "FileName": "a.txt", "Base64Contents": "...",
			// "FileDescription": "", "FileTags" : ["x", "y"] }.
			ss.append (", \"FileTags\" : [");

			for (int i = 0; i < fileTags.length; i++)
			{
				// A comma goes before every element except the first, which keeps the array valid
				// JSON.
				if (i > 0)
					ss.append (", ");
				
				// JSONObject.quote adds the surrounding quotes and escapes quotes and control
				// characters. String.valueOf turns a null element, or a null fileName above, into
				// the text 'null', which is sent as the string "null" rather than JSON null.
				ss.append (JSONObject.quote (String.valueOf (fileTags[i])));
			}
			
			ss.append ("]");
		}

		// -----------------------------------------------------

		if (fileGroups != null)
		{
			// Group names are sent the same way as tags. 'FileGroups' is omitted entirely when
			// fileGroups is null.
			ss.append (", \"FileGroups\" : [");

			for (int i = 0; i < fileGroups.length; i++)
			{
				if (i > 0)
					ss.append (", ");
				
				ss.append (JSONObject.quote (String.valueOf (fileGroups[i])));
			}
			
			ss.append ("]");
		}

		// -----------------------------------------------------

		ss.append (" }");
		// The body is encoded as UTF-8 bytes to go with the application/json content type set on
		// the request.
		byte[] jsonInput = ss.toString().getBytes ("UTF-8");
		
		// -----------------------------------------------------
		
		ApicaLoadTestPortalHttpCall http = new ApicaLoadTestPortalHttpCall(apiConfig);

		String path = "selfservicefiles";  // upload folder
		// POST with the JSON body to the same path that getFileList reads.
		http.setHttpRequestMethod ("POST");
		http.setHttpRequestContent (jsonInput, "application/json");
		// An upload succeeds with status 201, not the 200 that the read methods expect.
		http.setExpectedHttpResponseCode (201);
		
		// -----------------------------------------------------

		try
		{
			httpResult = http.execute(path);
		}
		catch (IOException e)
		{
			httpResult = http.getHttpResult();
			throw e;
		}
		finally
		{
			logVector = http.getLogVector();
		}
		
		// -----------------------------------------------------
		
		String strKey;
		String strVal;
		String contentType;
		String contentString;
		String contentCharset;

		// -----------------------------------------------------

		JSONObject jsonObjectA;
		boolean receivedExceptionFromLtp;

		// -----------------------------------------------------

		contentType = httpResult.getContentType();

		if (contentType == null)
			throw (new IOException ("no HTTP/S response content-type received"));

		if (contentType.equalsIgnoreCase ("application/json") == false)
			throw (new IOException ("invalid HTTP/S response content-type received: '" + contentType + "'. Expected: 'application/json'"));

		// -----------------------------------------------------

		contentCharset = getResponseCharset (httpResult.getContentTypeParameter());

		contentString = httpResult.getContentString (contentCharset);

		if (contentString == null)
			throw (new IOException ("no HTTP/S response content received"));

		if (contentString.trim().length() == 0)
			throw (new IOException ("no HTTP/S response content received"));

		// -----------------------------------------------------

		jsonObjectA = new JSONObject (contentString);
		Iterator <?> itA = jsonObjectA.keys(); 
		// Success needs a top-level 'exception' key whose value is the empty string. A non-empty
		// value throws with that text, and a body without the key throws with the whole body.
		// Example: {"exception":""} passes, while {"exception":"quota"} throws with 'quota' in the
		// message.
		receivedExceptionFromLtp = false;

		while (itA.hasNext() == true)
		{
			strKey = (String) itA.next();

			if (strKey.compareTo ("exception") == 0)
			{
				strVal = jsonObjectA.getString (strKey);
				
				if (strVal.compareTo ("") == 0)
					receivedExceptionFromLtp = true;
				else
					throw (new IOException ("file upload failed: LTP exception = " + strVal));
			}
		}
		
		// -----------------------------------------------------
			
		if (receivedExceptionFromLtp == false)
			throw (new IOException ("file upload failed: JSON response = " + contentString));
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////
	//
	// Check if extension of a file name valid for upload to the LoadTest Portal 
	//
	///////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////
	
	public static boolean fileExtValidForUpload (String fileName)
	{
		// Matching is by suffix on the lower-cased name, so 'Report.HTML' passes and 'data.tar.gz'
		// fails. A null fileName throws NullPointerException.
		for (int i = 0; i < VALID_UPLOAD_FILE_EXTENSIONS.length; i++) 
		{
			if (fileName.toLowerCase().endsWith (VALID_UPLOAD_FILE_EXTENSIONS[i]) == true)
				return (true);
		}
		
		return (false);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////
	//
	// Get charset of HTTP/S response
	//
	///////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////
	
	private static String getResponseCharset (String contentTypeParameter)
	{
		// Only the first name=value pair is examined. 'charset=utf-8' splits on '=', space and ';'
		// into 'charset' and 'utf-8', giving 'UTF-8'. 'boundary=x; charset=utf-8' gives null
		// because its first token is 'boundary'.
		String token;

		// -----------------------------------------------------

		if (contentTypeParameter == null)
			return (null);
		
		// -----------------------------------------------------

		StringTokenizer st = new StringTokenizer (contentTypeParameter, "= ;");

		// An empty parameter, or one made only of separators, yields no tokens and so no charset.
		if (st.hasMoreTokens() == false)
			return (null);
		
		token = st.nextToken();

		// The name is compared ignoring case, so 'CharSet=utf-8' is accepted as well.
		if (token.equalsIgnoreCase ("charset") == false)
			return (null);

		if (st.hasMoreTokens() == false)
			return (null);
		
		// The value is upper-cased, e.g. 'iso-8859-1' becomes 'ISO-8859-1'. Quotes around it are
		// not removed, so 'charset="utf-8"' gives '"UTF-8"'.
		token = st.nextToken().toUpperCase();
	
		return (token);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////
	//
	// List all prior tests / files from LTP (flat list) 
	//
	///////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////
	
	public ApicaLoadTestPortalFileWithProjectSupport[] getFileListWithProjects() throws IOException, JSONException {
		// Unlike the file methods, this one builds its call from readFromFile rather than the
		// constructor's config. It does not clear logVector and httpResult first, so they keep the
		// previous call's values until execute finishes or throws.
		ApicaLoadTestPortalApiConfig apiConfig = ApicaLoadTestPortalApiConfig.readFromFile();
		ApicaLoadTestPortalHttpCall http = new ApicaLoadTestPortalHttpCall(apiConfig);

		// All four project methods read this same reply and differ only in what they keep from it.
		String path = "customers/projects";
		http.setExpectedHttpResponseCode(200);

		// Complete test results from every project and instance, in array order. Project and
		// instance ids and names are read, but they are not attached to the records.
		Vector <ApicaLoadTestPortalFileWithProjectSupport> fileV = new Vector <ApicaLoadTestPortalFileWithProjectSupport> ();

		try
		{
			httpResult = http.execute(path);
		}
		catch (IOException e)
		{
			httpResult = http.getHttpResult();
			throw e;
		}
		finally
		{
			logVector = http.getLogVector();
		}
		
		// -----------------------------------------------------

		String strKey;
		String contentType;
		String contentString;
		String contentCharset;

		// -----------------------------------------------------

		contentType = httpResult.getContentType();

		if (contentType == null)
			throw (new IOException ("no HTTP/S response content-type received"));

		if (contentType.equalsIgnoreCase ("application/json") == false)
			throw (new IOException ("invalid HTTP/S response content-type received: '" + contentType + "'. Expected: 'application/json'"));

		// -----------------------------------------------------

		contentCharset = getResponseCharset (httpResult.getContentTypeParameter());

		contentString = httpResult.getContentString (contentCharset);

		if (contentString == null)
			throw (new IOException ("no HTTP/S response content received"));

		if (contentString.trim().length() == 0)
			throw (new IOException ("no HTTP/S response content received"));

		// -----------------------------------------------------
		JSONObject jsonObjectA = new JSONObject (contentString);
		JSONArray jsonArrayA;
		JSONObject jsonObjectB;
		JSONArray jsonArrayB;
		JSONObject jsonObjectC;
		JSONArray jsonArrayC;
		JSONObject jsonObjectD;

		// -----------------------------------------------------

		String projectId;
		String projectName;
		String instanceId;
		String instanceName;
		
		long resultId;
		String ResultFileName;
		String ResultFileExists;
		String ResultFileId;
		String NumberOfUsers;
		String TestStartDateUtc;
		String[] Tags;

		// -----------------------------------------------------

		Iterator <?> itA = jsonObjectA.keys();
		while (itA.hasNext() == true)
		{
			strKey = (String) itA.next();
			if (strKey.compareTo ("Projects") == 0)
			{
				jsonArrayA = jsonObjectA.getJSONArray (strKey);

				for (int i = 0; i < jsonArrayA.length(); i++)
				{
					jsonObjectB = jsonArrayA.getJSONObject (i);
					Iterator <?> itB = jsonObjectB.keys();

					projectId = null;
					projectName = null;
					boolean useITB = false;

					while (itB.hasNext() == true) {
						strKey = (String) itB.next();
						// get(...).toString() accepts any JSON type. A numeric Id 12 becomes '12',
						// and a JSON null becomes 'null'.
						if (strKey.compareTo ("Id") == 0)
							projectId = jsonObjectB.get (strKey).toString();

						if (strKey.compareTo ("Name") == 0)
							projectName = jsonObjectB.get (strKey).toString();
						

						if (strKey.compareTo ("TestInstances") == 0) {
							jsonArrayB = jsonObjectB.getJSONArray (strKey);
							for (int j = 0; j < jsonArrayB.length(); j++)
							{
								jsonObjectC = jsonArrayB.getJSONObject (j);
								Iterator <?> itC = jsonObjectC.keys();

								instanceId = null;
								instanceName = null;
								boolean useITC = false;

								while (itC.hasNext() == true) {
									strKey = (String) itC.next();
									if (strKey.compareTo ("Id") == 0)
										instanceId = jsonObjectC.get (strKey).toString();
									
									if (strKey.compareTo ("Name") == 0)
										instanceName = jsonObjectC.get (strKey).toString();

									// Results are read for every instance, whatever other keys the
									// instance has.
									if (strKey.compareTo ("TestResults") == 0) {
										jsonArrayC = jsonObjectC.getJSONArray (strKey);

										for (int k = 0; k < jsonArrayC.length(); k++)
										{
											
											// Reset for each result object. Here too, -1 and null
											// mean "not seen".
											resultId = -1;
											
											ResultFileName = null;
											ResultFileExists = null;
											ResultFileId = null;
											NumberOfUsers = null;
											TestStartDateUtc = null;
											Tags = null;
											

											jsonObjectD = jsonArrayC.getJSONObject (k);
											Iterator <?> itD = jsonObjectD.keys();
	
											while (itD.hasNext() == true) {
												strKey = (String) itD.next();
												// getLong throws JSONException on an Id it cannot
												// read as a number, which aborts the whole listing.
												if (strKey.compareTo ("Id") == 0)
													resultId = jsonObjectD.getLong (strKey);
												
												if (strKey.compareTo ("ResultFileName") == 0)
													ResultFileName = jsonObjectD.get (strKey).toString();

												if (strKey.compareTo ("ResultFileExists") == 0)
													ResultFileExists= jsonObjectD.get (strKey).toString();

												if (strKey.compareTo ("ResultFileId") == 0)
													ResultFileId = jsonObjectD.get (strKey).toString();

												if (strKey.compareTo ("NumberOfUsers") == 0)
													NumberOfUsers= jsonObjectD.get (strKey).toString();

												if (strKey.compareTo ("TestStartDateUtc") == 0)
													TestStartDateUtc= jsonObjectD.get (strKey).toString();
												
												// Tags must be an array, and each element is read
												// with getString. An empty array still counts as
												// present and gives a zero-length String[].
												if (strKey.compareTo ("Tags") == 0) {
													Vector <String> tagTemp = new Vector <String> ();
													JSONArray jsonArrayD = jsonObjectD.getJSONArray (strKey);
													for (int l = 0 ; l < jsonArrayD.length() ; l++) {
														tagTemp.addElement (jsonArrayD.getString (l));
													}
													Tags = tagTemp.toArray (new String [0]);
												}
												
												// This is checked after every key but is true only
												// at the last one, so each result object adds at
												// most one record. It needs Id, ResultFileName,
												// ResultFileExists, ResultFileId, NumberOfUsers,
												// TestStartDateUtc and Tags all to have been seen.
												if (itD.hasNext() == false && resultId != -1 && ResultFileExists != null && Tags != null && ResultFileId != null && NumberOfUsers != null && ResultFileName != null && Tags != null && TestStartDateUtc != null) {
													// ResultFileExists is compared case-sensitively. A
													// JSON true or the text 'true' gives true, while
													// 'True' or 'yes' give false.
													ApicaLoadTestPortalFileWithProjectSupport file = new ApicaLoadTestPortalFileWithProjectSupport (resultId, ResultFileName, ("true".equals (ResultFileExists) ? true : false), ResultFileId, Tags, NumberOfUsers, TestStartDateUtc);
													fileV.addElement (file);
												}
											
											}
										}
									
									}
								}
							}
						}
					}
				}
			}
		}

		// -----------------------------------------------------
		ApicaLoadTestPortalFileWithProjectSupport[] fileA = fileV.toArray (new ApicaLoadTestPortalFileWithProjectSupport[0]);
		// -----------------------------------------------------
		return(fileA);
	}
	
	/// Returns a HashMap with the following HashMap <Projectname, HashMap <instanceName, files[]>>
	public HashMap <String, HashMap<String, ApicaLoadTestPortalFileWithProjectSupport[]>> getProjectCompleteDetails () throws IOException, JSONException {
		// Same reply and config handling as getFileListWithProjects, but results are grouped by
		// project name and then by instance name.
		ApicaLoadTestPortalApiConfig apiConfig = ApicaLoadTestPortalApiConfig.readFromFile();
		ApicaLoadTestPortalHttpCall http = new ApicaLoadTestPortalHttpCall(apiConfig);

		String path = "customers/projects";
		http.setExpectedHttpResponseCode(200);

		// Holds the current instance's results. A new Vector replaces it each time a TestResults
		// key is reached.
		Vector <ApicaLoadTestPortalFileWithProjectSupport> fileV = new Vector <ApicaLoadTestPortalFileWithProjectSupport> ();
		
		HashMap <String, HashMap<String, ApicaLoadTestPortalFileWithProjectSupport[]>> PIF = null;

		try
		{
			httpResult = http.execute(path);
		}
		catch (IOException e)
		{
			httpResult = http.getHttpResult();
			throw e;
		}
		finally
		{
			logVector = http.getLogVector();
		}

		// -----------------------------------------------------

		String strKey;
		String contentType;
		String contentString;
		String contentCharset;

		// -----------------------------------------------------

		contentType = httpResult.getContentType();

		if (contentType == null)
			throw (new IOException ("no HTTP/S response content-type received"));

		if (contentType.equalsIgnoreCase ("application/json") == false)
			throw (new IOException ("invalid HTTP/S response content-type received: '" + contentType + "'. Expected: 'application/json'"));

		// -----------------------------------------------------

		contentCharset = getResponseCharset (httpResult.getContentTypeParameter());

		contentString = httpResult.getContentString (contentCharset);

		if (contentString == null)
			throw (new IOException ("no HTTP/S response content received"));

		if (contentString.trim().length() == 0)
			throw (new IOException ("no HTTP/S response content received"));

		// -----------------------------------------------------
		JSONObject jsonObjectA = new JSONObject (contentString);
		JSONArray jsonArrayA;
		JSONObject jsonObjectB;
		JSONArray jsonArrayB;
		JSONObject jsonObjectC;
		JSONArray jsonArrayC;
		JSONObject jsonObjectD;

		// -----------------------------------------------------

		String projectId;
		String projectName;
		String instanceId;
		String instanceName;

		long resultId;
		String ResultFileName;
		String ResultFileExists;
		String ResultFileId;
		String NumberOfUsers;
		String TestStartDateUtc;
		String[] Tags;

		// instances is replaced by a new map at each project's TestInstances key, so every stored
		// project gets its own map. The initial map is never stored.
		HashMap <String, ApicaLoadTestPortalFileWithProjectSupport[]> instances = new HashMap <String, ApicaLoadTestPortalFileWithProjectSupport[]> ();
		PIF = new HashMap <String, HashMap <String, ApicaLoadTestPortalFileWithProjectSupport[]>> ();


		Iterator <?> itA = jsonObjectA.keys();
		while (itA.hasNext() == true)
		{
			strKey = (String) itA.next();
			if (strKey.compareTo ("Projects") == 0)
			{
				jsonArrayA = jsonObjectA.getJSONArray (strKey);

				for (int i = 0; i < jsonArrayA.length(); i++)
				{
					jsonObjectB = jsonArrayA.getJSONObject (i);
					Iterator <?> itB = jsonObjectB.keys();

					projectId = null;
					projectName = null;
					boolean useITB = false;

					while (itB.hasNext() == true) {
						strKey = (String) itB.next();
						if (strKey.compareTo ("Id") == 0)
							projectId = jsonObjectB.get (strKey).toString();

						if (strKey.compareTo ("Name") == 0)
							projectName = jsonObjectB.get (strKey).toString();

						// The project is stored only once Id and Name are known and useITB is set.
						// This check covers keys visited after TestInstances; the TestInstances
						// block stores the map itself when both are already known. It stores the
						// instances map built for this project, keyed by project name, so a later
						// project with the same name replaces the earlier entry.
						if (projectId != null && projectName != null && useITB) {
							PIF.put(projectName, instances);
						}

						if (strKey.compareTo ("TestInstances") == 0) {
							useITB = true;
							instances = new HashMap <String, ApicaLoadTestPortalFileWithProjectSupport[]> ();
							// Example: {"Id":1,"Name":"P","TestInstances":[...]} with Id and Name
							// visited first stores P here. If Name is visited after TestInstances,
							// the check above stores P when that key arrives. A project without
							// TestInstances is never stored.
							if (projectId != null && projectName != null)
								PIF.put(projectName, instances);
							
							jsonArrayB = jsonObjectB.getJSONArray (strKey);
							for (int j = 0; j < jsonArrayB.length(); j++)
							{
								jsonObjectC = jsonArrayB.getJSONObject (j);
								Iterator <?> itC = jsonObjectC.keys();

								instanceId = null;
								instanceName = null;
								boolean useITC = false;

								while (itC.hasNext() == true) {
									strKey = (String) itC.next();
									if (strKey.compareTo ("Id") == 0)
										instanceId = jsonObjectC.get (strKey).toString();

									if (strKey.compareTo ("Name") == 0)
										instanceName = jsonObjectC.get (strKey).toString();

									// Instances follow the same pattern as projects. This put
									// covers keys visited after TestResults, once useITC is set
									// and both Id and Name are known; the TestResults block
									// stores the entry itself when both are already known. The
									// entry is keyed by
									// instance name, so equal names within a project overwrite
									// each other.
									if (instanceId != null && instanceName != null && useITC) {
										ApicaLoadTestPortalFileWithProjectSupport[] instanceArray = fileV.toArray (new ApicaLoadTestPortalFileWithProjectSupport[0]);
										instances.put(instanceName, instanceArray);
									}							
									
									if (strKey.compareTo ("TestResults") == 0) {
										useITC = true;
										// A new Vector per TestResults key, so an instance's array
										// holds only its own results. The value stored in the map
										// is an array produced by toArray, not the Vector itself.
										fileV = new Vector <ApicaLoadTestPortalFileWithProjectSupport> ();
										jsonArrayC = jsonObjectC.getJSONArray (strKey);
										
										for (int k = 0; k < jsonArrayC.length(); k++)
										{

											resultId = -1;

											ResultFileName = null;
											ResultFileExists = null;
											ResultFileId = null;
											NumberOfUsers = null;
											TestStartDateUtc = null;
											Tags = null;


											jsonObjectD = jsonArrayC.getJSONObject (k);
											Iterator <?> itD = jsonObjectD.keys();

											while (itD.hasNext() == true) {
												strKey = (String) itD.next();
												if (strKey.compareTo ("Id") == 0)
													resultId = jsonObjectD.getLong (strKey);

												if (strKey.compareTo ("ResultFileName") == 0)
													ResultFileName = jsonObjectD.get (strKey).toString();

												if (strKey.compareTo ("ResultFileExists") == 0)
													ResultFileExists= jsonObjectD.get (strKey).toString();

												if (strKey.compareTo ("ResultFileId") == 0)
													ResultFileId = jsonObjectD.get (strKey).toString();

												if (strKey.compareTo ("NumberOfUsers") == 0)
													NumberOfUsers= jsonObjectD.get (strKey).toString();

												if (strKey.compareTo ("TestStartDateUtc") == 0)
													TestStartDateUtc= jsonObjectD.get (strKey).toString();

												if (strKey.compareTo ("Tags") == 0) {
													Vector <String> tagTemp = new Vector <String> ();
													JSONArray jsonArrayD = jsonObjectD.getJSONArray (strKey);
													for (int l = 0 ; l < jsonArrayD.length() ; l++) {
														tagTemp.addElement (jsonArrayD.getString (l));
													}
													Tags = tagTemp.toArray (new String [0]);
												}

												if (itD.hasNext() == false && resultId != -1 && ResultFileExists != null && Tags != null && ResultFileId != null && NumberOfUsers != null && ResultFileName != null && Tags != null && TestStartDateUtc != null) {
													ApicaLoadTestPortalFileWithProjectSupport file = new ApicaLoadTestPortalFileWithProjectSupport (resultId, ResultFileName, ("true".equals (ResultFileExists) ? true : false), ResultFileId, Tags, NumberOfUsers, TestStartDateUtc);
													fileV.addElement (file);
												}

											}
										}
										// Example: an instance
										// {"Id":5,"Name":"I1","TestResults":[r1,r2]} with both
										// results complete ends up as P -> {I1 -> [r1, r2]}. An
										// instance without an Id or Name key is read but never
										// stored.
										if (instanceId != null && instanceName != null)
											instances.put(instanceName, fileV.toArray (new ApicaLoadTestPortalFileWithProjectSupport[0]));

									}
								}
							}
						}
					}
				}
			}
		}
		// An empty map when the reply has no 'Projects' array, or no project with Id, Name and
		// TestInstances.
		return(PIF);
	}
	
	// List all Projects (flat list)
	public String[] getAllProjects () throws IOException, JSONException {
		// Returns every project's Name in array order, also from a config read by readFromFile.
		// Names are not deduplicated, and a project without a Name key contributes nothing.
		ApicaLoadTestPortalApiConfig apiConfig = ApicaLoadTestPortalApiConfig.readFromFile();
		ApicaLoadTestPortalHttpCall http = new ApicaLoadTestPortalHttpCall(apiConfig);

		String path = "customers/projects";
		http.setExpectedHttpResponseCode(200);

		Vector <String> projects = new Vector <String> ();

		try
		{
			httpResult = http.execute(path);
		}
		catch (IOException e)
		{
			httpResult = http.getHttpResult();
			throw e;
		}
		finally
		{
			logVector = http.getLogVector();
		}
		
		// -----------------------------------------------------

		String strKey;
		String contentType;
		String contentString;
		String contentCharset;

		// -----------------------------------------------------

		contentType = httpResult.getContentType();

		if (contentType == null)
			throw (new IOException ("no HTTP/S response content-type received"));

		if (contentType.equalsIgnoreCase ("application/json") == false)
			throw (new IOException ("invalid HTTP/S response content-type received: '" + contentType + "'. Expected: 'application/json'"));

		// -----------------------------------------------------

		contentCharset = getResponseCharset (httpResult.getContentTypeParameter());

		contentString = httpResult.getContentString (contentCharset);

		if (contentString == null)
			throw (new IOException ("no HTTP/S response content received"));

		if (contentString.trim().length() == 0)
			throw (new IOException ("no HTTP/S response content received"));

		// -----------------------------------------------------
		JSONObject jsonObjectA = new JSONObject (contentString);
		JSONArray jsonArrayA;
		JSONObject jsonObjectB;

		// -----------------------------------------------------

		String projectId;
		String projectName;

		Iterator <?> itA = jsonObjectA.keys();
		while (itA.hasNext() == true)
		{
			strKey = (String) itA.next();
			if (strKey.compareTo ("Projects") == 0)
			{
				jsonArrayA = jsonObjectA.getJSONArray (strKey);

				for (int i = 0; i < jsonArrayA.length(); i++)
				{
					jsonObjectB = jsonArrayA.getJSONObject (i);
					Iterator <?> itB = jsonObjectB.keys();
	
					projectId = null;
					projectName = null;
					boolean getInstances = false;
	
					while (itB.hasNext() == true) {
						strKey = (String) itB.next();
						if (strKey.compareTo ("Id") == 0)
							projectId = jsonObjectB.get (strKey).toString();
	
						// The name is added whether or not the project has TestInstances, and
						// whatever order its keys come in.
						if (strKey.compareTo ("Name") == 0)
							projects.addElement (jsonObjectB.get (strKey).toString());
	
						if (strKey.compareTo ("TestInstances") == 0) {
							getInstances = true;
						}
					}
				}
			}
		}

		// -----------------------------------------------------
		String[] projs = projects.toArray (new String[0]);
		// -----------------------------------------------------
		return(projs);
	}

	// Returns all instancenames from one (specified) project
	public String[] getAllProjectInstances (String project) throws IOException, JSONException {
		// Returns the instance names of the project whose Name equals project exactly, compared
		// case-sensitively. An unknown name gives an empty array.
		ApicaLoadTestPortalApiConfig apiConfig = ApicaLoadTestPortalApiConfig.readFromFile();
		ApicaLoadTestPortalHttpCall http = new ApicaLoadTestPortalHttpCall(apiConfig);

		String path = "customers/projects";
		http.setExpectedHttpResponseCode(200);

		// instances is the answer: it starts empty and is pointed at a project's name list when
		// that project matches. theseInstances is the list being filled for the current project.
		Vector <String> instances = new Vector <String> ();
		Vector <String> theseInstances = new Vector <String> ();
		String theseInstance = null;

		try
		{
			httpResult = http.execute(path);
		}
		catch (IOException e)
		{
			httpResult = http.getHttpResult();
			throw e;
		}
		finally
		{
			logVector = http.getLogVector();
		}
		
		// -----------------------------------------------------

		String strKey;
		String contentType;
		String contentString;
		String contentCharset;

		// -----------------------------------------------------

		contentType = httpResult.getContentType();

		if (contentType == null)
			throw (new IOException ("no HTTP/S response content-type received"));

		if (contentType.equalsIgnoreCase ("application/json") == false)
			throw (new IOException ("invalid HTTP/S response content-type received: '" + contentType + "'. Expected: 'application/json'"));

		// -----------------------------------------------------

		contentCharset = getResponseCharset (httpResult.getContentTypeParameter());

		contentString = httpResult.getContentString (contentCharset);

		if (contentString == null)
			throw (new IOException ("no HTTP/S response content received"));

		if (contentString.trim().length() == 0)
			throw (new IOException ("no HTTP/S response content received"));

		// -----------------------------------------------------
		JSONObject jsonObjectA = new JSONObject (contentString);
		JSONArray jsonArrayA;
		JSONObject jsonObjectB;
		JSONArray jsonArrayB;

		// -----------------------------------------------------

		String projectId;
		String projectName;
		String instanceId;

		Iterator <?> itA = jsonObjectA.keys();
		while (itA.hasNext() == true)
		{
			strKey = (String) itA.next();
			if (strKey.compareTo ("Projects") == 0)
			{
				jsonArrayA = jsonObjectA.getJSONArray (strKey);

				for (int i = 0; i < jsonArrayA.length(); i++)
				{
					jsonObjectB = jsonArrayA.getJSONObject (i);
					Iterator <?> itB = jsonObjectB.keys();
	
					projectId = null;
					projectName = null;
					boolean getInstances = false;
	
					while (itB.hasNext() == true) {
						strKey = (String) itB.next();
						if (strKey.compareTo ("Id") == 0)
							projectId = jsonObjectB.get (strKey).toString();
						
						if (strKey.compareTo ("Name") == 0)
							projectName = jsonObjectB.get (strKey).toString();
	
						// Covers a Name key that arrives after TestInstances. If several projects
						// share the name, the last one processed wins, because each match
						// reassigns instances.
						if (projectName != null && getInstances && project.equals(projectName)) {
							instances = theseInstances;
						}
	
						if (strKey.compareTo ("TestInstances") == 0) {
							getInstances = true;
							// A new list per project, so names from earlier projects are not
							// carried over. A null project makes project.equals throw
							// NullPointerException once a named project with instances is reached.
							theseInstances = new Vector <String> ();
							if (projectName != null && project.equals(projectName))
								instances = theseInstances;
							jsonArrayB = jsonObjectB.getJSONArray (strKey);
							for (int j = 0; j < jsonArrayB.length(); j++) {
								JSONObject jsonObjectC = jsonArrayB.getJSONObject (j);
								Iterator <?> itC = jsonObjectC.keys();
	
								instanceId = null;
	
								while (itC.hasNext() == true) {
									strKey = (String) itC.next();
									if (strKey.compareTo ("Id") == 0)
										instanceId = jsonObjectC.get (strKey).toString();
									
									// Each instance object with a Name key adds one entry.
									// Duplicates are kept, and the list follows array order.
									if (strKey.compareTo ("Name") == 0)
										theseInstances.addElement (jsonObjectC.get (strKey).toString());
								}
							}
						}
					}
				}
			}
		}

		// -----------------------------------------------------
		String[] tempVar = instances.toArray (new String[0]);
		// -----------------------------------------------------
		return(tempVar);
	}
	
	/**
	 * Uploads a result file into a named project and test instance. Unlike uploadFile, it sends no
	 * description or groups, posts to 'selfserviceresults' and declares throws Exception. The
	 * fields, the 201 status and the rule for reading the reply work as in uploadFile.
	 */
	public void uploadFilePrxres (String fileName, byte[] rawData, String[] fileTags, String testResultTestName, String testResultProjectName) throws Exception {
		logVector = null;
		httpResult = null;

		// -----------------------------------------------------

		String base64EncodedFileData = Base64Encoder.encode (rawData);

		// -----------------------------------------------------
		
		StringBuilder ss = new StringBuilder ("{ \"Base64EncodedContents\": \"" + base64EncodedFileData +"\"," +
		      												"\t\t\t\t\t\t\t\t\t\t\t \"ProjectName\": " + JSONObject.quote (String.valueOf (testResultProjectName)) + "," +
		      												"\t\t\t\t\t\t\t\t\t\t\t \"FileName\": " + JSONObject.quote (String.valueOf (fileName)) + "," +
		      												"\t\t\t\t\t\t\t\t\t\t\t \"TestInstanceName\": " + JSONObject.quote (String.valueOf (testResultTestName))); 

		// -----------------------------------------------------
		
		if (fileTags != null)
		{
			// Tags are appended as in uploadFile. The tab characters in the prefix are only
			// whitespace between members, which JSON allows. A null project, instance or file name
			// is sent as the string "null" through String.valueOf.
			ss.append (", \"FileTags\" : [");

			for (int i = 0; i < fileTags.length; i++)
			{
				if (i > 0)
					ss.append (", ");
				
				ss.append (JSONObject.quote (String.valueOf (fileTags[i])));
			}
			
			ss.append ("]");
		}

		// -----------------------------------------------------

		ss.append (" }");
		// Encoded as UTF-8 to go with the application/json content type set on the request.
		byte[] jsonInput = ss.toString().getBytes ("UTF-8");
		
		// -----------------------------------------------------
		
		ApicaLoadTestPortalHttpCall http = new ApicaLoadTestPortalHttpCall(apiConfig);

		String path = "selfserviceresults";
		http.setHttpRequestMethod ("POST");
		http.setHttpRequestContent (jsonInput, "application/json");
		http.setExpectedHttpResponseCode (201);
		
		// -----------------------------------------------------

		try
		{
			httpResult = http.execute(path);
		}
		catch (IOException e)
		{
			httpResult = http.getHttpResult();
			throw e;
		}
		finally
		{
			logVector = http.getLogVector();
		}
		
		// -----------------------------------------------------
		
		String strKey;
		String strVal;
		String contentType;
		String contentString;
		String contentCharset;

		// -----------------------------------------------------

		JSONObject jsonObjectA;
		boolean receivedExceptionFromLtp;

		// -----------------------------------------------------

		contentType = httpResult.getContentType();

		if (contentType == null)
			throw (new IOException ("no HTTP/S response content-type received"));

		if (contentType.equalsIgnoreCase ("application/json") == false)
			throw (new IOException ("invalid HTTP/S response content-type received: '" + contentType + "'. Expected: 'application/json'"));

		// -----------------------------------------------------

		contentCharset = getResponseCharset (httpResult.getContentTypeParameter());

		contentString = httpResult.getContentString (contentCharset);

		if (contentString == null)
			throw (new IOException ("no HTTP/S response content received"));

		if (contentString.trim().length() == 0)
			throw (new IOException ("no HTTP/S response content received"));

		// -----------------------------------------------------

		jsonObjectA = new JSONObject (contentString);
		Iterator <?> itA = jsonObjectA.keys(); 
		// As in uploadFile, only an empty 'exception' value means success. Anything else throws
		// with either that value or the whole body.
		receivedExceptionFromLtp = false;

		while (itA.hasNext() == true)
		{
			strKey = (String) itA.next();

			if (strKey.compareTo ("exception") == 0)
			{
				strVal = jsonObjectA.getString (strKey);
				
				if (strVal.compareTo ("") == 0)
					receivedExceptionFromLtp = true;
				else
					throw (new IOException ("file upload failed: LTP exception = " + strVal));
			}
		}
		
		// -----------------------------------------------------
			
		if (receivedExceptionFromLtp == false)
			throw (new IOException ("file upload failed: JSON response = " + contentString));
	}
}
