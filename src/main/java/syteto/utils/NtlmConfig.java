package syteto.utils;

public class NtlmConfig {
}
