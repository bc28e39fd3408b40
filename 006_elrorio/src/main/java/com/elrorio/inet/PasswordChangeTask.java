package com.elrorio.inet;

import com.elrorio.util.event.EventContext;

/**
 * Sets a user's new password without the old one and without the account's permission to change it
 * (a lost-password reset, ResetLostPasswordService; an administrator on the web; 002's PasswordChange):
 * a PasswordChangeRequest fired in the domain or session, whose password handler still checks the policy.
 */
public class PasswordChangeTask {

    private final PasswordChangeRequest request;

    public PasswordChangeTask(EventContext context, String login, String newPassword) {
        // The old password is null and byUser false, so both check flags read false for the
        // handlers.
        request = new PasswordChangeRequest(context, login, null, newPassword, false);
    }

    /** @throws PasswordChangeRejection the reason the password was refused */
    public void execute() throws PasswordChangeRejection {
        // Throws when a handler refuses the change or when no handler takes the request.
        request.fire();
    }
}
