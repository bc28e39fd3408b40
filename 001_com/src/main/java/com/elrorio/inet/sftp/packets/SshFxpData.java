/*
 * Models the SFTP data response (type 103), which carries a block of bytes. Unlike the request
 * packets here, it does not implement Dispatchable and has no accept method. It is built either by
 * readFrom from a stream or by a caller slicing a byte array, and writeTo emits the superclass
 * header followed by the bytes as an SSH string.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpData extends SftpPacket {
    public static final int TYPE = 103;

    /**
     * Always a private copy sized to exactly the requested length, but getData returns this array
     * itself rather than a copy.
     */
    private final byte[] data;
    private static String text;

    // The string is stored obfuscated and decoded when the class is loaded.
    static {
        text = decode("");
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static SftpPacket readFrom(InputStream in) throws IOException {
        long id = SshUint32.readLongFrom(in);
        return new SshFxpData(id, SshString.readByteArrayFrom(in));
    }

    private SshFxpData(long id, byte[] data) {
        this(data);
        setId(id);
    }

    /**
     * A null array fails here on data.length before any copy is made.
     */
    public SshFxpData(byte[] data) {
        this(data, 0, data.length);
    }

    /**
     * A negative length fails in the array allocation. Otherwise System.arraycopy throws
     * IndexOutOfBoundsException when the range leaves data; for example, offset 4 with length 10
     * on a 12-byte array is rejected because 4 + 10 > 12.
     */
    public SshFxpData(byte[] data, int offset, int length) {
        super(TYPE);

        this.data = new byte[length];
        System.arraycopy(data, offset, this.data, 0, this.data.length);
    }

    public byte[] getData() {
        return data;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeByteArrayTo(data, out);
    }

    /**
     * Returns only the fixed label; the data bytes are never included, whatever their size.
     */
    public String toString() {
        return text;
    }
}
