package syteto.utils;

public class HttpResponseContentPerformanceData {
}
