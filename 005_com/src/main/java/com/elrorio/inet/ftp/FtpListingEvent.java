package com.elrorio.inet.ftp;

import java.util.Enumeration;

/**
 * Raised when a directory listing has been read; carries its {@link FtpFile} entries.
 */
public class FtpListingEvent extends FtpEvent {

    private final Enumeration listing;

    public FtpListingEvent(Object source, Enumeration listing) {
        super(source);
        this.listing = listing;
    }

    /**
     * Returns the enumeration itself, not a copy, so every caller shares one cursor.
     */
    public Enumeration getListing() {
        return listing;
    }

    @Override
    public void accept(FtpListener listener) {
        // A null listener is ignored.
        if (listener == null) {
            return;
        }
        listener.listing(this);
    }
}
