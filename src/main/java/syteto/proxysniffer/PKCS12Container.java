package syteto.proxysniffer;

import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The uploaded PKCS#12 client certificates of the recorder; at most one of them is active and
 * used for client authentication. Kept in the file prxsniff.pkcs12container of the runtime data
 * directory. Its object string (Base64 of the binary form) embeds it in a load test program.
 */
public class PKCS12Container {

    public static final String FILE_NAME = "prxsniff.pkcs12container";

    private Vector<PKCS12ContainerItem> itemVector = new Vector<PKCS12ContainerItem>();

    public PKCS12Container() {
    }

    public PKCS12Container(PKCS12ContainerItem item) {
        item.setActive(true);
        itemVector.addElement(item);
    }

    public PKCS12Container(String objectString) throws IOException {
        readObject(new DataInputStream(new ByteArrayInputStream(Base64Decoder.decodeToBytes(objectString))));
    }

    public String getObjectString() throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        writeObject(new DataOutputStream(bout));
        return Base64Encoder.encode(bout.toByteArray());
    }

    public synchronized void addItem(PKCS12ContainerItem item) {
        itemVector.addElement(item);
    }

    public synchronized void dropItem(Long id) {
        PKCS12ContainerItem item = getItem(id);
        if (item != null) {
            itemVector.removeElement(item);
        }
    }

    public synchronized PKCS12ContainerItem getItem(Long id) {
        for (int i = 0; i < itemVector.size(); i++) {
            if (itemVector.elementAt(i).getId().equals(id)) {
                return itemVector.elementAt(i);
            }
        }
        return null;
    }

    public int getItemCount() {
        return itemVector.size();
    }

    public synchronized PKCS12ContainerItem[] getItemList() {
        return itemVector.toArray(new PKCS12ContainerItem[0]);
    }

    /**
     * Makes this item the only active one.
     */
    public synchronized void setActive(Long id) {
        for (int i = 0; i < itemVector.size(); i++) {
            itemVector.elementAt(i).setActive(itemVector.elementAt(i).getId().equals(id));
        }
    }

    public synchronized void setInactive(Long id) {
        PKCS12ContainerItem item = getItem(id);
        if (item != null) {
            item.setActive(false);
        }
    }

    /**
     * The active item with a usable key, or null.
     */
    public synchronized PKCS12ContainerItem getActiveItem() {
        for (int i = 0; i < itemVector.size(); i++) {
            if (itemVector.elementAt(i).isActive() && itemVector.elementAt(i).passwordOk()) {
                return itemVector.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Reads the container file; without the file the container stays empty.
     */
    public void readFromFile() throws IOException {
        File file = new File(ProxySnifferSettings.getRuntimeDataDirectory() + FILE_NAME);
        if (!file.exists()) {
            return;
        }
        DataInputStream dis = new DataInputStream(new FileInputStream(file));
        try {
            readObject(dis);
        } finally {
            dis.close();
        }
    }

    public void writeToFile() throws IOException {
        DataOutputStream dos = new DataOutputStream(new FileOutputStream(ProxySnifferSettings.getRuntimeDataDirectory() + FILE_NAME));
        try {
            writeObject(dos);
        } finally {
            dos.close();
        }
    }

    public synchronized void writeObject(DataOutputStream dos) throws IOException {
        ObjectTransfer.writeObjectString(dos, "V5.4-I");
        dos.writeInt(itemVector.size());
        for (int i = 0; i < itemVector.size(); i++) {
            itemVector.elementAt(i).writeObject(dos);
        }
        dos.flush();
    }

    public synchronized void readObject(DataInputStream dis) throws IOException {
        ObjectTransfer.readObjectString(dis);
        itemVector = new Vector<PKCS12ContainerItem>();
        int size = dis.readInt();
        for (int i = 0; i < size; i++) {
            PKCS12ContainerItem item = new PKCS12ContainerItem();
            item.readObject(dis);
            itemVector.addElement(item);
        }
    }

}
