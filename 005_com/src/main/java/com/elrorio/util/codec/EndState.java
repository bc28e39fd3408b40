/*
 * Terminal state: it ignores any further character and reports that it wants no more input.
 */
package com.elrorio.util.codec;

public class EndState implements ParserState {

	@Override
	public ParserState accept(char ch,
							  StringBuffer buf) {
		return this;
	}

	@Override
	public boolean wantsMore() {
		return false;
	}
}
