package com.elrorio.inet.mft.common;

/** Told of a domain starting and stopping. */
public interface DomainLifecycleListener extends DomainStartable, DomainStoppable {
}
