/*
 * Callback that KeyMapsRequest.accept() invokes for each handler during load().
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/** Answers KeyMapsRequest. */
public interface KeyMapsRequestHandler extends EventHandler {

    void provideMaps(KeyMapsRequest request);
}
