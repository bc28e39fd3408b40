/*
 * A dialog that wraps an AccessRuleEditPanel to create or edit an IP access rule. The one-argument
 * constructor passes a new panel as content and gets it back through getContent. The two-argument
 * constructor then changes the title and loads the given rule into the panel, and getRule reads
 * the edited rule back.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

final class IPAccessRuleDialog extends StandardDialog {

    private final AccessRuleEditPanel panel;

    private static final String ruleTitle = decode(toXorChars(""));
    private static final String titleText = decode(toXorChars(""));

    public IPAccessRuleDialog(EventContext context) {
        super(null, new StringResource(context, titleText).toString(),
              new AccessRuleEditPanel(context), context);
        // The cast holds because the content given to the superclass is the AccessRuleEditPanel
        // created above.
        this.panel = (AccessRuleEditPanel) getContent();
    }

    public IPAccessRuleDialog(EventContext context, IPAccessRule rule) {
        this(context);
        setTitle(new StringResource(context, ruleTitle).toString());
        panel.setRule(rule);
    }

    public IPAccessRule getRule() {
        return panel.getRule();
    }
    
	/**
	 * Turns the text into a char array; only a one-character input has that character XORed with a
	 * fixed constant.
	 */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) chars[0] ^= 45;
		return chars;
	}

	/**
	 * XORs each character in place with a key cycled by index modulo its length, then interns the
	 * result.
	 */
	private static String decode(char[] enc) {
		char[] key = {19,'B','.',29,'-'};
		for (int ii=0, kii=0, len=enc.length; ii<len; ii++, kii++)
			enc[ii] ^= key[kii%key.length];
		return new String(enc).intern();
	}
}
