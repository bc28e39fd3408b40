/*
 * Mutable token record holding position, kind and text, linked to its neighbours through next and
 * previous.
 */
package com.elrorio.ftcl;

public class Token {

    public int line;

    public int column;

    public int startOffset;

    public int endOffset;

    public int kind;

    public String text;

    public Token next;

    public Token previous;

    @Override
    public String toString() {
        return text;
    }

    /**
     * Every kind falls to the default branch and gets a plain Token with all fields unset, so
     * toString returns null until text is assigned.
     */
    public static final Token create(int kind) {
        switch (kind) {

        // by default, just create a basic instance
        default:
            return new Token();
        }
    }
}
