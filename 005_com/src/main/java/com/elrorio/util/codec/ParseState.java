/*
 * Parser step: consume yields the next state, and canContinue says whether parsing goes on.
 */
package com.elrorio.util.codec;

public interface ParseState {
    ParseState consume(char ch, StringBuffer buffer);

    boolean canContinue();
}
