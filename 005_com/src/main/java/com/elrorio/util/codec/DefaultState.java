/*
 * Handles ordinary characters of a properties line: a backslash hands off to the escape state, a
 * newline to the end state, carriage returns are dropped and anything else is appended.
 */
package com.elrorio.util.codec;

public class DefaultState implements ParserState {

	final PropertiesFormat format;

	public DefaultState(PropertiesFormat format) {
		this.format = format;
	}

	public ParserState accept(char ch,
							  StringBuffer buf) {
		ParserState parserState = this;
		switch (ch) {
			case '\\':
				parserState = format.escapeState;
				break;
			case '\n':
				parserState = format.endState;
				break;
			case '\r':
				// carriage returns are skipped
				break;
			default:
				buf.append(ch);
		}
		return parserState;
	}

	public boolean wantsMore() {
		return true;
	}
}
