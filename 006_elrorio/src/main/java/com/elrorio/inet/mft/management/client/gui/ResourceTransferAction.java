/*
 * Runs a retry loop around the resource dialog. Each pass shows the same dialog, rejects a name
 * already in the table, checks the licence and stores the descriptor on the server; only when all
 * of these succeed is it added to the table model. Any failure shows a message or fires an error
 * event and reopens the dialog, while a cancel or a null descriptor ends the action without
 * changes. The class used for the licence check is loaded once and kept in a static field.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

/**
 * Adds a resource to the domain's resource table: asks for it, checks the licence allows resources,
 * stores it on the server (002's ProcessResourcesAction under the name the 006 caller uses).
 */
final class ResourceTransferAction extends ContextAction {

    private final ResourceTableModel resources;
    private final String domain;

    static Class resourceClass;

    /** name, description, licence title, licence message, resource class, exists title, exists message (hidden, left blank) */
    private static final String[] labels = {"", "", "", "", "", "", ""};

    public ResourceTransferAction(EventContext context, String domain, ResourceTableModel resources) {
        super(context, labels[0], labels[1]);
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(resources);
        this.resources = resources;
    }

    public void actionPerformed(ActionEvent e) {
        DescriptorDialog dialog = new DescriptorDialog(context);
        while (true) {
            dialog.setVisible(true);
            dialog.dispose();
            if (dialog.isCanceled()) {
                return;
            }
            ResourceDescriptor descriptor = dialog.getDescriptor();
            if (descriptor == null) {
                return;
            }
            // The duplicate check comes first, so no licence or server call is made for a name the
            // table already holds.
            if (resources.containsName(descriptor)) {
                new Notification(context, labels[5], labels[6], 0).show(descriptor);
                continue;
            }
            // Because of short-circuit order, store runs only after the licence check passed, so
            // nothing reaches the server without it.
            if (!checkLicense() || !store(descriptor)) {
                continue;
            }
            // The table is updated only after the server task returned without throwing.
            resources.addDescriptor(descriptor);
            return;
        }
    }

    private boolean store(ResourceDescriptor descriptor) {
        try {
            new ResourceTask2(context, domain, descriptor).run();
            return true;
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
            return false;
        }
    }

    private boolean checkLicense() {
        try {
            ValidatingEditor editor = ValidatingEditor.load(context);
            // resourceClass is loaded on first use and reused afterwards. A class that cannot be
            // found surfaces as NoClassDefFoundError, which the catch below turns into an error
            // event.
            if (editor.hasClass(resourceClass == null ? (resourceClass = loadClass(labels[4])) : resourceClass)) {
                return true;
            }
            new Notification(context, labels[3], labels[2], 0).show(editor.getLicense().getType());
            return false;
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
            return false;
        }
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
