/*
 * Lets the user create an account in one domain, with a password, and adds it to the account table
 * once it passes checks. actionPerformed first loads the domain's logins, groups, key-store
 * aliases and folders, then builds an AccountPanel and shows it in a dialog. It keeps showing the
 * dialog until the user cancels or an account is stored. Password rule failures are reported
 * through showFailure, which builds its text with buildFailureMessage. All labels and message keys
 * come from the static strings array, which is built at class load by passing each constant
 * through toXorChars and then xorToString.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.Notification;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class ChangePasswordAction extends ContextAction {

    private final AccountTableModel accountStore;
    private final String domainName;
    private final AccountTemplateTableModel settings;

    /**
     * Indexes 11 and 12 go to the superclass constructor and 5 to the dialog title. Index 6 is the
     * title of every notification, and 7 to 10 are notification texts. Indexes 0 to 3 are rule
     * texts, and 4 is the separator between them.
     */
    private static final String[] strings = new String[]{xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars(""))};

    /**
     * Each Assert.notNull check runs before its field is stored, so a null argument is caught
     * during construction and never at click time.
     */
    public ChangePasswordAction(EventContext context, String domainName, AccountTableModel accountStore, AccountTemplateTableModel settings) {
        super(context, strings[11], strings[12]);
        Assert.notNull(accountStore);
        this.accountStore = accountStore;
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(settings);
        this.settings = settings;
    }

    public void actionPerformed(ActionEvent e) {
        boolean debug = AccountUtils.debugMode;
        try {
            // These four lookups run before any dialog appears, and a failure in any of them is
            // reported by the outer catch.
            String[] logins = AccountUtils.findLogins(domainName, context);
            Group[] groups = AccountUtils.findGroups(domainName, context);
            KeyStoreSettings keyStoreSettings = KeyStoreSettings.load(context);
            ResourceDescriptor[] folders = new ResourceLister(context, domainName).execute().getDescriptors();
            final AccountPanel accountPanel = new AccountPanel(context, logins, groups, collectAliases(keyStoreSettings), folders, settings.getTemplates());
            final StandardDialog dialog = new StandardDialog(null, new StringResource(context, strings[5]).toString(), accountPanel, context);
            // the dialog is shown again until it is canceled or the account is saved
            while (!showDialog(dialog)) {
                // The account is rebuilt from the panel on every pass, so after an error the
                // user's corrections are picked up on the next try.
                Account account = accountPanel.buildAccount();
                // A login that is already in the table is reported and the dialog is shown again.
                // When AccountUtils.debugMode is set, the code goes on to validation anyway.
                if (accountStore.containsAccount(account)) {
                    notifyLogin(account);
                    if (!debug) {
                        continue;
                    }
                }

                try {
                    // Validation runs before the password is set on the account. A
                    // PasswordRequirementsError therefore leaves the account untouched and sends
                    // the loop back to the dialog.
                    new PasswordValidationEvent(context, domainName, account, accountPanel.getPassword(), false).validate();
                    account.setPassword(accountPanel.getPassword());
                    // Group membership is updated before the account is added to the table. If the
                    // updater throws, the account is not added and the dialog is shown again.
                    new AccountGroupUpdater(context, domainName, account).execute();
                    accountStore.addAccount(account);
                    return;
                } catch (PasswordRequirementsError requirementsException) {
                    showFailure(requirementsException);
                } catch (Throwable error) {
                    new ErrorEvent(context, error, true).fire();
                }
            }
        } catch (Throwable error) {
            // Catches failures from the data loading before the dialog loop, as well as anything
            // thrown by the dialog itself.
            new ErrorEvent(context, error, true).fire();
        }

    }

    /**
     * Chooses one notification: text 9 when there are both a detail and failed rules, text 8 for a
     * detail alone, and text 7 for failed rules alone. In debug mode the later branches also run.
     */
    private void showFailure(PasswordRequirementsError requirementsException) {
        boolean debug = AccountUtils.debugMode;
        if (requirementsException.getDetail() != null && requirementsException.hasFailedRules()) {
            new Notification(context, strings[6], strings[9]).show(new Object[]{requirementsException.getDetail(), buildFailureMessage(requirementsException)});
            if (!debug) {
                return;
            }
        }

        if (requirementsException.getDetail() != null) {
            new Notification(context, strings[6], strings[8]).show(new Object[]{requirementsException.getDetail()});
            if (!debug) {
                return;
            }
        }

        if (requirementsException.hasFailedRules()) {
            new Notification(context, strings[6], strings[7]).show(new Object[]{buildFailureMessage(requirementsException)});
        }
    }

    /**
     * Joins one text per failed rule and puts strings[4] only between entries. For example, if the
     * first and third rules fail, the result is the text for strings[1], then the separator, then
     * the text for strings[0].
     */
    private String buildFailureMessage(PasswordRequirementsError requirementsException) {
        StringBuffer buffer = new StringBuffer();
        if (requirementsException.firstRuleFailed()) {
            buffer.append(new StringResource(context, strings[1]));
        }

        if (requirementsException.secondRuleFailed()) {
            buffer.append(buffer.length() > 0 ? strings[4] : "").append(new StringResource(context, strings[2]));
        }

        if (requirementsException.thirdRuleFailed()) {
            buffer.append(buffer.length() > 0 ? strings[4] : "").append(new StringResource(context, strings[0]));
        }

        if (requirementsException.secondRuleFailed()) {
            buffer.append(buffer.length() > 0 ? strings[4] : "").append(new StringResource(context, strings[3]));
        }

        return buffer.toString();
    }

    /**
     * The same dialog is disposed after each showing and reused on the next pass of the loop. A
     * true result means the user canceled.
     */
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private void notifyLogin(Account account) {
        new Notification(context, strings[6], strings[10]).show(account.getLogin());
    }

    private String[] collectAliases(KeyStoreSettings keyStoreSettings) {
        // Certificate aliases come first and public-key aliases follow. A name found in both maps
        // appears twice.
        List aliases = new ArrayList(Arrays.asList(keyStoreSettings.getCertificateMap().getAliases()));
        aliases.addAll(Arrays.asList(keyStoreSettings.getPublicKeyMap().getAliases()));
        return (String[]) ((String[]) aliases.toArray(new String[aliases.size()]));
    }

    // first step of decoding an encoded string constant
    private static char[] toXorChars(String paramString) {
        // Only a one-character constant gets this extra xor with 84, before the cyclic step in
        // xorToString.
        char[] xorChars = paramString.toCharArray();
        if (xorChars.length == 1) {
            xorChars[0] = (char) (xorChars[0] ^ 84);
        }

        return xorChars;
    }

    // second step: xor with a repeating five-value key
    private static String xorToString(char[] xorChars) {
        // Changes the given array in place. The key repeats every five characters, so index 7 uses
        // 7 % 5 = 2, which is the value 115. Interning makes equal results share one String
        // instance.
        char[] chars = xorChars;
        int length = xorChars.length;

        for (int i = 0; i < length; ++i) {
            char xorChar = chars[i];
            byte xorValue;
            switch (i % 5) {
                case 0:
                    xorValue = 90;
                    break;
                case 1:
                    xorValue = 28;
                    break;
                case 2:
                    xorValue = 115;
                    break;
                case 3:
                    xorValue = 59;
                    break;
                default:
                    xorValue = 84;
            }

            chars[i] = (char) (xorChar ^ xorValue);
        }

        return new String(chars).intern();
    }
}
