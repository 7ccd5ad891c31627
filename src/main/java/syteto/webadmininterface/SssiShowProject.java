package syteto.webadmininterface;

import java.io.File;

import syteto.proxysniffer.ProxyDataDumpInfo;

/**
 * File name, title (project name) and comment of the recorded session that was loaded into the
 * recorder; empty strings for a session that was recorded, not loaded.
 */
public class SssiShowProject
{
	public static String getRecordedFilename()
	{
		return WebAdmin.getProxyDataDumpInfo().getFilename();
	}

	/** the file name without directory and extension */
	public static String getRecordedPlainFilename()
	{
		String name = new File(getRecordedFilename()).getName();
		int dotPos = name.lastIndexOf('.');
		return (dotPos > 0) ? name.substring(0, dotPos) : name;
	}

	public static String getRecordedProjectName()
	{
		return WebAdmin.getProxyDataDumpInfo().getTitle();
	}

	public static String getRecordedComment()
	{
		return WebAdmin.getProxyDataDumpInfo().getComment();
	}
}
