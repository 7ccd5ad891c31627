package syteto.webadmininterface;

public class SssiGetDataRecordDetails
{
}
