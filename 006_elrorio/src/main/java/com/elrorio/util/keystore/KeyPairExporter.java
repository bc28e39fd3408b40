/*
 * Takes a KeyPairRecord to persist; JCEKeyPairFile stores its private key.
 */
package com.elrorio.util.keystore;

import java.io.IOException;

public interface KeyPairExporter {
    void setKeyPair(KeyPairRecord keyPair) throws IOException;
}
