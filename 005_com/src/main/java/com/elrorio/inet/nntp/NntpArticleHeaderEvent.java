/*
 * Carries one retrieved article header to NntpListener.articleHeaderRetrieved; the reference is
 * stored directly and returned unchanged by getHeader.
 */
package com.elrorio.inet.nntp;

import java.util.EventObject;

/**
 * Fired when an article header was retrieved.
 */
public class NntpArticleHeaderEvent extends EventObject {

    private final NntpArticleHeader header;

    public NntpArticleHeaderEvent(Object source, NntpArticleHeader header) {
        super(source);
        this.header = header;
    }

    public NntpArticleHeader getHeader() {
        return header;
    }
}
