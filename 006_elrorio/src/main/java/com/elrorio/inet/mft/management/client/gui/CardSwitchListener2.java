/*
 * Saves the editor panel carried by an item event, then shows the card named after that item in a
 * CardLayout panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

class CardSwitchListener2 implements ItemListener {

    private final JPanel cardPanel;
    private final PropertyEditorDialog owner;

    CardSwitchListener2(PropertyEditorDialog owner, JPanel cardPanel) {
        this.owner = owner;
        this.cardPanel = cardPanel;
    }

    /**
     * Runs on every item event, both selection and deselection, because the state change is not
     * checked. The item must be an EditorPanel or the cast throws.
     */
    public void itemStateChanged(ItemEvent e) {
        CardLayout cardLayout;
        cardLayout = (CardLayout) cardPanel.getLayout();
        { // Save the selected panel first.
            EditorPanel panel;
            panel = (EditorPanel) e.getItem();
            panel.save();
        }
        {
            final String key;
            // The item's toString must match the name its card was added under.
            key = e.getItem().toString();
            cardLayout.show(cardPanel, key);
        }
    }
}
