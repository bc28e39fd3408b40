/*
 * Declares a checked exception type that adds no fields or methods.
 */
package com.elrorio.util.task;

/**
 * Because it extends Exception, callers must catch or declare it.
 */
public class TaskAbortedException extends Exception {
}
