package syteto.utils;

public class DNSTranslationTable {
}
