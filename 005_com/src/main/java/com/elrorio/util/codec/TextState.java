/*
 * Default parser state: plain characters are appended to the buffer, a backslash hands off to the
 * owner's escape state, a newline hands off to its line-end state, and carriage returns are
 * dropped.
 */
package com.elrorio.util.codec;

public class TextState implements ParseState {

    final PropertiesFormat owner;

    public TextState(PropertiesFormat owner) {
        this.owner = owner;
    }

    @Override
    public ParseState consume(char ch, final StringBuffer buffer) {
        switch (ch) {
            case '\\':
                return owner.escapeState;
            case '\n':
                return owner.lineEndState;
            case '\r':
                return this;
            default:
                buffer.append(ch);
                return this;
        }
    }

    @Override
    public boolean canContinue() {
        return true;
    }
}
