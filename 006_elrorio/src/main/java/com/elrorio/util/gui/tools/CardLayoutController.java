package com.elrorio.util.gui.tools;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Shows the card named by the item selected in a combo box (the item's text is the card's name).
 */
public class CardLayoutController implements ItemListener {

    private final Container cards;

    public CardLayoutController(Container cards) {
        this.cards = cards;
    }

    public void itemStateChanged(ItemEvent e) {
        // A change fires DESELECTED for the old item and SELECTED for the new; only the new item
        // acts. Its text must equal a card name, since CardLayout ignores unknown names.
        if (e.getStateChange() == ItemEvent.SELECTED)
            ((CardLayout) cards.getLayout()).show(cards, String.valueOf(e.getItem()));
    }
}
