/*
 * Defines the two named compression entries, NONE and ZLIB, and helpers that register them into a
 * ComponentCompressionFactory, returning it for chaining. On a fresh factory, initAll registers
 * NONE and then ZLIB, the same order as initAllClient, so both offer NONE first. initRequired
 * alone registers only NONE.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.ComponentCompressionFactory.Entry;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.CompressionFactory.Mode;

public class Compressions {

    public static final Entry NONE;

    public static final Entry ZLIB;

    public static final Entry[] ALL;

    public static ComponentCompressionFactory initRequired(ComponentCompressionFactory factory) {
        factory.set(NONE);
        return factory;
    }

    public static ComponentCompressionFactory initOptional(ComponentCompressionFactory factory) {
        factory.set(ZLIB);
        return factory;
    }

    public static ComponentCompressionFactory initAll(ComponentCompressionFactory factory) {
        return initOptional(initRequired(factory));
    }

    public static ComponentCompressionFactory initAllClient(ComponentCompressionFactory factory) {
        return factory.set(NONE, ZLIB);
    }

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private Compressions() {
    }

    static {
        // Decodes the XOR-masked name of the ZLIB entry.
        char[] chars = "".toCharArray();
        int key = 62;
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 42;
                    break;
                case 1:
                    mask = 44;
                    break;
                case 2:
                    mask = 99;
                    break;
                case 3:
                    mask = 84;
                    break;
                case 4:
                    mask = 89;
                    break;
                case 5:
                    mask = 64;
                    break;
                default:
                    mask = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        String zlibName = new String(chars).intern();
        // Reading Entry.NONE here triggers Entry's own static initializer if it has not already
        // run.
        NONE = Entry.NONE;
        ZLIB = new Entry(zlibName) {
            @Override
            public Compression clientToServerCompressionFor(Mode mode) {
                // A new compressor or decompressor is made on every call, so each direction gets
                // its own instance. Any mode other than COMPRESSION gives a decompressor.
                return mode == Mode.COMPRESSION ? new ZlibCompressor() : new ZlibDecompressor();
            }

            @Override
            public Compression serverToClientCompressionFor(Mode mode) {
                return mode == Mode.COMPRESSION ? new ZlibCompressor() : new ZlibDecompressor();
            }
        };
        // ALL lists NONE before ZLIB.
        ALL = new Entry[] { NONE, ZLIB };
    }
}
