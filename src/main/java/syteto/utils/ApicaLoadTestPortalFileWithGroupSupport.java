package syteto.utils;

import java.util.HashMap;

/**
 * A file of the load-test portal's upload folder with the file groups it belongs to
 * (group id -> group name).
 */
public class ApicaLoadTestPortalFileWithGroupSupport extends ApicaLoadTestPortalFile {

	boolean grouped;
	HashMap<String, String> groupMap;

	public ApicaLoadTestPortalFileWithGroupSupport(long ltpId, String fileName, long lastModifiedUnix, String fileDescription, String fileTags, boolean grouped, HashMap<String, String> groupMap) {
		super(ltpId, fileName, lastModifiedUnix, fileDescription, fileTags);
		this.grouped = grouped;
		this.groupMap = groupMap;
	}

}
