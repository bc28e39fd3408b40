package com.elrorio.inet.mft;

/** A password refused by the password policy; the refusal (a PasswordCheckResult) is kept. */
public class CredentialCheckException extends Exception {

    private final Object result;

    public CredentialCheckException(Object result) {
        // The message is String.valueOf(result); a null result gives "null".
        super(String.valueOf(result));
        this.result = result;
    }

    public Object getResult() {
        return result;
    }
}
