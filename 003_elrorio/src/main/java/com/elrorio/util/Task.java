package com.elrorio.util;

/**
 * A task to run.
 */
public interface Task {
    void run();

}
