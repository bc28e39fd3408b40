/*
 * Restores a key pair by reading the bytes through the default PEM format and key pair codec. The
 * passphrase argument is never read, and any failure is rethrown as a FormatException.
 */
package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.io.ByteArrayResource;
import com.elrorio.util.io.StreamIO;
import com.elrorio.util.keys.KeyPairCodec;
import com.elrorio.util.keys.PemKeyPairFormat;

import java.security.KeyPair;

public class Pkcs8KeyPairFormat implements KeyPairFormat {
    @Override
    public KeyPair restoreKeyPair(byte[] keyPairData, String keyPairPasshrase) throws FormatException {
        try {
            return StreamIO.readFrom(new ByteArrayResource(keyPairData), PemKeyPairFormat.createDefault(), KeyPairCodec.createDefault());
        } catch (Exception e) {
            throw new FormatException(e);
        }
    }
}
