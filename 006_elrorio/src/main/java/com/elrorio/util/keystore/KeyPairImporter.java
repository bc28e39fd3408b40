/*
 * Yields a KeyPairRecord; JCEKeyPairFile builds one from a keystore entry.
 */
package com.elrorio.util.keystore;

import java.io.IOException;

public interface KeyPairImporter {
    KeyPairRecord getKeyPair() throws IOException;
}
