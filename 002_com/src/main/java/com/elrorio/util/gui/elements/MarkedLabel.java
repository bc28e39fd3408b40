/*
 * Label that wraps any text it is given between two constant pieces, with parts[1] before the text
 * and parts[0] after it. The String constructor also passes the label to UITools.fixComponentSize
 * once its text has been set.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.gui.tools.UITools;

import javax.swing.JLabel;

public class MarkedLabel extends JLabel {

	public static int markCount;
	
	public MarkedLabel() {
		super();
	}

	public MarkedLabel(String text) {
		super(text);
		UITools.fixComponentSize(this);
	}

	public void setText(String text) {
		// JLabel's constructors set their text through this override, so constructor text is
		// wrapped as well. StringBuffer appends a null text as the four characters null.
		super.setText(new StringBuffer(parts[1]).append(text).append(parts[0]).toString());
	}

	private static char[] toXorChars(String input) {
		char[] chars = input.toCharArray();
		// Only a one-character input is pre-masked, with 0x76.
		if (chars.length == 1) {			
			chars[0] ^= 0x76;
		}
		return chars;
	}

	// Decodes an XOR-masked string constant.
	private static String xorToString(char[] chars) {
        // The key cycles with the position modulo 5.
        for (int i = 0, xorChars = chars.length; i < xorChars; ++i) {
            switch ( i % 5 ) {
                case 0 : {
                    chars[i] ^= 'k';
                    break;
                }
                case 1 : {
                    chars[i] ^= '<';
                    break;
                }
                case 2 : {
                    chars[i] ^= '|';
                    break;
                }
                case 3 : {
                    chars[i] ^= 0x1e;
                    break;
                }
                default : {
					chars[i] ^= 'v';
                }
            }
        }
		return new String(chars).intern();
	}

	/**
	 * Although declared after the methods, this array is filled during class initialization, which
	 * finishes before any instance can call setText.
	 */
	private static final String[] parts = {
			xorToString(toXorChars("")),
			xorToString(toXorChars(""))
	};
}
