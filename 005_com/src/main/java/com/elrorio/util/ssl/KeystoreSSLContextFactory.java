/*
 * Builds an SSLContext on each create call by reading a key store and an SSLSettings object from
 * their ReadWriter sources. It then passes them, with the fixed protocol, key password and
 * trust-all flag, to SSLContexts.createContextFromStore. Any failure while reading or building is
 * wrapped in a single checked SSLContextException.
 */
package com.elrorio.util.ssl;

import com.elrorio.util.Config;
import com.elrorio.util.SourceMarker;
import com.elrorio.util.io.ReadWriter;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;

@SourceMarker
public class KeystoreSSLContextFactory implements SSLContextFactory {

    private final String protocol;
    private final ReadWriter<KeyStore> file;
    private final String keyPassword;
    private final ReadWriter<SSLSettings> parametersFile;
    private final boolean trustAllMode;

    /**
     * Config.requireNonNull checks every argument except the flag before it is stored.
     */
    public KeystoreSSLContextFactory(String protocol, ReadWriter<KeyStore> file, String keyPassword, ReadWriter<SSLSettings> parametersFile,
                                     boolean trustAllMode) {
        Config.requireNonNull((Object) protocol);
        this.protocol = protocol;
        Config.requireNonNull(file);
        this.file = file;
        Config.requireNonNull((Object) keyPassword);
        this.keyPassword = keyPassword;
        Config.requireNonNull(parametersFile);
        this.parametersFile = parametersFile;
        this.trustAllMode = trustAllMode;
    }

    @Override
    public SSLContext create() throws SSLContextException {
        // Both sources are read again on every call; nothing is cached between calls.
        try {
            KeyStore keystore = file.read();
            SSLSettings parameters = parametersFile.read();
            return SSLContexts.createContextFromStore(protocol, keystore, keyPassword, parameters, trustAllMode);
        } catch (Exception e) {
            throw new SSLContextException(e);
        }
    }
}
