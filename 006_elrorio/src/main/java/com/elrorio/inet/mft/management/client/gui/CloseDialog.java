/*
 * Modal-style standard dialog with a localized title, a KeyInfoPanel body and a button row holding
 * only the inherited OK action. The title key is built once in the static block by running
 * stringToChars and then decodeChars.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

public final class CloseDialog extends StandardDialog
{

  private static final String title;
  
  static
  {
    title = decodeChars(stringToChars(""));
  }
  
  public CloseDialog(EventContext context)
  {
    // No owner window is passed. The title key is resolved through StringResource against the
    // given context.
    super(null, new StringResource(context, title).toString(),
        new KeyInfoPanel(context), context);
  }
  
  protected JPanel composeButtonsPanel()
  {
    JButton buttons[] = { new JButton(okAction) };
    JPanel panel = UITools.createButtonsPanel(buttons, 1);
    // The zero empty border drops any default padding from the single-button row.
    panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    return panel;
  }
  
  /**
   * Copies the string into a new char array. A one-character input also has its character XORed
   * with 0x38.
   */
  private static char[] stringToChars(String s)
  {
    char ret[] = s.toCharArray();
    if (ret.length == 1)
      ret[0] ^= 0x38;
    return ret;
  }
  
  /**
   * XORs each character in place with one of five key characters, chosen by index modulo 5, then
   * interns the result.
   */
  private static String decodeChars(char enc[])
  {
    for (int i = 0; i < enc.length; i++)
      enc[i] ^= i % 5 == 0 ? 'q' : i % 5 == 1 ? 'l' : i % 5 == 2 ? '~' : i % 5 == 3 ? '\013' : '8';

    return (new String(enc)).intern();
  }

}
