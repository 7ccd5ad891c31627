package syteto.utils;

public class Cookie {
}
