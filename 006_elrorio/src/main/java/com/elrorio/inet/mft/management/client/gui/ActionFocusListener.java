/*
 * Focus listener that, when focus arrives, points the button's InsertTextAction at the component
 * that just lost focus.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ActionFocusListener extends FocusAdapter {
    private final ServiceButton button;

    ActionFocusListener(ServiceButton serviceButton) {
        this.button = serviceButton;
    }

    /**
     * The cast has no check, so the button's action must be an InsertTextAction or a
     * ClassCastException is thrown.
     */
    public void focusGained(FocusEvent focusEvent) {
        ((InsertTextAction) this.button.getAction()).setTarget(focusEvent.getOppositeComponent());
    }
}
