/*
 * Tree node holding one URL string; accept dispatches to the visitor's visit overload for this
 * type and returns its result.
 */
package com.elrorio.ftcl;

public class UrlNode extends FtclNode {
    /**
     * Null until setUrl runs.
     */
    private String url;

    public UrlNode(int id) {
        super(id);
    }

    public UrlNode(FtclParent p, int id) {
        super(p, id);
    }

    @Override
    public Object accept(FtclVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
