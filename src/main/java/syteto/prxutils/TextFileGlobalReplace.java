package syteto.prxutils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads a text file and replaces every occurrence of a text in it; the result is written with
 * writeOutput.
 */
public class TextFileGlobalReplace {

  private String text;

  public TextFileGlobalReplace(File file) throws IOException {
    text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
  }

  // --- replaces all occurrences, returns their number
  public int replace(String search, String replacement) {
    int count = getSearchCount(search);
    if (count > 0) {
      text = text.replace(search, replacement);
    }
    return count;
  }

  // --- number of occurrences of a text
  public int getSearchCount(String search) {
    int count = 0;
    for (int pos = text.indexOf(search); search.length() > 0 && pos != -1; pos = text.indexOf(search, pos + search.length())) {
      count++;
    }
    return count;
  }

  public void writeOutput(File file) throws IOException {
    Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
  }

}
