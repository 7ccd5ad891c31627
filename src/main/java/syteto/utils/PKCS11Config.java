/*
 * Holds the settings for reading client certificates from a PKCS#11 device, and the certificate
 * items read from it. acquireCertificateItems needs the device library file name, slot and PIN to
 * be set first; it replaces certificateItems, which getCertificateItems, dumpConfigToStdout and
 * writeObject then use. writeObject and readObject carry the settings and the certificate chains
 * in one fixed field order. writeObjectToFile stores the settings with an item count of -1, so
 * readObjectFromFile yields null items until the device is asked again.
 */
package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;
import syteto.proxysniffer.Stdout;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Client certificates on a PKCS#11 device (smart card, token): the device library (file name
 * without path, in the working directory), the slot, the PIN and which of the certificates
 * found is used. acquireCertificateItems() opens the device through the JDK's SunPKCS11
 * provider. The OS library is an additional library some devices need; it is kept as set.
 */
public class PKCS11Config {

    private boolean active = false;
    private String osLibraryFileName = "";
    private String deviceLibraryFileName = "";
    private String pin = "";
    private int slotNumber = 0;
    /**
     * acquireCertificateItems and readObject do not adjust this index to the new items, so the
     * caller keeps it within the length of getCertificateItems().
     */
    private int selectCertIndex = -1;
    /**
     * null until acquireCertificateItems or a readObject with a count of 0 or more; an acquire
     * that finds no usable key gives an empty array, not null.
     */
    private PKCS11ConfigCertificateItem[] certificateItems = null;

    public PKCS11Config() {
    }

    /**
     * A plain file name: no directory, no drive.
     */
    public static boolean isLibraryFileNameWithoutPath(String fileName) {
        // Example: "pkcs11.dll" passes, while "lib/x.so", "dir\\x.dll" and "C:x.dll" fail; a null
        // name gives false.
        return fileName != null && fileName.indexOf('/') == -1 && fileName.indexOf('\\') == -1 && fileName.indexOf(':') == -1;
    }

    /**
     * Opens the device with the PIN and collects every key entry with its certificate chain.
     */
    public void acquireCertificateItems() throws Exception {
        // The leading "--" makes configure take this text itself as the provider configuration
        // rather than a file name. The slot number is both the slotListIndex and part of the
        // provider name, and the device library name is resolved against the working directory.
        String config = "--name=prxsniff" + slotNumber + "\nlibrary=" + new File(deviceLibraryFileName).getAbsolutePath() + "\nslotListIndex=" + slotNumber + "\n";
        // configure returns a new provider instance that is not registered with Security, so it is
        // handed to KeyStore.getInstance directly.
        Provider provider = Security.getProvider("SunPKCS11").configure(config);
        KeyStore keyStore = KeyStore.getInstance("PKCS11", provider);
        // A null stream loads the keystore from the token and the PIN logs in. A wrong PIN or a
        // missing library throws here, and certificateItems keeps its earlier value.
        keyStore.load(null, pin.toCharArray());
        Vector<PKCS11ConfigCertificateItem> items = new Vector<PKCS11ConfigCertificateItem>();
        Enumeration<String> aliases = keyStore.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            // Only key entries can authenticate a client, so trusted-certificate entries are
            // skipped.
            if (!keyStore.isKeyEntry(alias)) {
                continue;
            }
            Key key = keyStore.getKey(alias, pin.toCharArray());
            Certificate[] chain = keyStore.getCertificateChain(alias);
            // Secret keys and entries without a chain are left out; the cast below requires every
            // chain element to be an X509Certificate.
            if (key instanceof PrivateKey && chain != null && chain.length > 0) {
                X509Certificate[] x509Chain = new X509Certificate[chain.length];
                for (int i = 0; i < chain.length; i++) {
                    x509Chain[i] = (X509Certificate) chain[i];
                }
                items.addElement(new PKCS11ConfigCertificateItem(x509Chain, (PrivateKey) key));
            }
        }
        // Assigned only after the whole loop, so an exception partway through leaves the previous
        // items in place.
        certificateItems = items.toArray(new PKCS11ConfigCertificateItem[0]);
    }

    public PKCS11ConfigCertificateItem[] getCertificateItems() {
        return certificateItems;
    }

    public void dumpConfigToStdout() {
        Stdout.log("PKCS#11 configuration: active = " + active + ", OS library = " + osLibraryFileName + ", device library = " + deviceLibraryFileName + ", slot = " + slotNumber + ", selected certificate = " + selectCertIndex);
        // The null check in the loop condition means a dump before any acquire prints only the
        // settings line.
        for (int i = 0; certificateItems != null && i < certificateItems.length; i++) {
            // Element 0 of a KeyStore certificate chain is the end certificate, whose subject and
            // serial are printed.
            X509Certificate certificate = certificateItems[i].getX509CertificateChain()[0];
            Stdout.log("  [" + i + "] " + certificate.getSubjectX500Principal().getName() + " (serial " + certificate.getSerialNumber() + ", " + certificateItems[i].getKeyUsageAsString() + ")");
        }
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getOsLibraryFileName() {
        return osLibraryFileName;
    }

    public void setOsLibraryFileName(String osLibraryFileName) {
        this.osLibraryFileName = (osLibraryFileName == null) ? "" : osLibraryFileName;
    }

    public String getDeviceLibraryFileName() {
        return deviceLibraryFileName;
    }

    public void setDeviceLibraryFileName(String deviceLibraryFileName) {
        this.deviceLibraryFileName = (deviceLibraryFileName == null) ? "" : deviceLibraryFileName;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = (pin == null) ? "" : pin;
    }

    public int getSlotNumber() {
        return slotNumber;
    }

    public void setSlotNumber(int slotNumber) {
        this.slotNumber = slotNumber;
    }

    /**
     * Index into getCertificateItems() of the certificate used, -1 = none.
     */
    public int getSelectCertIndex() {
        return selectCertIndex;
    }

    public void setSelectCertIndex(int selectCertIndex) {
        this.selectCertIndex = selectCertIndex;
    }

    public void writeObject(DataOutputStream dos) throws IOException {
        // The order here must match readObject exactly: version string, active, both library
        // names, PIN, slot, selected index, then the item count (-1 for null) followed by the
        // items.
        ObjectTransfer.writeObjectString(dos, "V5.4-I");
        dos.writeBoolean(active);
        ObjectTransfer.writeObjectString(dos, osLibraryFileName);
        ObjectTransfer.writeObjectString(dos, deviceLibraryFileName);
        ObjectTransfer.writeObjectString(dos, pin);
        dos.writeInt(slotNumber);
        dos.writeInt(selectCertIndex);
        dos.writeInt((certificateItems == null) ? -1 : certificateItems.length);
        for (int i = 0; certificateItems != null && i < certificateItems.length; i++) {
            certificateItems[i].writeObject(dos);
        }
        dos.flush();
    }

    public void readObject(DataInputStream dis) throws IOException {
        // The version string is read and discarded; every field after it is read in one layout.
        ObjectTransfer.readObjectString(dis);
        active = dis.readBoolean();
        osLibraryFileName = ObjectTransfer.readObjectString(dis);
        deviceLibraryFileName = ObjectTransfer.readObjectString(dis);
        pin = ObjectTransfer.readObjectString(dis);
        slotNumber = dis.readInt();
        selectCertIndex = dis.readInt();
        int size = dis.readInt();
        // A negative count restores null, so both null and an empty array come back as they were
        // written.
        certificateItems = (size < 0) ? null : new PKCS11ConfigCertificateItem[size];
        for (int i = 0; i < size; i++) {
            certificateItems[i] = new PKCS11ConfigCertificateItem();
            certificateItems[i].readObject(dis);
        }
    }

    public void writeObjectToFile(File file) throws IOException {
        DataOutputStream dos = new DataOutputStream(new FileOutputStream(file));
        try {
            PKCS11ConfigCertificateItem[] items = certificateItems;
            certificateItems = null;        // the device is asked again after a restart
            try {
                writeObject(dos);
            } finally {
                // Restored in finally, so the items in memory survive even when writing fails.
                certificateItems = items;
            }
        } finally {
            // Closing the DataOutputStream also closes the FileOutputStream beneath it.
            dos.close();
        }
    }

    public void readObjectFromFile(File file) throws IOException {
        DataInputStream dis = new DataInputStream(new FileInputStream(file));
        try {
            readObject(dis);
        } finally {
            dis.close();
        }
    }

}
