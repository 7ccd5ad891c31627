package syteto.proxysniffer;

import java.io.IOException;

/**
 * The uploaded DER or PEM encoded client certificates (with private key) of the recorder; at most one of them is active and
 * used for client authentication. Kept in the file prxsniff.dpclientcert of the runtime data
 * directory. Its object string (Base64 of the binary form) embeds it in a load test program.
 */
public class DPClientCertContainer extends ClientCertContainer<DPClientCertContainerItem> {

    private static final String FILE_NAME = "prxsniff.dpclientcert";

    public DPClientCertContainer() {
        super(FILE_NAME, new DPClientCertContainerItem[0]);
    }

    public DPClientCertContainer(DPClientCertContainerItem item) {
        this();
        item.setActive(true);
        addItem(item);
    }

    public DPClientCertContainer(String objectString) throws IOException {
        this();
        readObjectString(objectString);
    }

    @Override
    protected DPClientCertContainerItem newItem() {
        return new DPClientCertContainerItem();
    }

}
