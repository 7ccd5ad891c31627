package syteto.proxysniffer;

public class UniqueSearchPatternsVarExtractorContentTokenPattern {
}
