/*
 * Carries the server's prompt when a password attempt is answered with a password-change request;
 * the prompt must not be null.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.util.ArgChecks;

public class PasswordExpiredException extends AuthenticationException {
    private final String promt;

    public PasswordExpiredException(String promt) {
        ArgChecks.checkNotNull((Object) promt);
        this.promt = promt;
    }

    public String getPromt() {
        return promt;
    }
}
