package com.elrorio.inet;

/** A password change was refused: the old password given is wrong. */
public class WrongPasswordRejection extends PasswordChangeRejection {
}
