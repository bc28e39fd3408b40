package com.elrorio.util.task;

/**
 * Runs the tasks added to it once started, until stopped.
 */
public interface TaskPerformer {

    /**
     * Tasks added before start run once start is called.
     */
    void addTask(Runnable task);

    void start();

    void stop();
}
