package syteto.utils;

public class LoadtestExternalLocalResourcesDataRecord {
}
