package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ssh.authentication.AuthenticationException;

/**
 * A password equal to one of the account's last passwords; the code is the length of the password history.
 */
public class ErrorCodeException extends AuthenticationException {

    private final int code;

    /**
     * The code is stored as given. No range is checked, so zero or negative values pass through.
     */
    public ErrorCodeException(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
