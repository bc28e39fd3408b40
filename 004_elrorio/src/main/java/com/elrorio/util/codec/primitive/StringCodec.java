/*
 * Writes a String as its bytes in a named charset, prefixed by their length, and reads it back.
 * ByteArrayCodec does the byte work, while Flags.toBytes and Flags.fromBytes do the conversion.
 * Each write variant pairs with the read variant that uses the same prefix encoding: supplied
 * codec, big-endian or little-endian. Instances fix both the length codec and the charset.
 */
package com.elrorio.util.codec.primitive;

import com.elrorio.util.Flags;
import com.elrorio.util.io.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StringCodec implements Codec<String> {

    /**
     * The prefix counts the bytes returned by Flags.toBytes, not the characters in data.
     */
    public static void writeString(String data, com.elrorio.util.ByteCodec uint, String charsetName, OutputStream out) throws IOException {
        ByteArrayCodec.writeBytes(Flags.toBytes(data, charsetName), uint, out);
    }

    public static void writeString(String data, String charsetName, OutputStream out) throws IOException {
        ByteArrayCodec.writeBytes(Flags.toBytes(data, charsetName), out);
    }

    public static void writeStringLittleEndian(String data, String charsetName, OutputStream out) throws IOException {
        ByteArrayCodec.writeBytesLittleEndian(Flags.toBytes(data, charsetName), out);
    }

    /**
     * The charset must match the one used to write, because Flags.fromBytes receives only the
     * payload bytes.
     */
    public static String readString(com.elrorio.util.ByteCodec uint, String charsetName, InputStream in) throws IOException {
        return Flags.fromBytes(ByteArrayCodec.readBytes(uint, in), charsetName);
    }

    public static String readString(String charsetName, InputStream in) throws IOException {
        return Flags.fromBytes(ByteArrayCodec.readBytes(in), charsetName);
    }

    public static String readStringLittleEndian(String charsetName, InputStream in) throws IOException {
        return Flags.fromBytes(ByteArrayCodec.readBytesLittleEndian(in), charsetName);
    }

    private final com.elrorio.util.ByteCodec uint;
    /**
     * Charset name passed to Flags on every read and write; it is not checked here.
     */
    private final String charsetName;

    public StringCodec(com.elrorio.util.ByteCodec uint, String charsetName) {
        this.uint = uint;
        this.charsetName = charsetName;
    }

    @Override
    public void write(String data, OutputStream out) throws IOException {
        writeString(data, uint, charsetName, out);
    }

    @Override
    public String read(InputStream in) throws IOException {
        return readString(uint, charsetName, in);
    }

}
