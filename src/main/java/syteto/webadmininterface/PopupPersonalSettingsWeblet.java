/*
 * Serves the personal-settings popup of the web admin interface, where one request both applies a
 * submitted change and redraws every settings form. The execute method fetches the recorder
 * settings, NTLM, PKCS#11, PKCS#12 and DER/PEM certificate objects from the proxy process over a
 * ProxyAdminNetCmd channel. It then dispatches on the action parameter to edit those objects and
 * send them back. Finally it renders the forms from the same in-memory objects, so the page shows
 * the change without a second fetch. Private helpers emit the header with its popup scripts, the
 * footer, attribute fragments, timeout selects and a clickable color palette.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpUploadFile;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.femtowebserver.lib.ZoneTime;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.DPClientCertContainer;
import syteto.proxysniffer.DPClientCertContainerItem;
import syteto.proxysniffer.PKCS12Container;
import syteto.proxysniffer.PKCS12ContainerItem;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyRecorderSettings;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Lib;
import syteto.utils.NextProxyConfig;
import syteto.utils.NtlmConfig;
import syteto.utils.PKCS11Config;
import syteto.utils.PKCS11ConfigCertificateItem;
import syteto.utils.SSLInit;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.StringTokenizer;

/**
 * Weblet run by the embedded HTTP server through execute. It has no fields, so each request starts
 * from state fetched fresh from the proxy process and from the static values in
 * ProxySnifferSettings.
 */
public class PopupPersonalSettingsWeblet implements HttpdWebletInterface
{
        //------------------------------------------------------------------------------
	// execute
	//------------------------------------------------------------------------------

	public void execute( HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProperties ) throws Exception
	{
		// validate GUI license key
		// -------------------------------------------------------------------
		Key key = ProxySnifferSettings.key;
		// Without a license key nothing else can be decided, so the page shows only an error
		// between the header and the footer. It returns before any connection to the proxy process
		// is opened.
		if( key == null ) 
		{
				// The header is still printed so the error appears inside the normal popup frame,
				// with its title, help, refresh and close buttons.
				htmlHeader( httpRequest, httpResponse );
				httpResponse.println( "<B>Invalid GUI License Key</B>" );
				htmlFooter( httpResponse );
				return;
		}


		// open communication channel with proxy recorder process
		// -------------------------------------------------------------------
		ProxyAdminNetCmd proxyAdminNetCmd = new ProxyAdminNetCmd( WebAdmin.adminHost, WebAdmin.adminPort );
		// Each settings object is read once here and reused twice: the action handlers change it
		// and send it back, and the form rendering reads it afterwards. This is why the forms show
		// the values after the change.
		ProxyRecorderSettings proxyRecorderSettings = proxyAdminNetCmd.getProxyRecorderSettings();
		// The NTLM object is fetched for every key, because both the NTLM handler and the NTLM
		// form run without any license condition.
		NtlmConfig ntlmAuthentication = proxyAdminNetCmd.getNtlmAuthentication();
		PKCS11Config pkcs11Config = null;
		// The three SSL-related objects stay null unless the key allows SSL and is not demo-only.
		// The rendering blocks for these sections test the same two conditions before they use
		// them. Passing false here skips the device certificates, which are fetched separately
		// with true only when the PKCS#11 table is drawn.
		if( key.isSslEnabled() && ! key.isOnlyDemo() ) pkcs11Config = proxyAdminNetCmd.getPKCS11Config( false ); // false => no fetch certificates
		PKCS12Container pkcs12Container = null;
		if( key.isSslEnabled() && ! key.isOnlyDemo() ) pkcs12Container = proxyAdminNetCmd.getPkcs12Container();
		DPClientCertContainer dpClientCertContainer = null;
		if( key.isSslEnabled() && ! key.isOnlyDemo() ) dpClientCertContainer = proxyAdminNetCmd.getDPClientCertContainer();


		// process page
		// -------------------------------------------------------------------
		htmlHeader( httpRequest, httpResponse );
		// The header is printed before any handler runs, so an alert script emitted by a handler
		// lands in the body after the header's script block. A null action means a plain page
		// load: no handler runs and only the forms are drawn. Each handler is a separate if that
		// compares case-insensitively against a distinct name, so at most one of them matches a
		// request.
		String action = httpRequest.getParameter( "action" );



		// -------------------------------------------------------------------
		// process request parameters
		// -------------------------------------------------------------------

		if( action != null )
		{
				// modify proxy settings - next proxy
				// -----------------------------------------------------------
				if( action.equalsIgnoreCase( "modifyNextProxy" ))
				{
						// The next-proxy object is edited in place, stored back into the recorder
						// settings, and the whole recorder settings object is then sent to the
						// proxy process.
						NextProxyConfig nextProxyConfig = proxyRecorderSettings.getNextProxyConfig();

						// Browsers submit a checkbox only when it is ticked (HTML form rules), so
						// an unticked box yields a value other than 1 and the flag becomes false.
						nextProxyConfig.setActive( httpRequest.getParameterAsInt( "nextProxyIsActive" ) == 1 );

						String nextProxyHttpHost = httpRequest.getParameter( "nextProxyHttpHost" );
						// If the host parameter is absent the previous host stays. If it is
						// present it is trimmed and stored, so an emptied field clears the host.
						if( nextProxyHttpHost != null ) nextProxyConfig.setHttpHost( nextProxyHttpHost.trim() );

						nextProxyConfig.setHttpPort( httpRequest.getParameterAsInt( "nextProxyHttpPort" ));
						// Ports outside 0..65535 are set to -1, the value the form below treats as
						// unset and shows as an empty field. For example 70000 becomes -1, and so
						// does any negative input.
						if( nextProxyConfig.getHttpPort() < 0 || nextProxyConfig.getHttpPort() >= 65536 ) nextProxyConfig.setHttpPort( -1 );

						// Without SSL in the license, the HTTPS port is forced to -1 whatever was
						// sent, and the HTTPS host is left unchanged. The license alert is emitted
						// only when the request carried an HTTPS port other than -1.
						if( ! key.isSslEnabled() )
						{
								if( httpRequest.getParameterAsInt( "nextProxyHttpsPort" ) != -1 )
								{
										httpResponse.println( "<script type=\"text/javascript\">" );
										httpResponse.println( "<!--" );
										httpResponse.println( "alert('ZebraTester Info: Your ZebraTester license does not include SSL/TLS support (encrypted connections)');" );
										httpResponse.println( "// -->" );
										httpResponse.println( "</script>" );
								}
								nextProxyConfig.setHttpsPort( -1 );
						}
						else
						{
								String nextProxyHttpsHost = httpRequest.getParameter( "nextProxyHttpsHost" );
								// Same rule as the HTTP host: an absent parameter keeps the old
								// value and a present one is trimmed.
								if( nextProxyHttpsHost != null ) nextProxyConfig.setHttpsHost( nextProxyHttpsHost.trim() );

								nextProxyConfig.setHttpsPort( httpRequest.getParameterAsInt( "nextProxyHttpsPort" ));
								// Same 0..65535 range check as the HTTP port, with -1 for anything
								// outside it.
								if( nextProxyConfig.getHttpsPort() < 0 || nextProxyConfig.getHttpsPort() >= 65536 ) nextProxyConfig.setHttpsPort( -1 );
						}

						String nextProxyAuthUsername = httpRequest.getParameter( "nextProxyAuthUsername" );
						// The username and password are trimmed before they are stored, so leading
						// or trailing blanks in a proxy password are not kept. An absent parameter
						// leaves the old value.
						if( nextProxyAuthUsername != null ) nextProxyConfig.setAuthUsername( nextProxyAuthUsername.trim() );

						String nextProxyAuthPassword = httpRequest.getParameter( "nextProxyAuthPassword" );
						if( nextProxyAuthPassword != null ) nextProxyConfig.setAuthPassword( nextProxyAuthPassword.trim() );

						// A ticked box (value 1) disables the cache through
						// disableHttpProxyCache(true); an unticked box passes false.
						nextProxyConfig.disableHttpProxyCache( httpRequest.getParameterAsInt( "nextProxyHttpCacheDisabled" ) == 1 );

						// The exclusion list for hosts or domains that bypass the next proxy is
						// read through getParameterString and stored trimmed.
						nextProxyConfig.setNoNextProxy( httpRequest.getParameterString( "noNextProxy" ).trim() );

						// Storing the object back before sending makes sure the recorder settings
						// carry the edited next-proxy values. The same local object then feeds the
						// next-proxy form below.
						proxyRecorderSettings.setNextProxyConfig( nextProxyConfig );
						proxyAdminNetCmd.setProxyRecorderSettings( proxyRecorderSettings );

						// The resulting active state is stored in WebAdminHashtable under
						// createLoadtestUseNextProxyConfig, so it reflects the checkbox just
						// applied.
						WebAdminHashtable.setAttribute( "createLoadtestUseNextProxyConfig", new Boolean( nextProxyConfig.isActive() ));
				}


				// modify settings
				// -----------------------------------------------------------
				if( action.equalsIgnoreCase( "modify" ))
				{
						// The color and the time zone are trimmed and upper-cased before use.
						// Lower-case hex such as 1a2b3c therefore passes validation as 1A2B3C.
						String bgColor = httpRequest.getParameter( "bgColor" ).trim().toUpperCase();
						String newDefaultNumberGroupingSeparatorStr = httpRequest.getParameterString( "defaultNumberGroupingSeparator" ).trim();
						String newTimeZone = httpRequest.getParameter( "timeZone" ).trim().toUpperCase();

						// A valid color has exactly six characters, each 0-9 or A-F, and the loop
						// stops at the first bad one. #FFEECC has seven characters and FFF has
						// three, so both fail the length test. 12G456 fails at its third
						// character.
						boolean isValidBgColor = bgColor.length() == 6 ? true : false;
						if( isValidBgColor )
						{
								char ch;
								for( int i = 0; i < 6; i++ )
								{
										ch = bgColor.charAt( i );
										if(( ch >= '0' && ch <= '9' ) || ( ch >= 'A' && ch <= 'F' )) continue;

										isValidBgColor = false;
										break;
								}
						}
						// Any invalid color becomes white. This gives the script below and the
						// cookie a six-digit hex value in every case.
						if( ! isValidBgColor ) bgColor = "FFFFFF";

						httpResponse.println( "<script type=\"text/javascript\">" );
						httpResponse.println( "<!--" );
						// Applies the color at once to this popup and to the window that opened
						// it, so no reload is needed to see it.
						httpResponse.println( "document.bgColor = \"#" + bgColor  + "\";" );
						httpResponse.println( "opener.document.bgColor = \"#" + bgColor  + "\";" );
						httpResponse.println( "// -->" );
						httpResponse.println( "</script>" );

						// The grouping separator changes only when exactly one character is sent.
						// An empty or longer value keeps the current one. The form offers only '
						// and , so a normal submit passes one character.
						if( newDefaultNumberGroupingSeparatorStr.length() == 1 ) ProxySnifferSettings.defaultNumberGroupingSeparator = newDefaultNumberGroupingSeparatorStr.charAt( 0 );
						// The time zone is applied in three places in turn: the web server's
						// default zone, the static GUI setting that the time zone select reads
						// back, and the proxy process over the admin channel.
						ZoneTime.setDefaultTimeZone( newTimeZone );
						ProxySnifferSettings.setTimeZone( newTimeZone );
						proxyAdminNetCmd.setTimeZome( newTimeZone );

						// The validated color, never the raw input, is written into a cookie on
						// this response.
						ServerCookie.setCookie( httpResponse, bgColor );
				}


				// set NTLM authentication cridendials
				// -----------------------------------------------------------
				if( action.equalsIgnoreCase( "setNtlmAuth" ))
				{
						// The NTLM fields are copied from the form as sent, without trimming,
						// unlike the next-proxy fields. The protocol comes from a select whose
						// options are 1 and 2.
						ntlmAuthentication.setProtocol( httpRequest.getParameterAsInt( "ntlmProtocol" ));
						ntlmAuthentication.setActive( httpRequest.getParameterAsInt( "ntlmIsActive" ) == 1 );
						ntlmAuthentication.setDomain( httpRequest.getParameterString( "ntlmDomain" ));
						ntlmAuthentication.setUsername( httpRequest.getParameterString( "ntlmUsername" ));
						ntlmAuthentication.setPassword( httpRequest.getParameterString( "ntlmPassword" ));

						// The whole NTLM object goes back to the proxy process. The same local
						// object then drives the NTLM form below, so the form shows what was sent.
						proxyAdminNetCmd.setNtlmAuthentication( ntlmAuthentication );

						// The NTLM active state is stored in WebAdminHashtable under
						// createLoadtestAddNTLMsupport, the same way as the next-proxy flag.
						WebAdminHashtable.setAttribute( "createLoadtestAddNTLMsupport", new Boolean( ntlmAuthentication.isActive() ));
				}


				// process PKCS#12 file list: load
				// -----------------------------------------------------------
				if( action.equalsIgnoreCase( "loadPKCS12" ) && ! key.isOnlyDemo() )
				{
						// The outer condition only excludes demo keys, so SSL support is checked
						// again here. A key without it gets just an alert, and no file is read.
						if( ! ProxySnifferSettings.key.isSslEnabled() )
						{
								httpResponse.println( "<script type=\"text/javascript\">" );
								httpResponse.println( "<!--" );
								httpResponse.println( "alert('ZebraTester Info: Your ZebraTester license does not include SSL/TLS support (encrypted connections)');" );
								httpResponse.println( "// -->" );
								httpResponse.println( "</script>" );
						}
						else
						{
								// No upload part means null, and nothing happens apart from the
								// saved message in the header, which depends only on the action
								// parameter.
								HttpUploadFile uploadFile = httpRequest.getUploadFile( "pkcs12File" );
								if( uploadFile != null )
								{
										byte[] data = uploadFile.getData();
										String password = httpRequest.getParameterString( "pkcs12Password" );
										String filename = uploadFile.getUploadFilename();
										String uploadFilename = "";
										// Splitting on colon, backslash and slash and keeping the
										// last token strips any client path. For example,
										// C:\certs\client.p12 becomes client.p12. A name made only
										// of these delimiters leaves the empty string.
										StringTokenizer st = new StringTokenizer( filename, ":\\/" );
										while( st.hasMoreTokens() ) uploadFilename = st.nextToken();

										// The item is built from the raw bytes, the bare file name
										// and the form password. passwordOk then decides whether
										// it is accepted. A wrong password or an unreadable file
										// gets the same alert.
										PKCS12ContainerItem pkcs12ContainerItem = new PKCS12ContainerItem( data, uploadFilename, password, "" );
										if( ! pkcs12ContainerItem.passwordOk() )
										{
												httpResponse.println( "<script type=\"text/javascript\">" );
												httpResponse.println( "<!--" );
												httpResponse.println( "alert('ZebraTester Error: Invalid PKCS#12 file or wrong password.');" );
												httpResponse.println( "// -->" );
												httpResponse.println( "</script>" );
										}
										else
										{
												// Only an item that opened correctly is added. The
												// whole container is then sent to the proxy process,
												// and the same object later fills the file table
												// below.
												pkcs12Container.addItem( pkcs12ContainerItem );
												proxyAdminNetCmd.setPkcs12Container( pkcs12Container );
										}
								}
						}
				}


				// process control: display PKCS#12 file
				// -----------------------------------------------------------
				if( action.equalsIgnoreCase( "displayPKCS12" ) && ! key.isOnlyDemo() )
				{
						// Long.valueOf throws NumberFormatException when the id is missing or not
						// numeric. The empty catch then skips the popup script, so the rest of the
						// page still renders.
						try
						{
								Long idObj = Long.valueOf( httpRequest.getParameter( "id" ));
								httpResponse.println( "<script type=\"text/javascript\">" );
								httpResponse.println( "<!--" );
								// The id goes into the popup URL as the parsed Long, so only a
								// signed decimal number reaches the script and the query string.
								httpResponse.println( "F = window.open(\"/syteto/webadmininterface/PopupPKCS12ClientCertInfo?id=" + idObj + "\", \"PKCS12Info\", \"width=900,height=300,resizable=yes,scrollbars=yes\");" );
								httpResponse.println( "// -->" );
								httpResponse.println( "</script>" );
						}
						catch( Exception e ) { }
				}


				// process control: delete PKCS#12 file
				// -----------------------------------------------------------
				if( action.equalsIgnoreCase( "deletePKCS12" ) && ! key.isOnlyDemo() )
				{
						try
						{
								Long idObj = Long.valueOf( httpRequest.getParameter( "id" ));
								// dropItem removes the entry with this id from the local
								// container, and the changed container is then sent. If the id
								// fails to parse, neither step runs.
								pkcs12Container.dropItem( idObj );
								proxyAdminNetCmd.setPkcs12Container( pkcs12Container );
						}
						catch( Exception e ) { }
				}


				// process control: activate PKCS#12 certificate chain
				// -----------------------------------------------------------
				if( action.equalsIgnoreCase( "activePKCS12" ) && ! key.isOnlyDemo() )
				{
						try
						{
								Long idObj = Long.valueOf( httpRequest.getParameter( "id" ));
								// setActive marks the item with this id in the local container,
								// and the container is sent afterwards. The table below then shows
								// its state with the green or red icon.
								pkcs12Container.setActive( idObj );
								proxyAdminNetCmd.setPkcs12Container( pkcs12Container );
						}
						catch( Exception e ) { }

						// This flag sits outside the try block, so it is set to true even when the
						// id fails to parse or setActive throws.
						WebAdminHashtable.setAttribute( "createLoadtestAddPKCS12support", new Boolean( true ));
				}


				// process control: inactivate PKCS#12 certificate chain
				// -----------------------------------------------------------
				if( action.equalsIgnoreCase( "inactivePKCS12" ) && ! key.isOnlyDemo() )
				{
						try
						{
								Long idObj = Long.valueOf( httpRequest.getParameter( "id" ));
								// Inactivation sends the changed container but leaves the
								// createLoadtestAddPKCS12support flag set by activation as it is.
								pkcs12Container.setInactive( idObj );
								proxyAdminNetCmd.setPkcs12Container( pkcs12Container );
						}
						catch( Exception e ) { }
				}




				// process DP client certificate list: load
				// -----------------------------------------------------------
				if( action.equalsIgnoreCase( "loadDPCert" ) && ! key.isOnlyDemo() )
				{
						// Same second SSL check as for PKCS#12 files: keys without SSL get only
						// the license alert.
						if( ! ProxySnifferSettings.key.isSslEnabled() )
						{
								httpResponse.println( "<script type=\"text/javascript\">" );
								httpResponse.println( "<!--" );
								httpResponse.println( "alert('ZebraTester Info: Your ZebraTester license does not include SSL/TLS support (encrypted connections)');" );
								httpResponse.println( "// -->" );
								httpResponse.println( "</script>" );
						}
						else
						{
								HttpUploadFile uploadFile = httpRequest.getUploadFile( "dpCertFile" );
								if( uploadFile != null )
								{
										byte[] data = uploadFile.getData();
										String filename = uploadFile.getUploadFilename();
										String uploadFilename = "";
										// Same path stripping as for PKCS#12 uploads: for example,
										// /home/u/cert.pem becomes cert.pem.
										StringTokenizer st = new StringTokenizer( filename, ":\\/" );
										while( st.hasMoreTokens() ) uploadFilename = st.nextToken();

										// No password is passed for DER or PEM files. To be
										// accepted, an item must expose both a certificate chain
										// and a private key.
										DPClientCertContainerItem dpClientCertContainerItem = new DPClientCertContainerItem( data, uploadFilename, "" );
										boolean isValidCert = true;
										// The two checks run independently, so a file that lacks
										// both gets two alerts. Either failure alone clears
										// isValidCert and blocks the add.
										if( dpClientCertContainerItem.getCertificateChain() == null )
										{
												isValidCert = false;
												httpResponse.println( "<script type=\"text/javascript\">" );
												httpResponse.println( "<!--" );
												httpResponse.println( "alert('Invalid File: No Certificate found in file.');" );
												httpResponse.println( "// -->" );
												httpResponse.println( "</script>" );
										}
										if( dpClientCertContainerItem.getPrivateKey() == null )
										{
												isValidCert = false;
												httpResponse.println( "<script type=\"text/javascript\">" );
												httpResponse.println( "<!--" );
												httpResponse.println( "alert('Invalid File: Private Key missing in DER or PEM encoded Certificate.');" );
												httpResponse.println( "// -->" );
												httpResponse.println( "</script>" );
										}

										if( isValidCert )
										{
												// A valid item is added and the whole container is
												// sent to the proxy process. The file table below
												// reads from this same container.
												dpClientCertContainer.addItem( dpClientCertContainerItem );
												proxyAdminNetCmd.setDPClientCertContainer( dpClientCertContainer );
										}
								}
						}
				}


				// process control: display DP client certificate
				// -----------------------------------------------------------
				if( action.equalsIgnoreCase( "displayDPClientCert" ) && ! key.isOnlyDemo() )
				{
						// As with PKCS#12, a bad or missing id makes Long.valueOf throw, and the
						// empty catch leaves out the popup script.
						try
						{
								Long idObj = Long.valueOf( httpRequest.getParameter( "id" ));
								httpResponse.println( "<script type=\"text/javascript\">" );
								httpResponse.println( "<!--" );
								// Opens the DER/PEM certificate display weblet in a named popup
								// window, with the parsed id in its query string.
								httpResponse.println( "F = window.open(\"/syteto/webadmininterface/PopupDPClientCertInfo?id=" + idObj + "\", \"DPClientCertInfo\", \"width=900,height=300,resizable=yes,scrollbars=yes\");" );
								httpResponse.println( "// -->" );
								httpResponse.println( "</script>" );
						}
						catch( Exception e ) { }
				}


				// process control: delete DP client certificate
				// -----------------------------------------------------------
				if( action.equalsIgnoreCase( "deleteDPClientCert" ) && ! key.isOnlyDemo() )
				{
						try
						{
								// Deletion by id in the local container is followed by sending the
								// whole container. A parse failure skips both steps.
								Long idObj = Long.valueOf( httpRequest.getParameter( "id" ));
								dpClientCertContainer.dropItem( idObj );
								proxyAdminNetCmd.setDPClientCertContainer( dpClientCertContainer );
						}
						catch( Exception e ) { }
				}


				// process control: activate DP client certificate chain
				// -----------------------------------------------------------
				if( action.equalsIgnoreCase( "activeDPClientCert" ) && ! key.isOnlyDemo() )
				{
						try
						{
								Long idObj = Long.valueOf( httpRequest.getParameter( "id" ));
								// setActive on the local container, then sending, follows the
								// PKCS#12 pattern with a separate container.
								dpClientCertContainer.setActive( idObj );
								proxyAdminNetCmd.setDPClientCertContainer( dpClientCertContainer );
						}
						catch( Exception e ) { }

						// As with PKCS#12, the flag is stored as true outside the try block,
						// whether or not activation succeeded.
						WebAdminHashtable.setAttribute( "createLoadtestAddDPClientCertSupport", new Boolean( true ));
				}


				// process control: inactivate DP client certificate chain
				// -----------------------------------------------------------
				if( action.equalsIgnoreCase( "inactiveDPClientCert" ) && ! key.isOnlyDemo() )
				{
						try
						{
								Long idObj = Long.valueOf( httpRequest.getParameter( "id" ));
								// Inactivation sends the container but does not change the
								// createLoadtestAddDPClientCertSupport flag.
								dpClientCertContainer.setInactive( idObj );
								proxyAdminNetCmd.setDPClientCertContainer( dpClientCertContainer );
						}
						catch( Exception e ) { }
				}




				// set SSL settings
				// -----------------------------------------------------------
				if( action.equalsIgnoreCase( "setSslSettings" ) && key.isSslEnabled() )
				{
						// An empty protocol version becomes all, the first option of the SSL
						// version select, so a missing value still maps to a displayable choice.
						String sslProtocolVersion = httpRequest.getParameterString( "sslProtocolVersion" ).trim();
						if( sslProtocolVersion.length() == 0 ) sslProtocolVersion = "all";
						// Each checkbox becomes true only when it was submitted with value 1.
						// Unticked boxes are not sent, so they read as false.
						boolean sslAllowLegacyRenegotiation = httpRequest.getParameterAsInt( "sslAllowLegacyRenegotiation" ) == 1;
						boolean sslSupportEllipticCurves = httpRequest.getParameterAsInt( "sslSupportEllipticCurves" ) == 1;
						boolean sslCacheEnabled = httpRequest.getParameterAsInt( "sslCacheEnabled" ) == 1;
						int sslCacheTimeout = httpRequest.getParameterAsInt( "sslCacheTimeout" );
						// A cache timeout of zero or less becomes 300 seconds (5 * 60). That
						// matches the 5 min option of the cache-timeout select, so the form shows
						// it as selected.
						if( sslCacheTimeout <= 0  ) sslCacheTimeout = 5 * 60;
						boolean sslApplyCompatibilityBugfix = httpRequest.getParameterAsInt( "sslApplyCompatibilityBugfix" ) == 1;
						int sslTunnelTimeout = httpRequest.getParameterAsInt( "sslTunnelTimeout" );
						// A tunnel timeout of zero or less becomes 60 seconds, which matches the 1
						// min option of the response-timeout select.
						if( sslTunnelTimeout <= 0  ) sslTunnelTimeout = 60;
						boolean sslSNIEnabled = httpRequest.getParameterAsInt( "sslSNIEnabled" ) == 1;
						boolean sslSNICritical = httpRequest.getParameterAsInt( "sslSNICritical" ) == 1;
						boolean sslDebugHandshake = httpRequest.getParameterAsInt( "sslDebugHandshake" ) == 1;

						// Every SSL value is written into the local recorder settings first, and
						// all of them reach the proxy process in the single call below.
						proxyRecorderSettings.setSslProtocolVersion( sslProtocolVersion );
						proxyRecorderSettings.setSslAllowLegacyRenegotiation( sslAllowLegacyRenegotiation );
						proxyRecorderSettings.setSslCacheEnabled( sslCacheEnabled );
						proxyRecorderSettings.setSslCacheTimeout( sslCacheTimeout );
						proxyRecorderSettings.setSslApplyCompatibilityBugfix( sslApplyCompatibilityBugfix );
						proxyRecorderSettings.setSslTunnelTimeout( sslTunnelTimeout );
						proxyRecorderSettings.setSslSNIEnabled( sslSNIEnabled );
						proxyRecorderSettings.setSslSNICritical( sslSNICritical );
						proxyRecorderSettings.setSslDebugHandshake( sslDebugHandshake );

						proxyAdminNetCmd.setProxyRecorderSettings( proxyRecorderSettings );

						// After the settings are sent, the proxy process is asked to build new
						// socket pools.
						proxyAdminNetCmd.makeNewProxySocketPools();
				}


				// set PKCS#11 authentication cridendials
				// -----------------------------------------------------------
				if( action.equalsIgnoreCase( "setPKCS11Auth" ) && ! key.isOnlyDemo() )
				{
						// Unlike the other SSL-related handlers, this one is guarded only by the
						// demo check, and it writes into the pkcs11Config fetched at the start.
						boolean pkcs11IsActive = httpRequest.getParameterAsInt( "pkcs11IsActive" ) == 1;
						String pkcs11OsLibraryFileName = httpRequest.getParameterString( "pkcs11OsLibraryFileName" ).trim();
						String pkcs11DeviceLibraryFileName = httpRequest.getParameterString( "pkcs11DeviceLibraryFileName" ).trim();
						// The PIN is stored exactly as sent, without trimming or any check, and it
						// is written back into the PIN field when the page is drawn.
						String pkcs11Pin = httpRequest.getParameterString( "pkcs11Pin" );
						// The slot number comes from a select that offers 0 through 9.
						int pkcs11SlotNumber = httpRequest.getParameterAsInt( "pkcs11SlotNumber" );

						// A library name that isLibraryFileNameWithoutPath rejects is replaced by
						// an empty string, not reported. An empty name also keeps the certificate
						// table from appearing, because that table needs both names to be
						// non-empty.
						if( ! PKCS11Config.isLibraryFileNameWithoutPath( pkcs11OsLibraryFileName ))pkcs11OsLibraryFileName = "";
						if( ! PKCS11Config.isLibraryFileNameWithoutPath( pkcs11DeviceLibraryFileName ))pkcs11DeviceLibraryFileName = "";

						// All five values are written into the local config and then sent in one
						// call. The config form below then shows the same values.
						pkcs11Config.setActive( pkcs11IsActive );
						pkcs11Config.setOsLibraryFileName( pkcs11OsLibraryFileName );
						pkcs11Config.setDeviceLibraryFileName( pkcs11DeviceLibraryFileName );
						pkcs11Config.setPin( pkcs11Pin );
						pkcs11Config.setSlotNumber( pkcs11SlotNumber );

						proxyAdminNetCmd.setPKCS11Config( pkcs11Config );
				}


				// process PKCS#11 certificate chain activation
				// -----------------------------------------------------------
				if( action.equalsIgnoreCase( "activePKCS11Cert" ) && ! key.isOnlyDemo() )
				{
						// The index is the table row index i carried by the activate link. It
						// selects which device certificate chain is active.
						pkcs11Config.setSelectCertIndex( httpRequest.getParameterAsInt( "pkcs11CertIndex" ));
						proxyAdminNetCmd.setPKCS11Config( pkcs11Config );
				}


				// process PKCS#11 certificate chain inactivation
				// -----------------------------------------------------------
				if( action.equalsIgnoreCase( "inactivePKCS11Cert" ) && ! key.isOnlyDemo() )
				{
						// -1 means no certificate is selected. The table compares each row index
						// with getSelectCertIndex, so after this no row shows as active.
						pkcs11Config.setSelectCertIndex( -1 );
						proxyAdminNetCmd.setPKCS11Config( pkcs11Config );
				}
		}



		// -------------------------------------------------------------------
		// display forms
		// -------------------------------------------------------------------

		// display proxy options - next proxy
		// -----------------------------------------------------------
		httpResponse.println( "<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 style=\"margin-top:12px\"><TR><TD VALIGN=TOP>" );
		// The next-proxy form posts action modifyNextProxy back to this weblet through
		// getRequestFile, while most other forms here use getRequest.
		httpResponse.println( "<FORM NAME=\"NextProxyForm\" style=\"display:inline\" ACTION=\"" + httpRequest.getRequestFile() + "\" METHOD=\"POST\">" );
		httpResponse.println( "<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"modifyNextProxy\">" );
		httpResponse.println( "<TABLE CELLSPACING=0 CELLPADDING=2 BORDER=0 BGCOLOR=\"#EEEEEE\" style=\"border: solid black 1px\">" );
		httpResponse.println( "<TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">" );
		httpResponse.println( "<TD COLSPAN=3><TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR>" );
		// The checkbox reflects the next-proxy config after any change made above in this same
		// request.
		httpResponse.println( "<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"nextProxyIsActive\" VALUE=\"1\"" + checked( proxyRecorderSettings.getNextProxyConfig().isActive() ) + "></TD>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;<B>Connect to Next / Cascaded Proxy</B>&nbsp;&nbsp;</TD>" );
		httpResponse.println( "<TD NOWRAP>" + helpInfoIcon( "nextProxyConfig" ) + "</TD>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>(Proxy Recorder)</B></TD>" );
		httpResponse.println( "</TR></TABLE></TD>" );
		httpResponse.println( "</TR>" );
		httpResponse.println( "<TR><TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD></TR>" );

		// The picture cell spans seven rows: HTTP host, HTTP port, cache disabled, HTTPS host,
		// HTTPS port, auth username and auth password. The exclusion row after them uses COLSPAN=2
		// to take the width the picture no longer covers. Adding or removing a row in between
		// means changing this count.
		int rowSpan = 7;
		String nextProxyHttpHostStr = proxyRecorderSettings.getNextProxyConfig().getHttpHost();
		// A null host is shown as an empty field, not as text.
		if( nextProxyHttpHostStr == null ) nextProxyHttpHostStr = "";
		httpResponse.println( "<TR>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;<B>Next Proxy HTTP Host</B></TD>" );
		// Values that users entered pass through Lib.toHtmlText before they go inside the quoted
		// VALUE attribute.
		httpResponse.println( "<TD NOWRAP><INPUT TYPE=TEXT SIZE=24 MAXLENGTH=80 NAME=\"nextProxyHttpHost\" VALUE=\"" + Lib.toHtmlText( nextProxyHttpHostStr ) + "\"></TD>" );
		httpResponse.println( "<TD ROWSPAN=" + rowSpan + "><IMG SRC=\"/syteto/webadmininterface/htdocs/CascadingProxy_2.gif\" WIDTH=160 HEIGHT=180></TD>" );
		httpResponse.println( "</TR>" );

		String nextProxyHttpPortStr = "";
		// A negative port, such as the -1 unset value, is shown as an empty field. Any port 0 or
		// above is shown as its number.
		if( proxyRecorderSettings.getNextProxyConfig().getHttpPort() >= 0 ) nextProxyHttpPortStr = "" + proxyRecorderSettings.getNextProxyConfig().getHttpPort();
		httpResponse.println( "<TR>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;<B>Next Proxy HTTP Port</B></TD>" );
		httpResponse.println( "<TD NOWRAP><INPUT TYPE=TEXT SIZE=5 MAXLENGTH=5 NAME=\"nextProxyHttpPort\" VALUE=\"" + nextProxyHttpPortStr + "\"></TD>" );
		httpResponse.println( "</TR>" );

		httpResponse.println( "<TR>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;<B>Next Proxy HTTP Cache disabled</B></TD>" );
		httpResponse.println( "<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"nextProxyHttpCacheDisabled\" VALUE=\"1\"" + checked( proxyRecorderSettings.getNextProxyConfig().isDisabledHttpProxyCache() ) + "></TD>" );
		httpResponse.println( "</TR>" );

		String nextProxyHttpsHostStr = proxyRecorderSettings.getNextProxyConfig().getHttpsHost();
		if( nextProxyHttpsHostStr == null ) nextProxyHttpsHostStr = "";
		httpResponse.println( "<TR>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;<B>Next Proxy HTTP<U>S</U> Host</B></TD>" );
		// Without SSL in the license, the HTTPS host and port cells hold a note instead of inputs,
		// so the form submits no HTTPS parameters.
		if( key.isSslEnabled() ) httpResponse.println( "<TD NOWRAP><INPUT TYPE=TEXT SIZE=24 MAXLENGTH=80 NAME=\"nextProxyHttpsHost\" VALUE=\"" + Lib.toHtmlText( nextProxyHttpsHostStr ) + "\"></TD>" );
		else httpResponse.println( "<TD NOWRAP><FONT COLOR=\"#666666\">NS by free edition</FONT></TD>" );
		httpResponse.println( "</TR>" );

		String nextProxyHttpsPortStr = "";
		if( proxyRecorderSettings.getNextProxyConfig().getHttpsPort() >= 0 ) nextProxyHttpsPortStr = "" + proxyRecorderSettings.getNextProxyConfig().getHttpsPort();
		httpResponse.println( "<TR>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;<B>Next Proxy HTTP<U>S</U> Port</B></TD>" );
		if( key.isSslEnabled() ) httpResponse.println( "<TD NOWRAP><INPUT TYPE=TEXT SIZE=5 MAXLENGTH=5 NAME=\"nextProxyHttpsPort\" VALUE=\"" + nextProxyHttpsPortStr + "\"></TD>" );
		else httpResponse.println( "<TD NOWRAP><FONT COLOR=\"#666666\">NS by free edition</FONT></TD>" );
		httpResponse.println( "</TR>" );

		String nextProxyAuthUsernameStr = proxyRecorderSettings.getNextProxyConfig().getAuthUsername();
		if( nextProxyAuthUsernameStr == null ) nextProxyAuthUsernameStr = "";
		httpResponse.println( "<TR>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;<B>Next Proxy Auth Username</B> &sup1;</TD>" );
		httpResponse.println( "<TD NOWRAP><INPUT TYPE=TEXT SIZE=18 MAXLENGTH=40 NAME=\"nextProxyAuthUsername\" VALUE=\"" + Lib.toHtmlText( nextProxyAuthUsernameStr ) + "\"></TD>" );
		httpResponse.println( "</TR>" );

		String nextProxyAuthPasswordStr = proxyRecorderSettings.getNextProxyConfig().getAuthPassword();
		if( nextProxyAuthPasswordStr == null ) nextProxyAuthPasswordStr = "";
		httpResponse.println( "<TR>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;<B>Next Proxy Auth Password</B> &sup1;</TD>" );
		// The stored password is written back into the password field, so resubmitting the form
		// without touching it sends the same password again.
		httpResponse.println( "<TD NOWRAP><INPUT TYPE=PASSWORD SIZE=18 MAXLENGTH=40 NAME=\"nextProxyAuthPassword\" VALUE=\"" + Lib.toHtmlText( nextProxyAuthPasswordStr ) + "\"></TD>" );
		httpResponse.println( "</TR>" );

		httpResponse.println( "<TR>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;<B>No Next Proxy for Host/Domain</B></TD>" );
		httpResponse.println( "<TD NOWRAP COLSPAN=2><TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0 WIDTH=100%><TR>" );
		// The exclusion row carries the Apply button for the whole next-proxy form, in its
		// right-hand cell.
		httpResponse.println( "<TD NOWRAP><INPUT TYPE=TEXT SIZE=38 MAXLENGTH=256 NAME=\"noNextProxy\" VALUE=\"" + Lib.toHtmlText( String.valueOf( proxyRecorderSettings.getNextProxyConfig().getNoNextProxy() )) + "\"></TD>" );
		httpResponse.println( "<TD NOWRAP ALIGN=RIGHT><INPUT TYPE=SUBMIT VALUE=\"Apply\">&nbsp;</TD>" );
		httpResponse.println( "</TR></TABLE></TD>" );
		httpResponse.println( "</TR>" );

		httpResponse.println( "</TABLE>" );
		httpResponse.println( "</FORM>" );
		// The footnote explains the superscript 1 shown next to the two authentication rows.
		httpResponse.println( "&sup1;<FONT SIZE=-1 style=\"font-size: 8pt; letter-spacing:0.3pt; font-family: Arial, Helvetica\">&nbsp;Basic Authentication for Next / Cascaded Proxy</FONT>" );

		// Closes the first layout cell and opens the second cell of the top row, which holds the
		// PKCS#11 and NTLM sections.
		httpResponse.println( "</TD><TD VALIGN=TOP style=\"padding-left:14px\">" );


		// display PKCS#11 section
		// ------------------------------------------------------
		if( key.isSslEnabled() && ! key.isOnlyDemo() )
		{
				// display PKCS#11 config form
				// --------------------------------------------------------
				httpResponse.println( "<FORM NAME=\"setPKCS11_1\" style=\"display:inline\" ACTION=\"" + httpRequest.getRequest() + "\" METHOD=\"POST\">" );
				httpResponse.println( "<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"setPKCS11Auth\">" );
				httpResponse.println( "<TABLE CELLSPACING=0 CELLPADDING=2 BORDER=0 WIDTH=100% BGCOLOR=\"#EEEEEE\" style=\"border: solid black 1px\">" );
				httpResponse.println( "<TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">" );
				httpResponse.println( "<TD NOWRAP COLSPAN=5><TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR>" );
				httpResponse.println( "<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"pkcs11IsActive\" VALUE=\"1\"" + checked( pkcs11Config.isActive() ) + "></TD>" );
				httpResponse.println( "<TD NOWRAP>&nbsp;<B>HTTPS Client Certificate Authentication - PKCS#11 Device</B>&nbsp;&nbsp;</TD>" );
				httpResponse.println( "<TD NOWRAP>" + helpInfoIcon( "pkcs11Auth" ) + "</TD>" );
				httpResponse.println( "<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>(Proxy Recorder)</B></TD>" );
				httpResponse.println( "</TR></TABLE></TD>" );
				httpResponse.println( "</TR>" );
				httpResponse.println( "<TR><TD COLSPAN=5><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD></TR>" );

				httpResponse.println( "<TR>" );
				httpResponse.println( "<TD NOWRAP COLSPAN=2>&nbsp;<B>OS-Specific Library</B> &sup1;&nbsp;</TD>" );
				// Library names are escaped for the VALUE attribute. The handler stores only names
				// that pass the no-path check, so this shows either such a name or an empty field.
				httpResponse.println( "<TD NOWRAP><INPUT TYPE=TEXT SIZE=38 MAXLENGTH=256 NAME=\"pkcs11OsLibraryFileName\" VALUE=\"" + Lib.toHtmlText( pkcs11Config.getOsLibraryFileName() ) + "\"></TD>" );
				httpResponse.println( "<TD NOWRAP>&nbsp;</TD>" );
				httpResponse.println( "</TR>" );

				httpResponse.println( "<TR>" );
				httpResponse.println( "<TD NOWRAP COLSPAN=2>&nbsp;<B>Device-Specific Library</B> &sup1;&nbsp;</TD>" );
				httpResponse.println( "<TD NOWRAP><INPUT TYPE=TEXT SIZE=38 MAXLENGTH=256 NAME=\"pkcs11DeviceLibraryFileName\" VALUE=\"" + Lib.toHtmlText( pkcs11Config.getDeviceLibraryFileName() ) + "\"></TD>" );
				httpResponse.println( "<TD NOWRAP>&nbsp;</TD>" );
				httpResponse.println( "</TR>" );

				httpResponse.println( "<TR>" );
				httpResponse.println( "<TD NOWRAP>&nbsp;<B>PIN</B></TD>" );
				// String.valueOf turns the PIN into text before it is escaped into the password
				// field's VALUE.
				httpResponse.println( "<TD NOWRAP><INPUT TYPE=\"PASSWORD\" NAME=\"pkcs11Pin\" VALUE=\"" + Lib.toHtmlText( String.valueOf( pkcs11Config.getPin() )) + "\" SIZE=\"12\" MAXLENGTH=\"64\"></TD>" );
				httpResponse.println( "<TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>" );
				httpResponse.println( "<TD NOWRAP><B>Slot No.</B>&nbsp;</TD>" );
				httpResponse.print( "<TD NOWRAP><SELECT NAME=\"pkcs11SlotNumber\">" );
				// The slot options are fixed to 0 through 9. A stored slot outside that range
				// marks no option, and the browser then shows slot 0 first.
				for( int i = 0; i < 10; i++ ) httpResponse.print( "<OPTION VALUE=\"" + i + "\"" + selected( i == pkcs11Config.getSlotNumber()) + ">" + i + "</OPTION>" );
				httpResponse.println( "</SELECT></TD>" );
				httpResponse.println( "</TR></TABLE></TD>" );

				httpResponse.println( "<TD NOWRAP ALIGN=RIGHT WIDTH=30%>&nbsp;&nbsp;<INPUT TYPE=\"SUBMIT\" VALUE=\"Apply\">&nbsp;</TD>" );
				httpResponse.println( "</TR>" );

				// The certificate table needs four things: PKCS#11 active, both library names
				// non-empty, and a slot not below 0. Only then is the second fetch with true made,
				// which asks the proxy process to return the device certificates as well.
				if( pkcs11Config.isActive() && pkcs11Config.getOsLibraryFileName().length() > 0 && pkcs11Config.getDeviceLibraryFileName().length() > 0 && pkcs11Config.getSlotNumber() >= 0 )
				{
						PKCS11Config pkcs11Config2 = proxyAdminNetCmd.getPKCS11Config( true ); // true => fetch all certificates
						PKCS11ConfigCertificateItem[] pkcs11ConfigCertificateItemArray = pkcs11Config2.getCertificateItems();
						// A null certificate array leaves out the whole table, while the
						// surrounding form is still complete.
						if( pkcs11ConfigCertificateItemArray != null )
						{
								httpResponse.println( "<TR><TD COLSPAN=4 NOWRAP>" );
								httpResponse.println( "<TABLE CELLSPACING=1 CELLPADDING=3 BORDER=0>" );
								httpResponse.println( "<TR BGCOLOR=#BBBBBB>" );
								httpResponse.println( "<TD NOWRAP><B>Index</B></TD>" );
								httpResponse.println( "<TD NOWRAP><B>Serial No.</B></TD>" );
								httpResponse.println( "<TD NOWRAP>&nbsp;</TD>" );
								httpResponse.println( "<TD NOWRAP><B>Active</B></TD>" );
								httpResponse.println( "<TD NOWRAP><B>Key Usage</B></TD>" );
								httpResponse.println( "</TR>" );

								for( int i = 0; i < pkcs11ConfigCertificateItemArray.length; i++ )
								{
										httpResponse.println( "<TR BGCOLOR=#EEEEEE>" );
										httpResponse.println( "<TD NOWRAP ALIGN=RIGHT>" + i + "</TD>" );

										X509Certificate[] x509CertificateChain = pkcs11ConfigCertificateItemArray[ i ].getX509CertificateChain();
										// The serial number shown is that of element 0 of each
										// item's chain.
										httpResponse.println( "<TD NOWRAP ALIGN=RIGHT>" + x509CertificateChain[ 0 ].getSerialNumber() + "</TD>" );

										// The details link passes the row index to
										// PopupWindowDisplayPKCS11Cert, defined in the header
										// script, which opens the display weblet with that index.
										String details = "javascript:PopupWindowDisplayPKCS11Cert('" + i + "')";
										httpResponse.println( "<TD NOWRAP><A HREF=\"" + details + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" BORDER=0 WIDTH=11 HEIGHT=11 TITLE=\"Display Certificate\"></A></TD>" );

										// The active state is read from pkcs11Config2, the copy
										// just fetched. The row whose index matches gets a link to
										// inactivate, and every other row gets an activate link
										// carrying its own index.
										if( i == pkcs11Config2.getSelectCertIndex())
										{
												String activeCertLink = httpRequest.getRequest() + "?action=inactivePKCS11Cert&pkcs11CertIndex=" + i;
												httpResponse.println( "<TD NOWRAP ALIGN=CENTER><A HREF=\"" + activeCertLink + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/okGreen.gif\" BORDER=0 WIDTH=11 HEIGHT=10 TITLE=\"Currently Active: click to inactivate\"></A></TD>" );
										}
										else
										{
												String activeCertLink = httpRequest.getRequest() + "?action=activePKCS11Cert&pkcs11CertIndex=" + i;
												httpResponse.println( "<TD NOWRAP ALIGN=CENTER><A HREF=\"" + activeCertLink + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/notOkRed.gif\" BORDER=0 WIDTH=11 HEIGHT=10 TITLE=\"Currently Inactive: click to activate\"></A></TD>" );
										}

										// Key usage text comes from the item and is escaped before
										// output.
										httpResponse.println( "<TD NOWRAP ALIGN=RIGHT>" + Lib.toHtmlText( pkcs11ConfigCertificateItemArray[ i ].getKeyUsageAsString() ) + "</TD>" );

										httpResponse.println( "</TR>" );
								}

								httpResponse.println( "</TABLE>" );
								httpResponse.println( "</TD></TR>" );
						}
				}

				httpResponse.println( "</TABLE>" );
				httpResponse.println( "</FORM>" );

				// The working directory is asked from the proxy process and shown in the footnote,
				// because device library names must be plain file names.
				String proxySnifferWorkingDirectory = proxyAdminNetCmd.getProxySnifferWorkingDirectory();
				httpResponse.println( "&sup1;<FONT SIZE=-1 style=\"font-size: 8pt; letter-spacing:0.3pt; font-family: Arial, Helvetica\">&nbsp;Enter a &quot;simple&quot; file name without path and copy both device driver files manually to<BR>&nbsp;&nbsp;" + Lib.toHtmlText( proxySnifferWorkingDirectory ) + "</FONT>" );
		}
		else
		{
				// display PKCS#11 info boxes
				// --------------------------------------------------------
				httpResponse.println( "<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=1 WIDTH=100% style=\"margin-top:14px\"><TR><TD BGCOLOR=\"#EEEEEE\">" );
				httpResponse.println( "<TABLE CELLSPACING=0 CELLPADDING=2 BORDER=0 WIDTH=100%>" );
				httpResponse.println( "<TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">" );
				httpResponse.println( "<TD NOWRAP COLSPAN=6 HEIGHT=23 WIDTH=100%><TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR>" );
				httpResponse.println( "<TD NOWRAP>&nbsp;<B>HTTPS Client Certificate Authentication - PKCS#11 Device</B>&nbsp;&nbsp;</TD>" );
				httpResponse.println( "<TD NOWRAP>" + helpInfoIcon( "pkcs11Auth" ) + "</TD>" );
				httpResponse.println( "<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>(Proxy Recorder)</B></TD>" );
				httpResponse.println( "</TR></TABLE></TD>" );
				httpResponse.println( "</TR>" );
				httpResponse.println( "<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD></TR>" );
				httpResponse.println( "<TR><TD COLSPAN=6>[Not Supported by Free Edition - Professional Edition Required]</TD></TR>" );
				httpResponse.println( "</TABLE>" );
				httpResponse.println( "</TD></TR></TABLE>" );				
		}


		// display NTLM authentication form
		// ----------------------------------------------------------------
		httpResponse.println( "<FORM NAME=\"setNtlm\" style=\"display:inline\" ACTION=\"" + httpRequest.getRequest() + "\" METHOD=\"POST\">" );
		httpResponse.println( "<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"setNtlmAuth\">" );
		httpResponse.println( "<TABLE CELLSPACING=0 CELLPADDING=2 BORDER=0 BGCOLOR=\"#EEEEEE\" style=\"border: solid black 1px; margin-top:14px\">" );
		httpResponse.println( "<TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">" );
		httpResponse.println( "<TD NOWRAP COLSPAN=5><TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR>" );
		httpResponse.println( "<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"ntlmIsActive\" VALUE=\"1\"" + checked( ntlmAuthentication.isActive() ) + "></TD>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;<B>NTLM Authentication</B>&nbsp;&nbsp;</TD>" );
		httpResponse.println( "<TD NOWRAP>" + helpInfoIcon( "ntlmAuth" ) + "</TD>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>(Proxy Recorder)</B></TD>" );
		httpResponse.println( "</TR></TABLE></TD>" );
		httpResponse.println( "</TR>" );
		httpResponse.println( "<TR><TD COLSPAN=5><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD></TR>" );
		httpResponse.println( "<TR>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;<B>Protocol</B></TD>" );
		httpResponse.print( "<TD><SELECT NAME=\"ntlmProtocol\">" );
		// The protocol options are 1 and 2. A stored protocol with any other value marks neither
		// option.
		httpResponse.print( "<OPTION VALUE=\"1\"" + selected( ntlmAuthentication.getProtocol() == 1 ) + ">NTLM v1</OPTION>" );
		httpResponse.print( "<OPTION VALUE=\"2\"" + selected( ntlmAuthentication.getProtocol() == 2 ) + ">NTLM v2</OPTION>" );
		httpResponse.println( "</SELECT></TD>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;&nbsp;<B>Domain</B></TD>" );
		// Domain, username and password go through String.valueOf and then Lib.toHtmlText before
		// they are placed in the VALUE attributes.
		httpResponse.println( "<TD NOWRAP><INPUT TYPE=TEXT NAME=\"ntlmDomain\" VALUE=\"" + Lib.toHtmlText( String.valueOf( ntlmAuthentication.getDomain() )) + "\" SIZE=32></TD>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;</TD>" );
		httpResponse.println( "</TR><TR>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;<B>Username</B></TD>" );
		httpResponse.println( "<TD NOWRAP><INPUT TYPE=\"TEXT\" NAME=\"ntlmUsername\" VALUE=\"" + Lib.toHtmlText( String.valueOf( ntlmAuthentication.getUsername() )) + "\" SIZE=\"18\"></TD>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;&nbsp;<B>Password</B></TD>" );
		httpResponse.println( "<TD NOWRAP><INPUT TYPE=\"PASSWORD\" NAME=\"ntlmPassword\" VALUE=\"" + Lib.toHtmlText( String.valueOf( ntlmAuthentication.getPassword() )) + "\" SIZE=\"18\"></TD>" );
		httpResponse.println( "<TD NOWRAP WIDTH=100% ALIGN=RIGHT>&nbsp;&nbsp;<INPUT TYPE=\"SUBMIT\" VALUE=\"Apply\">&nbsp;</TD>" );
		httpResponse.println( "</TABLE>" );
		httpResponse.println( "</FORM>" );



		// Closes the top row and opens the first cell of the second row, which stacks the special,
		// HTTPS, PKCS#12 and DER/PEM sections.
		httpResponse.println( "</TD></TR><TR><TD VALIGN=TOP style=\"padding-top:14px\">" );


		// display BNet special settings section
		// ----------------------------------------------------------------
		if( proxyRecorderSettings.getOutboundProxyTimeout() != -1 || proxyRecorderSettings.isRecordFailedTransmitRequests())
		{
				// This section only shows values and has no inputs. It appears when the outbound
				// timeout is not -1 or when failed-transmit recording is on. Each row then has its
				// own condition, so a timeout of 30 with recording off shows only the timeout row.
				httpResponse.println( "<TABLE CELLSPACING=0 CELLPADDING=2 BORDER=0 WIDTH=100% BGCOLOR=\"#EEEEEE\" style=\"border: solid black 1px; margin-bottom:14px\">" );
				httpResponse.println( "<TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">" );
				httpResponse.println( "<TD NOWRAP COLSPAN=3 HEIGHT=23><TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR>" );
				httpResponse.println( "<TD NOWRAP>&nbsp;<B>Acme BNet Special Settings</B>&nbsp;&nbsp;</TD>" );
				httpResponse.println( "<TD NOWRAP><B>(Proxy Recorder)</B></TD>" );
				httpResponse.println( "</TR></TABLE></TD>" );
				httpResponse.println( "</TR>" );
				httpResponse.println( "<TR><TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD></TR>" );
				httpResponse.println( "<TR><TD COLSPAN=3><TABLE CELLSPACING=0 CELLPADDING=2 BORDER=0 WIDTH=100%>" );

				if( proxyRecorderSettings.getOutboundProxyTimeout() != -1)
				{
						httpResponse.println( "<TR>" );
						httpResponse.println( "<TD NOWRAP>&nbsp;<B>Outbound Proxy Recorder Timeout</B>&nbsp;</TD>" );
						httpResponse.println( "<TD NOWRAP WIDTH=100%>&nbsp;" + proxyRecorderSettings.getOutboundProxyTimeout() + " seconds&nbsp;</TD>" );
						httpResponse.println( "</TR>" );
				}

				if( proxyRecorderSettings.isRecordFailedTransmitRequests())
				{
						httpResponse.println( "<TR>" );
						httpResponse.println( "<TD NOWRAP>&nbsp;<B>Record Failed Transmit Requests</B>&nbsp;</TD>" );
						// This row appears only when the flag is true, so the printed value is
						// true whenever it shows.
						httpResponse.println( "<TD NOWRAP WIDTH=100%>&nbsp;" + proxyRecorderSettings.isRecordFailedTransmitRequests() + "&nbsp;</TD>" );
						httpResponse.println( "</TR>" );
				}

				httpResponse.println( "</TABLE></TD></TR>" );

				httpResponse.println( "</TABLE>" );
		}


		// display SSL settings form
		// ----------------------------------------------------------------
		httpResponse.println( "<FORM NAME=\"setSSL\" style=\"display:inline\" ACTION=\"" + httpRequest.getRequest() + "\" METHOD=\"POST\">" );
		httpResponse.println( "<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"setSslSettings\">" );
		httpResponse.println( "<TABLE CELLSPACING=0 CELLPADDING=2 BORDER=0 WIDTH=100% BGCOLOR=\"#EEEEEE\" style=\"border: solid black 1px\">" );
		httpResponse.println( "<TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">" );
		httpResponse.println( "<TD NOWRAP COLSPAN=3 HEIGHT=23><TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;<B>HTTPS Settings</B>&nbsp;&nbsp;</TD>" );
		httpResponse.println( "<TD NOWRAP>" + helpInfoIcon( "httpsSettings" ) + "</TD>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>(Proxy Recorder)</B></TD>" );
		httpResponse.println( "</TR></TABLE></TD>" );
		httpResponse.println( "</TR>" );
		httpResponse.println( "<TR><TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD></TR>" );
		httpResponse.println( "<TR><TD COLSPAN=3><TABLE CELLSPACING=0 CELLPADDING=2 BORDER=0 WIDTH=100%>" );

		httpResponse.println( "<TR>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;<B>SSL Version</B>&nbsp;</TD>" );
		if( key.isSslEnabled() )
		{
				httpResponse.println( "<TD NOWRAP WIDTH=100%><SELECT NAME=\"sslProtocolVersion\" SIZE=1>" );
				// Option values are lower case and the comparisons ignore case, so a stored TLS12
				// or tls12 both select the TLS 1.2 option. A stored value that matches none of
				// them marks no option.
				httpResponse.println( "<OPTION VALUE=\"all\"" + selected( proxyRecorderSettings.getSslProtocolVersion().equalsIgnoreCase( "all" )) + ">All</OPTION>" );
				httpResponse.println( "<OPTION VALUE=\"tls12\"" + selected( proxyRecorderSettings.getSslProtocolVersion().equalsIgnoreCase( "TLS12" )) + ">TLS 1.2</OPTION>" );
				httpResponse.println( "<OPTION VALUE=\"tls11\"" + selected( proxyRecorderSettings.getSslProtocolVersion().equalsIgnoreCase( "TLS11" )) + ">TLS 1.1</OPTION>" );
				httpResponse.println( "<OPTION VALUE=\"tls\"" + selected( proxyRecorderSettings.getSslProtocolVersion().equalsIgnoreCase( "TLS" )) + ">TLS 1.0</OPTION>" );
				httpResponse.println( "<OPTION VALUE=\"v3\"" + selected( proxyRecorderSettings.getSslProtocolVersion().equalsIgnoreCase( "v3" )) + ">v3</OPTION>" );
				httpResponse.println( "</SELECT></TD>" );
		}
		else httpResponse.println( "<TD NOWRAP><FONT COLOR=\"#666666\">NS by free edition</FONT></TD>" );

		httpResponse.println( "<TD NOWRAP>&nbsp;<B>HTTP<U>S</U> Response Timeout</B>&nbsp;</TD>" );
		if( key.isSslEnabled() ) 
		{
				// The response-timeout select comes from selectSslTunnelTimeout, with the stored
				// value marked when it is one of the listed seconds.
				httpResponse.println( "<TD NOWRAP>" + selectSslTunnelTimeout( proxyRecorderSettings.getSslTunnelTimeout() ) + "</TD>" );
		}
		else httpResponse.println( "<TD NOWRAP><FONT COLOR=\"#666666\">NS by free edition</FONT></TD>" );
		httpResponse.println( "</TR>" );

		httpResponse.println( "<TR>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;<B>SSL Session Cache enabled</B>&nbsp;</TD>" );
		// The session cache checkbox and the cache timeout select below read from the settings
		// that a setSslSettings action in this request may have just changed.
		if( key.isSslEnabled() ) httpResponse.println( "<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"sslCacheEnabled\" VALUE=\"1\"" + checked( proxyRecorderSettings.getSslCacheEnabled()) + "></TD>" );
		else httpResponse.println( "<TD NOWRAP><FONT COLOR=\"#666666\">NS by free edition</FONT></TD>" );

		httpResponse.println( "<TD NOWRAP>&nbsp;<B>SSL Session Cache Timeout</B>&nbsp;</TD>" );
		if( key.isSslEnabled() ) httpResponse.println( "<TD NOWRAP>" + selectSslClientCacheTimeout( proxyRecorderSettings.getSslCacheTimeout() ) + "</TD>" );
		else httpResponse.println( "<TD NOWRAP><FONT COLOR=\"#666666\">NS by free edition</FONT></TD>" );
		httpResponse.println( "</TR>" );

		httpResponse.println( "<TR>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;<B>Allow Legacy Renegotiation</B>&nbsp;</TD>" );
		if( key.isSslEnabled() ) httpResponse.println( "<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"sslAllowLegacyRenegotiation\" VALUE=\"1\"" + checked( proxyRecorderSettings.getSslAllowLegacyRenegotiation()) + "></TD>" );
		else httpResponse.println( "<TD NOWRAP><FONT COLOR=\"#666666\">NS by free edition</FONT></TD>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;<B>Support Elliptic Curves</B>&nbsp;</TD>" );
		// This checkbox is disabled, and browsers do not submit disabled controls. It only shows
		// the current state from SSLInit.isEnableECC.
		if( key.isSslEnabled() ) httpResponse.println( "<TD NOWRAP><INPUT TYPE=CHECKBOX disabled NAME=\"sslSupportEllipticCurves\" VALUE=\"1\"" + checked( SSLInit.isEnableECC() ) + "></TD>" );
		else httpResponse.println( "<TD NOWRAP><FONT COLOR=\"#666666\">NS by free edition</FONT></TD>" );
		httpResponse.println( "</TR>" );

		httpResponse.println( "<TR>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;<B>SNI enabled</B>&nbsp;</TD>" );
		if( key.isSslEnabled() ) httpResponse.println( "<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"sslSNIEnabled\" VALUE=\"1\"" + checked( proxyRecorderSettings.isSslSNIEnabled()) + "></TD>" );
		else httpResponse.println( "<TD NOWRAP><FONT COLOR=\"#666666\">NS by free edition</FONT></TD>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;<B>SNI critical</B>&nbsp;</TD>" );
		if( key.isSslEnabled() ) httpResponse.println( "<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"sslSNICritical\" VALUE=\"1\"" + checked( proxyRecorderSettings.isSslSNICritical()) + "></TD>" );
		else httpResponse.println( "<TD NOWRAP><FONT COLOR=\"#666666\">NS by free edition</FONT></TD>" );
		httpResponse.println( "</TR>" );

		httpResponse.println( "<TR>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;<B>Enhanced Compatibility Mode</B>&nbsp;</TD>" );
		if( key.isSslEnabled() ) httpResponse.println( "<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"sslApplyCompatibilityBugfix\" VALUE=\"1\"" + checked( proxyRecorderSettings.getSslApplyCompatibilityBugfix()) + "></TD>" );
		else httpResponse.println( "<TD NOWRAP><FONT COLOR=\"#666666\">NS by free edition</FONT></TD>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;<B>Debug Handshakes</B>&nbsp;</TD>" );
		if( key.isSslEnabled() ) 
		{
				httpResponse.println( "<TD NOWRAP><TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR>" );
				httpResponse.println( "<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"sslDebugHandshake\" VALUE=\"1\"" + checked( proxyRecorderSettings.isSslDebugHandshake()) + "></TD>" );
				// The Apply button for the HTTPS form sits in its last row and is drawn only for
				// SSL keys.
				httpResponse.println( "<TD ALIGN=RIGHT STYLE=\"padding-left:16px;padding-right:1px\"><INPUT TYPE=SUBMIT VALUE=\"Apply\"></TD>" );
				httpResponse.println( "</TR></TABLE></TD>" );
		}
		else httpResponse.println( "<TD NOWRAP><FONT COLOR=\"#666666\">NS by free edition</FONT></TD>" );
		httpResponse.println( "</TR>" );
		
		httpResponse.println( "</TABLE></TD></TR>" );
		httpResponse.println( "</TABLE>" );
		httpResponse.println( "</FORM>" );


		// display PKCS#12 section
		// ------------------------------------------------------------------
		if( key.isSslEnabled() && ! key.isOnlyDemo() )
		{
				// display PKCS#12 load form
				// ----------------------------------------------------------------
				httpResponse.println( "<FORM NAME=\"loadPKCS12\" style=\"display:inline\" ACTION=\"" + httpRequest.getRequest() + "\" METHOD=\"POST\" ENCTYPE=\"multipart/form-data\">" );
				httpResponse.println( "<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"loadPKCS12\">" );
				httpResponse.println( "<TABLE CELLSPACING=0 CELLPADDING=2 BORDER=0 WIDTH=100% BGCOLOR=\"#EEEEEE\" style=\"border: solid black 1px; margin-top:14px\">" );
				httpResponse.println( "<TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">" );
				httpResponse.println( "<TD NOWRAP COLSPAN=6 HEIGHT=23 WIDTH=100%><TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR>" );
				httpResponse.println( "<TD NOWRAP>&nbsp;<B>HTTPS Client Certificate Authentication - PKCS#12 Files</B>&nbsp;&nbsp;</TD>" );
				httpResponse.println( "<TD NOWRAP>" + helpInfoIcon( "pkcs12Auth" ) + "</TD>" );
				httpResponse.println( "<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>(Proxy Recorder)</B></TD>" );
				httpResponse.println( "</TR></TABLE></TD>" );
				httpResponse.println( "</TR>" );
				httpResponse.println( "<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD></TR>" );

				httpResponse.println( "<TR>" );
				httpResponse.println( "<TD NOWRAP>&nbsp;<B>File</B></TD>" );
				httpResponse.println( "<TD NOWRAP><INPUT TYPE=FILE SIZE=22 MAXLENGTH=50000 NAME=\"pkcs12File\" VALUE=\"*.p12\" ACCEPT=\"*/*\"></TD>" );

				httpResponse.println( "<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>Password</B></TD>" );
				// The password field is never filled in, so each upload needs its password typed
				// again.
				httpResponse.println( "<TD NOWRAP><INPUT TYPE=\"PASSWORD\" NAME=\"pkcs12Password\" SIZE=\"14\"></TD>" );

				httpResponse.println( "<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>" );
				httpResponse.println( "<TD ALIGN=RIGHT WIDTH=100% NOWRAP><INPUT TYPE=SUBMIT VALUE=\"Load File\">&nbsp;</TD>" );
				httpResponse.println( "</TR>" );

				// An empty container shows a placeholder row instead of the table header.
				if( pkcs12Container.getItemCount() == 0 )
				{
						httpResponse.println( "<TR><TD NOWRAP COLSPAN=6 BGCOLOR=#EEEEEE>&nbsp;[ no certificates ]&nbsp;</TD></TR>" );
				}
				else
				{
						httpResponse.println( "<TR><TD COLSPAN=6>" );
						httpResponse.println( "<TABLE CELLSPACING=1 CELLPADDING=3 BORDER=0>" );

						httpResponse.println( "<TR BGCOLOR=#BBBBBB>" );
						httpResponse.println( "<TD NOWRAP><B>No.</B></TD>" );
						httpResponse.println( "<TD NOWRAP COLSPAN=2>&nbsp;</TD>" );
						httpResponse.println( "<TD NOWRAP><B>Active</B></TD>" );
						httpResponse.println( "<TD NOWRAP><B>File</B></TD>" );
						httpResponse.println( "</TR>" );

						// Rows are numbered from 1 for display, while every link carries the
						// item's getId value. Display, delete and toggle actions therefore name
						// the item itself, not its place in the list.
						PKCS12ContainerItem[] itemList = pkcs12Container.getItemList();
						for( int i = 0; i < itemList.length; i++ )
						{
								httpResponse.println( "<TR BGCOLOR=#EEEEEE>" );
								httpResponse.println( "<TD NOWRAP ALIGN=RIGHT>" + ( i + 1 ) + "</TD>" );

								String displayPrivateKeyLink = httpRequest.getRequest() + "?action=displayPKCS12&id=" + itemList[ i ].getId();
								httpResponse.println( "<TD NOWRAP><A HREF=\"" + displayPrivateKeyLink + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" BORDER=0 WIDTH=11 HEIGHT=11 TITLE=\"Display Key Bag\"></A></TD>" );

								String deleteLink = httpRequest.getRequest() + "?action=deletePKCS12&id=" + itemList[ i ].getId();
								httpResponse.println( "<TD NOWRAP><A HREF=\"" + deleteLink + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" BORDER=0 WIDTH=11 HEIGHT=11 TITLE=\"Delete\"></A></TD>" );

								// An active item links to inactivePKCS12 and shows a green icon.
								// An inactive one links to activePKCS12 and shows a red icon.
								if( itemList[ i ].isActive())
								{
										String activeCertLink = httpRequest.getRequest() + "?action=inactivePKCS12&id=" + itemList[ i ].getId();
										httpResponse.println( "<TD NOWRAP ALIGN=CENTER><A HREF=\"" + activeCertLink + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/okGreen.gif\" BORDER=0 WIDTH=11 HEIGHT=10 TITLE=\"Currently Active: click to inactivate\"></A></TD>" );
								}
								else
								{
										String activeCertLink = httpRequest.getRequest() + "?action=activePKCS12&id=" + itemList[ i ].getId();
										httpResponse.println( "<TD NOWRAP ALIGN=CENTER><A HREF=\"" + activeCertLink + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/notOkRed.gif\" BORDER=0 WIDTH=11 HEIGHT=10 TITLE=\"Currently Inactive: click to activate\"></A></TD>" );
								}

								// Stored file names are escaped before output.
								httpResponse.println( "<TD NOWRAP ALIGN=RIGHT>" + Lib.toHtmlText( itemList[ i ].getFilename() ) + "</TD>" );

								httpResponse.println( "</TR>" );
						}
						httpResponse.println( "</TABLE>" );
						httpResponse.println( "</TD></TR>" );
				}

				httpResponse.println( "</TABLE>" );
				httpResponse.println( "</FORM>" );
		}
		else
		{
				// For keys without SSL, or demo keys, a fixed box with no upload form stands in
				// for the PKCS#12 section.
				httpResponse.println( "<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=1 WIDTH=100% style=\"margin-top:14px\"><TR><TD BGCOLOR=\"#EEEEEE\">" );
				httpResponse.println( "<TABLE CELLSPACING=0 CELLPADDING=2 BORDER=0 WIDTH=100%>" );
				httpResponse.println( "<TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">" );
				httpResponse.println( "<TD NOWRAP COLSPAN=6 HEIGHT=23 WIDTH=100%><TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR>" );
				httpResponse.println( "<TD NOWRAP>&nbsp;<B>HTTPS Client Certificate Authentication - PKCS#12 Files</B>&nbsp;&nbsp;</TD>" );
				httpResponse.println( "<TD NOWRAP>" + helpInfoIcon( "pkcs12Auth" ) + "</TD>" );
				httpResponse.println( "<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>(Proxy Recorder)</B></TD>" );
				httpResponse.println( "</TR></TABLE></TD>" );
				httpResponse.println( "</TR>" );
				httpResponse.println( "<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD></TR>" );
				httpResponse.println( "<TR><TD COLSPAN=6>[Not Supported by Free Edition - Professional Edition Required]</TD></TR>" );
				httpResponse.println( "</TABLE>" );
				httpResponse.println( "</TD></TR></TABLE>" );				
		}


		// display DP client certificate section
		// ------------------------------------------------------------------
		if( key.isSslEnabled() && ! key.isOnlyDemo() )
		{
				// display DP Client Certificate load form
				// -----------------------------------------
				httpResponse.println( "<FORM NAME=\"loadDPCertForm\" style=\"display:inline\" ACTION=\"" + httpRequest.getRequest() + "\" METHOD=\"POST\" ENCTYPE=\"multipart/form-data\">" );
				httpResponse.println( "<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"loadDPCert\">" );
				httpResponse.println( "<TABLE CELLSPACING=0 CELLPADDING=2 BORDER=0 WIDTH=100% BGCOLOR=\"#EEEEEE\" style=\"border: solid black 1px; margin-top:14px\">" );
				httpResponse.println( "<TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">" );
				httpResponse.println( "<TD NOWRAP COLSPAN=4 HEIGHT=23 WIDTH=100%><TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR>" );
				httpResponse.println( "<TD NOWRAP>&nbsp;<B>HTTPS Client Certificate Authentication - DER or PEM encoded Files</B>&nbsp;&nbsp;</TD>" );
				httpResponse.println( "<TD NOWRAP>" + helpInfoIcon( "dpClientCertAuth" ) + "</TD>" );
				httpResponse.println( "<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>(Proxy Recorder)</B></TD>" );
				httpResponse.println( "</TR></TABLE></TD>" );
				httpResponse.println( "</TR>" );
				httpResponse.println( "<TR><TD COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD></TR>" );

				httpResponse.println( "<TR>" );
				httpResponse.println( "<TD NOWRAP>&nbsp;<B>File</B></TD>" );
				httpResponse.println( "<TD NOWRAP><INPUT TYPE=FILE SIZE=50 MAXLENGTH=50000 NAME=\"dpCertFile\" VALUE=\"\" ACCEPT=\"*/*\"></TD>" );

				httpResponse.println( "<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>" );
				httpResponse.println( "<TD ALIGN=RIGHT WIDTH=100% NOWRAP><INPUT TYPE=SUBMIT VALUE=\"Load File\">&nbsp;</TD>" );
				httpResponse.println( "</TR>" );

				// As with PKCS#12, an empty container shows only a placeholder row.
				if( dpClientCertContainer.getItemCount() == 0 )
				{
						httpResponse.println( "<TR><TD NOWRAP COLSPAN=4 BGCOLOR=#EEEEEE>&nbsp;[ no certificates ]&nbsp;</TD></TR>" );
				}
				else
				{
						httpResponse.println( "<TR><TD COLSPAN=4>" );
						httpResponse.println( "<TABLE CELLSPACING=1 CELLPADDING=3 BORDER=0>" );

						httpResponse.println( "<TR BGCOLOR=#BBBBBB>" );
						httpResponse.println( "<TD NOWRAP><B>No.</B></TD>" );
						httpResponse.println( "<TD NOWRAP COLSPAN=2>&nbsp;</TD>" );
						httpResponse.println( "<TD NOWRAP><B>Active</B></TD>" );
						httpResponse.println( "<TD NOWRAP><B>File</B></TD>" );
						httpResponse.println( "</TR>" );

						// The list follows the PKCS#12 table: display numbers from 1, links keyed
						// by getId, and an icon that toggles the active state.
						DPClientCertContainerItem[] itemList = dpClientCertContainer.getItemList();
						for( int i = 0; i < itemList.length; i++ )
						{
								httpResponse.println( "<TR BGCOLOR=#EEEEEE>" );
								httpResponse.println( "<TD NOWRAP ALIGN=RIGHT>" + ( i + 1 ) + "</TD>" );

								String displayDPClientCertLink = httpRequest.getRequest() + "?action=displayDPClientCert&id=" + itemList[ i ].getId();
								httpResponse.println( "<TD NOWRAP><A HREF=\"" + displayDPClientCertLink + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" BORDER=0 WIDTH=11 HEIGHT=11 TITLE=\"Display Client Certificate\"></A></TD>" );

								String deleteDPClientCertLink = httpRequest.getRequest() + "?action=deleteDPClientCert&id=" + itemList[ i ].getId();
								httpResponse.println( "<TD NOWRAP><A HREF=\"" + deleteDPClientCertLink + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" BORDER=0 WIDTH=11 HEIGHT=11 TITLE=\"Delete\"></A></TD>" );

								// Active items link to inactiveDPClientCert and inactive ones to
								// activeDPClientCert, each with the item's id.
								if( itemList[ i ].isActive())
								{
										String activeDPClientCertLink = httpRequest.getRequest() + "?action=inactiveDPClientCert&id=" + itemList[ i ].getId();
										httpResponse.println( "<TD NOWRAP ALIGN=CENTER><A HREF=\"" + activeDPClientCertLink + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/okGreen.gif\" BORDER=0 WIDTH=11 HEIGHT=10 TITLE=\"Currently Active: click to inactivate\"></A></TD>" );
								}
								else
								{
										String inactiveDPClientCertLink = httpRequest.getRequest() + "?action=activeDPClientCert&id=" + itemList[ i ].getId();
										httpResponse.println( "<TD NOWRAP ALIGN=CENTER><A HREF=\"" + inactiveDPClientCertLink + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/notOkRed.gif\" BORDER=0 WIDTH=11 HEIGHT=10 TITLE=\"Currently Inactive: click to activate\"></A></TD>" );
								}

								httpResponse.println( "<TD NOWRAP ALIGN=RIGHT>" + Lib.toHtmlText( itemList[ i ].getFilename() ) + "</TD>" );

								httpResponse.println( "</TR>" );
						}
						httpResponse.println( "</TABLE>" );
						httpResponse.println( "</TD></TR>" );
				}

				httpResponse.println( "</TABLE>" );
				httpResponse.println( "</FORM>" );
		}


		// display GUI Settings form
		// ----------------------------------------------------------------
		httpResponse.println( "</TD><TD VALIGN=TOP style=\"padding-left:14px;padding-top:14px\">" );
		// The GUI settings form uses GET, so its values arrive in the query string. It posts
		// action modify to this weblet through getRequestFile.
		httpResponse.println( "<FORM NAME=\"SetupForm\" style=\"display:inline\" ACTION=\"" + httpRequest.getRequestFile() + "\" METHOD=\"GET\">" );
		httpResponse.println( "<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"modify\">" );
		httpResponse.println( "<TABLE CELLSPACING=0 CELLPADDING=2 BORDER=0 BGCOLOR=\"#EEEEEE\" style=\"border: solid black 1px\">" );
		httpResponse.println( "<TR BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\">" );
		httpResponse.println( "<TD NOWRAP COLSPAN=3 HEIGHT=23><TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;<B>GUI Settings</B>&nbsp;&nbsp;</TD>" );
		httpResponse.println( "<TD NOWRAP>" + helpInfoIcon( "GUIsettings" ) + "</TD>" );
		httpResponse.println( "</TR></TABLE></TD>" );
		httpResponse.println( "</TR>" );

		httpResponse.println( "<TR><TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD></TR>" );
		httpResponse.println( "<TR>" );
		httpResponse.println( "<TD NOWRAP WIDTH=160>&nbsp;<B>Time Zone</B>&nbsp;&sup1;&nbsp;</TD>" );
		httpResponse.println( "<TD NOWRAP><DIV style=\"margin-left:2px;\">" );
		httpResponse.println( "<select name=\"timeZone\" size=1>" );
		// Each timeZoneArray row gives the option value in column 1 and the rest of the label in
		// column 0. The row whose column 1 equals the current zone, ignoring case, is selected.
		// The handler upper-cases the zone, and the case-insensitive match keeps the selection
		// working after a change.
		for( int i = 0; i < syteto.utils.ZoneTime.timeZoneArray.length; i++ )
		{
				httpResponse.print( "<option value=\"" + syteto.utils.ZoneTime.timeZoneArray[ i ][ 1 ] + "\"" );
				if( ProxySnifferSettings.getTimeZone().equalsIgnoreCase( syteto.utils.ZoneTime.timeZoneArray[ i ][ 1 ] )) httpResponse.print( " selected" ); 
				httpResponse.println( ">" + syteto.utils.ZoneTime.timeZoneArray[ i ][ 1 ] + ": " + syteto.utils.ZoneTime.timeZoneArray[ i ][ 0 ] + "</option>" );
		}
		httpResponse.println( "</select>" );
		httpResponse.println( "</DIV></TD>" );
		httpResponse.println( "<TD NOWRAP WIDTH=100%>&nbsp;</TD>" );
		httpResponse.println( "</TR>" );

		httpResponse.println( "<TR>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;<B>Number Format</B>&nbsp;&sup1;&nbsp;</TD>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;<SELECT NAME=\"defaultNumberGroupingSeparator\" SIZE=1>" );
		// The two separator options match the one-character rule in the handler, so either choice
		// is accepted.
		httpResponse.println( "<OPTION VALUE=\"'\"" + selected( ProxySnifferSettings.defaultNumberGroupingSeparator == '\'' ) + ">123'456.00</OPTION>" );
		httpResponse.println( "<OPTION VALUE=\",\"" + selected( ProxySnifferSettings.defaultNumberGroupingSeparator == ',' ) + ">123,456.00</OPTION>" );
		httpResponse.println( "</SELECT></TD>" );
		httpResponse.println( "<TD>&nbsp;</TD>" );
		httpResponse.println( "</TR>" );

		httpResponse.println( "<TR>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;<B>Background Color</B> (hex)&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;#</TD>" );
		// The color field has no VALUE here. The script right after it fills the field from the
		// page's current background.
		httpResponse.println( "<TD NOWRAP><DIV style=\"margin-left:2px;\"><INPUT TYPE=TEXT SIZE=8 MAXLENGTH=8 NAME=\"bgColor\">&nbsp;&nbsp;&nbsp;&nbsp;</DIV></TD>" );
		httpResponse.println( "<TD NOWRAP ALIGN=RIGHT><INPUT TYPE=SUBMIT VALUE=\"Apply\">&nbsp;</TD>" );
		httpResponse.println( "</TR>" );

		httpResponse.println( "<TR>" );
		httpResponse.println( "<TD COLSPAN=3>" );
		httpResponse.println( "<script type=\"text/javascript\">" );
		httpResponse.println( "<!--" );
		// substr(1,6) drops the leading # and takes the next six characters, so #eeeeee becomes
		// EEEEEE. The script has to come after the input, which must already exist when it runs.
		httpResponse.println( "document.SetupForm.bgColor.value = document.bgColor.substr(1,6).toUpperCase();" );
		httpResponse.println( "// -->" );
		httpResponse.println( "</script>" );

		// The freeze script has to exist before a click on the palette calls it. Both are emitted
		// inside the GUI form so that document.SetupForm.bgColor resolves.
		colorPickerScript( httpResponse );
		colorPickerMap( httpResponse );

		httpResponse.println( "<BR><FONT SIZE=-1 style=\"font-size: 8pt; letter-spacing:0.3pt; font-family: Arial, Helvetica\">" );
		httpResponse.println( "&nbsp;This \"Web Palette Color Picker\" has been integrated with friendly permission of <A HREF=\"http://www.palette-studio.example\" TARGET=\"palettestudio\"><FONT SIZE=-1 style=\"font-size: 8pt; letter-spacing:0.3pt; font-family: Arial, Helvetica\">Palette Studio</FONT></A>.<BR>&nbsp;Copyright 1998, Palette Studio. All Rights Reserved. For full copyright and terms of use, view HTML source." );
		httpResponse.println( "</FONT>" );
		httpResponse.println( "</TD>" );
		httpResponse.println( "</TR>" );

		httpResponse.println( "</TABLE>" );
		httpResponse.println( "</FORM>" );

		// The footnote covers the superscript 1 on time zone and number format. These values
		// change only static in-memory settings.
		httpResponse.println( "&sup1;<FONT SIZE=-1 style=\"font-size: 8pt; letter-spacing:0.3pt; font-family: Arial, Helvetica\">&nbsp;Only temporarily applied until program termination - see <A HREF=\"javascript:PopupHelpGuiSettings()\"><FONT SIZE=-1 style=\"font-size: 8pt; letter-spacing:0.3pt; font-family: Arial, Helvetica\">help</FONT></A> to change these values permanently</FONT><BR>" );


		// display Alert Notification form
		// ----------------------------------------------------------------
		httpResponse.println( "<FORM NAME=\"alertNotificationForm\" style=\"display:inline\" ACTION=\"" + httpRequest.getRequest() + "\" METHOD=\"POST\" onsubmit=\"return PopupWindowAlertConfiguration();\">" );
		httpResponse.println( "<TABLE CELLSPACING=0 CELLPADDING=2 BORDER=0 WIDTH=100% BGCOLOR=\"#EEEEEE\" style=\"border: solid black 1px; margin-top:14px\">" );
		httpResponse.println( "<TR BGCOLOR=\"#FC8686\">" );

		httpResponse.println( "<TD NOWRAP><TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;&nbsp;<B>Alert Notifications</B>&nbsp;&nbsp;</TD>" );
		httpResponse.println( "<TD NOWRAP><A HREF=\"javascript:PopupHelpAlertNotifications()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Help\"></A></TD>" );
		httpResponse.println( "<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>" );
		// Demo keys get a notice in place of the Configure Alerts button, so they have no way to
		// open the popup from here.
		if( ! key.isOnlyDemo() )
		{
				httpResponse.println( "<TD NOWRAP><INPUT TYPE=\"SUBMIT\" VALUE=\"Configure Alerts\"></TD>" );
		}
		else
		{
				httpResponse.println( "<TD NOWRAP HEIGHT=22>[Not Supported by Free Edition - Professional Edition Required]</TD>" );
		}
		httpResponse.println( "</TR></TABLE></TD>" );

		httpResponse.println( "</TR>" );
		httpResponse.println( "</TABLE>" );
		httpResponse.println( "</FORM>" );

		// Closes the outer layout table opened before the next-proxy form.
		httpResponse.println( "</TD></TR></TABLE>" );



		// close page
		// -------------------------------------------------------------------
		htmlFooter( httpResponse );
	}




	//------------------------------------------------------------------------------
	// html header / footer
	//------------------------------------------------------------------------------

	private void htmlHeader( HttpRequest httpRequest, HttpResponse httpResponse ) throws IOException
	{
		// Any non-empty action makes the header show a saved message, even when the handler did
		// nothing or swallowed an error. The time comes from
		// syteto.utils.ZoneTime.dateToShortString(false).
		boolean showConfimation = httpRequest.getParameterString( "action" ).trim().length() > 0 ? true : false;
		String confirmationStr = "";
		if( showConfimation ) confirmationStr = "<FONT COLOR=\"#EE0000\">&nbsp;&nbsp;&nbsp;&nbsp;Settings saved at<BR>" + syteto.utils.ZoneTime.dateToShortString( false ) + "</FONT>";

		// The shared weblet header is printed first, with Personal Settings as the title. The
		// page-specific scripts follow it.
		WebAdminLib.printWebletHtmlHeader( httpRequest, httpResponse, "Personal Settings" );

		httpResponse.println( "<script type=\"text/javascript\">" );
		httpResponse.println( "<!--" );
		// Focusing the window on each load brings an existing popup to the front when it is
		// reused.
		httpResponse.println( "window.focus();" );

		httpResponse.println( "function PopupWindowAboutProxySniffer() {" );
		httpResponse.println( "F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");" );
		httpResponse.println( "}" );

		httpResponse.println( "function PopupHelp() {" );
		httpResponse.println( "F = window.open(\"/syteto/webadmininterface/htdocs/helpPersonalSettings.html\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");" );
		httpResponse.println( "}" );

		// PopupHelpWithAnchor is what helpInfoIcon links call. Unlike the other help openers, it
		// also focuses the help window after opening it.
		httpResponse.println( "function PopupHelpWithAnchor(anchor) {" );
		httpResponse.println( "F = window.open(\"/syteto/webadmininterface/htdocs/helpPersonalSettings.html#\" + anchor, \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");" );
		httpResponse.println( "F.focus();" );
		httpResponse.println( "}" );

		httpResponse.println( "function PopupHelpGuiSettings() {" );
		httpResponse.println( "F = window.open(\"/syteto/webadmininterface/htdocs/helpPersonalSettings.html#GUIsettings\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");" );
		httpResponse.println( "}" );

		httpResponse.println( "function PopupHelpAlertNotifications() {" );
		httpResponse.println( "F = window.open(\"/syteto/webadmininterface/htdocs/helpAlertNotifications.html\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");" );
		httpResponse.println( "}" );

		httpResponse.println( "function PopupNotImplemented() {" );
		httpResponse.println( "F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");" );
		httpResponse.println( "}" );

		// Closing returns focus to the opener first, but only if it is still open.
		httpResponse.println( "function PopupWindowClose() {" );
		httpResponse.println( "if (window.opener && !window.opener.closed) window.opener.focus();" );
		httpResponse.println( "window.close();" );
		httpResponse.println( "}" );

		httpResponse.println( "function PopupWindowWebTools() {" );
		httpResponse.println( "F = window.open(\"/syteto/webadmininterface/PopupWebToolsWeblet\", \"WebTools\", \"width=940,height=845,resizable=yes,scrollbars=yes\");" );
		httpResponse.println( "}" );

		// Opens the PKCS#11 certificate display weblet with the row index passed by the
		// certificate table.
		httpResponse.println( "function PopupWindowDisplayPKCS11Cert(pkcs11CertIndex) {" );
		httpResponse.println( "F = window.open(\"/syteto/webadmininterface/PopupPersonalSettingsDisplayPKCS11CertWeblet?pkcs11CertIndex=\" + pkcs11CertIndex, \"DisplayPKCS11Cert\", \"width=790,height=790,resizable=yes,scrollbars=yes\");" );
		httpResponse.println( "}" );

		// Returning false here is what keeps the alert form from posting.
		httpResponse.println( "function PopupWindowAlertConfiguration() {" );
		httpResponse.println( "F = window.open(\"/syteto/webadmininterface/PopupPersonalSettingsAlertConfigurationWeblet\", \"AlertConfiguration\", \"width=1240,height=790,resizable=yes,scrollbars=yes\");" );
		httpResponse.println( "return false;" );
		httpResponse.println( "}" );

		httpResponse.println( "// -->" );
		httpResponse.println( "</script>" );

		httpResponse.println( "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>" );
		httpResponse.println( "<TD NOWRAP>" + WebAdminLib.formatLogoAndTitle( "Personal Settings - Proxy Recorder | GUI Settings | Alert Notifications" ) + "</TD>" );
		// The confirmation cell stays empty on a plain load, when no action was sent.
		httpResponse.println( "<TD NOWRAP VALIGN=MIDDLE STYLE=\"padding-left:12px\">" + confirmationStr + "</TD>" );
		httpResponse.println( "<TD NOWRAP WIDTH=100% ALIGN=RIGHT>" );
		httpResponse.println( "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>" );
		httpResponse.println( "<TR>" );
		httpResponse.println( "<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>" );
		httpResponse.println( "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=24 HEIGHT=1></TD>" );
		httpResponse.println( "<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowWebTools()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ToolIcon.gif\" TITLE=\"Web Tools\" WIDTH=20 HEIGHT=20 BORDER=0></A></TD>" );
		httpResponse.println( "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>" );
		httpResponse.println( "<TD ALIGN=CENTER><A HREF=\"" + httpRequest.getRequest() + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>" );
		httpResponse.println( "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>" );
		httpResponse.println( "<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>" );
		httpResponse.println( "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>" );
		httpResponse.println( "</TR>" );
		// COLSPAN=8 matches the eight cells in each button row (four icons, each with a spacer).
		httpResponse.println( "<TR><TD COLSPAN=8><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>" );
		httpResponse.println( "<TR>" );
		httpResponse.println( "<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Help</FONT></TD>" );
		httpResponse.println( "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=24 HEIGHT=1></TD>" );
		httpResponse.println( "<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Web<BR>Tools</FONT></TD>" );
		httpResponse.println( "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>" );
		httpResponse.println( "<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Refresh</FONT></TD>" );
		httpResponse.println( "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>" );
		httpResponse.println( "<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Close</FONT></TD>" );
		httpResponse.println( "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>" );
		httpResponse.println( "</TR>" );
		httpResponse.println( "</TABLE>" );
		httpResponse.println( "</TD>" );
		httpResponse.println( "</TR></TABLE>" );
		// The rule ends the header. The body that execute writes starts right after it.
		httpResponse.println( "<HR class=\"almostBlackHR\">" );
	}


	private void htmlFooter( HttpResponse httpResponse )
	{
		// Delegates to the shared footer, which closes the page started by printWebletHtmlHeader.
		WebAdminLib.printHtmlFooter( httpResponse );
	}




	//------------------------------------------------------------------------------
	// utils
	//------------------------------------------------------------------------------

	private String checked( boolean flag )
	{
		// Returns the attribute with a leading space so it can follow a quoted VALUE directly. A
		// false flag gives an empty string.
		if( ! flag ) return "";
		return " CHECKED";
	}


	private String selected( boolean flag )
	{
		// Works like checked but for select options: " SELECTED" when true, an empty string when
		// false.
		if( ! flag ) return "";
		return " SELECTED";
	}


	/**
	 * Builds an icon link that calls PopupHelpWithAnchor from the header script with the given
	 * anchor. The anchor is placed between single quotes in the JavaScript call.
	 */
	private String helpInfoIcon( String anchor )
	{
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append( "<A HREF=\"javascript:PopupHelpWithAnchor('" + anchor + "')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Help\"></A>" );
		return stringBuffer.toString();
	}


	private String selectSslClientCacheTimeout( int currentTimeout )
	{
		// The value and label arrays are parallel, so entry i gives the submitted seconds and
		// their label. For example, 300 pairs with 5 min and 3600 with 1:00 h.
		String[] timeoutValueArray = new String[]{ "5", "10", "15", "30", "60", "180", "300", "600", "900", "1800", "3600", "7200" };
		String[] timeoutStringArray = new String[]{ "5 sec", "10 sec", "15 sec", "30 sec", "1 min", "3 min", "5 min", "10 min", "15 min", "30 min", "1:00 h", "2:00 h" };
		StringBuffer stringBuffer = new StringBuffer( 512 );
		stringBuffer.append( "<SELECT NAME=\"sslCacheTimeout\" SIZE=1>\r\n" );
		// Each value is parsed back to int and compared with currentTimeout. If nothing matches,
		// no option is selected and the browser shows 5 sec first. The select is returned as one
		// string with CRLF line ends.
		for( int i = 0; i < timeoutValueArray.length; i++ ) stringBuffer.append( "<OPTION VALUE=\"" + timeoutValueArray[ i ] + "\"" + selected( currentTimeout == Integer.valueOf( timeoutValueArray[ i ] ).intValue()) + ">" + timeoutStringArray[ i ] + "</OPTION>\r\n" );
		stringBuffer.append( "</SELECT>\r\n" );
		return stringBuffer.toString();
	}


	private String selectSslTunnelTimeout( int currentTimeout )
	{
		// Eight parallel entries, from 30 seconds to 15 minutes. The 60 default in the handler
		// matches the 1 min entry.
		String[] timeoutValueArray = new String[]{ "30", "60", "120", "180", "240", "300", "600", "900" };
		String[] timeoutStringArray = new String[]{ "30 sec", "1 min", "2 min", "3 min", "4 min", "5 min", "10 min", "15 min" };
		StringBuffer stringBuffer = new StringBuffer( 512 );
		stringBuffer.append( "<SELECT NAME=\"sslTunnelTimeout\" SIZE=1>\r\n" );
		// Same matching as the cache select. A stored timeout not in the list, such as 45, marks
		// no option, so the browser shows 30 sec.
		for( int i = 0; i < timeoutValueArray.length; i++ ) stringBuffer.append( "<OPTION VALUE=\"" + timeoutValueArray[ i ] + "\"" + selected( currentTimeout == Integer.valueOf( timeoutValueArray[ i ] ).intValue()) + ">" + timeoutStringArray[ i ] + "</OPTION>\r\n" );
		stringBuffer.append( "</SELECT>\r\n" );
		return stringBuffer.toString();
	}




	//------------------------------------------------------------------------------
	// colorPickerScript
	//------------------------------------------------------------------------------

	private static void colorPickerScript( HttpResponse httpResponse )
	{
		// freeze writes the picked hex into the bgColor field of SetupForm and previews it as the
		// page background. show has an empty body, so hovering only changes the status text set by
		// each area.
		httpResponse.println( "<script language=\"JavaScript\">" );
		httpResponse.println( "<!--" );
		httpResponse.println( "" );
		// The notice block is emitted word for word as a JavaScript comment inside the script.
		httpResponse.println( "/*" );
		httpResponse.println( "Web Palette Color Picker  V1.0" );
		httpResponse.println( "By Jane Doe, Palette Studio  http://www.palette-studio.example" );
		httpResponse.println( "" );
		httpResponse.println( "COPYRIGHT NOTICE" );
		httpResponse.println( "Copyright 1998, Palette Studio. All Rights Reserved." );
		httpResponse.println( "" );
		httpResponse.println( "This script may be used and modified free of charge by anyone so long as" );
		httpResponse.println( "this copyright notice and the comments above remain intact. By using this" );
		httpResponse.println( "code you agree to indemnify Jane Doe and Palette Studio from any" );
		httpResponse.println( "liability that might arise from its use." );
		httpResponse.println( "" );
		httpResponse.println( "Selling the code for this program without prior written consent is" );
		httpResponse.println( "expressly forbidden. Obtain permission before redistributing this software" );
		httpResponse.println( "over the Internet or in any other medium. In all cases this copyright and" );
		httpResponse.println( "header must remain intact." );
		httpResponse.println( "*/" );
		httpResponse.println( "" );
		// The decimal argument is ignored. Only the hex value reaches the form field and the
		// background, the same six-digit form the server check expects.
		httpResponse.println( "function freeze (dec, hex) {" );
		httpResponse.println( "\t\tdocument.SetupForm.bgColor.value = hex;" );
		httpResponse.println( "\t\tdocument.bgColor = \"#\" + hex;" );
		httpResponse.println( "}" );
		httpResponse.println( "function show (dec, hex) {" );
		httpResponse.println( "}" );
		httpResponse.println( "" );
		httpResponse.println( "// -->" );
		httpResponse.println( "</script>" );
	}




	//------------------------------------------------------------------------------
	// colorPickerMap
	//------------------------------------------------------------------------------

	private static void colorPickerMap( HttpResponse httpResponse )
	{
		// Each area is a circle of radius 6 on the 480 by 164 palette image. Its href calls freeze
		// with a decimal RGB triple and the matching hex, for example 255,0,255 with FF00FF.
		// Centres lie 13 pixels apart across; down each column they are 14 apart, and the starting
		// height alternates by 7 from one column to the next.
		httpResponse.println( "<map name=\"paletteMap\">" );
		// The area tags are grouped under comment markers, and the groups follow the columns of
		// the image from left to right.
		httpResponse.println( "<!-- First Cube -->" );
		httpResponse.println( "<area shape=\"circle\" coords=\"11,47,6\" href=\"javascript:freeze('255,0,255','FF00FF')\" onmouseover=\"show('255,0,255','FF00FF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"11,61,6\" href=\"javascript:freeze('204,0,255','CC00FF')\" onmouseover=\"show('204,0,255','CC00FF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"11,75,6\" href=\"javascript:freeze('153,0,255','9900FF')\" onmouseover=\"show('153,0,255','9900FF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"11,89,6\" href=\"javascript:freeze('102,0,255','6600FF')\" onmouseover=\"show('102,0,255','6600FF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"11,103,6\" href=\"javascript:freeze('51,0,255','3300FF')\" onmouseover=\"show('51,0,255','3300FF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"11,117,6\" href=\"javascript:freeze('0,0,255','0000FF')\" onmouseover=\"show('0,0,255','0000FF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		httpResponse.println( "<area shape=\"circle\" coords=\"24,40,6\" href=\"javascript:freeze('255,0,204','FF00CC')\" onmouseover=\"show('255,0,204','FF00CC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"24,54,6\" href=\"javascript:freeze('204,0,204','CC00CC')\" onmouseover=\"show('204,0,204','CC00CC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"24,68,6\" href=\"javascript:freeze('153,0,204','9900CC')\" onmouseover=\"show('153,0,204','9900CC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"24,82,6\" href=\"javascript:freeze('102,0,204','6600CC')\" onmouseover=\"show('102,0,204','6600CC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"24,96,6\" href=\"javascript:freeze('51,0,204','3300CC')\" onmouseover=\"show('51,0,204','3300CC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"24,110,6\" href=\"javascript:freeze('0,0,204','0000CC')\" onmouseover=\"show('0,0,204','0000CC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"24,124,6\" href=\"javascript:freeze('0,51,255','0033FF')\" onmouseover=\"show('0,51,255','0033FF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		httpResponse.println( "<area shape=\"circle\" coords=\"37,33,6\" href=\"javascript:freeze('255,0,153','FF0099')\" onmouseover=\"show('255,0,153','FF0099');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"37,47,6\" href=\"javascript:freeze('204,0,153','CC0099')\" onmouseover=\"show('204,0,153','CC0099');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"37,61,6\" href=\"javascript:freeze('153,0,153','990099')\" onmouseover=\"show('153,0,153','990099');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"37,75,6\" href=\"javascript:freeze('102,0,153','660099')\" onmouseover=\"show('102,0,153','660099');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"37,89,6\" href=\"javascript:freeze('51,0,153','330099')\" onmouseover=\"show('51,0,153','330099');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"37,103,6\" href=\"javascript:freeze('0,0,153','000099')\" onmouseover=\"show('0,0,153','000099');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"37,117,6\" href=\"javascript:freeze('0,51,204','0033CC')\" onmouseover=\"show('0,51,204','0033CC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"37,131,6\" href=\"javascript:freeze('0,102,255','0066FF')\" onmouseover=\"show('0,102,255','0066FF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		httpResponse.println( "<area shape=\"circle\" coords=\"50,26,6\" href=\"javascript:freeze('255,0,102','FF0066')\" onmouseover=\"show('255,0,102','FF0066');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"50,40,6\" href=\"javascript:freeze('204,0,102','CC0066')\" onmouseover=\"show('204,0,102','CC0066');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"50,54,6\" href=\"javascript:freeze('153,0,102','990066')\" onmouseover=\"show('153,0,102','990066');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"50,68,6\" href=\"javascript:freeze('102,0,102','660066')\" onmouseover=\"show('102,0,102','660066');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"50,82,6\" href=\"javascript:freeze('51,0,102','330066')\" onmouseover=\"show('51,0,102','330066');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"50,96,6\" href=\"javascript:freeze('0,0,102','000066')\" onmouseover=\"show('0,0,102','000066');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"50,110,6\" href=\"javascript:freeze('0,51,153','003399')\" onmouseover=\"show('0,51,153','003399');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"50,124,6\" href=\"javascript:freeze('0,102,204','0066CC')\" onmouseover=\"show('0,102,204','0066CC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"50,138,6\" href=\"javascript:freeze('0,153,255','0099FF')\" onmouseover=\"show('0,153,255','0099FF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		httpResponse.println( "<area shape=\"circle\" coords=\"63,19,6\" href=\"javascript:freeze('255,0,51','FF0033')\" onmouseover=\"show('255,0,51','FF0033');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"63,33,6\" href=\"javascript:freeze('204,0,51','CC0033')\" onmouseover=\"show('204,0,51','CC0033');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"63,47,6\" href=\"javascript:freeze('153,0,51','990033')\" onmouseover=\"show('153,0,51','990033');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"63,61,6\" href=\"javascript:freeze('102,0,51','660033')\" onmouseover=\"show('102,0,51','660033');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"63,75,6\" href=\"javascript:freeze('51,0,51','330033')\" onmouseover=\"show('51,0,51','330033');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"63,89,6\" href=\"javascript:freeze('0,0,51','000033')\" onmouseover=\"show('0,0,51','000033');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"63,103,6\" href=\"javascript:freeze('0,51,102','003366')\" onmouseover=\"show('0,51,102','003366');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"63,117,6\" href=\"javascript:freeze('0,102,153','006699')\" onmouseover=\"show('0,102,153','006699');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"63,131,6\" href=\"javascript:freeze('0,153,204','0099CC')\" onmouseover=\"show('0,153,204','0099CC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"63,145,6\" href=\"javascript:freeze('0,204,255','00CCFF')\" onmouseover=\"show('0,204,255','00CCFF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		httpResponse.println( "<area shape=\"circle\" coords=\"76,12,6\" href=\"javascript:freeze('255,0,0','FF0000')\" onmouseover=\"show('255,0,0','FF0000');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"76,26,6\" href=\"javascript:freeze('204,0,0','CC0000')\" onmouseover=\"show('204,0,0','CC0000');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"76,40,6\" href=\"javascript:freeze('153,0,0','990000')\" onmouseover=\"show('153,0,0','990000');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"76,54,6\" href=\"javascript:freeze('102,0,0','660000')\" onmouseover=\"show('102,0,0','660000');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"76,68,6\" href=\"javascript:freeze('51,0,0','330000')\" onmouseover=\"show('51,0,0','330000');self.status='Click to freeze';return true\">" );
		// Black, 000000, sits at the centre of the first group's middle column.
		httpResponse.println( "<area shape=\"circle\" coords=\"76,82,6\" href=\"javascript:freeze('0,0,0','000000')\" onmouseover=\"show('0,0,0','000000');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"76,96,6\" href=\"javascript:freeze('0,51,51','003333')\" onmouseover=\"show('0,51,51','003333');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"76,110,6\" href=\"javascript:freeze('0,102,102','006666')\" onmouseover=\"show('0,102,102','006666');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"76,124,6\" href=\"javascript:freeze('0,153,153','009999')\" onmouseover=\"show('0,153,153','009999');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"76,138,6\" href=\"javascript:freeze('0,204,204','00CCCC')\" onmouseover=\"show('0,204,204','00CCCC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"76,152,6\" href=\"javascript:freeze('0,255,255','00FFFF')\" onmouseover=\"show('0,255,255','00FFFF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		httpResponse.println( "<area shape=\"circle\" coords=\"89,19,6\" href=\"javascript:freeze('255,51,0','FF3300')\" onmouseover=\"show('255,51,0','FF3300');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"89,33,6\" href=\"javascript:freeze('204,51,0','CC3300')\" onmouseover=\"show('204,51,0','CC3300');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"89,47,6\" href=\"javascript:freeze('153,51,0','993300')\" onmouseover=\"show('153,51,0','993300');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"89,61,6\" href=\"javascript:freeze('102,51,0','663300')\" onmouseover=\"show('102,51,0','663300');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"89,75,6\" href=\"javascript:freeze('51,51,0','333300')\" onmouseover=\"show('51,51,0','333300');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"89,89,6\" href=\"javascript:freeze('0,51,0','003300')\" onmouseover=\"show('0,51,0','003300');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"89,103,6\" href=\"javascript:freeze('0,102,51','006633')\" onmouseover=\"show('0,102,51','006633');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"89,117,6\" href=\"javascript:freeze('0,153,102','009966')\" onmouseover=\"show('0,153,102','009966');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"89,131,6\" href=\"javascript:freeze('0,204,153','00CC99')\" onmouseover=\"show('0,204,153','00CC99');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"89,145,6\" href=\"javascript:freeze('0,255,204','00FFCC')\" onmouseover=\"show('0,255,204','00FFCC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		httpResponse.println( "<area shape=\"circle\" coords=\"102,26,6\" href=\"javascript:freeze('255,102,0','FF6600')\" onmouseover=\"show('255,102,0','FF6600');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"102,40,6\" href=\"javascript:freeze('204,102,0','CC6600')\" onmouseover=\"show('204,102,0','CC6600');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"102,54,6\" href=\"javascript:freeze('153,102,0','996600')\" onmouseover=\"show('153,102,0','996600');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"102,68,6\" href=\"javascript:freeze('102,102,0','666600')\" onmouseover=\"show('102,102,0','666600');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"102,82,6\" href=\"javascript:freeze('51,102,0','336600')\" onmouseover=\"show('51,102,0','336600');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"102,96,6\" href=\"javascript:freeze('0,102,0','006600')\" onmouseover=\"show('0,102,0','006600');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"102,110,6\" href=\"javascript:freeze('0,153,51','009933')\" onmouseover=\"show('0,153,51','009933');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"102,124,6\" href=\"javascript:freeze('0,204,102','00CC66')\" onmouseover=\"show('0,204,102','00CC66');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"102,138,6\" href=\"javascript:freeze('0,255,153','00FF99')\" onmouseover=\"show('0,255,153','00FF99');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		httpResponse.println( "<area shape=\"circle\" coords=\"115,33,6\" href=\"javascript:freeze('255,153,0','FF9900')\" onmouseover=\"show('255,153,0','FF9900');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"115,47,6\" href=\"javascript:freeze('204,153,0','CC9900')\" onmouseover=\"show('204,153,0','CC9900');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"115,61,6\" href=\"javascript:freeze('153,153,0','999900')\" onmouseover=\"show('153,153,0','999900');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"115,75,6\" href=\"javascript:freeze('102,153,0','669900')\" onmouseover=\"show('102,153,0','669900');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"115,89,6\" href=\"javascript:freeze('51,153,0','339900')\" onmouseover=\"show('51,153,0','339900');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"115,103,6\" href=\"javascript:freeze('0,153,0','009900')\" onmouseover=\"show('0,153,0','009900');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"115,117,6\" href=\"javascript:freeze('0,204,51','00CC33')\" onmouseover=\"show('0,204,51','00CC33');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"115,131,6\" href=\"javascript:freeze('0,255,102','00FF66')\" onmouseover=\"show('0,255,102','00FF66');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		httpResponse.println( "<area shape=\"circle\" coords=\"128,40,6\" href=\"javascript:freeze('255,204,0','FFCC00')\" onmouseover=\"show('255,204,0','FFCC00');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"128,54,6\" href=\"javascript:freeze('204,204,0','CCCC00')\" onmouseover=\"show('204,204,0','CCCC00');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"128,68,6\" href=\"javascript:freeze('153,204,0','99CC00')\" onmouseover=\"show('153,204,0','99CC00');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"128,82,6\" href=\"javascript:freeze('102,204,0','66CC00')\" onmouseover=\"show('102,204,0','66CC00');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"128,96,6\" href=\"javascript:freeze('51,204,0','33CC00')\" onmouseover=\"show('51,204,0','33CC00');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"128,110,6\" href=\"javascript:freeze('0,204,0','00CC00')\" onmouseover=\"show('0,204,0','00CC00');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"128,124,6\" href=\"javascript:freeze('0,255,51','00FF33')\" onmouseover=\"show('0,255,51','00FF33');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		httpResponse.println( "<area shape=\"circle\" coords=\"141,47,6\" href=\"javascript:freeze('255,255,0','FFFF00')\" onmouseover=\"show('255,255,0','FFFF00');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"141,61,6\" href=\"javascript:freeze('204,255,0','CCFF00')\" onmouseover=\"show('204,255,0','CCFF00');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"141,75,6\" href=\"javascript:freeze('153,255,0','99FF00')\" onmouseover=\"show('153,255,0','99FF00');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"141,89,6\" href=\"javascript:freeze('102,255,0','66FF00')\" onmouseover=\"show('102,255,0','66FF00');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"141,103,6\" href=\"javascript:freeze('51,255,0','33FF00')\" onmouseover=\"show('51,255,0','33FF00');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"141,117,6\" href=\"javascript:freeze('0,255,0','00FF00')\" onmouseover=\"show('0,255,0','00FF00');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		// The second group continues the same grid at x=154, each column 13 pixels to the right of
		// the one before.
		httpResponse.println( "<!-- Second Cube -->" );
		httpResponse.println( "<area shape=\"circle\" coords=\"154,54,6\" href=\"javascript:freeze('255,255,51','FFFF33')\" onmouseover=\"show('255,255,51','FFFF33');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"154,68,6\" href=\"javascript:freeze('204,255,51','CCFF33')\" onmouseover=\"show('204,255,51','CCFF33');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"154,82,6\" href=\"javascript:freeze('153,255,51','99FF33')\" onmouseover=\"show('153,255,51','99FF33');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"154,96,6\" href=\"javascript:freeze('102,255,51','66FF33')\" onmouseover=\"show('102,255,51','66FF33');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"154,110,6\" href=\"javascript:freeze('51,255,51','33FF33')\" onmouseover=\"show('51,255,51','33FF33');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		httpResponse.println( "<area shape=\"circle\" coords=\"167,47,6\" href=\"javascript:freeze('255,204,51','FFCC33')\" onmouseover=\"show('255,204,51','FFCC33');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"167,61,6\" href=\"javascript:freeze('255,255,102','FFFF66')\" onmouseover=\"show('255,255,102','FFFF66');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"167,75,6\" href=\"javascript:freeze('204,255,102','CCFF66')\" onmouseover=\"show('204,255,102','CCFF66');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"167,89,6\" href=\"javascript:freeze('153,255,102','99FF66')\" onmouseover=\"show('153,255,102','99FF66');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"167,103,6\" href=\"javascript:freeze('102,255,102','66FF66')\" onmouseover=\"show('102,255,102','66FF66');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"167,117,6\" href=\"javascript:freeze('51,255,102','33FF66')\" onmouseover=\"show('51,255,102','33FF66');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		httpResponse.println( "<area shape=\"circle\" coords=\"180,40,6\" href=\"javascript:freeze('255,153,51','FF9933')\" onmouseover=\"show('255,153,51','FF9933');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"180,54,6\" href=\"javascript:freeze('255,204,102','FFCC66')\" onmouseover=\"show('255,204,102','FFCC66');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"180,68,6\" href=\"javascript:freeze('255,255,153','FFFF99')\" onmouseover=\"show('255,255,153','FFFF99');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"180,82,6\" href=\"javascript:freeze('204,255,153','CCFF99')\" onmouseover=\"show('204,255,153','CCFF99');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"180,96,6\" href=\"javascript:freeze('153,255,153','99FF99')\" onmouseover=\"show('153,255,153','99FF99');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"180,110,6\" href=\"javascript:freeze('102,255,153','66FF99')\" onmouseover=\"show('102,255,153','66FF99');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"180,124,6\" href=\"javascript:freeze('51,255,153','33FF99')\" onmouseover=\"show('51,255,153','33FF99');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		httpResponse.println( "<area shape=\"circle\" coords=\"193,33,6\" href=\"javascript:freeze('255,102,51','FF6633')\" onmouseover=\"show('255,102,51','FF6633');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"193,47,6\" href=\"javascript:freeze('255,153,102','FF9966')\" onmouseover=\"show('255,153,102','FF9966');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"193,61,6\" href=\"javascript:freeze('255,204,153','FFCC99')\" onmouseover=\"show('255,204,153','FFCC99');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"193,75,6\" href=\"javascript:freeze('255,255,204','FFFFCC')\" onmouseover=\"show('255,255,204','FFFFCC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"193,89,6\" href=\"javascript:freeze('204,255,204','CCFFCC')\" onmouseover=\"show('204,255,204','CCFFCC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"193,103,6\" href=\"javascript:freeze('153,255,204','99FFCC')\" onmouseover=\"show('153,255,204','99FFCC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"193,117,6\" href=\"javascript:freeze('102,255,204','66FFCC')\" onmouseover=\"show('102,255,204','66FFCC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"193,131,6\" href=\"javascript:freeze('51,255,204','33FFCC')\" onmouseover=\"show('51,255,204','33FFCC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		httpResponse.println( "<area shape=\"circle\" coords=\"206,26,6\" href=\"javascript:freeze('255,51,51','FF3333')\" onmouseover=\"show('255,51,51','FF3333');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"206,40,6\" href=\"javascript:freeze('255,102,102','FF6666')\" onmouseover=\"show('255,102,102','FF6666');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"206,54,6\" href=\"javascript:freeze('255,153,153','FF9999')\" onmouseover=\"show('255,153,153','FF9999');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"206,68,6\" href=\"javascript:freeze('255,204,204','FFCCCC')\" onmouseover=\"show('255,204,204','FFCCCC');self.status='Click to freeze';return true\">" );
		// White, FFFFFF, is here. Choosing it gives the same value that the server uses when color
		// input is invalid.
		httpResponse.println( "<area shape=\"circle\" coords=\"206,82,6\" href=\"javascript:freeze('255,255,255','FFFFFF')\" onmouseover=\"show('255,255,255','FFFFFF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"206,96,6\" href=\"javascript:freeze('204,255,255','CCFFFF')\" onmouseover=\"show('204,255,255','CCFFFF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"206,110,6\" href=\"javascript:freeze('153,255,255','99FFFF')\" onmouseover=\"show('153,255,255','99FFFF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"206,124,6\" href=\"javascript:freeze('102,255,255','66FFFF')\" onmouseover=\"show('102,255,255','66FFFF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"206,138,6\" href=\"javascript:freeze('51,255,255','33FFFF')\" onmouseover=\"show('51,255,255','33FFFF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		httpResponse.println( "<area shape=\"circle\" coords=\"219,33,6\" href=\"javascript:freeze('255,51,102','FF3366')\" onmouseover=\"show('255,51,102','FF3366');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"219,47,6\" href=\"javascript:freeze('255,102,153','FF6699')\" onmouseover=\"show('255,102,153','FF6699');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"219,61,6\" href=\"javascript:freeze('255,153,204','FF99CC')\" onmouseover=\"show('255,153,204','FF99CC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"219,75,6\" href=\"javascript:freeze('255,204,255','FFCCFF')\" onmouseover=\"show('255,204,255','FFCCFF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"219,89,6\" href=\"javascript:freeze('204,204,255','CCCCFF')\" onmouseover=\"show('204,204,255','CCCCFF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"219,103,6\" href=\"javascript:freeze('153,204,255','99CCFF')\" onmouseover=\"show('153,204,255','99CCFF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"219,117,6\" href=\"javascript:freeze('102,204,255','66CCFF')\" onmouseover=\"show('102,204,255','66CCFF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"219,131,6\" href=\"javascript:freeze('51,204,255','33CCFF')\" onmouseover=\"show('51,204,255','33CCFF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		httpResponse.println( "<area shape=\"circle\" coords=\"232,40,6\" href=\"javascript:freeze('255,51,153','FF3399')\" onmouseover=\"show('255,51,153','FF3399');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"232,54,6\" href=\"javascript:freeze('255,102,204','FF66CC')\" onmouseover=\"show('255,102,204','FF66CC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"232,68,6\" href=\"javascript:freeze('255,153,255','FF99FF')\" onmouseover=\"show('255,153,255','FF99FF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"232,82,6\" href=\"javascript:freeze('204,153,255','CC99FF')\" onmouseover=\"show('204,153,255','CC99FF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"232,96,6\" href=\"javascript:freeze('153,153,255','9999FF')\" onmouseover=\"show('153,153,255','9999FF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"232,110,6\" href=\"javascript:freeze('102,153,255','6699FF')\" onmouseover=\"show('102,153,255','6699FF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"232,124,6\" href=\"javascript:freeze('51,153,255','3399FF')\" onmouseover=\"show('51,153,255','3399FF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		httpResponse.println( "<area shape=\"circle\" coords=\"245,47,6\" href=\"javascript:freeze('255,51,204','FF33CC')\" onmouseover=\"show('255,51,204','FF33CC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"245,61,6\" href=\"javascript:freeze('255,102,255','FF66FF')\" onmouseover=\"show('255,102,255','FF66FF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"245,75,6\" href=\"javascript:freeze('204,102,255','CC66FF')\" onmouseover=\"show('204,102,255','CC66FF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"245,89,6\" href=\"javascript:freeze('153,102,255','9966FF')\" onmouseover=\"show('153,102,255','9966FF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"245,103,6\" href=\"javascript:freeze('102,102,255','6666FF')\" onmouseover=\"show('102,102,255','6666FF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"245,117,6\" href=\"javascript:freeze('51,102,255','3366FF')\" onmouseover=\"show('51,102,255','3366FF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		httpResponse.println( "<area shape=\"circle\" coords=\"258,54,6\" href=\"javascript:freeze('255,51,255','FF33FF')\" onmouseover=\"show('255,51,255','FF33FF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"258,68,6\" href=\"javascript:freeze('204,51,255','CC33FF')\" onmouseover=\"show('204,51,255','CC33FF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"258,82,6\" href=\"javascript:freeze('153,51,255','9933FF')\" onmouseover=\"show('153,51,255','9933FF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"258,96,6\" href=\"javascript:freeze('102,51,255','6633FF')\" onmouseover=\"show('102,51,255','6633FF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"258,110,6\" href=\"javascript:freeze('51,51,255','3333FF')\" onmouseover=\"show('51,51,255','3333FF');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		// The third group starts at x=271 and keeps the 14-pixel vertical step.
		httpResponse.println( "<!-- Third Cube -->" );
		httpResponse.println( "<area shape=\"circle\" coords=\"271,61,6\" href=\"javascript:freeze('204,51,204','CC33CC')\" onmouseover=\"show('204,51,204','CC33CC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"271,75,6\" href=\"javascript:freeze('153,51,204','9933CC')\" onmouseover=\"show('153,51,204','9933CC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"271,89,6\" href=\"javascript:freeze('102,51,204','6633CC')\" onmouseover=\"show('102,51,204','6633CC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"271,103,6\" href=\"javascript:freeze('51,51,204','3333CC')\" onmouseover=\"show('51,51,204','3333CC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		httpResponse.println( "<area shape=\"circle\" coords=\"284,54,6\" href=\"javascript:freeze('204,51,153','CC3399')\" onmouseover=\"show('204,51,153','CC3399');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"284,68,6\" href=\"javascript:freeze('153,51,153','993399')\" onmouseover=\"show('153,51,153','993399');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"284,82,6\" href=\"javascript:freeze('102,51,153','663399')\" onmouseover=\"show('102,51,153','663399');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"284,96,6\" href=\"javascript:freeze('51,51,153','333399')\" onmouseover=\"show('51,51,153','333399');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"284,110,6\" href=\"javascript:freeze('51,102,204','3366CC')\" onmouseover=\"show('51,102,204','3366CC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		httpResponse.println( "<area shape=\"circle\" coords=\"297,47,6\" href=\"javascript:freeze('204,51,102','CC3366')\" onmouseover=\"show('204,51,102','CC3366');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"297,61,6\" href=\"javascript:freeze('153,51,102','993366')\" onmouseover=\"show('153,51,102','993366');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"297,75,6\" href=\"javascript:freeze('102,51,102','663366')\" onmouseover=\"show('102,51,102','663366');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"297,89,6\" href=\"javascript:freeze('51,51,102','333366')\" onmouseover=\"show('51,51,102','333366');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"297,103,6\" href=\"javascript:freeze('51,102,153','336699')\" onmouseover=\"show('51,102,153','336699');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"297,117,6\" href=\"javascript:freeze('51,153,204','3399CC')\" onmouseover=\"show('51,153,204','3399CC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		httpResponse.println( "<area shape=\"circle\" coords=\"310,40,6\" href=\"javascript:freeze('204,51,51','CC3333')\" onmouseover=\"show('204,51,51','CC3333');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"310,54,6\" href=\"javascript:freeze('153,51,51','993333')\" onmouseover=\"show('153,51,51','993333');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"310,68,6\" href=\"javascript:freeze('102,51,51','663333')\" onmouseover=\"show('102,51,51','663333');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"310,82,6\" href=\"javascript:freeze('51,51,51','333333')\" onmouseover=\"show('51,51,51','333333');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"310,96,6\" href=\"javascript:freeze('51,102,102','336666')\" onmouseover=\"show('51,102,102','336666');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"310,110,6\" href=\"javascript:freeze('51,153,153','339999')\" onmouseover=\"show('51,153,153','339999');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"310,124,6\" href=\"javascript:freeze('51,204,204','33CCCC')\" onmouseover=\"show('51,204,204','33CCCC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		httpResponse.println( "<area shape=\"circle\" coords=\"323,47,6\" href=\"javascript:freeze('204,102,51','CC6633')\" onmouseover=\"show('204,102,51','CC6633');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"323,61,6\" href=\"javascript:freeze('153,102,51','996633')\" onmouseover=\"show('153,102,51','996633');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"323,75,6\" href=\"javascript:freeze('102,102,51','666633')\" onmouseover=\"show('102,102,51','666633');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"323,89,6\" href=\"javascript:freeze('51,102,51','336633')\" onmouseover=\"show('51,102,51','336633');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"323,103,6\" href=\"javascript:freeze('51,153,102','339966')\" onmouseover=\"show('51,153,102','339966');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"323,117,6\" href=\"javascript:freeze('51,204,153','33CC99')\" onmouseover=\"show('51,204,153','33CC99');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		httpResponse.println( "<area shape=\"circle\" coords=\"336,54,6\" href=\"javascript:freeze('204,153,51','CC9933')\" onmouseover=\"show('204,153,51','CC9933');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"336,68,6\" href=\"javascript:freeze('153,153,51','999933')\" onmouseover=\"show('153,153,51','999933');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"336,82,6\" href=\"javascript:freeze('102,153,51','669933')\" onmouseover=\"show('102,153,51','669933');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"336,96,6\" href=\"javascript:freeze('51,153,51','339933')\" onmouseover=\"show('51,153,51','339933');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"336,110,6\" href=\"javascript:freeze('51,204,102','33CC66')\" onmouseover=\"show('51,204,102','33CC66');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		httpResponse.println( "<area shape=\"circle\" coords=\"349,61,6\" href=\"javascript:freeze('204,204,51','CCCC33')\" onmouseover=\"show('204,204,51','CCCC33');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"349,75,6\" href=\"javascript:freeze('153,204,51','99CC33')\" onmouseover=\"show('153,204,51','99CC33');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"349,89,6\" href=\"javascript:freeze('102,204,51','66CC33')\" onmouseover=\"show('102,204,51','66CC33');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"349,103,6\" href=\"javascript:freeze('51,204,51','33CC33')\" onmouseover=\"show('51,204,51','33CC33');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		// The fourth group has shorter columns of three to five circles.
		httpResponse.println( "<!-- Fourth Cube -->" );
		httpResponse.println( "<area shape=\"circle\" coords=\"362,68,6\" href=\"javascript:freeze('204,204,102','CCCC66')\" onmouseover=\"show('204,204,102','CCCC66');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"362,82,6\" href=\"javascript:freeze('153,204,102','99CC66')\" onmouseover=\"show('153,204,102','99CC66');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"362,96,6\" href=\"javascript:freeze('102,204,102','66CC66')\" onmouseover=\"show('102,204,102','66CC66');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		httpResponse.println( "<area shape=\"circle\" coords=\"375,61,6\" href=\"javascript:freeze('204,153,102','CC9966')\" onmouseover=\"show('204,153,102','CC9966');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"375,75,6\" href=\"javascript:freeze('204,204,153','CCCC99')\" onmouseover=\"show('204,204,153','CCCC99');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"375,89,6\" href=\"javascript:freeze('153,204,153','99CC99')\" onmouseover=\"show('153,204,153','99CC99');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"375,103,6\" href=\"javascript:freeze('102,204,153','66CC99')\" onmouseover=\"show('102,204,153','66CC99');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		httpResponse.println( "<area shape=\"circle\" coords=\"388,54,6\" href=\"javascript:freeze('204,102,102','CC6666')\" onmouseover=\"show('204,102,102','CC6666');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"388,68,6\" href=\"javascript:freeze('204,153,153','CC9999')\" onmouseover=\"show('204,153,153','CC9999');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"388,82,6\" href=\"javascript:freeze('204,204,204','CCCCCC')\" onmouseover=\"show('204,204,204','CCCCCC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"388,96,6\" href=\"javascript:freeze('153,204,204','99CCCC')\" onmouseover=\"show('153,204,204','99CCCC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"388,110,6\" href=\"javascript:freeze('102,204,204','66CCCC')\" onmouseover=\"show('102,204,204','66CCCC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		httpResponse.println( "<area shape=\"circle\" coords=\"401,61,6\" href=\"javascript:freeze('204,102,153','CC6699')\" onmouseover=\"show('204,102,153','CC6699');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"401,75,6\" href=\"javascript:freeze('204,153,204','CC99CC')\" onmouseover=\"show('204,153,204','CC99CC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"401,89,6\" href=\"javascript:freeze('153,153,204','9999CC')\" onmouseover=\"show('153,153,204','9999CC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"401,103,6\" href=\"javascript:freeze('102,153,204','6699CC')\" onmouseover=\"show('102,153,204','6699CC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		httpResponse.println( "<area shape=\"circle\" coords=\"414,68,6\" href=\"javascript:freeze('204,102,204','CC66CC')\" onmouseover=\"show('204,102,204','CC66CC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"414,82,6\" href=\"javascript:freeze('153,102,204','9966CC')\" onmouseover=\"show('153,102,204','9966CC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"414,96,6\" href=\"javascript:freeze('102,102,204','6666CC')\" onmouseover=\"show('102,102,204','6666CC');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		// The fifth group is the smallest mixed block, with two or three circles per column.
		httpResponse.println( "<!-- Fifth Cube -->" );
		httpResponse.println( "<area shape=\"circle\" coords=\"427,75,6\" href=\"javascript:freeze('153,102,153','996699')\" onmouseover=\"show('153,102,153','996699');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"427,89,6\" href=\"javascript:freeze('102,102,153','666699')\" onmouseover=\"show('102,102,153','666699');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		httpResponse.println( "<area shape=\"circle\" coords=\"440,68,6\" href=\"javascript:freeze('153,102,102','996666')\" onmouseover=\"show('153,102,102','996666');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"440,82,6\" href=\"javascript:freeze('153,153,153','999999')\" onmouseover=\"show('153,153,153','999999');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"440,96,6\" href=\"javascript:freeze('102,153,153','669999')\" onmouseover=\"show('102,153,153','669999');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		httpResponse.println( "<area shape=\"circle\" coords=\"453,75,6\" href=\"javascript:freeze('153,153,102','999966')\" onmouseover=\"show('153,153,102','999966');self.status='Click to freeze';return true\">" );
		httpResponse.println( "<area shape=\"circle\" coords=\"453,89,6\" href=\"javascript:freeze('102,153,102','669966')\" onmouseover=\"show('102,153,102','669966');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		// The sixth group holds a single grey circle, 666666, at the right edge of the grid.
		httpResponse.println( "<!-- Sixth Cube -->" );
		httpResponse.println( "<area shape=\"circle\" coords=\"466,82,6\" href=\"javascript:freeze('102,102,102','666666')\" onmouseover=\"show('102,102,102','666666');self.status='Click to freeze';return true\">" );
		httpResponse.println( "" );
		// The default area covers everything between circles. It calls freeze with empty strings,
		// which empties the field and sets the background to "#". Submitting an empty field then
		// gives white on the server, because its length is not 6.
		httpResponse.println( "<area shape=\"default\" href=\"javascript:freeze('','')\" onmouseover=\"show('','');self.status='';return true\">" );
		httpResponse.println( "</map>" );
		// usemap ties the image to the map by the name paletteMap, so renaming one means renaming
		// the other. The 480 by 164 size is the space in which all area coordinates are given.
		httpResponse.println( "<img src=\"/syteto/webadmininterface/htdocs/colorMap.gif\" width=480 height=164 usemap=\"#paletteMap\" border=0 title=\"Select Background Color\">" );
	}
}
