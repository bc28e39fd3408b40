/*
 * Calls AccountEditorPanel.refreshRestrictDir for the target panel each time an item becomes
 * selected, and ignores deselection events.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemSelectListener implements ItemListener {

  private final AccountEditorPanel target;

  ItemSelectListener(AccountEditorPanel target) {
    this.target = target;
  }

  public void itemStateChanged(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      AccountEditorPanel.refreshRestrictDir(target);
    }
  }
}
