/*
 * Context action for editing key-store settings. When triggered, it loads KeyStoreSettings, opens
 * a TransferDialog seeded with the current certificate, public-key and key-pair maps, the key
 * store and the account names, and writes the dialog's values back. The dialog is shown in a loop:
 * cancel leaves without saving, a confirmed save is pushed to the server and ends the loop, and a
 * failed save fires an ErrorEvent and shows the dialog again. When the configuration set is not
 * active, a notification is shown before the push.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.AccountProvider;
import com.elrorio.inet.mft.management.client.NamedItem;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.Notification;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

//-----------------------------------------------------------------------------
final class TransferQuotaAction extends ContextAction
{
	//---------------------------------------------------------------------------
	private static final String actionName;
	private static final String actionDescription;
	private static final String notificationMessage;
	private static final String notificationTitle;

	static
	{
		actionDescription = xorToString(toXorChars(""));

		actionName = xorToString(toXorChars(""));

		notificationTitle = xorToString(toXorChars(""));

		notificationMessage = xorToString(toXorChars(""));

	}

	//---------------------------------------------------------------------------
	private final AccountProvider accountSource;

	//---------------------------------------------------------------------------
	public TransferQuotaAction(EventContext context, AccountProvider accountSource)
	{
		// The name and description are passed on as decoded at class initialization.
		super(context, actionName, actionDescription);

		setAccelerator(KeyEvent.VK_M, 10);

		Assert.notNull(accountSource);
		this.accountSource = accountSource;
	}

	//---------------------------------------------------------------------------
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			KeyStoreSettings settings = KeyStoreSettings.load(context);
			ManagerConfigurationSet configurationSet = ManagerConfigurationSet.getInstance(context);
			TransferDialog dialog = new TransferDialog(context, settings.getCertificateMap(), settings.getPublicKeyMap(), settings.getKeyPairMap(), settings.getKeyStore(), getAccountNames());

			// The loop body runs only while the dialog was not canceled. A successful save reaches
			// break, and an exception in the body is reported, after which the condition shows the
			// same dialog again.
			while (!showDialog(dialog))
			try
			{
				// All four dialog values are copied into settings before anything is sent, so the
				// push carries the full edited state.
				settings.setCertificateMap(dialog.getCertificateMap());
				settings.setPublicKeyMap(dialog.getPublicKeyMap());
				settings.setKeyPairMap(dialog.getKeyPairMap());
				settings.setKeyStore(dialog.getConfig());

				// The notification is shown before pushToServer runs, and a failure in the push
				// still leaves it shown.
				if (!configurationSet.isActive()) showNotification();

				settings.pushToServer();

				break;
			}
			catch (final Throwable t)
			{
				new ErrorEvent(context, t, true).fire();
			}
		}
		catch (final Throwable t)
		{
			// This outer handler covers failures in loading the settings, getting the
			// configuration set or building the dialog, and ends the action.
			new ErrorEvent(context, t, true).fire();
		}
	}

	//---------------------------------------------------------------------------
	private boolean showDialog(TransferDialog dialog)
	{
		// The canceled state is read after dispose, so the dialog must keep that state past
		// disposal.
		dialog.setVisible(true);
		dialog.dispose();

		return dialog.isCanceled();
	}

	//---------------------------------------------------------------------------
	private String[] getAccountNames()
	{
		// The mode is read once before the loop fills a name array parallel to the provider's
		// accounts.
		int mode = GuiFlags.mode;
		NamedItem[] accounts = accountSource.getAccounts();
		String[] names = new String[accounts.length];

		for (int i = 0; i < names.length; i++)
		{
			names[i] = accounts[i].getName();
			if (mode != 0) break;
		}

		return names;
	}

	//---------------------------------------------------------------------------
	private void showNotification()
	{
		// Title and message are passed as decoded, together with the constant 2 that Notification
		// takes.
		new Notification(context, notificationTitle, notificationMessage, 2).show();
	}

	//---------------------------------------------------------------------------
	// Decodes an embedded string constant.
	private static char[] toXorChars(String in)
	{
		final char[] chars = in.toCharArray();

		if (chars.length == 1)
		{
			// A one-character input is XORed here before xorToString runs.
			chars[0] = (char) (chars[0] ^ '0');
		}

		return chars;
	}

	private static String xorToString(char[] _chars)
	{
		for (int i = 0, len = _chars.length; i < len; ++i)
		{
			// XOR with five repeating keys by position, then interned.
			_chars[i] = (char) (_chars[i] ^ ((i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? 48 : 57 : 10 : 79 : 101));
		}

		return (new String(_chars)).intern();
	}

	//---------------------------------------------------------------------------
}
//-----------------------------------------------------------------------------
