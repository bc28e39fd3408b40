/*
 * Contract for writing one public key record to a destination.
 */
package com.elrorio.util.keystore;

import java.io.IOException;

public interface PublicKeyExporter {

    public void setPublicKey(PublicKeyRecord publicKey) throws IOException;
}
