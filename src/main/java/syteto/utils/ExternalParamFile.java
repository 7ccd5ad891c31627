package syteto.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import syteto.proxysniffer.ObjectTransfer;

/**
 * Parameter values too large for a Java string constant, kept by name in a file beside the
 * generated load test program ("&lt;name&gt;ExtParams.dat"). File form (ObjectTransfer
 * encoding): the string "ExtParams 1", then the names and the values as two string vectors.
 */
public class ExternalParamFile {

  private static final String FILE_HEADER = "ExtParams 1";

  private String filename = null;
  private Vector<String> names = new Vector<String>();
  private Vector<String> values = new Vector<String>();

  public ExternalParamFile() {
  }

  public ExternalParamFile(String filename) {
    this.filename = filename;
  }

  public void setFilename(String filename) {
    this.filename = filename;
  }

  public String getFilename() {
    return filename;
  }

  /** Sets the value of a parameter (a former value of that name is replaced). */
  public synchronized void putParam(String name, String value) {
    int index = names.indexOf(name);
    if (index != -1) {
      values.setElementAt(value, index);
    } else {
      names.addElement(name);
      values.addElement(value);
    }
  }

  /** The value of a parameter; null if there is none of that name. */
  public synchronized String getParamValue(String name) {
    int index = names.indexOf(name);
    return index == -1 ? null : values.elementAt(index);
  }

  public synchronized int getParamCount() {
    return names.size();
  }

  /** Writes all parameters to the file. */
  public synchronized void write(File file) throws IOException {
    DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
    try {
      ObjectTransfer.writeObjectString(out, FILE_HEADER);
      ObjectTransfer.writeObjectStringVector(out, names);
      ObjectTransfer.writeObjectStringVector(out, values);
    } finally {
      out.close();
    }
  }

  /** Replaces the parameters by those of the file named by getFilename(). */
  public synchronized void read() throws IOException {
    DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(filename)));
    try {
      if (!FILE_HEADER.equals(ObjectTransfer.readObjectString(in))) {
        throw new IOException(filename + ": not an external parameter file");
      }
      Vector<String> newNames = ObjectTransfer.readObjectStringVector(in);
      Vector<String> newValues = ObjectTransfer.readObjectStringVector(in);
      if (newNames == null || newValues == null || newNames.size() != newValues.size()) {
        throw new IOException(filename + ": damaged external parameter file");
      }
      names = newNames;
      values = newValues;
    } finally {
      in.close();
    }
  }

}
