/*
 * Carries the article that was posted to NntpListener.articlePosted; the reference is stored
 * directly, with no null check.
 */
package com.elrorio.inet.nntp;

import java.util.EventObject;

/**
 * Fired when an article was posted.
 */
public class NntpArticlePostedEvent extends EventObject {

    private final NntpArticle article;

    public NntpArticlePostedEvent(Object source, NntpArticle article) {
        super(source);
        this.article = article;
    }

    public NntpArticle getArticle() {
        return article;
    }
}
