package syteto.webadmininterface;

import java.io.File;

import syteto.appserver.DirectoryLookupHtmlTree;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;

/**
 * The project folders as a small tree in an iframe of a page that stores a file in the project
 * navigator (?selectDir=&lt;folder, Base64&gt;): the folder picked becomes the web user's current
 * project directory, in which the project navigator then stores the file.
 */
public class DirectoryNavigatorSmallTreeIframeWeblet implements HttpdWebletInterface
{
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception
	{
		WebUserContext context = WebUserContextFilter.getWebUserContext(request);
		String selectDir = Base64Decoder.decodeForCGI(request.getParameter("selectDir"));
		if (selectDir == null || !new File(selectDir).isDirectory())
			selectDir = context.getCurrentProjectDirectory();
		if (selectDir == null || !new File(selectDir).isDirectory())
			selectDir = WebAdmin.getMyTestsPath();
		context.setCurrentProjectDirectory(selectDir);

		WebAdminLib.printIframeHtmlHeader(request, response);
		DirectoryLookupHtmlTree tree = new DirectoryLookupHtmlTree(request, response, WebAdmin.getMyTestsPath(), PopupDirectoryNavigatorWeblet.TREE_BG_COLOR);
		tree.setSelectUrlAction(request.getRequest());
		tree.setSelectDir(selectDir);
		tree.setTrashDir(PopupDirectoryNavigatorWeblet.TRASH_DIR);
		tree.display();
		WebAdminLib.printHtmlFooter(response);
	}
}
