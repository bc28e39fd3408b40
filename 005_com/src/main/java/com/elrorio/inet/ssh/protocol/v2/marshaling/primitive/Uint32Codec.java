/*
 * Reads and writes 32-bit values through IntSerializer, exposing them as a Java int or as an
 * unsigned long, and keeps a static flag that is set to true when the class loads.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.primitive;

import com.elrorio.util.codec.IntSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Uint32Codec {

    private static boolean initialized;

	static {
		if (!isInitialized()) {
			setInitialized(true);
		}
	}

    private Uint32Codec() {
        // static helper class
    }

    public static int readValue(InputStream input) throws IOException {
        return IntSerializer.readInt(input);
    }

    /**
     * The mask drops sign extension, so an int of -1 becomes 4294967295.
     */
    public static long readLongValue(InputStream input) throws IOException {
        return ((long) readValue(input)) & 0xFFFFFFFFL;
    }

    public static void writeValue(int i, OutputStream output) throws IOException {
        IntSerializer.writeInt(i, output);
    }

    /**
     * Only the low 32 bits are kept, so 4294967295L writes the same bytes as -1, and any higher
     * bits are lost.
     */
    public static void writeValue(long l, OutputStream output) throws IOException {
        writeValue((int) l, output);
    }

    public static void setInitialized(boolean initialized) {
        Uint32Codec.initialized = initialized;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isUninitialized() {
        return !isInitialized();
    }
}
