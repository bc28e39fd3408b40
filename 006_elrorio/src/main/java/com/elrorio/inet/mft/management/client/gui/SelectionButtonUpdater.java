package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionButtonUpdater implements ListSelectionListener {
  private final AccountSelectionPanel parent;

  SelectionButtonUpdater(AccountSelectionPanel parent) {
    this.parent = parent;
  }

  public void valueChanged(ListSelectionEvent e) {
    boolean oneSelected = parent.getSelectedList().getSelectedIndex() >= 0;
    parent.getRemoveOneAction().setEnabled(oneSelected);
    parent.getRemoveAllAction().setEnabled(parent.getSelectedAccountList().size() > 0);
  }

}
