/*
 * Action that, when fired, asks the DomainTab given at construction to restore its description;
 * the two label strings, built once at class load by the helpers below, are passed to
 * ContextAction.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class ControllerAction extends ContextAction {
  private static final String[] labels = {xorDecode(toKeyChars("")),
                                          xorDecode(toKeyChars(""))};
  private final DomainTab controller;

  public ControllerAction(EventContext context, DomainTab controller) {
    super(context, labels[0], labels[1]);
    Assert.notNull(controller);
    this.controller = controller;
  }

  public void actionPerformed(ActionEvent e) {
    controller.restoreDescription();
  }

  // Decodes an obfuscated string constant.
  private static char[] toKeyChars(String raw) {
    char[] result = raw.toCharArray();

    if (result.length == 1) {
      result[0] ^= 's' ^ 'r';
    }
    return result;
  }

  /**
   * Each char is XORed in place with a five-entry key indexed by i % 5; interning makes calls with
   * equal results share one String instance.
   */
  private static String xorDecode(char[] raw) {
    int n = raw.length;
    for (int i = 0; i < n; ++i) {
      int c;
      switch (i % 5) {
        case 0:  c = 'i'; break;
        case 1:  c = 'p'; break;
        case 2:  c = '!'; break;
        case 3:  c = '8'; break;
        default: c = 1;
      }
      raw[i] ^= c;
    }
    return new String(raw).intern();
  }
}
