package com.elrorio.inet.mft;

/** The login password is older than the policy allows. */
public class PasswordExpired extends PasswordCheckResult {
}
