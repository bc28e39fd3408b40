/*
 * Checked exception that AbstractTask.join throws when the task's cancel flag is set.
 */
package com.elrorio.util.async;

public class CancelledException extends Exception {
}
