/*
 * Built-in function library and shared interpreter state for a line-based script language.
 * SolveFunction receives a function name, argument strings that are already evaluated, a scope
 * name and the Interpreter, and sends the call to a predefined helper or to a registered
 * FunctionStatement. All values travel as strings: helpers strip one pair of surrounding double
 * quotes from their arguments, wrap string results in quotes again, and return numbers and
 * booleans bare. Failures go to interpreter.addError with the 0-based interpreter.lineNumber plus
 * one. Helpers that yield several values fill lastSplitFunParts and return the marker
 * SplitFunPartsDone. HTTP, cookie and counter helpers read and change the request and response
 * held by interpreter.scriptContext.
 */
package syteto.prxbasic;

import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Cookie;
import syteto.utils.HttpLoadTest;
import syteto.utils.HttpRequestHeader;
import syteto.utils.NtlmConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Each call made through one instance reads and changes the same public collections of variables,
 * loops, labels, functions and split results. reset is the only method that returns them to their
 * initial contents. No locking is done beyond what Hashtable provides.
 */
public class PrxUtilities {


    /**
     * Cleared by reset. No method in this class pushes to it or pops from it.
     */
    public Stack<String> loopStack = new Stack<String>();
    /**
     * Holds main-scope variables by name. Array elements share this map under keys of the form
     * name(...), which is why getArrayLength and hasArrayVariable count keys that start with the
     * name followed by '('. Because it is a Hashtable, it rejects null keys and null values.
     */
    public Hashtable<String, String> variables = new Hashtable<String, String>();
    /**
     * Holds active for loops. getForLoop and removeForLoop both search it by the loop variable
     * name, and the first entry whose name matches wins.
     */
    public ArrayList<ForStatement> forloops = new ArrayList<ForStatement>();
    public ArrayList<DoWhileStatement> doWhileloops = new ArrayList<DoWhileStatement>();
    /**
     * Maps label names to integer positions. reset clears it.
     */
    public HashMap<String, Integer> labels = new HashMap<String, Integer>();
    /**
     * Holds script-defined functions by name. SolveFunction falls back to this map for any name
     * that has no case of its own. getArrayLength and hasArrayVariable also look up any scope
     * other than main here, to reach that function's funVariables.
     */
    public HashMap<String, FunctionStatement> userDefinedFunctions = new HashMap<String, FunctionStatement>();
    /**
     * Holds the result list of the last multi-value helper (strSplit, strMatchRegExList,
     * readFileToArray). Those helpers return SplitFunPartsDone so the caller knows to read the
     * values from here. strSplit and the regex list store quoted items, while readFileToArray
     * stores raw lines. reset sets this field to null, not to an empty list.
     */
    public ArrayList<String> lastSplitFunParts = new ArrayList<String>();
    /**
     * Help text for each built-in, keyed by its call signature. Overloads such as random,
     * strSubString and generateGUID have one key per signature. The keys also seed the functions
     * list, so a new built-in needs an entry here as well as a case in SolveFunction.
     */
    public HashMap<String, String> predefinedMethods = new HashMap<String, String>() {
        {
            put("abort(String)", "Stops the execution of a inline script.");
            put("sin(number)", "Calculates the trigonometric sine of an angle.");
            put("cos(number)", "Calculates the trigonometric cosine of an angle");
            put("tan(number)", "Calculates the trigonometric tangent of an angle.");
            put("sqr(number)", "Calsulates correctly rounded positive square root of a  value (r).");
            put("abs(number)", "Returns the absolute value of argument.");
            put("random()", "Pseudorandomly (approximately)  chosen positive integer value is returned .");
            put("random(number)", "Pseudorandomly (approximately)  chosen value from zero to the number specified is generated.");
            put("random(number,number)", "Pseudorandomly (approximately)  chosen value from within the range of both numbers is generated.");
            put("dtype(value)", "This method is used to find the data type of the value.");
            put("arrLen(arrayVariableName)", "Calculates the length of the array.Make sure the argument is array without brackets.");

            put("sleep(milliseconds)", "Suspends the execution for the specified number of milliseconds.");
            put("writeToFile(fileName,value)", "Append/Create file and write(data) at the end.");
            put("readFileToArray(fileName)", "Read file data into the array of string.");
			put("readFileToString(fileName)", "Read file data into the single string.");

            put("strLen(stringVariable)", "Returns the length of this string.");
            put("strCharAt(stringVariable,index)", "Returns the char at the specified index.");
            put("strCompare(String,String)", "Compares two strings lexicographically.");
            put("strCompareIgnoreCase(String,String)", "Compares two strings lexicographically, ignoring case differences.");
            put("strIndexOf(stringVariable,String)", "Returns the index within this string of the first occurrence of the specified substring.");
            put("strLastIndexOf(stringVariable,String)", "Returns the index within this string of the last occurrence of the specified substring.");
            put("strMatchRegEx(stringVariable,regex)", "Tells whether or not this string matches the given regular expression.");
            put("strMatchRegExList(stringVariable,regex)", "Return the list of type string having all matches with the given regular expression.");
            put("strReplace(stringVariable,oldStr,newStr)", "Replaces all parts of this string that matches the param1str with param2str.");
            put("strReplaceRegEx(stringVariable,regex,newStr)", "Replaces each substring that matches the given regular expression with the given replacement.");
            put("strSplit(stringVariable,regex)", "Splits this string around matches of the given regular expression/substring.");
            put("strToLower(stringVariable)", "Converts all of the characters in this String to lower case.");
            put("strToUpper(stringVariable)", "Converts all of the characters in this String to upper case.");
            put("strTrim(stringVariable)", "Omit leading and trailing whitespace.");
            put("strSubString(stringVariable,int_from,int_to)", "Returns substring beginning at the specified index till 2nd specified index.");
            put("strSubString(stringVariable,int_from)", "Returns substring beginning at the specified index till the end.");

            put("dateCopy(variable,FormatString*)", "Initializes variable form String containing date data.");
            put("dateAddYear(dateVariable,number)", "Method is called when we need to add or subtract Years to a Date type variable.");
            put("dateAddMonth(dateVariable,number)", "Method is called when we need to add or subtract Months to a Date type variable.");
            put("dateAddDay(dateVariable,number)", "Method is called when we need to add or subtract Days to a Date type variable.");
            put("dateAddHour(dateVariable,number)", "Method is called when we need to add or subtract Hours to a Date type variable.");
            put("dateAddMinute(dateVariable,number)", "Method is called when we need to add or subtract Minutes to a Date type variable");
            put("dateAddSecond(dateVariable,number)", "Method is called when we need to add or subtract Seconds to a Date type variable.");
            put("dateFormat(dateVariable,FormatString)", " Formats a date,etc: Wed, December 03 2014 or Wednesday, Dec 03, 2014 12:00:00 AM .");

            put("jsonGetData(jsonString,String)", "Called when we need a child value from JSON object.\"parent.child.array.4.value\"");
            put("jsonArraySize(jsonString,String)", "Returns size of JSON array object.\"parent.child.subchild.array\"");
            put("xmlGetData(xmlString,String)", "Returns value of child inside XML object etc:'parent.child.array.4.value'.");
            put("xmlArraySize(xmlString,String)", "Returns size of  XML array object.etc : parent.child.array");

            put("isUrlCallPassed()", "Its a flag that marks if the URL call has passed or failed.");
            put("getCookieValue(cookieName)", "This method is used to get the Cookie value.");
            put("setCookieValue(cookieName,ValueString)", "This is used to add the Cookie to the request Header.Or edit the value of the cookie.");
            put("displayCookieList()", "With this method list of all collected cookies will be written.");
            put("displayCookie(cookieName)", "With this method specified cookie will be written.");
            put("removeCookie(cookieName)", "Method used to remove the Cookie from the request Header.");

            put("getHTTPRequestHeaderField(fieldName)", "This method is used to get the value  of HTTP Request Header Field.");
            put("setHTTPRequestHeaderField(fieldName,newValue)", "This method is used to set the value  of HTTP Request Header Field.");
            put("getHTTPRequestContent()", "This method is used to get the contents of the HTTP Request.");
            put("setHTTPRequestContent(String)", "This method is used to set the contents of the HTTP Request.");
            put("getHTTPRequestContentType()", "This method is used to get the type of HTTP Request Content.");
            put("setHTTPRequestContentFromFile(fileName)", "This method is used to set the contents of the HTTP Request from the specific file..");
            put("getHTTPRequestTargetHost()", "Returns the hostname of the (target) web server.");
            put("getHTTPRequestTargetPath()", "Returns the request path inclusive all CGI parameters, extracted from the first HTTP header line.");
            put("getHTTPRequestTargetPort()", "Returns the TCP/IP port number of the (target) web server.");
            put("getHTTPRequestURL()", "Returns a copy (clone) of the unparsed request-url.");

            put("getHTTPResponseHeaderField(headerFieldName)", "This method is used to get the value  of HTTP Response Header Field.");
            put("getHTTPResponseContent()", "This method is used to get the contents of the HTTP Response.");
            put("getHTTPResponseContentType()", "This method is used to get the type of HTTP Response Content.");
            put("getHTTPResponseCode()", "This method is used to get  HTTP Response Code.");


            put("generateGUID()", "Method that returns Globally Unique Identifier on each execution");
            put("generateGUID(format)", "Method that returns Globally Unique Identifier in the format specified on each execution");
            put("changeNTLMAuth(domain,username,password)", "Method to create/change NTLM authentication data of a Microsoft Windows account");
            put("generateSHA1(String)", "Method to generate 160-bit (20-byte) hash value using Secure Hash Algorithm - 1.");
            put("generateMD5(String)", "Method to generate 128-bit (16-byte) hash value using MD5 message-digest algorithm.");
            put("base64Encode(String)", "Convert Normal Text to Base 64 Text.");
            put("base64Decode(String)", "Convert Base 64 Text to Normal Text.");
            put("urlEncode(String)", "Convert Unexcaped Text to Escaped Text.");
            put("urlDecode(String)", "Convert Escaped Text to Unexcaped Text.");
            put("htmlEncode(String)", "Convert HTML Text to HTML-encoded Text.");
            put("htmlDecode(String)", "Convert HTML-encoded Text to HTML Text.");
            put("doGC()", "Runs the garbage collector.");
            put("getTotalPhysicalMemory()", "Returns the total amount of physical memory.");
            put("getFreePhysicalMemory()", "Returns the amount of free physical memory.");
            put("getUsedPhysicalMemory()", "Returns the amount of used physical memory.");
            put("getTotalVMMemory()", "Returns the total amount of memory  in the Java virtual machine");
            put("getFreeVMMemory()", "Returns the amount of free memory in the Java virtual machine");
            put("getUsedVMMemory()", "Returns the amount of used memory in the Java virtual machine");
            put("getCPUUsage()", "This method will get percentage of load on the CPU of the target machine.");
            put("getUserNumber()", "Get the actual number of the simulated user,-1 if no such data is available");
            put("getLoopNumber()", "Get the actual loop number of the simulated user,-1 if no such data is available");
            put("getThreadStep()", "Get index of an URL call, within a loop or -1");
            put("toNumeric(String)", "Converts from String to numeric (Integer/Double)");


        }
    };
    /**
     * Bare built-in names, each cut from a predefinedMethods key at its '('. Field initialisers
     * run in declaration order, so predefinedMethods must stay declared above this field, or the
     * loop would meet null. An overloaded name appears once per signature, for example random
     * three times. The order follows HashMap iteration, not the order of the puts.
     */
    public ArrayList<String> functions = new ArrayList<String>() {
        {
            for (Map.Entry<String, String> entry : predefinedMethods.entrySet()) {
                String method = entry.getKey();
                if (method.contains("(")) {
                    add(method.substring(0, method.indexOf("(")));
                } else {
                    add(method);
                }
            }
        }
    };
    /**
     * Set by traceOn, cleared by traceOff and reset, and reported by displayTraceInfo.
     */
    boolean trace = false;

    /**
     * Dispatches on the exact, case-sensitive name. Each case first compares the argument count
     * with the signature and reports a mismatch through wrongArgumentError. abort and strSubString
     * then return an empty result. A name with no case goes to SolveUserDefinedFunction, so a
     * script function that shares a built-in's name is never reached. The scope argument is used
     * only by arrLen.
     */
    public String SolveFunction(String functionName, String[] args,String scope,Interpreter interpreter) {
        switch (functionName) {
            case "abort": {
                if (args.length != 1) {
                    wrongArgumentError(functionName,interpreter);
                    return "";
                }
                return abortEcecution(interpreter,args[0]);
            }
            case "sin": {
                if (args.length != 1) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getSin(interpreter,args[0]);
            }
            case "cos": {
                if (args.length != 1) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getCos(interpreter,args[0]);
            }
            case "tan": {
                if (args.length != 1) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getTan(interpreter,args[0]);
            }
            case "dtype": {
                if (args.length != 1) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getDataType(args[0]);
            }
            case "sqr": {
                if (args.length != 1) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getSqrt(interpreter,args[0]);
            }
            case "abs": {
                if (args.length != 1) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getAbsolute(interpreter,args[0]);
            }
           // The argument count picks the overload. With none, any int is returned. With one
           // argument n, the result lies in 1..n. With two arguments a and b, the result lies in
           // a..b inclusive.
           case "random": {
                if (args.length > 2) {
                    wrongArgumentError(functionName,interpreter);
                }
                if (args.length == 0) {
                    return getRandom(interpreter);
                }
                if (args.length == 1) {
                    return getRandom(interpreter,args[0]);
                }
               return getRandom(interpreter,args[0],args[1]);
            }
            case "arrLen": {
                if (args.length != 1) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getArrayLength(interpreter,args[0],scope);
            }
            case "strLen": {
                if (args.length != 1) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getStringLength(interpreter,args[0]);
            }
            case "writeToFile": {
                if (args.length != 2) {
                    wrongArgumentError(functionName,interpreter);
                }
                return writeToFile(interpreter,args[0], args[1]);
            }
			case "readFileToArray": {
                if (args.length != 1) {
                    wrongArgumentError(functionName,interpreter);
                }
                return readFromFileArray(interpreter, args[0]);
            }
            case "readFileToString": {
                if (args.length != 1) {
                    wrongArgumentError(functionName,interpreter);
                }
                return readFromFileString(interpreter, args[0]);
            }
            case "strCharAt": {
                if (args.length != 2) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getCharAt(interpreter,args[0], args[1]);
            }
            case "strCompare": {
                if (args.length != 2) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getStrCompare(interpreter,args[0], args[1]);
            }
            case "strCompareIgnoreCase": {
                if (args.length != 2) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getStrCompareIgnoreCase(interpreter,args[0], args[1]);
            }
            case "strIndexOf": {
                if (args.length != 2) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getStrIndexOf(interpreter,args[0], args[1]);
            }
            case "strLastIndexOf": {
                if (args.length != 2) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getStrLastIndexOf(interpreter,args[0], args[1]);
            }
            case "strMatchRegEx": {
                if (args.length != 2) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getStrMatchRegex(interpreter,args[0], args[1]);
            }
            case "strMatchRegExList": {
                if (args.length != 2) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getStrMatchRegexList(interpreter,args[0], args[1]);
            }
            case "strReplace": {
                if (args.length != 3) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getStrReplace(interpreter,args[0], args[1],args[2]);
            }
            case "strReplaceRegEx": {
                if (args.length != 3) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getStrReplaceAll(interpreter,args[0], args[1],args[2]);
            }
            case "strSplit": {
                if (args.length != 2) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getStrSplit(interpreter,args[0],args[1]);
            }
            case "strToLower": {
                if (args.length != 1) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getStrToLower(interpreter,args[0]);
            }
            case "strToUpper": {
                if (args.length != 1) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getStrToUpper(interpreter,args[0]);
            }
            case "strTrim": {
                if (args.length != 1) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getStrTrim(interpreter,args[0]);
            }
            case "strSubString": {
                // Two arguments cut from a start position to the end of the string, and three
                // arguments cut an inclusive range. Any other count returns an empty value right
                // after the error is reported.
                if (args.length <2 || args.length >3) {
                    wrongArgumentError(functionName,interpreter);
                    return "";
                }
                if (args.length==2) {
                    return getStrSubStr(interpreter,args[0], args[1]);
                }
                return getStrSubStr(interpreter,args[0], args[1],args[2]);
            }
            case "dateCopy": {
                if (args.length != 2) {
                    wrongArgumentError(functionName,interpreter);
                }
                return copyDateObject(interpreter,args[0],args[1]);
            }
            case "dateAddYear": {
                if (args.length != 2) {
                    wrongArgumentError(functionName,interpreter);
                }
                return addDateYear(interpreter,args[0],args[1]);
            }
            case "dateAddMonth": {
                if (args.length != 2) {
                    wrongArgumentError(functionName,interpreter);
                }
                return addDateMonth(interpreter,args[0],args[1]);
            }
            case "dateAddDay": {
                if (args.length != 2) {
                    wrongArgumentError(functionName,interpreter);
                }
                return addDateDay(interpreter,args[0],args[1]);
            }
            case "dateAddHour": {
                if (args.length != 2) {
                    wrongArgumentError(functionName,interpreter);
                }
                return addDateHour(interpreter,args[0],args[1]);
            }
            case "dateAddMinute": {
                if (args.length != 2) {
                    wrongArgumentError(functionName,interpreter);
                }
                return addDateMinute(interpreter,args[0],args[1]);
            }
            case "dateAddSecond": {
                if (args.length != 2) {
                    wrongArgumentError(functionName,interpreter);
                }
                return addDateSecond(interpreter,args[0],args[1]);
            }
            case "dateFormat": {
                if (args.length != 2) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getDateFormated(interpreter,args[0],args[1]);
            }
            case "jsonGetData": {
                if (args.length != 2) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getJSONValue(interpreter,args[0],args[1]);
            }
            case "jsonArraySize": {
                if (args.length != 2) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getJSONArraySize(interpreter,args[0],args[1]);
            }
            case "xmlGetData": {
                if (args.length != 2) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getXMLGetData(interpreter,args[0],args[1]);
            }
            case "xmlArraySize": {
                if (args.length != 2) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getXMLArraySize(interpreter,args[0],args[1]);
            }
            case "isUrlCallPassed": {
                if (args.length != 0) {
                    wrongArgumentError(functionName,interpreter);
                }
                return IsUrlCallPassed(interpreter);
            }
            case "displayCookie": {
                if (args.length != 1) {
                    wrongArgumentError(functionName,interpreter);
                }
                return displayCookie(interpreter,args[0]);
            }
            case "displayCookieList": {
                if (args.length != 0) {
                    wrongArgumentError(functionName,interpreter);
                }
                return displayCookieList(interpreter);
            }
            case "getCookieValue": {
                if (args.length != 1) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getCookieValue(interpreter,args[0]);
            }
            case "setCookieValue": {
                if (args.length != 2) {
                    wrongArgumentError(functionName,interpreter);
                }
                return setCookieValue(interpreter,args[0], args[1]);
            }
            case "removeCookie": {
                if (args.length != 1) {
                    wrongArgumentError(functionName,interpreter);
                }
                return RemoveCookie(interpreter,args[0]);
            }
            case "getHTTPRequestHeaderField": {
                if (args.length != 1) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getHTTPRequestHeaderField(interpreter,args[0]);
            }
            case "setHTTPRequestHeaderField": {
                if (args.length != 2) {
                    wrongArgumentError(functionName,interpreter);
                }
                return setHTTPRequestHeaderField(interpreter,args[0],args[1]);
            }
            case "getHTTPRequestContent": {
                if (args.length != 0) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getHTTPRequestContent(interpreter);
            }
            case "setHTTPRequestContent": {
                if (args.length != 1) {
                    wrongArgumentError(functionName,interpreter);
                }
                return setHTTPRequestContent(interpreter,args[0]);
            }
            case "getHTTPRequestContentType": {
                if (args.length != 0) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getHTTPRequestContentType(interpreter);
            }
            case "setHTTPRequestContentFromFile": {
                if (args.length != 1) {
                    wrongArgumentError(functionName,interpreter);
                }
                return setHTTPRequestContentFromFile(interpreter,args[0]);
            }
            case "getHTTPRequestTargetHost": {
                if (args.length != 0) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getHTTPRequestTargetHost(interpreter);
            }
            case "getHTTPRequestTargetPath": {
                if (args.length != 0) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getHTTPRequestTargetPath(interpreter);
            }
            case "getHTTPRequestTargetPort": {
                if (args.length != 0) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getHTTPRequestTargetPort(interpreter);
            }
            case "getHTTPRequestURL": {
                if (args.length != 0) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getHTTPRequestURL(interpreter);
            }
            case "getHTTPResponseHeaderField": {
                if (args.length != 1) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getHTTPResponseHeaderField(interpreter,args[0]);
            }
            case "getHTTPResponseContentType": {
                if (args.length != 0) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getHTTPResponseContentType(interpreter);
            }
            case "getHTTPResponseContent": {
                if (args.length != 0) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getHTTPResponseContent(interpreter);
            }
            case "getHTTPResponseCode": {
                if (args.length != 0) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getHTTPResponseCode(interpreter);
            }
            case "sleep": {
                if (args.length != 1) {
                    wrongArgumentError(functionName,interpreter);
                }
                return sleepThread(interpreter,args[0]);
            }
            case "generateGUID": {
                if (args.length > 1) {
                    wrongArgumentError(functionName,interpreter);
                }
                if (args.length==0) {
                    return GenerateGUID(interpreter);
                }
                return GenerateGUID(interpreter,args[0]);
            }
            case "changeNTLMAuth": {
                if (args.length != 3) {
                    wrongArgumentError(functionName,interpreter);
                }
                return ChangeNTLMAuth(interpreter,args[0], args[1],args[2]);
            }
            case "generateSHA1": {
                if (args.length != 1) {
                    wrongArgumentError(functionName,interpreter);
                }
                return GenerateSHA1(interpreter,args[0]);
            }
                case "generateMD5": {
                if (args.length != 1) {
                    wrongArgumentError(functionName,interpreter);
                }
                return GenerateMD5(interpreter,args[0]);
            }
            case "base64Encode": {
                if (args.length != 1) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getBase64EncodedStr(interpreter,args[0]);
            }
            case "base64Decode": {
                if (args.length != 1) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getBase64DecodedStr(interpreter,args[0]);
            }
            case "urlEncode": {
                if (args.length != 1) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getURLEncodedStr(interpreter,args[0]);
            }
            case "urlDecode": {
                if (args.length != 1) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getURLDecodedStr(interpreter,args[0]);
            }
            case "htmlEncode": {
                if (args.length != 1) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getHTMLEncodedStr(interpreter,args[0]);
            }
            case "htmlDecode": {
                if (args.length != 1) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getHTMLDecodedStr(interpreter,args[0]);
            }
            case "getUserNumber": {
                if (args.length != 0) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getUserNumber(interpreter);
            }
            case "getLoopNumber": {
                if (args.length != 0) {
                    wrongArgumentError(functionName,interpreter);
                }
               return getLoopNumber(interpreter);
            }
            case "getThreadStep": {
                if (args.length != 0) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getThreadStep(interpreter);
            }
            case "doGC": {
                if (args.length != 0) {
                    wrongArgumentError(functionName,interpreter);
                }
                return  doGarbageCollection(interpreter);
            }
            case "getTotalPhysicalMemory": {
                if (args.length != 0) {
                    wrongArgumentError(functionName,interpreter);
                }
                return  getTotalPhysicalMemory(interpreter);
            }
            case "getFreePhysicalMemory": {
                if (args.length != 0) {
                    wrongArgumentError(functionName,interpreter);
                }
                return  getFreePhysicalMemory(interpreter);
            }
            case "getUsedPhysicalMemory": {
                if (args.length != 0) {
                    wrongArgumentError(functionName,interpreter);
                }
                return  getUsedPhysicalMemory(interpreter);
            }
            case "getTotalVMMemory": {
                if (args.length != 0) {
                    wrongArgumentError(functionName,interpreter);
                }
                return  getTotalVMMemory(interpreter);
            }
            case "getFreeVMMemory": {
                if (args.length != 0) {
                    wrongArgumentError(functionName,interpreter);
                }
                return  getFreeVMMemory(interpreter);
            }
            case "getUsedVMMemory": {
                if (args.length != 0) {
                    wrongArgumentError(functionName,interpreter);
                }
                return  getUsedVMMemory(interpreter);
            }
            case "toNumeric": {
                if (args.length != 1) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getNumericValue(interpreter, args[0]);
            }
            case "getCPUUsage": {
                if (args.length != 0) {
                    wrongArgumentError(functionName,interpreter);
                }
                return getCpuLoad(interpreter);
            }

            default:
                // Any name not matched above, including a misspelt built-in, is treated as a
                // user-defined function. An unknown name is then reported from inside
                // SolveUserDefinedFunction.
                return SolveUserDefinedFunction(functionName, args, interpreter);
        }

    }

    /**
     * The message quotes the current source line. lineNumber is a 0-based index into scriptLines,
     * hence the +1 in the line number shown to the user.
     */
    private void wrongArgumentError(String functionName, Interpreter interpreter) {
        interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", wrong number of arguments for function '" + functionName + "', at  '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
    }


    /**
     * Polls the system-wide CPU load from the com.sun.management bean, which reports a negative
     * value while no sample is ready yet. It tries up to 30 times, 80 ms apart (about 2.4 s),
     * before returning 0.0. A load of 0.237 becomes 23.7 and is rounded to 24%. If the bean is not
     * the com.sun.management type, the cast throws, the error is reported and the result is empty.
     */
    private String getCpuLoad(Interpreter interpreter) {
        try {
            OperatingSystemMXBean operatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();
            for (int i = 0; i < 30; i++) {
                double cpuLoad = ((com.sun.management.OperatingSystemMXBean) operatingSystemMXBean).getSystemCpuLoad() * 100;
                if (cpuLoad >= 0) {
                    return "" + Math.round(cpuLoad) + "%";
                }
                try {
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return "0.0";
        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * Removes quotes, then accepts the value only when getDataType classifies it as Integer or
     * Double, and returns it bare. So "42" becomes 42 and "3.5" becomes 3.5. Text such as "4a" is
     * reported and yields the quoted illegal marker instead.
     */
    private String getNumericValue(Interpreter interpreter, String param) {
        try {
            String value = removeStringQuotes(param);
            if (getDataType(value).equalsIgnoreCase("Integer")  || getDataType(value).equalsIgnoreCase("Double")) {
                return value;
            }
             interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + param +  " is not convertible, in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
             return "\"illegal\"";


        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + param + " is not convertible, in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * Runtime reports bytes. Dividing by 1024*1024 truncates to whole mebibytes, so 268,435,456
     * used bytes give 256M. Used memory is totalMemory minus freeMemory, which covers the heap the
     * JVM has reserved so far, not its maximum size.
     */
    private String getUsedVMMemory(Interpreter interpreter) {
        try {
            long mem1 = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            mem1 /=1024L*1024L;
            return mem1 + "M" ;
        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * Same unit handling as the used figure: free heap bytes truncated to whole mebibytes with an
     * M suffix.
     */
    private String getFreeVMMemory(Interpreter interpreter) {
        try {
            long mem1 = Runtime.getRuntime().freeMemory();
            mem1 /=1024L*1024L;
            return mem1 + "M" ;
        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * Reports the heap currently reserved by the JVM in whole mebibytes. This value can grow over
     * a run as the heap expands.
     */
    private String getTotalVMMemory(Interpreter interpreter) {
        try {
            long mem1 = Runtime.getRuntime().totalMemory();
            mem1 /=1024L*1024L;
            return mem1 + "M" ;
        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * The subtraction and division run in long arithmetic, and only then is the result widened to
     * double. So the text always ends in .0, as in 8192.0M, while the free and total variants
     * print 8192M. The cast to the com.sun.management bean fails on JVMs that lack it, and that
     * failure is reported.
     */
    private String getUsedPhysicalMemory(Interpreter interpreter) {
        try {
            com.sun.management.OperatingSystemMXBean operatingSystemMXBean = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
            double val = (operatingSystemMXBean.getTotalPhysicalMemorySize() - operatingSystemMXBean.getFreePhysicalMemorySize()) / 1024L/1024L;
           return val+ "M";
        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * Free physical memory from the com.sun.management bean, truncated to whole mebibytes, for
     * example 4096M.
     */
    private String getFreePhysicalMemory(Interpreter interpreter) {
        try {
            com.sun.management.OperatingSystemMXBean operatingSystemMXBean = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
            long val= operatingSystemMXBean.getFreePhysicalMemorySize() /1024L/1024L;
            return val+ "M" ;
        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * Total physical memory in whole mebibytes, formatted like the free figure.
     */
    private String getTotalPhysicalMemory(Interpreter interpreter) {
        try {
            com.sun.management.OperatingSystemMXBean operatingSystemMXBean = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
            long val= operatingSystemMXBean.getTotalPhysicalMemorySize() /1024L/1024L;
            return val+ "M" ;
        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * Runtime.gc only requests a collection, and the JVM may ignore it. The script always receives
     * an empty value.
     */
    private String doGarbageCollection(Interpreter interpreter) {
        try {
        Runtime.getRuntime().gc();
        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * Returns the step counter kept by the script context as plain digits. The counter values
     * themselves come from scriptContext, not from this class.
     */
    private String getThreadStep(Interpreter interpreter) {
        try {
            return "" + interpreter.scriptContext.getThreadStep();
        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * Unlike its neighbours, this helper has no try block, so an exception from the script context
     * propagates to SolveFunction's caller instead of being reported.
     */
    private String getLoopNumber(Interpreter interpreter) {
        return "" + interpreter.scriptContext.getLoopNr();
    }

    /**
     * Returns the simulated user number from the script context as text, with no quotes added.
     */
    private String getUserNumber(Interpreter interpreter) {

        try {
            return "" + interpreter.scriptContext.getUserNr();

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * Uses the commons-lang3 HTML 4 entity tables, so &lt;a&gt; becomes <a>. The result is
     * returned without surrounding quotes.
     */
    private String getHTMLDecodedStr(Interpreter interpreter, String param) {
        try {
            return StringEscapeUtils.unescapeHtml4(removeStringQuotes(param));

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * Escapes with the HTML 4 entity table, so <a & b> becomes &lt;a &amp; b&gt;. The result
     * carries no surrounding quotes.
     */
    private String getHTMLEncodedStr(Interpreter interpreter, String param) {
        try {
            return StringEscapeUtils.escapeHtml4(removeStringQuotes(param));

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * The one-argument URLEncoder.encode uses the platform default charset and form encoding, so
     * "a b&c" becomes a+b%26c. The result is returned unquoted.
     */
    private String getURLEncodedStr(Interpreter interpreter, String param) {
        try {
            return URLEncoder.encode(removeStringQuotes(param));

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * Reverses form encoding with the platform default charset, turning + back into a space and
     * %26 into &. A malformed escape such as %G1 throws, which is caught and reported.
     */
    private String getURLDecodedStr(Interpreter interpreter, String param) {
        try {
            return URLDecoder.decode(removeStringQuotes(param));

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * Delegates to Base64Encoder after removing quotes. The encoded text is returned without
     * quotes.
     */
    private String getBase64EncodedStr(Interpreter interpreter, String param) {
        try {
            return Base64Encoder.encode(removeStringQuotes(param));

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * Decodes the unquoted text through Base64Decoder.processString. Decoder exceptions are caught
     * and reported, and the result is then empty.
     */
    private String getBase64DecodedStr(Interpreter interpreter, String param) {
        try {
             String val = removeStringQuotes(param);
            return new Base64Decoder(val).processString();

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * Returns the instance to a clean state between runs. lastSplitFunParts becomes null rather
     * than empty, so a caller that reads it before the next multi-value helper receives null. The
     * functions list is rebuilt from predefinedMethods with the same rule as the field
     * initialiser, because those entries were cleared just before.
     */
    public void reset() {
        variables.clear();
        doWhileloops.clear();
        forloops.clear();
        loopStack.clear();
        labels.clear();
        lastSplitFunParts = null;
        trace = false;
        userDefinedFunctions.clear();
        functions.clear();
        functions = new ArrayList<String>() {
            {
                for (Map.Entry<String, String> entry : predefinedMethods.entrySet()) {
                    String method = entry.getKey();
                    if (method.contains("(")) {
                        add(method.substring(0, method.indexOf("(")));
                    } else {
                        add(method);
                    }
                }
            }
        };
    }


    /**
     * Hands the unquoted message to the script context and clears keepExecuting. The interpreter
     * stops once it next checks that flag, and the current call still returns normally with an
     * empty value.
     */
    private String abortEcecution(Interpreter interpreter, String param) {
        try {
            String abortMsg = removeStringQuotes(param);
            interpreter.scriptContext.setScriptAbort(abortMsg);
            interpreter.keepExecuting = false;

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }


    /**
     * The file path is the disk-files directory string with the name appended directly, so the
     * directory string must carry its own trailing separator. A missing file is created first,
     * because Files.write with APPEND alone fails on an absent file. The value is written as
     * received, including any quotes, and followed by the platform line separator.
     */
    private String writeToFile(Interpreter interpreter, String fileParam, String param) {
            try {
                String fileName = removeStringQuotes(fileParam);
                String workDir = interpreter.scriptContext.getDiskFilesDirectoryPath();
                File f = new File(workDir+fileName);
                if (!f.exists()) {
                    try {
                        f.createNewFile();
                    } catch (IOException ex) {
                        interpreter.addError("line : " + (interpreter.lineNumber + 1) + " file creation failed, " + ex.getMessage());
                    }
                }
                String newLine = System.getProperty("line.separator");
                String text = param + newLine;
                try {
                    // getBytes uses the platform default charset. Each call appends one line and
                    // never truncates earlier content.
                    Files.write( Paths.get(f.getPath()), text.getBytes(), StandardOpenOption.APPEND);
                }catch (IOException ex) {
                    interpreter.addError("line : " + (interpreter.lineNumber + 1) + " file write failed, " + ex.getMessage());
                }

            } catch (Exception ex) {
                interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
            }

        return "";
    }

       /**
        * Reads every line of the file into lastSplitFunParts without quoting them, and signals the
        * caller with SplitFunPartsDone. A name that contains any character from invalidFileName's
        * set is refused before the disk is touched. A missing file raises FileNotFoundException,
        * which is reported, and the result is empty.
        */
       private String readFromFileArray(Interpreter interpreter, String param) {
           ArrayList<String> lines = new ArrayList<>();
               String fileName = removeStringQuotes(param);
               try {
                   if (invalidFileName(fileName)) {
                       interpreter.addError("line : " + (interpreter.lineNumber + 1) +
                               ", wrong file name, at  '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
                       return "";
                   }
                   String workDir = interpreter.scriptContext.getDiskFilesDirectoryPath();
                   File f = new File(workDir+fileName);
                   FileInputStream fis = new FileInputStream(f);
                   BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                   String line ;
                   while ((line = reader.readLine()) != null) {
                       lines.add(line);
                       }
                   reader.close();
                   lastSplitFunParts = lines;
                   return "SplitFunPartsDone";

               } catch (Exception ex) {
                   interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
               }
               return "";
       }

        /**
         * Reads the whole file into one quoted string. Each line loses its own outer quotes, and
         * the lines are joined with no separator. For example, the lines "ab" and cd give "abcd".
         * An empty file gives "". Names are checked with invalidFileName first, as in
         * readFromFileArray.
         */
        private String readFromFileString(Interpreter interpreter, String param) {
                 String fileName = removeStringQuotes(param);
            try {
                StringBuilder lines = new StringBuilder();
                if (invalidFileName(fileName)) {
                    interpreter.addError("line : " + (interpreter.lineNumber + 1) +
                            ", wrong file name, at  '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
                    return "";
                }
                String workDir = interpreter.scriptContext.getDiskFilesDirectoryPath();
                File f = new File(workDir+fileName);
                FileInputStream fis = new FileInputStream(f);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                String line ;
                while ((line = reader.readLine()) != null) {
                    lines.append(removeStringQuotes(line));
                }
                reader.close();
                return addStringQuotes(lines.toString());

            } catch (Exception ex) {
                interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
            }
            return "";
        }

      /**
       * Returns true when the name contains any of ~ # @ * + % { } < > [ ] | " _ ^. Callers that
       * strip quotes first pass a quoted literal. The pattern does not include path separators or
       * dots.
       */
      private boolean invalidFileName(String param) {
        String SPECIAL_CHARS_REGEX = "[~#@*+%{}<>\\[\\]|\"_^]";
		Pattern pattern = Pattern.compile(SPECIAL_CHARS_REGEX);
		Matcher m = pattern.matcher(param);
        return (m.find());
    }

    /**
     * Positions are 1-based and inclusive at both ends. Both must lie in 1..length, and the start
     * must be strictly smaller than the end. For example, "abcdef" with 2 and 4 gives
     * substring(1,4), which is "bcd". A non-numeric position throws NumberFormatException, which
     * the catch reports.
     */
    private String getStrSubStr(Interpreter interpreter, String param1,String param2, String param3) {
        try {
                String strVal = removeStringQuotes(param1);
                String  param2Str = removeStringQuotes(param2);
                String  param3Str = removeStringQuotes(param3);
                int param2Val = Integer.valueOf(param2Str);
                int param3Val = Integer.valueOf(param3Str);

                if (param2Val <1 || param2Val > strVal.length()) {
                    interpreter.addError("line : " + (interpreter.lineNumber + 1) + " Parameter " + param2Val + " must be 1 to " + strVal.length());
                    return "\"illegal\"";
                }
                if (param3Val <1 || param3Val > strVal.length()) {
                    interpreter.addError("line : " + (interpreter.lineNumber + 1) + "  Parameter " + param3Val + " must be 1 to " + strVal.length());
                    return "\"illegal\"";
                }
            if (param2Val >= param3Val) {
                interpreter.addError("line : " + (interpreter.lineNumber + 1) + " Parameter " + param2Val + " cannot be greater then " + param3Val);
                return "\"illegal\"";
            }
                return addStringQuotes(strVal.substring(param2Val-1,param3Val));

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * The 1-based start must lie in 1..length, and the result runs to the end: "abcdef" with 3
     * gives "cdef". An empty string fails the range test for any start.
     */
    private String getStrSubStr(Interpreter interpreter, String param1,String param2) {
        try {
                String strVal = removeStringQuotes(param1);
                String  param2Str = removeStringQuotes(param2);
                int param2Val = Integer.valueOf(param2Str);

                if (param2Val <1 || param2Val > strVal.length()) {
                    interpreter.addError("line : " + (interpreter.lineNumber + 1) + " Parameter " + param2Val + " must be 1 to " + strVal.length());
                    return "\"illegal\"";
                }
                return addStringQuotes(strVal.substring(param2Val-1));

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * Wraps text in double quotes without escaping any quote already inside it, so
     * removeStringQuotes later strips only the outer pair.
     */
    private String addStringQuotes(String strVal) {
        return "\""+strVal+"\"";
    }

    /**
     * Trims leading and trailing characters up to U+0020 from the unquoted text, then requotes it,
     * so "  ab " gives "ab".
     */
    private String getStrTrim(Interpreter interpreter, String param) {
        try {

            return addStringQuotes(removeStringQuotes(param).trim());

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * toUpperCase and toLowerCase with no argument use the JVM default locale, so some letters map
     * differently under locales such as Turkish.
     */
    private String getStrToUpper(Interpreter interpreter, String param) {
        try {
            return addStringQuotes(removeStringQuotes(param).toUpperCase());

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    private String getStrToLower(Interpreter interpreter, String param) {
        try {
            return addStringQuotes(removeStringQuotes(param).toLowerCase());

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

       /**
        * Plain literal replacement of every occurrence, with no regular expressions involved. For
        * example, "a.b.c" with . and - gives "a-b-c". An empty search string inserts the
        * replacement between every character.
        */
       private String getStrReplace(Interpreter interpreter, String param1, String param2, String param3) {
        try {

            return addStringQuotes(removeStringQuotes(param1).replace(removeStringQuotes(param2),removeStringQuotes(param3)));

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }


    /**
     * The pattern is a Java regular expression, and the replacement follows Matcher rules, where
     * $1 names a group and a literal $ or backslash must be escaped. For example, "a1b22" with
     * [0-9]+ and # gives "a#b#". An invalid pattern throws PatternSyntaxException, which is
     * reported.
     */
    private String getStrReplaceAll(Interpreter interpreter, String param1, String param2, String param3) {
        try {
                String mainStr = removeStringQuotes(param1);
                String  param2Str = removeStringQuotes(param2);
                                    param2Str.replace("{", "\\{");
                                    param2Str.replace("}", "\\}");
        return addStringQuotes(mainStr.replaceAll(param2Str, removeStringQuotes(param3)));


        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * Strips exactly one pair of quotes, and only when the text both starts and ends with '"'. So
     * ""x"" becomes "x", while "x or x" stays as it is. Null and empty input come back unchanged.
     * Almost every helper calls this before working on an argument.
     */
    public String removeStringQuotes(String str) {
        if (str != null && str.length() > 0 && str.charAt(0) == '"' && str.charAt(str.length() - 1) == '"')
            str = str.substring(1, str.length() - 1);

        return str;
    }

    /**
     * Uses String.split, so the separator is a regex and trailing empty parts are dropped. For
     * example, "a,b,,c," split on , gives a, b, empty, c. Each part is quoted, stored in a fresh
     * lastSplitFunParts, and announced with SplitFunPartsDone. A literal separator such as . or |
     * must be escaped as a regex.
     */
    private String getStrSplit(Interpreter interpreter, String param1, String param2) {
        try {
                String regStr = removeStringQuotes(param1);
                String regExpr = removeStringQuotes(param2);
                String[] arrOfStr = regStr.split(regExpr);
                lastSplitFunParts = new ArrayList<String>();
                for (String a : arrOfStr) {
                    lastSplitFunParts.add(a);
                }
                for (int i = 0; i < lastSplitFunParts.size(); i++) {
                    lastSplitFunParts.set(i, addStringQuotes(lastSplitFunParts.get(i)));
                }
                return "SplitFunPartsDone" ;

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }

        return "";
    }
      /**
       * Collects every non-overlapping match (group 0) in order, quoted, into lastSplitFunParts.
       * Only the pattern has its quotes removed, and the subject is only trimmed, so quotes around
       * the subject take part in matching. For example, subject a1b22 with [0-9]+ gives "1" and
       * "22". No match leaves an empty list.
       */
      public String getStrMatchRegexList(Interpreter interpreter, String str, String regex) {

        try {
            ArrayList<String> tokens = new ArrayList<String>();
                regex = removeStringQuotes(regex);
                  str = str.trim();
                regex = regex.trim();
                            regex.replace("{", "\\{");
                            regex.replace("}", "\\}");
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(str);

                while (matcher.find()) {
                    tokens.add(addStringQuotes(matcher.group(0)));
                }
                lastSplitFunParts = tokens;
                return "SplitFunPartsDone";

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * Every { and } in the pattern is escaped first, so they match literal braces rather than
     * acting as quantifiers. The whole trimmed subject must match, as String.matches requires. For
     * example, abc with a.c gives true, and abcd gives false.
     */
    private String getStrMatchRegex(Interpreter interpreter, String param1,String param2) {
        try {
            String strTest = removeStringQuotes(param1);
            String strReList = removeStringQuotes(param2).replace("{", "\\{").replace("}", "\\}");
            if (strTest.trim().matches(strReList.trim())) {
                return "true";
            }
            return "false";

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

        /**
         * Returns a 1-based position of the last occurrence, or 0 when the text is absent, because
         * lastIndexOf yields -1. For example, abcabc with bc gives 4 + 1, which is 5. The search
         * value is shortened by its first and last characters only when getDataType classifies it
         * as String.
         */
        private String getStrLastIndexOf(Interpreter interpreter, String param1,String param2Val) {
        try {

                String indexOfStr = removeStringQuotes(param1);
                        if (getDataType(param2Val).equals("String")) {
                                param2Val = param2Val.substring(1, param2Val.length() - 1);
                        }
                        return  String.valueOf(indexOfStr.lastIndexOf(param2Val) + 1);

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * Returns a 1-based position of the first occurrence, or 0 when the text is absent. For
     * example, abcabc with bc gives 1 + 1, which is 2. An empty search string gives 1.
     */
    private String getStrIndexOf(Interpreter interpreter, String param1,String param2Val) {
        try {
            return  String.valueOf(removeStringQuotes(param1).indexOf(removeStringQuotes(param2Val)) + 1);

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * Returns the word true or false, unquoted, comparing the unquoted texts without regard to
     * case. Despite the help text, no ordering value is produced.
     */
    private String getStrCompareIgnoreCase(Interpreter interpreter, String param1,String param2) {
        try {
            if (!removeStringQuotes(param1).equalsIgnoreCase(removeStringQuotes(param2))) {
                return "false";
            }
            return "true";

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * Case-sensitive equality of the unquoted texts, returned as the word true or false.
     */
    private String getStrCompare(Interpreter interpreter, String param1,String param2) {
        try {
            if (!removeStringQuotes(param1).equals(removeStringQuotes(param2))) {
                return "false";
            }
            return "true";

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * The index must be an unquoted Integer in 1..length. For example, hello with 2 gives
     * charAt(1), which is "e", quoted. Each rule breach is reported and yields the quoted illegal
     * marker. A sign such as +2 passes getDataType and Integer.valueOf.
     */
    private String getCharAt(Interpreter interpreter, String param1,String param2Val) {
        try {
            String strVal = removeStringQuotes(param1);
            if (!getDataType(param2Val).equals("Integer")) {
                interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + param2Val + " must be of type integer, in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
                return "\"illegal\"";
            }
            if (strVal.length() < 1 || param2Val.length() < 1) {
                interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", invalid parameter length, in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
                return "\"illegal\"";
            }
              int index = Integer.valueOf(param2Val);
               if (index <= 0 || index > strVal.length()) {
                   interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + param2Val + " must between 1 and " + strVal.length() + " '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
                   return "\"illegal\"";
               }
            return addStringQuotes(String.valueOf(strVal.charAt(Integer.valueOf(param2Val) - 1)));

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * An unregistered name yields null from the map, and the resulting exception is caught and
     * reported with an empty result. Otherwise the arguments are bound with loadParameters before
     * execute, so that call order must be kept.
     */
    private String SolveUserDefinedFunction(String functionName, String[] args, Interpreter interpreter) {

        try {
            FunctionStatement function = userDefinedFunctions.get(functionName);
            function.loadParameters(args);
            return function.execute(interpreter);

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }

        return "";
    }


    /**
     * Classifies a bare value in a fixed order: Boolean (true or false, any case), Integer,
     * Double, Date, then String. Quoted text always lands in String, because the quote is not a
     * digit. Null and blank input return the quoted word INVALID, which matches none of the type
     * names callers test for.
     */
    public String getDataType(String token) {
        if (token == null)
            return "\"INVALID\"";
        // The first pattern matches optional sign plus digits, such as -12 or 007. The second also
        // allows one dot, but the value must end with a digit, so 3.14 and .5 are Double while 1.
        // is String. The date pattern needs exactly yyyy-MM-dd HH:mm:ss spacing.
        String intconst = "[-+]?[0-9]*[0-9]";
        String integerconst = "[-+]?[0-9]*\\.?[0-9]*[0-9]";
        String time = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";

        token = token.trim();
        if (token.length() == 0)
            return "\"INVALID\"";
        if (token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false"))
            return "Boolean";
        // Integer must be tested before Double, because the Double pattern also matches plain
        // digits like 12.
        if (token.matches(intconst))
            return "Integer";
        else if (token.matches(integerconst))
            return "Double";
        else if (token.matches(time))
            return "Date";
        else
            return "String";
    }

    /**
     * Takes radians. The argument must arrive unquoted, because a quoted number is classified as
     * String and rejected. The result is a Java double string, for example tan(0) gives 0.0.
     */
    private String getTan(Interpreter interpreter, String param) {
        try {
            if (getDataType(param).equals("Integer") || getDataType(param).equals("Double")) {
                return String.valueOf(Double.valueOf(Math.tan(Double.valueOf(param))));
            } else {
                interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", wrong parameter type. at '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
                return "\"illegal\"";
            }
        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * Takes radians, for example cos(0) gives 1.0. A non-numeric argument is reported and yields
     * the quoted illegal marker.
     */
    private String getCos(Interpreter interpreter, String param) {
        try {    
            if (getDataType(param).equals("Integer") || getDataType(param).equals("Double")) {
                return String.valueOf(Double.valueOf(Math.cos(Double.valueOf(param))));
            } else {
                interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", wrong parameter type. at '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
                return "\"illegal\"";
            }
        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * Takes radians. sin(3.14159) gives a small non-zero double such as 2.65E-6, because pi is not
     * exact.
     */
    private String getSin(Interpreter interpreter, String param) {
        try {

            if (getDataType(param).equals("Integer") || getDataType(param).equals("Double")) {
                return String.valueOf(Double.valueOf(Math.sin(Double.valueOf(param))));
            } else {
                interpreter.addError("line : " + (interpreter.lineNumber + 1)  + ", wrong parameter type. at '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
                return "\"illegal\"";
            }
        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

   /**
    * Counts UTF-16 code units after removing quotes, so "abc" gives 3. A character outside the
    * Basic Multilingual Plane counts as 2.
    */
   private String getStringLength(Interpreter interpreter, String param) {
        try {

        return String.valueOf(removeStringQuotes(param).length());

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }



      /**
       * Counts variables whose key starts with the array name followed by '('. For example, keys
       * a(1), a(2) and ab(1) give 2 for a. Scope main uses the shared variables. Any other scope
       * names a user function whose funVariables are counted, and an unknown scope throws, which
       * is reported.
       */
      private String getArrayLength(Interpreter interpreter,String arrayName, String scope) {
        try {
            if (scope.equalsIgnoreCase("main")) {
            int count = 0;
            for (Map.Entry<String, String> entry : variables.entrySet()) {
                if (entry.getKey().startsWith(arrayName + "(")) {
                    count++;
                }
            }
            return ""+count;
        } else {
          FunctionStatement  fnStatement = userDefinedFunctions.get(scope);
            int count = 0;
            for (Map.Entry<String, String> entry : fnStatement.funVariables.entrySet()) {
                if (entry.getKey().startsWith(arrayName + "(")) {
                    count++;
                }
            }
            return ""+count;
        }

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }


     /**
      * nextInt() draws from the full 32-bit int range, so negative results occur.
      */
     private String getRandom(Interpreter interpreter) {
        try {
        return ""+ThreadLocalRandom.current().nextInt();

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * nextInt(n) gives 0..n-1, and adding 1 shifts the range to 1..n, so n = 5 yields 1 to 5. The
     * argument must be a bare positive integer. Zero, a negative number or quoted text throws, and
     * the exception is reported.
     */
    private String getRandom(Interpreter interpreter, String param1) {
        try {

             int random = ThreadLocalRandom.current().nextInt(Integer.valueOf(param1)) +1;
        return ""+random;

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * The upper bound of nextInt is exclusive, hence param2Val+1. For example, 3 and 5 yield 3, 4
     * or 5. Equal bounds are rejected. With an upper bound of Integer.MAX_VALUE, the +1 wraps
     * negative, and nextInt throws and is reported.
     */
    private String getRandom(Interpreter interpreter, String param1, String param2) {
        try {
            int param2Val = Integer.valueOf(param2);
            int param1Val = Integer.valueOf(param1);
            if (param1Val >= param2Val) {
                interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + param1 + " must be smaller then " + param2 + " '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
                return "\"illegal\"";
            }
             int random = ThreadLocalRandom.current().nextInt(param1Val,param2Val+1);
            return ""+random;

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }

        return "";
    }

    /**
     * Parses as double, takes the absolute value, then narrows to int. So -3.7 gives 3, and values
     * beyond the int range saturate at 2147483647.
     */
    private String getAbsolute(Interpreter interpreter, String param) {
        try {
            if (getDataType(param).equals("Integer") || getDataType(param).equals("Double")) {
                            return String.valueOf((int) Math.abs(Double.parseDouble(param)));
            } else {
                interpreter.addError("line : " + (interpreter.lineNumber + 1)  + ", wrong parameter type. at '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
                return "\"illegal\"";
            }

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

    /**
     * Math.sqrt of a negative input yields NaN, which is returned as the text NaN. sqr(2) gives
     * 1.4142135623730951.
     */
    private String getSqrt(Interpreter interpreter, String param) {
        try {
            String paramType = getDataType(param);
            if (paramType.equals("Integer") || paramType.equals("Double")) {
                return String.valueOf(Double.valueOf(Math.sqrt(Double.valueOf(param))));
            } else {
                interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", wrong parameter type. at '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
                return "\"illegal\"";
            }


        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }

        return "";
    }

    /**
     * Linear search by loop variable name. It returns the first match, or null when no loop uses
     * that name.
     */
    public ForStatement getForLoop(String varName) {
        for (ForStatement fs : forloops) {
            if (fs.variableName.equals(varName))
                return fs;
        }
        return null;

    }

    /**
     * Removes the first loop whose variable name equals that of s. Entries are matched by name,
     * not by object identity.
     */
    public void removeForLoop(ForStatement s) {
        int i = 0;
        for (i = 0; i < forloops.size(); i++) {
            if (forloops.get(i).variableName.equals(s.variableName))
                break;
        }
        forloops.remove(i);

    }


    /**
     * Parses the first argument with the pattern given as the second, then reformats it to
     * yyyy-MM-dd HH:mm:ss. That is the form getDataType calls Date and the date-add helpers
     * expect. For example, 03/12/2014 with dd/MM/yyyy gives 2014-12-03 00:00:00. Neither argument
     * has quotes removed. An illegal pattern throws IllegalArgumentException, which the outer
     * catch reports.
     */
    private String copyDateObject(Interpreter interpreter, String param1, String param2) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(param2);
            Date date = null;
            try {
                date = format.parse(param1);
            }
            catch (ParseException e) {
                interpreter.addError("line : " +(interpreter.lineNumber + 1) + e.getMessage());
                return "";
            }

            SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return   dt.format(date);

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }

        return "";
    }

    /**
     * Each of these wrappers only picks the Calendar field that addToDate changes.
     */
    private String addDateSecond(Interpreter interpreter,String param, String param2Val   ) {
         return  addToDate(interpreter,param, param2Val,Calendar.SECOND);
    }

  private String addDateMonth(Interpreter interpreter, String param, String param2Val   ) {
      return  addToDate(interpreter,param, param2Val,Calendar.MONTH);
    }

   private String addDateHour(Interpreter interpreter,String param, String param2Val   ) {
      return  addToDate(interpreter,param, param2Val,Calendar.HOUR);
    }

    private String addDateYear(Interpreter interpreter,String param, String param2Val   ) {
       return  addToDate(interpreter,param, param2Val,Calendar.YEAR);
    }

private String addDateMinute(Interpreter interpreter,String param, String param2Val   ) {
        return  addToDate(interpreter,param, param2Val,Calendar.MINUTE);
    }

    private String addDateDay(Interpreter interpreter, String param, String param2Val   ) {
        return  addToDate(interpreter,param, param2Val,Calendar.DATE);
    }

    /**
     * Parses the canonical yyyy-MM-dd HH:mm:ss form, adds the signed amount to the chosen field,
     * and formats it back. For example, 2014-12-31 23:00:00 plus 1 day gives 2015-01-01 23:00:00,
     * because Calendar.add carries into larger fields. Only ParseException is caught, so a
     * non-numeric amount throws NumberFormatException to the caller.
     */
    private String addToDate(Interpreter interpreter,String param, String param2Val,int field ) {
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
              // A quoted amount such as "3" is classified as String, so its quotes are cut off
              // here. A bare 3 is used directly.
              if (getDataType(param2Val).equals("String")) {
              param2Val =param2Val.substring(1, param2Val.length()-1);
                }
                int numberOfSeconds = Integer.valueOf(param2Val);
                Date date = dt.parse(param);
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                c.add(field, numberOfSeconds);
                return dt.format(c.getTime());

            } catch (ParseException e) {
                interpreter.addError("line : " + (interpreter.lineNumber + 1) + e.getMessage());
            return "";
        }

    }

     /**
      * Reads the canonical date form and writes it with the caller's SimpleDateFormat pattern. For
      * example, 2014-12-03 00:00:00 with EEE, MMMM dd yyyy gives Wed, December 03 2014 in an
      * English default locale. On a parse failure the error is reported and the result is empty.
      */
     private String getDateFormated(Interpreter interpreter, String param1, String param2) {
        SimpleDateFormat toDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat toString = new SimpleDateFormat(param2);
         String rez ="";
        try {
            rez = toString.format(toDate.parse(param1));
        } catch (ParseException e) {
           interpreter.addError("line : " + (interpreter.lineNumber + 1) + e.getMessage());
       }
        return  rez;

    }

    /**
     * Walks a dot-separated path through a parsed JSON object. A numeric segment after a name
     * indexes that array from 1. For example, {"a":{"b":[{"c":1},{"c":2}]}} with a.b.2.c goes to
     * a, then to element 2 of b, then returns c, which is 2. String values keep their JSON quotes.
     * Exceptions thrown during the walk are not caught here.
     */
    private String getJSONValue(Interpreter interpreter, String param1, String param2Path) {
        String jsonStr = removeStringQuotes(param1);
        String jsonPath = removeStringQuotes(param2Path);
        JsonObject jsonObject;
        try {
            jsonObject = Json.createReader(new StringReader(jsonStr)).readObject();
        } catch (Exception e) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + "Invalid JSON Data");
            return "Invalid JSON Data";
        }
        String[] params = jsonPath.split("\\.");
        for (int i = 0; i < params.length; i++) {
            String p = params[i];

            // A missing key makes get return null, which prints as null. The error is reported,
            // but the text null is still returned.
            if (i == params.length - 1) {
                // last path element: return its value
                if (("" + jsonObject.get(params[i])).equalsIgnoreCase("null")) {
                    interpreter.addError("line : " + (interpreter.lineNumber + 1) + "Invalid JSON Data or arguments");
                }
                return "" + jsonObject.get(params[i]);
            }
            // When the next segment is an index, both segments are consumed together: i++ plus the
            // loop increment skip the index. If the index is the final segment, the array element
            // itself is returned, for example a.b.2 returns {"c":2}.
            if ((i < params.length - 1) && "Integer".equals(getDataType(params[i + 1]))) {// array with 1-based index
                JsonArray arr = jsonObject.getJsonArray(params[i]);
                int arrayIndex = Integer.parseInt(params[i + 1].trim());
                //if last element return el
                if (i == params.length - 2) {
                    return ""+arr.get(arrayIndex - 1);
                }

                jsonObject = arr.getJsonObject(arrayIndex - 1);

                i++;
                continue;
            } else {//move on object
                jsonObject = jsonObject.getJsonObject(p);
            }
        }
        return "";
    }

    /**
     * Uses the same path walk as getJSONValue, but the final segment must name an array, and its
     * size is returned. For example, a.b gives 2 for the sample object above. A path that ends in
     * an index returns that element, not a size.
     */
    private String getJSONArraySize(Interpreter interpreter, String param1, String param2Path) {
        String jsonStr = removeStringQuotes(param1);
        String jsonPath = removeStringQuotes(param2Path);
        JsonObject jsonObject;
        try {
            jsonObject = Json.createReader(new StringReader(jsonStr)).readObject();
        } catch (Exception e) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + "Invalid JSON Data");
            return "Invalid JSON Data";
        }
        String[] params = jsonPath.split("\\.");
        for (int i = 0; i < params.length; i++) {
            String p = params[i];
            if (i == params.length - 1) {
                JsonArray arr = jsonObject.getJsonArray(params[i]);
                //if last element return el size
                return  ""+arr.size() ;
            }
            if ((i < params.length - 1) && "Integer".equals(getDataType(params[i + 1]))) {// array with 1-based index
                JsonArray arr = jsonObject.getJsonArray(params[i]);
                int arrayIndex = Integer.parseInt(params[i + 1].trim());
                //if last element return el
                if (i == params.length - 2) {
                    return ""+ arr.get(arrayIndex - 1);
                }
                jsonObject = arr.getJsonObject(arrayIndex - 1);
                i++;
                continue;
            } else {//move on object
                jsonObject = jsonObject.getJsonObject(p);
            }
        }
        return "";
    }

    /**
     * Returns the element count at the end of a dot path, or -1 when the path ends at an element
     * whose children are not a uniform list. For example,
     * <r><items><i>1</i><i>2</i><i>3</i></items></r> with r.items gives 3. Child lists count every
     * DOM node, so whitespace between tags adds #text nodes, and the uniform test then fails.
     */
    private String getXMLArraySize(Interpreter interpreter, String param1, String param2Path) {
        try {
            String xmlMsg = removeStringQuotes(param1);
            String xmlPath = removeStringQuotes(param2Path);

            // Turns off external general entities, external parameter entities and loading of
            // external DTDs, so the parser does not fetch outside resources named in the message.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // external entities and DTDs are not resolved
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(xmlMsg));
            Document doc = db.parse(is);
            String param = removeStringQuotes(xmlPath);
            String[] params = param.split("\\.");
            Element el = null;
            // The first path segment must equal the name of the document's first child node.
            // Otherwise the wrong-param error is reported and -1 is returned.
            if (doc.getFirstChild().getNodeName().equals(params[0])) {
                el = (Element) doc.getFirstChild();
                for (int i = 1; i < params.length; i++) {
                    String p = params[i];
                    // A numeric segment picks a child by 1-based position among all child nodes,
                    // text nodes included.
                    if ("Integer".equals(getDataType(params[i]))) {// IF Integer move on
                        int y = Integer.parseInt(params[i]);
                        el = (Element) el.getChildNodes().item(y - 1);
                    } else {//move on <>
                        NodeList list = el.getChildNodes();
                        // When all children share one name, a segment equal to the last path
                        // segment ends the walk with the child count. Otherwise the next segment
                        // is taken as a 1-based index, and the segment's own name is not compared
                        // with the children.
                        if (allChildsSame(el) && p.equalsIgnoreCase(params[params.length - 1])) {
                            return "" + el.getChildNodes().getLength();
                        }
                        else if (allChildsSame(el)) {
                            el = (Element) list.item(Integer.parseInt(params[i + 1]) - 1);
                            i++;
                            continue;
                        } else {
                            for (int k = 0; k < list.getLength(); k++) {
                                if (list.item(k).getNodeName().equals(p)) {
                                    el = (Element) list.item(k);
                                    //if last element return el
                                    if (list.item(k).getNodeName().equals(params[params.length - 1])) {
                                        if (allChildsSame(el)) {
                                            return "" + el.getChildNodes().getLength();
                                        }//single element, no array there
                                        else  {
                                            return "-1";
                                        }
                                    }
                                    continue;
                                }
                            }
                        }
                    }
                }
                return  "-1";
            } else {
                interpreter.addError("line : " + (interpreter.lineNumber + 1) + " Method:getXMLArraySize, wrong param [" + param + "]");
                return "-1";
            }

        } catch (SAXException e) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + e.getMessage());
        } catch (IOException e) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + e.getMessage());
        } catch (ParserConfigurationException e) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + e.getMessage());
        } catch (Exception e) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + e + " wrong params.");
        }
        return "xml_error";
    }

   /**
    * Follows the same dot path as getXMLArraySize and returns the quoted text content of the
    * element reached. The path r alone returns all of the root's text. With the sample above,
    * r.items.2 selects the second i through the uniform-children rule and gives "2". A named child
    * equal to the last segment returns at once.
    */
   private String getXMLGetData(Interpreter interpreter, String param1, String param2Path ) {
       try {
            String xmlMsg = removeStringQuotes(param1) ;
            String path = removeStringQuotes(param2Path) ;
              
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // external entities and DTDs are not resolved
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(xmlMsg));
            Document doc = db.parse(is);
            String param = removeStringQuotes(path);
            String[] params = param.split("\\.");
            Element el = null;
            if (doc.getFirstChild().getNodeName().equals(params[0])) {
                el = (Element) doc.getFirstChild();
                if (params.length == 1) {//return whats inside <without count>
                    return addStringQuotes(el.getTextContent())  ;
                }
                for (int i = 1; i < params.length; i++) {
                    String p = params[i];
                    if ("Integer".equals(getDataType(params[i]))) {// IF Integer move on
                        int y = Integer.parseInt(params[i]);
                        el = (Element) el.getChildNodes().item(y - 1);
                        continue;
                    } else {//move on <>
                        NodeList list = el.getChildNodes();
                        // With uniform children the following segment must be an index. If the
                        // path ends here instead, params[i + 1] is out of bounds, and the generic
                        // catch answers xml_error.
                        if (allChildsSame(el)) {
                            el = (Element) list.item(Integer.parseInt(params[i + 1]) - 1);
                            i++;
                            continue;
                        } else {
                            for (int k = 0; k < list.getLength(); k++) {
                                if (list.item(k).getNodeName().equals(p)) {
                                    el = (Element) list.item(k);
                                    //if last element return el
                                    if (list.item(k).getNodeName().equals(params[params.length - 1])) {
                                        return addStringQuotes(el.getTextContent()) ;
                                    }
                                    continue;
                                }
                            }
                        }
                    }
                }
                if(el == null){
                    return "not_found";
                }
               return addStringQuotes(el.getTextContent()) ;
            } else {
                interpreter.addError("line : " + (interpreter.lineNumber + 1) + " Method:getXMLGetData, wrong param [" + param + "]");
              return  "wrong param [" + param + "]";
            }

       } catch (SAXException e) {
           interpreter.addError("line : " + (interpreter.lineNumber + 1) + e.getMessage());
       } catch (IOException e) {
           interpreter.addError("line : " + (interpreter.lineNumber + 1) + e.getMessage());
       } catch (ParserConfigurationException e) {
           interpreter.addError("line : " + (interpreter.lineNumber + 1) + e.getMessage());
       } catch (Exception e) {
           interpreter.addError("line : " + (interpreter.lineNumber + 1) + e + " wrong params.");
       }
       return  "xml_error" ;
   }

    /**
     * Returns true only for two or more child nodes that all share the first child's name,
     * ignoring case. Text nodes count as children named #text, so <a><b/><b/></a> qualifies, while
     * the same element with line breaks between the tags does not.
     */
    private boolean allChildsSame(Element el) {
        ArrayList<String> allChilds = new ArrayList<>();
        for (int s = 0; s < el.getChildNodes().getLength(); s++) {
            allChilds.add(el.getChildNodes().item(s).getNodeName());
        }
        if(allChilds.size() < 2 ) return  false;
        for (String str : allChilds) {
            if (!str.equalsIgnoreCase(el.getChildNodes().item(0).getNodeName())) {
                return false;
            }
        }
        return true;
    }

     /**
      * Returns true or false unquoted, as reported by the script context for the last URL call.
      */
     private  String IsUrlCallPassed(Interpreter interpreter) {
        return (String.valueOf(interpreter.scriptContext.isUrlCallPassed()));
    }

    /**
     * Captures the cookie handler's dump into a StringBuilder and prints it through the script
     * context as one block. The OutputStream below turns each byte into one char, so non-ASCII
     * text is not decoded as UTF-8.
     */
    private String displayCookieList(Interpreter interpreter) {
        StringBuilder sb = new StringBuilder();
        try {
            OutputStream out = new OutputStream() {
                public void write(int b) throws IOException {
                    sb.append((char) b);
                }
            };

            PrintStream test = new PrintStream(out);
            interpreter.scriptContext.getCookieHandler().dumpAllCookies(test);
            interpreter.scriptContext.println(sb.toString());


        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", [  no cookies], "   +  ex.getMessage());
        }
        return "";
    }

    /**
     * Looks the cookie up by its unquoted name and prints its dump. A missing cookie leaves COK
     * null, so dump throws, and the catch reports that no such cookie exists.
     */
    private String displayCookie(Interpreter interpreter, String param1  ) {
        StringBuilder sb = new StringBuilder();
        Cookie COK;
        String cookieName = param1;
        try {
            cookieName = removeStringQuotes(cookieName);
            COK = interpreter.scriptContext.getCookieHandler().getCookie(cookieName);

            OutputStream out = new OutputStream() {
                public void write(int b) throws IOException {
                    sb.append((char) b);
                }
            };

            PrintStream test = new PrintStream(out);
            COK.dump(test);
            interpreter.scriptContext.println((sb.toString()));

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", [no cookie named " + cookieName + "], " + ex.getMessage());

        }

        return "";
    }

  /**
   * Asks the cookie handler to clear the named cookie. Any exception is reported with the cookie
   * name, and the script receives an empty value either way.
   */
  private String RemoveCookie(Interpreter interpreter, String param1  ) {
        String cookieName = param1;
        try {
            cookieName = removeStringQuotes(cookieName);
            interpreter.scriptContext.getCookieHandler().clearCookie(cookieName);

        } catch (Exception e) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", Unable to perform RemoveCookie(" + cookieName + ")  " + e.getMessage());
        }
        return "";
    }

    /**
     * Builds a raw line such as sid=42; path=/; domain=host; for the request's target host and
     * stores it in the cookie handler. It then prints a notice and appends a Cookie: sid=42 line
     * to the current request header vector. The target host lookup runs before the try, so a
     * failure there is not caught here.
     */
    private String setCookieValue(Interpreter interpreter, String param1, String param2 ) {
        String varStr = removeStringQuotes(param1);
        String valueStr = removeStringQuotes(param2);
        String targetPath = "/";
        String targetServer = interpreter.scriptContext.getHttpTestURL().getRequestHeaderObject().getTargetHost();
        String RawCookieLine = "" + varStr + "=" + valueStr + "; path=" + targetPath + "; domain=" + targetServer + ";";
        Cookie c;
        try {
            c = new Cookie(RawCookieLine, targetPath, targetServer);
            interpreter.scriptContext.getCookieHandler().setCookie(c);
            interpreter.scriptContext.println("Cookie injected: name = " + varStr + ", value = " + valueStr + ", domain = " + targetServer + ", path = " + targetPath);
            interpreter.scriptContext.getHttpTestURL().getRequestHeaderObject().getHeaderVector().addElement("Cookie: " + varStr + "=" + valueStr);
        } catch (IOException e) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + " fail in method setCookieValue, " + e.getMessage());
        }

        return "";
    }

        /**
         * Returns the raw COK_Value of the named cookie, without quotes. A missing cookie throws
         * on the field access, and that is reported with an empty result.
         */
        private String getCookieValue(Interpreter interpreter, String param1  ) {
            String cookieValue ;
            try {
                String cookieName = removeStringQuotes(param1);
                cookieValue = interpreter.scriptContext.getCookieHandler().getCookie(cookieName).COK_Value;
               return cookieValue;

        } catch (Exception e) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + e.getMessage());
        }

        return "";
    }

     /**
      * Decodes the decompressed request body with the platform default charset. A null or empty
      * body is reported and returns the marker empty_Request_Content, which is also returned after
      * an exception.
      */
     private String getHTTPRequestContent(Interpreter interpreter) {
            try {
                byte[] byteArray = interpreter.scriptContext.getHttpTestURL().getDecompressedRequestContent();
                String requestStr = "";
                if (byteArray != null && byteArray.length > 0) {
                    requestStr = new String(byteArray);
                    return  requestStr  ;
                } else {
                    interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", empty_Request_Content, in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
                    return "empty_Request_Content" ;
                }
            } catch (Exception ex) {
                interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
            }

        return "empty_Request_Content" ;
    }

      /**
       * Replaces the request body with the unquoted text's bytes in the platform charset. Empty
       * text is refused, and both failure paths return an error message instead of an empty value.
       */
      private String setHTTPRequestContent(Interpreter interpreter, String param1  ) {
        try {
            byte[] byteArray = removeStringQuotes(param1).getBytes();
            if (byteArray != null && byteArray.length > 0) {
                interpreter.scriptContext.getHttpTestURL().setRequestContent(byteArray);
                return"";

            } else {
                interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", setHTTPRequestContent failed, in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
                return "setHTTPRequestContent failed.";
            }
        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
            return "setHTTPRequestContent failed.";
        }
    }


       /**
        * Returns the content type held for the request. When it is null, the error is reported and
        * the marker unknown_Request_Content_Type is returned.
        */
       private String getHTTPRequestContentType(Interpreter interpreter) {
        String rez = "";
        try {
            rez = interpreter.scriptContext.getHttpTestURL().getRequestContentType();
            if (rez != null) {
                return rez ;
            } else {
                rez = "unknown_Request_Content_Type";
                interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", unknown_Request_Content_Type  in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
                return rez ;
            }
        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
            rez = "unknown_Request_Content_Type" ;
        }
        return rez;
    }

      /**
       * Reads the body from the disk-files directory plus the name, and replaces the request
       * content only when at least one byte came back. The name is checked and used exactly as
       * received, so a value still wrapped in quotes matches the '"' in invalidFileName's set and
       * is refused.
       */
      private String setHTTPRequestContentFromFile(Interpreter interpreter, String fileName  ) {
           byte[] byteArray;
           try {
                if (invalidFileName(fileName)){
                    interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", invalid file name, " + fileName );
                    return "";
                }
               byteArray = HttpLoadTest.contentFromDiskFile(interpreter.scriptContext.getDiskFilesDirectoryPath() + fileName);

               if (byteArray != null && byteArray.length > 0) {
                    interpreter.scriptContext.getHttpTestURL().setRequestContent(byteArray);
                }

            } catch (Exception ex) {
               interpreter.addError("line : " + (interpreter.lineNumber + 1) + ex.getMessage());
           }

        return "";
    }

    /**
     * Returns the named request header's value, or reports the field and returns empty when the
     * header object has no such field.
     */
    private String getHTTPRequestHeaderField(Interpreter interpreter, String param1  ) {

        try {
            String requesHeaderField = removeStringQuotes(param1);
            HttpRequestHeader httpRequest = interpreter.scriptContext.getHttpTestURL().getRequestHeaderObject();
            httpRequest.getHeaderField(requesHeaderField);
            String result = httpRequest.getHeaderField(requesHeaderField);
            if (result != null) {
                return result;
            } else {
                interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", getHTTPRequestHeaderField failed for field " + requesHeaderField);
            }
        }  catch (Exception e) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + e.getMessage());
        }

        return "";
    }

      /**
       * Sets or replaces a request header field through the header object. Field name and value
       * both have their quotes removed first.
       */
      private String setHTTPRequestHeaderField(Interpreter interpreter, String param1  , String param2  ) {

        try {
                    String fieldName = removeStringQuotes(param1);
                    String newValue = removeStringQuotes(param2);
                    HttpRequestHeader httpHeader = interpreter.scriptContext.getHttpTestURL().getRequestHeaderObject();
                    httpHeader.setHeaderField(fieldName, newValue);

        } catch (Exception e) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + e.getMessage());
        }

        return "";
    }

   /**
    * Scans response header lines from index 1, past the status line at index 0, and matches by
    * substring. The text after the name and one more character is kept, so Server: x gives " x"
    * with its leading space. A later matching line replaces an earlier one, and a name found
    * inside another header, such as Type within Content-Type, also matches.
    */
   private String getHTTPResponseHeaderField(Interpreter interpreter, String param1 ) {
        String result = "";
        try {
            String headerField = removeStringQuotes(param1);
            Vector responseHeader = interpreter.scriptContext.getHttpTestURL().getHeader();

            for (int i = 1; i < responseHeader.size(); i++) {
                String element = responseHeader.elementAt(i).toString();
                if (element.contains(headerField)) {
                    result = element.substring(element.indexOf(headerField) + headerField.length() + 1);
                }
            }
            if (result != null) {
                return result;
            } else {
                interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", getHTTPResponseHeaderField failed for field " + headerField);
            }
        }  catch (Exception e) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + e.getMessage());
        }

        return "";
    }
    /**
     * Finds the Content-Type line by its name, ignoring case, then keeps the part before any ';',
     * trimmed and upper-cased. For example, Content-Type: text/html; charset=UTF-8 gives
     * TEXT/HTML. With no such line, the marker unknown_ResponseContentType is returned.
     */
    private String getHTTPResponseContentType(Interpreter interpreter) {
        try {
            Vector responseHeader = interpreter.scriptContext.getHttpTestURL().getHeader();
            String responseContentType = "";
            for (int i = 1; i < responseHeader.size(); i++) {
                StringTokenizer st = new StringTokenizer((String) responseHeader.elementAt(i), ":");
                if (!st.hasMoreTokens())
                    continue;
                String headerField = st.nextToken().trim();
                if (!headerField.equalsIgnoreCase("Content-Type"))
                    continue;
                if (st.hasMoreTokens()) {
                    responseContentType = st.nextToken().trim();
                    StringTokenizer st2 = new StringTokenizer(responseContentType, ";");
                    if (st2.hasMoreTokens()) {
                        responseContentType = st2.nextToken().trim().toUpperCase();

                        return responseContentType;
                    }
                    interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", Unknown_ResponseContentType, in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
                    return "unknown_ResponseContentType";
                }
            }
            responseContentType = "unknown_ResponseContentType";
            return responseContentType;
        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return "";
    }

      /**
       * Returns the request header object's target host as text, or empty after a reported
       * exception.
       */
      private String getHTTPRequestTargetHost(Interpreter interpreter) {
        try {
                String targetHost = "";
                targetHost =  "" + interpreter.scriptContext.getHttpTestURL().getRequestHeaderObject().getTargetHost();
             return  targetHost ;

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return   "";
    }

      /**
       * Returns the request path as held by the header object, including any query string.
       */
      private String getHTTPRequestTargetPath(Interpreter interpreter) {
          try {
            String targetPath = "";
            targetPath =  "" + interpreter.scriptContext.getHttpTestURL().getRequestHeaderObject().getTargetPath();
            return targetPath;

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return   "";
    }

     /**
      * Returns the target port number as decimal text.
      */
     private String getHTTPRequestTargetPort(Interpreter interpreter) {
       try {
             String targetPort = "";
             targetPort =  ""+ interpreter.scriptContext.getHttpTestURL().getRequestHeaderObject().getTargetPort();
           return targetPort;
        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return   "";
    }

   private String getHTTPRequestURL(Interpreter interpreter) {
        try {
                 HttpRequestHeader rqh = interpreter.scriptContext.getHttpTestURL().getRequestHeaderObject()                ;
                String url = rqh.useSSL() ?  "https://" : "http://";
                url += rqh.getTargetHost();
                if (rqh.getTargetPort() != 80)    url += ( ":" + rqh.getTargetPort() );
                url += rqh.getTargetPath();
                    return url;

        }  catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
        }
        return   "";
    }

     /**
      * Decodes the decompressed response body with the platform charset. An empty body is reported
      * and gives invalid_Response_Content, while an exception gives an empty value.
      */
     private String getHTTPResponseContent(Interpreter interpreter) {

        try {
                byte[] byteArray = interpreter.scriptContext.getHttpTestURL().getDecompressedContent();
                if (byteArray != null && byteArray.length > 0) {
                    return new String(byteArray);
                } else {
                    interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", unknown_Response_Content, in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
                }

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
            return "";
        }

        return  "invalid_Response_Content" ;
    }

 /**
  * Takes the second space-separated token of the status line, so HTTP/1.1 200 OK gives 200. A
  * missing header is reported and gives unknown_ResponseCode. A status line without a space
  * throws, which is reported with an empty result.
  */
 private String getHTTPResponseCode(Interpreter interpreter) {
        try {
            Vector responseHeader = interpreter.scriptContext.getHttpTestURL().getHeader();
            if (responseHeader != null && responseHeader.size() > 0) {
                String firstElement = responseHeader.get(0).toString();
                return firstElement.split(" ")[1];
            } else {
                interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", unknown_Response_Code in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
            }

        } catch (Exception ex) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + ", " + ex + ", in '" + interpreter.scriptLines[interpreter.lineNumber] + "'");
            return "";
        }

        return  "unknown_ResponseCode" ;
    }

     /**
      * Uses the same key rule as getArrayLength: true as soon as one key starts with the name
      * followed by '('. Any scope other than main must name a registered user function.
      */
     public  boolean hasArrayVariable(String var,String scope){
                if (scope.equalsIgnoreCase("main")) {
                    for (Map.Entry<String, String> entry : variables.entrySet()) {
                        if (entry.getKey().startsWith(var + "(")) {
                          return true;
                        }
                    }
                }else {
                    FunctionStatement fn = userDefinedFunctions.get(scope);
                    for (Map.Entry<String, String> entry : fn.funVariables.entrySet()) {
                        if (entry.getKey().startsWith(var + "(")) {
                            return true;
                        }
                    }
                }

            return  false;
        }

    /**
     * Accepts any JSON structure, object or array, that the reader can parse. Malformed text makes
     * read throw, and the result is false.
     */
    public boolean isValidJson(String value) {
        try {
            if (Json.createReader(new StringReader(value)).read() == null) {
                return false;
            }
          return true;
        } catch (Exception e) {
            return false;
        }
    }

   /**
    * Blocks the interpreter's current thread for the given unquoted number of milliseconds. A
    * non-numeric value, a negative value or an interruption is reported and the call returns at
    * once.
    */
   private String sleepThread(Interpreter interpreter, String param1  ) {
        String param1Str = removeStringQuotes(param1);
        try {
            Thread.sleep(Integer.valueOf((param1Str)));
        } catch (Exception e) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + e.getMessage());
        }
         return "";
    }

   /**
    * Turns trace output on. The flag is read through displayTraceInfo.
    */
   public void traceOn() {
       trace = true;
   }

 public void traceOff() {
        trace = false;
    }

  /**
   * Reports whether tracing is on. traceOn and traceOff set the flag, and reset clears it.
   */
  public boolean displayTraceInfo() {
        return trace;
    }

    /**
     * Copies the format string, replacing each lowercase x with one random hex digit 0-f from
     * Math.random. For example, xx-x could give 3a-f. Every other character, including an
     * uppercase X, is kept as written.
     */
    private String GenerateGUID(Interpreter interpreter,   String par) {
       String randomguid = "";
       try {
           for (char w: par.toCharArray() ){
               if (w=='x') {
                   randomguid+= Integer.toHexString((int) (Math.random()*16));
               } else {
                   randomguid+=w;
               }
           }
        } catch (Exception e) {
           interpreter.addError("line : " + (interpreter.lineNumber + 1) +  e.getMessage());
       }
        return randomguid;
    }


      /**
       * Returns a random version-4 UUID in its 36-character form with hyphens.
       */
      private String GenerateGUID(Interpreter interpreter) {
      String randomguid = "";
      try {
          randomguid  =  UUID.randomUUID().toString();
         } catch (Exception e) {
         interpreter.addError("line : " + (interpreter.lineNumber + 1) + e.getMessage());
      }
       return randomguid;
    }

   /**
    * Returns 32 lowercase hex characters. The argument is hashed exactly as passed, so surrounding
    * quotes become part of the input.
    */
   private String GenerateMD5(Interpreter interpreter, String text) {
        String md5 = "";
       try {
           md5 = DigestUtils.md5Hex(text);
       }   catch (Exception e) {
           interpreter.addError("line : " + (interpreter.lineNumber + 1) + e.getMessage());
       }
       return  md5;
    }

      /**
       * Returns 40 lowercase hex characters of the SHA-1 digest. Bytes come from the platform
       * default charset, and any quotes in the argument are hashed too.
       */
      private String GenerateSHA1(Interpreter interpreter,   String par) {
        String sha = "";
        try {

            MessageDigest crypt = MessageDigest.getInstance("SHA-1");
            crypt.reset();
            byte [] digest1 = crypt.digest(par.getBytes());
            sha = new String(Hex.encodeHex(digest1));

    } catch (Exception e) {
            interpreter.addError("line : " + (interpreter.lineNumber + 1) + e.getMessage());
        }
        return sha;
    }

  /**
   * Creates an NtlmConfig from the three arguments as received, without removing quotes, and
   * installs it on the current HTTP test URL. Failures are reported and the result is always
   * empty.
   */
  private String ChangeNTLMAuth(Interpreter interpreter,String domain, String username, String password) {
      try {
          NtlmConfig NTLMConfig = new NtlmConfig(2, domain , username,   password, true);
            interpreter.scriptContext.getHttpTestURL().setNtlmAuthentication(NTLMConfig);

    } catch (Exception e) {
          interpreter.addError("line : " + (interpreter.lineNumber + 1) + e.getMessage());
      }

        return "";
    }

    }
