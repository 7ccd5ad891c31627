package syteto.webadmininterface;

import syteto.utils.HttpTestURL;

/**
 * Runs the request of the "test URL" screen in the background while the screen polls.
 */
public class PopupWebToolsTestUrlThread extends Thread
{
	private HttpTestURL urlTest;

	public PopupWebToolsTestUrlThread(HttpTestURL urlTest)
	{
		this.urlTest = urlTest;
		setDaemon(true);
	}

	public void run()
	{
		urlTest.execute();
	}

	/** the executed test (status, headers, content) */
	public HttpTestURL getResult()
	{
		return urlTest;
	}
}
