/*
 * Gives a context action that asks the TriggerListPanel passed to its constructor to save its
 * triggers. Its two display texts come from a static table that is built once, when the class
 * loads, by running decode over the arrays that toXoredChars returns.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class ControllerAction3 extends ContextAction {

    /**
     * Every activation calls saveTriggers on this panel. The constructor rejects null, so it is
     * always set.
     */
    private final TriggerListPanel controller;
    private static final String[] messages = new String[]{
        decode(toXoredChars("")),
        decode(toXoredChars(""))
    };

    public ControllerAction3(EventContext context, TriggerListPanel controller) {
        // The second table entry is passed as the first text argument and the first entry as the
        // second, so the table is used in reverse order.
        super(context, messages[1], messages[0]);
        Assert.notNull(controller);
        this.controller = controller;
    }

    public void actionPerformed(ActionEvent event) {
        controller.saveTriggers();
    }

	
			/**
			 * XORs the character with 13 only when the string has exactly one character. Arrays of
			 * any other length are returned unchanged.
			 */
			private static char[] toXoredChars(String s)
			{
				char[] cc = s.toCharArray();

				if (cc.length == 1) {
					cc[0] ^= 13;
				}

				return cc;
			}





				/**
				 * Rewrites the array in place. Each char is XORed with one of five fixed values
				 * chosen by its index modulo 5, so index 6 falls in case 1 and uses 113. A
				 * one-char input is XORed twice: 13 in toXoredChars, then 93 here at index 0. The
				 * result is interned.
				 */
				private static String decode(char[] cc)
				{
					for (int i = 0, imax = cc.length; i < imax; i++) {
						char c = cc[i];
						int r = i % 5;

						switch (r) {
							case 1 :
								cc[i] = (char)(c ^ 113);
								break;
							case 2 :
								cc[i] = (char)(c ^ 48);
								break;
							case 3 :
								cc[i] = (char)(c ^ 84);
								break;
							case 0 :
								cc[i] = (char)(c ^ 93);
								break;
							default :
								cc[i] = (char)(c ^ 13);
						}
					}

					return (new String(cc)).intern();
				}
}
