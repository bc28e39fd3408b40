/*
 * Asks the user for a new password for an account on a named connection, and keeps the password
 * only once it passes validation. The dialog repeats until the user cancels or a
 * PasswordValidationEvent accepts the typed password. Requirement failures, history failures and
 * other errors each produce their own notice before the dialog opens again. After actionPerformed
 * returns, callers read the accepted password through getPassword and get null when the user
 * canceled. All labels and message keys come from one strings array filled during class
 * initialization.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

final class PasswordAction extends ContextAction {

    private final String connectionName;
    private final Account account;
    /**
     * Set only after a successful validation; it stays null otherwise.
     */
    private char[] password;

    public PasswordAction(EventContext context, String connectionName, Account account) {
        super(context,strings[0],strings[1]);
        Assert.notNull(connectionName);
        this.connectionName = connectionName;
        Assert.notNull(account);
        this.account = account;
    }

    public void actionPerformed(ActionEvent event) {
        // Cleared first so that a password accepted in an earlier run is not returned after a
        // cancel.
        password = null;
        PasswordPanel passwordPanel = new PasswordPanel(context,
                new StringResource(context,strings[14]).toString(),
                new StringResource(context,strings[11]).toString()
        );
        StandardDialog dialog = new StandardDialog(
                null,
                new StringResource(context,strings[13]).toString(),
                passwordPanel,
                context
        );
        // showDialog returns true on cancel, so each confirmed entry leads to exactly one
        // validation attempt.
        while (!showDialog(dialog)) {
            try {
                PasswordValidationEvent ev = new PasswordValidationEvent(
                        context,
                        connectionName,
                        account,
                        passwordPanel.getPassword(),
                        true);
                // validate throws for a rejected password, so the assignment below runs only for
                // an accepted one.
                ev.validate();
                this.password = passwordPanel.getPassword();
                return;
            } catch (PasswordRequirementsError e) {
                notifyFailure(e);
            } catch (PasswordHistoryError e) {
                Notification notification =
                        new Notification(
                                context,
                                strings[9],
                                strings[12]);
                // The history limit carried by the error is boxed as an Integer and passed as the
                // notice's message argument.
                notification.show(new Object[]{
                    new Integer(e.getHistoryLimit())
                });
            } catch (Exception e) {
                // Any other exception fires an error event, and the loop reopens the dialog.
                ErrorEvent event1 = new ErrorEvent(context, e,true);
                event1.fire();
            }
        }
    }

    public char[] getPassword() {
        // Returns the stored array itself, not a copy.
        return password;
    }

    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private void notifyFailure(PasswordRequirementsError e) {
        // Picks a message by what the error carries: detail and requirements together, detail
        // only, or requirements only. When the error carries neither, no notice is shown and the
        // dialog simply reopens.
        if (e.getDetail() != null && e.hasRequirements()) {
            Notification notification =
                    new Notification(context,strings[9],strings[10]);
            notification.show(new Object[]{e.getDetail(),buildFailureMessage(e)});
        } else if (e.getDetail() != null) {
            Notification notification =
                    new Notification(context,strings[9],strings[7]);
            notification.show(new Object[]{e.getDetail()});
        } else if (e.hasRequirements()) {
            Notification notification =
                    new Notification(context,strings[9],strings[8]);
            notification.show(new Object[]{buildFailureMessage(e)});
        }
    }

    /**
     * Joins one resource text per missing character requirement and puts strings[5] between
     * entries only after the first. For example, needing an uppercase letter and a symbol gives
     * the uppercase text, then the separator, then the symbol text.
     */
    private String buildFailureMessage(PasswordRequirementsError e) {
        StringBuffer sb = new StringBuffer();
        if (e.needsUppercase()) {
            sb.append(new StringResource(context,strings[6]));
        }
        if (e.needsDigit()) {
            sb.append(sb.length() > 0 ? strings[5] : "").append(new StringResource(context,strings[2]));
        }
        if (e.needsSymbol()) {
            sb.append(sb.length() > 0 ? strings[5] : "").append(new StringResource(context,strings[4]));
        }
        if (e.needsDigit()) {
            sb.append(sb.length() > 0 ? strings[5] : "").append(new StringResource(context,strings[3]));
        }
        return sb.toString();
    }

    /**
     * Only a one-character input is XORed here, with 61; longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String string) {
        char chars[] = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 61;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, cycling through 10,
     * 126, 56, 108 and 61, and returns the interned result.
     */
    private static String xorToString(char chars[]) {
        for (int i = 0; i < chars.length; i++) {
            int k;
            switch (i % 5) {
            case 0:
                k = 10;
                break;
            case 1:
                k = 126;
                break;
            case 2:
                k = 56;
                break;
            case 3:
                k = 108;
                break;
            default:
                k = 61;
            }
            chars[i] = (char) (chars[i] ^ k);
        }

        return new String(chars).intern();
    }

    static {
        // Indexes used by this class: 0 and 1 for the action name and description, 2 to 6 for
        // requirement texts and the separator, 9 for notice titles, 7, 8, 10 and 12 for notice
        // messages, 11 and 14 for panel texts, and 13 for the dialog title.
        strings = new String[]{
            xorToString(toXorChars("")), 
            xorToString(toXorChars("")), 
            xorToString(toXorChars("")), 
            xorToString(toXorChars("")), 
            xorToString(toXorChars("")), 
            xorToString(toXorChars("")), 
            xorToString(toXorChars("")), 
            xorToString(toXorChars("")), 
            xorToString(toXorChars("")), 
            xorToString(toXorChars("")), 
            xorToString(toXorChars("")), 
            xorToString(toXorChars("")), 
            xorToString(toXorChars("")), 
            xorToString(toXorChars("")), 
            xorToString(toXorChars(""))
        };
    }

    /**
     * Declared after the static block that assigns it. Java permits this because the block assigns
     * the field by its simple name.
     */
    private static final String strings[];
}
