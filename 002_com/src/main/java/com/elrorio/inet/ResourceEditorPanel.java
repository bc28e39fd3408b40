package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): LevelCommand.
 */
public interface ResourceEditorPanel extends EventHandler {

    void handle(LevelCommand event);
}
