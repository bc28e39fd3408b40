package com.elrorio.ftcl;

/**
 * A node of an FTCL script tree; a visitor walks the tree through {@link #accept}.
 */
public abstract class FtclNode {

    protected FtclParent parser;

    protected int id;

    /**
     * This constructor leaves parser null; the other one also sets it.
     */
    public FtclNode(int id) {
        this.id = id;
    }

    public FtclNode(FtclParent p, int id) {
        this(id);
        parser = p;
    }

    public abstract Object accept(FtclVisitor visitor, Object data) throws FTCLException;
}
