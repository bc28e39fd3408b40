/*
 * Node for "copy source destination", with both arguments required and kept as written, quotes
 * included; apply passes it to listener.copyFile and returns its result.
 */
package com.elrorio.ant;

/** Copies a local file. */
public class CopyWorkflow extends SyntaxNode {
    private String source;
    private String destination;

    public CopyWorkflow(String source, String destination) {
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
        return listener.copyFile(this, data);
    }
}
