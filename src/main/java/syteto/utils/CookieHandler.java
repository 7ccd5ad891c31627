package syteto.utils;

public class CookieHandler {
}
