/*
 * Contract for reading one public key record back from a source.
 */
package com.elrorio.util.keystore;

import java.io.IOException;

public interface PublicKeyImporter {

    public PublicKeyRecord getPublicKey() throws IOException;
}
