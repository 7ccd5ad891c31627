package syteto.utils;

import java.nio.charset.Charset;

/**
 * One file held in a FileCache: its name, its data and when it was taken in.
 */
public class FileCacheElement {

  private String fileName;
  private byte[] fileData;
  private long timeStamp;

  public FileCacheElement(String fileName, byte[] fileData, long timeStamp) {
    this.fileName = fileName;
    this.fileData = fileData;
    this.timeStamp = timeStamp;
  }

  public String getFileName() {
    return fileName;
  }

  public byte[] getFileData() {
    return fileData;
  }

  /** The data as text in the JVM's default charset. */
  public String getFileDataAsString() {
    return new String(fileData, Charset.defaultCharset());
  }

  /** The data as text in the given charset. */
  public String getFileDataAsString(String charsetName) {
    return new String(fileData, Charset.forName(charsetName));
  }

}
