/*
 * Tree node holding one name string; accept dispatches to the visitor's visit overload for this
 * type and returns its result.
 */
package com.elrorio.ftcl;

public class NameNode extends FtclNode {
    /**
     * Null until setName runs.
     */
    private String name;

    public NameNode(int id) {
        super(id);
    }

    public NameNode(FtclParent p, int id) {
        super(p, id);
    }

    @Override
    public Object accept(FtclVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
