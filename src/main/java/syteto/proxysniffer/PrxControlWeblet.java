/*
 * Serves a REST API for controlling the proxy recorder, dispatching on the "cmd" request parameter
 * to branches that read or replace state held in static members of ProxySniffer. That state covers
 * the host, URL and regex black/whitelists, SSL and network settings, the DNS cache and
 * translation table, recorder plugins, the recording buffer and whole sessions. Getters build a
 * JSON document with JSONStringer and print it. Most setters check their parameters or request
 * body, build the new object completely, and only then install it, answering "{}". Bad or missing
 * input gives 400, input that cannot be parsed or applied gives 422, and any other Throwable
 * reaching the outer handler is logged and gives 500.
 */
package syteto.proxysniffer;

import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Encoder;
import syteto.utils.DNSCache;
import syteto.utils.DNSTranslationTable;
import syteto.utils.LoadtestExternalResources;

import edu.umass.cs.benchlab.har.HarLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.logging.log4j.Level;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

//weblet that provides a REST API for controlling the proxy recorder

public class PrxControlWeblet implements HttpdWebletInterface
{

  /**
   * Handles one request by matching cmd against each known command in turn; exactly one branch
   * runs, and an unmatched command falls through to 400. Each branch either writes a body or sets
   * an error status and returns early, so no branch writes both. A Throwable that escapes a
   * branch's own handler reaches the outer catch and becomes 500.
   */
  @Override
  public void execute(syteto.femtowebserver.httpd.HttpRequest req, syteto.femtowebserver.httpd.HttpResponse resp, HttpdProperties props) throws Exception
  {
    try
    {
      // Surrounding whitespace is removed and every comparison below uses equalsIgnoreCase, so "
      // StartRecording " selects the same branch as "startRecording".
      String cmd = req.getParameterString("cmd").trim();
      //RECORDER VERSION
      if(cmd.equalsIgnoreCase("getRecorderVersion"))  //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="getRecorderVersion"] OUTPUT: JSONObject
      {
        JSONStringer json = new JSONStringer();
        // substring(1) drops the first character of the literal, so the reported value starts at
        // the character after the leading letter.
        json.object().key("RecorderVersion").value("V5.4-I".substring(1)).endObject();  //version string w/o leading letter
        resp.print(json.toString());
      }
      //BLACKLIST
      else if(cmd.equalsIgnoreCase("getRecorderBlacklist")) //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="getRecorderBlacklist"] OUTPUT: JSONObject
      {
        JSONStringer json = new JSONStringer();
        // The result is an array of single-key objects rather than one object, e.g.
        // {"RecorderBlacklist":[{"hostA":"abort"},{"hostB":"404"}]}, one object per blacklist
        // entry.
        json.object().key("RecorderBlacklist").array();
        String[] blacklistHosts = ProxySniffer.blacklistConfig.getBlacklistMap().keySet().toArray(new String[] {});
        // The map's key order is not fixed, so keys are sorted case-insensitively to give
        // repeatable output; "beta" and "Alpha" come out as "Alpha", "beta".
        Arrays.sort(blacklistHosts, String.CASE_INSENSITIVE_ORDER);
        for(int i = 0; i < blacklistHosts.length; i++)
        {
          json.object().key(blacklistHosts[i]);
          RecorderBlacklistAction action = ProxySniffer.blacklistConfig.getBlacklistMap().get(blacklistHosts[i]);
          // Action code 1 is written as "abort", 2 as the configured HTTP status code, 3 as
          // "webbugimage"; any other code is written as an empty string.
          switch(action.getBlacklistAction())
          {
            case 1:
              json.value("abort");
            break;
            case 2:
              // Concatenating with "" makes the status code a JSON string, so a code of 404 is
              // sent as "404", not as the number 404.
              json.value("" + action.getHttpStatusCode());
            break;
            case 3:
              json.value("webbugimage");
            break;
            default:
              json.value("");
            break;
          }
          json.endObject();
        }
        json.endArray().endObject();
        resp.print(json.toString());
      }
      else if(cmd.equalsIgnoreCase("setRecorderBlacklist"))  //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="setRecorderBlacklist",format=(JSON|TEXT)] [Content] OUTPUT: JSONObject
      {
        // The new configuration comes from the request body; a missing or empty body is rejected
        // before any parsing, so the current blacklist stays untouched.
        byte[] content = req.getContent();
        if(content == null || content.length == 0)
        {
          resp.setStatus(400, "Bad Request");
          return;
        }
        try
        {
          //parse given format parameter and split config text file
          String mode = "JSON";
          // Only the exact, case-sensitive value "TEXT" selects text mode; "text", an empty value
          // or any other value falls back to JSON.
          if(req.getParameterString("format").compareTo("TEXT") == 0)
            mode = "TEXT";
          //parse config and if valid then install config
          RecorderBlacklistConfig config = null;
          if(mode.compareTo("JSON") == 0)
            config = new RecorderBlacklistConfig(new String(content,"UTF-8"));
          else
          {
            ArrayList<String> configArray = new ArrayList<String>();
            // Both \r and \n are delimiters and StringTokenizer returns no empty tokens, so CRLF
            // and LF files both work and blank lines disappear: "a\r\n\r\nb" yields ["a","b"].
            StringTokenizer st = new StringTokenizer(new String(content,"UTF-8"),"\r\n");
            while(st.hasMoreTokens())
              configArray.add(st.nextToken());
            // The whole configuration is built before it is assigned, so a constructor that throws
            // leaves the previous blacklist in place and the catch below answers 422.
            config = new RecorderBlacklistConfig(configArray.toArray(new String[] {}));
          }
          // Assignment replaces the static reference in one step, so code reading
          // ProxySniffer.blacklistConfig sees either the old or the new object, never a partly
          // built one.
          ProxySniffer.blacklistConfig = config;
          // dumpConfig runs after the assignment, so an exception from it also ends in 422 even
          // though the new configuration is already installed.
          ProxySniffer.blacklistConfig.dumpConfig(null);
        }
        catch(Exception e)  //config invalid
        {
          Stdout.log(Level.ERROR,"processing of proxy recorder REST API call failed",e);
          // 422 is used for a body that is present but cannot be turned into a configuration, as
          // opposed to 400 for an absent body.
          resp.setStatus(422, "Unprocessable Entity");
          return;
        }
        resp.print("{}");
      }
      //WHITELIST
      else if(cmd.equalsIgnoreCase("getRecorderWhitelist")) //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="getRecorderWhitelist"] OUTPUT: JSONObject
      {
        // Entries are emitted in the order getWhitelist returns them, with no sorting, as a plain
        // array of strings under "RecorderWhitelist".
        String[] whitelist = ProxySniffer.whitelistConfig.getWhitelist();
        JSONStringer json = new JSONStringer();
        json.object().key("RecorderWhitelist").array();
        for(int i = 0; i < whitelist.length; i++)
          json.value(whitelist[i]);
        json.endArray().endObject();
        resp.print(json.toString());
      }
      else if(cmd.equalsIgnoreCase("setRecorderWhitelist"))  //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="setRecorderWhitelist",format=(JSON|TEXT)] [Content] OUTPUT: JSONObject
      {
        byte[] content = req.getContent();
        if(content == null || content.length == 0)
        {
          resp.setStatus(400, "Bad Request");
          return;
        }
        try
        {
          //parse given format parameter and split config text file
          String mode = "JSON";
          if(req.getParameterString("format").compareTo("TEXT") == 0)
            mode = "TEXT";
          //parse config and if valid then install config
          RecorderWhitelistConfig config = null;
          if(mode.compareTo("JSON") == 0)
            config = new RecorderWhitelistConfig(new String(content,"UTF-8"));
          else
          {
            ArrayList<String> configArray = new ArrayList<String>();
            StringTokenizer st = new StringTokenizer(new String(content,"UTF-8"),"\r\n");
            while(st.hasMoreTokens())
              configArray.add(st.nextToken());
            config = new RecorderWhitelistConfig(configArray.toArray(new String[] {}));
          }
          // Same parse-then-install sequence as the host blacklist setter: the previous whitelist
          // is kept if the constructor throws.
          ProxySniffer.whitelistConfig = config;
          ProxySniffer.whitelistConfig.dumpConfig(null);
        }
        catch(Exception e)  //config invalid
        {
          Stdout.log(Level.ERROR,"processing of proxy recorder REST API call failed",e);
          resp.setStatus(422, "Unprocessable Entity");
          return;
        }
        resp.print("{}");
      }
      //URL BLACKLIST
      else if(cmd.equalsIgnoreCase("getRecorderURLBlacklist")) //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="getRecorderURLBlacklist"] OUTPUT: JSONObject
      {
        JSONStringer json = new JSONStringer();
        json.object().key("RecorderURLBlacklist").array();
        // Same output shape and case-insensitive sorting as the host blacklist, read from the URL
        // blacklist map instead.
        String[] blacklistHosts = ProxySniffer.urlBlacklistConfig.getBlacklistMap().keySet().toArray(new String[] {});
        Arrays.sort(blacklistHosts, String.CASE_INSENSITIVE_ORDER);
        for(int i = 0; i < blacklistHosts.length; i++)
        {
          json.object().key(blacklistHosts[i]);
          RecorderBlacklistAction action = ProxySniffer.urlBlacklistConfig.getBlacklistMap().get(blacklistHosts[i]);
          switch(action.getBlacklistAction())
          {
            case 1:
              json.value("abort");
            break;
            case 2:
              json.value("" + action.getHttpStatusCode());
            break;
            case 3:
              json.value("webbugimage");
            break;
            default:
              json.value("");
            break;
          }
          json.endObject();
        }
        json.endArray().endObject();
        resp.print(json.toString());
      }
      else if(cmd.equalsIgnoreCase("setRecorderURLBlacklist"))  //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="setRecorderURLBlacklist",format=(JSON|TEXT)] [Content] OUTPUT: JSONObject
      {
        byte[] content = req.getContent();
        if(content == null || content.length == 0)
        {
          resp.setStatus(400, "Bad Request");
          return;
        }
        try
        {
          //parse given format parameter and split config text file
          String mode = "JSON";
          if(req.getParameterString("format").compareTo("TEXT") == 0)
            mode = "TEXT";
          //parse config and if valid then install config
          RecorderURLBlacklistConfig config = null;
          if(mode.compareTo("JSON") == 0)
            config = new RecorderURLBlacklistConfig(new String(content,"UTF-8"));
          else
          {
            ArrayList<String> configArray = new ArrayList<String>();
            StringTokenizer st = new StringTokenizer(new String(content,"UTF-8"),"\r\n");
            while(st.hasMoreTokens())
              configArray.add(st.nextToken());
            config = new RecorderURLBlacklistConfig(configArray.toArray(new String[] {}));
          }
          // Installed only after the constructor returns; a parse failure leaves the former URL
          // blacklist active.
          ProxySniffer.urlBlacklistConfig = config;
          ProxySniffer.urlBlacklistConfig.dumpConfig(null);
        }
        catch(Exception e)  //config invalid
        {
          Stdout.log(Level.ERROR,"processing of proxy recorder REST API call failed",e);
          resp.setStatus(422, "Unprocessable Entity");
          return;
        }
        resp.print("{}");
      }
      //URL WHITELIST
      else if(cmd.equalsIgnoreCase("getRecorderURLWhitelist")) //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="getRecorderURLWhitelist"] OUTPUT: JSONObject
      {
        // Emitted in list order as a plain string array, matching the host whitelist output under
        // a different key.
        String[] whitelist = ProxySniffer.urlWhitelistConfig.getWhitelist();
        JSONStringer json = new JSONStringer();
        json.object().key("RecorderURLWhitelist").array();
        for(int i = 0; i < whitelist.length; i++)
          json.value(whitelist[i]);
        json.endArray().endObject();
        resp.print(json.toString());
      }
      else if(cmd.equalsIgnoreCase("setRecorderURLWhitelist"))  //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="setRecorderURLWhitelist",format=(JSON|TEXT)] [Content] OUTPUT: JSONObject
      {
        byte[] content = req.getContent();
        if(content == null || content.length == 0)
        {
          resp.setStatus(400, "Bad Request");
          return;
        }
        try
        {
          //parse given format parameter and split config text file
          String mode = "JSON";
          if(req.getParameterString("format").compareTo("TEXT") == 0)
            mode = "TEXT";
          //parse config and if valid then install config
          RecorderURLWhitelistConfig config = null;
          if(mode.compareTo("JSON") == 0)
            config = new RecorderURLWhitelistConfig(new String(content,"UTF-8"));
          else
          {
            ArrayList<String> configArray = new ArrayList<String>();
            StringTokenizer st = new StringTokenizer(new String(content,"UTF-8"),"\r\n");
            while(st.hasMoreTokens())
              configArray.add(st.nextToken());
            config = new RecorderURLWhitelistConfig(configArray.toArray(new String[] {}));
          }
          // Same parse-then-install sequence; the current URL whitelist survives a constructor
          // failure.
          ProxySniffer.urlWhitelistConfig = config;
          ProxySniffer.urlWhitelistConfig.dumpConfig(null);
        }
        catch(Exception e)  //config invalid
        {
          Stdout.log(Level.ERROR,"processing of proxy recorder REST API call failed",e);
          resp.setStatus(422, "Unprocessable Entity");
          return;
        }
        resp.print("{}");
      }
      //URL-REGEX BLACKLIST
      else if(cmd.equalsIgnoreCase("getRecorderURLRegexBlacklist")) //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="getRecorderURLRegexBlacklist"] OUTPUT: JSONObject
      {
        JSONStringer json = new JSONStringer();
        json.object().key("RecorderURLRegexBlacklist").array();
        // Keys here are compiled Pattern objects, which are not sorted, so the entries follow the
        // map's own key iteration order.
        Pattern[] blacklistPatterns = ProxySniffer.urlRegexBlacklistConfig.getBlacklistMap().keySet().toArray(new Pattern[] {});
        for(int i = 0; i < blacklistPatterns.length; i++)
        {
          // Pattern.toString returns the source expression, so each key is the regex text as it
          // was compiled.
          json.object().key(blacklistPatterns[i].toString());
          RecorderBlacklistAction action = ProxySniffer.urlRegexBlacklistConfig.getBlacklistMap().get(blacklistPatterns[i]);
          switch(action.getBlacklistAction())
          {
            case 1:
              json.value("abort");
            break;
            case 2:
              json.value("" + action.getHttpStatusCode());
            break;
            case 3:
              json.value("webbugimage");
            break;
            default:
              json.value("");
            break;
          }
          json.endObject();
        }
        json.endArray().endObject();
        resp.print(json.toString());
      }
      else if(cmd.equalsIgnoreCase("setRecorderURLRegexBlacklist"))  //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="setRecorderURLRegexBlacklist",format=(JSON|TEXT)] [Content] OUTPUT: JSONObject
      {
        byte[] content = req.getContent();
        if(content == null || content.length == 0)
        {
          resp.setStatus(400, "Bad Request");
          return;
        }
        try
        {
          //parse given format parameter and split config text file
          String mode = "JSON";
          if(req.getParameterString("format").compareTo("TEXT") == 0)
            mode = "TEXT";
          //parse config and if valid then install config
          RecorderURLRegexBlacklistConfig config = null;
          if(mode.compareTo("JSON") == 0)
            config = new RecorderURLRegexBlacklistConfig(new String(content,"UTF-8"));
          else
          {
            ArrayList<String> configArray = new ArrayList<String>();
            StringTokenizer st = new StringTokenizer(new String(content,"UTF-8"),"\r\n");
            while(st.hasMoreTokens())
              configArray.add(st.nextToken());
            config = new RecorderURLRegexBlacklistConfig(configArray.toArray(new String[] {}));
          }
          // The regex blacklist is swapped only after every expression in the new configuration
          // has been handled by the constructor without an exception.
          ProxySniffer.urlRegexBlacklistConfig = config;
          ProxySniffer.urlRegexBlacklistConfig.dumpConfig(null);
        }
        catch(Exception e)  //config invalid
        {
          Stdout.log(Level.ERROR,"processing of proxy recorder REST API call failed",e);
          resp.setStatus(422, "Unprocessable Entity");
          return;
        }
        resp.print("{}");
      }
      //URL-REGEX WHITELIST
      else if(cmd.equalsIgnoreCase("getRecorderURLRegexWhitelist")) //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="getRecorderURLRegexWhitelist"] OUTPUT: JSONObject
      {
        // Emitted in list order as a plain array of strings under "RecorderURLRegexWhitelist".
        String[] whitelist = ProxySniffer.urlRegexWhitelistConfig.getWhitelist();
        JSONStringer json = new JSONStringer();
        json.object().key("RecorderURLRegexWhitelist").array();
        for(int i = 0; i < whitelist.length; i++)
          json.value(whitelist[i]);
        json.endArray().endObject();
        resp.print(json.toString());
      }
      else if(cmd.equalsIgnoreCase("setRecorderURLRegexWhitelist"))  //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="setRecorderURLRegexWhitelist",format=(JSON|TEXT)] [Content] OUTPUT: JSONObject
      {
        byte[] content = req.getContent();
        if(content == null || content.length == 0)
        {
          resp.setStatus(400, "Bad Request");
          return;
        }
        try
        {
          //parse given format parameter and split config text file
          String mode = "JSON";
          if(req.getParameterString("format").compareTo("TEXT") == 0)
            mode = "TEXT";
          //parse config and if valid then install config
          RecorderURLRegexWhitelistConfig config = null;
          if(mode.compareTo("JSON") == 0)
            config = new RecorderURLRegexWhitelistConfig(new String(content,"UTF-8"));
          else
          {
            ArrayList<String> configArray = new ArrayList<String>();
            StringTokenizer st = new StringTokenizer(new String(content,"UTF-8"),"\r\n");
            while(st.hasMoreTokens())
              configArray.add(st.nextToken());
            config = new RecorderURLRegexWhitelistConfig(configArray.toArray(new String[] {}));
          }
          // Same parse-then-install sequence as the other list setters; the previous regex
          // whitelist survives a failed parse.
          ProxySniffer.urlRegexWhitelistConfig = config;
          ProxySniffer.urlRegexWhitelistConfig.dumpConfig(null);
        }
        catch(Exception e)  //config invalid
        {
          Stdout.log(Level.ERROR,"processing of proxy recorder REST API call failed",e);
          resp.setStatus(422, "Unprocessable Entity");
          return;
        }
        resp.print("{}");
      }
      //SSL
      else if(cmd.equalsIgnoreCase("getRecorderSSLVersion"))  //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="getRecorderSSLVersion"] OUTPUT: JSONObject
      {
        // Reads the value stored in the recorder settings, which is one of the names accepted by
        // the setter below.
        String sslVersion = ProxySniffer.getProxyRecorderSettings().getSslProtocolVersion();
        JSONStringer json = new JSONStringer();
        json.object().key("SSLVersion").value(sslVersion).endObject();
        resp.print(json.toString());
      }
      else if(cmd.equalsIgnoreCase("setRecorderSSLVersion"))  //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="setRecorderSSLVersion",version=(all|tls12|tls11|tls|v3)] OUTPUT: JSONObject
      {
        //parse args
        String version = req.getParameterString("version").toLowerCase().trim();
        //check version
        boolean found = false;
        // The parameter is lowercased and trimmed before comparison, so "TLS12 " is accepted and
        // stored as "tls12"; anything outside this list is rejected.
        String[] versions = new String[] {"all",
                                          "tls12", // TLSv1.2
                                          "tls11", // TLSv1.1
                                          "tls",
                                          "v3"};   // SSLv3
        // The loop only sets a flag, so an unknown version returns 400 before the settings object
        // is touched.
        for(String entry : versions)  //verify that we have a known version
          if(entry.compareTo(version) == 0)
            found = true;
        if(!found)
        {
          resp.setStatus(400, "Bad Request");
          return;
        }
        //set setting
        ProxyRecorderSettings recorderSettings = ProxySniffer.getProxyRecorderSettings();
        // The settings object is read, changed and written back through the setter, so whatever
        // setProxyRecorderSettings does with a new value also runs here.
        recorderSettings.setSslProtocolVersion(version);
        ProxySniffer.setProxyRecorderSettings(recorderSettings);
        //apply setting: make new socket pools
        ProxySniffer.makeNewSocketPool();
        // Both pools are recreated after the setting changes so that new connections, plain and
        // tunnelled, use the new protocol version.
        ProxySniffer.makeNewTunnelSocketPool();
        resp.print("{}");
      }
      //DNS SERVERS
      else if(cmd.equalsIgnoreCase("getRecorderDNSConfig")) //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="getRecorderDNSConfig"] OUTPUT: JSONObject
      {
        // A null cache means no custom DNS configuration is active; "{}" is returned, which is
        // also the body the setter takes to remove it again.
        if(ProxySniffer.dnsCache == null)
          resp.print("{}");
        else
        {
          String[] dnsServers = ProxySniffer.dnsCache.getDnsServers();
          JSONStringer json = new JSONStringer();
          json.object().key("DNSServers").array();
          for(int i = 0; i < dnsServers.length; i++)
            json.value(dnsServers[i]);
          // Hosts is always written, as an empty array when the cache has no hosts table, so
          // clients can rely on the key existing.
          json.endArray().key("Hosts").array();
          if(ProxySniffer.dnsCache.getHosts() != null)
          {
            // Host names are sorted case-insensitively for stable output, as in the blacklist
            // listings.
            HashMap<String,String> hosts = ProxySniffer.dnsCache.getHosts().getHostsMap();
            String[] hostnames = hosts.keySet().toArray(new String[] {});
            Arrays.sort(hostnames, String.CASE_INSENSITIVE_ORDER);
            for(int i = 0; i < hostnames.length; i++)
            {
              String ip = hosts.get(hostnames[i]);
              // Each object is keyed by the mapped value with the host name as its value, the
              // reverse of the map's key order, e.g. hosts {name→addr} becomes [{"addr":"name"}].
              json.object().key(ip).value(hostnames[i]).endObject();
            }
          }
          json.endArray();
          // EnableTTL and FixedTTL follow the Hosts array inside the same top-level object.
          json.key("EnableTTL").value(ProxySniffer.dnsCache.isEnableTTL());
          json.key("FixedTTL").value(ProxySniffer.dnsCache.getFixedTTL());
          json.endObject();
          resp.print(json.toString());
        }
      }
      else if(cmd.equalsIgnoreCase("setRecorderDNSConfig"))  //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="setRecorderDNSConfig"] [Content=JSON] OUTPUT: JSONObject
      {
        // The body replaces the whole DNS configuration; a missing body is rejected and the
        // current cache is left as it is.
        byte[] content = req.getContent();
        if(content == null || content.length == 0)
        {
          resp.setStatus(400, "Bad Request");
          return;
        }
        try
        {
          //load new config
          String json = new String(content,"UTF-8").trim();
          // The trimmed body "{}" removes the DNS cache; "{ }" with an inner space does not match
          // and is passed to fromJSON like any other document.
          if(json.equalsIgnoreCase("{}"))
            ProxySniffer.dnsCache = null;
          else
            ProxySniffer.dnsCache = DNSCache.fromJSON(json);
        }
        catch(Exception e)  //config invalid
        {
          // fromJSON runs before the assignment, so invalid JSON leaves the former cache in place
          // and answers 422.
          Stdout.log(Level.ERROR,"processing of proxy recorder REST API call failed",e);
          resp.setStatus(422, "Unprocessable Entity");
          return;
        }
        resp.print("{}");
      }
      //DNS RESOLVE CACHE
      else if(cmd.equalsIgnoreCase("clearRecorderDNSResolveCache")) //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="clearRecorderDNSResolveCache"] OUTPUT: empty
      {
        //clear cache
        if(ProxySniffer.dnsCache == null)
        {
          // Clearing needs an active DNS cache; with none configured the call answers 422 rather
          // than succeeding silently.
          resp.setStatus(422, "Unprocessable Entity");
          return;
        }
        ProxySniffer.dnsCache.clearCache();
        resp.print("{}");
      }
      //DNS TRANSLATION TABLE
      else if(cmd.equalsIgnoreCase("getRecorderDNSTranslationTable")) //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="getRecorderDNSTranslationTable"] OUTPUT: JSONObject
      {
        //send dns translation table
        if(ProxySniffer.dnsCache == null)
        {
          // The translation table lives inside the DNS cache, so without a cache there is nothing
          // to read and the call answers 422.
          resp.setStatus(422, "Unprocessable Entity");
          return;
        }
        // A cache without a translation table gives "{}", the same body that removes the table in
        // the setter.
        if(ProxySniffer.dnsCache.getDNSTranslationTable() == null)
          resp.print("{}");
        else
        {
          JSONStringer jsonResp = new JSONStringer();
          jsonResp.object();
          jsonResp.key("DNSTranslationTable").array();
          // Entries come out in the HashMap's iteration order, unsorted, each as a one-key object
          // {"from":"to"} in the "DNSTranslationTable" array.
          HashMap<String,String> translationMap = ProxySniffer.dnsCache.getDNSTranslationTable().getTranslationMap();
          //add all the translation entries
          String[] entryStrings = translationMap.keySet().toArray(new String[] {});
          for(String entryString : entryStrings)
          {
            String entryIP = translationMap.get(entryString);
            jsonResp.object().key(entryString).value(entryIP).endObject();
          }
          jsonResp.endArray().endObject();
          resp.print(jsonResp.toString());
        }
      }
      else if(cmd.equalsIgnoreCase("setRecorderDNSTranslationTable"))  //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="setRecorderDNSTranslationTable"] [Content=JSON] OUTPUT: JSONObject
      {
        // The cache is checked first, so without one the call answers 422 even when the body is
        // missing.
        if(ProxySniffer.dnsCache == null)
        {
          resp.setStatus(422, "Unprocessable Entity");
          return;
        }
        byte[] content = req.getContent();
        if(content == null || content.length == 0)
        {
          resp.setStatus(400, "Bad Request");
          return;
        }
        try
        {
          //load new config
          String json = new String(content,"UTF-8").trim();
          // A trimmed body of exactly "{}" drops the translation table while leaving the rest of
          // the DNS cache in place.
          if(json.equalsIgnoreCase("{}"))
            ProxySniffer.dnsCache.setDNSTranslationTable(null);
          else
          {
            // Expected input: {"DNSTranslationTable":[{"from1":"to1"},{"from2":"to2"}]}; a missing
            // key, a non-object element or a non-string value throws and ends in 422.
            JSONObject jsonRoot = new JSONObject(json);
            JSONArray translationArray = jsonRoot.getJSONArray("DNSTranslationTable");
            HashMap<String,String> translationMap = new HashMap<String,String>();
            for(int i = 0; i < translationArray.length(); i++)
            {
              JSONObject tmpObj = translationArray.getJSONObject(i);
              // Only the first name reported for each object is used, so extra keys in one array
              // element are ignored; an object with no keys makes getNames return null and the
              // index throws, giving 422.
              String fromName = JSONObject.getNames(tmpObj)[0];
              String toName = tmpObj.getString(fromName);
              // A name that appears in two array elements keeps the value from the later element,
              // because put overwrites.
              translationMap.put(fromName,toName);
            }
            // The table is built from the complete map before installation, so a failure on any
            // element leaves the previous table in use.
            DNSTranslationTable translationTable = new DNSTranslationTable(translationMap);
            ProxySniffer.dnsCache.setDNSTranslationTable(translationTable);
          }
        }
        catch(Exception e)  //config invalid
        {
          Stdout.log(Level.ERROR,"processing of proxy recorder REST API call failed",e);
          resp.setStatus(422, "Unprocessable Entity");
          return;
        }
        resp.print("{}");
      }
      //RECORDER PLUGINS
      else if(cmd.equalsIgnoreCase("recorderPluginsGetList")) //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="recorderPluginsGetList"] OUTPUT: JSONObject
      {
        // Each plugin becomes one object holding its identity, activation flags, execution
        // position, manual-call rules, argument descriptors and descriptions.
        ProxyRecorderPluginOutlineInfo[] pluginOutlineInfo = ProxyRecorderPluginHandler.getAllOutlineInfo();
        //create JSON response
        JSONStringer json = new JSONStringer();
        json.object().key("RecorderPlugins").array();
        for(ProxyRecorderPluginOutlineInfo info : pluginOutlineInfo)
        {
          json.object();
          json.key("className").value(info.getClassName());
          json.key("classMD5").value(info.getClassMD5());
          json.key("isActive").value(info.isActive());
          json.key("isDefaultActive").value(info.isDefaultActive());
          json.key("executionPosition").value(info.getExecutionPosition());
          json.key("allowManualCall").value(info.isAllowManualCall());
          json.key("allowManualCallOnly").value(info.isAllowManualCallOnly());
          // The argument descriptors are written as a nested array of {"label","defaultValue"}
          // objects, in the order the plugin info returns them.
          json.key("manualCallArgumentDescriptors");
          ProxyRecorderPluginArgumentDescriptor[] argDescriptors = info.getManualCallArgumentDescriptors();
          json.array();
          for(ProxyRecorderPluginArgumentDescriptor desc : argDescriptors)
          {
            json.object();
            json.key("label").value(desc.getLabel());
            json.key("defaultValue").value(desc.getDefaultValue());
            json.endObject();
          }
          json.endArray();
          json.key("description").value(info.getDescription());
          json.key("extendedHTMLDescription").value(info.getExtendedHTMLDescription());
          json.endObject();
        }
        json.endArray().endObject();
        resp.print(json.toString());
      }
      else if(cmd.equalsIgnoreCase("recorderPluginSetActive")) //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="recorderPluginSetActive", className=(String) isActive=(true|false)] OUTPUT: empty
      {
        //parse args
        String className = req.getParameterString("className").trim();
        // className must be non-empty and isActive must be "true" or "false" in any letter case;
        // any other value gives 400 without calling the handler.
        String isActiveParam = req.getParameterString("isActive").trim();
        //check parameters
        if(className.length() == 0 || (!(isActiveParam.equalsIgnoreCase("true") || isActiveParam.equalsIgnoreCase("false"))))
        {
          resp.setStatus(400, "Bad Request");
          return;
        }
        //try to set new state
        if(!ProxyRecorderPluginHandler.setPluginActive(className, isActiveParam.equalsIgnoreCase("true")))
        {
          // The handler returned false, meaning the named plugin could not be given the requested
          // state; the request was well formed, so 422 rather than 400.
          resp.setStatus(422, "Unprocessable Entity");
          return;
        }
        resp.print("{}");
      }
      else if(cmd.equalsIgnoreCase("recorderPluginManualCall"))  //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="recorderPluginManualCall"] [Content=JSON] OUTPUT: JSONObject
      {
       //load JSON parameters
        byte[] content = req.getContent();
        if(content == null || content.length == 0)
        {
          resp.setStatus(400, "Bad Request");
          return;
        }
        try
        {
          String json = new String(content,"UTF-8").trim();
          // Expected body: {"ClassName":"...","Arguments":["a","b"]}; ClassName is required and
          // getString throws when it is missing, which ends in 422.
          JSONObject rootObj = new JSONObject(json);
         //load plugin class name
          String functionName = rootObj.getString("ClassName");
         //load arguments array
          ArrayList<String> argsList = new ArrayList<String>();
          // Arguments is optional; without it the plugin is called with an empty array rather than
          // null.
          if(rootObj.has("Arguments"))  //if the JSON has an "Arguments" field load the arguments
          {
            JSONArray argsArray = rootObj.getJSONArray("Arguments");
            for(int i = 0; i < argsArray.length(); i++)
              argsList.add(argsArray.getString(i));
          }
         //manually call the plugin
          String manualCallResult = ProxyRecorderPluginHandler.executeManualCall(functionName, argsList.toArray(new String[] {}));
         //return error or success
          if(manualCallResult == null) //call was successful
            resp.print("{}");
          else //call failed
            resp.setStatus(422, "Unprocessable Entity");
        }
        catch(Throwable e)  //call failed
        {
          // A Throwable is caught here, not just Exception, so errors thrown from inside plugin
          // code also end in 422 instead of reaching the outer 500 handler; a non-null result from
          // executeManualCall also gives 422, with no body.
          e.printStackTrace();
          resp.setStatus(422, "Unprocessable Entity");
          return;
        }
      }
      else if(cmd.equalsIgnoreCase("recorderPluginsRescan"))  //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="recorderPluginsRescan"] OUTPUT: JSONObject
      {
        // Triggers a new plugin scan; the response is "{}" once scanForPlugins has returned.
        ProxyRecorderPluginHandler.scanForPlugins();
        resp.print("{}");
      }
      //RECORDING BUFFER CONTROLS
      else if(cmd.equalsIgnoreCase("getRecordingState")) //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="getRecordingState"] OUTPUT: JSONObject
      {
        JSONStringer json = new JSONStringer();
        // The state value is put into the JSON exactly as getRecordState returns it, under
        // "RecordingState".
        json.object().key("RecordingState").value(ProxySniffer.getRecordState()).endObject();
        resp.print(json.toString());
      }
      else if(cmd.equalsIgnoreCase("startRecording")) //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="startRecording"] OUTPUT: empty
      {
        // The recording buffer controls below take no parameters and each answer "{}" after the
        // ProxySniffer call returns.
        ProxySniffer.startRecord();
        resp.print("{}");
      }
      else if(cmd.equalsIgnoreCase("stopRecording")) //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="stopRecording"] OUTPUT: empty
      {
        ProxySniffer.stopRecord();
        resp.print("{}");
      }
      else if(cmd.equalsIgnoreCase("clearRecording")) //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="clearRecording"] OUTPUT: empty
      {
        // Empties the recording buffer; loadSessionFromHAR also calls this before installing
        // converted data.
        ProxySniffer.clearRecord();
        resp.print("{}");
      }
      else if(cmd.equalsIgnoreCase("insertPageBreak")) //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="insertPageBreak",comment=(String),delaySeconds=(int),randomization=(<=100)] OUTPUT: empty
      {
        //parse args
        String comment = req.getParameterString("comment");
        // Negative values are replaced by defaults below: 3 seconds of delay and 35 percent
        // randomization.
        int delaySeconds = req.getParameterAsInt("delaySeconds");
        int randomization = req.getParameterAsInt("randomization");
        //apply defaults
        if(delaySeconds < 0)
          delaySeconds = 3;
        // Randomization is forced into 0..100 and rounded down to a multiple of 5: -1 becomes 35,
        // 120 becomes 100, 37 becomes 35, 40 stays 40.
        if(randomization < 0)
          randomization = 35;
        if(randomization > 100)
          randomization = 100;
        if(randomization % 5 != 0) //round down
          randomization = (randomization/5)*5;
       //insert page break in recording buffer
        ProxySniffer.insertPageBreak(comment,(long)delaySeconds*1000,null,randomization);
        // Seconds are widened to long before multiplying, so large inputs cannot overflow int:
        // 3,000,000 seconds gives 3,000,000,000 ms, beyond Integer.MAX_VALUE.
        resp.print("{ }");
      }
      else if(cmd.equalsIgnoreCase("setSessionBreakDelay")) //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="setSessionBreakDelay",delaySeconds=(int),randomization=(<=100)] OUTPUT: empty
      {
        //parse args
        int delaySeconds = req.getParameterAsInt("delaySeconds");
        // Same defaults and bounds as insertPageBreak: negative delay becomes 3 seconds,
        // randomization is clamped to 0..100 and rounded down to a multiple of 5.
        int randomization = req.getParameterAsInt("randomization");
        //apply defaults
        if(delaySeconds < 0)
          delaySeconds = 3;
        if(randomization < 0)
          randomization = 35;
        if(randomization > 100)
          randomization = 100;
        if(randomization % 5 != 0) //round down
          randomization = (randomization/5)*5;
       //modify delay for all break pages
        ProxySniffer.modifyPageBreakDelayAll((long)delaySeconds*1000, null, randomization);
        // The new delay and randomization are applied to every page break in the recording through
        // modifyPageBreakDelayAll, with the delay in milliseconds as a long.
        resp.print("{ }");
      }
      else if(cmd.equalsIgnoreCase("setSessionEnableParallelURLCalls")) //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="setSessionEnableParallelURLCalls",enable=(true|false)] OUTPUT: empty
      {
        //parse args
        boolean enableParallel = req.getParameterString("enable").trim().equalsIgnoreCase("true");
        //set global new config state for all pages
        if(enableParallel) //enable parallel loading
          ProxySniffer.autoconfigureExecuteParallelThreads();
        else //disable parallel loading
          ProxySniffer.setAllRequestsExecuteSerial(false);
        // Any enable value other than "true" in any case, including an absent or misspelt one,
        // takes the disable branch; there is no 400 here.
        resp.print("{ }");
      }
      else if(cmd.equalsIgnoreCase("getNumRecordedItems")) //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="getNumRecordedItems"] OUTPUT: JSONObject
      {
        JSONStringer json = new JSONStringer();
        // The count is taken from the record vector's size at the moment of the call.
        json.object().key("NumRecordedItems").value(ProxySniffer.getRecordVectorSize()).endObject();
        resp.print(json.toString());
      }
      else if(cmd.equalsIgnoreCase("getShortSessionDump")) //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="getShortSessionDump"] OUTPUT: JSONObject
      {
        // The dump strings are written as one flat array in the order getShortSessionDump returns
        // them.
        String[] shortRecordVectorDump = ProxySniffer.getShortSessionDump();
        JSONStringer json = new JSONStringer();
        json.object().key("ShortSessionDump").array();
        for(int i = 0; i < shortRecordVectorDump.length; i++)
          json.value(shortRecordVectorDump[i]);
        json.endArray().endObject();
        resp.print(json.toString());
      }
      //SESSION LOAD / SAVE
      else if(cmd.equalsIgnoreCase("getSessionFilter")) //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="getSessionFilter"] OUTPUT: JSONObject
      {
        //retrieve filter
        ProxyDataDumpSessionFilter sessionFilter = ProxySniffer.getSessionFilter();
        //construct JSON response
        JSONStringer jsonResp = new JSONStringer();
        // The five filter fields are nested in a "SessionFilter" object, using the same names the
        // setter takes as parameters.
        jsonResp.object().key("SessionFilter")
                      .object()
                        .key("filterBinary").value(sessionFilter.hasFilterBinary())
                        .key("filterCache").value(sessionFilter.hasFilterCache())
                        .key("filterError").value(sessionFilter.hasFilterError())
                        .key("filterNoHtmlText").value(sessionFilter.hasFilterNoHtmlText())
                        .key("filterHost").value(sessionFilter.getFilterHost())
                      .endObject()
                      .endObject();
        resp.print(jsonResp.toString());
      }
      else if(cmd.equalsIgnoreCase("setSessionFilter")) //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="setSessionFilter",filterBinary=(true|false),filterCache=(true|false),filterError=(true|false),filterNoHtmlText=(true|false),filterHost=(String)] OUTPUT: empty
      {
        //parse args
        if(req.getParameterNames().length != 6)
        {
          // Exactly six parameter names are required: cmd plus the five filter fields, so a
          // missing or extra parameter gives 400 before anything is parsed.
          resp.setStatus(400, "Bad Request");
          return;
        }
        boolean filterBinary = req.getParameterString("filterBinary").trim().equalsIgnoreCase("true");
        boolean filterCache = req.getParameterString("filterCache").trim().equalsIgnoreCase("true");
        boolean filterError = req.getParameterString("filterError").trim().equalsIgnoreCase("true");
        boolean filterNoHtmlText = req.getParameterString("filterNoHtmlText").trim().equalsIgnoreCase("true");
        // Each boolean is true only for "true" in any case; any other value counts as false, while
        // filterHost is taken as trimmed text.
        String filterHost = req.getParameterString("filterHost").trim();
        //set new filter
        ProxySniffer.setSessionFilter(new ProxyDataDumpSessionFilter(filterBinary,filterCache,filterError,filterNoHtmlText,filterHost));
        resp.print("{}");
      }
      else if(cmd.equalsIgnoreCase("getSession")) //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="getSession",projectName=(String),author=(String),comment=(String),asBinary=(true|false)] OUTPUT: JSONObject(asBinary=false)/Binary(asBinary=true)
      {
        //parse args
        String projectName = req.getParameterString("projectName").trim();
        String author = req.getParameterString("author").trim();
        String comment = req.getParameterString("comment").trim();
        boolean asBinary = req.getParameterString("asBinary").trim().equalsIgnoreCase("true");
        //create session dump of the complete session data
        Vector recordVector = ProxySniffer.getRecordVector();
        // The dump gathers the record vector, variable handlers, external resources, session
        // filter, transaction handler and parallel thread limit, the same parts that loadSession
        // installs again.
        ProxySnifferVarSourceHandler varSourceHandler = ProxySniffer.getVarSourceHandler();
        ProxySnifferVarHandler varHandler = ProxySniffer.getVarHandler();
        LoadtestExternalResources externalResources = ProxySniffer.getExternalResources();
        ProxyDataDumpSessionFilter sessionFilter = ProxySniffer.getSessionFilter();
        ProxySnifferTransactionHandler transactionHandler = ProxySniffer.getTransactionHandler();
        int maxParallelThreadsPerUser = ProxySniffer.getMaxParallelThreadsPerUser();
        // The dump is written to an in-memory buffer, so its whole size is held in memory before
        // it is sent.
        ByteArrayOutputStream objOut = new ByteArrayOutputStream();
        DataOutputStream dOut = new DataOutputStream(objOut);
        ProxyDataDump dataDump = new ProxyDataDump(recordVector, varSourceHandler, varHandler, externalResources, sessionFilter, transactionHandler, maxParallelThreadsPerUser, projectName, author, comment);
        dataDump.writeObject(dOut);
        // Closing the DataOutputStream flushes it, so toByteArray below sees every byte
        // writeObject produced.
        dOut.close();
        objOut.close();
        //set response
        if(asBinary)
        {
          // Raw bytes in this form are what loadSession expects as its request body.
          resp.setContent(objOut.toByteArray());
          resp.setContentType("application/octet-stream");
        }
        else
        {
          // The JSON form carries the same bytes Base64-encoded under "Session"; they must be
          // decoded before being sent to loadSession.
          String base64Version = Base64Encoder.encode(objOut.toByteArray());
          JSONStringer json = new JSONStringer();
          json.object().key("Session").value(base64Version).endObject();
          resp.print(json.toString());
        }
      }
      else if(cmd.equalsIgnoreCase("getSessionAsHAR")) //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="getSessionAsHAR",applySessionFilter=(true|false)] OUTPUT: HAR data
      {
        //parse args
        if(req.getParameterNames().length != 2)
        {
          // Exactly two parameter names are accepted, cmd and applySessionFilter; any other count
          // gives 400.
          resp.setStatus(400, "Bad Request");
          return;
        }
        // Only "true" in any case applies the session filter; any other value exports the session
        // unfiltered.
        boolean applySessionFilter = req.getParameterString("applySessionFilter").trim().equalsIgnoreCase("true");
        //get session as HAR binary and send
        resp.setContent(ProxySniffer.getSessionAsHAR(applySessionFilter));
      }
      else if(cmd.equalsIgnoreCase("loadSession"))  //INPUT: Content-Type=Binary application/octet-stream Parameter=[cmd="loadSession"] [Content => Binary Session] OUTPUT: JSONObject 
      {
        byte[] content = req.getContent(); //load binary from content
        if(content == null || content.length == 0)
        {
          resp.setStatus(400, "Bad Request");
          return;
        }
        //importing session
        ProxyDataDump dataDump = null;
        try
        {
          // The whole body is read into a ProxyDataDump before anything is installed, so corrupt
          // data gives 422 and leaves the current session untouched.
          DataInputStream dIn = new DataInputStream(new ByteArrayInputStream(content));
          dataDump = new ProxyDataDump();
          dataDump.readObject(dIn);
          dIn.close();
        }
        catch(Exception e)  //session data invalid
        {
          // This failure is answered with 422 without being logged, unlike the other parse
          // failures in this weblet.
          resp.setStatus(422, "Unprocessable Entity");
          return;
        }
        //install loaded session
        ProxySniffer.setRecordVector(dataDump.getProxyData());
        // The loaded parts are installed one after another through separate setters, mirroring the
        // parts collected by getSession.
        ProxySniffer.setVarSourceHandler(dataDump.getVarSourceHandler());
        ProxySniffer.setVarHandler(dataDump.getVarHandler());
        ProxySniffer.setExternalResources(dataDump.getExternalResources());
        ProxySniffer.setSessionFilter(dataDump.getSessionFilter());
        ProxySniffer.setTransactionHandler(dataDump.getTransactionHandler());
        ProxySniffer.setMaxParallelThreadsPerUser(dataDump.getMaxParallelThreadsPerUser());
        resp.print("{}");
      }
      else if(cmd.equalsIgnoreCase("loadSessionFromHAR"))  //INPUT: Content-Type=Binary application/octet-stream Parameter=[cmd="loadSessionFromHAR"] [Content => HAR-File as Binary] OUTPUT: JSONObject 
      {
        byte[] content = req.getContent(); //load binary from content
        if(content == null || content.length == 0)
        {
          resp.setStatus(400, "Bad Request");
          return;
        }
        //importing HarLog
        Vector sessionData = null;
        try
        {
          // Parsing and conversion both finish before the recording is cleared, so an invalid HAR
          // file leaves the current recording in place and answers 422.
          HarLog harLog = ConvertHARToSession.fromHarFileData(content);
          ConvertHARToSession converter = new ConvertHARToSession(harLog);
          sessionData = converter.convert();
        }
        catch(Exception e)  //HAR data invalid
        {
          Stdout.log(Level.ERROR,"processing of proxy recorder REST API call failed",e);
          resp.setStatus(422, "Unprocessable Entity");
          return;
        }
        //install loaded session
        ProxySniffer.clearRecord();
        // The buffer is cleared first and then replaced by the converted vector; only the record
        // vector is set, the variable handlers and other session parts are not changed.
        ProxySniffer.setRecordVector(sessionData);
        resp.print("{}");
      }
      //RECORDER NETWORK SETTINGS
      else if(cmd.equalsIgnoreCase("getRecorderOutboundProxyTimeout")) //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="getRecorderOutboundProxyTimeout"] OUTPUT: JSONObject
      {
        //get config
        int timeout = ProxySniffer.getProxyRecorderSettings().getOutboundProxyTimeout();
        //construct JSON response
        JSONStringer jsonResp = new JSONStringer();
        // The timeout is an int under "OutboundProxyTimeout", with the same meaning as the seconds
        // value accepted by the setter.
        jsonResp.object().key("OutboundProxyTimeout").value(timeout).endObject();
        resp.print(jsonResp.toString());
      }
      else if(cmd.equalsIgnoreCase("setRecorderOutboundProxyTimeout")) //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="setRecorderOutboundProxyTimeout",seconds=(>=-1 !=0)] OUTPUT: empty
      {
        //parameter is required
        if(req.getParameter("seconds") == null)
        {
          // The parameter's presence is checked separately because getParameterAsInt alone cannot
          // tell an absent value from a given one.
          resp.setStatus(400, "Bad Request");
          return;
        }
        int seconds = req.getParameterAsInt("seconds");
        //check parameters
        if(seconds < -1 || seconds == 0)
        {
          // Allowed values are -1 and any positive number: -1 and 30 pass, while 0 and -5 are
          // rejected with 400.
          resp.setStatus(400, "Bad Request");
          return;
        }
        //apply setting
        ProxyRecorderSettings recorderSettings = ProxySniffer.getProxyRecorderSettings();
        // Same read-modify-write of the settings followed by rebuilding both socket pools, so new
        // connections use the new timeout.
        recorderSettings.setOutboundProxyTimeout(seconds);
        ProxySniffer.setProxyRecorderSettings(recorderSettings);
        //apply setting: make new socket pools
        ProxySniffer.makeNewSocketPool();
        ProxySniffer.makeNewTunnelSocketPool();
        resp.print("{}");
      }
      else if(cmd.equalsIgnoreCase("getRecorderRecordFailedTransmitRequests")) //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="getRecorderRecordFailedTransmitRequests"] OUTPUT: JSONObject
      {
        //get current setting
        boolean recordFailedRequests = ProxySniffer.getProxyRecorderSettings().isRecordFailedTransmitRequests();
        //prepare JSON response
        JSONStringer jsonResp = new JSONStringer();
        // The flag is sent as a JSON boolean under "RecordFailedTransmitRequests".
        jsonResp.object().key("RecordFailedTransmitRequests").value(recordFailedRequests).endObject();
        resp.print(jsonResp.toString());

      }
      else if(cmd.equalsIgnoreCase("setRecorderRecordFailedTransmitRequests")) //INPUT: Content-Type="application/x-www-form-urlencoded" Parameter=[cmd="setRecorderRecordFailedTransmitRequests",enable=(true|false)] OUTPUT: empty
      {
        //parse parameter
        String enable = req.getParameterString("enable").trim();
        //check parameters
        if(!(enable.equalsIgnoreCase("true") || enable.equalsIgnoreCase("false")))
        {
          resp.setStatus(400, "Bad Request");
          return;
        }
        // Validation above allows only "true" or "false" in any case, so this comparison fully
        // decides the value.
        boolean enableVal = enable.equalsIgnoreCase("true");
        //set setting
        ProxyRecorderSettings recorderSettings = ProxySniffer.getProxyRecorderSettings();
        // The setting is written back and both socket pools are rebuilt, as for the SSL version
        // and the outbound timeout.
        recorderSettings.setRecordFailedTransmitRequests(enableVal);
        ProxySniffer.setProxyRecorderSettings(recorderSettings);
        //apply setting: make new socket pools
        ProxySniffer.makeNewSocketPool();
        ProxySniffer.makeNewTunnelSocketPool();
        resp.print("{}");
      }
      else //unknown command
         resp.setStatus(400, "Bad Request");
    }
    catch(Throwable e)  //any exception => send internal server error
    {
      // Reached only by Throwables that the branches do not catch themselves; the full error goes
      // to the log and the client receives just a 500 status.
      Stdout.log(Level.ERROR,"proxy recorder REST API: internal server error",e);
      resp.setStatus(500, "Internal Server Error");
    }
  }

}
