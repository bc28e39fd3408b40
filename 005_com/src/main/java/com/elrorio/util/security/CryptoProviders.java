/*
 * Static entry point for choosing Java security providers and building keystores and secure random
 * generators from them. The regular and FIPS providers are read once from ProviderType when the
 * class is first initialised. Whether FIPS mode is on is decided each time through
 * PrivilegedDaemonRunner.isAvailable, and the default helpers pick the provider to match. The
 * daemon methods pass tasks to PrivilegedDaemonRunner or DaemonTaskRunner, which run them on a
 * daemon thread and block until it finishes.
 */
package com.elrorio.util.security;

import com.elrorio.inet.sftp.protocol.messages.Message;

import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.concurrent.Callable;

public class CryptoProviders {
    private static final Provider regularProvider;
    private static final Provider fipsProvider;
    /**
     * Public and mutable. It changes the outcome of createProvider, getProviderName and
     * DaemonTaskRunner.callDaemonChecked.
     */
    public static boolean fipsOnly = false;

    static {
        regularProvider = ProviderType.REGULAR.provider;
        fipsProvider = ProviderType.FIPS.provider;
    }

    /**
     * Has an empty body, but calling it forces class initialisation, so the static block loads
     * both providers at a chosen moment.
     */
    public static void init() {
    }


    public static String getProviderName() {
        // Yields an empty string when fipsOnly is false and no regular provider was loaded.
        return (!fipsOnly && regularProvider == null)
                ? "" : regularProvider.getName();
    }

    public static Provider getProvider(boolean fips) {
        return fips ? fipsProvider : regularProvider;
    }

    public static Provider getDefaultProvider() {
        return isFipsEnabled() ? fipsProvider : regularProvider;
    }

    public static void ensureAccess() {
        PrivilegedDaemonRunner.allowAccess();
    }

    public static boolean isFipsEnabled() {
        return PrivilegedDaemonRunner.isAvailable();
    }

    public static <R extends Runnable> R runDaemon(R task) {
        return PrivilegedDaemonRunner.runDaemon(task);
    }

    public static <R, C extends Callable<R>> R callDaemon(C task)
            throws Exception {
        return PrivilegedDaemonRunner.callDaemon(task);
    }

    public static <R extends Runnable> R runDaemonChecked(R task) {
        return DaemonTaskRunner.runDaemonChecked(task);
    }

    public static <R, C extends Callable<R>> R callDaemonChecked(C task)
            throws Exception {
        return DaemonTaskRunner.callDaemonChecked(task);
    }

    public static Provider createProvider(boolean fips) {
        try {
            // The provider class is loaded by name through reflection. Any failure along the way,
            // such as a missing class or constructor, makes the method return null.
            Class clazz = Class.forName(strings[0]);
            Provider regular = getProvider(fips);
            if (fipsOnly)
                return regular;
            else if (regular == null)
                return (Provider) clazz.newInstance();
            else
                return (Provider) clazz.getConstructor(new Class[]{
                        Boolean.TYPE, Provider.class})
                        .newInstance(new Object[]{fips, regular});
        } catch (Exception e) {
            return null;
        }
    }

    public static Provider createDefaultProvider() {
        return createProvider(isFipsEnabled());
    }

    public static KeyStore createKeyStore(boolean fips) throws Exception {

        boolean oldFipsOnly = fipsOnly;
        Provider provider = getProvider(fips);
        KeyStore keyStore = getKeyStore(provider, fips);

        // Loading with null stream and password initialises an empty keystore. KeyStore methods
        // that need a loaded store fail before this call.
        keyStore.load(null, null);

        if (oldFipsOnly)
            Message.switchFlag = !Message.switchFlag;

        return keyStore;
    }

    public static SecureRandom createSecureRandom(boolean fips)
            throws Exception {

        Provider provider = getProvider(fips);

        // A named algorithm from the selected provider is used only in FIPS mode with a provider
        // present. Every other case gets the platform default SecureRandom.
        if (fips && provider != null)
            return SecureRandom.getInstance(strings[1], provider);
        else
            return new SecureRandom();
    }

    public static SecureRandom defaultSecureRandom() throws Exception {
        return createSecureRandom(isFipsEnabled());
    }

    private static KeyStore getKeyStore(Provider provider, boolean fips)
            throws Exception {

        KeyStore ks = null;

        // The keystore type depends on the case. Without a provider, the named type comes from the
        // installed providers. With one, a FIPS or a regular type is requested from that provider.
        if (provider == null)
            ks = KeyStore.getInstance(strings[2]);
        else if (fips)
            ks = KeyStore.getInstance(strings[4], provider);
        else
            ks = KeyStore.getInstance(strings[3], provider);

        return ks;
    }

    private CryptoProviders() {
    }
    private static final String[] strings = { "".intern(),
            "".intern(), "".intern(), "".intern(),
            "".intern() };
}
