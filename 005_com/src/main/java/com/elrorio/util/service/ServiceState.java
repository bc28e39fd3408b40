package com.elrorio.util.service;

/**
 * The states of an {@link AbstractService}.
 */
public enum ServiceState {
    /**
     * Three states only; no separate state marks a start in progress.
     */
    STARTED, STOPPED, DISPOSED
}
