package com.elrorio.util.event;

/**
 * Handler of a Request type, registered with EventBus.addHandler.
 */
public interface RequestHandler extends EventHandler {
}
