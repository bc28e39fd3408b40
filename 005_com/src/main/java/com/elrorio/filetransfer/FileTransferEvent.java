package com.elrorio.filetransfer;

import java.util.EventObject;

public abstract class FileTransferEvent extends EventObject {

    // Public static ------------------------------------------------------------------------------------------------------

    public static boolean debugMode = false;

    // Constructor --------------------------------------------------------------------------------------------------------

    protected FileTransferEvent(final FileTransfer source) {
        super(source);
    }

    // Public abstract methods --------------------------------------------------------------------------------------------

    public abstract void accept(final FileTransferListener listener);

}
