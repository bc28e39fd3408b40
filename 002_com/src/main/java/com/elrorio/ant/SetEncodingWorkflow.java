/*
 * Node for "encoding", holding its single argument as written, quotes included; apply dispatches
 * to listener.setEncoding.
 */
package com.elrorio.ant;

/** Sets the character encoding of the connection. */
public class SetEncodingWorkflow extends SyntaxNode {
    private String encoding;

    public SetEncodingWorkflow(String encoding) {
        this.encoding = encoding;
    }

    public String getEncoding() {
        return encoding;
    }

    public Object apply(ParseListener listener, Object data) throws TaskException {
        return listener.setEncoding(this, data);
    }
}
