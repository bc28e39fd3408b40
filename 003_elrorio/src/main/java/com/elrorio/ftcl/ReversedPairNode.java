/*
 * Tree node holding two strings, first and second, each set on its own and returned unchanged;
 * accept dispatches to the visitor overload for this type.
 */
package com.elrorio.ftcl;

public class ReversedPairNode extends FtclNode {
    /**
     * Both fields stay null until their setters run, and nothing here requires both to be set.
     */
    private String first;
    private String second;

    public ReversedPairNode(int id) {
        super(id);
    }

    public ReversedPairNode(FtclParent p, int id) {
        super(p, id);
    }

    @Override
    public Object accept(FtclVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setFirst(String first) {
        this.first = first;
    }
}
