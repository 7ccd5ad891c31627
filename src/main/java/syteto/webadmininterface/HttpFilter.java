package syteto.webadmininterface;

public class HttpFilter {
}
