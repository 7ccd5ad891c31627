package syteto.proxysniffer;

public class AutoconfigureExecuteParallelHTTPThreads {
}
