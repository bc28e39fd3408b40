/*
 * Tree node carrying one string and one int, both filled by setters after construction. accept
 * dispatches to the visitor's overload for this type and returns its result.
 */
package com.elrorio.ftcl;

public class StringIntNode extends FtclNode {

    /**
     * Neither constructor sets these fields, so value stays null and count stays 0 until the
     * setters run.
     */
    private String value;

    private int count;

    public StringIntNode(int id) {
        super(id);
    }

    public StringIntNode(FtclParent p, int id) {
        super(p, id);
    }

    @Override
    public Object accept(FtclVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    public String getValue() {
        return value;
    }

    public int getCount() {
        return count;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
