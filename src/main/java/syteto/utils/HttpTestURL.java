package syteto.utils;

public class HttpTestURL {
}
