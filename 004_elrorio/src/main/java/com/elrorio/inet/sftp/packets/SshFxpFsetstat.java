package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Title: SshFxpFsetstat
 * Description: Sets attributes of an opened file.
 */
public class SshFxpFsetstat extends SftpPacket implements Dispatchable {

    /**
     * Type.
     */
    public static final int TYPE = 10;

    private static final String[] labels;

    /**
     * Handle.
     */
    private final byte[] handle;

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

        final byte[] handle = SshString.readValue(inputStream);
        final SftpFileAttributes attrs = SftpFileAttributes.readFrom(inputStream, encoding);
        SftpPacket sftpPacket = new SshFxpFsetstat(handle, attrs);
        sftpPacket.setId(id);
        return sftpPacket;
    }

    /**
     * Creates packet instance

     * @param handle file's handle or directory's handle.
     * @param attrs file's attrs.
     * @throws NullPointerException if handle is <b>null</b>.
     * @throws NullPointerException if attrs is <b>null</b>.
     */
    public SshFxpFsetstat(
        byte[] handle,
        SftpFileAttributes attrs) {

        super(SshFxpFsetstat.TYPE);

        ArgChecks.requireNonNull(handle);
        ArgChecks.requireNonNull(attrs);

        this.handle = handle;
        this.attrs = attrs;
    }

    /**
     * Provides handle.
     *
     * @return a value of handle.
     */
    public byte[] getHandle() {

        return this.handle;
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
     * @throws IOException is thrown in case of any I/O error.
     */
    @Override
    public void writeTo(
        OutputStream out,
        String encoding)
        throws IOException {

        super.writeTo(out, encoding);

        SshString.writeValue(this.handle, out);

        this.attrs.writeTo(out, encoding);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        ArgChecks.requireNonNull(dispatcher);

        return dispatcher.onSshFxpFsetstat(this);
    }

    /**
     * Description.
     *
     * @return string description.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(labels[2]);

        sb.append(labels[1]);

        for (int i = 0; i < this.handle.length; i++) {
            sb.append(this.handle[i]);
            if (i < this.handle.length - 1) {
                sb.append(' ');
            }
        }

        sb.append(labels[0]).append(this.attrs);

        return sb.toString();
    }

    static {
        String[] ss = new String[3];
        char[] chars = "".toCharArray();
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0: {
                    chars[i] ^= 13;
                    break;
                }
                case 1: {
                    chars[i] ^= 52;
                    break;
                }
                case 2: {
                    chars[i] ^= 99;
                    break;
                }
                case 3: {
                    chars[i] ^= 83;
                    break;
                }
                default: {
                    chars[i] ^= 2;
                    break;
                }
            }
        }
        ss[0] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0: {
                    chars[i] ^= 13;
                    break;
                }
                case 1: {
                    chars[i] ^= 52;
                    break;
                }
                case 2: {
                    chars[i] ^= 99;
                    break;
                }
                case 3: {
                    chars[i] ^= 83;
                    break;
                }
                default: {
                    chars[i] ^= 2;
                    break;
                }
            }
        }
        ss[1] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0: {
                    chars[i] ^= 13;
                    break;
                }
                case 1: {
                    chars[i] ^= 52;
                    break;
                }
                case 2: {
                    chars[i] ^= 99;
                    break;
                }
                case 3: {
                    chars[i] ^= 83;
                    break;
                }
                default: {
                    chars[i] ^= 2;
                    break;
                }
            }
        }
        ss[2] = new String(chars).intern();
        labels = ss;
    }
}
