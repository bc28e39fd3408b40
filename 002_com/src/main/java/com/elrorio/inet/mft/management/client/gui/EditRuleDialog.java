/*
 * Dialog around an IpAccessRulePanel for adding or editing an IP access rule. The one-argument
 * constructor builds an empty panel under the add title. The two-argument constructor builds on
 * that, then switches to the edit title and loads the given rule. getRule reads the rule back from
 * the panel's current state.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

final class EditRuleDialog extends StandardDialog {

    private static final String addTitle =
            decode(toXorChars(""));
    private static final String editTitle =
            decode(toXorChars(""));

    private final IpAccessRulePanel content;

    public EditRuleDialog(EventContext context) {
        super(null, new StringResource(context, addTitle).toString(), new IpAccessRulePanel(context), context);
        // The panel is handed to the parent constructor, so the field gets it back through
        // getContent. The cast holds because this constructor passes an IpAccessRulePanel.
        content = (IpAccessRulePanel) getContent();
    }

    public EditRuleDialog(EventContext context, IPAccessRule rule) {
        this(context);
        setTitle(new StringResource(context, editTitle).toString());
        content.setRule(rule);
    }

    public IPAccessRule getRule() {
        return content.getRule();
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        // A one-character array is XORed with 0x65 here and again with 0x7e in decode's index-0
        // key.
        if (chars.length == 1) chars[0] ^= 0x65;
        return chars;
    }

    // Decodes an XOR-obfuscated string constant.
    private static String decode(char[] xor) {
        // Five-value key repeating by index: 0x7e at indices 0, 5, 10, and 0x65 at 4 and 9.
        for (int i = 0, length = xor.length; i < length; ++i) {
            xor[i] ^= ((i % 5 == 0) ? 0x7e : (i % 5 == 1) ? 0x11 : (i % 5 == 2) ? 0x04 : (i % 5 == 3) ? 0x6a : 0x65);
        }
        return new String(xor).intern();
    }

}
