package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Title: SshFxpHandle
 * Description: Opened file's handle.
 */
public class SshFxpHandle extends SftpPacket {

    /**
     * Type.
     */
    public static final int TYPE = 102;

    private static final String[] labels;

    /**
     * Handle.
     */
    private final byte[] handle;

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
        return new SshFxpHandle(
            id,
            SshString.readValue(inputStream));
    }

    /**
     * Creates packet instance

     * @param id packet id.
     * @param handle file's handle or directory's handle.
     * @throws NullPointerException if handle is <b>null</b>.
     */
    private SshFxpHandle(
        long id,
        byte[] handle) {

        this(handle);

        this.setId(id);
    }

    /**
     * Creates packet instance.
     *
     * @param handle file's handle or directory's handle.
     * @throws NullPointerException if handle is <b>null</b>.
     */
    public SshFxpHandle(byte[] handle) {

        super(SshFxpHandle.TYPE);

        ArgChecks.requireNonNull(handle);

        this.handle = handle;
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
    }

    /**
     * Description.
     *
     * @return string description.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(labels[1]);
        sb.append(labels[0]);

        for (int i = 0; i < this.handle.length; i++) {
            sb.append(this.handle[i]);
            if (i < this.handle.length - 1) {
                sb.append(' ');
            }
        }

        return sb.toString();
    }

    static {
        String[] ss = new String[2];
        char[] chars = "".toCharArray();
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0: {
                    chars[i] ^= 68;
                    break;
                }
                case 1: {
                    chars[i] ^= 21;
                    break;
                }
                case 2: {
                    chars[i] ^= 16;
                    break;
                }
                case 3: {
                    chars[i] ^= 61;
                    break;
                }
                default: {
                    chars[i] ^= 5;
                    break;
                }
            }
        }
        ss[0] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0: {
                    chars[i] ^= 68;
                    break;
                }
                case 1: {
                    chars[i] ^= 21;
                    break;
                }
                case 2: {
                    chars[i] ^= 16;
                    break;
                }
                case 3: {
                    chars[i] ^= 61;
                    break;
                }
                default: {
                    chars[i] ^= 5;
                    break;
                }
            }
        }
        ss[1] = new String(chars).intern();
        labels = ss;
    }
}
