/*
 * On each selection change, enables an AccountSelectionPanel's remove-one action only while its
 * selected list has a selected entry (index not -1), and its remove-all action only while its
 * selected accounts are non-empty.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionButtonUpdater implements ListSelectionListener {
  private final AccountSelectionPanel parent;

  SelectionButtonUpdater(AccountSelectionPanel parent) {
    this.parent = parent;
  }

  public void valueChanged(ListSelectionEvent e) {
    boolean oneSelected = AccountSelectionPanel.selectedListOf(parent).getSelectedIndex() >= 0;
    AccountSelectionPanel.removeOneActionOf(parent).setEnabled(oneSelected);
    AccountSelectionPanel.removeAllActionOf(parent).setEnabled(AccountSelectionPanel.selectedAccountsOf(parent).size() > 0);
  }

}
