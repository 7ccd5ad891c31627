package syteto.webadmininterface;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;

public class PopupAnalyseLoadtestDetailsWeblet implements HttpdWebletInterface {

  /**
   * Each method returns only TR rows, without an enclosing TABLE tag.
   */
  private String tableTestParams(PerformanceData perfData) {
    StringBuffer  sbuf = new StringBuffer(1024);
    String        style = "style=\"border-width: 1px; border-color: #AAAAAA; border-style: solid;\"";

    sbuf.append("<TR>");
    sbuf.append("<TD NOWRAP "+style+">&nbsp;Startup Delay per User:&nbsp;</TD>");
    sbuf.append("<TD NOWRAP "+style+">&nbsp;"+Lib.formatLong(perfData.getStartupDelay())+" ms&nbsp;</TD>");
    sbuf.append("</TR>");

    sbuf.append("<TR>");
    sbuf.append("<TD NOWRAP "+style+">&nbsp;Request Timeout per URL:&nbsp;</TD>");
    sbuf.append("<TD NOWRAP "+style+">&nbsp;"+perfData.getRequestTimeout()+" sec&nbsp;</TD>");
    sbuf.append("</TR>");

    sbuf.append("<TR>");
    sbuf.append("<TD NOWRAP "+style+">&nbsp;Statistic Sampling Interval:&nbsp;</TD>");
    sbuf.append("<TD NOWRAP "+style+">&nbsp;"+perfData.getSamplingInterval()+" sec&nbsp;</TD>");
    sbuf.append("</TR>");

    return sbuf.toString();
  }

  private String tableResultSummaryPerUser(PerformanceData perfData, String testResultDir) {
    StringBuffer  sbuf = new StringBuffer(1024);
    String        style = "style=\"border-width: 1px; border-color: #AAAAAA; border-style: solid;\"";

    sbuf.append("<TR>");
    sbuf.append("<TD NOWRAP "+style+">&nbsp;AV Session Time per Loop:&nbsp;</TD>");
    // A negative loop count means no result, so a placeholder is shown instead of the session
    // time.
    if(perfData.getPassedLoops() >= 0) sbuf.append("<TD NOWRAP "+style+">&nbsp;"+Lib.formatFloat(perfData.getSessionTime()/1000f)+" sec/loop&nbsp;</TD>");
    else                               sbuf.append("<TD NOWRAP "+style+">&nbsp;--- sec/loop&nbsp;</TD>");
    sbuf.append("</TR>");
    
    long    avPageTime = perfData.getAveragePageTime();

    sbuf.append("<TR>");
    sbuf.append("<TD NOWRAP "+style+">&nbsp;AV Response Time per Page:&nbsp;</TD>");
    // A negative average page time likewise prints a placeholder.
    if(avPageTime >= 0) sbuf.append("<TD NOWRAP "+style+">&nbsp;"+Lib.formatFloat(avPageTime/1000f)+" sec/page&nbsp;</TD>");
    else                sbuf.append("<TD NOWRAP "+style+">&nbsp;--- sec/page&nbsp;</TD>");
    sbuf.append("</TR>");
    
    // bytes per millisecond, shown as kBytes/sec
    float  throughput = (float)perfData.getSessionSize()/perfData.getSessionTime();
    
    sbuf.append("<TR>");
    sbuf.append("<TD NOWRAP "+style+">&nbsp;Network Throughput per User:&nbsp;</TD>");
    // Example: 2,000,000 bytes over a 4,000 ms session is 500 bytes/ms, shown as 500.0 kBytes/sec.
    sbuf.append("<TD NOWRAP "+style+">&nbsp;"+Lib.formatFloat(throughput,1)+" kBytes/sec&nbsp;</TD>");
    sbuf.append("</TR>");

    return sbuf.toString();
  }

  private String tableResultSummaryOverall(PerformanceData perfData, String testResultId, String testResultDir) {
    StringBuffer  sbuf = new StringBuffer(1024);
    String        style = "style=\"border-width: 1px; border-color: #AAAAAA; border-style: solid;\"";

    float  wtr = perfData.getWebTransactionRate();
    
    sbuf.append("<TR>");
    sbuf.append("<TD NOWRAP "+style+">&nbsp;Web Transaction Rate:&nbsp;</TD>");
    sbuf.append("<TD NOWRAP "+style+">&nbsp;"+Lib.formatFloat(wtr,1)+" URL calls/sec&nbsp;</TD>");
    sbuf.append("</TR>");

    String  color = "#FFFFFF";
    // A negative error rate keeps these defaults, showing "--- %" on white.
    String  str = "--- %";
    float   er = perfData.getSessionErrorRate();

    if(er >= 0) {
      str   = Lib.formatFloat(er)+" %";
      // Session failures take precedence and turn the cell red. URL errors alone only turn it
      // yellow. Rates at or below 0.0001 count as zero, so the cell stays white and unlinked.
      if(er > 0.0001f) {
        color = "#EEA9A9";
        str   = "<A HREF=\"javascript:PopupWindowAnalyseLoadtestErrorWeblet('"+testResultId+"','-1')\">"+str+"</A>";
      }else if(perfData.getUrlErrorRate() > 0.0001f) {
        color = "#FCF398";
        str   = "<A HREF=\"javascript:PopupWindowAnalyseLoadtestErrorWeblet('"+testResultId+"','-1')\">"+str+"</A>";
      }
    }

    sbuf.append("<TR>");
    sbuf.append("<TD NOWRAP "+style+" BGCOLOR=\"#FFFFFF\">&nbsp;Session Failure Rate:&nbsp;</TD>");
    sbuf.append("<TD NOWRAP "+style+" BGCOLOR=\""+color+"\">&nbsp;"+str+"&nbsp;</TD>");
    sbuf.append("</TR>");

    // bytes per millisecond converted to MBit/sec
    float  totalVol = (float)perfData.getTotalSize()/perfData.getTestDurationMillis()*8f/1000f;

    sbuf.append("<TR>");
    sbuf.append("<TD NOWRAP "+style+">&nbsp;Total Network Throughput:&nbsp;</TD>");
    sbuf.append("<TD NOWRAP "+style+">&nbsp;"+Lib.formatFloat(totalVol)+" MBit/sec&nbsp;</TD>");
    sbuf.append("</TR>");

    return sbuf.toString();
  }

}
