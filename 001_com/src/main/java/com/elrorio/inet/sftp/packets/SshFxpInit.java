/*
 * Models the SFTP init packet (type 1), which announces a protocol version. It carries no request
 * id: readFrom reads only the version. writeTo writes the type byte and the version itself instead
 * of calling the superclass, which keeps the two symmetric. accept hands the packet to
 * PacketDispatcher.onSshFxpInit, and toString prints a decoded label followed by the version
 * number.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpInit extends SftpPacket implements Dispatchable {
    public static final int TYPE = 1;

    /**
     * Stored as given; the constructor accepts any int without a range check.
     */
    private final int version;
    private static String text;

    // The string is stored obfuscated and decoded when the class is loaded.
    static {
        text = decode("");
    }

    /**
     * XORs each character with a key chosen by its index mod 5; for example, index 6 gives 6 % 5 =
     * 1 and uses key 59.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Reads straight from the version, since this packet has no id to read first.
     */
    public static SftpPacket readFrom(InputStream in) throws IOException {
        return new SshFxpInit(SshUint32.readIntFrom(in));
    }

    public SshFxpInit(int version) {
        super(TYPE);

        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Skipping super.writeTo means no id is written. Adding one would break readers that, like
     * readFrom, expect the version right after the type.
     */
    public void writeTo(OutputStream out) throws IOException {
        ArgChecks.checkNotNull(out);

        // type is the inherited field set by super(TYPE), written here as a single byte and
        // followed by the version as a uint32.
        SshByte.writeIntTo(type, out);
        SshUint32.writeIntTo(version, out);
    }

    public SftpPacket accept(PacketDispatcher packetDispatcher) throws IOException {
        ArgChecks.checkNotNull(packetDispatcher);
        return packetDispatcher.onSshFxpInit(this);
    }

    public String toString() {
        StringBuffer str = new StringBuffer();
        str.append(text);
        str.append(version);
        return str.toString();
    }
}
