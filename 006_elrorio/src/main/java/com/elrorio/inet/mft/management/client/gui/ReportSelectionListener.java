/*
 * Keeps the AccountSelectionPanel add actions in step with the available-accounts list. Add-one is
 * enabled only while a row is selected, and add-all only while any available accounts remain.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ReportSelectionListener implements ListSelectionListener
{

    private final AccountSelectionPanel panel;


    ReportSelectionListener(AccountSelectionPanel panel)
    {
        this.panel = panel;
    }


    public void valueChanged(ListSelectionEvent e)
    {
        final boolean selected = AccountSelectionPanel.availableListOf(panel).getSelectedIndex() >= 0;
        AccountSelectionPanel.addOneActionOf(panel).setEnabled(selected);
        AccountSelectionPanel.addAllActionOf(panel).setEnabled(AccountSelectionPanel.availableAccountsOf(panel).size() > 0);
    }
}
