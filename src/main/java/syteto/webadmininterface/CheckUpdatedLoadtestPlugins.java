package syteto.webadmininterface;

public class CheckUpdatedLoadtestPlugins
{
}
