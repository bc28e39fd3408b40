/*
 * Button action that forwards every activation to the owning ServiceDialog's onOKAction, labelled
 * with the text given.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OkAction extends AbstractAction {
    private final ServiceDialog owner;

    OkAction(ServiceDialog owner, String text) {
        super(text);
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onOKAction();
    }
}
