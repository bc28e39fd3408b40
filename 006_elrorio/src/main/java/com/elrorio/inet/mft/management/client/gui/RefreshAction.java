/*
 * Action bound to Ctrl+R. For each domain connection held by the ClientContext, it creates a
 * ShowStatisticsAction for that connection's domain and runs it at once. The action's name and
 * description, and the key under which the accelerator is stored, are static strings computed when
 * the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientContext;
import com.elrorio.inet.mft.management.client.DomainConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Runs the statistics action for the domain of every connection.
 */
final class RefreshAction extends ContextAction {

    private final ClientContext source;

    public RefreshAction(EventContext eventContext, ClientContext source) {
        super(eventContext, name, description);
        // VK_R combined with CTRL_MASK gives Ctrl+R, stored under the key held in acceleratorKey.
        putValue(acceleratorKey, KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK));
        // A null source is rejected while the action is being built, not later in actionPerformed.
        Assert.notNull(source);
        this.source = source;
    }

    public void actionPerformed(ActionEvent event) {
        // Read once per invocation; when true, only the first connection is processed.
        boolean singleStep = MainFrame.singleStep;
        // With an empty array the loop exits at once and nothing runs.
        DomainConnection[] connections = source.getDomains();
        int i = 0;
        for(;;) {
			if(i >= connections.length) {
				break;
			}
			Action action = new ShowStatisticsAction(context, connections[i].getDomain());
			// Runs at once with a null event, one domain after another in array order.
			action.actionPerformed(null);
			i++;
			// With three connections and singleStep true, only connections[0] has its statistics
			// shown.
			if(singleStep) {
				break;
			}
		}
    }

    private static final String name;
    private static final String description;
    private static final String acceleratorKey;
    
    static {
        acceleratorKey = decode(toChars(""));
        description = decode(toChars(""));
        name = decode(toChars(""));
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A single character is XORed with 0x32; other lengths are left unchanged.
            chars[0] ^= 0x32;
        }
        return chars;
    }

    // XORs the characters with a repeating five-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles every five characters, so index 9 uses the default key (50).
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
