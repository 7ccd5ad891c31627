package syteto.utils;

public class HttpResponseHeader {
}
