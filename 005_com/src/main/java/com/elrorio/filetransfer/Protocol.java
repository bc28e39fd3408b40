package com.elrorio.filetransfer;

/** The protocol a set of file-transfer parameters is for. */
public enum Protocol {
    /**
     * Declaration order fixes ordinal() and compareTo(): FTP sorts before AFTP, and values()
     * returns them in this order.
     */
    FTP,
    AFTP
}
