package com.elrorio.inet;

/** A password change was refused: the account may not change its password. */
public class PasswordChangeNotAllowedRejection extends PasswordChangeRejection {
}
