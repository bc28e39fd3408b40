/*
 * Resets a PropertiesListPanel's combo box to the properties the panel was built with, discarding
 * later changes to the combo. Its label is resolved through StringResource when the action is
 * constructed.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ReloadAction extends AbstractAction {

    private static final String actionName = decodeString(toXorChars(""));
    private final PropertiesListPanel panel;

    public ReloadAction(EventContext context, PropertiesListPanel panel) {
        super(new StringResource(context, actionName).toString());
        Assert.notNull(panel);
        this.panel = panel;
    }

    /**
     * Uses the panel's static helpers because the setter and the initial array are private; the
     * panel re-sorts its copies, so each reload gives the same order.
     */
    public void actionPerformed(ActionEvent e) {
        PropertiesListPanel.setProperties(panel, PropertiesListPanel.getInitialProperties(panel));
    }

    // decodes the obfuscated string constants
    private static char[] toXorChars(String source) { char[] target = source.toCharArray(); if(target.length==1){ target[0]^=0x2F;} return target; }
    /**
     * XORs character i with one of five constants chosen by i % 5 and interns the result.
     */
    private static String decodeString(char[] source) { char[] target = source; for(int i = 0, length = target.length; i < length; i++){ char ch = target[i]; switch(i % 5){ case 0: ch ^= 0x69; break; case 1: ch ^= 0x52; break; case 2: ch ^= 0x5C; break; case 3: ch ^= 0x6E; break; default : ch ^= 0x2F; break;} target[i] = ch;} return new String(target).intern();}
}
