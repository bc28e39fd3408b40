package com.elrorio.ant;

/** A token of a transfer script, linked to the token that follows it. */
public class ParseState {
    /**
     * One of the token kind constants of SyntaxParser, from EOF to COMMENT.
     */
    public int kind;

    public String image;

    public int line;

    public int column;

    /**
     * Stays null on the EOF token, which ends the chain.
     */
    public ParseState next;

    public String toString() {
        return image;
    }
}
