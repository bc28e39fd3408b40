/*
 * A context action that runs a connection task for a fixed target, using the count currently held
 * by a CountPanel, and then writes the host reported by that task back into the panel as its
 * message. Any failure, including one thrown by the task, becomes an ErrorEvent fired on the
 * action's context instead of escaping the Swing handler.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class ApplyValueAction extends ContextAction {

    private static final String nameKey = xorToString(toXorChars(""));

    private static final String descriptionKey = xorToString(toXorChars(""));

    private final String target;

    private final CountPanel valueHolder;

    public ApplyValueAction(EventContext context, String target, CountPanel valueHolder) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(target);
        this.target = target;
        Assert.notNull(valueHolder);
        this.valueHolder = valueHolder;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        try {
            // The count is read at the moment of the click, so each run uses the panel's current
            // value and not one captured at construction.
            ConnectTask connectTask = (new ConnectTask(context, target, valueHolder.getCount())).startAndWait();
            String host = connectTask.getHost();
            valueHolder.setMessage(host);
        } catch(Throwable throwable) {
            (new ErrorEvent(context, throwable, true)).fire();
        }
    }

	private static char[] toXorChars(String plainText) {
		char chars[] = plainText.toCharArray();
		if(chars.length == 1) chars[0] ^= 0x1f;
		return chars;
	}
	// Decodes an XOR-obfuscated string using a five-character key cycle
	private static String xorToString(char encoded[]) {
		int len = encoded.length;
		char[] text = encoded;
		for(int i = 0; i < len; i++) {
			char current = text[i];
			// Each char is XORed with a key chosen by its index mod 5. For example, index 7 gives
			// 7 % 5 = 2 and uses the third key. Positions 3 and 4 share the same key.
			switch(i % 5) {
				case 0:
					current ^= 'x';
					break;

				case 1:
					current ^= '\020';
					break;

				case 2:
					current ^= '3';
					break;

				case 3:
					current ^= '\037';
					break;

				default:
					current ^= '\037';
					break;
			}
			text[i] = current;
		}		return (new String(text)).intern();
	}

}
