/*
 * Dialog that holds an IPAccessRuleEditPanel for creating or editing an IP access rule. The
 * one-argument constructor opens it empty with the "new" title. The two-argument constructor
 * reuses it, then switches to the edit title and loads the given rule into the panel. getRule
 * reads the rule back from the panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

final class IPAccessRuleDialog2 extends StandardDialog {

  private static final String titleKey = decodeChars(stringToChars(""));
  private static final String editTitleKey = decodeChars(stringToChars(""));

  private final IPAccessRuleEditPanel rulePanel;

  public IPAccessRuleDialog2(EventContext context) {
    // The dialog is created with a null parent. The edit panel is passed as content and read back
    // below through getContent.
    super(null, new StringResource(context, titleKey).toString(), new IPAccessRuleEditPanel(context), context);

    rulePanel = (IPAccessRuleEditPanel) getContent();
  }

  public IPAccessRuleDialog2(EventContext context, IPAccessRule rule) {
    this(context);
    // Replaces the title the delegated constructor set.
    setTitle(new StringResource(context, editTitleKey).toString());

    rulePanel.setAccessRule(rule);
  }

  /**
   * Delegates to the panel, so the result reflects whatever is in its fields when this is called.
   */
  public IPAccessRule getRule() {
    return rulePanel.getAccessRule();
  }

  private static char[] stringToChars(String str) {
    char[] data = str.toCharArray();

    // One-character input is XORed with 32 here and again with 58 in decodeChars, because position
    // 0 uses key 58.
    if (data.length == 1) {
      data[0] = (char) (data[0] ^ 32);
    }

    return data;
  }

  // XORs each char with a key that cycles over five values.
  private static String decodeChars(char[] chars) {

    for(int i = 0, length = (chars).length; i < length; i++)
          {
        int key;
        switch (i % 5) {
          case 0:
            key = 58;
            break;
          case 1:
            key = 107;
            break;
          case 2:
            key = 3;
            break;
          case 3:
            key = 34;
            break;
          default:
            key = 32;
            break;
        }
        chars[i] = (char)(chars[i] ^ key);
    }

    // The array passed in is mutated, and the result is interned.
    return new String(chars).intern();
  }
}
