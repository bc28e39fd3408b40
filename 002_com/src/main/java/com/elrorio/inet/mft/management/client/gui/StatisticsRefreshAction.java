/*
 * Reloads the statistics view for one named service. It waits for an accounts load task, passes
 * that task's accounts and account map to the view, then fetches statistics and passes their users
 * to the view. Any exception along the way is fired as an ErrorEvent instead of escaping the
 * action.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class StatisticsRefreshAction extends ContextAction {
	private static final String title;
	private static final String description;
	private final String serviceName;
	private final StatisticsView statisticsView;

	public StatisticsRefreshAction(EventContext eventcontext, String name, StatisticsView statisticsview) {
		super(eventcontext, title, description);
		Assert.notNull(name);
		serviceName = name;
		Assert.notNull(statisticsview);
		statisticsView = statisticsview;
	}

	public void actionPerformed(ActionEvent actionevent) {
		try {
			// startAndWait blocks until the accounts are loaded, so the view updates below use
			// finished results.
			AccountsLoadTask accountsloadtask = (new AccountsLoadTask(context, serviceName)).startAndWait();
			statisticsView.setAccounts(accountsloadtask.getAccounts());
			statisticsView.setQuotas(accountsloadtask.getAccountMap());
			StatisticsFetchTask statisticsfetchtask = (new StatisticsFetchTask(context, serviceName)).execute();
			Statistics statistics = statisticsfetchtask.getStatistics();
			// setAccounts is called a second time here, with the statistics' users, after the
			// quotas have been set.
			statisticsView.setAccounts(statistics.getUsers());
		} catch (Throwable throwable) {
			(new ErrorEvent(context, throwable, true)).fire();
			return;
		}
	}

	private static char[] toChars(String s) {
		char ach[] = s.toCharArray();
		if (ach.length == 1)
			ach[0] = (char) (ach[0] ^ 0x1c);
		return ach;
	}

	// Restores a string encoded with a rolling XOR key
	private static String decode(char ach[]) {
		char ach1[] = ach;
		int i = ach1.length;
		for (int j = 0; j < i; j++) {
			char c = ach1[j];
			int k;
			switch (j % 5) {
			case 0:
				k = 103;
				break;

			case 1:
				k = 4;
				break;

			case 2:
				k = 12;
				break;

			case 3:
				k = 79;
				break;

			default:
				k = 28;
				break;
			}
			ach1[j] = (char) (c ^ k);
		}

		return (new String(ach1)).intern();
	}

	static {
		title = decode(toChars(""));
		description = decode(toChars(""));
	}
}
