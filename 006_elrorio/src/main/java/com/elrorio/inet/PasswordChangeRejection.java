package com.elrorio.inet;

/** A password change was refused; the subclasses say why. */
public class PasswordChangeRejection extends Exception {
}
