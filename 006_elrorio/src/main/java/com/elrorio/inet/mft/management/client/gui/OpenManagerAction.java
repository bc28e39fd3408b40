/*
 * Gives a menu action with an accelerator. When triggered, it runs a DefaultTask to completion and
 * then runs a RefreshAction for the same ClientContext. Any failure in either step is reported as
 * an ErrorEvent. The label and tooltip are static strings built when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class OpenManagerAction extends ContextAction
{

	private final ClientContext client;

	/**
	 * XORs the character with 89 only when the string has exactly one character.
	 */
	private static char[] toXoredChars(String s)
	{
		char[] cc = s.toCharArray();

		if (cc.length == 1) {
			cc[0] ^= 89;
		}

		return cc;
	}


	private static final String label = decode(toXoredChars(""));



		/**
		 * Rewrites the array in place, XORing each char by index modulo 5. For example, index 3
		 * uses 115. The result is interned.
		 */
		private static String decode(char[] cc)
		{
			for (int i = 0, imax = cc.length; i < imax; i++) {
				char c = cc[i];
				int r = i % 5;

				switch (r) {
					case 1 :
						cc[i] = (char)(c ^ 69);
						break;
					case 2 :
						cc[i] = (char)(c ^ 76);
						break;
					case 3 :
						cc[i] = (char)(c ^ 115);
						break;
					case 0 :
						cc[i] = (char)(c ^ 62);
						break;
					default :
						cc[i] = (char)(c ^ 89);
				}
			}

			return (new String(cc)).intern();
		}

	private static final String tooltip = decode(toXoredChars(""));

	public OpenManagerAction(EventContext context, ClientContext client)
	{
		super(context, label, tooltip);
		setAccelerator(79, 2);
		Assert.notNull(client);
		this.client = client;
	}

	public void actionPerformed(ActionEvent ae)
	{
		try {
			// startAndWait blocks, so the refresh starts only after the task ends. If the task
			// throws, the refresh is skipped.
			new DefaultTask(context).startAndWait();
			new RefreshAction(context, client).actionPerformed(null);
		}
		catch (Throwable t) {
			new ErrorEvent(context, t, true).fire();
		}
	}

}
