package com.elrorio.util.l.c;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.ArrayUtils;
import com.elrorio.util.Marker;
import com.elrorio.util.reflect.Constructors;
import com.elrorio.util.reflect.Fields;
import com.elrorio.util.reflect.Methods;
import com.elrorio.util.reflect.ReflectionException;
import com.elrorio.util.security.SecurityProviders;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

@Marker
public class SslContextFactory {
    private static final String[] strings;

    // Decodes the class's string table from its two encoded blocks.
    static {
        final String[] decoded = new String[18];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\u0003';
        int pos = -1;
        int key = 33;
        boolean secondBlock = false;
        while (true) {
            pos++;
            final char[] chars = data.substring(pos, Math.min(pos + partLength, data.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                final int mask;
                switch (index % 7) {
                    case 0:
                        mask = 43;
                        break;
                    case 1:
                        mask = 75;
                        break;
                    case 2:
                        mask = 65;
                        break;
                    case 3:
                        mask = 33;
                        break;
                    case 4:
                        mask = 118;
                        break;
                    case 5:
                        mask = 58;
                        break;
                    default:
                        mask = 77;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += partLength) < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            partLength = '\u0003';
            pos = -1;
            key = 35;
            secondBlock = true;
        }
        strings = decoded;
    }

    public static SSLContext contextFor(final Provider provider, final KeyManager[] keyManagers, final TrustManager[] trustManagers, final SecureRandom random, final boolean fips) throws Exception {
        final String[] flags = ControlFlags.get();
        final SSLContext sslContext = (provider != null) ? SSLContext.getInstance(SslContextFactory.strings[9], provider) : SSLContext.getInstance(SslContextFactory.strings[14]);
        if (flags != null && !fips) {
            sslContext.init(keyManagers, trustManagers, random);
            return sslContext;
        }
        SecurityProviders.callWithProvider(() -> {
            sslContext.init(keyManagers, trustManagers, random);
            return null;
        });
        return sslContext;
    }
    
    public static SSLContext contextFor(final KeyManager[] keyManagers, final TrustManager[] trustManagers, final boolean fips) throws Exception {
        return contextFor(SecurityProviders.createProvider(fips), keyManagers, trustManagers, SecurityProviders.createSecureRandom(fips), fips);
    }

    public static SSLContext contextFor(final PrivateKey privateKey, final Certificate[] certificateChain, final Certificate[] trustedCertificates, final boolean fips) throws Exception {
        final Provider provider = SecurityProviders.createProvider(fips);
        final KeyStore keyStore = SecurityProviders.createKeyStore(fips);
        addKey(keyStore, privateKey, certificateChain);
        addTrustedCertificates(keyStore, trustedCertificates);
        return contextFor(provider, keyManagersFor(provider, keyStore, fips), trustManagersFor(provider, keyStore, fips), SecurityProviders.createSecureRandom(fips), fips);
    }

    public static SSLContext contextFor(final PrivateKey privateKey, final Certificate[] certificateChain, final Certificate[] trustedCertificates) throws Exception {
        return contextFor(privateKey, certificateChain, trustedCertificates, SecurityProviders.isFipsEnabled());
    }

    public static SSLContext contextFor(final PrivateKey privateKey, final Certificate[] certificateChain, final TrustManager trustManager, final boolean fips) throws Exception {
        final Provider provider = SecurityProviders.createProvider(fips);
        final KeyStore keyStore = SecurityProviders.createKeyStore(fips);
        addKey(keyStore, privateKey, certificateChain);
        return contextFor(provider, keyManagersFor(provider, keyStore, fips), new TrustManager[] { trustManager }, SecurityProviders.createSecureRandom(fips), fips);
    }

    public static SSLContext contextFor(final PrivateKey privateKey, final Certificate[] certificateChain, final TrustManager trustManager) throws Exception {
        return contextFor(privateKey, certificateChain, trustManager, SecurityProviders.isFipsEnabled());
    }

    public static SSLContext contextFor(final PrivateKey privateKey, final Certificate[] certificateChain, final boolean fips) throws Exception {
        return contextFor(privateKey, certificateChain, new DefaultTrustManager(), fips);
    }

    public static SSLContext contextFor(final PrivateKey privateKey, final Certificate[] certificateChain) throws Exception {
        return contextFor(privateKey, certificateChain, new DefaultTrustManager());
    }

    public static SSLContext contextFor(final Certificate[] trustedCertificates, final boolean fips) throws Exception {
        final Provider provider = SecurityProviders.createProvider(fips);
        final KeyStore keyStore = SecurityProviders.createKeyStore(fips);
        addTrustedCertificates(keyStore, trustedCertificates);
        return contextFor(provider, null, trustManagersFor(provider, keyStore, fips), SecurityProviders.createSecureRandom(fips), fips);
    }

    public static SSLContext contextFor(final Certificate[] trustedCertificates) throws Exception {
        return contextFor(trustedCertificates, SecurityProviders.isFipsEnabled());
    }

    public static SSLContext contextFor(final KeyStore keyStore, final String password, final KeyStore trustStore, final boolean fips) throws Exception {
        PrivateKey key = null;
        Certificate[] chain = null;
        final String[] flags = ControlFlags.get();
        final Enumeration<String> aliases = keyStore.aliases();
        while (aliases.hasMoreElements()) {
            final String alias = aliases.nextElement();
            if (flags != null && !keyStore.isKeyEntry(alias)) {
                continue;
            }
            key = (PrivateKey)keyStore.getKey(alias, password.toCharArray());
            chain = keyStore.getCertificateChain(alias);
            break;
        }
        ArgChecks.checkNotNull(key);
        ArgChecks.checkNotNull(chain);
        final List<Certificate> list = new LinkedList<Certificate>();
        final Enumeration<String> trustAliases = trustStore.aliases();
        while (trustAliases.hasMoreElements()) {
            final String alias = trustAliases.nextElement();
            if (flags == null || trustStore.isCertificateEntry(alias)) {
                list.add(trustStore.getCertificate(alias));
            }
            if (flags == null) {
                break;
            }
        }
        try {
            final SSLContext contextFor = contextFor(key, chain, list.toArray(new Certificate[0]), fips);
            if (Message.flags() == null) {
                ControlFlags.set(new String[4]);
            }
            return contextFor;
        }
        catch (Exception x) {
            throw x;
        }
    }

    public static SSLContext contextFor(final KeyStore keyStore, final String password, final KeyStore trustStore) throws Exception {
        return contextFor(keyStore, password, trustStore, SecurityProviders.isFipsEnabled());
    }

    public static SSLContext contextFor(final KeyStore keyStore, final String password, final boolean fips) throws Exception {
        PrivateKey key = null;
        final String[] flags = ControlFlags.get();
        Certificate[] chain = null;
        final Enumeration<String> aliases = keyStore.aliases();
        while (aliases.hasMoreElements()) {
            final String alias = aliases.nextElement();
            if (flags != null && !keyStore.isKeyEntry(alias)) {
                continue;
            }
            key = (PrivateKey)keyStore.getKey(alias, password.toCharArray());
            chain = keyStore.getCertificateChain(alias);
            break;
        }
        ArgChecks.checkNotNull(key);
        ArgChecks.checkNotNull(chain);
        return contextFor(key, chain, fips);
    }

    public static SSLContext contextFor(final KeyStore keyStore, final String password) throws Exception {
        return contextFor(keyStore, password, SecurityProviders.isFipsEnabled());
    }

    public static SSLContext defaultContext(final boolean fips) throws Exception {
        return contextFor(SecurityProviders.createProvider(fips), null, new TrustManager[] { new DefaultTrustManager() }, SecurityProviders.createSecureRandom(fips), fips);
    }

    public static SSLContext defaultContext() throws Exception {
        return defaultContext(SecurityProviders.isFipsEnabled());
    }

    public static SSLContext systemContextFor(final KeyManager[] array, final TrustManager[] array2) throws Exception {
        final SSLContext instance = SSLContext.getInstance(SslContextFactory.strings[14]);
        instance.init(array, array2, new SecureRandom());
        return instance;
    }

    public static SSLContext systemContextFor(final KeyStore keyStore, final String password, final KeyStore trustStore) throws Exception {
        PrivateKey key = null;
        Certificate[] chain = null;
        final String[] flags = ControlFlags.get();
        final Enumeration<String> aliases = keyStore.aliases();
        while (aliases.hasMoreElements()) {
            final String alias = aliases.nextElement();
            if (flags != null && !keyStore.isKeyEntry(alias)) {
                continue;
            }
            key = (PrivateKey)keyStore.getKey(alias, password.toCharArray());
            chain = keyStore.getCertificateChain(alias);
            break;
        }
        ArgChecks.checkNotNull(key);
        ArgChecks.checkNotNull(chain);
        final List<Certificate> list = new LinkedList<Certificate>();
        final Enumeration<String> trustAliases = trustStore.aliases();
        while (trustAliases.hasMoreElements()) {
            final String alias = trustAliases.nextElement();
            if (flags == null || trustStore.isCertificateEntry(alias)) {
                list.add(trustStore.getCertificate(alias));
            }
            if (flags == null) {
                break;
            }
        }
        return systemContextFor(key, chain, list.toArray(new Certificate[0]));
    }

    public static SSLContext systemContextFor(final KeyStore keyStore, final String password) throws Exception {
        PrivateKey key = null;
        final String[] flags = ControlFlags.get();
        Certificate[] chain = null;
        final Enumeration<String> aliases = keyStore.aliases();
        while (aliases.hasMoreElements()) {
            final String alias = aliases.nextElement();
            if (flags != null && !keyStore.isKeyEntry(alias)) {
                continue;
            }
            key = (PrivateKey)keyStore.getKey(alias, password.toCharArray());
            chain = keyStore.getCertificateChain(alias);
            break;
        }
        ArgChecks.checkNotNull(key);
        ArgChecks.checkNotNull(chain);
        return systemContextFor(key, chain);
    }

    public static SSLContext systemContextFor(final PrivateKey privateKey, final Certificate[] array, final Certificate[] array2) throws Exception {
        final KeyStore instance = KeyStore.getInstance(SslContextFactory.strings[3]);
        instance.load(null, null);
        addKey(instance, privateKey, array);
        addTrustedCertificates(instance, array2);
        return systemContextFor(keyManagersFor(null, instance, false), trustManagersFor(null, instance, false));
    }

    public static SSLContext systemContextFor(final PrivateKey privateKey, final Certificate[] array, final TrustManager trustManager) throws Exception {
        final KeyStore instance = KeyStore.getInstance(SslContextFactory.strings[7]);
        instance.load(null, null);
        addKey(instance, privateKey, array);
        return systemContextFor(keyManagersFor(null, instance, false), new TrustManager[] { trustManager });
    }

    public static SSLContext systemContextFor(final PrivateKey privateKey, final Certificate[] array) throws Exception {
        return systemContextFor(privateKey, array, new DefaultTrustManager());
    }

    public static SSLContext systemContext() throws Exception {
        return contextFor(null, null, new TrustManager[] { new DefaultTrustManager() }, new SecureRandom(), false);
    }

    public static String[] supportedProtocols(final boolean fips) {
        try {
            return defaultContext(fips).getSupportedSSLParameters().getProtocols();
        }
        catch (Exception ex) {
            return new String[0];
        }
    }

    public static String[] supportedProtocols() {
        return supportedProtocols(SecurityProviders.isFipsEnabled());
    }

    public static String[] supportedCipherSuites(final boolean fips) {
        try {
            return ArrayUtils.sort(defaultContext(fips).getSupportedSSLParameters().getCipherSuites(), new CipherSuiteComparator());
        }
        catch (Exception ex) {
            return new String[0];
        }
    }

    public static String[] supportedCipherSuites() {
        return supportedCipherSuites(SecurityProviders.isFipsEnabled());
    }

    public static SSLSocket reuseSession(final SSLSocket sslSocket, final SSLSocket sslSocket2) throws Exception {
        final SSLSession session = sslSocket.getSession();
        try {
            return reuseSessionOracle(session, sslSocket2);
        }
        catch (Exception ex) {
            return reuseSessionBc(session, sslSocket2);
        }
    }

    private static SSLSocket reuseSessionOracle(final SSLSession sslSession, final SSLSocket sslSocket) throws Exception {
        final SSLSessionContext sessionContext = sslSession.getSessionContext();
        try {
            final Object sessionCache = Fields.get(sessionContext, SslContextFactory.strings[4]);
            Methods.invoke(sessionCache, SslContextFactory.strings[8], String.format(SslContextFactory.strings[12], sslSocket.getInetAddress().getHostName(), sslSocket.getPort()).toLowerCase(Locale.ROOT), sslSession);
            Methods.invoke(sessionCache, SslContextFactory.strings[8], String.format(SslContextFactory.strings[12], sslSocket.getInetAddress().getHostAddress(), sslSocket.getPort()).toLowerCase(Locale.ROOT), sslSession);
        }
        catch (ReflectionException ex) {
            final Object sessionCache = Fields.get(sessionContext, SslContextFactory.strings[10]);
            final Object cachedSession = Methods.invoke(sessionCache, SslContextFactory.strings[1], new Object[] { String.format(SslContextFactory.strings[12], sslSession.getPeerHost(), sslSession.getPeerPort()).toLowerCase(Locale.ROOT) });
            Methods.invoke(sessionCache, SslContextFactory.strings[8], String.format(SslContextFactory.strings[12], sslSocket.getInetAddress().getHostName(), sslSocket.getPort()).toLowerCase(Locale.ROOT), cachedSession);
            Methods.invoke(sessionCache, SslContextFactory.strings[8], String.format(SslContextFactory.strings[12], sslSocket.getInetAddress().getHostAddress(), sslSocket.getPort()).toLowerCase(Locale.ROOT), cachedSession);
        }
        return sslSocket;
    }

    private static SSLSocket reuseSessionBc(final SSLSession sslSession, final SSLSocket sslSocket) throws Exception {
        final SSLSessionContext sessionContext = sslSession.getSessionContext();
        final Object session = Methods.invoke(Fields.get(sessionContext, SslContextFactory.strings[13]), SslContextFactory.strings[11], (Object[])Constructors.newInstance(Class.forName(SslContextFactory.strings[2]), new Class[] { byte[].class }, new Object[] { sslSession.getId() }));
        final Object sessionCache = Fields.get(sessionContext, SslContextFactory.strings[5]);
        Methods.invoke(sessionCache, SslContextFactory.strings[16], String.format(SslContextFactory.strings[15], sslSocket.getInetAddress().getHostName(), sslSocket.getPort()).toLowerCase(Locale.ROOT), session);
        Methods.invoke(sessionCache, SslContextFactory.strings[8], String.format(SslContextFactory.strings[12], sslSocket.getInetAddress().getHostAddress(), sslSocket.getPort()).toLowerCase(Locale.ROOT), session);
        return sslSocket;
    }

    private static KeyManager[] keyManagersFor(final Provider provider, final KeyStore keyStore, final boolean fips) throws Exception {
        final String[] flags = ControlFlags.get();
        final KeyManagerFactory keyManagerFactory = (provider != null) ? KeyManagerFactory.getInstance(SslContextFactory.strings[17], provider) : KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        if (flags != null && !fips) {
            keyManagerFactory.init(keyStore, new char[0]);
            return keyManagerFactory.getKeyManagers();
        }
        SecurityProviders.callWithProvider(() -> {
            keyManagerFactory.init(keyStore, new char[0]);
            return null;
        });
        return keyManagerFactory.getKeyManagers();
    }
    
    private static TrustManager[] trustManagersFor(final Provider provider, final KeyStore keyStore, final boolean fips) throws Exception {
        final String[] flags = ControlFlags.get();
        final TrustManagerFactory trustManagerFactory = (provider != null) ? TrustManagerFactory.getInstance(SslContextFactory.strings[6], provider) : TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        if (flags != null && !fips) {
            trustManagerFactory.init(keyStore);
            return trustManagerFactory.getTrustManagers();
        }
        SecurityProviders.callWithProvider(() -> {
            trustManagerFactory.init(keyStore);
            return null;
        });
        return trustManagerFactory.getTrustManagers();
    }
    
    private static void addKey(final KeyStore keyStore, final PrivateKey privateKey, final Certificate... array) throws KeyStoreException {
        keyStore.setKeyEntry(SslContextFactory.strings[0], privateKey, new char[0], array);
    }
    
    private static void addTrustedCertificates(final KeyStore keyStore, final Certificate... array) throws KeyStoreException {
        final String[] flags = ControlFlags.get();
        for (final Certificate certificate : array) {
            keyStore.setCertificateEntry(UUID.randomUUID().toString().replace("", ""), certificate);
            if (flags == null) {
                break;
            }
        }
    }
    
    private SslContextFactory() {}
}
