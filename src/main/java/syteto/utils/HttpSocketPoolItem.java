package syteto.utils;

public class HttpSocketPoolItem {
}
