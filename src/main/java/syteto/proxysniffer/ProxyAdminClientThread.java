package syteto.proxysniffer;

import syteto.utils.DNSCache;
import syteto.utils.DNSTranslationTable;
import syteto.utils.LoadtestExternalResources;
import syteto.utils.PKCS11Config;
import syteto.utils.ScreenshotImage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Vector;

import org.apache.logging.log4j.Level;

/**
 * Processes a single admin command of the {@link ProxySniffer} received from a
 * remote admin client over the given client socket.
 */
class ProxyAdminClientThread extends Thread {
    private ProxyAdminThread serverMainThread  = null;
    private Socket           clientSocket      = null;


    public ProxyAdminClientThread (ProxyAdminThread serverMainThread, Socket clientSocket) {
        this.serverMainThread = serverMainThread;
        this.clientSocket     = clientSocket;
    }


    @Override
    public void run () {
        DataInputStream  clientIn  = null;
        DataOutputStream clientOut = null;
        int              execCommand;
            try {
                clientIn        = new DataInputStream(new BufferedInputStream(clientSocket.getInputStream()));
                clientOut = new DataOutputStream(new BufferedOutputStream(clientSocket.getOutputStream()));

                execCommand = clientIn.readInt();

                switch (execCommand) {

                    // Command 0 tests the connection to this ProxySniffer admin interface.
                    // Data in:
                    // - No data transmissions.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 0:
                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 1 calls the startRecord() function in the currently used ProxySniffer
                    // instance to start a new recording of the traffic.
                    // Data in:
                    // - No data transmissions.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 1:
                        ProxySniffer.startRecord();
                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 2 calls the stopRecord() function in the currently used ProxySniffer
                    // instance to stop a currently running recording of the traffic.
                    // Data in:
                    // - No data transmissions.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 2:
                        ProxySniffer.stopRecord();
                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 3 calls the clearRecord() function in the currently used ProxySniffer
                    // instance to clear the currently loaded recording and its data.
                    // Data in:
                    // - No data transmissions.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 3:
                        ProxySniffer.clearRecord();
                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 4 calls the deleteItem() function in the currently used ProxySniffer
                    // instance to delete a certain data record item in the currently loaded recording.
                    // Data in:
                    // - The int value transmitted in the data stream is the page number to delete
                    //   the data record item from.
                    // - The int value transmitted in the data stream is the position of the data
                    //   record item to delete from the given page number.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 4:
                        ProxySniffer.deleteItem (clientIn.readInt (), clientIn.readInt ());
                        clientOut.writeInt (1);
                        clientOut.flush ();
                        break;

                    // Command 5 calls the deleteItemById() function in the currently used ProxySniffer
                    // instance to delete the data record item with the given record item id from the
                    // currently loaded recording.
                    // Data in:
                    // - The long value transmitted in the data stream is the record item id to delete.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 5:
                        ProxySniffer.deleteItemById (clientIn.readLong (), true);
                        clientOut.writeInt (1);
                        clientOut.flush ();
                        break;

                    // Command 6 calls the deleteItemsById() function in the currently used ProxySniffer
                    // instance to delete the data record items with the given record item ids from the
                    // currently loaded recording.
                    // Data in:
                    // - This execution expects an ObjectTransfer conform array of primitive long to be
                    //   transmitted in the data stream. The data array contains the record item ids
                    //   to delete.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 6:
                        ProxySniffer.deleteItemsById (ObjectTransfer.readObjectLongArray(clientIn), true);
                        clientOut.writeInt (1);
                        clientOut.flush ();
                        break;

                    // Command 7 calls the deletePageById() function in the currently used ProxySniffer
                    // instance to delete the data record items of a complete page with the given
                    // own page URL data record item id.
                    // Data in:
                    // - The long value transmitted in the data stream is the own page URL data
                    //   record item id, to delete the page by.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 7:
                        ProxySniffer.deletePageById (clientIn.readLong (), true);
                        clientOut.writeInt (1);
                        clientOut.flush ();
                        break;

                    // Command 8 gets the current ProxyRecorderSettings instance of the ProxySniffer.
                    // Data out:
                    // - This execution returns the current ProxyRecorderSettings instance to the
                    //   client by returning the ObjectTransfer conform byte stream representation
                    //   of this ProxyRecorderSettings instance.
                    case 8:
                        ProxySniffer.getProxyRecorderSettings().writeObject(clientOut);
                        clientOut.flush();
                        break;

                    // Command 9 gives this ProxySniffer new ProxyRecorderSettings to be used.
                    // Data in:
                    // - This execution expects the new ProxyRecorderSettings to be transmitted
                    //   in its ObjectTransfer conform byte stream representation.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 9:
                        ProxyRecorderSettings prs = new ProxyRecorderSettings();
                        prs.readObject(clientIn);

                        ProxySniffer.setProxyRecorderSettings(prs);

                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 10 reinitializes the ProxySniffer socket pool and the tunnel
                    // socket pool.
                    // Data in:
                    // - No data transmissions.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 10:
                        ProxySniffer.makeNewSocketPool();
                        ProxySniffer.makeNewTunnelSocketPool();

                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 11 inserts a existing page break action trigger to be executed on
                    // the next request to be recorded.
                    // Data in:
                    // - The String value transmitted in the data stream linked to the next request to
                    //   be recorded, is the request method of the next request to be recorded.
                    //   This value must be set, e.g. "GET", "POST", ...
                    // - The long value transmitted in the data stream linked to the next request to
                    //   be recorded, is the URL group to be matched on the next request's URL to find
                    //   the action to handle.
                    //   Pass -1 to ignore.
                    // - The String value transmitted in the data stream linked to the next request
                    //   to be recorded, is the hex regex to be matched on the next request's URL to
                    //   find the action to handle. Pass null to ignore.
                    // - The int value transmitted in the data stream linked to the next request to be
                    //   recorded, is the Page Break Rule key to execute.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 11:
                        ProxySniffer.insertPageBreak (ObjectTransfer.readObjectString(clientIn), clientIn.readLong(), ObjectTransfer.readObjectString(clientIn), clientIn.readInt());
                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 12 modifies the parameters of a registered page break action trigger.
                    // Data in:
                    // - The int value transmitted in the data stream is the position in the current
                    //   page break rules table of the page break action trigger to be modified.
                    // - The String value transmitted in the data stream linked to the next request to
                    //   be recorded, is the request method of the next request to be recorded.
                    //   This value must be set, e.g. "GET", "POST", ...
                    // - The long value transmitted in the data stream linked to the next request to
                    //   be recorded, is the URL group to be matched on the next request's URL to find
                    //   the action to handle.
                    //   Pass -1 to ignore.
                    // - The String value transmitted in the data stream linked to the next request
                    //   to be recorded, is the hex regex to be matched on the next request's URL to
                    //   find the action to handle. Pass null to ignore.
                    // - The int value transmitted in the data stream linked to the next request to
                    //   be recorded, is the Page Break Rule key to execute.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 12:
                        ProxySniffer.modifyPageBreak (clientIn.readInt (), ObjectTransfer.readObjectString(clientIn), clientIn.readLong(), ObjectTransfer.readObjectString(clientIn), clientIn.readInt());
                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 13 inserts a page break action trigger to be executed, either on
                    // the next request to be recorded (optional) or instantly on the next
                    // clicked request inside an active ProxySniffer browser.
                    // Data in:
                    // - The int value transmitted in the data stream is the position of the page
                    //   break rule to insert the newly configured page break action trigger in.
                    // - The boolean flag value transmitted in the data stream decides whether the
                    //   page break action to be inserted is assigned to the next request to be
                    //   recorded, or to be instantly executed on the next clicked button of an
                    //   active ProxySniffer internal browser.
                    // - The String value transmitted in the data stream linked to the next request to
                    //   be recorded, is the request method of the next request to be recorded.
                    //   This value must be set, e.g. "GET", "POST", ...
                    // - The long value transmitted in the data stream linked to the next request to
                    //   be recorded, is the URL group to be matched on the next request's URL to find
                    //   the action to handle.
                    //   Pass -1 to ignore.
                    // - The String value transmitted in the data stream linked to the next request
                    //   to be recorded, is the hex regex to be matched on the next request's URL to
                    //   find the action to handle. Pass null to ignore.
                    // - The int value transmitted in the data stream linked to the next request to
                    //   be recorded, is the Page Break Rule key to execute.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 13:
                        ProxySniffer.addPageBreak (clientIn.readInt (), clientIn.readBoolean (), ObjectTransfer.readObjectString(clientIn), clientIn.readLong(), ObjectTransfer.readObjectString(clientIn), clientIn.readInt ());
                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 14 modifies the delay time of an existing page break rule at all
                    // positions the page break rule currently is assigned to.
                    // Data in:
                    // - The long value transmitted in the data stream is the new delay value in
                    //   milliseconds.
                    // - The String value transmitted in the data stream linked to the next request
                    //   to be recorded, is the hex regex to be matched on the next request's URL to
                    //   find the action to handle. Pass null to ignore.
                    // - The int value transmitted in the data stream linked to the next request to
                    //   be recorded, is the Page Break Rule key to execute.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 14:
                        ProxySniffer.modifyPageBreakDelayAll (clientIn.readLong(), ObjectTransfer.readObjectString(clientIn), clientIn.readInt());
                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 15 sets the pageBreakRulesCollapsedTable flag with the given flag
                    // value for the given page break rules table row.
                    // Data in:
                    // - The int value transmitted in the data stream is the row index to set the
                    //   flag value for.
                    // - The boolean flag value transmitted in the data stream is the flag value
                    //   to set for the given row index.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 15:
                        ProxySniffer.setCollapsedPageBreak (clientIn.readInt(), clientIn.readBoolean());
                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 16 gets the pageBreakRulesCollapsedTable flag value for the given
                    // page break rules table row.
                    // Data in:
                    // - The int value transmitted in the data stream is the row index to get the
                    //   flag value for.
                    // Data out:
                    // - This execution returns the boolean flag to the remote caller.
                    case 16:
                        clientOut.writeBoolean(ProxySniffer.isCollapsedPageBreak(clientIn.readInt()));
                        clientOut.flush();
                        break;

                    // Command 17 updates (replaces) the currently used PageBreakActionHandler instance
                    // with the transmitted new PageBreakActionHandler instance at the given row
                    // of the used page break rules table.
                    // Data in:
                    // - The int value transmitted in the data stream is the row index to set the
                    //   new PageBreakActionHandler for.
                    // - After the transmitted row index, the new PageBreakActionHandler instance is
                    //   transmitted in its ObjectTransfer conform byte stream representation.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 17:
                        int pbahIndex = clientIn.readInt ();
                        PageBreakActionHandler pbah = new PageBreakActionHandler ();
                        pbah.readObject (clientIn);

                        ProxySniffer.updatePageBreakActionHandler (pbahIndex, pbah);
                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;


                    // Command 18 updates the page break rules table at the given key with a new
                    // PageBreakAction instance to be executed.
                    // Data in:
                    // - The long value transmitted in the data stream is the key of the page break
                    //   action to update.
                    // - The int value transmitted in the data stream is the action type of the
                    //   new page break action to process. Currently supported is only the
                    //   inner loop action type 1, followed by its PageBreakActionInnerLoop
                    //   instance in its ObjectTransfer conform byte stream representation.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 18:
                        long pbKey = clientIn.readLong ();
                        int  pbActionType = clientIn.readInt ();

                        switch (pbActionType) {
                            case 1:
                                PageBreakActionInnerLoop pbal = new PageBreakActionInnerLoop ();
                                pbal.readObject (clientIn);
                                ProxySniffer.updatePageBreakAction (pbKey, pbal);
                                break;
                        }

                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 19 removes all expired page break actions with non-existing target
                    // table rows from the internal page break action tables.
                    // Data in:
                    // - No data transmissions.
                    // Data out:
                    // - This execution returns the number of removed page break actions.
                    case 19:
                        clientOut.writeInt(ProxySniffer.cleanupPageBreakActionsInnerLoops() +
                                           ProxySniffer.cleanupPageBreakActionsVarUsersThinkTime());
                        clientOut.flush();
                        break;

                    // Command 20 gets the current record state of the current ProxySniffer instance.
                    // Data in:
                    // - No data transmissions.
                    // Data out:
                    // - Transmits the int value of the currently set record state
                    //   to the remote caller executing this command.
                    case 20:
                        clientOut.writeInt(ProxySniffer.getRecordState());
                        clientOut.flush();
                        break;

                    // Command 21 gets the current size of the current recorded or load ProxyDataRecord
                    // recording or replay vector.
                    // Data in:
                    // - No data transmissions.
                    // Data out:
                    // - This execution returns the integer value of the current record vector size
                    //   to the remote caller.
                    case 21:
                        clientOut.writeInt(ProxySniffer.getRecordVectorSize());
                        clientOut.flush();
                        break;

                    // Command 22 gets the currently loaded full recording vector as ObjectTransfer
                    // conform byte stream representation.
                    // Data in:
                    // - No data transmissions.
                    // Data out:
                    // - This execution returns the ProxyDataRecord record vector to the remote caller.
                    case 22:
                        int i;
                        Vector rv     = ProxySniffer.getRecordVector();
                        int    rvSize = rv.size();

                        clientOut.writeInt(rvSize);
                        for (i=0; i<rvSize; i++) {
                            ProxyDataRecord dr = (ProxyDataRecord) rv.elementAt(i);
                            dr.writeObject(clientOut);
                        }
                        clientOut.flush();
                        break;

                    // Command 23 gets only the data record item specified by the given position
                    // in the currently loaded full recording vector.
                    // Data in:
                    // - The int value transmitted in the data stream is position of the data record
                    //   item to fetch.
                    // Data out:
                    // - This execution returns the ProxyDataRecord data record item object to the
                    //   remote caller.
                    case 23:
                        int      dpos = clientIn.readInt ();
                        ProxyDataRecord dposRecord   = ProxySniffer.getRecordVector().elementAt(dpos);

                        dposRecord.writeObject(clientOut);
                        clientOut.flush();
                        break;

                    // Command 24 gets the current number of page breaks in the record vector, which
                    // can be used by the client to determine exactly, how many pages there are to
                    // be read.
                    // Data in:
                    // - No data transmissions.
                    // Data out:
                    // - Transmits the int value of the page breaks in the current recording to the
                    //   remote caller executing this command.
                    case 24:
                        clientOut.writeInt(ProxySniffer.getRecordPageBreakNumber());
                        clientOut.flush();
                        break;

                    // Command 25 retrieves a record from the recorded data buffer via its id.
                    // Data in:
                    // - The long value transmitted in the data stream is the data record to
                    //   retrieve.
                    // Data out:
                    // - The first boolean flag returned in the data stream, decides whether a
                    //   requested record was found in the recording or not. If TRUE, a record
                    //   was found and will be in the next transmitted stage. If the first boolean
                    //   flag is FALSE, then no record was found and the client can stop reading.
                    // - The next value transmitted is the ObjectTransfer conform byte stream
                    //   representation of the ProxyDataRecord instance, if one was found in the
                    //   recording.
                    case 25:
                        ProxyDataRecord recordedData = ProxySniffer.getDataRecord(clientIn.readLong());

                        clientOut.writeBoolean(recordedData != null);
                        if (recordedData != null) recordedData.writeObject(clientOut);
                        clientOut.flush();
                        break;

                    // Command 26 gets only all page URL data record items of the currently
                    // loaded full recording vector. The record data items are returned in
                    // the same relative order as in the original recording.
                    // Data in:
                    // - No data transmissions.
                    // Data out:
                    // - First transmits the number of pages.
                    // - Transmits the ObjectTransfer conform byte stream representation that
                    //   transmits each data record of the returned recording individually.
                    case 26:
                        int    vsize = 0;
                        Vector page  = ProxySniffer.getRecordVectorPages ();

                        vsize = page.size();
                        clientOut.writeInt(vsize);
                        // Transmit the selected page items to the client now.
                        for (i=0; i<vsize; i++) {
                            ProxyDataRecord dr = (ProxyDataRecord) page.elementAt(i);
                            dr.writeObject(clientOut);
                        }
                        clientOut.flush();
                        break;

                    // Command 27 deletes a given vector of page break numbers with all their
                    // data record items from the currently loaded full recording vector.
                    // Data in:
                    // - The first value transmitted in the data stream is the ObjectTransfer
                    //   compatible representation of the page break number vector to delete.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 27:
                        Vector pageDeleteVector = ObjectTransfer.readObjectIntegerVector(clientIn);

                        ProxySniffer.deletePages(pageDeleteVector);
                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 28 returns the selected page and its data record items from the
                    // currently loaded full recording vector.
                    // Data in:
                    // - The int value transmitted in the data stream is the page number to fetch.
                    // Data out:
                    // - Transmits the number of data record items of this page.
                    // - Transmits in total as many ProxyDataRecord instances in its ObjectTransfer
                    //   conform representation as reported by the value of the first returned int
                    //   value.
                    case 28:
                        int    ppage = clientIn.readInt ();
                        page  = ProxySniffer.getPage(ppage);
                        vsize = page.size();

                        clientOut.writeInt(vsize);
                        // Transmit the selected page items to the client now.
                        for (i=0; i<vsize; i++) {
                            ProxyDataRecord dr = (ProxyDataRecord) page.elementAt(i);
                            dr.writeObject(clientOut);
                        }
                        clientOut.flush();
                        break;

                    // Command 29 inserts the ProxyDataRecord elements transmitted via the transmitted
                    // data record vector into the current recording vector at the given position.
                    // Data in:
                    // - The int value transmitted in the data stream is the number of data record
                    //   items transmitted for insertion.
                    // - Of data in the data stream are as many ProxyDataRecord instances transmitted,
                    //   in their ObjectTransfer conform representation, as previously reported by the
                    //   integer value.
                    // - After the data record items, an int value is transmitted specifying the
                    //   insert position.
                    // - After the int value, a boolean flag value is transmitted, which is passed
                    //   to addPages() together with the insert position.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 29:
                        int      dlistsize = clientIn.readInt ();
                        Vector   dlist     = new Vector(dlistsize);
                        for (i=0; i<dlistsize; i++) {
                            ProxyDataRecord dr = new ProxyDataRecord();
                            dr.readObject(clientIn);

                            dlist.addElement(dr);
                        }

                        ProxySniffer.addPages (dlist, clientIn.readInt(), clientIn.readBoolean());
                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 30 moves the given vector (delete vector) of page numbers in the
                    // full recording vector to the given insert position.
                    // Data in:
                    // - The first value transmitted in the data stream is the ObjectTransfer
                    //   compatible representation of the page break number vector to move.
                    // - The int value transmitted in the data stream after the vector of pages to
                    //   move, is the position to move the pages to.
                    // - The boolean value transmitted in the data stream after the new move position
                    //   value is passed to movePages() as confirmation flag.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 30:
                        Vector movePageDeleteVector = ObjectTransfer.readObjectIntegerVector (clientIn);
                        int    movePageInsertPos    = clientIn.readInt ();
                        boolean insertConfirmed     = clientIn.readBoolean ();

                        ProxySniffer.movePages(movePageDeleteVector, movePageInsertPos, insertConfirmed);
                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 31 returns the current ProxyDataDumpSessionFilter session configuration
                    // used by this ProxySniffer instance.
                    // Data in:
                    // - No data transmissions.
                    // Data out:
                    // - The ProxyDataDumpSessionFilter session configuration object instance
                    //   transmitted in its ObjectTransfer conform representation.
                    case 31:
                        ProxyDataDumpSessionFilter pdf = ProxySniffer.getSessionFilter ();
                        pdf.writeObject(clientOut);
                        clientOut.flush();
                        break;

                    // Command 32 initializes this ProxySniffer instance with a new
                    // ProxyDataDumpSessionFilter session configuration to be used from now on.
                    // Data in:
                    // - An instance of type ProxyDataDumpSessionFilter in its ObjectTransfer
                    //   conform byte stream representation.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 32:
                        pdf = new ProxyDataDumpSessionFilter ();
                        pdf.readObject(clientIn);
                        ProxySniffer.setSessionFilter(pdf);
                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 33 adds a new request header field to be added to all following
                    // requests when editing a session.
                    // Data in:
                    // - The long value transmitted in the data stream linked to the request
                    //   to be edited is the data record item id of the own page URL of the
                    //   page holding the request to be edited. Pass -1 to change it in all
                    //   pages.
                    // - The String value transmitted in the data stream linked to the next
                    //   request to be recorded is the hex regex to be matched on the next
                    //   request's URL to find the requests to add the header field to.
                    //   Pass null to add it to all requests in the listed pages.
                    // - The name of the header field to be added.
                    // - The data of the header field to be added.
                    // Data out:
                    // - The data record ids of the modified requests are returned in their
                    //   ObjectTransfer conform byte stream representation.
                    case 33:
                        long[] dfrids = ProxySniffer.addRequestHeaderField (clientIn.readLong(),
                                                                     ObjectTransfer.readObjectString(clientIn),
                                                                     ObjectTransfer.readObjectString(clientIn),
                                                                     ObjectTransfer.readObjectString(clientIn));
                        ObjectTransfer.writeObjectLongArray(clientOut, dfrids);
                        clientOut.flush();
                        break;

                    // Command 34 modifies an existing request header field with a new value.
                    // Data in:
                    // - The long value transmitted in the data stream linked to the request
                    //   to be edited is the data record item id of the own page URL of the
                    //   page holding the request to be edited. Pass -1 to change it in all
                    //   pages.
                    // - The String value transmitted in the data stream linked to the next
                    //   request to be recorded is the hex regex to be matched on the next
                    //   request's URL to find the requests to modify the header field for.
                    //   Pass null to change it for all requests in the listed pages that
                    //   contain a matching header field.
                    // - The name of the header field to be modified.
                    // - The data of the header field to be set.
                    // Data out:
                    // - The data record ids of the modified requests are returned in their
                    //   ObjectTransfer conform byte stream representation.
                    case 34:
                        dfrids = ProxySniffer.modifyRequestHeaderFieldValue (clientIn.readLong(),
                                                                             ObjectTransfer.readObjectString(clientIn),
                                                                             ObjectTransfer.readObjectString(clientIn),
                                                                             ObjectTransfer.readObjectString(clientIn));

                        ObjectTransfer.writeObjectLongArray(clientOut, dfrids);
                        clientOut.flush();
                        break;

                    // Command 35 deletes a request header field value from all set requests.
                    // Data in:
                    // - The long value transmitted in the data stream linked to the request
                    //   to be edited is the data record item id of the own page URL of the
                    //   page holding the request to be edited. Pass -1 to change it in all
                    //   pages.
                    // - The String value transmitted in the data stream linked to the next
                    //   request to be recorded is the hex regex to be matched on the next
                    //   request's URL to find the requests to delete the header field for.
                    //   Pass null to delete it for all requests in the listed pages that
                    //   contain a matching header field.
                    // - The name of the header field to be deleted.
                    // Data out:
                    // - The data record ids of the modified requests are returned in their
                    //   ObjectTransfer conform byte stream representation.
                    case 35:
                        dfrids = ProxySniffer.deleteRequestHeaderField (clientIn.readLong(),
                                                                        ObjectTransfer.readObjectString(clientIn),
                                                                        ObjectTransfer.readObjectString(clientIn));
                        ObjectTransfer.writeObjectLongArray(clientOut, dfrids);
                        clientOut.flush();
                        break;

                    // Command 36 replaces the content of a request's POST data.
                    // Data in:
                    // - The long value transmitted in the data stream linked to the request
                    //   to be edited is the data record item id of the request to set the
                    //   content for.
                    // - The byte array linked to the next data stream is the byte array
                    //   containing the new request content
                    // Data out:
                    // - A boolean value is returned identifying success or failure of the
                    //   request POST data replacement operation.
                    case 36:
                        boolean fo = ProxySniffer.replaceRequestContent (clientIn.readLong(),
                                                                 ObjectTransfer.readObjectByteArray(clientIn));

                        clientOut.writeBoolean(fo);
                        clientOut.flush();
                        break;

                    // Command 37 sets the special options data record item in all data
                    // items where it existed before.
                    // Data in:
                    // - The long value transmitted in the data stream linked to the request
                    //   to be edited is the data record item id of the page URL data
                    //   record item to set the special options data record item for.
                    // - The boolean value linked to the next data stream is passed as the
                    //   special options flag.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 37:
                        ProxySniffer.setDataRecordSpecialOptions (clientIn.readLong(), clientIn.readBoolean());
                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 38 activates the parallel thread execution for a request.
                    // Data in:
                    // - Two boolean values, a long value, an int value and a String value,
                    //   passed in this order to setRequestExecuteAsParallelThread().
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 38:
                        boolean dfb = clientIn.readBoolean ();
                        boolean dfb2 = clientIn.readBoolean ();
                        long dfl = clientIn.readLong ();
                        int dfi = clientIn.readInt ();
                        String dfs = ObjectTransfer.readObjectString(clientIn);
                        ProxySniffer.setRequestExecuteAsParallelThread (dfb, dfb2, dfl, dfi,
                                                                        dfs);
                        clientOut.writeInt (1);
                        clientOut.flush ();
                        break;

                    // Command 39 gets the position of the last data record item of the page
                    // which contains the given record vector position, i.e. the position right
                    // before the next page URL data record item (data type 2). If no further
                    // page follows, the last position of the record vector is returned.
                    // Data in:
                    // - The int value transmitted in the data stream is the record vector position
                    //   to start the search at.
                    // Data out:
                    // - The int value of the found record position, or -1 if the record vector
                    //   is empty or the given position is beyond its end.
                    case 39:
                        int    pageBasePosI       = clientIn.readInt ();
                        int numDataRecords        = ProxySniffer.getRecordVector().size();
                        int    returnValue        = -1;
                        if ((numDataRecords == 0) || (pageBasePosI > numDataRecords - 1)) {
                            clientOut.writeInt(-1);
                            clientOut.flush();
                            break;
                        }
                        if (pageBasePosI != ProxySniffer.getRecordVector().size()-1) {
                            // Have the standard case, pages follow after the given page position.
                            for (i=pageBasePosI; i<numDataRecords-1; i++) {
                                if (ProxySniffer.getRecordVector().elementAt(i+1).getDataType() == ProxyDataRecord.DATA_TYPE_PAGE_BREAK) {
                                    returnValue = i;
                                    break;
                                }
                            }
                        }
                        else {
                            // The last record. Return its position as result instead.
                            returnValue = pageBasePosI;
                        }
                        if (returnValue == -1) {
                            // If nothing found, return the end of the record vector.
                            returnValue = numDataRecords-1;
                        }
                        clientOut.writeInt(returnValue);
                        clientOut.flush();
                        break;

                    // Command 40 replaces the current vector of data record items with the
                    // transmitted vector of data record items.
                    // Data in:
                    // - The first int value transmitted in the data stream is the size of the
                    //   data record vector.
                    // - Data record items in their ObjectTransfer conform byte stream
                    //   representation.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 40:
                        int cdupListSize = clientIn.readInt ();
                        Vector cdupList     = new Vector (cdupListSize);
                        for (i=0; i<cdupListSize; i++) {
                            ProxyDataRecord cdupData = new ProxyDataRecord ();
                            cdupData.readObject(clientIn);
                            cdupList.addElement(cdupData);
                        }
                        ProxySniffer.setRecordVector(cdupList);
                        clientOut.writeInt (1);
                        clientOut.flush();
                        break;

                    // Command 41 sets the HttpContentTest instance at the HTTP request with
                    // the given data record item id.
                    // Data in:
                    // - The long value transmitted in the data stream is the data record
                    //   item id of the HTTP request to attach this test to.
                    // - The HttpContentTest instance, transmitted in its ObjectTransfer
                    //   conform byte stream representation.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 41:
                        long     snippetId = clientIn.readLong();
                        HttpContentTest ht = new HttpContentTest();
                        ht.readObject(clientIn);

                        ProxySniffer.setHttpContentTest(snippetId, ht);

                        clientOut.writeInt(1);
                        clientOut.flush();

                        break;

                    // Command 42 gets the HttpContentTest instance attached to the HTTP request
                    // with the given data record item id.
                    // Data in:
                    // - The long value transmitted in the data stream is the data record
                    //   item id of the HTTP request to check for attached test.
                    // Data out:
                    // - The first boolean flag returned in the data stream decides whether a
                    //   HttpContentTest instance was found. If TRUE, the test follows in the
                    //   next transmitted stage. If FALSE, no test was defined for this HTTP
                    //   request data record item.
                    // - The next value transmitted is the ObjectTransfer conform byte stream
                    //   representation of the HttpContentTest instance, if one was found.
                    case 42:
                        HttpContentTest httpTest = ProxySniffer.getHttpContentTest(clientIn.readLong());
                        clientOut.writeBoolean(httpTest != null);
                        if (httpTest != null) httpTest.writeObject(clientOut);
                        clientOut.flush();

                        break;

                    // Command 43 resets the HTTP response test of the HTTP request with the
                    // given data record item id.
                    // Data in:
                    // - The long value transmitted in the data stream is the data record
                    //   item id of the HTTP request to reset the test for.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 43:
                        ProxySniffer.resetSingleHttpResponseTest (clientIn.readLong());
                        clientOut.writeInt(1);
                        clientOut.flush();

                        break;

                    // Command 44 resets multiple HTTP response tests.
                    // Data in:
                    // - An int value passed as first parameter to resetAllHttpResponseTests().
                    // - The String value transmitted in the data stream is the MIME type to be
                    //   matched on the response content types, "[--- any ---]" for all.
                    // Data out:
                    // - The first int value returned to the client is the size of the
                    //   HashMap value returned by this execution.
                    // - For each entry in the HashMap returned by this execution, the
                    //   Long key of the request item is returned followed by the
                    //   modified HttpContentTest instance of this request item in its
                    //   ObjectTransfer conform representation.
                    case 44:
                        int      httpStatus   = clientIn.readInt ();
                        long     rsId         = -1;
                        String   mimeType     = ObjectTransfer.readObjectString(clientIn);

                        HashMap hashMapReturnValue = ProxySniffer.resetAllHttpResponseTests(httpStatus, mimeType);

                        clientOut.writeInt (hashMapReturnValue.size());
                        for (Object key : hashMapReturnValue.keySet()) {
                            rsId = ((Long) key).longValue();
                            clientOut.writeLong(rsId);
                            httpTest = (HttpContentTest) hashMapReturnValue.get(key);
                            httpTest.writeObject(clientOut);
                        }
                        clientOut.flush();
                        break;

                    // Command 45 updates multiple HTTP response tests depending on the given
                    // update mode.
                    // Data in:
                    // - The int value of the HTTP status code to be matched, -1 for all.
                    // - The String value transmitted in the data stream is the MIME type to be
                    //   matched on the response content types, "[--- any ---]" for all.
                    // - The HttpContentTest instance, transmitted in its ObjectTransfer
                    //   conform byte stream representation.
                    // - Six boolean option flags controlling the update.
                    // Data out:
                    // - The first int value returned to the client is the size of the
                    //   HashMap value returned by this execution.
                    // - For each entry in the HashMap returned by this execution, the
                    //   Long key of the request item is returned followed by the
                    //   modified HttpContentTest instance of this request item in its
                    //   ObjectTransfer conform representation.
                    case 45:
                        int      httpStatus2          = clientIn.readInt ();
                        String   mimeType2            = ObjectTransfer.readObjectString(clientIn);
                        HttpContentTest updateTestValue      = new HttpContentTest();
                        updateTestValue.readObject(clientIn);
                        boolean updateTestFlag1 = clientIn.readBoolean();
                        boolean updateTestFlag2 = clientIn.readBoolean();
                        boolean updateTestFlag3 = clientIn.readBoolean();
                        boolean updateTestFlag4 = clientIn.readBoolean();
                        boolean updateTestFlag5 = clientIn.readBoolean();
                        boolean updateTestFlag6 = clientIn.readBoolean();

                        hashMapReturnValue = ProxySniffer.updateMultipleHttpResponseTests(httpStatus2,
                                                                                          mimeType2,
                                                                                          updateTestValue,
                                                                                          updateTestFlag1,
                                                                                          updateTestFlag2,
                                                                                          updateTestFlag3,
                                                                                          updateTestFlag4,
                                                                                          updateTestFlag5,
                                                                                          updateTestFlag6);

                        clientOut.writeInt (hashMapReturnValue.size());
                        for (Object key : hashMapReturnValue.keySet()) {
                            rsId = ((Long) key).longValue();
                            clientOut.writeLong(rsId);
                            httpTest = (HttpContentTest) hashMapReturnValue.get(key);
                            httpTest.writeObject(clientOut);
                        }
                        clientOut.flush();
                        break;

                    // Command 46 replaces a test content string in all defined HTTP response
                    // tests.
                    // Data in:
                    // - Three String values, an int value and a String value, passed in this
                    //   order to replaceContentTestStringAllHttpResponseTests().
                    // Data out:
                    // - The first int value returned to the client is the size of the
                    //   HashMap value returned by this execution.
                    // - For each entry in the HashMap returned by this execution, the
                    //   Long key of the request item is returned followed by the
                    //   modified HttpContentTest instance of this request item in its
                    //   ObjectTransfer conform representation.
                    case 46:
                        String   oldString                = ObjectTransfer.readObjectString(clientIn);
                        String   oldString2               = ObjectTransfer.readObjectString(clientIn);
                        String   newString                = ObjectTransfer.readObjectString(clientIn);
                        int      newTestStringOp1         = clientIn.readInt ();
                        String   newString2               = ObjectTransfer.readObjectString(clientIn);

                        hashMapReturnValue = ProxySniffer.replaceContentTestStringAllHttpResponseTests(oldString,
                                                                                                       oldString2,
                                                                                                       newString,
                                                                                                       newTestStringOp1,
                                                                                                       newString2);

                        clientOut.writeInt (hashMapReturnValue.size());
                        for (Object key : hashMapReturnValue.keySet()) {
                            rsId = ((Long) key).longValue();
                            clientOut.writeLong(rsId);
                            httpTest = (HttpContentTest) hashMapReturnValue.get(key);
                            httpTest.writeObject(clientOut);
                        }
                        clientOut.flush();
                        break;

                    // Command 50 returns the currently stored PKCS12Container instance of
                    // this ProxySniffer instance in binary format to the remote client
                    // calling this command.
                    // Data in:
                    // - No data transmissions.
                    // Data out:
                    // - The method returns the byte stream of the currently stored
                    //   PKCS12Container instance of this ProxySniffer instance to
                    //   this ProxyAdminClient instance executing this command.
                    case 50:
                        ProxySniffer.getPkcs12container().writeObject(clientOut);
                        clientOut.flush();
                        break;

                    // Command 51 sets the new PKCS12Container instance of this ProxySniffer
                    // instance, as given by the calling ProxyAdminClient instance.
                    // Data in:
                    // - The byte stream containing the new PKCS12Container instance to
                    //   set for this ProxySniffer instance.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 51:
                        PKCS12Container pkcs12Container = new PKCS12Container();
                        pkcs12Container.readObject(clientIn);
                        ProxySniffer.setPkcs12container(pkcs12Container);

                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 52 sets the new NTLM authentication string combination for
                    // NTLM authentication for all HTTP requests.
                    // Data in:
                    // - The String value of the new NTLM authentication string combination
                    //   for NTLM authentication for all HTTP requests.
                    // Data out:
                    // - Not used, no data transfer.
                    case 52:
       					ProxySniffer.setNtlmAuthentication(ObjectTransfer.readObjectString(clientIn));
                        break;

                    // Command 53 gets the NTLM authentication string combination for
                    // NTLM authentication set for all HTTP requests.
                    // Data in:
                    // - Not used, no data transfer.
                    // Data out:
                    // - The String value of the NTLM authentication string combination
                    //   for NTLM authentication for all HTTP requests, currently set.
                    case 53:
       					ObjectTransfer.writeObjectString(clientOut, ProxySniffer.getNtlmAuthentication());
        				clientOut.flush();
        				break;

                    // Command 58 sets a new PKCS11Config instance of this ProxySniffer
                    // instance, as given by the calling ProxyAdminClient instance.
                    // Data in:
                    // - The byte stream containing the new PKCS11Config instance to
                    //   set for this ProxySniffer instance.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 58:
                        PKCS11Config pkcs11Config = new PKCS11Config();
                        pkcs11Config.readObject(clientIn);
                        ProxySniffer.setPKCS11Config(pkcs11Config);

                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 59 returns the currently stored PKCS11Config instance of
                    // this ProxySniffer instance in binary format to the remote client
                    // calling this command.
                    // Data in:
                    // - The boolean flag linked to the next data stream selects which
                    //   PKCS11Config instance is to be returned.
                    // Data out:
                    // - The method returns the byte stream of the selected
                    //   PKCS11Config instance of this ProxySniffer instance to
                    //   this ProxyAdminClient instance executing this command.
                    case 59:
                        boolean pkcs11IsServerConfig = clientIn.readBoolean();
       					ProxySniffer.getPKCS11Config(pkcs11IsServerConfig).writeObject(clientOut);
       					clientOut.flush();
                        break;

                    // Command 60 gets the ProxySnifferVarSourceHandler instance of this
                    // ProxySniffer instance.
                    // Data in:
                    // - No data transfer.
                    // Data out:
                    // - Writes the ProxySnifferVarSourceHandler instance in its byte stream
                    //   object representation to the remote caller.
                    case 60:
       					ProxySniffer.getVarSourceHandler().writeObject(clientOut);
       					clientOut.flush();
        				break;

                    // Command 61 sets the ProxySnifferVarSourceHandler instance with the newly
                    // transmitted ProxySnifferVarSourceHandler instance from the remote client.
                    // Data in:
                    // - ProxySnifferVarSourceHandler instance in its ObjectTransfer conform
                    //   byte stream representation.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 61:
                        ProxySnifferVarSourceHandler newVarSourceHandler = new ProxySnifferVarSourceHandler ();
                        newVarSourceHandler.readObject(clientIn);
                        ProxySniffer.setVarSourceHandler(newVarSourceHandler);

                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 62 gets the ProxySnifferVarHandler instance of this
                    // ProxySniffer instance.
                    // Data in:
                    // - No data transfer.
                    // Data out:
                    // - Writes the ProxySnifferVarHandler instance in its byte stream
                    //   object representation to the remote caller.
                    case 62:
       					ProxySniffer.getVarHandler().writeObject(clientOut);
       					clientOut.flush();
        				break;

                    // Command 63 sets the ProxySnifferVarHandler instance with the newly
                    // transmitted ProxySnifferVarHandler instance from the remote client.
                    // Data in:
                    // - ProxySnifferVarHandler instance in its ObjectTransfer conform
                    //   byte stream representation.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 63:
                        ProxySnifferVarHandler newVarHandler = new ProxySnifferVarHandler ();
                        newVarHandler.readObject(clientIn);
                        ProxySniffer.setVarHandler(newVarHandler);

                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 64 returns the currently stored LoadtestExternalResources
                    // instance of this ProxySniffer instance in binary format to the
                    // remote client calling this command.
                    // Data in:
                    // - No data transmissions.
                    // Data out:
                    // - The method returns the byte stream of the currently stored
                    //   LoadtestExternalResources instance of this ProxySniffer instance
                    //   to this ProxyAdminClient instance executing this command.
                    case 64:
                        ProxySniffer.getExternalResources().writeObject(clientOut);
                        clientOut.flush();
                        break;

                    // Command 65 sets the new LoadtestExternalResources instance of this
                    // ProxySniffer instance, as given by the calling ProxyAdminClient
                    // instance.
                    // Data in:
                    // - The byte stream containing the new LoadtestExternalResources
                    //   instance to set for this ProxySniffer instance.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 65:
                        LoadtestExternalResources loadtestExternalResources = new LoadtestExternalResources();
                        loadtestExternalResources.readObject(clientIn);
                        ProxySniffer.setExternalResources(loadtestExternalResources);

                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 66 gets the complete currently recorded recording in
                    // HAR format.
                    // Data in:
                    // - The boolean flag transmitted in the data stream is passed to
                    //   getSessionAsHAR().
                    // Data out:
                    // - The HAR data as ObjectTransfer conform byte array.
                    case 66:
       					ObjectTransfer.writeObjectByteArray(clientOut, ProxySniffer.getSessionAsHAR(clientIn.readBoolean()));
        				clientOut.flush();
       					break;

                    // Command 70 defines a new alternate record vector of the current
                    // main full record vector for this ProxySniffer instance.
                    // Data in:
                    // - The first value transmitted is an integer value specifying, which
                    //   alternate recording vector to set/redefine.
                    // - The second value is the size of the following as many
                    //   ProxyDataRecord elements.
                    // - After the size as many ProxyDataRecord elements in their
                    //   ObjectTransfer converted representation.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 70:
                        int    alternateDataSource = clientIn.readInt ();
                        int    alternateRecordCount = clientIn.readInt ();
                        Vector newAlternateRecordVector = new Vector (alternateRecordCount);
                        for (i=0; i<alternateRecordCount; i++) {
                            ProxyDataRecord alternateRecord = new ProxyDataRecord ();
                            alternateRecord.readObject(clientIn);
                            newAlternateRecordVector.addElement (alternateRecord);
                        }

 						ProxySniffer.setAlternateRecordVector (alternateDataSource, newAlternateRecordVector);

                        clientOut.writeInt (1);
                        clientOut.flush ();
                        break;

                    // Command 71 gets the alternate recording vector with the given ID.
                    // Data in:
                    // - The int transmitted in the data stream is the integer ID of the
                    //   alternate recording vector to get
                    // Data out:
                    // - First transmits the number of data record items.
                    // - Transmits each data record item in its ObjectTransfer conform
                    //   byte stream representation.
                    case 71:
       					Vector alternateRecordVector = ProxySniffer.getAlternateRecordVector (clientIn.readInt ());

       					rvSize = alternateRecordVector.size ();
       					clientOut.writeInt (rvSize);
       					for (i=0; i<rvSize; i++) {
       						ProxyDataRecord dr = (ProxyDataRecord) alternateRecordVector.elementAt (i);
       						dr.writeObject (clientOut);
       					}
       					clientOut.flush ();
        				break;

                    // Command 72 clears the alternate recording vector with the given ID.
                    // Data in:
                    // - The int transmitted in the data stream is the integer ID of the
                    //   alternate recording vector to clear
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 72:
 						ProxySniffer.clearAlternateRecordVector (clientIn.readInt ());
						clientOut.writeInt (1);
       					clientOut.flush ();
        				break;

                    // Command 73 copies the current main recording vector as alternate
                    // recording to the given ID.
                    // Data in:
                    // - The int transmitted in the data stream is the integer ID of the
                    //   alternate recording to copy into.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 73:
 						ProxySniffer.copyOrigRecordVectorToAlternate (clientIn.readInt ());
						clientOut.writeInt (1);
       					clientOut.flush ();
        				break;

                    // Command 74 copies an alternate recording vector into the main vector
                    // of this ProxySniffer instance.
                    // Data in:
                    // - The int transmitted in the data stream is the integer ID of the
                    //   alternate recording.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 74:
 						ProxySniffer.copyAlternateRecordVectorToOrig (clientIn.readInt ());
						clientOut.writeInt (1);
       					clientOut.flush ();
        				break;

                    // Command 75 copies an alternate recording vector into another alternate
                    // recording vector.
                    // Data in:
                    // - The int transmitted in the data stream is the integer ID of the
                    //   alternate recording to copy from.
                    // - The int transmitted in the data stream is the integer ID of the
                    //   alternate recording to copy into.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 75:
   						ProxySniffer.copyAlternateRecordVectorToAlternate (clientIn.readInt (), clientIn.readInt ());
						clientOut.writeInt (1);
       					clientOut.flush ();
        				break;

                    // Command 76 returns only all page URL data record items of the selected
                    // alternate record vector. The record data items are returned in
                    // the same relative order as in the original recording.
                    // Data in:
                    // - The int transmitted in the data stream is the integer ID of the
                    //   alternate recording to get pages from.
                    // Data out:
                    // - First transmits the number of pages.
                    // - Transmits the ObjectTransfer conform byte stream representation that
                    //   transmits each data record of the returned recording individually.
                    case 76:
    					page = ProxySniffer.getAlternateRecordVectorPages (clientIn.readInt ());

       					vsize = page.size ();
       					clientOut.writeInt (vsize);
       					// Transmit the selected page items to the client now.
       					for (i=0; i<vsize; i++) {
       						ProxyDataRecord dr = (ProxyDataRecord) page.elementAt (i);
       						dr.writeObject (clientOut);
       					}
       					clientOut.flush ();
        				break;

                    // Command 77 deletes a given vector of page break numbers with all their
                    // data record items from the selected alternate recording vector.
                    // Data in:
                    // - The int transmitted in the data stream is the integer ID of the
                    //   alternate recording to delete pages in.
                    // - A data field transmitted in the data stream is the ObjectTransfer
                    //   compatible representation of the page break number vector to delete.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 77:
                        int delA = clientIn.readInt ();
                        Vector pdv = ObjectTransfer.readObjectIntegerVector(clientIn);

 						ProxySniffer.deleteAlternatePages (delA, pdv);
						clientOut.writeInt (1);
       					clientOut.flush ();
        				break;

                    // Command 78 returns the selected page and its data record items from the
                    // selected alternate recording vector.
                    // Data in:
                    // - The int transmitted in the data stream is the integer ID of the
                    //   alternate recording to get pages from.
                    // - The int transmitted in the data stream is the page number to fetch.
                    // Data out:
                    // - Transmits the number of data record items of this page.
                    // - Transmits in total as many ProxyDataRecord instances in its ObjectTransfer
                    //   conform representation as reported by the value of the first returned int
                    //   value.
                    case 78:
                        int    altpg        = clientIn.readInt ();
                        int    altpageID    = clientIn.readInt ();

                        page  = ProxySniffer.getAlternatePage (altpg, altpageID);
                        vsize = page.size ();

                        clientOut.writeInt (vsize);
                        // Transmit the selected page items to the client now.
                        for (i=0; i<vsize; i++) {
                            ProxyDataRecord dr = (ProxyDataRecord) page.elementAt (i);
                            dr.writeObject (clientOut);
                        }
                        clientOut.flush ();
                        break;

                    // Command 79 inserts the ProxyDataRecord elements transmitted via the
                    // transmitted data record vector into the selected alternate recording
                    // at the given position.
                    // Data in:
                    // - The int transmitted in the data stream is the integer ID of the
                    //   alternate recording to insert into.
                    // - The int value transmitted in the data stream is the number of data record
                    //   items transmitted for insertion.
                    // - Of data in the data stream are as many ProxyDataRecord instances transmitted,
                    //   in their ObjectTransfer conform representation, as previously reported by the
                    //   integer value.
                    // - After the data record items, an int value is transmitted specifying the
                    //   insert position.
                    // - After the int value, a boolean flag value is transmitted, which is passed
                    //   to addAlternatePages() together with the insert position.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 79:
                        int    altrecI             = clientIn.readInt ();
                        int    dlistsize2          = clientIn.readInt ();
                        Vector dlist2              = new Vector (dlistsize2);
                        for (i=0; i<dlistsize2; i++) {
                            ProxyDataRecord dr2 = new ProxyDataRecord ();
                            dr2.readObject(clientIn);
                            dlist2.addElement (dr2);
                        }

  						ProxySniffer.addAlternatePages (altrecI, dlist2, clientIn.readInt(), clientIn.readBoolean());
						clientOut.writeInt (1);
        				clientOut.flush ();
        				break;

                    // Command 80 moves the given vector (delete vector) of page numbers in the
                    // selected alternate recording vector to the given insert position.
                    // Data in:
                    // - The int transmitted in the data stream is the integer ID of the
                    //   alternate recording to move pages in.
                    // - The next value transmitted in the data stream is the ObjectTransfer
                    //   compatible representation of the page break number vector to move.
                    // - The int value transmitted in the data stream after the vector of pages to
                    //   move, is the position to move the pages to.
                    // - The boolean value transmitted after the insert position is passed to
                    //   moveAlternatePages() as confirmation flag.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 80:
                        altpg                    = clientIn.readInt ();
                        Vector altMovePageDeleteVector = ObjectTransfer.readObjectIntegerVector (clientIn);
                        int    altMovePageInsertPos    = clientIn.readInt ();
                        insertConfirmed                = clientIn.readBoolean ();

 						ProxySniffer.moveAlternatePages (altpg, altMovePageDeleteVector, altMovePageInsertPos, insertConfirmed);
						clientOut.writeInt (1);
       					clientOut.flush ();
        				break;

                    // Command 81 gets the default Protobuf description file set for a data item.
                    // Data in:
                    // - The long value transmitted in the data stream identifies the data item.
                    // - The boolean flag value transmitted in the data stream is set to TRUE
                    //   if the response data is meant.
                    // Data out:
                    // - The String value of the default Protobuf description file.
                    case 81:
       					ObjectTransfer.writeObjectString(clientOut, ProxySniffer.getProtobufDefaultDesciptionFile(clientIn.readLong(), clientIn.readBoolean()));
       					clientOut.flush();
        				break;

                    // Command 82 sets the default Protobuf description file for a data item.
                    // Data in:
                    // - The long value transmitted in the data stream identifies the data item.
                    // - The boolean flag value transmitted in the data stream is set to TRUE
                    //   if the response data is meant.
                    // - The String value transmitted in the data stream is the Protobuf
                    //   description file to set.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 82:
						ProxySniffer.setProtobufDefaultDesciptionFile (clientIn.readLong(), clientIn.readBoolean(), ObjectTransfer.readObjectString(clientIn));
						clientOut.writeInt(1);
       					clientOut.flush();
        				break;

                    // Command 83 gets the default Protobuf message type name set for a data item.
                    // Data in:
                    // - The long value transmitted in the data stream identifies the data item.
                    // - The boolean flag value transmitted in the data stream is set to TRUE
                    //   if the response data is meant.
                    // Data out:
                    // - This execution returns the set message type name. May be NULL.
                    case 83:
       					ObjectTransfer.writeObjectString(clientOut, ProxySniffer.getProtobufDefaultMessageTypeName(clientIn.readLong(), clientIn.readBoolean()));
       					clientOut.flush();
        				break;

                    // Command 84 sets the default Protobuf message type name for a data item.
                    // Data in:
                    // - The long value transmitted in the data stream identifies the data item.
                    // - The boolean flag value transmitted in the data stream is set to TRUE
                    //   if the response data is meant. Otherwise a request is meant by this.
                    // - The String value transmitted in the data stream is the Protobuf
                    //   message type name to be set for this data item.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 84:
						ProxySniffer.setProtobufDefaultMessageTypeName (clientIn.readLong(), clientIn.readBoolean(), ObjectTransfer.readObjectString(clientIn));
						clientOut.writeInt(1);
       					clientOut.flush();
        				break;

                    // Command 85 gets the default Protobuf message structure (delimited or not)
                    // set for a data item.
                    // Data in:
                    // - The long value transmitted in the data stream identifies the data item.
                    // - The boolean flag value transmitted in the data stream is set to TRUE
                    //   if the response data is meant. Otherwise a request is meant by this.
                    // Data out:
                    // - The int value returned in the data stream is the structure type ID.
                    case 85:
       					clientOut.writeInt(ProxySniffer.getProtobuDefaultMessageStructureDelimited(clientIn.readLong(), clientIn.readBoolean()));
       					clientOut.flush();
        				break;

                    // Command 86 sets the default Protobuf message structure (delimited or not)
                    // for a data item.
                    // Data in:
                    // - The long value transmitted in the data stream identifies the data item.
                    // - The boolean flag value transmitted in the data stream is set to TRUE
                    //   if the response data is meant. Otherwise a request is meant by this.
                    // - The int value transmitted in the data stream is the structure type ID.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 86:
						ProxySniffer.setProtobuDefaultMessageStructureDelimited (clientIn.readLong(), clientIn.readBoolean(), clientIn.readInt());
						clientOut.writeInt(1);
       					clientOut.flush();
        				break;

                    // Command 87 deletes all default Protobuf settings of the complete recording.
                    // Data in:
                    // - No data in the data stream.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 87:
						ProxySniffer.clearAllProtobufDefaults();
						clientOut.writeInt(1);
       					clientOut.flush();
        				break;

                    // Command 88 deletes the default Protobuf settings of a single data item.
                    // Data in:
                    // - The long value transmitted in the data stream identifies the data item.
                    // - The boolean flag value transmitted in the data stream is set to TRUE
                    //   if the response data is meant. Otherwise a request is meant by this.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 88:
						ProxySniffer.clearProtobufDefaults (clientIn.readLong(), clientIn.readBoolean());
						clientOut.writeInt(1);
       					clientOut.flush();
        				break;

                    // Command 99 interrupts the admin server main thread.
                    // Data in:
                    // - No data transmissions.
                    // Data out:
                    // - No data transmissions.
                    case 99:
                        serverMainThread.interrupt();
                        break;

                    // Command 113 inserts a page break action trigger or updates it at the
                    // given rule key to be executed, either on the next request to be
                    // recorded (optional) or instantly on the next clicked request inside
                    // an active ProxySniffer browser.
                    // Data in:
                    // - The long value transmitted in the data stream is the page break rule
                    //   to insert the newly configured page break action trigger in.
                    // - The boolean flag value transmitted in the data stream decides whether the
                    //   page break action to be inserted is assigned to the next request to be
                    //   recorded, or to be instantly executed on the next clicked button of an
                    //   active ProxySniffer internal browser.
                    // - The String value transmitted in the data stream linked to the next request to
                    //   be recorded, is the request method of the next request to be recorded.
                    //   This value must be set, e.g. "GET", "POST", ...
                    // - The long value transmitted in the data stream linked to the next request to
                    //   be recorded, is the hashcode to be matched on the next
                    //   request's URL to find the action to handle.
                    //   Pass -1 to ignore.
                    // - The String value transmitted in the data stream linked to the next request
                    //   to be recorded, is the hex regex to be matched on the next request's URL to
                    //   find the action to handle. Pass null to ignore.
                    // - The int value transmitted in the data stream linked to the next request to
                    //   be recorded, is the Page Break Rule key to execute.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 113:
                        ProxySniffer.addPageBreakById (clientIn.readLong(), clientIn.readBoolean (), ObjectTransfer.readObjectString(clientIn), clientIn.readLong(), ObjectTransfer.readObjectString(clientIn), clientIn.readInt());
                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 115 sets the selectedPageBreakRulesTable entry for the
                    // sent rule number to the given value.
                    // Data in:
                    // - The int value transmitted in the data stream of this command
                    //   is the internal position of the given newly selected rule
                    //   number.
                    // - The boolean value transmitted in the data stream defines, whether
                    //   the given rule is to be added (TRUE value) or to be removed
                    //   (FALSE value) from the set of selected rules at all.
                    // Data out:
                    // - This method returns the integer value 1 in the data stream as ack
                    //   back to the remote client.
                    case 115:
                        ProxySniffer.setSelectedPageBreak (clientIn.readInt(), clientIn.readBoolean());
                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 116 gets the selectedPageBreakRulesTable entry for the
                    // requested rule position, whether it is set as selected or not.
                    // Data in:
                    // - The int value transmitted in the data stream is the rule position.
                    // Data out:
                    // - The selectedPageBreakRulesTable entry for the
                    //   requested rule number zero-based position.
                    case 116:
                        boolean outFlag = ProxySniffer.isSelectedPageBreak (clientIn.readInt());
                        clientOut.writeBoolean(outFlag);
                        clientOut.flush();
                        break;

                    // Command 119 removes all page break actions from the recorder.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 119:
                        ProxySniffer.deleteAllPageBreakActions();
                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 120 adds a BreakInnerLoopCondition.
                    // Data in:
                    // - The first long value transmitted in the data stream is the request ID.
                    // - The String value transmitted in the data stream is the inner loop
                    //   hostname.
                    // - After the string, the BreakInnerLoopCondition instance is transmitted
                    //   in its byte stream representation.
                    // Data out:
                    // - The long value returned by addBreakInnerLoopCondition().
                    case 120:
                        long   reqId                 = clientIn.readLong();
                        String innerLoopHost          = ObjectTransfer.readObjectString(clientIn);
                        BreakInnerLoopCondition bilc = new BreakInnerLoopCondition();
                        bilc.readObject(clientIn);

                        long resultCode = ProxySniffer.addBreakInnerLoopCondition(reqId, innerLoopHost, bilc);

                        clientOut.writeLong(resultCode);
                        clientOut.flush();

                        break;

                    // Command 121 deletes a BreakInnerLoopCondition.
                    // Data in:
                    // - The first long value transmitted in the data stream is the request ID.
                    // - The String value transmitted in the data stream is the inner loop
                    //   hostname.
                    // - After the string, a long value identifying the condition to delete
                    //   is transmitted.
                    // Data out:
                    // - A boolean value whether the condition was deleted.
                    case 121:
                        reqId = clientIn.readLong();
                        innerLoopHost = ObjectTransfer.readObjectString(clientIn);
                        long conditionId = clientIn.readLong();

                        boolean succeeded = ProxySniffer.deleteBreakInnerLoopCondition(reqId, innerLoopHost, conditionId);

                        clientOut.writeBoolean(succeeded);
                        clientOut.flush();

                        break;

                    // Command 200 sets a new ScreenshotImage instance at the given
                    // Data Record ID.
                    // Data in:
                    // - The long transmitted in the data stream is the Data Record ID to
                    //   set the new ScreenshotImage instance for.
                    // - A ObjectTransfer conform data block containing a ScreenshotImage
                    //   instance.
                    // Data out:
                    // - This method returns the integer value 1 in the data stream as ack
                    //   back to the remote client.
                    case 200:
                        long screenshotDRId = clientIn.readLong();
                        ScreenshotImage si = new ScreenshotImage();
                        si.readObject(clientIn);

                        ProxySniffer.setPageBreakScreenshot(screenshotDRId, si);

                        clientOut.writeInt(1);
                        clientOut.flush();

                        break;

                    // Command 201 sets a new ScreenshotImage instance at the given
                    // last Page Break Rule.
                    // Data in:
                    // - A ObjectTransfer conform data block containing a ScreenshotImage
                    //   instance.
                    // Data out:
                    // - This method returns the long value of the last set page break key.
                    case 201:
                        si = new ScreenshotImage();
                        si.readObject(clientIn);

                        long pbRuleKey = ProxySniffer.setLastPageBreakScreenshot(si);

                        clientOut.writeLong(pbRuleKey);
                        clientOut.flush();

                        break;

                    // Command 202 sets the new text at the given ScreenshotImage instance.
                    // Data in:
                    // - The long transmitted in the data stream is the Data Record ID to
                    //   set the new ScreenshotImage text for.
                    // - A ObjectTransfer conform data block containing a String value.
                    // Data out:
                    // - This method returns the integer value 1 in the data stream as ack
                    //   back to the remote client.
                    case 202:
                        screenshotDRId = clientIn.readLong();
                        String screenshotText = ObjectTransfer.readObjectString(clientIn);

                        ProxySniffer.setPageBreakScreenshotText(screenshotDRId, screenshotText);

                        clientOut.writeInt(1);
                        clientOut.flush();

                        break;

                    // Command 203 removes the ScreenshotImage instance from the given Data Record.
                    // Data in:
                    // - The long transmitted in the data stream is the Data Record ID to
                    //   remove the ScreenshotImage instance from.
                    // Data out:
                    // - This method returns the integer value 1 in the data stream as ack
                    //   back to the remote client.
                    case 203:
                        screenshotDRId = clientIn.readLong();

                        ProxySniffer.removePageBreakScreenshot(screenshotDRId);

                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 260 returns a String array containing the hosts of all
                    // currently recorded requests.
                    // Data in:
                    // - None.
                    // Data out:
                    // - This method returns the String array in its byte stream object
                    //   representation.
                    case 260:
                        ObjectTransfer.writeObjectStringArray(clientOut, ProxySniffer.getRecordVectorHosts());
                        clientOut.flush();
                        break;

                    // Command 261 returns a String array containing the short session dump.
                    // Data in:
                    // - None.
                    // Data out:
                    // - This method returns the String array in its byte stream object
                    //   representation.
                    case 261:
                        ObjectTransfer.writeObjectStringArray(clientOut, ProxySniffer.getShortSessionDump());
                        clientOut.flush();
                        break;

                    // Command 262 gets the number of URLs in the selected page (given by its own
                    // page URL data record id).
                    // Data in:
                    // - The long value transmitted in the data stream is the data record
                    //   item id associated to the own page URL of the HTTP page to get the
                    //   number of urls for.
                    // Data out:
                    // - The integer value of the number of HTTP requests in the selected
                    //   HTTP page is returned.
                    case 262:
                        clientOut.writeInt(ProxySniffer.getRecordVectorNumUrlsOfPage(clientIn.readLong()));
                        clientOut.flush();
                        break;

                    // Command 263 returns an int array containing the HTTP response status codes
                    // of all currently recorded requests.
                    // Data in:
                    // - None.
                    // Data out:
                    // - This method returns the int array in its byte stream object
                    //   representation.
                    case 263:
                        ObjectTransfer.writeObjectIntArray(clientOut, ProxySniffer.getRecordVectorHttpStatusCodes());
                        clientOut.flush();
                        break;

                    // Command 264 returns a String array containing the response MIME types
                    // of all currently recorded requests.
                    // Data in:
                    // - None.
                    // Data out:
                    // - This method returns the String array in its byte stream object
                    //   representation.
                    case 264:
                        ObjectTransfer.writeObjectStringArray(clientOut, ProxySniffer.getRecordVectorResponseMimeTypes());
                        clientOut.flush();
                        break;

                    // Command 310 gets the ProxySnifferTransactionHandler instance of this
                    // ProxySniffer instance.
                    // Data in:
                    // - No data transfer.
                    // Data out:
                    // - Writes the ProxySnifferTransactionHandler instance in its byte stream
                    //   object representation to the remote caller.
                    case 310:
       					ProxySniffer.getTransactionHandler().writeObject(clientOut);
       					clientOut.flush();
        				break;

                    // Command 311 sets the ProxySnifferTransactionHandler instance with the newly
                    // transmitted ProxySnifferTransactionHandler instance from the remote client.
                    // Data in:
                    // - ProxySnifferTransactionHandler instance in its ObjectTransfer conform
                    //   byte stream representation.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 311:
                        ProxySnifferTransactionHandler newTransactionHandler = new ProxySnifferTransactionHandler ();
                        newTransactionHandler.readObject(clientIn);
                        ProxySniffer.setTransactionHandler(newTransactionHandler);

                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 312 adds a new transaction to the currently loaded recording.
                    // Data in/out:
                    // - The String value pass in the data stream is the new transaction
                    //   name.
                    // - The long value transmitted in the data stream is the start data
                    //   record id of the newly to add transaction.
                    // - The long value transmitted in the data stream is the stop data
                    //   record id of the newly to add transaction.
                    // - Returned is the long value returned by addTransaction().
                    case 312:
                        long transHash = ProxySniffer.addTransaction(ObjectTransfer.readObjectString(clientIn), clientIn.readLong(), clientIn.readLong());

                        clientOut.writeLong(transHash);
                        clientOut.flush();
                        break;

                    // Command 313 removes the transaction with the given hash code and returns
                    // the integer value 1 as ack.
                    case 313:
                        long transactionId = clientIn.readLong();
                        ProxySniffer.removeTransaction(transactionId);

                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 331 adds a new response header field when editing a session.
                    // Data in:
                    // - The long value transmitted in the data stream linked to the request
                    //   to be edited is the data record item id of the own page URL of the
                    //   page holding the request to be edited. Pass -1 to change it in all
                    //   pages.
                    // - The String value transmitted in the data stream linked to the next
                    //   request to be recorded is the hex regex to be matched on the next
                    //   request's URL to find the requests to add the header field to.
                    //   Pass null to add it to all requests in the listed pages.
                    // - The name of the header field to be added.
                    // - The data of the header field to be added.
                    // Data out:
                    // - The data record ids of the modified requests are returned in their
                    //   ObjectTransfer conform byte stream representation.
                    case 331:
                        ObjectTransfer.writeObjectLongArray(clientOut, ProxySniffer.addResponseHeaderField(clientIn.readLong(),
                                                                     ObjectTransfer.readObjectString(clientIn),
                                                                     ObjectTransfer.readObjectString(clientIn),
                                                                     ObjectTransfer.readObjectString(clientIn)));
                        clientOut.flush();
                        break;

                    // Command 341 modifies an existing response header field with a new value.
                    // Data in:
                    // - The long value transmitted in the data stream linked to the request
                    //   to be edited is the data record item id of the own page URL of the
                    //   page holding the request to be edited. Pass -1 to change it in all
                    //   pages.
                    // - The String value transmitted in the data stream linked to the next
                    //   request to be recorded is the hex regex to be matched on the next
                    //   request's URL to find the requests to modify the header field for.
                    //   Pass null to change it for all requests in the listed pages that
                    //   contain a matching header field.
                    // - The name of the header field to be modified.
                    // - The data of the header field to be set.
                    // Data out:
                    // - The data record ids of the modified requests are returned in their
                    //   ObjectTransfer conform byte stream representation.
                    case 341:
                        ObjectTransfer.writeObjectLongArray(clientOut, ProxySniffer.modifyResponseHeaderFieldValue(clientIn.readLong(),
                                                                     ObjectTransfer.readObjectString(clientIn),
                                                                     ObjectTransfer.readObjectString(clientIn),
                                                                     ObjectTransfer.readObjectString(clientIn)));
                        clientOut.flush();
                        break;

                    // Command 351 deletes a response header field value from all set requests.
                    // Data in:
                    // - The long value transmitted in the data stream linked to the request
                    //   to be edited is the data record item id of the own page URL of the
                    //   page holding the request to be edited. Pass -1 to change it in all
                    //   pages.
                    // - The String value transmitted in the data stream linked to the next
                    //   request to be recorded is the hex regex to be matched on the next
                    //   request's URL to find the requests to delete the header field for.
                    //   Pass null to delete it for all requests in the listed pages that
                    //   contain a matching header field.
                    // - The name of the header field to be deleted.
                    // Data out:
                    // - The data record ids of the modified responses are returned in their
                    //   ObjectTransfer conform byte stream representation.
                    case 351:
                        ObjectTransfer.writeObjectLongArray(clientOut, ProxySniffer.deleteResponseHeaderField(clientIn.readLong(),
                                                                     ObjectTransfer.readObjectString(clientIn),
                                                                     ObjectTransfer.readObjectString(clientIn)));
                        clientOut.flush();
                        break;

                    // Command 361 replaces the content of a response body.
                    // Data in:
                    // - The long value transmitted in the data stream linked to the response
                    //   to be edited is the data record item id of the response to set the
                    //   content for.
                    // - The byte array linked to the next data stream is the byte array
                    //   containing the new response content.
                    // Data out:
                    // - A boolean value is returned identifying success or failure of the
                    //   response content replacement operation.
                    case 361:
                        fo = ProxySniffer.replaceResponseContent(clientIn.readLong(),
                                                               ObjectTransfer.readObjectByteArray(clientIn));

                        clientOut.writeBoolean(fo);
                        clientOut.flush();
                        break;

                    // Command 371 modifies matching HTTP requests in the session.
                    // Data in:
                    // - A long value, two String values, an int value, five String values,
                    //   an int value and a String value, passed in this order to
                    //   sessionEditModifyHttpRequests().
                    // Data out:
                    // - The int value returned by sessionEditModifyHttpRequests().
                    case 371:
                        int instanceCount = ProxySniffer.sessionEditModifyHttpRequests(clientIn.readLong(),
                                                                                       ObjectTransfer.readObjectString(clientIn),
                                                                                       ObjectTransfer.readObjectString(clientIn),
                                                                                       clientIn.readInt(),
                                                                                       ObjectTransfer.readObjectString(clientIn),
                                                                                       ObjectTransfer.readObjectString(clientIn),
                                                                                       ObjectTransfer.readObjectString(clientIn),
                                                                                       ObjectTransfer.readObjectString(clientIn),
                                                                                       ObjectTransfer.readObjectString(clientIn),
                                                                                       clientIn.readInt(),
                                                                                       ObjectTransfer.readObjectString(clientIn));

                        clientOut.writeInt(instanceCount);
                        clientOut.flush();
                        break;

                    // Command 381 checks whether all requests in the recording are executed
                    // serially.
                    // Data in:
                    // - No data to be transmitted.
                    // Data out:
                    // - The boolean value returned by checkAllRequestsExecuteSerial().
                    case 381:
                        boolean allRequestsSerialize = ProxySniffer.checkAllRequestsExecuteSerial();
                        clientOut.writeBoolean(allRequestsSerialize);
                        clientOut.flush();
                        break;

                    // Command 382 sets all requests in the recording to serial execution.
                    // Data in:
                    // - The boolean value transmitted in the data stream is passed to
                    //   setAllRequestsExecuteSerial().
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 382:
                        boolean protectFromAutoConfiguration = clientIn.readBoolean();
                        ProxySniffer.setAllRequestsExecuteSerial(protectFromAutoConfiguration);

                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 383 automatically configures the parallel thread execution of the
                    // requests in the recording.
                    // Data in:
                    // - No data in the data stream.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 383:
                        ProxySniffer.autoconfigureExecuteParallelThreads();

                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 384 gets the maximum number of parallel active threads a virtual
                    // user may run in a current record.
                    // Data in:
                    // - No data in the data stream.
                    // Data out:
                    // - This execution returns the int value of the max parallel threads
                    //   per user to the remote caller.
                    case 384:
                        int maxResult = ProxySniffer.getMaxParallelThreadsPerUser();

                        clientOut.writeInt(maxResult);
                        clientOut.flush();
                        break;

                    // Command 385 sets the maximum number of parallel active threads a virtual
                    // user may run in a current record.
                    // Data in:
                    // - The int value of the max parallel threads per user.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 385:
                        ProxySniffer.setMaxParallelThreadsPerUser(clientIn.readInt());

                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 401 tries to repair malformed multipart requests.
                    // Data in:
                    // - No data in the data stream.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 401:
                        ProxySniffer.repairMalformedMultipartRequests();

                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 402 appends the sent data record item to the current
                    // ProxySniffer recording.
                    // Data in:
                    // - The ProxyDataRecord instance to append to the recorder.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 402:
                        ProxyDataRecord rDatai = new ProxyDataRecord();
                        rDatai.readObject(clientIn);
                        ProxySniffer.appendProxyDataRecord(rDatai);

                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 498 sets the maximum acceptable response time.
                    // Data in:
                    // - The long value transmitted in the data stream is the data record
                    //   item id.
                    // - The long value transmitted in the data stream is the maximum
                    //   acceptable response time in ms.
                    // - A boolean flag value, an int value and a String value passed to
                    //   setMaxAcceptableResponseTime().
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 498:
                        dfl     = clientIn.readLong();
                        long response = clientIn.readLong();
                        boolean setAll = clientIn.readBoolean();
                        int httpStatus3 = clientIn.readInt();
                        String mimeType3                = ObjectTransfer.readObjectString(clientIn);

                        ProxySniffer.setMaxAcceptableResponseTime(dfl, response, setAll, httpStatus3, mimeType3);

                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 499 sets the maximum acceptable response time for a page.
                    // Data in:
                    // - The long value transmitted in the data stream is the data record
                    //   item id of the own page URL of the page.
                    // - The long value transmitted in the data stream is the maximum
                    //   acceptable response time in ms.
                    // - A boolean flag value passed to setMaxAcceptableResponseTimeForPage().
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 499:
                        dfl     = clientIn.readLong();
                        response = clientIn.readLong();
                        boolean setAllForPage = clientIn.readBoolean();

                        ProxySniffer.setMaxAcceptableResponseTimeForPage(dfl, response, setAllForPage);

                        clientOut.writeInt(1);
                        clientOut.flush();
                        break;

                    // Command 501 returns the currently stored DPClientCertContainer instance of
                    // this ProxySniffer instance in binary format to the remote client
                    // calling this command.
                    // Data in:
                    // - No data transmissions.
                    // Data out:
                    // - The method returns the byte stream of the currently stored
                    //   DPClientCertContainer instance of this ProxySniffer instance to
                    //   this ProxyAdminClient instance executing this command.
                    case 501:
   						ProxySniffer.getDPClientCertContainer().writeObject(clientOut);
   						clientOut.flush();
    					break;

                    // Command 502 sets the new DPClientCertContainer instance of this ProxySniffer
                    // instance, as given by the calling ProxyAdminClient instance.
                    // Data in:
                    // - The byte stream containing the new DPClientCertContainer instance to
                    //   set for this ProxySniffer instance.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 502:
                        DPClientCertContainer dpClientCertContainer = new DPClientCertContainer();
                        dpClientCertContainer.readObject(clientIn);
                        ProxySniffer.setDPClientCertContainer(dpClientCertContainer);

						clientOut.writeInt(1);
   						clientOut.flush();
    					break;

                    // Command 999 gets the ProxySniffer version.
                    // Data in:
                    // - No data transmissions.
                    // Data out:
                    // - The version information
                    case 999:
                        ObjectTransfer.writeObjectString(clientOut, "V5.4-I");
                        clientOut.flush();
                        break;

                    // Command 1000 sets the current timezone.
                    // Data in:
                    // - The String transmitted in the data stream is the timezone string
                    //   to use from now on.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 1000:
                        String newTimeZoneString = ObjectTransfer.readObjectString(clientIn);
                        ProxySnifferSettings.setTimeZone(newTimeZoneString);

                        clientOut.writeInt(1);
						clientOut.flush();
						break;

                    // Command 1001 returns the current working directory (system property
                    // "user.dir") of the ProxySniffer process.
                    // Data in:
                    // - No data transmissions.
                    // Data out:
                    // - The String value of the working directory.
                    case 1001:
                        ObjectTransfer.writeObjectString(clientOut, System.getProperty("user.dir"));
                        clientOut.flush();
						break;

                    // Command 1002 returns the CA root certificate file data.
                    // Data in:
                    // - No data transmissions.
                    // Data out:
                    // - Two byte arrays, each in its ObjectTransfer conform representation.
                    case 1002:
                        byte[][] certdata = ProxySniffer.getCaRootCertificateFileData();
                        ObjectTransfer.writeObjectByteArray(clientOut, certdata[0]);
                        ObjectTransfer.writeObjectByteArray(clientOut, certdata[1]);

                        clientOut.flush();
                        break;

                    // Command 1003 gets the file separator of the system the ProxySniffer
                    // is running on.
                    // Data in:
                    // - No data in the data stream.
                    // Data out:
                    // - The String containing the system specific file separator.
                    case 1003:
                        ObjectTransfer.writeObjectString(clientOut, File.separator);
                        clientOut.flush();
                        break;

                    // Command 1004 lists all currently generated certificate files.
                    // Data in:
                    // - No data pass in the data stream.
                    // Data out:
                    // - All currently saved certificate file paths.
                    case 1004:
                        String[] outList = ProxySniffer.listAllGeneratedWebServerCertificateFiles();
                        ObjectTransfer.writeObjectStringArray(clientOut, outList);
						clientOut.flush();
						break;

                    // Command 1005 deletes all currently generated certificate files.
                    // Data in:
                    // - No data pass in the data stream.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 1005:
                        ProxySniffer.deleteAllGeneratedWebServerCertificateFiles();

                        clientOut.writeInt(1);
						clientOut.flush();
						break;

                    // Command 1006 gets the ProxySniffer's blacklist data.
                    // Data in:
                    // - No inbound transmitted data is expected.
                    // Data out:
                    // - The ObjectTransfer conform byte stream representation of the
                    //   RecorderBlacklistConfig instance.
                    case 1006:
                        ProxySniffer.blacklistConfig.writeObject(clientOut);
						clientOut.flush();
						break;

                    // Command 1007 saves the new RecorderBlacklistConfig object that
                    // comes as data and applies to the ProxySniffer as the new blacklist.
                    // Data in:
                    // - The RecorderBlacklistConfig instance as byte stream
                    //   representation.
                    // Data out:
                    // - A int value as ack byte of the ProxySniffer after updating
                    //   the blacklist is transmitted.
                    case 1007:
                        RecorderBlacklistConfig receivedBlacklistConfig = new RecorderBlacklistConfig ();

                        receivedBlacklistConfig.readObject(clientIn);

                        ProxySniffer.blacklistConfig = receivedBlacklistConfig;
                        ProxySniffer.blacklistConfig.dumpConfig(null);

                        clientOut.writeInt(1);
						clientOut.flush();
						break;

                    // Command 1008 gets the ProxySniffer's whitelist data.
                    // Data in:
                    // - No inbound transmitted data is expected.
                    // Data out:
                    // - The RecorderWhitelistConfig instance as byte stream
                    //   representation.
                    case 1008:
                        ProxySniffer.whitelistConfig.writeObject(clientOut);
						clientOut.flush();
						break;

                    // Command 1009 saves the new RecorderWhitelistConfig object that
                    // comes as data and applies to the ProxySniffer as the new whitelist.
                    // Data in:
                    // - The RecorderWhitelistConfig instance as byte stream
                    //   representation.
                    // Data out:
                    // - A int value as ack byte of the ProxySniffer after updating
                    //   the whitelist is transmitted.
                    case 1009:
                        RecorderWhitelistConfig receivedWhitelistConfig = new RecorderWhitelistConfig ();

                        receivedWhitelistConfig.readObject(clientIn);

                        ProxySniffer.whitelistConfig = receivedWhitelistConfig;
                        ProxySniffer.whitelistConfig.dumpConfig(null);

                        clientOut.writeInt(1);
						clientOut.flush();
						break;

                    // Command 1010 gets the ProxySniffer's internal DNS cache object.
                    // Data in:
                    // - No inbound transmitted data is expected.
                    // Data out:
                    // - The first boolean value transmitted in the data stream identifies,
                    //   whether an internal DNS cache object instance is transmitted
                    //   at all or the DNS subsystem of the recorder is disabled
                    //   (boolean value FALSE).
                    // - The next value transmitted is the ObjectTransfer conform byte
                    //   stream representation of the DNSCache instance.
                    case 1010:
                        clientOut.writeBoolean(ProxySniffer.dnsCache != null);
                        if (ProxySniffer.dnsCache != null) ProxySniffer.dnsCache.writeObject(clientOut);
						clientOut.flush();
						break;

                    // Command 1011 replaces the dnsCache variable in the ProxySniffer instance
                    // with the new one, transmitted with the command, or purges it
                    // completely, as the boolean flag is FALSE.
                    // Data in:
                    // - The boolean value transmitted in the data stream decides
                    //   whether a new DNS cache object instance is to be used from
                    //   now on, or the DNS subsystem is to be disabled (boolean
                    //   value FALSE).
                    // - If the instance is used, the new DNSCache instance as
                    //   byte stream representation is transmitted in the data stream.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 1011:
                        if (clientIn.readBoolean()) {
                            DNSCache newDnsCache = new DNSCache ();
                            newDnsCache.readObject(clientIn);
                            ProxySniffer.dnsCache = newDnsCache;
                        }
                        else ProxySniffer.dnsCache = null;

                        clientOut.writeInt(1);
						clientOut.flush();
						break;

                    // Command 1012 cleans the currently used DNS cache.
                    // No data transmitted.
                    // Data out:
                    // - A boolean value, whether a DNS cache is in use.
                    case 1012:
                        if (ProxySniffer.dnsCache != null) ProxySniffer.dnsCache.clearCache();

                        clientOut.writeBoolean(ProxySniffer.dnsCache != null);
						clientOut.flush();
						break;

                    // Command 1013 gets the ProxySniffer's DNS translation table object from
                    // the DNS cache instance. If either the internal DNS cache object is null or
                    // the DNS translation table is null, only a negative boolean value is
                    // transmitted as data, identifying that there is no DNS translation table
                    // active at the moment.
                    // Data in:
                    // - No inbound transmitted data is expected.
                    // Data out:
                    // - The first boolean value transmitted in the data stream identifies,
                    //   whether an internal DNSTranslationTable object instance is transmitted
                    //   at all or the DNS translation table subsystem of the recorder is
                    //   disabled (boolean value FALSE).
                    // - The next value transmitted is the ObjectTransfer conform byte
                    //   stream representation of the DNSTranslationTable instance.
                    case 1013:
                        if (ProxySniffer.dnsCache == null) clientOut.writeBoolean(false);
                        else {
                            clientOut.writeBoolean(ProxySniffer.dnsCache.getDNSTranslationTable() != null);
                            if (ProxySniffer.dnsCache.getDNSTranslationTable() != null) ProxySniffer.dnsCache.getDNSTranslationTable().writeObject(clientOut);
                        }
						clientOut.flush();
						break;

                    // Command 1014 replaces the dnsTranslationTable variable in the current
                    // DNSCache instance with the new one, transmitted with the command, or
                    // purges it.
                    // Data in:
                    // - The first boolean value transmitted in the data stream decides
                    //   whether a new DNS translation table instance is to be used from
                    //   now on, or the DNS translation table subsystem is to be disabled
                    //   (boolean value FALSE).
                    // - If the instance is used, the new DNSTranslationTable instance as
                    //   byte stream representation is transmitted in the data stream.
                    // Data out:
                    // - A boolean value, FALSE if a new table was transmitted but no
                    //   DNSCache instance is in use, otherwise TRUE.
                    case 1014:
                        if (clientIn.readBoolean()) {
                            DNSTranslationTable newDnsTranslationTable = new DNSTranslationTable ();
                            newDnsTranslationTable.readObject(clientIn);
                            if (ProxySniffer.dnsCache != null) {
                                ProxySniffer.dnsCache.setDNSTranslationTable(newDnsTranslationTable);
                                clientOut.writeBoolean(true);
                            }
                            else clientOut.writeBoolean(false);
                        }
                        else {
                            if (ProxySniffer.dnsCache != null) ProxySniffer.dnsCache.setDNSTranslationTable(null);
                            clientOut.writeBoolean(true);
                        }
						clientOut.flush();
						break;

                    // Command 1021 returns a ProxyRecorderPluginOutlineInfo array containing
                    // the basic information of all plugins.
                    // Data in:
                    // - No data transferred to the server.
                    // Data out:
                    // - The int size of the plugin array.
                    // - The ObjectTransfer conform byte stream representation of each
                    //   ProxyRecorderPluginOutlineInfo instance.
                    case 1021:
                        ProxyRecorderPluginOutlineInfo[] outlineData = ProxyRecorderPluginHandler.getAllOutlineInfo();
                        clientOut.writeInt(outlineData.length);
                        for (ProxyRecorderPluginOutlineInfo data1021: outlineData) {
                            data1021.writeObject(clientOut);
                        }
						clientOut.flush();
						break;

                    // Command 1022 sets the status of a plugin.
                    // Data in:
                    // - The String transmitted in the data stream is the plugin name
                    //   of the plugin to set the status for.
                    // - The boolean transmitted in the data stream is the new plugin active 
                    //   status to be set for the given plugin.
                    // Data out:
                    // - The boolean value returned by setPluginActive().
                    case 1022:
                        String pluginName = ObjectTransfer.readObjectString(clientIn);
                        clientOut.writeBoolean(ProxyRecorderPluginHandler.setPluginActive(pluginName, clientIn.readBoolean()));
						clientOut.flush();
						break;

                    // Command 1023 scans for new plugin files.
                    // Data in:
                    // - No data transferred to the server.
                    // Data out:
                    // - This execution returns the integer value 1 as ack byte to the remote caller.
                    case 1023:
                        ProxyRecorderPluginHandler.scanForPlugins();

                        clientOut.writeInt(1);
						clientOut.flush();
						break;

                    // Command 1024 executes a manual call of a plugin.
                    // Data in:
                    // - The String transmitted in the data stream identifies the plugin.
                    // - The String array transmitted in the data stream is passed to the
                    //   plugin for processing.
                    // Data out:
                    // - The String value returned by executeManualCall().
                    case 1024:
        				ObjectTransfer.writeObjectString(clientOut, ProxyRecorderPluginHandler.executeManualCall(ObjectTransfer.readObjectString(clientIn), ObjectTransfer.readObjectStringArray(clientIn)));
        				clientOut.flush();
						break;

                    // Command 10006 gets the ProxySniffer's URL blacklist data.
                    // Data in:
                    // - No inbound transmitted data is expected.
                    // Data out:
                    // - The ObjectTransfer conform byte stream representation of the
                    //   RecorderURLBlacklistConfig instance.
                    case 10006:
                        ProxySniffer.urlBlacklistConfig.writeObject(clientOut);
						clientOut.flush();
						break;

                    // Command 10007 saves the new RecorderURLBlacklistConfig object that
                    // comes as data and applies to the ProxySniffer as the new URL blacklist.
                    // Data in:
                    // - The RecorderURLBlacklistConfig instance as byte stream
                    //   representation.
                    // Data out:
                    // - A int value as ack byte of the ProxySniffer after updating
                    //   the URL blacklist is transmitted.
                    case 10007:
                        RecorderURLBlacklistConfig receivedURLBlacklistConfig = new RecorderURLBlacklistConfig ();

                        receivedURLBlacklistConfig.readObject(clientIn);

                        ProxySniffer.urlBlacklistConfig = receivedURLBlacklistConfig;
                        ProxySniffer.urlBlacklistConfig.dumpConfig(null);

                        clientOut.writeInt(1);
						clientOut.flush();
						break;

                    // Command 10008 gets the ProxySniffer's URL whitelist data.
                    // Data in:
                    // - No inbound transmitted data is expected.
                    // Data out:
                    // - The RecorderURLWhitelistConfig instance as byte stream
                    //   representation.
                    case 10008:
                        ProxySniffer.urlWhitelistConfig.writeObject(clientOut);
						clientOut.flush();
						break;

                    // Command 10009 saves the new RecorderURLWhitelistConfig object that
                    // comes as data and applies to the ProxySniffer as the new URL whitelist.
                    // Data in:
                    // - The RecorderURLWhitelistConfig instance as byte stream
                    //   representation.
                    // Data out:
                    // - A int value as ack byte of the ProxySniffer after updating
                    //   the URL whitelist is transmitted.
                    case 10009:
                        RecorderURLWhitelistConfig receivedURLWhitelistConfig = new RecorderURLWhitelistConfig ();

                        receivedURLWhitelistConfig.readObject(clientIn);

                        ProxySniffer.urlWhitelistConfig = receivedURLWhitelistConfig;
                        ProxySniffer.urlWhitelistConfig.dumpConfig(null);

                        clientOut.writeInt(1);
						clientOut.flush();
						break;

                    // Command 10011 checks whether write access to the recorder working
                    // directory is available.
                    // Data in:
                    // - No inbound transmitted data is expected.
                    // Data out:
                    // - A boolean value, whether there is write access.
                    case 10011:
        				clientOut.writeBoolean(ProxySniffer.checkProxySnifferWorkingDirectoryWriteAccess());
        				clientOut.flush();
						break;

                    // Command 10020 gets the ProxySniffer's URL regex blacklist data.
                    // Data in:
                    // - No inbound transmitted data is expected.
                    // Data out:
                    // - The ObjectTransfer conform byte stream representation of the
                    //   RecorderURLRegexBlacklistConfig instance.
                    case 10020:
                        ProxySniffer.urlRegexBlacklistConfig.writeObject(clientOut);
						clientOut.flush();
						break;

                    // Command 10021 saves the new RecorderURLRegexBlacklistConfig object that
                    // comes as data and applies to the ProxySniffer as the new URL regex
                    // blacklist.
                    // Data in:
                    // - The RecorderURLRegexBlacklistConfig instance as byte stream
                    //   representation.
                    // Data out:
                    // - A int value as ack byte of the ProxySniffer after updating
                    //   the URL regex blacklist is transmitted.
                    case 10021:
                        RecorderURLRegexBlacklistConfig receivedURLRegexBlacklistConfig = new RecorderURLRegexBlacklistConfig ();

                        receivedURLRegexBlacklistConfig.readObject(clientIn);

                        ProxySniffer.urlRegexBlacklistConfig = receivedURLRegexBlacklistConfig;
                        ProxySniffer.urlRegexBlacklistConfig.dumpConfig(null);

                        clientOut.writeInt(1);
						clientOut.flush();
						break;

                    // Command 10022 gets the ProxySniffer's URL regex whitelist data.
                    // Data in:
                    // - No inbound transmitted data is expected.
                    // Data out:
                    // - The RecorderURLRegexWhitelistConfig instance as byte stream
                    //   representation.
                    case 10022:
                        ProxySniffer.urlRegexWhitelistConfig.writeObject(clientOut);
						clientOut.flush();
						break;

                    // Command 10023 saves the new RecorderURLRegexWhitelistConfig object that
                    // comes as data and applies to the ProxySniffer as the new URL regex whitelist.
                    // Data in:
                    // - The RecorderURLRegexWhitelistConfig instance as byte stream
                    //   representation.
                    // Data out:
                    // - A int value as ack byte of the ProxySniffer after updating
                    //   the URL regex whitelist is transmitted.
                    case 10023:
                        RecorderURLRegexWhitelistConfig receivedURLRegexWhitelistConfig = new RecorderURLRegexWhitelistConfig ();

                        receivedURLRegexWhitelistConfig.readObject(clientIn);

                        ProxySniffer.urlRegexWhitelistConfig = receivedURLRegexWhitelistConfig;
                        ProxySniffer.urlRegexWhitelistConfig.dumpConfig(null);

                        clientOut.writeInt(1);
						clientOut.flush();
						break;


                }
            }
            catch (IOException e) {
                Stdout.log (Level.ERROR, "execution of proxy admin command failed", e);
            }
            catch (ProxySnifferVarHandlerDupScopeException e) {
                Stdout.log (Level.ERROR, "execution of proxy admin command failed", e);
            }
            catch (ProxySnifferVarHandlerInvNameException e) {
                Stdout.log (Level.ERROR, "execution of proxy admin command failed", e);
            }
            catch (ProxySnifferVarHandlerKeywordException e) {
                Stdout.log (Level.ERROR, "execution of proxy admin command failed", e);
            }
            catch (Throwable e) {
                Stdout.log (Level.WARN, "execution of proxy admin command failed", e);
            }
            finally {
                if (clientOut != null) {
                    try { clientOut.close (); } catch (Exception e99) { }
                }
                if (clientIn != null) {
                    try { clientIn.close (); } catch (Exception e99) { }
                }
				if (clientSocket != null) {
					try { clientSocket.close (); } catch (Exception e99) { }
				}
            }
    }
}
