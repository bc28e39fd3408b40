package com.elrorio.inet;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A user's request to change the password of his account (FTP SITE PSWD): the domain's password service
 * checks the old password and the policy and stores the new one, or rejects it.
 */
public class PasswordChangeRequest extends Event {

    private final String login;
    private final String oldPassword;
    private final String newPassword;
    private final boolean byUser;
    private PasswordChangeRejection rejection;

    public PasswordChangeRequest(EventContext session, String login, String oldPassword, String newPassword) {
        // Public callers can only make user-initiated requests, which require the old password and
        // the account's permission.
        this(session, login, oldPassword, newPassword, true);
    }

    /** byUser false: the server sets the password (PasswordChangeTask), without the old one or the account's permission. */
    PasswordChangeRequest(EventContext context, String login, String oldPassword, String newPassword, boolean byUser) {
        super(context);
        this.login = login;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        // byUser alone decides both check flags below.
        this.byUser = byUser;
    }

    public String getLogin() {
        return login;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    /** A user changing his own password must give the old one. */
    public boolean isOldPasswordCheckRequired() {
        return byUser;
    }

    /** A user may change his own password only when his account allows it. */
    public boolean isPermissionCheckRequired() {
        return byUser;
    }

    /**
     * Recording a rejection also marks the request handled. A later reject replaces an earlier
     * one.
     */
    public void reject(PasswordChangeRejection rejection) {
        this.rejection = rejection;
        setHandled();
    }

    /** @throws PasswordChangeRejection the reason the change was refused (also when nobody handled it) */
    public void fire() throws PasswordChangeRejection {
        iterateHandlers();
        // A rejection wins even if the request was also handled. An unhandled request is refused
        // with a plain PasswordChangeRejection, so with no password handler nothing changes.
        if (rejection != null) throw rejection;
        if (!isHandled()) throw new PasswordChangeRejection();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).changePassword(this);
    }

    public interface Handler extends EventHandler {
        void changePassword(PasswordChangeRequest request);
    }
}
