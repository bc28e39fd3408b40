package com.elrorio.inet;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;

/**
 * A user's request to change the password of his account (FTP SITE PSWD): the domain's password service
 * checks the old password and the policy and stores the new one, or rejects it.
 */
public class PasswordChangeRequest extends Event {

    private final String login;
    private final String oldPassword;
    private final String newPassword;
    private PasswordChangeRejection rejection;

    public PasswordChangeRequest(Session session, String login, String oldPassword, String newPassword) {
        super(session);
        this.login = login;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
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
        return true;
    }

    /** A user may change his own password only when his account allows it. */
    public boolean isPermissionCheckRequired() {
        return true;
    }

    public void reject(PasswordChangeRejection rejection) {
        this.rejection = rejection;
        setHandled();
    }

    /** @throws PasswordChangeRejection the reason the change was refused (also when nobody handled it) */
    public void fire() throws PasswordChangeRejection {
        iterateHandlers();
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
