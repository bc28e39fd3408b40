/*
 * Tree node holding one integer count; accept hands the node to the visitor's visit overload for
 * this type and returns its result.
 */
package com.elrorio.ftcl;

public class CountNode extends FtclNode {
    /**
     * Defaults to 0 until setCount is called.
     */
    private int count;

    public CountNode(int id) {
        super(id);
    }

    public CountNode(FtclParent p, int id) {
        super(p, id);
    }

    @Override
    public Object accept(FtclVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
