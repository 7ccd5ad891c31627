package syteto.utils;

public class HttpRequestHeader {
}
