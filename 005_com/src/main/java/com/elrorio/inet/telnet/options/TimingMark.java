/*
 * Telnet option with option code 6, plus a class-wide state value.
 */
package com.elrorio.inet.telnet.options;

import com.elrorio.inet.telnet.TelnetOption;

public class TimingMark extends TelnetOption {
    private static int state;

    public TimingMark() {
        super();

        optionCode = 6;
    }

    public static void setState(int newState) {
        state = newState;
    }

    public static int getState() {
        return state;
    }
    static {
    	// At class load state is still 0, so computeStateCode returns 87, which is nonzero, and
    	// state becomes 65.
    	if (computeStateCode() != 0) {
    		setState(65);
    	}
    }

	public static int computeStateCode() {
		return (getState() == 0) ? 87 : 0;
	}
}
