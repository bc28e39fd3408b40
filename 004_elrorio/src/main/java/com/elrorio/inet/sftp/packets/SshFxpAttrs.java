package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Title: SshFxpAttrs
 * Description: SFTP file attributes.
 */
public class SshFxpAttrs extends SftpPacket {

    /**
     * Type.
     */
    public static final int TYPE = 105;

    private static final String label;

    /**
     * File's attributes.
     */
    private final SftpFileAttributes attrs;

    /**
     * Creates from input stream.
     *
     * @param inputStream an input stream to read packet's data from.
     * @param encoding file names encoding
     * @return a Sftp packet.
     * @throws IOException is thrown in case of any I/O error.
     */
    public static SftpPacket readFrom(InputStream inputStream, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(inputStream);

        SftpPacket sftpPacket = new SshFxpAttrs(SftpFileAttributes.readFrom(inputStream, encoding));
        sftpPacket.setId(id);
        return sftpPacket;
    }

    /**
     * Creates packet instance.
     *
     * @param attrs file's attrs.
     * @throws NullPointerException if attrs is <b>null</b>.
     */
    public SshFxpAttrs(
        SftpFileAttributes attrs) {

        super(SshFxpAttrs.TYPE);

        ArgChecks.requireNonNull(attrs);

        this.attrs = attrs;
    }

    /**
     * Provides files attributes.
     *
     * @return a value of attrs.
     */
    public SftpFileAttributes getAttrs() {

        return this.attrs;
    }

    /**
     * Writes this packet into specified output stream.
     *
     * @param out an output stream.
     * @param encoding encoding to be used for paths encoding.
     * @throws IOException is thrown in case of any I/O error.
     */
    @Override
    public void writeTo(
        OutputStream out,
        String encoding)
        throws IOException {

        super.writeTo(out, encoding);

        this.attrs.writeTo(out, encoding);
    }

    /**
     * Description.
     *
     * @return string description.
     */
    @Override
    public String toString() {

        return label + this.attrs;
    }

    static {
        char[] chars = "".toCharArray();
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0: {
                    chars[i] ^= 23;
                    break;
                }
                case 1: {
                    chars[i] ^= 6;
                    break;
                }
                case 2: {
                    chars[i] ^= 97;
                    break;
                }
                case 3: {
                    chars[i] ^= 40;
                    break;
                }
                default: {
                    chars[i] ^= 49;
                    break;
                }
            }
        }
        label = new String(chars).intern();
    }
}
