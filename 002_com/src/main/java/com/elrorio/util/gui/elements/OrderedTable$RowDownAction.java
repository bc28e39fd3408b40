package com.elrorio.util.gui.elements;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Moves selected row down.
 */
public class OrderedTable$RowDownAction extends AbstractAction {

	private final OrderedTable table;

	/**
	 * Initializes <code>RowDownAction</code> instance.
	 *
	 * @param table        - instance of <code>OrderedTable</code> with
     *                         selected row to move
	 */
	public OrderedTable$RowDownAction(OrderedTable table) {
		this.table = table;
	}

	public void actionPerformed(ActionEvent e) {
		OrderedTable.moveRowDown(table);
	}

	/**
	 * Sets the action's label and key.
	 *
	 * @param label    - label for action
	 * @param key      - key for action
	 */
	public void initLabels(String label, char key) {
		putValue(keys[0], label);
		putValue(keys[1], new Integer(key));
	}

	private static char[] toXorChars(String input) {
		char[] chars = input.toCharArray();
		if (chars.length == 1) {			
			chars[0] ^= 'w';
		}
		return chars;
	}

	// Decodes an XOR-masked string constant.
	private static String xorToString(char[] chars) {
        for (int i = 0, xorChars = chars.length; i < xorChars; ++i) {
            switch ( i % 5 ) {
                case 0 : {
                    chars[i] ^= 0x2a;
                    break;
                }
                case 1 : {
                    chars[i] ^= '[';
                    break;
                }
                case 2 : {
                    chars[i] ^= 0x13;
                    break;
                }
                case 3 : {
                    chars[i] ^= 0x1e;
                    break;
                }
                default : {
					chars[i] ^= 'w';
                }
            }
        }
		return new String(chars).intern();
	}

	private static final String[] keys = {
			xorToString(toXorChars("")),
			xorToString(toXorChars("")),
	};	
}
