/*
 * Node for "print", holding its one argument as written, with quotes kept for strings; apply calls
 * listener.printMessage.
 */
package com.elrorio.ant;

/** Prints a message to the log. */
public class MessageWorkflow extends SyntaxNode {
    private String message;

    public MessageWorkflow(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public Object apply(ParseListener listener, Object data) throws TaskException {
        return listener.printMessage(this, data);
    }
}
