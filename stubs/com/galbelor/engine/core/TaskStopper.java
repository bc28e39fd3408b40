// Stand-in for the galbelor engine's task stopper (the engine is not in the repository): a flag that a
// stop request sets and the running task polls at its check points.
package com.galbelor.engine.core;

public class TaskStopper {

    public static final int SHOULD_STOP = 1;
    private volatile boolean stopRequested;
    private volatile boolean stopped;

    public TaskStopper(Object owner, String taskTitle, String instance) {
    }

    public int checkPoint() {
        return stopRequested ? SHOULD_STOP : 0;
    }

    public void stopTask() {
        stopRequested = true;
    }

    public void setTaskStopped(boolean stopped) {
        this.stopped = stopped;
    }
}
