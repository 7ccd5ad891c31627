package syteto.proxysniffer;

import java.io.IOException;

/**
 * The uploaded PKCS#12 client certificates of the recorder; at most one of them is active and
 * used for client authentication. Kept in the file prxsniff.pkcs12container of the runtime data
 * directory. Its object string (Base64 of the binary form) embeds it in a load test program.
 */
public class PKCS12Container extends ClientCertContainer<PKCS12ContainerItem> {

    private static final String FILE_NAME = "prxsniff.pkcs12container";

    public PKCS12Container() {
        super(FILE_NAME, new PKCS12ContainerItem[0]);
    }

    public PKCS12Container(PKCS12ContainerItem item) {
        this();
        item.setActive(true);
        addItem(item);
    }

    public PKCS12Container(String objectString) throws IOException {
        this();
        readObjectString(objectString);
    }

    @Override
    protected PKCS12ContainerItem newItem() {
        return new PKCS12ContainerItem();
    }

}
