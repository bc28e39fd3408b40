/*
 * Callbacks that AbstractTask.run makes when a task starts, fails and finishes.
 */
package com.elrorio.util.async;

public interface TaskListener {

    void onStarted(AbstractTask task);

    void onFailed(AbstractTask task, Throwable throwable);

    void onFinished(AbstractTask task);

}
