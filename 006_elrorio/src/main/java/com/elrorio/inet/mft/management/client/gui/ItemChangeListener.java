/*
 * Refreshes the state of the owner panel's editor through ConditionExpressionPanel whenever any
 * item state changes, ignoring the event's details.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemChangeListener implements ItemListener {

    private final ObjectPropertyPanel owner;

    ItemChangeListener(ObjectPropertyPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent itemEvent) {
        ConditionExpressionPanel.refreshStateOf(ObjectPropertyPanel.getEditor(owner));
    }
}
