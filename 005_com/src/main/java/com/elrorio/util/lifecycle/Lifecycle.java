/*
 * Contract for objects started with a target, then stopped and disposed.
 */
package com.elrorio.util.lifecycle;

public interface Lifecycle<T> {

    boolean isStarted();
    void start(T target) throws LifecycleException;
    void stop();
    void dispose();
}
