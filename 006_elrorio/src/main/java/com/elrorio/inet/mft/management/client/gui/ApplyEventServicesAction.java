/*
 * Turns the panel's trigger list into an EventServiceDescriptor and checks that the
 * ValidatingEditor loaded from the context accepts its class. It then opens an ActionTransaction
 * for the panel's item and runs a StoreTriggersTask through ManagementLongTask. Only after that
 * succeeds does it reload the panel's triggers and finish the transaction. Any throwable,
 * including the task's stored failure, is shown through ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.inet.mft.management.StoreTriggersTask;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

/**
 * Applies the trigger list: sends the domain's triggers to the server as its event service, then keeps them as the
 * panel's saved state. Resource keys not known: blank.
 */
final class ApplyEventServicesAction extends ContextAction {

    private final TriggerListPanel panel;

    public ApplyEventServicesAction(EventContext context, TriggerListPanel panel) {
        super(context, "", "");
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            EventServiceDescriptor descriptor = new EventServiceDescriptor(panel.getTriggers());
            // Returning here skips the store without firing any error.
            if (!ValidatingEditor.load(context).hasClass(descriptor.getClass())) {
                return;
            }
            ActionTransaction transaction = new ActionTransaction(context, panel.getItemName());
            if (!transaction.begin()) {
                return;
            }
            ManagerTask request = new StoreTriggersTask(context, panel.getItemName(), descriptor);
            new ManagementLongTask(context, "", request) {}.start();
            // The task keeps its failure instead of throwing, so it is rethrown here for the catch
            // to show. Reloading and finishing are reached only when there was no failure.
            if (request.getFailure() != null) throw request.getFailure();
            panel.loadTriggers();
            transaction.finish();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }
}
