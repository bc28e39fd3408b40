/*
 * Persists an SslConfig as Properties through a PropertiesStorage over the given stream resource,
 * and rebuilds an SslConfig from it. write stores provider, protocol and key store under three
 * fixed keys. read looks them up, substitutes SslConfig's current static defaults for any missing
 * key, and trims protocol and provider. Readability and writability are whatever the underlying
 * properties storage reports.
 */
package com.elrorio.util.ssl;

import com.elrorio.util.io.StreamResource;
import com.elrorio.util.io.PropertiesStorage;
import com.elrorio.util.io.Storage;

import java.io.IOException;
import java.util.Properties;

/**
 * SSL configuration store.
 */
public class SslConfigStore implements Storage<SslConfig> {

    private final static String protocolKey = decodeString("".toCharArray());
    private final static String providerKey = decodeString("".toCharArray());
    private final static String keyStoreKey = decodeString("".toCharArray());
    private static final String prefix = decodeString("".toCharArray());

    /**
     * Every operation of this class delegates to this one properties storage.
     */
    private final Storage<Properties> store;

    public SslConfigStore(StreamResource resource) {
        this.store = new PropertiesStorage(resource);
    }

    public boolean isWritable() {
        return store.isWritable();
    }

    public boolean isReadable() {
        return store.isReadable();
    }

    public void write(SslConfig value) throws IOException {
        // A fresh Properties object holds only the three keys of this config, and nothing read
        // earlier is merged in.
        Properties properties = new Properties();
        properties.setProperty(providerKey, value.provider);
        properties.setProperty(protocolKey, value.protocol);
        properties.setProperty(keyStoreKey, value.keyStore);
        store.write(properties);
    }

    public SslConfig read() throws IOException {
        // Missing keys fall back to the static defaults as they stand at this call, not as they
        // stood at class load.
        Properties properties = store.read();
        // Protocol and provider are trimmed, so whitespace around those values in the stored
        // properties is dropped; the key store value is passed untrimmed.
        return new SslConfig(
            properties.getProperty(protocolKey, SslConfig.defaultProtocol).trim(),
            properties.getProperty(providerKey, SslConfig.defaultProvider).trim(),
            properties.getProperty(keyStoreKey, SslConfig.defaultKeyStore)
        );
    }

    @Override
    public String toString() {
        // Places the storage's own toString between the decoded prefix and a closing brace.
        return prefix + store + '}';
    }

    /**
     * Uses the same in-place XOR scheme as SslConfig, with this class's own five keys, and interns
     * the result.
     */
    private static String decodeString(char[] chars) {
        int count = chars.length;
        for (int i = 0; i < count; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
