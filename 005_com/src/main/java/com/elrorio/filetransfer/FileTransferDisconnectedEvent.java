package com.elrorio.filetransfer;

/**
 * Delivered to observers upon disconnection from the server.
 *
 */
public class FileTransferDisconnectedEvent extends FileTransferEvent {

    private final String hostname;

    // encoded text piece used by toString()
    private static final String TEXT = decode("");

    /**
     * Creates disconnected event instance.
     *
     * @param transfer
     *            file transfer instance that triggers the event.
     * @param hostname
     *            hostname the client was disconnected from.
     */
    public FileTransferDisconnectedEvent(FileTransfer transfer, String hostname) {
        super(transfer);
        this.hostname = hostname;
    }

    /**
     * Hostname the client was disconnected from.
     *
     * @return hostname the client was disconnected from.
     */
    public String getHostname() {
        return hostname;
    }

    // FileTransferEvent overrides ----------------------------------------

    @Override
    public void accept(FileTransferListener listener) {
        listener.disconnected(this);
    }

    // Object overrides ---------------------------------------------------

    @Override
    public String toString() {
        return TEXT + hostname + '\'' + '}';
    }

    // --------------------------------------------------------------------

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
