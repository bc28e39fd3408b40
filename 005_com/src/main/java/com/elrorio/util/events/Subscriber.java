/*
 * Marker interface with no methods. bind and unbind register such objects by class, and
 * ContextHandler.dispatch passes them to accept.
 */
package com.elrorio.util.events;

public interface Subscriber {
}
