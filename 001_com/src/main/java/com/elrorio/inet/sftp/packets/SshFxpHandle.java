/*
 * Models the SFTP handle response (type 102), which returns an opaque handle for something the
 * server opened. Unlike the requests here, it does not implement Dispatchable, so it is only read,
 * written and printed. readFrom parses the request id and then the handle, writeTo emits the
 * superclass header and the handle as an SSH string, and toString lists the handle bytes after the
 * decoded labels.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpHandle extends SftpPacket {
    public static final int TYPE = 102;

    /**
     * The same array reaches getHandle and writeTo without copying, so changing it after
     * construction changes what the packet writes.
     */
    private final byte[] handle;
    private static String[] strings;

    // Strings are stored obfuscated and decoded when the class is loaded.
    static {
        String[] decoded = new String[2];
        decoded[0] = decode("");
        decoded[1] = decode("");
        strings = decoded;
    }

    /**
     * Each character is XORed with a key that cycles through five values by index, so index 10
     * gives 10 % 5 = 0 and takes key 85. Interning lets equal results share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static SftpPacket readFrom(InputStream in) throws IOException {
        long id = SshUint32.readLongFrom(in);
        return new SshFxpHandle(id, SshString.readByteArrayFrom(in));
    }

    /**
     * Chains to the public constructor first, so the null check runs before the parsed id is set.
     */
    private SshFxpHandle(long id, byte[] handle) {
        this(handle);
        setId(id);
    }

    public SshFxpHandle(byte[] handle) {
        super(TYPE);

        ArgChecks.checkNotNull(handle);
        this.handle = handle;

    }

    public byte[] getHandle() {
        return handle;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeByteArrayTo(handle, out);
    }

    public String toString() {
        int flag = SftpFileAttributes.controlFlag;
        // Handle bytes print as signed decimals separated by single spaces, with no trailing
        // space.
        StringBuffer str = new StringBuffer(strings[0]);
        str.append(strings[1]);
        for (int i = 0; i < handle.length; i++) {
            str.append(handle[i]);
            if (flag != 0)
                break;
            if (i < handle.length - 1) {
                str.append(' ');
            }
        }
        return str.toString();
    }
}
