/*
 * Tree node holding one key string and one value string, each set on its own; accept dispatches to
 * the visitor overload for this type.
 */
package com.elrorio.ftcl;

public class KeyValueNode extends FtclNode {
    /**
     * Both fields stay null until their setters run.
     */
    private String key;
    private String value;

    public KeyValueNode(int id) {
        super(id);
    }

    public KeyValueNode(FtclParent p, int id) {
        super(p, id);
    }

    @Override
    public Object accept(FtclVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
