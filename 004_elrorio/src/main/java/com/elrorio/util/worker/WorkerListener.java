package com.elrorio.util.worker;

/**
 * Told when an AbstractWorker starts, fails and finishes.
 */
public interface WorkerListener {

    /**
     * Each callback gets the worker, so one listener can follow many.
     */
    void started(AbstractWorker worker);

    void failed(AbstractWorker worker, Throwable cause);

    void finished(AbstractWorker worker);
}
