/*
 * Node for "move source destination", with both arguments required and stored as written; apply
 * passes it to listener.moveFile and returns its result.
 */
package com.elrorio.ant;

/** Moves a local file. */
public class MoveWorkflow extends SyntaxNode {
    private String source;
    private String destination;

    public MoveWorkflow(String source, String destination) {
        this.source = source;
        this.destination = destination;
    }

    public String getSource() {
        return source;
    }

    public String getDestination() {
        return destination;
    }

    public Object apply(ParseListener listener, Object data) throws TaskException {
        return listener.moveFile(this, data);
    }
}
