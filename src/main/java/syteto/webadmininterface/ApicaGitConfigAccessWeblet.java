/*
 * Serves one page for the git working copy of MyTests and its remote settings. Each request first
 * runs the command named by the action parameter on the shared git command instance. It then shows
 * that command's collected output, the changed files with stage checkboxes, the branch list and
 * the settings forms. The graph action alone answers with the history graph and skips the rest.
 * Saving writes the config file and replaces the shared instance, so the commands that follow
 * start from a new instance.
 */
package syteto.webadmininterface;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.ApicaGitConfig;
import syteto.utils.ApicaGitNetCmd;
import syteto.utils.Lib;

/**
 * The GitHub window of the project navigator's toolbar: the settings of the git remote, and the
 * MyTests folder under git (status, stage, commit, push, pull, fetch, branches, history graph)
 * through ApicaGitNetCmd. ?action=... selects the command, the page shows its output.
 */
public class ApicaGitConfigAccessWeblet implements HttpdWebletInterface {

	/**
	 * Form field names in display order. The values array built for the settings form must keep
	 * this same order, and index 1 is the connection type that gets the https/ssh hint.
	 */
	private static final String[] SETTINGS = { "gitHost", "connectionType", "gitAuthUsername", "gitAuthPassword", "sshFilePath", "sshFilePassPhrase",
			"proxyHost", "proxyPort", "proxyAuthUsername", "proxyAuthPassword" };

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		String action = request.getParameterString("action");
		String branch = request.getParameterString("branch");
		ApicaGitNetCmd git = ApicaGitNetCmd.getInstance();
		// Returns before the shared output text is cleared below, so opening the graph in a new
		// window does not clear it.
		if (action.equals("graph")) {
			response.setContentType("text/html");
			response.print(git.generateGraph());
			return;
		}
		// Clears the shared output text, so the box on the page shows only what this request's
		// commands add to it.
		ApicaGitNetCmd.setResponse("");
		if (action.equals("save")) {
			ApicaGitConfig c = ApicaGitConfig.readFromFile();
			c.gitHost = request.getParameterString("gitHost").trim();
			c.connectionType = request.getParameterString("connectionType");
			c.gitAuthUsername = request.getParameterString("gitAuthUsername");
			c.gitAuthPassword = request.getParameterString("gitAuthPassword");
			c.sshFilePath = request.getParameterString("sshFilePath");
			c.sshFilePassPhrase = request.getParameterString("sshFilePassPhrase");
			// A browser sends a checkbox only when it is checked, so a missing parameter means
			// false.
			c.useProxy = request.getParameter("useProxy") != null;
			c.proxyHost = request.getParameterString("proxyHost");
			// A negative port is stored as 0.
			c.proxyPort = Math.max(0, request.getParameterAsInt("proxyPort"));
			c.proxyAuthUsername = request.getParameterString("proxyAuthUsername");
			c.proxyAuthPassword = request.getParameterString("proxyAuthPassword");
			c.writeToFile();
			// Dropping and re-fetching the shared instance gives the following commands an
			// instance created after the new file was written.
			ApicaGitNetCmd.resetInstance();
			git = ApicaGitNetCmd.getInstance();
		}
		// Settings are verified only while the instance reports its init as not done, and always
		// before any command runs.
		if (!git.isInitDone())
			git.verifySettings();
		git.getBranchListLocal();
		if (action.equals("init"))
			git.initialize(request.getParameter("backup") != null, request.getParameterString("backupBranch"));
		else if (action.equals("stage")) {
			// Each checkbox is named stage_ plus the path and carries the path as its value, so
			// the values of the checked boxes form the list to stage.
			Vector<String> paths = new Vector<String>();
			for (String name : request.getParameterNames())
				if (name.startsWith("stage_"))
					paths.add(request.getParameter(name));
			git.addFileStage(paths.toArray(new String[0]));
		}
		else if (action.equals("commit"))
			git.commitLocalChanges(request.getParameterString("message"));
		else if (action.equals("push"))
			git.pushLocalChanges();
		else if (action.equals("pull"))
			git.pullFromServer();
		else if (action.equals("create"))
			git.newLocalBranch(request.getParameterString("newBranch").trim());
		else if (action.equals("switch"))
			git.switchLocalChanges(branch);
		else if (action.equals("merge"))
			git.mergeBranch(git.getCurrentBranch(), branch, null);
		else if (action.equals("delete"))
			git.deleteLocalBranch(branch);
		else if (action.equals("copy")) {
			git.statusLocalChanges();
			git.newCopyOfRemote(branch, request.getParameterString("newBranch").trim());
		}
		// Status and branches are read after the command, so the page shows its effect.
		HashMap<File, String> status = git.statusLocalChanges();
		List<String> branches = git.getBranchListLocal();
		// Only the fetch action appends the remote branches to the select list, after the local
		// ones.
		if (action.equals("fetch"))
			branches.addAll(git.getBranchListRemote());	// fetches

		// --- page
		String self = request.getRequest();
		WebAdminLib.printWebletHtmlHeader(request, response, "GitHub");
		response.println(WebAdminLib.formatLogoAndTitle("Git - MyTests") + "<BR>");
		// String.valueOf shows a null current branch as the text null instead of throwing.
		response.println("<P>Current branch: <B>" + Lib.toHtmlText(String.valueOf(git.getCurrentBranch())) + "</B> &nbsp; <A HREF=\"" + self + "?action=graph\" TARGET=\"_blank\">History Graph</A></P>");
		response.println("<DIV STYLE=\"border:1px solid #888;padding:4px\">" + ApicaGitNetCmd.getResponse() + "</DIV>");
		response.println("<FORM ACTION=\"" + self + "\" METHOD=POST><TABLE>");
		for (Map.Entry<File, String> e : status.entrySet()) {
			// Backslashes become slashes, so the same path text is shown and sent back as the
			// stage value on every platform.
			String path = e.getKey().getPath().replace('\\', '/');
			response.println("<TR><TD><INPUT TYPE=checkbox NAME=\"stage_" + Lib.toHtmlText(path) + "\" VALUE=\"" + Lib.toHtmlText(path) + "\"></TD><TD>" + Lib.toHtmlText(path) + "</TD><TD>" + e.getValue() + "</TD></TR>");
		}
		// All buttons share the name action, so the browser sends only the value of the clicked
		// one; the checkboxes, message and branch select travel in the same form.
		response.println("</TABLE><BUTTON NAME=action VALUE=stage>Stage</BUTTON> Message: <INPUT NAME=message SIZE=40> <BUTTON NAME=action VALUE=commit>Commit</BUTTON>");
		response.println("<BUTTON NAME=action VALUE=push>Push</BUTTON> <BUTTON NAME=action VALUE=pull>Pull</BUTTON> <BUTTON NAME=action VALUE=fetch>Fetch</BUTTON><BR><BR>");
		response.println("Branch: <SELECT NAME=branch>");
		for (String b : branches)
			response.println("<OPTION VALUE=\"" + Lib.toHtmlText(b) + "\">" + Lib.toHtmlText(b) + "</OPTION>");
		response.println("</SELECT> <BUTTON NAME=action VALUE=switch>Switch</BUTTON> <BUTTON NAME=action VALUE=merge>Merge into current</BUTTON> <BUTTON NAME=action VALUE=delete>Delete</BUTTON>");
		response.println("<BR>New branch: <INPUT NAME=newBranch SIZE=20> <BUTTON NAME=action VALUE=create>Create and switch</BUTTON> <BUTTON NAME=action VALUE=copy>Create from selected remote branch</BUTTON></FORM>");

		// --- settings
		ApicaGitConfig c = ApicaGitConfig.readFromFile();
		// Filled in the SETTINGS order from the file read again here, so the form shows the
		// settings just saved.
		String[] values = { c.gitHost, c.connectionType, c.gitAuthUsername, c.gitAuthPassword, c.sshFilePath, c.sshFilePassPhrase, c.proxyHost, "" + c.proxyPort, c.proxyAuthUsername, c.proxyAuthPassword };
		response.println("<H3>Settings</H3><FORM ACTION=\"" + self + "\" METHOD=POST><TABLE>");
		for (int i = 0; i < SETTINGS.length; i++)
			response.println("<TR><TD>" + SETTINGS[i] + (i == 1 ? " (https / ssh)" : "") + "</TD><TD><INPUT NAME=" + SETTINGS[i] + (SETTINGS[i].matches(".*(Password|PassPhrase)") ? " TYPE=password" : "") + " SIZE=50 VALUE=\"" + Lib.toHtmlText(values[i]) + "\"></TD></TR>");
		response.println("<TR><TD>useProxy</TD><TD><INPUT TYPE=checkbox NAME=useProxy" + (c.useProxy ? " CHECKED" : "") + "></TD></TR></TABLE><BUTTON NAME=action VALUE=save>Save</BUTTON></FORM>");
		// A separate form, so connecting sends only backup and backupBranch; backup is present
		// only when checked, and the branch name defaults to backup.
		response.println("<FORM ACTION=\"" + self + "\" METHOD=POST><INPUT TYPE=checkbox NAME=backup> keep the files in MyTests as branch <INPUT NAME=backupBranch VALUE=\"backup\"> <BUTTON NAME=action VALUE=init>Connect MyTests to the remote</BUTTON></FORM>");
		WebAdminLib.printHtmlFooter(response);
	}

}
