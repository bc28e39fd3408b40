package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Checks a new password against the domain password policy (PasswordPolicy): strength and history.
 */
public class NewPasswordEvent extends Event {

    private final Account account;
    private final char[] password;
    private Object result;

    public NewPasswordEvent(EventContext context, Account account, char[] password) {
        super(context);
        this.account = account;
        // The array is kept as passed, so clearing it afterwards also clears it here.
        this.password = password;
    }

    /** null when the account is not known yet (an external authenticator's first login). */
    public Account getAccount() {
        return account;
    }

    public char[] getPassword() {
        return password;
    }

    /** The reason the password is refused (a PasswordCheckResult); none: accepted. */
    public void setResult(Object result) {
        this.result = result;
        // Marks handled even when result is null, which a handler can use to accept explicitly.
        setHandled();
    }

    public Object getResult() {
        return result;
    }

    /** CredentialCheckException carrying the refusal when the password policy refuses the password. */
    public NewPasswordEvent perform() throws CredentialCheckException {
        iterateHandlers();
        // Only a non-null result refuses the password; with no handler at all, the password is
        // accepted.
        if (result != null) {
            // Its message is String.valueOf(result), which for a PasswordCheckResult is the class
            // name.
            throw new CredentialCheckException(result);
        }
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).validateNewPassword(this);
    }

    public interface Handler extends EventHandler {
        void validateNewPassword(NewPasswordEvent event);
    }
}
