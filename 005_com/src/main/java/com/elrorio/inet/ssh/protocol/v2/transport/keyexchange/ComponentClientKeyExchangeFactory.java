/*
 * Keeps a registry of client key exchange implementations keyed by algorithm name, and hands them
 * out by that name. Entries come in through the constructor or set. keyExchanges reports the names
 * in the order they were first added. keyExchangeFor fails with IllegalArgumentException for a
 * name that was never registered, rather than returning null.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.util.ArgChecks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ComponentClientKeyExchangeFactory implements ClientKeyExchangeFactory {

	/**
	 * Keyed by Entry.name. It is a LinkedHashMap, so iteration follows first insertion, and
	 * re-adding an existing name replaces its value but keeps its original position.
	 */
	private final Map<String, Entry> entries;

    /**
     * @param entries mapping of algorithm name to component client key exchange instance
     */
    public ComponentClientKeyExchangeFactory(Entry ... entries) {
        // The map has to exist before set runs, because set writes into it. With no arguments the
        // factory starts empty and keyExchanges returns an empty list.
        this.entries = new LinkedHashMap<String, Entry>();
		set(entries);
    }

	/**
     * Add the specified client key exchange, mapped by algorithm name.
     * @param entries the key exchange entry
     * @return this factory
     */
	public ComponentClientKeyExchangeFactory set(Entry ... entries) {
		// A later entry with the same name overwrites the earlier one. A null element throws
		// NullPointerException on e.name, after any earlier elements of the same call have already
		// been stored.
		for (Entry e: entries) this.entries.put(e.name, e);
		// Returning this allows chained calls, e.g. new
		// ComponentClientKeyExchangeFactory().set(a).set(b).
		return this;
	}

	@Override
	public List<String> keyExchanges() {
		// Returns a fresh copy, so callers may change the list without affecting the registry.
		return new ArrayList<String>(entries.keySet());
	}

    @Override
    public ClientKeyExchange keyExchangeFor(String name) {
        // A name with no entry propagates the IllegalArgumentException thrown by entryFor.
        return entryFor(name).clientKeyExchange;
    }

	@Override
	public String toString() {
		return new StringBuilder().append(messages[1]).append(entries).append('}').toString();
	}

	private Entry entryFor(String name) {
        Entry entry = entries.get(name);
        // The exception message is the first string of the messages table followed by the
        // requested name.
        if (entry == null) throw new IllegalArgumentException(new StringBuilder().append(messages[0]).append(name).toString());
        return entry;
    }

    /**
     * Pairs an algorithm name with its implementation. Both are final, checked with
     * ArgChecks.checkNotNull and set once, so map keys stay consistent with entry names.
     */
    public static class Entry {
        public final String name;
        public final ClientKeyExchange clientKeyExchange;

        public Entry(String name, ClientKeyExchange clientKeyExchange) {
			ArgChecks.checkNotNull((Object)name);
            this.name = name;
			ArgChecks.checkNotNull(clientKeyExchange);
            this.clientKeyExchange = clientKeyExchange;
        }

		@Override
	    public String toString() {
			return new StringBuilder().append(messages[0]).append(name).append('\'').append(messages[1]).append(clientKeyExchange).append('}').toString();
	    }

        private static int state = 24;

        public static void setState(int state) {
            Entry.state = state;
        }

        public static int getState() {
            return state;
        }

        public static int checkState() {
            if (getState() != 0) {
                return 0;
            }
            return 59;
        }

        static {
            String KeyAlgo = "";
            int KeyLen = KeyAlgo.length();
            int KeyInd = -1;
            int KeyArtLen = 13;
            String[] KeyArt = new String[2];
            int KeyPos1 = 0;
            while(true) {
                char[] KeyPrim = KeyAlgo.substring(++KeyInd, Math.min(KeyInd + KeyArtLen, KeyAlgo.length())).toCharArray();
                int KeyLim = KeyPrim.length;
                int KeyPos2 = 0;
                while (KeyLim > KeyPos2) {
                    KeyPrim[KeyPos2] ^= 18 ^ (KeyPos2 % 7 == 6 ? 14 : KeyPos2 % 7 == 5 ? 14 : KeyPos2 % 7 == 4 ? 4 : KeyPos2 % 7 == 3 ? 107 : KeyPos2 % 7 == 2 ? 55 : KeyPos2 % 7 == 1 ? 98 : 53);
                    ++KeyPos2;
                }
                String KeyMask = new String(KeyPrim).intern();
                KeyArt[KeyPos1++] = KeyMask;
                KeyInd += KeyArtLen;
                if (KeyInd < KeyLen) {
                    KeyArtLen = KeyAlgo.charAt(KeyInd);
                } else break;
            }
            messages = KeyArt;
        }

        private static final String[] messages;
    }


    static {
        String SpecValue = "";
        int SpecLen = SpecValue.length();
        int SpecInd = -1;
        int SpecArtLen = 23;
        String[] SpecArt = new String[2];
        int SpecPos = 0;
        while(true) {
            char[] SpecPrim = SpecValue.substring(++SpecInd, Math.min(SpecInd + SpecArtLen, SpecValue.length())).toCharArray();
            int SpecPos1 = 0;
            int SpecLim = SpecPrim.length;
            while (SpecLim > SpecPos1) {
                SpecPrim[SpecPos1] ^= 108 ^ (SpecPos1 % 7 == 6 ? 24 : SpecPos1 % 7 == 5 ? 18 : SpecPos1 % 7 == 4 ? 82 : SpecPos1 % 7 == 3 ? 35 : SpecPos1 % 7 == 2 ? 76 : SpecPos1 % 7 == 1 ? 100 : 74);
                ++SpecPos1;
            }
            String SpecArtif = new String(SpecPrim).intern();
            SpecArt[SpecPos++] = SpecArtif;
            SpecInd += SpecArtLen;
            if (SpecInd < SpecLen) {
                SpecArtLen = SpecValue.charAt(SpecInd);
            } else break;
        }
        messages = SpecArt;
    }


    private static final String[] messages;

    private static IllegalArgumentException rethrow(IllegalArgumentException iae) {
        return iae;
    }

}
