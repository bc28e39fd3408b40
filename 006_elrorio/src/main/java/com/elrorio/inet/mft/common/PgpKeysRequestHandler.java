/*
 * Supplier side of PgpKeysRequest; it answers through setPgpKeys.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface PgpKeysRequestHandler extends EventHandler {

    void providePgpKeys(PgpKeysRequest request);
}
