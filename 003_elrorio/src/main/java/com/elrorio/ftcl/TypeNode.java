/*
 * Tree node holding one type string; accept dispatches to the visitor's visit overload for this
 * type and returns its result.
 */
package com.elrorio.ftcl;

public class TypeNode extends FtclNode {
    /**
     * Stays null until setType is called.
     */
    private String type;

    public TypeNode(int id) {
        super(id);
    }

    public TypeNode(FtclParent p, int id) {
        super(p, id);
    }

    @Override
    public Object accept(FtclVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
   
}
