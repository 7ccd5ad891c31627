/*
 * Copies the results of a completed exec agent job into the folder that holds the file named by
 * filePathB64. It checks the job status, fetches the first .prxres entry of the job directory
 * under its own name, then fetches job_<id>.out and .err, renamed after that result file. The page
 * lists what was written, reloads the opener so the navigator shows the new files, and offers
 * analysis only when a result file arrived.
 */
package syteto.webadmininterface;

import java.io.File;
import java.nio.file.Files;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentJobFileItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;

/**
 * "Acquire Test Result" of a completed job on an exec agent: fetches the job's result file
 * (.prxres) and its output files (job_&lt;id&gt;.out/.err, saved under the name of the result
 * file) into the project folder of the load test program (filePathB64), where the project
 * navigator and the analysis screens list it.
 */
public class PopupDirectoryNavigatorAcquireLoadTestWeblet implements HttpdWebletInterface
{
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
	{
		String	filePath = new Base64Decoder(request.getParameterString("filePathB64"), true).processString();
		long	execAgentId = request.getParameterAsLong("execAgentId");
		int		jobId = request.getParameterAsInt("jobId");
		// The target is the parent of the given path, so filePathB64 names a file inside the
		// project folder, such as the load test program, not the folder itself.
		File	directory = new File(filePath).getAbsoluteFile().getParentFile();
		ExecAgentConnectDataItem	connectDataItem = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);

		WebAdminLib.printWebletHtmlHeader(request, response, "Job " + jobId + " - Acquire Test Result");
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		// resizeWindow=down shrinks the window's height by 420 pixels.
		if(request.getParameterString("resizeWindow").equals("down"))	response.println("window.resizeBy(0,-420);");
		response.println("function PopupWindowAnalyseLoadtest(loadFileB64) {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestWeblet?loadFileB64=\" + loadFileB64, \"AnalyseLoadtest\", \"width=1130,height=500,resizable=yes\");");
		response.println("}");
		response.println("// -->");
		response.println("</script>");
		response.println(WebAdminLib.formatLogoAndTitle("Job " + jobId + " - Acquire Test Result") + "<HR class=\"almostBlackHR\">");

		String	resultFile = null;
		try
		{
			ExecAgentNetCmd	netCmd = new ExecAgentNetCmd(connectDataItem, WebAdmin.outboundIpHostFile);
			// Only status 1 counts as completed. Any other status ends the page before anything is
			// fetched or written.
			if(netCmd.getJobStatus(jobId) != 1)
			{
				response.println("<B>Error: job " + jobId + " is not completed</B><BR>");
				WebAdminLib.printHtmlFooter(response);
				return;
			}
			ExecAgentJobFileItem[]	items = netCmd.getJobDirectoryLookup(jobId);
			// The loop stops at the first .prxres entry, so a job directory with several result
			// files yields only the first one listed.
			for(int i = 0; (i < items.length) && (resultFile == null); i++)
			{
				if(items[i].getFileName().endsWith(".prxres"))
				{
					resultFile = acquire(netCmd, jobId, items[i].getFileName(), new File(directory, items[i].getFileName()));
				}
			}
			// --- the output files are named after the result file
			String	baseName = resultFile == null ? "job_" + jobId : new File(resultFile).getName().substring(0, new File(resultFile).getName().length() - ".prxres".length());
			// With result file Test_1.prxres, baseName is Test_1 and job_7.out is saved as
			// Test_1.out. Without a result file, the outputs keep the names job_7.out and
			// job_7.err.
			String	outFile = acquire(netCmd, jobId, "job_" + jobId + ".out", new File(directory, baseName + ".out"));
			String	errFile = acquire(netCmd, jobId, "job_" + jobId + ".err", new File(directory, baseName + ".err"));

			response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");
			response.println("<TR><TD NOWRAP>Project Folder:&nbsp;</TD><TD NOWRAP>" + Lib.toHtmlText(directory.getPath()) + "</TD></TR>");
			response.println("<TR><TD NOWRAP>Test Result:&nbsp;</TD><TD NOWRAP>" + (resultFile == null ? "<FONT COLOR=\"red\">no result file in the job directory</FONT>" : Lib.toHtmlText(new File(resultFile).getName())) + "</TD></TR>");
			if(outFile != null)	response.println("<TR><TD NOWRAP>Output:&nbsp;</TD><TD NOWRAP>" + Lib.toHtmlText(new File(outFile).getName()) + "</TD></TR>");
			if(errFile != null)	response.println("<TR><TD NOWRAP>Error Output:&nbsp;</TD><TD NOWRAP>" + Lib.toHtmlText(new File(errFile).getName()) + "</TD></TR>");
			response.println("</TABLE><BR>");
		}
		catch(Exception e)
		{
			// A failure in the status call, the lookup, a fetch or a write ends up here. Files
			// written before the failure stay in the folder, and the opener is not reloaded.
			response.println("<B>Error: unable to acquire the result of job " + jobId + " from host " + Lib.toHtmlText(connectDataItem.getAgentHost()) + " (" + Lib.toHtmlText(connectDataItem.getDescription()) + ")</B><BR>");
			response.println(Lib.toHtmlText(e.toString()));
			WebAdminLib.printHtmlFooter(response);
			return;
		}

		// --- the project navigator lists the new files
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		// The opener is reloaded only while it is still open, so the navigator lists the new
		// files.
		response.println("if (window.opener && !window.opener.closed) window.opener.location.reload();");
		response.println("// -->");
		response.println("</script>");
		if(resultFile != null)
		{
			// The result path is Base64-encoded for the loadFileB64 query that the analysis window
			// takes.
			response.println("<INPUT TYPE=BUTTON VALUE=\"Analyse Load Test Result\" onclick=\"javascript:PopupWindowAnalyseLoadtest('" + Base64Encoder.encodeForCGI(resultFile) + "')\">&nbsp;");
		}
		response.println("<INPUT TYPE=BUTTON VALUE=\"Close\" onclick=\"javascript:window.close()\">");
		WebAdminLib.printHtmlFooter(response);
	}

	/** @return the path of the written file, null if the job directory does not hold the file */
	private static String acquire(ExecAgentNetCmd netCmd, int jobId, String fileName, File target) throws Exception
	{
		// A null answer means the job directory does not hold the file. Files.write with no
		// options creates the target or truncates an existing one, so an earlier copy is
		// overwritten.
		byte[]	data = netCmd.acquireJobFile(jobId, fileName);
		if(data == null)
		{
			return null;
		}
		Files.write(target.toPath(), data);
		return target.getPath();
	}
}
