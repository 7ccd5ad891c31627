package syteto.proxysniffer;

import syteto.utils.Base64Decoder;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Common part of PKCS12Container and DPClientCertContainer: the uploaded client certificates of
 * the recorder; at most one of them is active and used for client authentication. Kept in a file
 * of the runtime data directory. Its object string (Base64 of the binary form) embeds it in a
 * load test program.
 */
public abstract class ClientCertContainer<T extends ClientCertContainerItem> {

    private final String fileName;
    private final T[] noItems;
    private Vector<T> itemVector = new Vector<T>();

    /**
     * @param fileName the container's file in the runtime data directory
     * @param noItems an empty array of the item type (for getItemList)
     */
    protected ClientCertContainer(String fileName, T[] noItems) {
        this.fileName = fileName;
        this.noItems = noItems;
    }

    /**
     * A new, empty item that readObject fills.
     */
    protected abstract T newItem();

    protected void readObjectString(String objectString) throws IOException {
        readObject(new DataInputStream(new ByteArrayInputStream(Base64Decoder.decodeToBytes(objectString))));
    }

    public synchronized void addItem(T item) {
        itemVector.addElement(item);
    }

    public synchronized void dropItem(Long id) {
        T item = getItem(id);
        if (item != null) {
            itemVector.removeElement(item);
        }
    }

    public synchronized T getItem(Long id) {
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

    public synchronized T[] getItemList() {
        return itemVector.toArray(noItems);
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
        T item = getItem(id);
        if (item != null) {
            item.setActive(false);
        }
    }

    /**
     * The active item with a usable key, or null.
     */
    public synchronized T getActiveItem() {
        for (int i = 0; i < itemVector.size(); i++) {
            if (itemVector.elementAt(i).isActive() && itemVector.elementAt(i).getPrivateKey() != null) {
                return itemVector.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Reads the container file; without the file the container stays empty.
     */
    public void readFromFile() throws IOException {
        File file = new File(ProxySnifferSettings.getRuntimeDataDirectory() + fileName);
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
        DataOutputStream dos = new DataOutputStream(new FileOutputStream(ProxySnifferSettings.getRuntimeDataDirectory() + fileName));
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
        itemVector = new Vector<T>();
        int size = dis.readInt();
        for (int i = 0; i < size; i++) {
            T item = newItem();
            item.readObject(dis);
            itemVector.addElement(item);
        }
    }

}
