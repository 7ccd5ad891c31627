package syteto.pagescanner;

/**
 * The thread that scans a web site page by page (the GUI's page scanner). The web admin holds
 * the running scan in WebAdmin.pageScannerThread.
 */
public class PageScannerThread extends Thread {

}
