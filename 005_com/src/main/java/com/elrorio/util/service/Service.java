package com.elrorio.util.service;

/**
 * A service started with a configuration of type {@code T}, stopped, and finally disposed.
 */
public interface Service<T> {

    boolean isRunning();

    void start(T config) throws ServiceException;

    void stop();

    /**
     * Last step of the lifecycle, after stop.
     */
    void dispose();
}
