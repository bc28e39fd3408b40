package com.elrorio.filetransfer;

/** The transfer mode of an FTP file transfer (Ftp.AUTO, Ftp.ASCII, Ftp.BINARY), set on a transfer by applyTo. */
public enum TransferMode {

    AUTO {
        @Override
        public void applyTo(FileTransfer transfer) {
            // AUTO is the only mode set through a flag; the other two call their own setter.
            transfer.setAuto(true);
        }
    },
    ASCII {
        @Override
        public void applyTo(FileTransfer transfer) {
            transfer.setAscii();
        }
    },
    BINARY {
        @Override
        public void applyTo(FileTransfer transfer) {
            transfer.setBinary();
        }
    };

    /**
     * Abstract, so a new constant without its own body fails to compile.
     */
    public abstract void applyTo(FileTransfer transfer);
}
