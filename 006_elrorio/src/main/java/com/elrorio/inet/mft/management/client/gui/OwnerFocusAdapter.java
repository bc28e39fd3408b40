/*
 * When a watched component gains focus, points the owning dialog's submit action at the event's
 * opposite component, the one that just lost focus, which may be null.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class OwnerFocusAdapter extends FocusAdapter {

    private final ActionPropertiesDialog owner;

    OwnerFocusAdapter(ActionPropertiesDialog owner) {
        super();
        this.owner = owner;
    }

    public void focusGained(FocusEvent e) {
        Component oppositeComponent = e.getOppositeComponent();
        ActionPropertiesDialog.getSubmitAction(owner).setTarget(oppositeComponent);
    }
}
