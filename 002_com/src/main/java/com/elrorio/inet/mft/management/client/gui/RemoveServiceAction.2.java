package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class RemoveServiceAction extends ContextAction {

    private final JTable table;

    public RemoveServiceAction(EventContext context, JTable table) {
    super(context, strings[0], strings[1]);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent event) {
        ServiceDescriptorTableModel descriptors = (ServiceDescriptorTableModel) table.getModel();

        ServiceDialog dialog = new ServiceDialog(context);
        while (true) {
            if (showDialog(dialog)) {
            return;
            }
            ServiceDescriptor descriptor = dialog.getDescriptor();
            try {
                AccessRequest req = new AccessRequest(context, descriptor, table);
                req.check();
                descriptors.addDescriptor(descriptor);
                return;
            } catch (PermissionException e) {
                new Notification(context, removeTitle, describeService(descriptor)).show();
            }
        }
    }

    private boolean showDialog(ServiceDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private String describeService(ServiceDescriptor descriptor) {
        if (descriptor instanceof FtpServiceDescriptor) {
            FtpServiceDescriptor d = (FtpServiceDescriptor) descriptor;
            Object o[] = { (d.getHost() + "" + d.getPort()) };
            return new StringResource(context, serviceMessage, o).toString();
        } else if (descriptor instanceof SftpServiceDescriptor) {
            SftpServiceDescriptor d = (SftpServiceDescriptor) descriptor;
            Object o[] = { (d.getHost() + "" + d.getPort()) };
            return new StringResource(context, serviceMessage, o).toString();
        } else if (descriptor instanceof HttpServiceDescriptor) {
            return new StringResource(context, httpMessage).toString();
        } else if (descriptor instanceof WebDavServiceDescriptor) {
            return new StringResource(context, webDavMessage).toString();
        } else {
            return new StringResource(context, defaultMessage).toString();
        }
    }

    private static char[] toXorChars(String string) {
        char chars[] = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 68;
        }
        return chars;
    }

    private static String xorToString(char chars[]) {
        for (int i = 0; i < chars.length; i++) {
            int k;
            switch (i % 5) {
            case 0:
                k = 4;
                break;
            case 1:
                k = 127;
                break;
            case 2:
                k = 9;
                break;
            case 3:
                k = 93;
                break;
            default:
                k = 68;
            }
            chars[i] = (char) (chars[i] ^ k);
        }

        return new String(chars).intern();
    }

    static {
        strings = new String[] {
                xorToString(toXorChars("")), xorToString(toXorChars(""))
        };
        defaultMessage = xorToString(toXorChars(""));
        serviceMessage = xorToString(toXorChars(""));
        httpMessage = xorToString(toXorChars(""));
        webDavMessage = xorToString(toXorChars(""));
        removeTitle = xorToString(toXorChars(""));
    }

    private static final String[] strings;
    private static final String defaultMessage;
    private static final String serviceMessage;
    private static final String httpMessage;
    private static final String webDavMessage;
    private static final String removeTitle;
}
