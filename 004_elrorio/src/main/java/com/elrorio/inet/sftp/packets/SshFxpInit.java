package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Title: SshFxpInit
 * Description: SFTP version.
 */
public class SshFxpInit extends SftpPacket implements Dispatchable {

    private static final String label;

    /**
     * Type.
     */
    public static final int TYPE = 1;

    /**
     * Supported version.
     */
    private final int version;

    /**
     * Creates from input stream.
     *
     * @param inputStream an input stream to read packet's data from.
     * @param encoding file names encoding
     * @return a Sftp packet.
     * @throws IOException is thrown in case of any I/O error.
     */
    public static SftpPacket readFrom(InputStream inputStream, String encoding) throws IOException {
        return new SshFxpInit(SshUint32.readIntFrom(inputStream));
    }

    /**
     * Creates packet instance

     * @param version supported version.
     */
    public SshFxpInit(
        int version) {

        super(SshFxpInit.TYPE);

        this.version = version;
    }

    /**
     * Provides version.
     *
     * @return a value of version.
     */
    public int getVersion() {

        return this.version;
    }

    /**
     * Writes this packet into specified output stream.
     *
     * @param out an output stream.
     * @throws IOException is thrown in case of any I/O error.
     */
    @Override
    public void writeTo(OutputStream out,String encoding) throws IOException {
        ArgChecks.requireNonNull(out);

        SshByte.writeIntTo(this.type, out);

        SshUint32.writeIntTo(this.version, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        ArgChecks.requireNonNull(dispatcher);

        return dispatcher.onSshFxpInit(this);
    }



    /**
     * Description.
     *
     * @return string description.
     */
    @Override
    public String toString() {
        return label + this.version;
    }

    static {
        char[] chars = "".toCharArray();
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0: {
                    chars[i] ^= 65;
                    break;
                }
                case 1: {
                    chars[i] ^= 70;
                    break;
                }
                case 2: {
                    chars[i] ^= 92;
                    break;
                }
                case 3: {
                    chars[i] ^= 97;
                    break;
                }
                default: {
                    chars[i] ^= 103;
                    break;
                }
            }
        }
        label = new String(chars).intern();
    }
}
