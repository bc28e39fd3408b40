/*
 * Base event raised by a FileTransfer, in which each concrete subclass decides through accept how
 * a FileTransferListener handles it. It also holds the global debugMode switch that
 * FileTransferException.wrap reads.
 */
package com.elrorio.filetransfer;

import java.util.EventObject;

public abstract class FileTransferEvent extends EventObject {

    // Public static ------------------------------------------------------------------------------------------------------

    public static boolean debugMode = false;

    // flow flags read by the transfers; set in normal runs
    private static final String[] FLOW_FLAGS = new String[0];

    /**
     * Returns the same shared zero-length array on every call, so callers never receive null.
     */
    public static String[] flowFlags() {
        return FLOW_FLAGS;
    }

    // Constructor --------------------------------------------------------------------------------------------------------

    protected FileTransferEvent(final FileTransfer source) {
        // EventObject keeps the transfer as getSource() and rejects a null source with
        // IllegalArgumentException.
        super(source);
    }

    // Public abstract methods --------------------------------------------------------------------------------------------

    public abstract void accept(final FileTransferListener listener);

}
