package syteto.utils;

public class LoadtestExternalRemoteResourcesDataRecord {
}
