/*
 * Tree node holding one path string; accept dispatches to the visitor's visit overload for this
 * type and returns its result.
 */
package com.elrorio.ftcl;

public class PathNode extends FtclNode {
    /**
     * Null until setPath runs.
     */
    private String path;

    public PathNode(int id) {
        super(id);
    }

    public PathNode(FtclParent p, int id) {
        super(p, id);
    }

    @Override
    public Object accept(FtclVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
