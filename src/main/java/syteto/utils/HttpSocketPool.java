package syteto.utils;

public class HttpSocketPool {
}
