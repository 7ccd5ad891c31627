package syteto.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

/**
 * Files kept in memory by name, in the order they were added. readFile() takes a file in from
 * disk once and returns the cached copy from then on.
 */
public class FileCache {

  private Vector<FileCacheElement> elements = new Vector<FileCacheElement>();

  public FileCache() {
  }

  /** Adds the element; a former element of the same name is replaced in its place. */
  public synchronized void addElement(FileCacheElement element) {
    for (int i = 0; i < elements.size(); i++) {
      if (elements.elementAt(i).getFileName().equals(element.getFileName())) {
        elements.setElementAt(element, i);
        return;
      }
    }
    elements.addElement(element);
  }

  /** The element of that file name; null if not cached. */
  public synchronized FileCacheElement getElement(String fileName) {
    for (int i = 0; i < elements.size(); i++) {
      if (elements.elementAt(i).getFileName().equals(fileName)) {
        return elements.elementAt(i);
      }
    }
    return null;
  }

  /** The names of all cached files, in the order they were added. */
  public synchronized String[] getAllFileNames() {
    String[] names = new String[elements.size()];
    for (int i = 0; i < names.length; i++) {
      names[i] = elements.elementAt(i).getFileName();
    }
    return names;
  }

  /** The cached file; if not yet cached, the file (path relative to the working directory) is read and cached. */
  public synchronized FileCacheElement readFile(String fileName) throws IOException {
    FileCacheElement element = getElement(fileName);
    if (element == null) {
      element = new FileCacheElement(fileName, Files.readAllBytes(new File(fileName).toPath()), System.currentTimeMillis());
      elements.addElement(element);
    }
    return element;
  }

}
