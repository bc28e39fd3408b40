/*
 * Tests a WebDAV connection described by a descriptor panel. Once the panel validates, the code
 * builds the descriptor and, if it uses credentials, asks for a username and password in a
 * TwoFieldDialog. It then runs a DomainCreationAction with the descriptor. Success shows an
 * information notification, and any Throwable is fired as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

final class TestConnectionAction extends ContextAction
{
    /**
     * Resource keys for the label, tooltip and result notifications, each built by the xor helpers
     * when the class loads.
     */
    private static final String nameKey = xorToString(toXorChars(""));
    private static final String descriptionKey = xorToString(toXorChars(""));

    private static final String successTitleKey = xorToString(toXorChars(""));
    private static final String successMessageKey = xorToString(toXorChars(""));
    private static final String errorTitleKey = xorToString(toXorChars(""));
    private static final String errorMessageKey = xorToString(toXorChars(""));

    private final WebDavDescriptorPanel selector;

    public TestConnectionAction(EventContext context, WebDavDescriptorPanel selector)
    {
        super(context, nameKey, descriptionKey);
        Assert.notNull(selector);
        this.selector = selector;
    }

    public void actionPerformed(ActionEvent e)
    {
        // An invalid panel stops the action before a descriptor is built.
        if (!selector.isCorrect())
            return;

        // The cast expects the panel to create a WebDavResourceDescriptor; any other type throws
        // ClassCastException.
        WebDavResourceDescriptor webDavResourceDescriptor = (WebDavResourceDescriptor) selector.createDescriptor();

        if (webDavResourceDescriptor.getUsingCredentials())
        {
            TwoFieldDialog dialog = new TwoFieldDialog(context);
            // Cancelling the credentials prompt skips the test.
            if (runDialog(dialog))
                return;
            // The credentials go on this freshly created descriptor, which is not kept after the
            // action.
            webDavResourceDescriptor.setUsername(dialog.getFirstInput());
            webDavResourceDescriptor.setPassword(dialog.getSecondInput());
        }

        try
        {
            // The success notification is reached only if this call returns without throwing.
            new DomainCreationAction(context, webDavResourceDescriptor).startAndAssertSuccess();
            new Notification(context, successMessageKey, successTitleKey, JOptionPane.INFORMATION_MESSAGE).show();
        }
        catch (Throwable t)
        {
            new ErrorEvent(context, t, true).fire();
        }
    }

    /**
     * Shows and disposes the dialog, returning true when it was cancelled.
     */
    private boolean runDialog(TwoFieldDialog dialog)
    {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private static char[] toXorChars(String text)
    {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 104;
        return chars;
    }

    /**
     * Xors each character in place by index modulo 5 and interns the result.
     */
    private static String xorToString(char[] chars)
    {
        int n = chars.length;
        for (int i = 0; i < n; i++)
            chars[i] ^= i % 5 == 0 ? 126 : (i % 5 == 1 ? 22 : (i % 5 == 2 ? 66 : (i % 5 == 3 ? 58 : 104)));
        return new String(chars).intern();
    }

}
