/*
 * Checked exception, with no message or cause, that LongTask.execute throws when the user cancels
 * the task.
 */
package com.elrorio.util.gui.tools.longtask;

public class CancelledException extends Exception {
}
