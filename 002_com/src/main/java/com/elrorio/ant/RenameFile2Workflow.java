/*
 * Node for "rename from to", with both arguments required and stored in script order; apply
 * dispatches to listener.renameFile2 and returns its result.
 */
package com.elrorio.ant;

/** Renames a local file. */
public class RenameFile2Workflow extends SyntaxNode {
    private String from;
    private String to;

    public RenameFile2Workflow(String from, String to) {
        this.from = from;
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public Object apply(ParseListener listener, Object data) throws TaskException {
        return listener.renameFile2(this, data);
    }
}
