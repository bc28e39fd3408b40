/*
 * Tree node holding one identifier string; accept dispatches to the visitor's visit overload for
 * this type and returns its result.
 */
package com.elrorio.ftcl;

public class IdNode extends FtclNode {
    /**
     * Stays null until setIdentifier is called.
     */
    private String identifier;

    public IdNode(int id) {
        super(id);
    }

    public IdNode(FtclParent p, int id) {
        super(p, id);
    }

    @Override
    public Object accept(FtclVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
