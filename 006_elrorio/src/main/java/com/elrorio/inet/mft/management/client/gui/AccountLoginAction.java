/*
 * Offers a GUI action that asks for a password in a dialog and dispatches a login event for one
 * named account. After each failed attempt it shows the dialog again, until the login succeeds or
 * the user cancels. Authentication failures are reported through notifications built from the
 * exception's reason and failed checks. The accepted password is kept so the caller can read it
 * back through getPassword once actionPerformed returns.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;

final class AccountLoginAction extends ContextAction {
    private final String accountName;
    private final Account account;
    /**
     * Holds the password of the last successful login; it is reset to null at the start of each
     * run, so it stays null when the user cancels.
     */
    private char[] password;
    /**
     * Display texts and resource keys, built once at class load by the decoding helpers at the
     * bottom; indices 14 and 13 go to the ContextAction constructor and the rest feed the dialog
     * and the notifications.
     */
    private static final String[] labels = new String[]{
      decodeString(toDecodeChars("")),
      decodeString(toDecodeChars("")),
      decodeString(toDecodeChars("")),
      decodeString(toDecodeChars("")),
      decodeString(toDecodeChars("")),
      decodeString(toDecodeChars("")),
      decodeString(toDecodeChars("")),
      decodeString(toDecodeChars("")),
      decodeString(toDecodeChars("")),
      decodeString(toDecodeChars("")),
      decodeString(toDecodeChars("")),
      decodeString(toDecodeChars("")),
      decodeString(toDecodeChars("")),
      decodeString(toDecodeChars("")),
      decodeString(toDecodeChars(""))};

    public AccountLoginAction(EventContext eventContext, String name, Account account) {
        super(eventContext, labels[14], labels[13]);
        Assert.notNull(name);
        this.accountName = name;
        Assert.notNull(account);
        this.account = account;
    }

    public void actionPerformed(ActionEvent event) {
        // Clears any earlier result, so a canceled run leaves getPassword returning null.
        this.password = null;
        PasswordPanel panel = new PasswordPanel(this.context, (new StringResource(this.context, labels[12])).toString(), (new StringResource(this.context, labels[11])).toString());
        StandardDialog dialog = new StandardDialog(null, (new StringResource(this.context, labels[9])).toString(), panel, this.context);

        // showDialog returns true on cancel, so the loop body runs once per confirmed dialog;
        // every failure falls through to the next iteration and shows the same dialog again.
        while (!this.showDialog(dialog)) {
            try {
                (new LoginEvent(this.context, this.accountName, this.account, panel.getPassword(), true)).dispatch();
                // The password is stored only after dispatch returns without throwing.
                this.password = panel.getPassword();
                return;
            } catch (AuthenticationException2 e) {
                // Each of the three catch branches reports its failure, and the loop then reopens
                // the dialog for another try.
                this.handleFailure(e);
            } catch (ErrorCodeException e) {
                (new Notification(this.context, labels[0], labels[10])).show(new Object[]{new Integer(e.getCode())});
            } catch (Exception e) {
                (new ErrorEvent(this.context, e, true)).fire();
            }
        }

    }

    public char[] getPassword() {
        return this.password;
    }

    /**
     * Shows the dialog, disposes it, then reports whether it was canceled; the same dialog object
     * is shown again on the next attempt.
     */
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * With both a reason and failed checks, a combined notice is shown; with only a reason, a
     * reason notice; with only failed checks, a check-list notice. While AccountUtils.abortFlag is
     * false the method returns after the first notice it shows. While it is true, an exception
     * with both a reason and failed checks produces all three notices in turn.
     */
    private void handleFailure(AuthenticationException2 exception) {
        boolean flag = AccountUtils.abortFlag;
        if (exception.getReason() != null && exception.hasFailedChecks()) {
            (new Notification(this.context, labels[0], labels[2])).show(new Object[]{exception.getReason(), this.buildFailureMessage(exception)});
            if (!flag) {
                return;
            }
        }

        if (exception.getReason() != null) {
            (new Notification(this.context, labels[0], labels[3])).show(new Object[]{exception.getReason()});
            if (!flag) {
                return;
            }
        }

        if (exception.hasFailedChecks()) {
            (new Notification(this.context, labels[0], labels[1])).show(new Object[]{this.buildFailureMessage(exception)});
        }

    }

    /**
     * Inserts labels[6] before an entry only when something is already in the buffer, so the
     * result never starts with it; with no failed checks the result is empty.
     */
    private String buildFailureMessage(AuthenticationException2 exception) {
        StringBuffer buffer = new StringBuffer();
        if (exception.firstCheckFailed()) {
            buffer.append(new StringResource(this.context, labels[5]));
        }

        if (exception.secondCheckFailed()) {
            buffer.append(buffer.length() > 0 ? labels[6] : "").append(new StringResource(this.context, labels[8]));
        }

        if (exception.thirdCheckFailed()) {
            buffer.append(buffer.length() > 0 ? labels[6] : "").append(new StringResource(this.context, labels[7]));
        }

        if (exception.secondCheckFailed()) {
            buffer.append(buffer.length() > 0 ? labels[6] : "").append(new StringResource(this.context, labels[4]));
        }

        return buffer.toString();
    }

    /**
     * Copies the string into a fresh char array; only a one-character input gets this extra XOR
     * with 84 before decodeString runs over it.
     */
    private static char[] toDecodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 84;
        }

        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] chars) {
        int position = 0;
        for (int length = chars.length; position < length; position++) {
            // Example: position 7 gives 7 % 5 = 2, so that character is XORed with 102, while
            // position 5 wraps back to 87.
            chars[position] ^= (position % 5 == 0 ? 87 : position % 5 == 1 ? 109 : position % 5 == 2 ? 102 : position % 5 == 3 ? 83 : 84);
        }

        // Interning makes each decoded text share the pooled String instance with any equal
        // string.
        return new String(chars).intern();
    }
}
