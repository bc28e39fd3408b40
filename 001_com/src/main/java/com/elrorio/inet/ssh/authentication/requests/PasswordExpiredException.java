package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.util.Preconditions;

public class PasswordExpiredException extends AuthenticationException {
    private final String promt;

    public PasswordExpiredException(String promt) {
        Preconditions.checkNotNull((Object) promt);
        this.promt = promt;
    }

    public String getPromt() {
        return promt;
    }
}
