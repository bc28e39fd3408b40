/*
 * An authentication error carrying the server's password change prompt. The constructor rejects a
 * null prompt, and getPromt returns it unchanged.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.util.ArgChecks;

public class PasswordExpiredException extends AuthenticationException {

    private final String prompt;

    public PasswordExpiredException(String aPrompt) {
        ArgChecks.checkNotNull(aPrompt);
        this.prompt = aPrompt;
    }

    public String getPromt() {
        return prompt;
    }

}
