/*
 * Tree node holding one title string; accept dispatches to the visitor's visit overload for this
 * type and returns its result.
 */
package com.elrorio.ftcl;

public class TitleNode extends FtclNode {
    /**
     * Stays null until setTitle is called.
     */
    private String title;

    public TitleNode(int id) {
        super(id);
    }

    public TitleNode(FtclParent p, int id) {
        super(p, id);
    }

    @Override
    public Object accept(FtclVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
