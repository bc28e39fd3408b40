/*
 * Tree node with no data of its own. accept sends the node to the visitor's visit overload for
 * this type and returns whatever that yields.
 */
package com.elrorio.ftcl;

public class PlainNodeB extends FtclNode {

    public PlainNodeB(int id) {
        super(id);
    }

    public PlainNodeB(FtclParent p, int id) {
        super(p, id);
    }

    @Override
    public Object accept(FtclVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }
}
