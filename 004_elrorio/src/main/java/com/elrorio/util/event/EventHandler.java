package com.elrorio.util.event;

/**
 * Marker for the handlers an Event is passed to; each event type names its own handler interface.
 */
public interface EventHandler {
}
