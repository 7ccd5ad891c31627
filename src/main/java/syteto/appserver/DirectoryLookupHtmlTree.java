/*
 * Renders a directory tree as rows of an HTML table, one row per directory, indented by depth,
 * walking the directories depth-first in name order. Before drawing, display applies any collapse
 * or expand request parameter to the shared collapse table, so the page already shows the result
 * of the click. Collapsed directories still get their row, but their subdirectories are skipped.
 * When hidden parameters are set, the table is wrapped in a POST form, and each directory link
 * fills the form's selectDir field and submits it instead of following a URL.
 */
package syteto.appserver;

import java.io.File;
import java.util.Vector;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;

/**
 * Writes the directory tree below a top directory as HTML: each directory links to the select
 * URL with its path (selectDir, Base64 for CGI). Directories with subdirectories get a +/- icon
 * that collapses or expands them (request parameters collapseDirB64 / expandDirB64, kept in
 * DirectoryLookupCollapseTable). With hidden parameters, a click on a directory posts them together
 * with the directory (e.g. the target of a move).
 */
public class DirectoryLookupHtmlTree {

	private HttpRequest request;
	private HttpResponse response;
	private String topDir;
	private String bgColor;
	private String selectUrlAction = "";
	private String selectDir = null;
	private String trashDir = null;
	private boolean collapseExpand = true;
	private Vector<String[]> hiddenParams = new Vector<String[]>();

	public DirectoryLookupHtmlTree(HttpRequest request, HttpResponse response, String topDir, String bgColor) {
		this.request = request;
		this.response = response;
		this.topDir = topDir;
		this.bgColor = bgColor;
	}

	public void setSelectUrlAction(String selectUrlAction) { this.selectUrlAction = selectUrlAction; }

	/**
	 * Normalised with File.getPath so it compares equal to the paths of drawn rows, which is how
	 * the selected directory ends up in bold.
	 */
	public void setSelectDir(String selectDir) { this.selectDir = new File(selectDir).getPath(); }

	/** the trash directory is shown as the last entry of the tree, without subdirectories */
	public void setTrashDir(String trashDir) { this.trashDir = new File(trashDir).getPath(); }

	public void disableCollapseExpandDirectories() { collapseExpand = false; }

	public void addHiddenParam(String name, String value) { hiddenParams.addElement(new String[] { name, value }); }

	public void display() {
		if (collapseExpand) {
			// The parameters are Base64-encoded paths as produced in displayRow; a null decode
			// result means there is no such request.
			String dir = Base64Decoder.decodeForCGI(request.getParameter("collapseDirB64"));
			if (dir != null) {
				DirectoryLookupCollapseTable.addCollapsedDirectory(dir, topDir);
			}
			dir = Base64Decoder.decodeForCGI(request.getParameter("expandDirB64"));
			if (dir != null) {
				DirectoryLookupCollapseTable.removeCollapsedDirectory(dir, topDir);
			}
		}
		if (hiddenParams.size() > 0) {
			response.println("<FORM NAME=\"directoryTreeForm\" ACTION=\"" + selectUrlAction + "\" METHOD=POST style=\"display: inline\">");
			response.println("<INPUT TYPE=HIDDEN NAME=\"selectDir\" VALUE=\"\">");
			for (String[] param : hiddenParams) {
				response.println("<INPUT TYPE=HIDDEN NAME=\"" + param[0] + "\" VALUE=\"" + Lib.toHtmlText(param[1]) + "\">");
			}
		}
		response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 BGCOLOR=\"" + bgColor + "\" WIDTH=100%>");
		displayDirectory(new File(topDir), 0);
		// The trash is drawn after the whole tree at depth 1, with no +/- icon, wherever it sits
		// on disk.
		if (trashDir != null && new File(trashDir).isDirectory()) {
			displayRow(new File(trashDir), 1, false, false);
		}
		response.println("</TABLE>");
		if (hiddenParams.size() > 0) {
			response.println("</FORM>");
		}
	}

	private void displayDirectory(File dir, int depth) {
		DirectoryLookupItem item = new DirectoryLookupItem(dir.getPath(), 1);
		item.scan();
		Vector<File> subDirs = new Vector<File>();
		File[] dirs = item.getDirectoryFiles();
		DirectoryLookupItem.sortFileFilesByName(dirs);
		for (File d : dirs) {
			// The trash directory is left out here so that it appears only once, as the last row.
			if (trashDir == null || !d.getPath().equals(trashDir)) {
				subDirs.addElement(d);
			}
		}
		// A directory counts as collapsed only while collapsing is enabled, so with it disabled
		// the full tree is always drawn.
		boolean collapsed = collapseExpand && DirectoryLookupCollapseTable.isCollapsedDirectory(dir.getPath());
		displayRow(dir, depth, subDirs.size() > 0, collapsed);
		if (!collapsed) {
			for (File d : subDirs) {
				displayDirectory(d, depth + 1);
			}
		}
	}

	private void displayRow(File dir, int depth, boolean hasSubDirs, boolean collapsed) {
		String dirB64 = Base64Encoder.encodeForCGI(dir.getPath());
		String icon = "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=11 HEIGHT=11 BORDER=0>";
		if (hasSubDirs && collapseExpand) {
			// The toggle link keeps the current selection (or the top directory if there is none),
			// so collapsing or expanding does not change which directory is selected.
			String url = selectUrlAction + "?selectDir=" + Base64Encoder.encodeForCGI(selectDir == null ? topDir : selectDir)
					+ (collapsed ? "&expandDirB64=" : "&collapseDirB64=") + dirB64;
			icon = "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/" + (collapsed ? "collapsePlus.gif" : "collapseMinus.gif")
					+ "\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"" + (collapsed ? "Expand" : "Collapse") + "\"></A>";
		}
		String link = selectUrlAction + "?selectDir=" + dirB64;
		if (hiddenParams.size() > 0) {
			// With hidden parameters the link only sets the form field and submits the form, so
			// the hidden values travel with the chosen directory.
			link = "javascript:document.directoryTreeForm.selectDir.value='" + dirB64 + "';document.directoryTreeForm.submit()";
		}
		boolean selected = dir.getPath().equals(selectDir);
		// The top row shows the full path and deeper rows only their name; the indent is 4 px plus
		// 14 px per level, e.g. 32 px at depth 2.
		String name = Lib.toHtmlText(depth == 0 ? dir.getPath() : dir.getName());
		response.println("<TR><TD NOWRAP style=\"padding-left:" + (4 + depth * 14) + "px\">" + icon + "&nbsp;<A HREF=\"" + link + "\">"
				+ (selected ? "<B>" + name + "</B>" : name) + "</A>&nbsp;</TD></TR>");
	}

}
