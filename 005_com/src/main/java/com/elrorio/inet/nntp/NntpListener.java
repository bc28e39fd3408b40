/*
 * Callback with six methods, one for each NNTP event class: connect, disconnect, post, article
 * retrieval, header retrieval and progress.
 */
package com.elrorio.inet.nntp;

import java.util.EventListener;

/**
 * Receives the events of an {@link Nntp} session.
 */
public interface NntpListener extends EventListener {

    void connected(NntpConnectedEvent event);

    void disconnected(NntpDisconnectedEvent event);

    void articlePosted(NntpArticlePostedEvent event);

    void articleRetrieved(NntpArticleEvent event);

    void articleHeaderRetrieved(NntpArticleHeaderEvent event);

    void progress(NntpProgressEvent event);
}
