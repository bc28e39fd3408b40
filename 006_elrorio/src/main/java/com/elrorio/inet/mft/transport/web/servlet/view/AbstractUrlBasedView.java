/*
 * Base view that carries a target URL; setUrl, which the String constructor also uses, rejects
 * strings that Assert.isValidString refuses, while the no-argument constructor leaves the URL
 * null.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.util.Assert;

public abstract class AbstractUrlBasedView extends AbstractView {
    private String url;
    public static boolean debugFlag;

    protected AbstractUrlBasedView() {
    }

    protected AbstractUrlBasedView(String url) {
        setUrl(url);
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        Assert.isValidString(url);
        this.url = url;
    }
}
