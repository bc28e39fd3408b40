/*
 * On every focus gain, passes the component that lost focus to the owner dialog's OK action as its
 * target, fetched through PropertyEditorDialog.okActionOf.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusTracker extends FocusAdapter {

    private final PropertyEditorDialog owner;

    FocusTracker(PropertyEditorDialog owner) {
        super();
        this.owner = owner;
    }

    public void focusGained(FocusEvent event) {
        // Can be null when focus comes from outside the application, and is passed on as it is.
        Component oppositeComponent = event.getOppositeComponent();
        PropertyEditorDialog.okActionOf(owner).setTarget(oppositeComponent);
    }
}
