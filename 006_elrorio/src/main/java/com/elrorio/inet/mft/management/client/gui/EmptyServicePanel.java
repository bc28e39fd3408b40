/*
 * Service editor for account authentication services that has no editable fields. It reports every
 * AccountAuthenticationServiceDescriptor as supported and always counts as correct. getDescriptor
 * hands back a newly constructed descriptor rather than anything passed in, and setDescriptor and
 * clear store nothing. The layout puts an empty scrolling area and an empty buttons panel into a
 * BorderLayout under region names taken from the strings table.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class EmptyServicePanel extends JPanel implements ServiceEditor {
  /**
   * Three strings built at class load: index 0 is the display text, and 1 and 2 are the
   * BorderLayout constraints for the scroll area and the buttons.
   */
  private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

  public EmptyServicePanel() {
    initComponents();
    layoutComponents();
  }

  /**
   * Chains to the no-arg constructor so the components exist before the descriptor is applied.
   */
  public EmptyServicePanel(AccountAuthenticationServiceDescriptor descriptor) {
    this();
    setDescriptor(descriptor);
  }

  public boolean supports(ServiceDescriptor descriptor) {
    // A pure type check, so a null descriptor yields false.
    return descriptor instanceof AccountAuthenticationServiceDescriptor;
  }

  public ServiceDescriptor getDescriptor() {
    return new AccountAuthenticationServiceDescriptor();
  }

  public void setDescriptor(ServiceDescriptor descriptor) {
    // The cast throws ClassCastException for any other descriptor type.
    AccountAuthenticationServiceDescriptor accountDescriptor = (AccountAuthenticationServiceDescriptor) descriptor;
  }

  public void clear() {
  }

  public boolean isCorrect() {
    return true;
  }

  public String toString() {
    return strings[0];
  }

  private void initComponents() {
  }

  private void layoutComponents() {
    setLayout(new BorderLayout());
    // BorderLayout accepts only its own region names as constraint strings and throws
    // IllegalArgumentException for any other string.
    add(new JScrollPane(createScrollContent()), strings[1]);
    add(createButtons(), strings[2]);
  }

  private JPanel createScrollContent() {
    JPanel panel = new JPanel();

    return panel;
  }

  private JPanel createButtons() {
    // Builds the buttons panel from an empty button array.
    JPanel panel = UITools.createButtonsPanel(new JButton[0], 2);
    return panel;
  }

  /**
   * Only a one-character array gets the extra XOR with 22.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 22;
    }
    return chars;
  }

  /**
   * XORs in place with keys 32, 63, 65, 116, 22 by index mod 5; index 5 wraps back to 32.
   */
  private static String xorDecode(char[] chars) {
    int length = chars.length;
    char[] result = chars;
    for (int i = 0; (length = length) > i; i++) {
      char[] target = result;
      int index = i;
      char ch = target[index];
      int key;
      switch (i % 5) {
        case 0:
          key = 32;
          break;
        case 1:
          key = 63;
          break;
        case 2:
          key = 65;
          break;
        case 3:
          key = 116;
          break;
        default:
          key = 22;
          break;
      }
      target[index] = (char) (ch ^ key);
    }
    return new String(result).intern();
  }
}
