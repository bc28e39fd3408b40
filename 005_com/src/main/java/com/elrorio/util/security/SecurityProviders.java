package com.elrorio.util.security;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ssh.protocol.messages.Message;

import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;

/**
 * Utility class that provides cryptographic services to classes
 * that use JCE.
 *
 * This class provides utility methods to get {@link java.security.Provider}s
 * and other cryptographic {@link java.lang.Object}s such as
 * {@link java.security.KeyStore} and {@link java.security.SecureRandom},
 * either for regular or for FIPS 140-2 mode.
 */
public class SecurityProviders {

    private static final Provider regularProvider;
    private static final Provider fipsProvider;

    private static final String[] lookupStrings;

    static {
        // Decodes the lookup strings, which are packed in two blocks
        String[] decoded = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0003';
        int index = -1;
        int key = 41;
        boolean lastBlock = false;
        while (true) {
            index++;
            char[] chars = packed.substring(index, Math.min(index + chunkLength, packed.length())).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 3;
                        break;
                    case 1:
                        mask = 44;
                        break;
                    case 2:
                        mask = 102;
                        break;
                    case 3:
                        mask = 24;
                        break;
                    case 4:
                        mask = 83;
                        break;
                    case 5:
                        mask = 90;
                        break;
                    default:
                        mask = 82;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < packedLength) {
                chunkLength = packed.charAt(index);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0006';
            index = -1;
            key = 5;
            lastBlock = true;
        }
        lookupStrings = decoded;
        regularProvider = ProviderType.REGULAR.provider;
        fipsProvider = ProviderType.FIPS.provider;
    }

    /**
     * Triggers loading of this class and its providers.
     */
    public static void init() {
    }

    /**
     * Provides the provider name for the default provider.
     *
     * @return The provider name
     */
    public static String getProviderName() {
        Message[] messages = FtpException.getMessageState();
        Provider provider = regularProvider;
        if (messages != null) {
            if (provider == null) {
                return "";
            }
            provider = regularProvider;
        }
        return provider.getName();
    }

    /**
     * Provides the provider for either regular or
     * FIPS 140-2 mode.
     *
     * @param fips <code>true</code> for getting the provider
     * corresponding to the FIPS 140-2 mode.
     * @return The corresponding provider
     */
    public static Provider getProvider(boolean fips) {
        return fips? fipsProvider : regularProvider;
    }

    /**
     * Provides the provider for the default FIPS 140-2 mode.
     *
     * @return The provider for either FIPS 140-2 or regular mode
     * based on the default setting to FIPS 140-2.
     */
    public static Provider getDefaultProvider() {
        return getProvider(isFipsEnabled());
    }

    /**
     * Prepares the providers through reflection; failures are ignored.
     */
    public static void prepare() {
        ProviderRunner.ensureInitialized();
    }

    /**
     * Provides the FIPS 140-2 mode enabled value.
     *
     * @return <code>true</code> for FIPS 140-2 enabled or
     * <code>false</code> for FIPS 140-2 disabled
     */
    public static boolean isFipsEnabled() {
        return ProviderRunner.isFipsMode();
    }

    /**
     * Runs the runnable on a daemon thread prepared like {@link #prepare()}
     * and waits for it to finish.
     *
     * @param runnable The Runnable instance
     */
    public static <R extends Runnable> R runWithProvider(R runnable) {
        return ProviderRunner.runDaemon(runnable);
    }

    /**
     * Calls the callable on a daemon thread prepared like {@link #prepare()}
     * and waits for its result.
     *
     * @param callable The Callable instance
     */
    public static <R, C extends Callable<R>> R callWithProvider(C callable) throws Exception {
        return ProviderRunner.callDaemon(callable);
    }

    /**
     * Runs the runnable on a separate daemon thread and waits for it to finish.
     *
     * @param runnable The Runnable instance
     */
    public static <R extends Runnable> R runSafely(R runnable) {
        return PlainRunner.runThread(runnable);
    }

    /**
     * Calls the callable on a separate daemon thread and waits for its result.
     *
     * @param callable The Callable instance
     */
    public static <R, C extends Callable<R>> R callSafely(C callable) throws Exception {
        return PlainRunner.callThread(callable);
    }

    /**
     * Creates a provider instance based on the FIPS 140-2 mode.
     * If this fails, a system property is set and <code>null</code> is returned.
     *
     * @param fipsMode If the provider is in FIPS 140-2 mode
     * @return The provider
     */
    public static Provider createProvider(final boolean fipsMode) {
        Message[] messages = FtpException.getMessageState();
        try {
            Class<?> providerClass = Class.forName(lookupStrings[3]);
            Provider provider = fipsMode ? fipsProvider : regularProvider;
            if (messages == null) {
                return provider;
            }
            if (provider == null) {
                return (Provider) providerClass.newInstance();
            }
            return (Provider) providerClass.getConstructor(boolean.class, Provider.class).newInstance(fipsMode, provider);
        } catch (Exception e) {
            System.setProperty(lookupStrings[7], lookupStrings[2]);
            return null;
        }
    }

    /**
     * Provides a provider based on the default FIPS 140-2 mode.
     *
     * @return The provider corresponding to the FIPS 140-2 mode.
     */
    public static Provider createDefaultProvider() {
        return createProvider(isFipsEnabled());
    }

    /**
     * Provides the Key Store based on the FIPS 140-2 mode.
     *
     * @param fipsMode If the provider is in FIPS 140-2 mode
     * @return The Key Store
     */
    public static KeyStore createKeyStore(final boolean fipsMode) throws Exception {
        FtpException.getMessageState();
        Provider provider = fipsMode ? fipsProvider : regularProvider;
        KeyStore store = newKeyStore(provider, fipsMode);
        store.load(null, null);
        if (Message.getStateTag() == null) {
            FtpException.setMessageState(new Message[3]);
        }
        return store;
    }

    /**
     * Provides the Secure Random based on the FIPS 140-2 mode.
     *
     * @param fipsMode If the provider is in FIPS 140-2 mode or not.
     * @return The Secure Random.
     */
    public static SecureRandom createSecureRandom(boolean fipsMode) throws Exception {
         Provider provider = fipsMode ? fipsProvider : regularProvider;
         if (!(fipsMode && (provider != null))) {
             return new SecureRandom();
         } else {
             return SecureRandom.getInstance(lookupStrings[4], provider);
         }
    }

    /**
     * Provides the Secure Random corresponding to the default mode.
     *
     * @return The Secure Random
     */
    public static SecureRandom createDefaultSecureRandom() throws Exception {
        return createSecureRandom(isFipsEnabled());
    }

    /**
     * Whether the provider is of an Unlimited crypto strength or not.
     *
     * @return <code>true</code>If the provider allows Unlimited
     * key lengths and crypto strengths
     */
    public static boolean isUnlimitedKeyLength() {
        Message[] messages = FtpException.getMessageState();
        try {
            int maxAllowedKeyLength = Cipher.getMaxAllowedKeyLength(lookupStrings[1]);
            if (messages == null) {
                return (maxAllowedKeyLength & 1) != 0;
            }
            return maxAllowedKeyLength == Integer.MAX_VALUE;
        } catch (Throwable x) {
            return false;
        }
    }

    private static KeyStore newKeyStore(Provider provider, boolean fipsMode) throws Exception {
        if (provider == null) {
            return KeyStore.getInstance(lookupStrings[0]);
        }

        if (fipsMode) {
            return KeyStore.getInstance(lookupStrings[5], provider);
        }

        return KeyStore.getInstance(lookupStrings[6], provider);
    }

    private SecurityProviders() {
        // Prevents instantiation
    }
}
