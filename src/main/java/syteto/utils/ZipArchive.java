package syteto.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * A ZIP archive held in memory: read() loads every entry of the archive file, add() takes in a
 * file from disk (stored under its name without directories), write() writes all entries to the
 * archive file.
 */
public class ZipArchive {

  private String zipArchiveFilePath;
  private Vector<String> names = new Vector<String>();
  private Vector<byte[]> contents = new Vector<byte[]>();

  /** An archive at the given path (may be null, then set it before read or write). */
  public ZipArchive(String zipArchiveFilePath) {
    this.zipArchiveFilePath = zipArchiveFilePath;
  }

  public void setZipArchiveFilePath(String zipArchiveFilePath) {
    this.zipArchiveFilePath = zipArchiveFilePath;
  }

  /** Replaces the entries in memory by those of the archive file. */
  public void read() throws IOException {
    if (zipArchiveFilePath == null) {
      throw new IOException("no zip archive file path");
    }
    Vector<String> newNames = new Vector<String>();
    Vector<byte[]> newContents = new Vector<byte[]>();
    ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipArchiveFilePath)));
    try {
      ZipEntry entry;
      while ((entry = in.getNextEntry()) != null) {
        if (entry.isDirectory()) {
          continue;
        }
        newNames.addElement(entry.getName());
        newContents.addElement(in.readAllBytes());
      }
    } finally {
      in.close();
    }
    names = newNames;
    contents = newContents;
  }

  /**
   * Adds the file (stored under its name without directories); a former entry of that name is
   * replaced. Throws IOException if the file can't be read.
   */
  public void add(String filePath) throws IOException {
    File file = new File(filePath);
    if (!file.isFile()) {
      throw new IOException("not a file: " + filePath);
    }
    byte[] data = Files.readAllBytes(file.toPath());
    String name = file.getName();
    int index = names.indexOf(name);
    if (index != -1) {
      contents.setElementAt(data, index);
    } else {
      names.addElement(name);
      contents.addElement(data);
    }
  }

  /** Writes all entries to the archive file (an existing file is overwritten). */
  public void write() throws IOException {
    if (zipArchiveFilePath == null) {
      throw new IOException("no zip archive file path");
    }
    ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipArchiveFilePath)));
    try {
      for (int i = 0; i < names.size(); i++) {
        out.putNextEntry(new ZipEntry(names.elementAt(i)));
        out.write(contents.elementAt(i));
        out.closeEntry();
      }
    } finally {
      out.close();
    }
  }

  /** The entry names in archive order. */
  public String[] getZipArchiveFileNames() {
    return names.toArray(new String[0]);
  }

  public boolean containsZipArchiveFileName(String name) {
    return names.indexOf(name) != -1;
  }

  /** The data of the entry; null if there is no such entry. */
  public byte[] getZipArchiveFileData(String name) {
    int index = names.indexOf(name);
    return index == -1 ? null : contents.elementAt(index);
  }

}
