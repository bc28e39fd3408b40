/*
 * Runnable that also reports whether it is running or done and can be cancelled.
 */
package com.elrorio.util.async;

public interface Task extends Runnable {

    boolean isRunning();

    boolean isDone();

    void cancel();

}
