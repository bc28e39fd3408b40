/*
 * Tests a WebDAV connection using the settings currently entered in a ConnectionDescriptorPanel.
 * If the panel is valid, its resource is taken as a WebDavResourceDescriptor. When that descriptor
 * uses credentials, a CredentialsDialog collects them and writes them into it. ConnectTask then
 * runs against the descriptor, and the outcome is shown as a success Notification or as an
 * ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

final class TestWebDavConnectionAction extends ContextAction
{
	private static final String actionName = decodeString(decodeChars(""));
	private static final String actionDescription;
	private static final String successMessage;
	private static final String connectionTitle;
	private static final String successTitle;
	private static final String testLabel = decodeString(decodeChars(""));
	private final ConnectionDescriptorPanel connectionPanel;

	/**
	 * Static initializers run in textual order, so this block runs after actionName and testLabel
	 * are set.
	 */
	static
	{
		String s = decodeString(decodeChars(""));
		connectionTitle = s;
		s = decodeString(decodeChars(""));
		successMessage = s;
		s = decodeString(decodeChars(""));
		successTitle = s;
		s = decodeString(decodeChars(""));
		actionDescription = s;
	}

	public TestWebDavConnectionAction(EventContext context, ConnectionDescriptorPanel connectionDescriptorPanel)
	{
		super(context, actionName, actionDescription);
		Assert.notNull(connectionDescriptorPanel);
		connectionPanel = connectionDescriptorPanel;
	}

	public void actionPerformed(ActionEvent actionEvent)
	{
		// Invalid panel input ends the action without any connection attempt.
		if(!connectionPanel.isCorrect())
		{
			return;
		}
		// The panel must produce a WebDavResourceDescriptor; any other type throws
		// ClassCastException here, before the try block.
		WebDavResourceDescriptor descriptor = (WebDavResourceDescriptor)connectionPanel.getResource();
		if(descriptor.getUsingCredentials())
		{
			CredentialsDialog dialog = new CredentialsDialog(context);
			// Canceling the credentials dialog ends the action before the descriptor changes or a
			// connection is tried.
			if(runCredentialsDialog(dialog))
			{
				return;
			}
			// The dialog's primary and secondary values become the username and password of the
			// descriptor that ConnectTask receives.
			descriptor.setUsername(dialog.getPrimaryPath());
			descriptor.setPassword(dialog.getSecondaryPath());
		}
		// The success notification appears only if execute returns normally; any Throwable from
		// the task is fired as an ErrorEvent instead.
		try
		{
			(new ConnectTask(context, descriptor)).execute();
			(new Notification(context, successTitle, successMessage, 1)).show();
		}
		catch(Throwable exception)
		{
			(new ErrorEvent(context, exception, true)).fire();
		}
	}

	private boolean runCredentialsDialog(CredentialsDialog dialog)
	{
		dialog.setVisible(true);
		dialog.dispose();
		return dialog.isCanceled();
	}

	private static char[] decodeChars(String str)
	{
        char string[] = str.toCharArray();
        if(string.length == 1)
        {
        	int len = 0;
            string[len] ^= 1;
        }
        return string;
    }

    /**
     * XORs each character in place with getKey1 of its index, cycling through five keys, and
     * interns the result.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] ^= getKey1(i);
        }
        return new String(chars).intern();
    }

    private static int getKey1(int count1)
    {
        switch(count1 % 5)
        {
            case 0:
                return 26;

            case 1:
                return 1;

            case 2:
                return 12;

            case 3:
                return 99;
        }
        return 1;
    }
}
