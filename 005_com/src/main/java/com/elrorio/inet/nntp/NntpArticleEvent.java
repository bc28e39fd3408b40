/*
 * Carries one retrieved article to NntpListener.articleRetrieved; the reference is stored as
 * given, with no null check.
 */
package com.elrorio.inet.nntp;

import java.util.EventObject;

/**
 * Fired when an article was retrieved.
 */
public class NntpArticleEvent extends EventObject {

    private final NntpArticle article;

    public NntpArticleEvent(Object source, NntpArticle article) {
        super(source);
        this.article = article;
    }

    public NntpArticle getArticle() {
        return article;
    }
}
