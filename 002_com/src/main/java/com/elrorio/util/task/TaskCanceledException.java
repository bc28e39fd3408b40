package com.elrorio.util.task;

/**
 * A task was canceled while it was waited for.
 */
public class TaskCanceledException extends Exception {

    /**
     * No message or cause; the type alone signals the cancel.
     */
    public TaskCanceledException() {
    }
}
