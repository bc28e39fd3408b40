/*
 * Button action that puts a TaggedPropertiesPanel's combo box back to the properties array the
 * panel was built with. Its label key is computed once at class load and resolved through
 * StringResource when the action is created. A click goes through the panel's static package
 * accessors, so the panel copies, re-sorts and redisplays that array.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ReloadAction extends AbstractAction {

  //~Instance fields

  private final TaggedPropertiesPanel owner;

  //~Static fields/initializers

  private static final String label = decodeString(prepareChars(""));

  // Constructor -------------------------------------------------------
  public ReloadAction(EventContext context, TaggedPropertiesPanel owner) {
    super(new StringResource(context, label).toString());
    Assert.notNull(owner);
    this.owner = owner;
  }
  // === AbstractAction ===

  public void actionPerformed(ActionEvent event) {
    // getOriginalProperties returns the array given to the panel's constructor, so a reload
    // discards any changes made since. setProperties then copies and sorts it again.
    TaggedPropertiesPanel.setProperties(owner, TaggedPropertiesPanel.getOriginalProperties(owner));
  }

  // Static -------------------------------------------------------------

  private static char[] prepareChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= (char) 0x38;
    }
    return chars;
  }

  private static String decodeString(char[] chars) {
    for (int i = 0, len = chars.length; i<len; i++) {
      switch(i % 5) {
        case 0:
          chars[i] ^= (char) 'b';
          break;
        case 1:
          chars[i] ^= (char) 'q';
          break;
        case 2:
          chars[i] ^= (char) '\u0014';
          break;
        case 3:
          chars[i] ^= (char) 'v';
          break;
        case 4:
          chars[i] ^= (char) 0x38;
          break;
      }
    }
    return new String(chars).intern();
  }
}
