/*
 * Tree node with no data of its own. accept passes the node and the caller's data to the visitor's
 * matching visit overload and returns that result.
 */
package com.elrorio.ftcl;

public class PlainNodeA extends FtclNode {

    public PlainNodeA(int id) {
        super(id);
    }

    public PlainNodeA(FtclParent p, int id) {
        super(p, id);
    }

    @Override
    public Object accept(FtclVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }
}
