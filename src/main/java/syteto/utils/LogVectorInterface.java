package syteto.utils;

/**
 * Something that collects log lines.
 */
public interface LogVectorInterface {

  /** Adds one line to the log. */
  public void log(String line);

}
