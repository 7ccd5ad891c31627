package syteto.utils;

/**
 * A file in the upload folder of the load-test portal, as listed by ApicaLoadTestPortalNetCmd.
 */
public class ApicaLoadTestPortalFile {

	long ltpId;
	String fileName;
	long lastModifiedUnix;		// seconds since 1970
	String fileDescription;
	String fileTags;

	public ApicaLoadTestPortalFile(long ltpId, String fileName, long lastModifiedUnix, String fileDescription, String fileTags) {
		this.ltpId = ltpId;
		this.fileName = fileName;
		this.lastModifiedUnix = lastModifiedUnix;
		this.fileDescription = fileDescription;
		this.fileTags = fileTags;
	}

	public long getLtpId() { return ltpId; }
	public String getFileName() { return fileName; }
	public long getLastModifiedUnix() { return lastModifiedUnix; }

}
