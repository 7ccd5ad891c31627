package syteto.webadmininterface;

/**
 * The older product versions whose EC2 exec agent images (AMIs) this GUI can still use (held by
 * the web admin in WebAdmin.oldCompatibleVersionList).
 */
public class EC2oldCompatibleVersionList {

}
