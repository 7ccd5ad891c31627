package syteto.utils;

public class NextProxyConfig {
}
