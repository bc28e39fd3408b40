/*
 * A line parser state; accept yields the next state, and wantsMore ends reading.
 */
package com.elrorio.util.codec;

public interface ParserState {

	ParserState accept(char ch,
					   StringBuffer buf);

	boolean wantsMore();
}
