/*
 * Marker interface with no methods, for objects posted or registered through the notification
 * overloads of EventContext and HandlerRegistry.
 */
package com.elrorio.util.events;

public interface Notification {
}
