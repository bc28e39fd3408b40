/*
 * Tree node holding one comment string; accept hands the node to the visitor's visit overload for
 * this type and returns whatever that call returns.
 */
package com.elrorio.ftcl;

public class CommentNode extends FtclNode {
    /**
     * Stays null until setComment is called.
     */
    private String comment;

    public CommentNode(int id) {
        super(id);
    }

    public CommentNode(FtclParent p, int id) {
        super(p, id);
    }

    @Override
    public Object accept(FtclVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
