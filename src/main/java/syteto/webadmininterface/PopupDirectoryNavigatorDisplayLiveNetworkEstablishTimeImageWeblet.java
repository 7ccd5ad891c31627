/*
 * Draws a GIF line chart of TCP connect times across a running job's elapsed time. execute takes
 * two cache ids from the request and reads the job's ExecAgentPerformanceData and snapshot array
 * from WebAdminHashtable, so both must already be stored there under those ids. Helpers inherited
 * from GenericTimeDiagram size the canvas, draw the title, scales and comments, and map seconds
 * and milliseconds to pixels. The finished image is returned with headers that forbid caching.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRealTimeComment;
import syteto.utils.PerformanceDataSnapshot;
import syteto.utils.ZoneTime;

import java.util.Date;

public class PopupDirectoryNavigatorDisplayLiveNetworkEstablishTimeImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface {

	@Override
	public void execute(HttpRequest Req, HttpResponse Resp, HttpdProperties Hp) throws Exception {

		int jobId=Req.getParameterAsInt("jobId");
		long execAgentId=Req.getParameterAsLong("execAgentId");
		long execAgentDeltaTime=Req.getParameterAsLong("execAgentDeltaTime");
		String execAgentPerformanceDataCacheId=Req.getParameterString("execAgentPerformanceDataCacheId");
		String performanceDataSnapshotsCacheId=Req.getParameterString("performanceDataSnapshotsCacheId");

		ExecAgentConnectDataItem execAgentConnectDataItem=WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);

		new ExecAgentNetCmd(execAgentConnectDataItem,WebAdmin.outboundIpHostFile);
		ExecAgentPerformanceData execAgentPerformanceData=(ExecAgentPerformanceData)WebAdminHashtable.getAttribute(execAgentPerformanceDataCacheId);
		PerformanceDataSnapshot[] performanceDataSnapshots=(PerformanceDataSnapshot[])WebAdminHashtable.getAttribute(performanceDataSnapshotsCacheId);

		// The end date is pushed out to the latest snapshot time, so the axis also covers
		// snapshots taken after the recorded end.
		long testStartDate=execAgentPerformanceData.getTestStartDate();
		long testEndDate=execAgentPerformanceData.getTestEndDate();

		for (int i=0;i<performanceDataSnapshots.length;i++) {
			long snapshotTime=performanceDataSnapshots[i].getSnapshotDate().getTime();
			if (snapshotTime>testEndDate) testEndDate=snapshotTime;
		}

		resize(Req);

		ServerImage imageObj=new ServerImage("RealTimeNetworkEstablishTimeDiagram",getWidth(),getHeight(),ServerImageColor.prxLightgrey());
		imageObj.drawImageBorder(ServerImageColor.black());

		String title="";
		title+="TCP Socket Connect Time";
		title+="   ";
		title+=execAgentPerformanceData.getSamplingInterval()+" Sec. Sampling Interval";
		title+=" (";
		title+=Lib.truncateString(execAgentConnectDataItem.getDescription(),19,"..");
		title+=" - Job "+jobId;
		title+=")";

		drawTitle(imageObj,title);

		// Float rounding to whole seconds, e.g. 59,500 ms elapsed gives 60.
		int elapsedTimeSeconds=Math.round(((float)(testEndDate-testStartDate))/1000);

		String subTitle="";
		subTitle+=execAgentPerformanceData.getInfoText();
		// execAgentDeltaTime shifts only the printed start time; all plotted positions use the
		// unshifted dates.
		subTitle+=" started at "+ZoneTime.dateToShortString(new Date(testStartDate+execAgentDeltaTime),false);
		subTitle+="  (";
		subTitle+=Lib.formatElapsedSeconds(elapsedTimeSeconds);
		subTitle+=" elapsed)";

		drawSubTitle(imageObj,subTitle);

		// The scale gets one second more than the rounded elapsed time, e.g. 59.6 s becomes 60 + 1
		// = 61.
		drawXTimeScale(imageObj,Math.round((testEndDate-testStartDate)/1000.0)+1);

		// The y maximum is the largest snapshot value or the average, whichever is higher, with a
		// floor of 10 ms so a run of zero or failed (-1) times still gets a usable scale.
		long connectTimeMax=0;
		for (int k=0;k<performanceDataSnapshots.length;k++) {
			if (performanceDataSnapshots[k].getActualNetworkEstablishTime()>connectTimeMax) connectTimeMax=performanceDataSnapshots[k].getActualNetworkEstablishTime();
		}
		long avgNetworkEstablishTime=execAgentPerformanceData.getAverageNetworkEstablishTime();
		if (avgNetworkEstablishTime>connectTimeMax) connectTimeMax=avgNetworkEstablishTime;
		if (connectTimeMax<10) connectTimeMax=10;

		String[] text=new String[1];
		text[0]="time to establish a tcp network connection to the web server in milliseconds";
		drawYValueScaleVerySmall(imageObj,text[0],connectTimeMax);

		// Coordinates of -1 mean no point has been plotted yet, so the first point draws no
		// connecting line.
		int lastX=-1,lastY=-1;
		long lastClockSeconds=-1,lastConnectTime=-1;
		boolean lastIsFailedConnect=false;

		long clockSecondsSinceStart=0;
		long connectTime=0;
		boolean currentIsFailedConnect=false;

		for (int i=0;i<performanceDataSnapshots.length;i++) {

			clockSecondsSinceStart=Math.round(((double)(performanceDataSnapshots[i].getSnapshotDate().getTime()-testStartDate))/1000);
			connectTime=performanceDataSnapshots[i].getActualNetworkEstablishTime();

			// When several snapshots round to the same second, only the first is plotted.
			if (clockSecondsSinceStart==lastClockSeconds) continue;

			// FAILED SNAPSHOTS ARE DRAWN AS ZERO
			currentIsFailedConnect=false;
			// Failures before the first valid time are skipped entirely; later ones are plotted at
			// 0 ms and flagged. The backward scan runs again for each failed snapshot.
			if (connectTime==-1) { // FAILED SNAPSHOT

				// CHECK IF ANY PREVIOUS VALID ACTUAL NETWORK ESTABLISH TIME FOR THE TEST EXISTS
				boolean isFirstEstablishTime=true;
				for (int k=i-1;k>=0;k--) {
					if (performanceDataSnapshots[k].getActualNetworkEstablishTime()!=-1) {
						isFirstEstablishTime=false;
						break;
					}
				}
				if (isFirstEstablishTime) continue; // SKIP

				connectTime=0;
				currentIsFailedConnect=true;
			}

			// SWITCH POINT TO TRANSFORMED
			int transfX=transformX(clockSecondsSinceStart);
			int transfY=transformY(connectTime);

			if (lastX>=0 && lastY>=0) {
				// A segment is blue only when both ends are under 200 ms and the current point did
				// not fail, e.g. 150 then 250 ms gives red. A failed previous point counts as 0,
				// so recovery to 150 ms is blue. Two failures in a row also shade the full plot
				// height between them before the red line is drawn.
				if (connectTime<200 && lastConnectTime<200 && !currentIsFailedConnect) {
					imageObj.setDefaultColor(ServerImageColor.blue());
				}
				else {
					if (currentIsFailedConnect && lastIsFailedConnect) {
						imageObj.setDefaultColor(ServerImageColor.prxFailure());
						imageObj.fillRect(lastX,getTB(),transfX-lastX,getH());
					}
					imageObj.setDefaultColor(ServerImageColor.red());
				}
				imageObj.drawLine(lastX,lastY,transfX,transfY);
			}

			// Star markers are drawn only for 50 snapshots or fewer; the previous star is redrawn
			// so the new line does not cover it.
			if (performanceDataSnapshots.length<=50) {
				imageObj.setDefaultColor(ServerImageColor.red());
				imageObj.draw5x5Star(transfX,transfY);
				if (lastX>=0 && lastY>=0) {
					imageObj.draw5x5Star(lastX,lastY);
				}
			}

			lastX=transfX;
			lastY=transfY;

			lastClockSeconds=clockSecondsSinceStart;
			lastConnectTime=connectTime;
			lastIsFailedConnect=currentIsFailedConnect;

		}

		drawRealTimeComments(imageObj,execAgentPerformanceData.getRealTimeComments());

		// "Current Time" is placed at the possibly extended end offset, in dark grey.
		PerformanceDataRealTimeComment displayAsCurrentTimeNow=new PerformanceDataRealTimeComment(testEndDate-testStartDate,"Current Time");
		drawRealTimeComment(imageObj,displayAsCurrentTimeNow,ServerImageColor.darkgrey(),-9);

		// Stays -1 when no point was plotted, so no label appears; a trailing failed point prints
		// "0".
		if (lastConnectTime>=0) {
			imageObj.draw5x7Text(Lib.formatLong(lastConnectTime),lastX+7,lastY-5,ServerImageColor.red(),ServerImageColor.prxLightgrey());
		}

		if (avgNetworkEstablishTime>0) {
			// The average is marked by a 5-pixel red stub at the time-zero x position, with its
			// value printed to the right.
			int drawY=transformY(avgNetworkEstablishTime);
			int lineDrawLenght=5;
			int drawX=transformX(0.0F);
			imageObj.setDefaultColor(ServerImageColor.red());
			imageObj.drawLine(drawX,drawY,drawX+lineDrawLenght,drawY);
			imageObj.draw5x7Text(Lib.formatLong(avgNetworkEstablishTime),drawX+lineDrawLenght+3,drawY-8,ServerImageColor.red(),ServerImageColor.prxLightgrey());
		}

		//
		// OUTPUT IMAGE
		//

		Resp.setContent(imageObj.getImageBytes());
		// No-cache headers make every request redraw the chart from current cached data instead of
		// reusing an earlier image.
		Resp.setAdditionalHeaderField("Expires","0");
		Resp.setAdditionalHeaderField("Cache-Control","no-cache, must-revalidate");
		Resp.setAdditionalHeaderField("Pragma","no-cache");
		Resp.setContentType("IMAGE/GIF");

	}

}
