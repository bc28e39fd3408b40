package com.elrorio.util.event;

/**
 * An event bus: EventBus, and the bus a Notification or Request is delivered through.
 */
public interface Bus {
}
