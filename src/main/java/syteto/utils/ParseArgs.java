package syteto.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads options from a command line: "-name" flags and "-name value" pairs. The value of an
 * option is the argument that follows it. Methods with "IgnoreCase" match the option name in
 * any case, the others exactly.
 */
public class ParseArgs {

  // one reader for all prompts, so that lines read ahead are not lost between them
  private static BufferedReader stdin = null;

  protected ParseArgs() {
  }

  // --- search ---

  private static int indexOf(String[] args, String option, boolean ignoreCase) {
    if (args == null || option == null) {
      return -1;
    }
    for (int i = 0; i < args.length; i++) {
      if (args[i] == null) {
        continue;
      }
      if (ignoreCase ? args[i].equalsIgnoreCase(option) : args[i].equals(option)) {
        return i;
      }
    }
    return -1;
  }

  private static String valueOf(String[] args, String option, boolean ignoreCase) {
    int i = indexOf(args, option, ignoreCase);
    if (i == -1 || i + 1 >= args.length) {
      return null;
    }
    return args[i + 1];
  }

  // --- flags ---

  /** True if the option is given (exact case). */
  public static boolean hasOption(String[] args, String option) {
    return indexOf(args, option, false) != -1;
  }

  /** True if the option is given in any case. */
  public static boolean hasIgnoreCaseOption(String[] args, String option) {
    return indexOf(args, option, true) != -1;
  }

  // --- values ---

  /** The argument after the option (exact case); null if the option or its value is missing. */
  public static String getString(String[] args, String option) {
    return valueOf(args, option, false);
  }

  /** The argument after the option (any case); null if the option or its value is missing. */
  public static String getIgnoreCaseString(String[] args, String option) {
    return valueOf(args, option, true);
  }

  /** The int after the option; null if the option is missing or not followed by an int. */
  public static Integer getInteger(String[] args, String option) {
    String value = getString(args, option);
    if (value == null) {
      return null;
    }
    try {
      return Integer.valueOf(value.trim());
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /** The long after the option; null if the option is missing or not followed by a long. */
  public static Long getLong(String[] args, String option) {
    String value = getString(args, option);
    if (value == null) {
      return null;
    }
    try {
      return Long.valueOf(value.trim());
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /**
   * The int after the option (null if it is not an int). Without the option, the prompt is
   * written to standard output and one line is read from standard input: an empty line (or end
   * of input) gives defaultValue, an int gives that int, anything else null.
   */
  public static Integer getIntegerOrAsk(String[] args, String option, String prompt, Integer defaultValue) {
    if (hasOption(args, option)) {
      return getInteger(args, option);
    }
    System.out.print(prompt);
    System.out.flush();
    String line;
    try {
      synchronized (ParseArgs.class) {
        if (stdin == null) {
          stdin = new BufferedReader(new InputStreamReader(System.in));
        }
        line = stdin.readLine();
      }
    } catch (IOException e) {
      return defaultValue;
    }
    if (line == null || line.trim().length() == 0) {
      return defaultValue;
    }
    try {
      return Integer.valueOf(line.trim());
    } catch (NumberFormatException e) {
      return null;
    }
  }

}
