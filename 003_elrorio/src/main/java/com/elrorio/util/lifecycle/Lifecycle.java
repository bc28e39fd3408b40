/*
 * Task that is started with a payload, can report done and can be reset.
 */
package com.elrorio.util.lifecycle;

import com.elrorio.util.Task;

public interface Lifecycle<T> extends Task {

    boolean isDone();

    <S extends Lifecycle<T>> S start(T arg) throws LifecycleException;

    <S extends Lifecycle<T>> S reset();

}
