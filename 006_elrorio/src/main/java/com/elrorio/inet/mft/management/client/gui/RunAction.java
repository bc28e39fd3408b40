/*
 * Swing action with a localized label. When triggered, it takes the panel's default configuration
 * and repopulates the panel's languages from it, using static helpers on HttpConfigurationPanel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RunAction extends AbstractAction
{

  private final HttpConfigurationPanel panel;

  private static final String label;
  
  static
  {
    label = decode(toChars(""));
  }
  
  public RunAction(EventContext context, HttpConfigurationPanel panel)
  {
    super(new StringResource(context, label).toString());
    Assert.notNull(panel);
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent evt)
  {
    // The default configuration is computed fresh on each click and then passed straight to
    // populateLanguagesOf for the same panel.
    HttpConfigurationPanel
      .populateLanguagesOf(panel, HttpConfigurationPanel.defaultConfigurationOf(panel));
  }
  
  /**
   * XORs each character in place with one of five key characters chosen by index modulo 5, then
   * interns the string.
   */
  private static String decode(char enc[])
  {
    for (int i = 0; i < enc.length; i++)
      enc[i] ^= i % 5 == 0 ? ',' : i % 5 == 1 ? '=' : i % 5 == 2 ? '\007' : i % 5 == 3 ? 'H' : 'p';

    return (new String(enc)).intern();
  }

  private static char[] toChars(String s)
  {
    char ret[] = s.toCharArray();
    if (ret.length == 1)
      ret[0] ^= 0x70;
    return ret;
  }
}
