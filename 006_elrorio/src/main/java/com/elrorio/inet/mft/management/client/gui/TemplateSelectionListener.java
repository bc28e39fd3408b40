/*
 * Forwards each item-state change of a template chooser to AccountPanel.applyTemplateTo for the
 * panel given at construction.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class TemplateSelectionListener implements ItemListener {

    private final AccountPanel panel;

    TemplateSelectionListener(AccountPanel panel) {
        this.panel = panel;
    }

    /**
     * The event state is not checked, so selection and deselection both apply their item. The item
     * must be an AccountTemplate.
     */
    public void itemStateChanged(ItemEvent itemEvent) {
        AccountTemplate template = (AccountTemplate) itemEvent.getItem();
        AccountPanel.applyTemplateTo(panel, template);
    }
}
