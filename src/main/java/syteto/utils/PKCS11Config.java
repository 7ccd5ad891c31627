package syteto.utils;

public class PKCS11Config {
}
