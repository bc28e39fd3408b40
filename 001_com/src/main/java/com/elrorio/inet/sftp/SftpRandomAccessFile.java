/*
 * Gives random access to a remote file over SFTP by holding a server-issued handle and a local
 * file pointer. Each read or write sends the current pointer to the client as the offset and then
 * advances it by the bytes moved. The public constructor opens the handle from an SftpFile's file
 * system, then hands off to the protected constructor, which only stores a handle and client.
 * Reads, writes, pointer access and close are synchronized on the instance, so the pointer and
 * handle change together. After close clears the handle, reads and writes throw IOException, and
 * SftpException is rewrapped as IOException carrying only its message.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.file.JRandomAccessFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.util.ArgChecks;

import java.io.IOException;

public class SftpRandomAccessFile implements JRandomAccessFile {

    protected final SftpClient client;

    /**
     * A null handle means closed. close clears it only after the server close returns, so if that
     * call throws, the handle is kept and close can be retried.
     */
    protected byte[] handle = null;
    /**
     * The offset sent with the next read or write. Only successful transfers and setFilePointer
     * change it.
     */
    protected long filePointer = 0;
    /**
     * Stays null when the object is built through the protected constructor.
     */
    protected JFile file = null;

    private static final int[] STRING_MASK = {116, 109, 42, 47, 48};

    private static final String[] strings = {
        decode(""),
        decode("")
    };

    // XOR-decodes an entry of the obfuscated string table
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ STRING_MASK[i % STRING_MASK.length]);
        }
        return new String(chars).intern();
    }

    /**
     * Static so it can run inside the this(...) call before the instance exists. The file's file
     * system is cast to SftpClient, and the file is opened with empty attributes.
     */
    private static byte[] openHandle(SftpFile f, JFileOpenFlags flags, JAcl.Mask mask)
        throws SftpException {

        ArgChecks.notNull(f);
        ArgChecks.notNull(flags);
        ArgChecks.notNull(mask);

        SftpClient sftpClient = (SftpClient) f.getFileSystem();
        return sftpClient.open(f.getPath(), flags, mask, new SftpFileAttributes());
    }

    public SftpRandomAccessFile(SftpFile file, JFileOpenFlags flags, JAcl.Mask mask)
        throws SftpException {

        this(openHandle(file, flags, mask), (SftpClient) file.getFileSystem());

        this.file = file;
    }

    protected SftpRandomAccessFile(byte[] handle, SftpClient client) {

        ArgChecks.notNull(handle);
        ArgChecks.notNull(client);

        this.handle = handle;
        this.client = client;
    }

    public synchronized void close() throws IOException {

        if (handle == null) {
            return;
        }

        try {
            client.close(handle);
            handle = null;
        } catch (SftpException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    public synchronized long getFilePointer() {

        return filePointer;
    }

    public synchronized void setFilePointer(long filePointer) {

        // Rejects negative offsets, building the message from a fixed prefix and the rejected
        // value.
        ArgChecks.atLeast(filePointer, 0L, strings[1] + filePointer);
        this.filePointer = filePointer;
    }

    public synchronized int read() throws IOException {

        byte[] b = new byte[1];

        int c = read(b);

        // Masking turns a signed byte such as -1 into 255, so a negative result can only come from
        // read(byte[]) itself.
        return (c < 0) ? c : (b[0] & 0xFF);
    }

    public synchronized int read(byte[] b) throws IOException {

        return read(b, 0, b.length);
    }

    public synchronized int read(byte[] b, int offset, int length)
        throws IOException {

        ensureNotClosed();

        try {
            // A null reply is treated as end of file and mapped to -1. The reply may hold fewer
            // bytes than requested.
            byte[] data = client.read(handle, filePointer, length);

            if (data == null) {
                return -1;
            }

            // Copies at most length bytes. For example, asking for 100 and receiving 40 copies 40
            // and moves the pointer by 40.
            int length2 = (length > data.length) ? data.length : length;

            System.arraycopy(data, 0, b, offset, length2);

            filePointer += length2;

            return length2;

        } catch (SftpException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    public synchronized void write(int c) throws IOException {

        byte[] b = new byte[1];
        // Keeps only the low 8 bits, so 0x1FF is written as 0xFF.
        b[0] = (byte) (c & 0xFF);

        write(b);
    }

    public synchronized void write(byte[] b) throws IOException {

        write(b, 0, b.length);
    }

    public synchronized void write(byte[] b, int offset, int length)
        throws IOException {

        ensureNotClosed();

        // The client takes a whole array, so the requested slice is first copied into its own
        // array.
        byte[] b2 = new byte[length];

        System.arraycopy(b, offset, b2, 0, b2.length);

        try {
            client.write(handle, filePointer, b2);

            // Advances by the requested length. If the write throws, the pointer is left
            // unchanged.
            filePointer += length;

        } catch (SftpException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    public JFile getFile() {

	    return file;
    }

    protected void ensureNotClosed() throws IOException {

        if (handle == null) {
            throw new IOException(strings[0]);
        }
    }
}
