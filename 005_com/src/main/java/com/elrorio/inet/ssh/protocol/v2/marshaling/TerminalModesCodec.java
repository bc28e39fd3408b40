/*
 * Reads and writes a terminal-modes list carried as one length-prefixed string. Inside the string,
 * each mode is an opcode byte followed by a uint32 value, and the list ends with a zero opcode.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.TerminalMode;
import com.elrorio.util.codec.ByteCodec;
import com.elrorio.util.io.ByteSliceInputStream;
import com.elrorio.util.io.GrowableByteArrayOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

public class TerminalModesCodec {

    /**
     * Opcode 0 ends the list, so readMode stops at the first zero byte found where an opcode is
     * expected.
     */
    private static final byte endOpcode = (byte) 0;

    public static List<TerminalMode> readValue(InputStream is) throws IOException {
        // The whole string is read up front, so parsing the modes works on that byte array alone
        // and never reads further into the message stream.
        byte[] data = StringCodec.readValue(is);

        ByteSliceInputStream bis = new ByteSliceInputStream(data);
        List<TerminalMode> result = new LinkedList<TerminalMode>();
        TerminalMode mode;
        while((mode=readMode(bis))!=null) {
            result.add(mode);
        }
        return result;
    }

    public static void writeValue(List<TerminalMode> modes, OutputStream os) throws IOException {
        GrowableByteArrayOutputStream bos = new GrowableByteArrayOutputStream();
        for(TerminalMode mode : modes) {
            writeMode(mode, bos);
        }
        // The terminator goes after all the modes, and the buffered bytes are then written as a
        // single length-prefixed string.
        ByteCodec.writeByte(endOpcode, bos);
        StringCodec.writeValue(bos.getBuffer(), 0, bos.size(), os);
    }

    private static TerminalMode readMode(InputStream is) throws IOException {
        // The byte is masked to an unsigned value, so byte 0xC0, which is -64 as a Java byte,
        // becomes opcode 192.
        int opcode = (ByteCodec.readByte(is)) & 0xff;
        if(opcode==0)
            return null;

        int value = Uint32Codec.readValue(is);
        return new TerminalMode(opcode, value);
    }

    private static void writeMode(TerminalMode mode, OutputStream os) throws IOException {
        ByteCodec.writeByte((byte) mode.opcode, os);
        Uint32Codec.writeValue(mode.value, os);
    }

    /**
     * The private constructor leaves the class with static methods only.
     */
    private TerminalModesCodec() {}
}
