/*
 * Lets the user define an account for one domain in a dialog and commits it. First it gathers the
 * existing logins, groups, certificate and public-key aliases, resource descriptors and account
 * templates for an AccountPanel. The dialog is shown repeatedly until it is cancelled or a commit
 * succeeds. A commit first dispatches a LoginEvent with the entered password, then sets the
 * password on the account, runs AccountUpdateTask and adds the account to the table.
 * Authentication failures become one notice describing the reason and the failed checks.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class SetPasswordAction extends ContextAction {

    /**
     * Used to detect an existing login and to receive the committed account.
     */
    private final AccountTableModel accountRegistry;
    private final String domainName;
    private final AccountTemplateTableModel options;

    private static final String messages[] = new String[]{
        decode(toXoredChars("")),
        decode(toXoredChars("")),
        decode(toXoredChars("")),
        decode(toXoredChars("")),
        decode(toXoredChars("")),
        decode(toXoredChars("")),
        decode(toXoredChars("")),
        decode(toXoredChars("")),
        decode(toXoredChars("")),
        decode(toXoredChars("")),
        decode(toXoredChars("")),
        decode(toXoredChars("")),
        decode(toXoredChars(""))
    };

    public SetPasswordAction(EventContext context, String domainName, AccountTableModel accountTable, AccountTemplateTableModel options) {
        super(context, messages[0], messages[1]);
        Assert.notNull(accountTable);
        this.accountRegistry = accountTable;
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(options);
        this.options = options;
    }

    public void actionPerformed(ActionEvent ae) {
        boolean abort = AccountUtils.abortFlag;
        try {
            String accountLogins[] = AccountUtils.getAccountLogins(domainName, context);
            Group groups[] = AccountUtils.getGroups(domainName, context);
            AccountSources accountSources = AccountSources.load(context);
            ResourceDescriptor nodes[] = new ResourcesEvent(context, domainName).dispatch().getDescriptors();
            AccountPanel accountPanel = new AccountPanel(context, accountLogins, groups, collectAliases(accountSources), nodes, options.getTemplates());
            StandardDialog dialog = new StandardDialog(null, new StringResource(context, messages[2]).toString(), accountPanel, context);
            // showDialog returns true on cancel, so the loop runs once for each confirmed dialog,
            // and cancelling ends the action with nothing changed.
            while (!showDialog(dialog)) {
                Account account = accountPanel.getAccount();
                // A login already in the table shows a notice and reopens the dialog, unless
                // AccountUtils.abortFlag is set.
                if (accountRegistry.containsAccount(account)) {
                    notifyAccountLogin(account);
                    if (!abort) {
                        continue;
                    }
                }
                try {
                    // If the LoginEvent dispatch throws, the password is never set and nothing is
                    // written.
                    LoginEvent loginEvent = new LoginEvent(context, domainName, account, accountPanel.getPassword(), false);
                    loginEvent.dispatch();
                    account.setPassword(accountPanel.getPassword());
                    new AccountUpdateTask(context, domainName, account).execute();
                    // The table is updated only after AccountUpdateTask succeeds. A failure at any
                    // commit step reports the error and shows the same panel again.
                    accountRegistry.addAccount(account);
                    return;
                } catch (AuthenticationException2 ae2) {
                    reportFailure(ae2);
                } catch (Throwable t) {
                    new ErrorEvent(context, t, true).fire();
                }
            }
            return;
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
            return;
        }
    }

    private void reportFailure(AuthenticationException2 ae) {
        boolean abort=AccountUtils.abortFlag;


        // With abortFlag false, only the first matching case shows a notice. Both a reason and
        // failed checks give the combined notice; otherwise the reason alone or the checks alone
        // are shown.
        if (ae.getReason() != null && ae.hasFailedChecks()) {
            new Notification(context, messages[3], messages[6]).show(new Object[]{ae.getReason(), describeFailure(ae)});
        if (!abort)
			return;
        }

        if (ae.getReason() != null) {
            new Notification(context, messages[3], messages[5]).show(new Object[]{ae.getReason()});
        if (!abort)
			return;
        }

        if (ae.hasFailedChecks()) {
            new Notification(context, messages[3], messages[4]).show(new Object[]{describeFailure(ae)});
        }
    }

    private String describeFailure(AuthenticationException2 ae) {
        // Joins one text for each failed check, inserting messages[9] only when text already
        // precedes it. For example, if the first and third checks failed, the result is the first
        // text, the separator, then the third text. No failed checks give an empty string.
        StringBuffer buff = new StringBuffer();
        if (ae.firstCheckFailed()) {
            buff.append(new StringResource(context, messages[11]));
        }
        if (ae.secondCheckFailed()) {
            buff.append(buff.length() > 0 ? messages[9] : "").append(new StringResource(context, messages[8]));
        }
        if (ae.thirdCheckFailed()) {
            buff.append(buff.length() > 0 ? messages[9] : "").append(new StringResource(context, messages[12]));
        }
        if (ae.secondCheckFailed()) {
            buff.append(buff.length() > 0 ? messages[9] : "").append(new StringResource(context, messages[10]));
        }
        return buff.toString();
    }

    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        // The dialog is modal-style: visibility is set, then it is disposed, and only then is the
        // cancel flag read.
        return dialog.isCanceled();
    }

    private void notifyAccountLogin(Account account) {
        new Notification(context, messages[3], messages[7]).show(account.getLogin());
    }

    private String[] collectAliases(AccountSources accountSources) {
        // Certificate aliases come first, then public-key aliases. Duplicates are kept.
        List domainNames = new ArrayList(Arrays.asList(accountSources.getCertificateMap().getAliases()));
        domainNames.addAll(Arrays.asList(accountSources.getPublicKeyMap().getAliases()));
        return (String[]) (String[]) domainNames.toArray(new String[domainNames.size()]);
    }

	
			/**
			 * XORs the character with 124 only when the string has exactly one character.
			 */
			private static char[] toXoredChars(String s)
			{
				char[] cc = s.toCharArray();

				if (cc.length == 1) {
					cc[0] ^= 124;
				}

				return cc;
			}





				/**
				 * Rewrites the array in place, XORing each char by index modulo 5. For example,
				 * index 5 falls in case 0 and uses 64. The result is interned.
				 */
				private static String decode(char[] cc)
				{
					for (int i = 0, imax = cc.length; i < imax; i++) {
						char c = cc[i];
						int r = i % 5;

						switch (r) {
							case 1 :
								cc[i] = (char)(c ^ 120);
								break;
							case 2 :
								cc[i] = (char)(c ^ 37);
								break;
							case 3 :
								cc[i] = (char)(c ^ 29);
								break;
							case 0 :
								cc[i] = (char)(c ^ 64);
								break;
							default :
								cc[i] = (char)(c ^ 124);
						}
					}

					return (new String(cc)).intern();
				}
}
