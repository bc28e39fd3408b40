/*
 * Gives an action that gets statistics for one named domain. It runs a StatisticsTask on the
 * calling thread and publishes the result as a StatisticsEvent on the same context. Any failure is
 * reported as an ErrorEvent instead. The label and tooltip are static strings decoded when the
 * class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

public final class ShowStatisticsAction extends ContextAction
{

	/**
	 * Names the domain whose statistics are requested. The constructor rejects null.
	 */
	private final String domainName;

	/**
	 * XORs the character with 77 only when the string has exactly one character.
	 */
	private static char[] toXoredChars(String s)
	{
		char[] cc = s.toCharArray();

		if (cc.length == 1) {
			cc[0] ^= 77;
		}

		return cc;
	}


	private static final String label = decode(toXoredChars(""));



		/**
		 * Rewrites the array in place, XORing each char by index modulo 5. For example, index 4
		 * falls in the default case and uses 77. The result is interned.
		 */
		private static String decode(char[] cc)
		{
			for (int i = 0, imax = cc.length; i < imax; i++) {
				char c = cc[i];
				int r = i % 5;

				switch (r) {
					case 1 :
						cc[i] = (char)(c ^ 68);
						break;
					case 2 :
						cc[i] = (char)(c ^ 21);
						break;
					case 3 :
						cc[i] = (char)(c ^ 45);
						break;
					case 0 :
						cc[i] = (char)(c ^ 42);
						break;
					default :
						cc[i] = (char)(c ^ 77);
				}
			}

			return (new String(cc)).intern();
		}

	private static final String tooltip = decode(toXoredChars(""));

	 public ShowStatisticsAction(EventContext context, String domainName)
	 {
	        super(context, label, tooltip);
	        Assert.notNull(domainName);
	        this.domainName = domainName;
	 }

	 public void actionPerformed(ActionEvent ae)
	 {
			try {
				StatisticsTask task = new StatisticsTask(context, domainName );
				// run() executes synchronously, so the caller waits until the statistics arrive.
				Statistics statistics = task.run().getStatistics();
				// The event is fired only when the task returned. If the task throws, only the
				// ErrorEvent below is fired.
				new StatisticsEvent(context, domainName, statistics).fire();
			}
			catch (Throwable t) {
				new ErrorEvent(context, t, true).fire();
			}
	 }

	public static boolean singleStep=false;

}
