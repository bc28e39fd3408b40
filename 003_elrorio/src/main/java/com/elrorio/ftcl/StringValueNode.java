/*
 * Tree node holding a single string that is filled by setValue after construction. accept routes
 * the node to the visitor's matching overload and returns its result.
 */
package com.elrorio.ftcl;

public class StringValueNode extends FtclNode {

    /**
     * Null until setValue is called; neither constructor assigns it.
     */
    private String value;

    public StringValueNode(int id) {
        super(id);
    }

    public StringValueNode(FtclParent p, int id) {
        super(p, id);
    }

    @Override
    public Object accept(FtclVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
