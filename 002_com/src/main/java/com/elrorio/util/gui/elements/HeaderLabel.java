/*
 * Bold label whose point size is the inherited font size plus a non-negative increment fixed at
 * construction. The constructor checks the increment against 0 with Assert.greaterOrEqual and a
 * decoded message, stores it, and then derives the font once. Only the constructor calls
 * updateFont, so a later font change does not reapply the increment.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.Assert;

import java.awt.Font;

import javax.swing.JLabel;

public class HeaderLabel extends JLabel {

	private final int size;

	/**
	 * Decoded once at class load and passed only to the size check in the constructor.
	 */
	private static final String message = xorToString(toXorChars(""));

	public HeaderLabel(int size) {
		super();
		Assert.greaterOrEqual(size, 0L, message);
		this.size = size;
		updateFont();
	}

	public HeaderLabel(int size, String label) {
		this(size);
		setText(label);
	}

	private void updateFont() {
		Font font = getFont();
		// Keeps the current font family, replaces its style with BOLD and adds size to its point
		// size. For example, a 12-point default with size 4 gives a 16-point bold font.
		setFont(new Font(font.getName(), Font.BOLD, font.getSize() + size));
	}

	private static char[] toXorChars(String input) {
		char[] chars = input.toCharArray();
		// Only a one-character input is pre-masked, with 0x31; longer input is returned unchanged.
		if (chars.length == 1) {			
			chars[0] ^= 0x31;
		}
		return chars;
	}

	// Decodes an XOR-masked string constant.
	private static String xorToString(char[] chars) {
        // The key is picked by position modulo 5, so it cycles every five characters.
        for (int i = 0, xorChars = chars.length; i < xorChars; ++i) {
            switch ( i % 5 ) {
                case 0 : {
                    chars[i] ^= 'f';
                    break;
                }
                case 1 : {
                    chars[i] ^= 'Z';
                    break;
                }
                case 2 : {
                    chars[i] ^= 'B';
                    break;
                }
                case 3 : {
                    chars[i] ^= '?';
                    break;
                }
                default : {
                    chars[i] ^= '1';
                }
            }
        }
		return new String(chars).intern();
	}
}
