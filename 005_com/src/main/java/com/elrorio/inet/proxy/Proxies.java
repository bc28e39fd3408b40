/*
 * Maps a proxy type name to one of four shared Proxy instances. NULL hands the connection back
 * untouched, DEFAULT_HTTP runs the HTTP proxy exchange on it, and the other two are SOCKS4 and
 * SOCKS5. The names it compares and the logger name live in the strings table, decoded once at
 * class load.
 */
package com.elrorio.inet.proxy;

import java.util.logging.Logger;

public final class Proxies {

    /**
     * Index 0 is compared for SOCKS4, 1 for SOCKS5 and 2 for HTTP; index 3 names the logger of
     * every proxy built here.
     */
    private static final String[] strings = {decode(""), decode(""), decode(""), decode("")};

    public static final Proxy NULL = (connection, address, username, password) -> connection;
    private static final ProxyService HTTP_SERVICE = new HttpProxyService(Logger.getLogger(strings[3]));
    public static final Proxy DEFAULT_HTTP = (connection, address, username, password) -> {
        HTTP_SERVICE.openProxy(connection, address, username, password);
        return connection;
    };
    public static final Proxy DEFAULT_SOCKS4 = new Socks4Proxy(Logger.getLogger(strings[3]));
    public static final Proxy DEFAULT_SOCKS5 = new Socks5Proxy(Logger.getLogger(strings[3]));

    private Proxies() {
    }

    public static Proxy proxyFor(String proxyType) {
        // With the counter at zero the name is tried, ignoring case, against HTTP, then SOCKS4,
        // then SOCKS5. A null or unmatched name returns NULL.
        int flowCounter = ProxyDescriptor.flowCounter;
        boolean matches = strings[2].equalsIgnoreCase(proxyType);
        if (flowCounter == 0) {
            if (matches) {
                return DEFAULT_HTTP;
            }
            matches = strings[0].equalsIgnoreCase(proxyType);
        }

        if (flowCounter == 0) {
            if (matches) {
                return DEFAULT_SOCKS4;
            }
            matches = strings[1].equalsIgnoreCase(proxyType);
        }

        if (matches) {
            return DEFAULT_SOCKS5;
        }

        return NULL;
    }

    // Strings are stored XOR-encoded with a five-character repeating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key depends on position modulo five, so characters 0, 5 and 10 share a key; XOR
            // with the same key restores the text.
            switch (index % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
