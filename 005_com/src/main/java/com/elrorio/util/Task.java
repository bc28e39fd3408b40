package com.elrorio.util;

/**
 * Something that should be executed in some way/form.
 */
public interface Task {
    void execute();
}
