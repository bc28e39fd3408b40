package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Title: SshFxpLstat
 * Description: Path's metadata.
 */
public class SshFxpLstat extends SftpPacket implements Dispatchable {

    /**
     * Type.
     */
    public static final int TYPE = 7;

    private static final String text;

    /**
     * Path.
     */
    private final String path;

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
        SftpPacket sftpPacket = new SshFxpLstat(SshString.readValue(inputStream, encoding));
        sftpPacket.setId(id);
        return sftpPacket;
    }

    /**
     * Creates packet instance

     * @param path path.
     * @throws NullPointerException if path is <b>null</b>.
     */
    public SshFxpLstat(
        String path) {

        super(SshFxpLstat.TYPE);

        ArgChecks.requireNonNull((Object) path);

        this.path = path;
    }

    /**
     * Provides path.
     *
     * @return a value of path.
     */
    public String getPath() {

        return this.path;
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

        SshString.writeValue(this.path, encoding, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        ArgChecks.requireNonNull(dispatcher);

        return dispatcher.onSshFxpLstat(this);
    }

    /**
     * Description.
     *
     * @return string description.
     */
    @Override
    public String toString() {
        return text + this.path;
    }

    static {
        char[] chars = "".toCharArray();
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0: {
                    chars[i] ^= 26;
                    break;
                }
                case 1: {
                    chars[i] ^= 22;
                    break;
                }
                case 2: {
                    chars[i] ^= 36;
                    break;
                }
                case 3: {
                    chars[i] ^= 28;
                    break;
                }
                default: {
                    chars[i] ^= 103;
                    break;
                }
            }
        }
        text = new String(chars).intern();
    }
}
