/*
 * Handles the reply commands that are passed to it through onResult.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResultEventHandler extends EventHandler {
   void onResult(ReplyCommand reply);
}
