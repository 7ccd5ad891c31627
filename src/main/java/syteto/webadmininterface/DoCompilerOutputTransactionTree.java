package syteto.webadmininterface;

public class DoCompilerOutputTransactionTree
{
}
