package syteto.utils;

public class PrxControlSessionFilter {
}
