package com.elrorio.inet.mft;

import java.io.Serializable;

/** Why the password policy refused a password (the result of CredentialCheck / NewPasswordEvent). */
public abstract class PasswordCheckResult implements Serializable {

    public String toString() {
        // Becomes the CredentialCheckException message, e.g.
        // "com.elrorio.inet.mft.PasswordExpired".
        return getClass().getName();
    }
}
