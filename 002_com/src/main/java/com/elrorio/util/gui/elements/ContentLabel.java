/*
 * Label whose text is put together from a caption and a value, joined with three constant pieces
 * in the order parts[2], label, parts[1], value, parts[0]. The pieces are computed once, when the
 * class loads, by passing each literal through toXorChars and then xorToString.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.Assert;

import javax.swing.JLabel;

public class ContentLabel extends JLabel {

	private static final String[] parts = {
			xorToString(toXorChars("")),
			xorToString(toXorChars("")),
			xorToString(toXorChars("")),
	};
	
	public ContentLabel() {
		super();
	}

	public ContentLabel(String label, String value) {
		super();
		setText(label, value);
	}

	public void setText(String label, String value) {
		// Both arguments go through Assert.notNull before any text is built, so a failed check
		// happens before super.setText is called.
		Assert.notNull(label);
		Assert.notNull(value);
		StringBuffer buffer = new StringBuffer(parts[2]);
		super.setText(buffer.append(label).append(parts[1]).append(value).append(parts[0]).toString());
	}

	/**
	 * Only a one-character input is changed here, by XOR with 0x30, before xorToString applies its
	 * own key to index 0. Inputs of any other length are returned as they are.
	 */
	private static char[] toXorChars(String input) {
		char[] chars = input.toCharArray();
		if (chars.length == 1) {			
			chars[0] ^= 0x30;
		}
		return chars;
	}

	// Decodes an XOR-masked string constant.
	private static String xorToString(char[] chars) {
        // The key depends on the position modulo 5, so the keys repeat every five characters. For
        // a 7-character input, indexes 5 and 6 reuse the keys of indexes 0 and 1.
        for (int i = 0, xorChars = chars.length; i < xorChars; ++i) {
            switch ( i % 5 ) {
                case 0 : {
                    chars[i] ^= 'X';
                    break;
                }
                case 1 : {
                    chars[i] ^= 'B';
                    break;
                }
                case 2 : {
                    chars[i] ^= 0xE;
                    break;
                }
                case 3 : {
                    chars[i] ^= 0x24;
                    break;
                }
                default : {
                    chars[i] ^= 0x30;
                }
            }
        }
		// Interning makes equal decoded strings share a single instance.
		return new String(chars).intern();
	}
}
