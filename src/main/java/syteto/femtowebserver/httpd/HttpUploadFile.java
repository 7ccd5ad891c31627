package syteto.femtowebserver.httpd;

/**
 * A file sent by a browser in a multipart/form-data request (INPUT TYPE=FILE).
 */
public class HttpUploadFile {

	private String uploadFilename;
	private byte[] data;

	public HttpUploadFile(String uploadFilename, byte[] data) {
		this.uploadFilename = uploadFilename;
		this.data = data;
	}

	/**
	 * The file name as the browser sent it; some browsers send the full client path.
	 */
	public String getUploadFilename() {
		return uploadFilename;
	}

	public byte[] getData() {
		return data;
	}

}
