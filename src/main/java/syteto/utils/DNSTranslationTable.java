package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Replaces host names before they are resolved: a request to "www.example.com" may so go to
 * "test.example.com" or to an IP address. The file holds per line the name to replace and its
 * replacement, separated by blanks or '=', '#' starts a comment. Names are compared without
 * case; a name is translated once (no chains).
 */
public class DNSTranslationTable {

    private HashMap<String, String> translationMap = new HashMap<String, String>();     // from name -> to name

    public DNSTranslationTable(File file) throws IOException {
        BufferedReader in = new BufferedReader(new FileReader(file));
        try {
            String line;
            int lineNumber = 0;
            while ((line = in.readLine()) != null) {
                lineNumber++;
                int offs = line.indexOf('#');
                if (offs != -1) {
                    line = line.substring(0, offs);
                }
                StringTokenizer st = new StringTokenizer(line, " \t=");
                if (st.countTokens() == 0) {
                    continue;
                }
                if (st.countTokens() != 2) {
                    throw new IOException("invalid DNS translation in line " + lineNumber + " of " + file + ": '" + line.trim() + "'");
                }
                translationMap.put(st.nextToken().toLowerCase(), st.nextToken());
            }
        } finally {
            in.close();
        }
    }

    public DNSTranslationTable(HashMap<String, String> translationMap) {
        for (String fromName : translationMap.keySet()) {
            this.translationMap.put(fromName.toLowerCase(), translationMap.get(fromName));
        }
    }

    public DNSTranslationTable() {
    }

    public HashMap<String, String> getTranslationMap() {
        return translationMap;
    }

    /**
     * The replacement of the host name, or the host name itself if the table has none.
     */
    public String translate(String hostName) {
        String toName = translationMap.get(hostName.toLowerCase());
        return (toName == null) ? hostName : toName;
    }

    public void writeObject(DataOutputStream dos) throws IOException {
        ObjectTransfer.writeObjectString(dos, "V5.4-I");
        String[] fromNames = translationMap.keySet().toArray(new String[0]);
        dos.writeInt(fromNames.length);
        for (int i = 0; i < fromNames.length; i++) {
            ObjectTransfer.writeObjectString(dos, fromNames[i]);
            ObjectTransfer.writeObjectString(dos, translationMap.get(fromNames[i]));
        }
    }

    public void readObject(DataInputStream dis) throws IOException {
        ObjectTransfer.readObjectString(dis);
        translationMap = new HashMap<String, String>();
        int size = dis.readInt();
        for (int i = 0; i < size; i++) {
            String fromName = ObjectTransfer.readObjectString(dis);
            translationMap.put(fromName, ObjectTransfer.readObjectString(dis));
        }
    }

}
