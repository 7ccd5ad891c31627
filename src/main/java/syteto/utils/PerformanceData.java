package syteto.utils;

/**
 * The load-test result (.prxres). Placeholder until the load-test runtime classes it needs are in
 * the build.
 */
public class PerformanceData {
}
