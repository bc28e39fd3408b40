/*
 * Supplier side of KeyPairRequest; it answers through setKeyPair.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface KeyPairRequestHandler extends EventHandler {

    void provideKeyPair(KeyPairRequest request);
}
