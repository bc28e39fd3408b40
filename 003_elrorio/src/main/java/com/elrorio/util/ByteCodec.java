/*
 * Declares paired read and write operations that turn each Java primitive into bytes at an offset
 * in an array and back. Each write returns a byte array, and byte order and width are left to the
 * implementation.
 */
package com.elrorio.util;

public interface ByteCodec {

    boolean readBoolean(byte[] in, int offset);

    char readChar(byte[] in, int offset);

    short readShort(byte[] in, int offset);

    int readInt(byte[] in, int offset);

    long readLong(byte[] in, int offset);

    float readFloat(byte[] in, int offset);

    double readDouble(byte[] in, int offset);

    byte[] writeBoolean(boolean b, byte[] out, int offset);

    byte[] writeChar(char c, byte[] out, int offset);

    byte[] writeShort(short s, byte[] out, int offset);

    byte[] writeInt(int i, byte[] out, int offset);

    byte[] writeLong(long l, byte[] out, int offset);

    byte[] writeFloat(float f, byte[] out, int offset);

    byte[] writeDouble(double d, byte[] out, int offset);
}
