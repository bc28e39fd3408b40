/*
 * Holds the JSSE settings (algorithm, provider, keystore provider and excluded protocols) used to
 * create key manager, trust manager and SSL context factories. One shared instance lives in a
 * volatile static field: it starts from built-in defaults and is replaced by setInstance, or by
 * load, which reads a properties file through readFrom. readFrom maps each setting out of a
 * ConfigurationProperties through RuntimeFlags, and save writes algorithm, provider and keystore
 * provider back the same way. The factory methods pass the held algorithm and provider straight to
 * the JCA getInstance lookups.
 */
package com.elrorio.util.ssl;

import com.elrorio.util.ConfigurationProperties;
import com.elrorio.util.ConfigurationProperties.UnsupportedValueException;
import com.elrorio.util.ArgChecks;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SslConfiguration {

    public static final String DEFAULT_ALGORITHM;
    public static final String DEFAULT_PROVIDER;
    public static final String DEFAULT_KEYSTORE_PROVIDER;
    private static final String[] LABELS;

    static {
        // Defaults and the toString labels are set here, before the instance field below, because
        // static initializers run in text order. The default keystore provider stays null.
        DEFAULT_PROVIDER = decode("");
        DEFAULT_ALGORITHM = decode("");
        LABELS = new String[] {decode(""), decode(""), decode(""), decode("")};
        DEFAULT_KEYSTORE_PROVIDER = null;
    }

    /**
     * Volatile so that a replacement made by setInstance or load is seen by every thread calling
     * getInstance. It is built after the static block, so the DEFAULT_ values are already set, and
     * it starts with no excluded protocols.
     */
    private static volatile SslConfiguration instance =
        new SslConfiguration(DEFAULT_ALGORITHM, DEFAULT_PROVIDER, DEFAULT_KEYSTORE_PROVIDER, new String[0]);

    // XORs each character with a repeating five-value key
    private static String decode(String encoded) {
        // Example: 'A' (65) at index 0 is XORed with 14 to give 79 ('O'). Running decode again
        // restores 'A', and index 5 reuses key 14 because 5 % 5 is 0.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The result is interned, so equal decoded strings share one instance.
        return new String(chars).intern();
    }


    public static SslConfiguration getInstance() {
        return instance;
    }


    public static void setInstance(SslConfiguration configuration) {
        instance = configuration;
    }


    public static void load(File file) throws IOException, UnsupportedValueException {
        // The shared instance changes only after readFrom returns. On IOException or
        // UnsupportedValueException the old instance is kept.
        instance = readFrom(file);
    }


    public static void load(String path) throws IOException, UnsupportedValueException {
        load(new File(path));
    }

    public static SslConfiguration readFrom(File file) throws IOException, UnsupportedValueException {
        ConfigurationProperties properties = ConfigurationProperties.forFile(file);
        // Each RuntimeFlags lookup returns Object, so a value of another type here throws
        // ClassCastException.
        String algorithm = (String) RuntimeFlags.ALGORITHM.of(properties);
        String provider = (String) RuntimeFlags.PROVIDER.of(properties);
        String keystoreProvider = (String) RuntimeFlags.KEYSTORE_PROVIDER.of(properties);
        String[] excludedProtocols = (String[]) RuntimeFlags.EXCLUDED_PROTOCOLS.of(properties);
        return new SslConfiguration(algorithm, provider, keystoreProvider, excludedProtocols);
    }

    public static SslConfiguration save(SslConfiguration configuration, File file) throws IOException {
        // Starts from empty properties, so the file receives only the three settings written
        // below.
        ConfigurationProperties properties = new ConfigurationProperties();
        RuntimeFlags.ALGORITHM.set(configuration.algorithm, properties);
        RuntimeFlags.PROVIDER.set(configuration.provider, properties);
        RuntimeFlags.KEYSTORE_PROVIDER.set(configuration.keystoreProvider, properties);
        ConfigurationProperties.toFile(properties, file);
        return configuration;
    }


    public final String algorithm;
    public final String provider;
    public final String keystoreProvider;
    public final String[] excludedProtocols;

    /**
     * provider, algorithm and excludedProtocols pass through ArgChecks.check before being stored,
     * but keystoreProvider does not, and the default instance stores null there. The array is kept
     * as given.
     */
    public SslConfiguration(String algorithm, String provider, String keystoreProvider, String[] excludedProtocols) {
        ArgChecks.check((Object) provider);
        this.provider = provider;
        ArgChecks.check((Object) algorithm);
        this.algorithm = algorithm;
        this.keystoreProvider = keystoreProvider;
        ArgChecks.check(excludedProtocols);
        this.excludedProtocols = excludedProtocols;
    }


    /**
     * Both factories use the same algorithm name. getInstance throws NoSuchAlgorithmException or
     * NoSuchProviderException if the provider lacks the algorithm or is not installed.
     */
    public KeyManagerFactory createKeyManagerFactory() throws Exception {
        return KeyManagerFactory.getInstance(algorithm, provider);
    }


    public TrustManagerFactory createTrustManagerFactory() throws Exception {
        return TrustManagerFactory.getInstance(algorithm, provider);
    }


    /**
     * Only the provider comes from this object; the caller chooses the protocol.
     */
    public SSLContext createSslContext(String protocol) throws Exception {
        return SSLContext.getInstance(protocol, provider);
    }

    @Override
    public String toString() {
        // Labels are used in the order 1, 3, 0, 2, pairing them with algorithm, provider,
        // keystoreProvider and excludedProtocols in turn. The first three values are each closed
        // with a quote.
        return LABELS[1]
            + algorithm
            + '\''
            + LABELS[3]
            + provider
            + '\''
            + LABELS[0]
            + keystoreProvider
            + '\''
            + LABELS[2]
            + Arrays.toString(excludedProtocols)
            + '}';
    }
}
