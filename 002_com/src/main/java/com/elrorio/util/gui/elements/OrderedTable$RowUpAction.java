package com.elrorio.util.gui.elements;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Moves selected row up.
 */
public class OrderedTable$RowUpAction extends AbstractAction {

	private final OrderedTable table;

	/**
	 * Initializes <code>RowUpAction</code> instance.
	 *
     * @param table - instance of <code>OrderedTable</code> with selected row to move
	 */
	public OrderedTable$RowUpAction(OrderedTable table) {
		this.table = table;
	}

	public void actionPerformed(ActionEvent e) {
		OrderedTable.moveRowUp(table);
	}

	/**
	 * Sets the action's label and key.
	 *
     * @param label - label for action
     * @param key       - key for action
	 */
	public void initLabels(String label, char key) {
		putValue(keys[0], label);
		putValue(keys[1], new Integer(key));
	}

	private static char[] toXorChars(String input) {
		char[] chars = input.toCharArray();
		if (chars.length == 1) {			
			chars[0] ^= 'u';
		}
		return chars;
	}

	// Decodes an XOR-masked string constant.
	private static String xorToString(char[] chars) {
        for (int i = 0, xorChars = chars.length; i < xorChars; ++i) {
            switch ( i % 5 ) {
                case 0 : {
                    chars[i] ^= 0x16;
                    break;
                }
                case 1 : {
                    chars[i] ^= 'T';
                    break;
                }
                case 2 : {
                    chars[i] ^= ' ';
                    break;
                }
                case 3 : {
                    chars[i] ^= 0x1a;
                    break;
                }
                default : {
					chars[i] ^= 'u';
                }
            }
        }
		return new String(chars).intern();
	}

	private static final String[] keys = {
			xorToString(toXorChars("")),
			xorToString(toXorChars(""))
	};
}
