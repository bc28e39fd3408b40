/*
 * Terminal parse state: it ignores every character and canContinue reports false.
 */
package com.elrorio.util.codec;

public class LineEndState implements ParseState {

    @Override
    public ParseState consume(char ch, StringBuffer buffer) {
        return this;
    }

    @Override
    public boolean canContinue() {
        return false;
    }
}
