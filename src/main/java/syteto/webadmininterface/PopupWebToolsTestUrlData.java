package syteto.webadmininterface;

public class PopupWebToolsTestUrlData
{
}
