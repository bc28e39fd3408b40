/*
 * Swing action named by actionId. When fired, it asks its owning ServiceDialog to cancel through
 * the static ServiceDialog.cancelFromKey method.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OwnerActionBinding extends AbstractAction
{

    OwnerActionBinding(ServiceDialog serviceDialog, String actionId)
    {
        super(actionId);
        owner = serviceDialog;
    }

    public void actionPerformed(ActionEvent actionEvent)
    {
        ServiceDialog.cancelFromKey(owner);
    }

    private final ServiceDialog owner;
}
