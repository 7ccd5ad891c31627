package syteto.utils;

public class URLImportReaderURLItem {
}
