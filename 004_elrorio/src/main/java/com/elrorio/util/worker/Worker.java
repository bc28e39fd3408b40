package com.elrorio.util.worker;

/**
 * A job run on its own thread; AbstractWorker is its base.
 */
public interface Worker extends Runnable {
}
