/*
 * Runs a single AccountWorker for one group and account through the BaseTaskRunner machinery, with
 * a localized title. Callers use execute, which starts the task and then checks that it succeeded.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.AccountWorker;

import com.elrorio.inet.vfs.Account;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

public final class AccountGroupUpdater extends BaseTaskRunner
{
	/**
	 * Resource key for the task title, resolved at class initialization by the two helpers below.
	 */
	private static final String titleKey;

	static
	{
		titleKey = decodeString(toXorChars(""));

	}

	//---------------------------------------------------------------------------
	public AccountGroupUpdater(EventContext context, String group, Account account)
	{
		// The title is looked up through StringResource in the given context before the superclass
		// receives it, and the worker gets the same context, group and account.
		super(context, (new StringResource(context, titleKey)).toString(), new AccountWorker(context, group, account));
	}

	//---------------------------------------------------------------------------
	public void execute() throws Throwable
	{
		// start runs before assertSuccess, and any Throwable from either call passes straight to
		// the caller.
		start();
		assertSuccess();
	}

	// Decodes an embedded string constant.
	private static char[] toXorChars(String in)
	{
		final char[] chars = in.toCharArray();

		// A one-character input is XORed here and then XORed again by decodeString, so one
		// character gets two transformations.
		if (chars.length == 1)
		{
			chars[0] = (char) (chars[0] ^ '%');
		}

		return chars;
	}

	private static String decodeString(final char[] _chars)
	{
		for (int i = 0, len = _chars.length; i < len; ++i)
		{
			// Each character is XORed with one of five keys chosen by its position modulo 5, so
			// the key sequence repeats every five characters; the result is interned.
			_chars[i] = (char) (_chars[i] ^ ((i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? 37 : 78 : 97 : 94 : 42));
		}

		return (new String(_chars)).intern();
	}

}
