/*
 * Renders the iframe that shows live figures for one load-test job running on a remote execution
 * agent, and keeps it current by having the page reload itself. While the action is
 * "waitRemoteEnd", each request asks the agent for the job status. If the job is still running,
 * the page adds a meta refresh tag, fetches a fresh performance snapshot and caches it in
 * WebAdmin.jobPerformanceTable under a key built from the job and the agent. The diagram image
 * URLs carry that same key. Once the agent reports the job done, the action becomes
 * "waitRemoteEndDone", no refresh tag is sent, and the page shows the last cached snapshot with a
 * form to acquire the test result. Two private helpers escape values for HTML attributes and for
 * JavaScript string literals before they are written into the markup.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentJobJavaMemoryUsage;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.execagent.ExecAgentPerformanceSet;
import syteto.execagent.ExecAgentTransactionPerformance;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Weblet run by the embedded HTTP server for each iframe request. It has no instance fields, so
 * execute works only from request parameters, the shared static tables in WebAdmin and the
 * live-statistic flags kept by PopupDirectoryNavigatorDisplayLoadTestWeblet.
 */
public class PopupDirectoryNavigatorDisplayLoadTestIframeWeblet
implements HttpdWebletInterface
  {
    /**
     * Serves both as the meta refresh interval of the page and as the refreshSeconds parameter of
     * every diagram image URL, so the page and its images are requested at the same pace.
     */
    public static final int REFRESH_SECONDS=5;
    
    public PopupDirectoryNavigatorDisplayLoadTestIframeWeblet ()
      {
      }
      
    
    /**
     * Escapes the five characters that are special in HTML so the result can sit inside a double-
     * or single-quoted attribute value. For example, a&b"c becomes a&amp;b&quot;c. All other
     * characters are copied unchanged.
     */
    private static String encodeAttributeValue (String value)
      {
        // String.valueOf turns a null argument into the four-letter text "null", so a missing
        // parameter is written as that word instead of throwing.
        String text=String.valueOf (value);
        // The initial capacity is only a hint; the buffer grows when entities make the output
        // longer than the input.
        StringBuffer buffer=new StringBuffer (text.length());
        for (int i=0; i<text.length(); i++)
          {
            char c=text.charAt (i);
            switch (c)
              {
                case '&': buffer.append ("&amp;"); break;
                case '<': buffer.append ("&lt;"); break;
                case '>': buffer.append ("&gt;"); break;
                case '"': buffer.append ("&quot;"); break;
                case '\'': buffer.append ("&#39;"); break;
                default: buffer.append (c);
              }
          }
        return buffer.toString();
      }
      
    
    private static String encodeJavaScriptStringContent (String value)
      {
        String text=String.valueOf (value);
        StringBuffer buffer=new StringBuffer (text.length());
        for (int i=0; i<text.length(); i++)
          {
            char c=text.charAt (i);
            // Only the ASCII ranges count here; Character.isLetterOrDigit is not used, so accented
            // letters are escaped too.
            if ((c>='a' && c<='z') || (c>='A' && c<='Z') || (c>='0' && c<='9'))
              buffer.append (c);
            else
              {
                // Integer.toHexString writes no leading zeros, and since a char is at most 0xFFFF
                // the result has one to four digits.
                String hex=Integer.toHexString (c);
                buffer.append ("\\u");
                for (int j=hex.length(); j<4; j++)
                  buffer.append ('0');
                buffer.append (hex);
              }
          }
        return buffer.toString();
      }
      
    
    /**
     * Reads the job coordinates from the request, and for "waitRemoteEnd" polls the agent, which
     * may switch the action to "waitRemoteEndDone". It then writes the page header, the popup
     * script functions, the statistics table from the current or cached snapshot, the progress bar
     * and controls while running, or the acquire-result form when done, and finally the footer.
     */
    public void execute (HttpRequest httpRequest,HttpResponse httpResponse,HttpdProperties httpdProperties)
    throws Exception
      {
        String filePathB64=httpRequest.getParameter ("filePathB64");
        // The Base64 text of the path is kept as well, because it is passed on unchanged in every
        // self-link, popup parameter and hidden form field below.
        String filePath=(new Base64Decoder (filePathB64,true)).processString();
        
        String action=httpRequest.getParameterString ("action");
        
        // Stays -1 when the request has no execAgentId. A value that is not a decimal long makes
        // Long.valueOf throw NumberFormatException out of execute.
        long execAgentId=-1;
        {
          String execAgentIdText=httpRequest.getParameter ("execAgentId");
          if (execAgentIdText!=null)
            execAgentId=(Long.valueOf (execAgentIdText)).longValue();
        }
        int jobId=httpRequest.getParameterAsInt ("jobId");
        String programParamsB64=httpRequest.getParameterString ("programParamsB64");
        String programParams=(new Base64Decoder (programParamsB64,true)).processString();
        
        File file=new File (filePath);
        String fileName=file.getName();
        String className=null;

        // For a zip archive the name used below is the class name reported by the archive, not the
        // archive's own file name.
        if (PopupDirectoryNavigatorMime.isZipFile (fileName))
          {
            PopupDirectoryNavigatorMimeZippedLoadTestProgram loadTestProgram=new PopupDirectoryNavigatorMimeZippedLoadTestProgram (file);
            className=loadTestProgram.getClassName();
            fileName=className;
          }
        // For example, a name of Test.class gives Test. A name shorter than six characters makes
        // substring throw StringIndexOutOfBoundsException.
        className=fileName.substring (0,fileName.length()-6); // drop the six-character file suffix
        
        ExecAgentConnectDataList execAgentConnectDataList=WebAdmin.getExecAgentConnectDataList();
        ExecAgentConnectDataItem execAgentConnectDataItem=execAgentConnectDataList.getDataItem (execAgentId);
        // Every remote query in this request, including status, snapshot and system time, goes
        // through this one command object for the selected agent.
        ExecAgentNetCmd execAgentNetCmd=new ExecAgentNetCmd (execAgentConnectDataItem,WebAdmin.outboundIpHostFile);
        int jobStatus=0;
        boolean isJobDone=false;
        
        ArrayList refreshTagList=null;
        // The parameter is read again here rather than through the local action variable, but at
        // this point both hold the same text.
        if (httpRequest.getParameterString ("action").equalsIgnoreCase ("waitRemoteEnd"))
          {
            int statusCode=execAgentNetCmd.getJobStatus (jobId);
            jobStatus=statusCode;
            // Only a status of exactly 1 counts as finished; any other code keeps the page
            // polling.
            final int DONE=1;
            isJobDone=(jobStatus==DONE);
            
            if (isJobDone==false)
              {
                refreshTagList=new ArrayList();
                StringBuffer tag=new StringBuffer();
                // The self-link repeats the Base64 parameters as received and adds focus=off, so
                // each reload asks for the same job with the same action.
                String urlLink=
                  httpRequest.getRequest()+
                  "?filePathB64="+filePathB64+
                  "&action=waitRemoteEnd"+
                  "&execAgentId="+execAgentId+
                  "&jobId="+jobId+
                  "&programParamsB64="+programParamsB64+
                  "&focus=off";
                // The link is entity-escaped because its ampersands sit inside the content
                // attribute; the browser decodes them before following the URL.
                tag.append ("<meta http-equiv=\"refresh\" content=\""+REFRESH_SECONDS+"; URL="+encodeAttributeValue (urlLink)+"\">");
                refreshTagList.add (tag.toString());
              }
            else
              {
                // Switching the action makes the later branches read the cached snapshot instead
                // of fetching one, and show the completion form instead of the progress controls.
                // The snapshot shown is therefore the one stored by the previous poll.
                action="waitRemoteEndDone";
              }
          }
        // The refresh list is null except while the job is still running, so the finished page
        // stops reloading.
        WebAdminLib.printIframeHtmlHeader (httpRequest,httpResponse,null,refreshTagList);          
        httpResponse.println ("<script type=\"text/javascript\">");
        httpResponse.println ("<!--");
        // These script functions exist so the links below can open the realtime and detail
        // windows. Each one receives its URL parts as already-escaped JavaScript arguments.
        httpResponse.println ("function displayPMARealtimeMeasurements(templateFilePathB64,windowName) {");
        httpResponse.println ("F = window.open(\"/syteto/webadmininterface/ApicaMonitoringControllerDisplayRealtimeMeasurementsWeblet?templateFilePathB64=\" + templateFilePathB64,windowName,\"width=980,height=720,resizable=yes,scrollbars=yes\");");
        httpResponse.println ("}");

        
        httpResponse.println ("function PopupDisplayStatisticsOverview(jobId,params) {");
        // The window name includes the job id, so repeated clicks for one job reuse the same
        // browser window, while another job gets its own.
        httpResponse.println ("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveStatisticsOverviewWeblet\" + params,\"DisplayJob\" + jobId + \"LiveResponseTimesOverview\",\"width=1150,height=780,resizable=yes,scrollbars=yes\");");
        httpResponse.println ("}");
        
        
        httpResponse.println ("function PopupDisplayErrorOverview(jobId,params) {");
        httpResponse.println ("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveErrorOverviewWeblet\" + params,\"DisplayJob\" + jobId + \"LiveErrorOverview\",\"width=1150,height=780,resizable=yes,scrollbars=yes\");");
        httpResponse.println ("}");
        

        httpResponse.println ("function PopupDisplayStatisticCurves(jobId,params) {");
        httpResponse.println ("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveStatisticsCurvesWeblet\" + params,\"DisplayJob\" + jobId + \"LiveStatisticsOverview\",\"width=800,height=780,resizable=yes,scrollbars=yes\");");
        httpResponse.println ("}");
        

        // Opened from the warning icon that appears when the agent's job reports a
        // garbage-collector warning.
        httpResponse.println ("function PopupHelpLowMemory() {");
        httpResponse.println ("F = window.open(\"/syteto/webadmininterface/htdocs/helpLowMemoryAtLoadGenerator.html\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");");
        httpResponse.println ("}");
        

        httpResponse.println ("// -->");
        httpResponse.println ("</script>");
        // The same key is used to store and read the snapshot and to tell
        // ExecAgentPerformanceDataImageWeblet which cached data to draw.
        String key=ExecAgentPerformanceSet.getKey (jobId,execAgentConnectDataList.getDataItem (execAgentId));
        ExecAgentPerformanceData execAgentPerformanceData=null;
        if (action.equalsIgnoreCase ("waitRemoteEnd"))
          {
            execAgentPerformanceData=execAgentNetCmd.getJobPerformanceSnapshot (jobId,true,true);
            
            if (execAgentPerformanceData!=null)
              {
                // The snapshot is cached before anything is drawn, so the diagram images the
                // browser requests afterwards find this data under the key.
                WebAdmin.jobPerformanceTable.putPerformanceData (key,execAgentPerformanceData);
                // Tells the parent page, through a function it must define, that the test is near
                // its end.
                if (execAgentPerformanceData.isNearEndOfTest())
                  {
                    httpResponse.println ("<script type=\"text/javascript\">");
                    httpResponse.println ("<!--");
                    httpResponse.println ("parent.triggerNearEndOfTest();");
                    httpResponse.println ("// -->");
                    httpResponse.println ("</script>");
                  }
              }
          }
        if (action.equalsIgnoreCase ("waitRemoteEndDone"))
          {
            // Can be null when no poll ever stored a snapshot under this key; the statistics table
            // is then left out.
            execAgentPerformanceData=WebAdmin.jobPerformanceTable.getPerformanceData (key);
          }
          
        if (execAgentPerformanceData!=null)
          {
            long execAgentTimeOffsetMillis=0; // offset between the local system time and the execution agent's time in milliseconds
            try
              {
                long systemTime=execAgentNetCmd.getSystemTime();
                // A positive offset means the agent's clock is behind. For example, an agent at
                // 10000 ms and a local time of 12000 ms give +2000, which is added to the agent's
                // start date to show it in local time.
                execAgentTimeOffsetMillis=System.currentTimeMillis() - systemTime;
              }
            catch (Exception exception)
              {
                // When the agent's time cannot be read, the start date is shown as the agent
                // reported it, without any correction.
                execAgentTimeOffsetMillis=0;
              }
      
            httpResponse.println ("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");

            httpResponse.println ("<TR>");
              httpResponse.println ("<TD NOWRAP COLSPAN=3>");
 
                StringBuffer text=new StringBuffer();
                text.append ("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-bottom:5px\" WIDTH=100%><TR>");
                  text.append ("<TD NOWRAP CLASS=\"smallFormText\">");
                    text.append ("Test started at "+ZoneTime.dateToShortString (new Date(execAgentPerformanceData.getTestStartDate()+execAgentTimeOffsetMillis),false)+"&nbsp;"+ZoneTime.getDefaultTimeZone()+"&nbsp;&nbsp;/&nbsp;&nbsp;");
                    text.append ("Planned test duration ");
                    // A planned duration of zero or less is shown as unlimited.
                    if (execAgentPerformanceData.getPlannedTestDuration()<=0)
                      text.append ("unlimited");
                    else
                      text.append (Lib.formatElapsedSeconds (execAgentPerformanceData.getPlannedTestDuration()));
                    text.append ("&nbsp;&nbsp;/&nbsp;&nbsp;");
                  
                    // The loop limit is shown only when one is set.
                    if (execAgentPerformanceData.getPlannedLoopsPerUser()>0)
                      {
                        text.append ("Max. loops per user ");
                        text.append (Lib.formatInt (execAgentPerformanceData.getPlannedLoopsPerUser()));
                        text.append ("&nbsp;&nbsp;/&nbsp;&nbsp;");
                      }
                  
                    text.append ("");
                    {
                      long elapsedTimeMillis=execAgentPerformanceData.getTimeStamp()-execAgentPerformanceData.getTestStartDate();
                      if (elapsedTimeMillis>0)
                        {
                          // Rounds to the nearest whole second: 12499 ms gives 12 s and 12500 ms
                          // gives 13 s. Zero or negative elapsed time shows no elapsed figure.
                          int elapsedTimeSeconds=Math.round ((float)elapsedTimeMillis/1000);
                          text.append (Lib.formatElapsedSeconds (elapsedTimeSeconds));
                          text.append (" elapsed");
                        }
                    }
                  text.append ("</TD>");
                  
                  
                  ExecAgentJobJavaMemoryUsage execAgentJobJavaMemoryUsage=execAgentPerformanceData.getExecAgentJobJavaMemoryUsage();
                  if (execAgentJobJavaMemoryUsage!=null)
                    {
                      // The same elapsed time as above is recomputed here because the earlier
                      // variable is scoped to its own block.
                      long elapsedTimeMillis=execAgentPerformanceData.getTimeStamp() - execAgentPerformanceData.getTestStartDate();
                      // The check combines the elapsed time with the thresholds kept in WebAdmin;
                      // only a positive result adds the GC cell with its red total time.
                      if (execAgentJobJavaMemoryUsage.checkGarbageCollectorWarning (elapsedTimeMillis,WebAdmin.jobJavaMemoryUsageThresholdSettings) == true)
                        {
                          {
                            StringBuffer gcText = new StringBuffer();
                            gcText.append ("<A HREF=\"javascript:PopupHelpLowMemory()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/caution16x13red.gif\" WIDTH=16 HEIGHT=13 BORDER=0 TITLE=\"Warning: Low Memory in Java Job at Load Generator\"></A>");
                            gcText.append (" <B><FONT COLOR=\"RED\">GC-Time: " + Lib.formatLong (execAgentJobJavaMemoryUsage.getGarbageCollectionsTotalTime())  + " ms</FONT></B>");
                            text.append ("<TD NOWRAP CLASS=\"smallFormText\">");
                              text.append ("GC-Calls: " + execAgentJobJavaMemoryUsage.getGarbageCollectionsTotalCount());
                              text.append ("&nbsp;&nbsp;&nbsp;");
                              text.append (gcText.toString());
                            text.append ("</TD>");
                          }
                        }
                    }


                  // An empty template name means no monitoring template is attached to the job,
                  // and then no monitoring link is shown.
                  if (execAgentPerformanceData.getWebAdminPmaTemplateFileName().length()>0)
                    {
                      String webAdminPmaTemplateFileName=execAgentPerformanceData.getWebAdminPmaTemplateFileName();
                
                      String templateFilePath=WebAdmin.getMonitoringTemplatesPath()+File.separator+webAdminPmaTemplateFileName;
                      // Strips the extension at the last dot, so web.tmpl.xml becomes web.tmpl. A
                      // name with no dot makes substring throw.
                      String templateShortName=webAdminPmaTemplateFileName.substring (0,webAdminPmaTemplateFileName.lastIndexOf ("."));
                      text.append ("<TD NOWRAP WIDTH=\"60%\" ALIGN=\"RIGHT\" CLASS=\"smallFormText\" style=\"padding-left:36px\">");
                        text.append (Lib.toHtmlText (templateShortName));
                      text.append ("</TD>");
                      text.append ("<TD NOWRAP style=\"padding-left:4px;padding-right:3px\">");
                        // The template path is Base64-encoded for the CGI parameter, and the short
                        // name is JavaScript-escaped because it becomes part of the window name
                        // inside a single-quoted literal.
                        String navActionUrl="javascript:displayPMARealtimeMeasurements('"+Base64Encoder.encodeForCGI (templateFilePath)+"','PMARealTimeWindow"+encodeJavaScriptStringContent (templateShortName)+"')";
                      
                        text.append ("<A HREF=\""+navActionUrl+"\" TITLE=\"Display Apica Performance Monitoring Measurements\">");
                          text.append ("<IMG SRC=\"/syteto/webadmininterface/htdocs/statisticsIconGreen.gif\" WIDTH=16 HEIGHT=13 BORDER=0>");
                        text.append ("</A>");
                      text.append ("</TD>");
                    }

                  text.append ("</TR></TABLE>");

                
                httpResponse.print (text.toString()); 
              httpResponse.println ("</TD>");
            httpResponse.println ("</TR>");
            
            
            
            int diagramWidth;
            int diagramHeight;
            int paddingWidth;
            int paddingHeight;


            // Each diagram is the same image weblet with a different imageType, all drawn from the
            // cached snapshot named by the key.
            final int RESPONSE_TIME_DIAGRAM=1;
            final int ERROR_DIAGRAM=2;
            final int STATISTICS_CURVES_DIAGRAM=3;
            
            diagramWidth=240;
            diagramHeight=158;
            paddingWidth=16;
            paddingHeight=4;
            
            String imageUrl="/syteto/execagent/ExecAgentPerformanceDataImageWeblet?jobPerformanceKey="+key;
            
            
            httpResponse.println ("<TR>");
              
              // - Response Time Diagram -
              {
                
                // The popup receives the same job coordinates as this page, so it can look up the
                // same agent and job.
                String params=
                  "?jobId="+jobId+
                  "&execAgentId="+execAgentId+
                  "&filePathB64="+filePathB64+
                  "&programParamsB64="+programParamsB64;
                String navActionUrl="javascript:PopupDisplayStatisticsOverview('"+jobId+"','"+encodeJavaScriptStringContent (params)+"')";
                
                httpResponse.println ("<TD>");
                
                  httpResponse.println (
                    "<A HREF=\""+navActionUrl+"\" TITLE=\"Click on Image to Display Response Time Overview\">"+
                    "<IMG SRC=\""+imageUrl+"&imageType="+RESPONSE_TIME_DIAGRAM+"&refreshSeconds="+REFRESH_SECONDS+"\" WIDTH="+diagramWidth+" HEIGHT="+diagramHeight+" BORDER=0></A>");
                
                httpResponse.println ("</TD>");
              }
              
              
              // - Error Diagram -
              {
                String params=
                  "?jobId="+jobId+
                  "&execAgentId="+execAgentId+
                  "&filePathB64="+filePathB64+
                  "&programParamsB64="+programParamsB64;
                String navActionUrl="javascript:PopupDisplayErrorOverview('"+jobId+"','"+encodeJavaScriptStringContent (params)+"')";
                
                httpResponse.println ("<TD style=\"padding-left:"+paddingWidth+"px\">");
                
                  httpResponse.println (
                    "<A HREF=\""+navActionUrl+"\" TITLE=\"Click on Image to Display Error Overview\">"+
                    "<IMG SRC=\""+imageUrl+"&imageType="+ERROR_DIAGRAM+"&refreshSeconds="+REFRESH_SECONDS+"&minYvalue=5\" WIDTH="+diagramWidth+" HEIGHT="+diagramHeight+" BORDER=0></A>");
                
                httpResponse.println ("</TD>");
              }


              // - Statistics Overview -
              {
                String params=
                  "?jobId="+jobId+
                  "&execAgentId="+execAgentId+
                  "&filePathB64="+filePathB64+
                  "&programParamsB64="+programParamsB64+
                  "&autoUpdate=0";
                // This popup is opened with autoUpdate=0, while the two popups above receive no
                // such parameter.
                String navActionUrl="javascript:PopupDisplayStatisticCurves('"+jobId+"','"+encodeJavaScriptStringContent (params)+"')";
                
                httpResponse.println ("<TD style=\"padding-left:"+paddingWidth+"px\">");
                
                httpResponse.println (
                  "<A HREF=\""+navActionUrl+"\" TITLE=\"Click on Image to Display Statistical Overview\">"+
                  "<IMG SRC=\""+imageUrl+"&imageType="+STATISTICS_CURVES_DIAGRAM+"&refreshSeconds="+REFRESH_SECONDS+"&minYvalue=5\" WIDTH="+diagramWidth+" HEIGHT="+diagramHeight+" BORDER=0></A>");

                httpResponse.println ("</TD>");
              }
            httpResponse.println ("</TR>");


            
            
            
            httpResponse.println ("<TR>");
            // - left column
              httpResponse.println ("<TD VALIGN=TOP style=\"padding-top:"+paddingHeight+"px\">");
              
                httpResponse.println ("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");
                  httpResponse.println ("<TR>");
                    httpResponse.println ("<TD NOWRAP><SPAN CLASS=\"icontext\">Total Passed URL Calls:&nbsp;</SPAN></TD>");
                    httpResponse.println ("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"icontext\">"+Lib.formatLong (execAgentPerformanceData.getPassedUrlCalls())+"</SPAN></TD>");
                  httpResponse.println ("</TR>");
                  httpResponse.println ("<TR>");
                    httpResponse.println ("<TD NOWRAP><SPAN CLASS=\"icontext\">Total Failed URL Calls:&nbsp;</SPAN></TD>");
                    // The failed count shown is the sum of failures handled as errors and failures
                    // whose error is ignored.
                    httpResponse.println ("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"icontext\">"+Lib.formatLong (execAgentPerformanceData.getFailedUrlCallsHandleAsError()+execAgentPerformanceData.getFailedUrlCallsIgnoreError())+"</SPAN></TD>");
                  httpResponse.println ("</TR>");
                  
                  httpResponse.println ("<TR>");
                    httpResponse.println ("<TD NOWRAP><SPAN CLASS=\"icontext\">HTTP Keep-Alive Efficiency (%):&nbsp;</SPAN></TD>");
                    httpResponse.println ("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"icontext\">"+Lib.formatFloat (execAgentPerformanceData.getRecycledNetworkConnectionRate(),1)+"</SPAN></TD>");
                  httpResponse.println ("</TR>");
                  
                  httpResponse.println ("<TR>");
                    httpResponse.println ("<TD NOWRAP><SPAN CLASS=\"icontext\">AV Web Trans. Rate (URL calls/sec):&nbsp;</SPAN></TD>");
                    httpResponse.println ("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"icontext\">"+Lib.formatFloat (execAgentPerformanceData.getAverageWebTransactionRate(),1)  +"</SPAN></TD>");
                  httpResponse.println ("</TR>");
                  
//                 *** Only the first three entries are displayed ***
                 {
                    int recordCount=0;
                    for (Iterator iterator=execAgentPerformanceData.getTransactionList().iterator(); iterator.hasNext();)
                      {
                        // The counter is checked before next() is called, so at most three
                        // transactions are read and the loop also ends early on a shorter list.
                        if (++recordCount>3)
                          break;

                        ExecAgentTransactionPerformance execAgentTransactionPerformance=(ExecAgentTransactionPerformance)iterator.next();
                        
                        httpResponse.println ("<TR>");
                          httpResponse.println ("<TD NOWRAP><SPAN CLASS=\"icontext\">"+Lib.toHtmlText (Lib.truncateString (execAgentTransactionPerformance.getTransactionName(),25,".."))+" (tr/sec):&nbsp;</SPAN></TD>");
                          httpResponse.println ("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"icontext\">"+Lib.formatFloat (execAgentTransactionPerformance.getActualTransactionRate(),1)+"</SPAN></TD>");
                        httpResponse.println ("</TR>");
                      }
                  }
                httpResponse.println ("</TABLE>");
              
              httpResponse.println ("</TD>");

            // - center column
              httpResponse.println ("<TD VALIGN=TOP style=\"padding-left:"+paddingWidth+"px; padding-top:"+paddingHeight+"px\">");
              
                httpResponse.println ("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");
                  httpResponse.println ("<TR>");
                    httpResponse.println ("<TD NOWRAP><SPAN CLASS=\"icontext\">Total Passed Loops:&nbsp;</SPAN></TD>");
                    httpResponse.println ("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"icontext\">"+Lib.formatLong (execAgentPerformanceData.getPassedLoops())+"</SPAN></TD>");
                  httpResponse.println ("</TR>");
                  httpResponse.println ("<TR>");
                    httpResponse.println ("<TD NOWRAP><SPAN CLASS=\"icontext\">Total Failed Loops:&nbsp;</SPAN></TD>");
                    httpResponse.println ("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"icontext\">"+Lib.formatLong (execAgentPerformanceData.getFailedLoops())+"</SPAN></TD>");
                  httpResponse.println ("</TR>");
                  
                  httpResponse.println ("<TR>");
                    httpResponse.println ("<TD NOWRAP><SPAN CLASS=\"icontext\">&Sigma; User's Think Time per Loop (sec):&nbsp;</SPAN></TD>");
                    // Think time is divided by 1000, which shows milliseconds as seconds, so 2500
                    // becomes 2.5.
                    httpResponse.println ("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"icontext\">"+Lib.formatFloat (execAgentPerformanceData.getUserThinkTime()/1000f,1)+"</SPAN></TD>");
                  httpResponse.println ("</TR>");
                  
                  
                  // -1 is the value that marks a time as not yet measured. Each timing below shows
                  // "-" instead of the number when it holds this value.
                  final long UNKNOWN_IN_MILLIS=-1;
                  
                  {
                    String sessionTimeText=null;

                    long sessionTime=execAgentPerformanceData.getActualSessionTime();
                    // With no passed loops the session time is also shown as "-", even when a
                    // value was reported.
                    if ((sessionTime==UNKNOWN_IN_MILLIS) || (execAgentPerformanceData.getPassedLoops()==0))
                      sessionTimeText="-";
                    else
                      sessionTimeText=Lib.formatFloat (sessionTime/1000f,1)+"";

                    httpResponse.println ("<TR>");
                      httpResponse.println ("<TD NOWRAP><SPAN CLASS=\"icontext\">Session Time per Loop (sec):&nbsp;</SPAN></TD>");
                      httpResponse.println ("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"icontext\">"+sessionTimeText+"</SPAN></TD>");
                    httpResponse.println ("</TR>");
                  }
                
//                 *** Only the first three entries are displayed ***
                 {
                    int recordCount=0;
                    for (Iterator iterator=execAgentPerformanceData.getTransactionList().iterator(); iterator.hasNext();)
                      {
                        if (++recordCount>3)
                          break;
                        ExecAgentTransactionPerformance execAgentTransactionPerformance=(ExecAgentTransactionPerformance)iterator.next();
                        
                        String transactionTimeText=null;

                        // Latest transaction time in milliseconds, shown as a whole number. The
                        // same three transactions are listed as in the left column.
                        long transactionTime=execAgentTransactionPerformance.getLatestTransactionTime();
                        if (transactionTime==UNKNOWN_IN_MILLIS)
                          transactionTimeText="-";
                        else
                          transactionTimeText=Lib.formatLong (transactionTime)+"";

                        httpResponse.println ("<TR>");
                          httpResponse.println ("<TD NOWRAP><SPAN CLASS=\"icontext\">"+Lib.toHtmlText (Lib.truncateString (execAgentTransactionPerformance.getTransactionName(),25,".."))+" (ms):&nbsp;</SPAN></TD>");
                          httpResponse.println ("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"icontext\">"+transactionTimeText+"</SPAN></TD>");
                        httpResponse.println ("</TR>");
                      }
                  }
                httpResponse.println ("</TABLE>");
              
              httpResponse.println ("</TD>");

              
              
              
            // - right column
              httpResponse.println ("<TD VALIGN=TOP style=\"padding-left:"+paddingWidth+"px; padding-top:"+paddingHeight+"px\">");
              
                String dnsResolveText=null;
                
                long actualDNSResolveTime=execAgentPerformanceData.getActualDNSResolveTime(); 
                float dnsResolveRate=execAgentPerformanceData.getDNSResolveRate();

                // A negative rate also counts as unknown, so both the time and the rate must be
                // present for the figure to be shown.
                if ((actualDNSResolveTime==UNKNOWN_IN_MILLIS)||(dnsResolveRate<0))
                  dnsResolveText="-";
                else
                  {
                    String internalDnsResolveTimePaddingSpaces="";
                    // A time below 10 gets one extra &nbsp; so a single-digit number lines up with
                    // two-digit ones in the right-aligned cell.
                    if (actualDNSResolveTime<10)
                      internalDnsResolveTimePaddingSpaces="&nbsp;";
                      
                    dnsResolveText="("+Lib.formatFloat (dnsResolveRate,1)+"%)&nbsp;&nbsp;&nbsp;"+internalDnsResolveTimePaddingSpaces+Lib.formatLong (actualDNSResolveTime);
                  }
                
                String networkEstablishText=null;
                {
                  long actualNetworkEstablishTime=execAgentPerformanceData.getActualNetworkEstablishTime();
                  if (actualNetworkEstablishTime==UNKNOWN_IN_MILLIS)
                    networkEstablishText="-";
                  else
                    networkEstablishText=Lib.formatLong (actualNetworkEstablishTime)+"";
                }
                String sslHandshakeText=null;
                {
                  long actualSSLHandshakeTime=execAgentPerformanceData.getActualSSLHandshakeTime();
                  if (actualSSLHandshakeTime==UNKNOWN_IN_MILLIS)
                    sslHandshakeText="-";
                  else
                    sslHandshakeText=Lib.formatLong (actualSSLHandshakeTime)+"";
                }

                httpResponse.println ("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");
                  httpResponse.println ("<TR>");
                    httpResponse.println ("<TD NOWRAP><SPAN CLASS=\"icontext\">Number of Users:&nbsp;</SPAN></TD>");
                    httpResponse.println ("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"icontext\">"+Lib.formatInt (execAgentPerformanceData.getActiveThreads())+"</SPAN></TD>");
                  httpResponse.println ("</TR>");
                  httpResponse.println ("<TR>");
                    httpResponse.println ("<TD NOWRAP><SPAN CLASS=\"icontext\">Outstanding HTTP/S Requests:&nbsp;</SPAN></TD>");
                    httpResponse.println ("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"icontext\">"+Lib.formatInt (execAgentPerformanceData.getOutstandingRequests())+"</SPAN></TD>");
                  httpResponse.println ("</TR>");
                  
                  httpResponse.println ("<TR>");
                    httpResponse.println ("<TD NOWRAP><SPAN CLASS=\"icontext\">DNS Resolve Time (ms):&nbsp;</SPAN></TD>");
                    httpResponse.println ("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"icontext\">"+dnsResolveText+"</SPAN></TD>");
                  httpResponse.println ("</TR>");
                  
                  
                  httpResponse.println ("<TR>");
                    httpResponse.println ("<TD NOWRAP><SPAN CLASS=\"icontext\">TCP Socket Connect Time (ms):&nbsp;</SPAN></TD>");
                    httpResponse.println ("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"icontext\">"+networkEstablishText+"</SPAN></TD>");
                  httpResponse.println ("</TR>");
                  
                  
                  httpResponse.println ("<TR>");
                    httpResponse.println ("<TD NOWRAP><SPAN CLASS=\"icontext\">SSL/TLS Handshake Time (ms):&nbsp;</SPAN></TD>");
                    httpResponse.println ("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"icontext\">"+sslHandshakeText+"</SPAN></TD>");
                  httpResponse.println ("</TR>");
                  

                  httpResponse.println ("<TR>");
                    httpResponse.println ("<TD NOWRAP><SPAN CLASS=\"icontext\">AV Network Throughput (Mbit/s):&nbsp;</SPAN></TD>");
                    float BYTES_PER_MBIT=1000f;
                    // The throughput is multiplied by 8 and divided by 1000, so a reported value
                    // of 1250 is shown as 10.
                    httpResponse.println ("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"icontext\">"+Lib.formatFloat (execAgentPerformanceData.getTotalNetworkThroughput()*8f/BYTES_PER_MBIT)+"</SPAN></TD>");
                  httpResponse.println ("</TR>");
                  
                  httpResponse.println ("<TR>");
                    httpResponse.println ("<TD NOWRAP><SPAN CLASS=\"icontext\">Total Transmitted Bytes:&nbsp;</SPAN></TD>");
                    httpResponse.println ("<TD NOWRAP ALIGN=RIGHT><SPAN CLASS=\"icontext\">"+Lib.formatLong (execAgentPerformanceData.getTotalSize())+"</SPAN></TD>");
                  httpResponse.println ("</TR>");
                  
                httpResponse.println ("</TABLE>");
              
              httpResponse.println ("</TD>");
              
            httpResponse.println ("</TR>");
            
            httpResponse.println ("</TABLE>");
          }

        
        // The progress and control row is shown only while polling and only when a snapshot was
        // received; the finished page gets the completion form below instead.
        if ((action.equalsIgnoreCase ("waitRemoteEnd"))&&(execAgentPerformanceData!=null))
          {
            httpResponse.println ("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:12px\"><TR>");
              httpResponse.println ("<TD WIDTH=130>");
                httpResponse.println ("<INPUT TYPE=\"BUTTON\" class=\"smallFormText\" VALUE=\"Job Actions\" onclick=\"javascript:parent.overlayJobActionsOn()\">");
              httpResponse.println ("</TD>");
              
              httpResponse.println ("<TD WIDTH=420 ALIGN=CENTER VALIGN=CENTER>");
              {
                float percentProgress=0;

                if (execAgentPerformanceData.getPlannedLoopsPerUser()>0)
                  percentProgress=((execAgentPerformanceData.getPassedLoops() + execAgentPerformanceData.getFailedLoops())*100f)/execAgentPerformanceData.getFinalLoops();

                // When a planned duration exists, the time-based value replaces the loop-based
                // one, and only this value is capped at 100.
                if (execAgentPerformanceData.getPlannedTestDuration()>0)
                  {
                    long elapsedTestDuration=execAgentPerformanceData.getTestDurationMillis();
                    if (elapsedTestDuration>=0)
                      {
                        // elapsed time is truncated to whole seconds before the ratio is taken
                        percentProgress=100f*(elapsedTestDuration/1000)/execAgentPerformanceData.getPlannedTestDuration();
                        if (percentProgress>100)
                          percentProgress=100;
                      }
                  }
              
                int progressImageWidth=300;
                int progressImageHeight=12;
                // The percentage is sent to the progress image weblet as a float in the query
                // string, for example progress=75.0.
                String progressUrl="/syteto/execagent/ExecAgentJobProgressImageWeblet?width="+progressImageWidth+"&height="+progressImageHeight+"&progress="+percentProgress;
              
                httpResponse.println ("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
                  httpResponse.println ("<TD VALIGN=CENTER NOWRAP><SPAN CLASS=\"icontext\">Progress:</SPAN></TD>");
                  httpResponse.println ("<TD VALIGN=CENTER NOWRAP><SPAN CLASS=\"icontext\">&nbsp;0%&nbsp;</SPAN></TD>");
                  httpResponse.println ("<TD VALIGN=CENTER><IMG SRC=\""+progressUrl+"\" WIDTH="+progressImageWidth+" HEIGHT="+progressImageHeight+"></TD>");
                  httpResponse.println ("<TD VALIGN=CENTER NOWRAP><SPAN CLASS=\"icontext\">&nbsp;100%</SPAN></TD>");
                httpResponse.println ("</TR></TABLE>");
              }
              httpResponse.println ("</TD>");
                      
                      
              httpResponse.println ("<TD WIDTH=184 ALIGN=RIGHT>");
              {
              // Submitting reloads the parent window with the same job coordinates, and the submit
              // toggles the detailed live statistic on or off.
              httpResponse.println ("<FORM style=\"display: inline\" ACTION=\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLoadTestWeblet\" TARGET=\"_parent\" METHOD=\"GET\">");
                httpResponse.println ("<INPUT TYPE=HIDDEN NAME=\"filePathB64\" VALUE=\""+encodeAttributeValue (filePathB64)+"\">");
                httpResponse.println ("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"waitRemoteEnd\">");
                httpResponse.println ("<INPUT TYPE=HIDDEN NAME=\"execAgentId\" VALUE=\""+execAgentId+"\">");
                httpResponse.println ("<INPUT TYPE=HIDDEN NAME=\"jobId\" VALUE=\""+jobId+"\">");
                httpResponse.println ("<INPUT TYPE=HIDDEN NAME=\"programParamsB64\" VALUE=\""+encodeAttributeValue (programParamsB64)+"\">");
                
                
                httpResponse.println ("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\""+encodeAttributeValue (action)+"\">");
                
                // The button text and the resizeWindow value follow the current flag: when it is
                // on, the submit disables it and resizes down; when it is off, it resizes up.
                if (PopupDirectoryNavigatorDisplayLoadTestWeblet.isLiveStatisticEnabled (execAgentId,jobId))
                  {
                    httpResponse.println ("<INPUT TYPE=HIDDEN NAME=\"resizeWindow\" VALUE=\"down\">");
                    httpResponse.println ("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Disable Detailed Statistic\">");
                  }
                else
                  {
                    httpResponse.println ("<INPUT TYPE=HIDDEN NAME=\"resizeWindow\" VALUE=\"up\">");
                    httpResponse.println ("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"&darr; Detailed Statistic\">");
                  }
              httpResponse.println ("</FORM>");
              httpResponse.println ("</TD>");
              }
            httpResponse.println ("</TR></TABLE>");
          }
      
        if (action.equalsIgnoreCase ("waitRemoteEndDone"))
          {
            // The flag is read before it is cleared, so the form below can still ask the parent to
            // resize down when detailed statistics were shown.
            boolean liveStatisticEnabled=PopupDirectoryNavigatorDisplayLoadTestWeblet.isLiveStatisticEnabled (execAgentId,jobId);
            PopupDirectoryNavigatorDisplayLoadTestWeblet.disableLiveStatistic (execAgentId,jobId);
            
            // The completion form sends the parent window to the acquire-result weblet with action
            // remoteJobCompleted and the same job coordinates.
            httpResponse.println ("<FORM style=\"display: inline\" ACTION=\"/syteto/webadmininterface/PopupDirectoryNavigatorAcquireLoadTestWeblet\" TARGET=\"_parent\" METHOD=\"GET\">");
              httpResponse.println ("<INPUT TYPE=HIDDEN NAME=\"filePathB64\" VALUE=\""+encodeAttributeValue (filePathB64)+"\">");
              httpResponse.println ("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"remoteJobCompleted\">");
              httpResponse.println ("<INPUT TYPE=HIDDEN NAME=\"execAgentId\" VALUE=\""+execAgentId+"\">");
              httpResponse.println ("<INPUT TYPE=HIDDEN NAME=\"jobId\" VALUE=\""+jobId+"\">");
              httpResponse.println ("<INPUT TYPE=HIDDEN NAME=\"programParamsB64\" VALUE=\""+encodeAttributeValue (programParamsB64)+"\">");
              if (liveStatisticEnabled)
                httpResponse.println ("<INPUT TYPE=HIDDEN NAME=\"resizeWindow\" VALUE=\"down\">");
                
              // A 1 by 16 image followed by a line break only adds vertical space above the submit
              // button.
              httpResponse.println ("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16 BORDER=0><BR>");
              
              httpResponse.println ("<INPUT TYPE=SUBMIT VALUE=\"Job "+jobId+" Completed&nbsp;&nbsp;-&nbsp;&nbsp; Acquire Test Result\">");
            httpResponse.println ("</FORM>");
            
            
            // The parent hook is called on the finished page as well, so the parent is notified
            // even when the near-end flag was never seen during polling.
            httpResponse.println ("<script type=\"text/javascript\">");
            httpResponse.println ("<!--");
            httpResponse.println ("parent.triggerNearEndOfTest();");
            httpResponse.println ("// -->");
            httpResponse.println ("</script>");
          }
      
        
        // The footer is written on every path, whether or not a snapshot was available.
        WebAdminLib.printHtmlFooter (httpResponse);
      }
   }
