/*
 * A Swing action, labelled from a string resource, that reloads a WebDavConfigPanel with that
 * panel's own default configuration by passing both to the static populateLanguages.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ConfigRunAction extends AbstractAction {

    private final WebDavConfigPanel owner;

    /**
     * Computed once at class load and used as the resource key for the action's name.
     */
    private static final String nameKey = xorDecode(toXorChars(""));

    public ConfigRunAction(EventContext eventContext, WebDavConfigPanel config) {
        super(new StringResource(eventContext, nameKey).toString());
        Assert.notNull(config);
        owner = config;
    }

    public void actionPerformed(ActionEvent event) {
        // The default configuration is fetched from the same owner panel it is then applied to.
        WebDavConfigPanel.populateLanguages(owner, WebDavConfigPanel.getDefaultConfiguration(owner));
    }

    /**
     * Only a one-character input is XORed with 91 here; longer input reaches xorDecode unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] buf = s.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 91;
        }
        return buf;
    }

    /**
     * Index modulo 5 selects the key, so keys repeat every five chars: index 5 reuses key 58 from
     * index 0.
     */
    private static String xorDecode(char[] buf) {
        for (int index = 0, length = buf.length; length > index; index++) {
            int key = 0;
            switch (index % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 91;
                    break;
            }
            buf[index] ^= key;
        }
        return new String(buf).intern();
    }
}
