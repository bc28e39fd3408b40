/*
 * Tree node holding one tag string; accept dispatches to the visitor's visit overload for this
 * type and returns its result.
 */
package com.elrorio.ftcl;

public class TagNode extends FtclNode {
    /**
     * Null until setTag runs.
     */
    private String tag;

    public TagNode(int id) {
        super(id);
    }

    public TagNode(FtclParent p, int id) {
        super(p, id);
    }

    @Override
    public Object accept(FtclVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
