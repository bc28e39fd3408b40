package com.elrorio.ant;

/**
 * A node of a parsed transfer script: the root holds the statements as its children,
 * each statement is a subclass that calls its own method of the {@link ParseListener}.
 */
public class SyntaxNode {
    /**
     * Static, so one value is shared by every node.
     */
    public static boolean flowFlag;

    /**
     * Set only on the root by SyntaxParser; statement nodes leave it null.
     */
    public SyntaxNode[] children;

    public Object apply(ParseListener listener, Object data) throws TaskException {
        return listener.visitUnsupported(this, data);
    }
}
