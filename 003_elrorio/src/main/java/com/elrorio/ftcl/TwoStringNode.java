/*
 * Tree node carrying two separate strings, each set on its own after construction. accept
 * dispatches to the visitor's overload for this type and returns its result.
 */
package com.elrorio.ftcl;

public class TwoStringNode extends FtclNode {

    /**
     * Both values start null, and their setters are independent, so a node may have one value set
     * without the other.
     */
    private String firstValue;

    private String secondValue;

    public TwoStringNode(int id) {
        super(id);
    }

    public TwoStringNode(FtclParent p, int id) {
        super(p, id);
    }

    @Override
    public Object accept(FtclVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    public String getFirstValue() {
        return firstValue;
    }

    public String getSecondValue() {
        return secondValue;
    }

    public void setFirstValue(String firstValue) {
        this.firstValue = firstValue;
    }

    public void setSecondValue(String secondValue) {
        this.secondValue = secondValue;
    }
}
