/*
 * Inserts a string picked from a list dialog at the caret of a target text component. The target
 * must be set through setTarget before the action fires. Components that are not text components
 * are ignored, and the selection dialog is still shown first in that case.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public final class InsertTextAction extends ContextAction {
  
  private static final String name = unmask(toMaskedChars(""));
  private static final String description = unmask(toMaskedChars(""));

  private final String[] options;
  /**
   * Nullable and changeable after construction; a null target fails the instanceof check, so
   * nothing is inserted.
   */
  private Component target;

  public InsertTextAction(EventContext parent, String[] options) {
    super(parent, name, description);
    Assert.notNull(options);
    this.options = options;
  }

  public void setTarget(Component target) {
    this.target = target;
  }

  public void actionPerformed(ActionEvent e) {

    ListSelectionDialog dialog = new ListSelectionDialog(context, options);
    // showDialog returns true when the user cancelled, and the action then stops.
    if (showDialog(dialog)) return;

    String selection = dialog.getSelection();
    if (target instanceof JTextComponent == false) return;

    JTextComponent textComponent = (JTextComponent) target;
    int index = textComponent.getCaretPosition();
    Document document = textComponent.getDocument();
    try {
      // The text goes in at the current caret position, but the caret is then moved to the end of
      // the whole document, not just past the inserted text. Any exception from the insert or
      // caret calls is dropped, leaving the text unchanged.
      document.insertString(index, selection, null);
      textComponent.setCaretPosition(document.getLength());
      textComponent.requestFocus();
    } catch (Exception ignore) {
    }
  }

  /**
   * setVisible blocks until the dialog closes when the dialog is modal; the cancel flag is read
   * after dispose.
   */
  private boolean showDialog(ListSelectionDialog dialog) {
    dialog.setVisible(true);
    dialog.dispose();
    return dialog.isCanceled();
  }

  private static char[] toMaskedChars(String s) { char[] cx = s.toCharArray();if (cx.length == 1) cx[0] ^= 0x1d;return cx;}

  // Decodes a masked string constant.
  private static String unmask(char[] cx) {
   int i = 0, j = cx.length;char[] chars = cx;
   for (i = 0; j > i;i++) {char c=chars[i];switch (i % 5) {
   case 0: c ^= 0x3e;break;case 1: c ^= 0x77;break;
   case 2: c ^= 0x77;break;case 3: c ^= 0x37;break;
   default: c ^= 0x1d;break;
 }
  chars[i] = c;
}
return new String(chars).intern();}
}
