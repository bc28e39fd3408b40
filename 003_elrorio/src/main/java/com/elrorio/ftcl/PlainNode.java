/*
 * Tree node with no fields of its own; accept only dispatches to the visitor's visit overload for
 * this type and returns its result.
 */
package com.elrorio.ftcl;

public class PlainNode extends FtclNode {

    public PlainNode(int id) {
        super(id);
    }

    public PlainNode(FtclParent p, int id) {
        super(p, id);
    }

    @Override
    public Object accept(FtclVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }
}
