package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Checks a login password against the domain password policy (PasswordPolicy): too weak (when non-compliant logins are denied) or expired.
 */
public class CredentialCheck extends Event {

    private final Account account;
    private final char[] password;
    private Object result;

    public CredentialCheck(EventContext context, Account account, char[] password) {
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
    public CredentialCheck perform() throws CredentialCheckException {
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
        ((Handler) handler).validateChangedPassword(this);
    }

    public interface Handler extends EventHandler {
        void validateChangedPassword(CredentialCheck event);
    }
}
