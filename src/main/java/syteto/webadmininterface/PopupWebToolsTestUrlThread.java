package syteto.webadmininterface;

public class PopupWebToolsTestUrlThread
{
}
