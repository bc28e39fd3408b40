/*
 * Appends the character after a backslash literally, even a newline or backslash, then returns to
 * the format's default state.
 */
package com.elrorio.util.codec;

public class EscapeState implements ParserState {

	final PropertiesFormat format;

	public EscapeState(PropertiesFormat format) {
		this.format = format;
	}

	@Override
	public ParserState accept(char ch,
							  StringBuffer buf) {
		buf.append(ch);
		return format.defaultState;
	}

	@Override
	public boolean wantsMore() {
		return true;
	}
}
