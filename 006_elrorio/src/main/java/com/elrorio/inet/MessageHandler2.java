/*
 * Event handler that is given TextEvent instances through handle.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface MessageHandler2 extends EventHandler
{

    public abstract void handle(TextEvent textevent);
}
