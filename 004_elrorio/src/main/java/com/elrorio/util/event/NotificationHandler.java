package com.elrorio.util.event;

/**
 * Handler of a Notification type, registered with EventBus.addHandler.
 */
public interface NotificationHandler extends EventHandler {
}
