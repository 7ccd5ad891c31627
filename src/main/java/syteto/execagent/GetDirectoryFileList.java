package syteto.execagent;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

/**
 * The names of the entries of a directory (sorted); with onlySubdirectories only the
 * subdirectories. A directory that can't be read gives an empty list.
 */
public class GetDirectoryFileList {

  private final String[] result;

  public GetDirectoryFileList(String directoryName, boolean onlySubdirectories) {
    Vector names = new Vector();
    File[] files = new File(directoryName).listFiles();
    if (files != null) {
      for (int i = 0; i < files.length; i++) {
        if (!onlySubdirectories || files[i].isDirectory()) {
          names.addElement(files[i].getName());
        }
      }
    }
    result = (String[]) names.toArray(new String[names.size()]);
    Arrays.sort(result);
  }

  public String[] getResult() {
    return result;
  }

}
