/*
 * Action whose only effect is to call save on the DomainPanel it was built with.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class ExecuteAction extends ContextAction {

    private final DomainPanel panel;

	private static final String[] names = { xorDecode(toXorChars("")),
		                                    xorDecode(toXorChars(""))};
	
    public ExecuteAction(EventContext context, DomainPanel panel) {
        // The two name entries are passed in reverse order, names[1] then names[0], to the
        // ContextAction constructor.
        super(context, names[1], names[0]);
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.save();
    }
    
    /**
     * XORs each character in place with one of five keys chosen by index modulo 5 and returns the
     * interned string.
     */
    private static String xorDecode(char[] cc) {
	  for (int i = 0, len = cc.length; i < len; i++) {
	final int c = i % 5;
		cc[i] ^= (c == 0 ? 24 : (c == 1 ? 67 : (c == 2 ? 67 : (c == 3 ? 47 : 102))));
	  }
	  return new String(cc).intern();
	}
	private static char[] toXorChars(String s) {
	  final char[] cc = s.toCharArray();
	  // Only a one-character input is altered here, by XOR with 102.
	  if (cc.length == 1) cc[0] ^= 102;
	  
	  return cc;
	}	
}
