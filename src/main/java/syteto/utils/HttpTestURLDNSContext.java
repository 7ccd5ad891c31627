package syteto.utils;

public class HttpTestURLDNSContext {
}
