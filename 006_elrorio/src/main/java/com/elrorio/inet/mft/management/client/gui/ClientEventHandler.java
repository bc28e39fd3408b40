/*
 * Declares the handler callback that receives a ResultEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ClientEventHandler extends EventHandler {
  void onEvent(ResultEvent evt);
}
