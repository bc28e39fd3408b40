package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Title: SshFxpData
 * Description: Data from file.
 */
public class SshFxpData extends SftpPacket {

    /**
     * Type.
     */
    public static final int TYPE = 103;

    private static final String text;

    /**
     * Data.
     */
    private final byte[] data;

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
        return new SshFxpData(
            id,
            SshString.readValue(inputStream));
    }

    /**
     * Creates packet instance

     * @param id packet id.
     * @param data a data.
     * @throws NullPointerException if data is <b>null</b>.
     */
    private SshFxpData(
        long id,
        byte[] data) {

        this(data);

        this.setId(id);
    }

    /**
     * Creates packet instance.
     *
     * @param data a data.
     * @throws NullPointerException if data is <b>null</b>.
     */
    public SshFxpData(
        byte[] data) {

        this(data, 0, data.length);
    }

    /**
     * Creates packet instance holding a copy of the given range.
     *
     * @param sourceData source array.
     * @param offset start offset in the source array.
     * @param length number of bytes to copy.
     */
    public SshFxpData(
        byte[] sourceData,
        int offset,
        int length) {

        super(SshFxpData.TYPE);

        this.data = new byte[length];
        System.arraycopy(sourceData, offset, this.data, 0, this.data.length);
    }

    /**
     * Provides data.
     *
     * @return a value of data.
     */
    public byte[] getData() {

        return this.data;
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

        SshString.writeValue(this.data, out);
    }

    /**
     * Description.
     *
     * @return string description.
     */
    @Override
    public String toString() {
        return text;
    }

    static {
        char[] chars = "".toCharArray();
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0: {
                    chars[i] ^= 107;
                    break;
                }
                case 1: {
                    chars[i] ^= 6;
                    break;
                }
                case 2: {
                    chars[i] ^= 8;
                    break;
                }
                case 3: {
                    chars[i] ^= 50;
                    break;
                }
                default: {
                    chars[i] ^= 64;
                    break;
                }
            }
        }
        text = new String(chars).intern();
    }
}
