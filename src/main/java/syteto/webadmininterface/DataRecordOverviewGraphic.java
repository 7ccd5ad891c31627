package syteto.webadmininterface;

public class DataRecordOverviewGraphic
{
}
