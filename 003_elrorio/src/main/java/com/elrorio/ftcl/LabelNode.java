/*
 * Tree node holding one label string; accept dispatches to the visitor's visit overload for this
 * type and returns its result.
 */
package com.elrorio.ftcl;

public class LabelNode extends FtclNode {
    /**
     * Stays null until setLabel is called.
     */
    private String label;

    public LabelNode(int id) {
        super(id);
    }

    public LabelNode(FtclParent p, int id) {
        super(p, id);
    }

    @Override
    public Object accept(FtclVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
