/*
 * Registers Diffie-Hellman client key exchange entries with a ComponentClientKeyExchangeFactory,
 * under names taken from a string table that is built when the class loads. initRequired adds the
 * two fixed-group entries and initOptional adds the two group-exchange entries. initAll chains
 * both. The nested Entry subclasses rebuild a group 17 or group 18 exchange for a given JCA
 * provider and hand it to the factory.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import java.security.Provider;

public class ClientKeyExchanges {

    /**
     * Indexed table of names; the four entry fields below read all seven slots, so its length must
     * stay at least seven.
     */
    private static final String[] strings;

    static {
        String[] encoded = {"", "", "", "", "", "", ""};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                // The key cycles by position through 21, 82, 43, 123 and 51; for example index 7
                // gives 7 % 5 = 2, so key 43. XORing with the same key twice restores a character.
                switch (i % 5) {
                    case 0:
                        key = 21;
                        break;
                    case 1:
                        key = 82;
                        break;
                    case 2:
                        key = 43;
                        break;
                    case 3:
                        key = 123;
                        break;
                    default:
                        key = 51;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // Interning makes equal names share one String instance.
            strings[n] = new String(chars).intern();
        }
    }

    /**
     * Static initializers run in textual order, so the block above has filled strings before these
     * fields read it. Moving these fields above that block would make strings still null here and
     * throw NullPointerException.
     */
    public static final ComponentClientKeyExchangeFactory.Entry DH_GROUP1 = (new ComponentClientKeyExchangeFactory.Entry(strings[1], DiffieHellmanClientKeyExchange.group1Sha1(true)));
    public static final ComponentClientKeyExchangeFactory.Entry DH_GROUP14 = (new ComponentClientKeyExchangeFactory.Entry(strings[6], DiffieHellmanClientKeyExchange.group14Sha1(true)));
    public static final ComponentClientKeyExchangeFactory.Entry DH_GROUP_SHA1 = (new ComponentClientKeyExchangeFactory.Entry(strings[3], DiffieHellmanGroupClientKeyExchange.defaultExchange(strings[0], true, strings[5])));
    public static final ComponentClientKeyExchangeFactory.Entry DH_GROUP_SHA256 = (new ComponentClientKeyExchangeFactory.Entry(strings[4], DiffieHellmanGroupClientKeyExchange.defaultExchange(strings[2], true, strings[5])));

    /**
     * Holds the same four entries that initAll registers, in the same order.
     */
    public static final ComponentClientKeyExchangeFactory.Entry[] ALL = {
            DH_GROUP1,
            DH_GROUP14,
            DH_GROUP_SHA1,
            DH_GROUP_SHA256
    };

    /**
     * Passes each fixed-group entry to set and returns the factory it was given, so calls can be
     * chained.
     */
    public static ComponentClientKeyExchangeFactory initRequired(ComponentClientKeyExchangeFactory factory) {
        factory.set(DH_GROUP1);
        factory.set(DH_GROUP14);

        return factory;
    }

    public static ComponentClientKeyExchangeFactory initOptional(ComponentClientKeyExchangeFactory factory) {
        factory.set(DH_GROUP_SHA1);
        factory.set(DH_GROUP_SHA256);

        return factory;
    }

    /**
     * Required entries are set before optional ones, and the factory passed in is returned.
     */
    public static ComponentClientKeyExchangeFactory initAll(ComponentClientKeyExchangeFactory factory) {
        return initOptional(initRequired(factory));
    }

    /**
     * Delegates to initAll, so it registers the same four entries.
     */
    public static ComponentClientKeyExchangeFactory initAllClient(ComponentClientKeyExchangeFactory factory) {
        return initAll(factory);
    }

    /**
     * Only static members are used, so instances are never created.
     */
    private ClientKeyExchanges() {
    }


    /**
     * Its update overloads register a newly built exchange under this entry's name, bound to a
     * provider given either by name or as a Provider object.
     */
    public abstract static class Entry extends ComponentClientKeyExchangeFactory.Entry {

        public Entry(String name, ClientKeyExchange clientKeyExchange) {
            super(name, clientKeyExchange);
        }

        public abstract ComponentClientKeyExchangeFactory update(ComponentClientKeyExchangeFactory clientKeyExchangeFactory, String provider);

        public abstract ComponentClientKeyExchangeFactory update(ComponentClientKeyExchangeFactory clientKeyExchangeFactory, Provider provider);
    }

    static final class Group17Sha512 extends Entry {

        Group17Sha512(String name, ClientKeyExchange clientKeyExchange) {
            super(name, clientKeyExchange);
        }

        @Override
        public ComponentClientKeyExchangeFactory update(ComponentClientKeyExchangeFactory clientKeyExchangeFactory, String provider) {
            // Builds a new exchange for the given provider instead of reusing the one passed to
            // the constructor, and returns whatever set returns.
            return clientKeyExchangeFactory.set(new ComponentClientKeyExchangeFactory.Entry(name, DiffieHellmanClientKeyExchange.group17Sha512(true, provider)));
        }

        @Override
        public ComponentClientKeyExchangeFactory update(ComponentClientKeyExchangeFactory clientKeyExchangeFactory, Provider provider) {
            return clientKeyExchangeFactory.set(new ComponentClientKeyExchangeFactory.Entry(name, DiffieHellmanClientKeyExchange.group17Sha512(true, provider)));
        }
    }

    /**
     * Same as Group17Sha512, except that it builds the group 18 SHA-512 exchange.
     */
    static final class Group18Sha512 extends Entry {

        Group18Sha512(String name, ClientKeyExchange clientKeyExchange) {
            super(name, clientKeyExchange);
        }

        @Override
        public ComponentClientKeyExchangeFactory update(ComponentClientKeyExchangeFactory clientKeyExchangeFactory, String provider) {
            return clientKeyExchangeFactory.set(new ComponentClientKeyExchangeFactory.Entry(name, DiffieHellmanClientKeyExchange.group18Sha512(true, provider)));
        }

        @Override
        public ComponentClientKeyExchangeFactory update(ComponentClientKeyExchangeFactory clientKeyExchangeFactory, Provider provider) {
            return clientKeyExchangeFactory.set(new ComponentClientKeyExchangeFactory.Entry(name, DiffieHellmanClientKeyExchange.group18Sha512(true, provider)));
        }
    }

}
