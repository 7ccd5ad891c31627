package syteto.webadmininterface;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataAbstractLoadTestChangeEvent;
import syteto.utils.PerformanceDataLoadTestChangeEventList;
import syteto.utils.PerformanceDataRealTimeComment;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.ScreenshotImage;
import syteto.utils.ZoneTime;
import java.util.Date;

/**
 * A weblet that writes the details of a load test result as HTML tables into the HTTP response.
 */
public class PopupAnalyseLoadtestDetailsWeblet implements HttpdWebletInterface 
{
   //###################################################################################################################
   /**
    * Displays Test Scenario table
    *
    *@param  request                    The HTTP-Request object specifying request information
    *@param  response                   The HTTP-Response object specifying the response data
    *@param  cacheItem                  CacheItem with load test result
    *@param  performanceData            Load test result
   */
   private void displayTestScenario(HttpRequest            request,
                                    HttpResponse           response,
                                    AnalyseLoadtestResultCacheItem cacheItem,
                                    PerformanceData        performanceData)
   {
      PerformanceDataRecord[] performanceDataRecord = performanceData.getPerformanceDataRecord();
      // The warnings table appears if there is any test description line or any load test change
      // event; the second lookup is skipped once the first is true.
      boolean loadTestHasWarnings = (performanceData.getTestDescription().length>0);
      if (!loadTestHasWarnings)
         loadTestHasWarnings = (performanceData.getLoadTestChangeEventList().getAllEvents().length>0);
      // This is computed up front and decides whether the user input fields table is drawn next to
      // the input parameters.
      boolean userInputFieldsExist = (performanceData.getUserInputFieldNames().length > 0);

      if (loadTestHasWarnings)
      {
         //=============================================== Warnings ===============================================
         response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;margin-bottom:20px\">");
         response.println("<TR>");
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#BBBBBB\">&nbsp;<B>Warnings</B>&nbsp;</TD>");
         response.println("</TR>");
         for (int i=0; i<performanceData.getTestDescription().length; i++)
         {
            response.println("<TR>");
            response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#EEA9A9\">&nbsp;"+Lib.toHtmlText(performanceData.getTestDescription()[i])+"&nbsp;</TD>");
            response.println("</TR>");
         }
         //-------------------------------------- Load Test Change Events --------------------------------------------
         PerformanceDataAbstractLoadTestChangeEvent[] events = performanceData.getLoadTestChangeEventList().getAllEvents();
         // Events are sorted by timestamp so the rows appear in chronological order, whatever
         // order the list returns them in.
         PerformanceDataLoadTestChangeEventList.sortEventsByTimeStamp(events);
         for (PerformanceDataAbstractLoadTestChangeEvent event : events)
         {
            // The event timestamp is used as epoch milliseconds for java.util.Date.
            String timeString = ZoneTime.dateToShortString(new Date(event.getTimeStamp()),false);
            String eventInfoText = timeString+" "+PerformanceDataAbstractLoadTestChangeEvent.eventTypeToString(event.getEventType())+": ";
            String displayText = eventInfoText+event.getSpecificInfoText();
            response.println("<TR>");
            response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#EEA9A9\">&nbsp;"+Lib.toHtmlText(displayText)+"&nbsp;</TD>");
            response.println("</TR>");
         }
         //-----------------------------------------------------------------------------------------------------------
         response.println("</TABLE>");
      }

      response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
      response.println("<TR BGCOLOR=\"#BBBBBB\">");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP COLSPAN=2>&nbsp;<B>Objectives</B>&nbsp;</TD>");
      response.println("</TR>");
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Test Start Date:&nbsp;</TD>");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+ZoneTime.dateToShortString(new Date(performanceData.getStartDate()),false)+"&nbsp;</TD>");
      response.println("</TR>");
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Load Test Program:&nbsp;</TD>");
      // The info text is shown with a grey ".class" suffix.
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+htmlToHtml(performanceData.getInfoText())+"<FONT COLOR=\"#666666\">.class</FONT>&nbsp;</TD>");
      response.println("</TR>");
      String[] programArgs = performanceData.getProgramArgs();
      // A null argument array omits the row, while an empty array still produces a row with an
      // empty cell.
      if (programArgs != null)
      {
         response.println("<TR BGCOLOR=\"#EEEEEE\">");
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Program Arguments:&nbsp;</TD>");
         response.print  ("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;");
         for (int i=0; i<programArgs.length; i++)
         {
            if (i>0)
               response.print(" ");
            // Only arguments that contain a space character are wrapped in quotes, so the
            // displayed command line shows where each argument starts and ends.
            if (programArgs[i].indexOf(" ") != -1)
               response.print("&quot;"+Lib.toHtmlText(programArgs[i])+"&quot;");
            else
               response.print(Lib.toHtmlText(programArgs[i]));
         }
         response.println("&nbsp;</TD>");
         response.println("</TR>");
      }
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      if (!performanceData.isClusterDataCollection())
      {
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Load Generator Host:&nbsp;</TD>");
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+htmlToHtml(performanceData.getLoadSourceHostname())+" ("+performanceData.getLoadSourceIpAddress()+")&nbsp;</TD>");
      }
      else
      {
         PerformanceData[] clusterMemberPerformanceData = performanceData.getClusterMemberPerformanceData();
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP VALIGN=TOP>&nbsp;Load Generator Hosts:&nbsp;</TD>");
         response.print  ("<TD class=\"blackBorderBlack2\" NOWRAP><TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0>");
         // Without member data, only the cluster host line is shown.
         if (clusterMemberPerformanceData != null)
         {
            response.print  ("<TR><TD NOWRAP>&nbsp;"+htmlToHtml(performanceData.getLoadSourceHostname())+" (Cluster):&nbsp;</TD></TR>");
            for (int i=0; i<clusterMemberPerformanceData.length; i++)
            {
               int parallelUsers = clusterMemberPerformanceData[i].getParallelUsers();
               String parallelUsersText = ""+parallelUsers+" user";
               // The plural "s" is added only above one, so zero shows as "0 user".
               if (parallelUsers > 1)
                  parallelUsersText += "s";
               response.print  ("<TR><TD NOWRAP>&nbsp;&ndash;&nbsp;"+htmlToHtml(clusterMemberPerformanceData[i].getLoadSourceHostname())+" ("+clusterMemberPerformanceData[i].getLoadSourceIpAddress()+") / "+parallelUsersText+"&nbsp;</TD></TR>");
            }
         }
         else
         {
            response.print  ("<TR><TD NOWRAP>&nbsp;"+htmlToHtml(performanceData.getLoadSourceHostname())+" (Cluster)</TD></TR>");
         }
         response.println("</TABLE></TD>");
      }
      response.println("</TR>");
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Load Generator OS:&nbsp;</TD>");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+htmlToHtml(performanceData.getLoadSourceOsName())+"&nbsp;</TD>");
      response.println("</TR>");
      // A value of -1 means no cluster job ID, so the row is omitted; the same sentinel is used
      // for the exec agent job ID and max Java memory below.
      if (performanceData.getClusterJobId() != -1)
      {
         response.println("<TR BGCOLOR=\"#EEEEEE\">");
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Cluster Job ID:&nbsp;</TD>");
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+performanceData.getClusterJobId()+"&nbsp;</TD>");
         response.println("</TR>");
      }
      if (performanceData.getExecAgentJobId() != -1)
      {
         response.println("<TR BGCOLOR=\"#EEEEEE\">");
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Exec Agent Job ID:&nbsp;</TD>");
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+performanceData.getExecAgentJobId()+"&nbsp;</TD>");
         response.println("</TR>");
      }
      if (performanceData.getJavaMaxMemory() != -1)
      {
         String note = "";
         // Without an exec agent job ID, the memory value is labeled as an average per cluster
         // member.
         if (performanceData.getExecAgentJobId() == -1)
            note = "(average value per cluster member)&nbsp;";
         response.println("<TR BGCOLOR=\"#EEEEEE\">");
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Job Max. Java Memory:&nbsp;</TD>");
         // Bytes are converted to MB with float division and rounding; for example, 536870912 /
         // 1048576 gives 512 MB.
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+Math.round(performanceData.getJavaMaxMemory()/(1024.0f*1024.0f))+" MB&nbsp;"+note+"</TD>");
         response.println("</TR>");
      }
      String[] targetHosts = performanceData.getTargetHosts();
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      // targetHosts must not be null; the label takes a plural "s" only for more than one host,
      // and the hosts are separated by line breaks.
      response.print  ("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Target Host"); if (targetHosts.length > 1) response.print("s"); response.print(":&nbsp;</TD>");
      response.print  ("<TD class=\"blackBorderBlack2\" NOWRAP>");
      for (int i=0; i<targetHosts.length; i++)
      {
         if (i > 0)
            response.print("<BR>");
         response.print("&nbsp;"+Lib.toHtmlText(targetHosts[i])+"&nbsp;");
      }
      response.print("</TD>");
      response.println("</TR>");
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Applied HTTP Version:&nbsp;</TD>");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+PerformanceData.httpProtocolVersionToString(performanceData.getHttpProtocolVersion())+"&nbsp;</TD>");
      response.println("</TR>");
      response.println("</TABLE>");



      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:20px\"><TR>");
      response.println("<TD NOWRAP VALIGN=TOP>");
      response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
      response.println("<TR BGCOLOR=\"#BBBBBB\">");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP COLSPAN=2>&nbsp;<B>Test Input Parameter</B>&nbsp;</TD>");
      response.println("</TR>");
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Concurrent Users:&nbsp;</TD>");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+Lib.formatInt(performanceData.getParallelUsers())+"&nbsp;</TD>");
      response.println("</TR>");
      int maxTestDuration = performanceData.getMaxTestDuration();
      String MaxTestDurationText = "unlimited";
      // A zero or negative duration is shown as unlimited; the same rule applies to loops per user
      // below.
      if (maxTestDuration > 0)
         MaxTestDurationText = Lib.formatElapsedSeconds(maxTestDuration);
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Planned Test Duration:&nbsp;</TD>");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+MaxTestDurationText+"&nbsp;</TD>");
      response.println("</TR>");
      int loopsPerUser = performanceData.getLoopsPerUser();
      String loopsPerUserText = "unlimited";
      if (loopsPerUser > 0)
         loopsPerUserText = Lib.formatInt(loopsPerUser);
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Planned Loops per User:&nbsp;</TD>");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+loopsPerUserText+"&nbsp;</TD>");
      response.println("</TR>");
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Startup Delay per User:&nbsp;</TD>");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+Lib.formatLong(performanceData.getStartupDelay())+" millisec&nbsp;</TD>");
      response.println("</TR>");
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Max. Parallel Threads per User:&nbsp;</TD>");
      // A value of -1 means the URLs run in serial order instead of up to a thread count.
      if (performanceData.getMaxParallelThreadsPerUser()==-1) {response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;[serial execution order for all URLs]&nbsp;</TD>");}
      else
      {
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+Lib.formatInt(performanceData.getMaxParallelThreadsPerUser())+"&nbsp;</TD>");
      }
      response.println("</TR>");
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Request Timeout per URL:&nbsp;</TD>");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+Lib.formatInt(performanceData.getRequestTimeout())+" sec&nbsp;</TD>");
      response.println("</TR>");
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Statistic Sampling Interval:&nbsp;</TD>");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+Lib.formatInt(performanceData.getSamplingInterval())+" sec&nbsp;</TD>");
      response.println("</TR>");
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Additional Sampling Rate per Web Page Call:&nbsp;</TD>");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+performanceData.getPercentilePageSamplingRate()+"%&nbsp;</TD>");
      response.println("</TR>");
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Additional Sampling Rate per URL Call:&nbsp;</TD>");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+performanceData.getPercentileUrlSamplingRate()+"%&nbsp;</TD>");
      response.println("</TR>");
      response.println("</TABLE>");
      response.println("</TD>");
      
      if (userInputFieldsExist)
      {
         response.println("<TD NOWRAP VALIGN=TOP style=\"padding-left:20px\">");
         String[] userInputFieldNames = performanceData.getUserInputFieldNames();
         String[] userInputFieldValues = performanceData.getUserInputFieldValues();
         response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
         response.println("<TR>");
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#BBBBBB\" COLSPAN=2>&nbsp;<B>User Input Fields</B>&nbsp;</TD>");
         response.println("</TR>");
         // The values array is indexed by the names' positions, so it must be at least as long as
         // the names array.
         for (int i=0; i<userInputFieldNames.length; i++)
         {
            response.println("<TR BGCOLOR=\"#EEEEEE\">");
            response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+Lib.toHtmlText(userInputFieldNames[i])+":&nbsp;</TD>");
            response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+Lib.toHtmlText(userInputFieldValues[i])+"&nbsp;</TD>");
            response.println("</TR>");
         }
         response.println("</TABLE>");
         response.println("</TD>");
      }
      else
         response.println("<TD>&nbsp;</TD>");
      response.println("</TR></TABLE>");
      
      
      //============================================= Comments ==================================================
      PerformanceDataRealTimeComment[] realTimeComments = performanceData.getRealTimeComments();
      // This 1x20 image acts as a 20 pixel vertical gap between tables.
      response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20><BR>");
      response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
      response.println("<TR>");
      response.print  ("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#BBBBBB\" COLSPAN=2>");
      response.print  ("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      response.print  ("<TD NOWRAP>&nbsp;<B>Real-Time Comments</B>&nbsp;&nbsp;&nbsp;</TD>");
      response.print  ("<TD><A HREF=\"javascript:PopupTempModifyRealTimeCommentsWeblet()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/addRealTimeCommentIcon.gif\" WIDTH=16 HEIGHT=15 BORDER=0 TITLE=\"Add or Modify Real-Time Comment\"></A></TD>");
      response.println("</TR></TABLE></TD>");
      response.println("</TR>");
      for (int i=0; i<realTimeComments.length; i++)
      {
         // Comment times are stored as offsets from the test start. For example, a start date plus
         // 90500 ms gives the absolute time, and Math.round(90.5f) shows the elapsed time as 91
         // seconds.
         long commentTimeStamp = performanceData.getStartDate() + realTimeComments[i].getElapsedTimeMillis();
         response.println("<TR BGCOLOR=\"#EEEEEE\">");
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+ZoneTime.dateToShortString(new Date(commentTimeStamp),false)+"&nbsp;("+Lib.formatElapsedSeconds(Math.round(realTimeComments[i].getElapsedTimeMillis()/1000.0f))+")&nbsp;</TD>");
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;&quot;"+Lib.toHtmlText(realTimeComments[i].getRealTimeComment())+"&quot;&nbsp;</TD>");
         response.println("</TR>");
      }
      // With no comments, a single [none] row keeps the table from being only a header.
      if (realTimeComments.length == 0)
      {
         response.println("<TR BGCOLOR=\"#EEEEEE\">");
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;[none]&nbsp;</TD>");
         response.println("</TR>");
      }
      response.println("</TABLE>");



      //--------------------------------------- Determine if screen shots exist -------------------------------------
      boolean screenshotsExist = false;
      for (int i=0; i<performanceDataRecord.length; i++)
      {
         switch (performanceDataRecord[i].getDataType())
         {
            case 0:     // page record
               if (performanceDataRecord[i].hasScreenshotImage())
               {
                  screenshotsExist = true;
                  break;
               }
         }
         // The break inside the switch only leaves the switch, so this second check is what ends
         // the scan at the first page record that has a screenshot.
         if (screenshotsExist) break;
      } 
      //-------------------------------------------------------------------------------------------------------------



      //=============================================== Test Scenario table ===================================================
      response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20><BR>");
      response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
      response.println("<TR>");
      // The column count chosen here must match every row below: when screenshots exist, each page
      // row emits a second cell, either a thumbnail or an empty placeholder.
      if (!screenshotsExist)  // no screen shots exist => shrink table
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#BBBBBB\">&nbsp;<B>Test Sequence</B>&nbsp;</TD>");
      else
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#BBBBBB\" COLSPAN=2>&nbsp;<B>Test Sequence</B>&nbsp;</TD>");
      response.println("</TR>");
      // Only data types 0 (page) and 1 (initiator) produce rows; records of any other type are
      // skipped.
      for (int i=0; i<performanceDataRecord.length; i++)
      {
         switch (performanceDataRecord[i].getDataType())
         {
            case 0:     // page record

               response.println("<TR BGCOLOR=\"#EEEEEE\">");

               response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+htmlToHtml(performanceDataRecord[i].getInfoText())+"&nbsp;</TD>");

               if (screenshotsExist)
               {
                  if (performanceDataRecord[i].hasScreenshotImage())  // show screenshot
                  {
                     //------------------------------------------- Screenshot column -----------------------------------------
                     ScreenshotImage screenshotImage = performanceDataRecord[i].getScreenshotImage();
                     // Thumbnails have a fixed height of 100 pixels, and the width is scaled to
                     // match; the popup link passes the full width and height for the enlarged
                     // view.
                     int thumbNailHeight = 100;
                     int thumbNailWidth = screenshotImage.calcNewWidth(thumbNailHeight);
      
                     // The MD5 of the image is both the hashtable key and the imageIndex in the
                     // URL, so identical screenshots share one entry and one URL.
                     String md5 = screenshotImage.calcMD5();
      
                     // The image is stored before the page is sent, so that the thumbnail request
                     // and the enlarge popup can both fetch it by this key.
                     WebAdminHashtable.setAttribute("screenshotImage"+md5,screenshotImage);
                     String screenshotImageUrl = "/syteto/webadmininterface/WebAdminHashtableTempScreenshotImageWeblet?imageIndex="+md5;
                     String thumbNailUrl = screenshotImageUrl+"&height="+thumbNailHeight;
      
                     response.println("<TD class=\"blackBorderBlack2\" NOWRAP><TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");
                     response.println("<TR><TD NOWRAP><A HREF=\"javascript:PopupFullScreenshotImageWeblet('"+md5+"',"+screenshotImage.getWidth()+","+screenshotImage.getHeight()+")\" TITLE=\"Enlarge Image\"><IMG SRC=\""+thumbNailUrl+"\" WIDTH="+thumbNailWidth+" HEIGHT="+thumbNailHeight+" BORDER=0></A></TD></TR>");
                     // The description row is emitted only for a non-empty text description.
                     if (screenshotImage.getTextDescription().length() > 0)
                        response.println("<TR><TD NOWRAP>"+Lib.toHtmlText(screenshotImage.getTextDescription())+"</TD></TR>");
                     response.println("</TABLE></TD>");
                  }
                  else
                     response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;</TD>");
               }

               response.println("</TR>");
               break;
              
            case 1:     // initiator record
               // An initiator record at index 0 means no labeled page came first, so a placeholder
               // start page row is emitted before it.
               if (i==0)
               {
                  response.println("<TR BGCOLOR=\"#EEEEEE\">");
                  response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Start Page (unlabeled)&nbsp;</TD>");
                  response.println("</TR>");
               }
               // The incomplete marker is shown only when the initiator failed with failure action
               // type 2 and no pass was ever recorded.
               if (performanceDataRecord[i].getFailedCount() > 0 && performanceDataRecord[i].getFailureActionType()==2)
               {                  // loadtest failed
                  if (performanceDataRecord[i].getPassedCount() == 0)
                  {              // loadtest failed immediately at start
                     response.println("<TR>");
                     response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#EEA9A9\">&nbsp;[ -- test incomplete -- ]&nbsp;</TD>");
                     response.println("</TR>");
                  }
               }
               break;
         }
      }
      response.println("</TABLE>");



      //=============================================== Data Source table ===================================================
      response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20><BR>");
      response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
      response.println("<TR>");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP COLSPAN=2 BGCOLOR=\"#BBBBBB\">&nbsp;<B>Data Source</B>&nbsp;</TD>");
      response.println("</TR>");
      response.println("<TR>");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;Test Result File:&nbsp;</TD>");
      // The cache item supplies only the uploaded file name shown as the data source.
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;"+htmlToHtml(cacheItem.getShortUploadFilename())+"&nbsp;</TD>");
      response.println("</TR>");
      response.println("</TABLE>");
   }
   //###################################################################################################################


} // end of class PopupAnalyseLoadtestDetailsWeblet
// ###############################################################################################
