/*
 * Implemented by the posted notification itself: handle runs for each registered entry until one
 * returns true, and finish runs when no entry does so or none is registered.
 */
package com.elrorio.util.events;

public interface NotificationListener<H extends Notification> {

    boolean handle(H notification, EventContext context) throws EventPostException;

    void finish() throws EventPostException;
}
