/*
 * Checked exception, with no message, thrown when the user declines a confirmation or leaves a
 * chooser unapproved.
 */
package com.elrorio.util.gui.windows;

public class CancelledException extends Exception {
}
