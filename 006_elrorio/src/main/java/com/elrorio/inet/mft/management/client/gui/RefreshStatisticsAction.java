/*
 * Reloads accounts, quotas and user statistics for one report into an AccountTableModel when the
 * action fires. It runs AccountListTask first and puts its accounts and account map into the
 * model. It then runs StatisticsTask and marks the statistics' users as selected logins. Any
 * failure is reported as an ErrorEvent instead of propagating.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.containers.ErrorEvent;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class RefreshStatisticsAction extends ContextAction {

    private static final String nameKey;
    /**
     * Both keys are set during class initialization, before any constructor passes them to
     * ContextAction.
     */
    private static final String iconKey = fromXorChars(toXorChars(""));

    private final String reportName;
    private final AccountTableModel statsPanel;

    public RefreshStatisticsAction(EventContext context, String reportName, AccountTableModel statsPanel) {
        super(context, nameKey, iconKey);
        Assert.notNull(reportName);
        this.reportName = reportName;
        Assert.notNull(statsPanel);
        this.statsPanel = statsPanel;
    }

    public void actionPerformed(ActionEvent e) {
        try { // catch anything, including runtimes
            final AccountListTask accountTask = new AccountListTask(context, reportName).execute();
            // Updates are not rolled back. If StatisticsTask fails, the new accounts and quotas
            // stay in the model and the selected logins are not changed.
            statsPanel.setAccounts(accountTask.getAccounts());
            statsPanel.setQuotas(accountTask.getAccountMap());
            final StatisticsTask stats = new StatisticsTask(context, reportName).run();
            final Statistics statistics = stats.getStatistics();
            statsPanel.setSelectedLogins(statistics.getUsers());
        } catch (Throwable e1) {
            new ErrorEvent(context, e1, true).fire();
        }
    }

    static {
        nameKey = fromXorChars(toXorChars(""));
    }

    private static char[] toXorChars(String str) {
        final char[] cs = str.toCharArray();
        // Only one-character strings get this extra xor with 41.
        if (cs.length == 1)      // no pattern: change the character a bit
            cs[0] ^= 41;
        return cs;
    }

    private static String fromXorChars(char[] carray) {
        int i;
        int len;
        char xor = 0;
        // Keys repeat every five characters, so index 5 uses key 32 again.
        for (i = 0, len = carray.length; i < len; i++) {
            switch (i % 5) {
                case 0:  xor = 32; break;
                case 1:  xor = 116; break;
                case 2:  xor = 24; break;
                case 3:  xor = 40; break;
                default: xor = 41; break;
            }
            carray[i] ^= xor;
        }
        return (new String(carray)).intern();
    }
}
