/*
 * Binds a context action to a ServiceLimitsPanel, and triggering it only asks that panel to
 * refresh its controls. The action's two texts come from a labels table built once at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class CloseAction extends ContextAction {

    public CloseAction(EventContext context, ServiceLimitsPanel panel) {
        super(context, labels[0], labels[1]);
        // The panel is checked before it is stored because actionPerformed dereferences it without
        // a further test.
        Assert.notNull(panel);
        controller = panel;
    }

    public void actionPerformed(ActionEvent event) {
        // Nothing is saved or sent here; the panel only reloads what its controls display.
        controller.refreshControls();
    }

    private final ServiceLimitsPanel controller;
    private static final String labels[];

    static {
        String as[] = new String[2];
        as[0] = xorToString(xorBytes(""));
        as[1] = xorToString(xorBytes(""));
        labels = as;
    }
    private static char[] xorBytes(String str) {
        char[] dd = str.toCharArray();
        // A one-character input is XORed once more here; any other length is returned unchanged.
        if (dd.length==1) dd[0] = (char)(dd[0] ^ 9);
        return dd;
    }
    private static String xorToString(final char[] dd) {
        char[] ddd = dd;
        // Keys cycle by index mod 5, and the decoded string is interned so equal results share one
        // instance.
        for (int i = 0, im = ddd.length; i<im; i++) {
            char d = ddd[i];
            int r = 0;
            switch (i % 5) {
	case 0:
		r = 26;
		break;
	case 1:
		r = 37;
		break;
	case 2:
		r = 95;
		break;
	case 3:
		r = 67;
		break;
	default:
		r = 9;
		break;
}
            ddd[i] = (char)(d ^ (char)r);
        }
        return new String(ddd).intern();
    }
}
