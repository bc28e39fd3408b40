/*
 * Wraps an open SFTP file handle as a random-access file. The public constructor opens the remote
 * path through the file's SftpClient, and each read or write then sends the handle with a locally
 * kept file pointer, which advances by the number of bytes moved. close releases the handle and
 * nulls it, after which ensureNotClosed makes further reads and writes throw IOException. The I/O
 * and pointer methods are synchronized, so updates to the pointer and handle from different
 * threads do not interleave. SftpException from the client is rethrown as IOException carrying
 * only its message.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JAcl$Mask;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.file.JRandomAccessFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.util.ArgChecks;

import java.io.IOException;

public class SftpRandomAccessFile implements JRandomAccessFile {

    protected final  SftpClient client;
    /**
     * Null means closed: set by the constructors and cleared only by close.
     */
    protected byte[] handle = null;
    /**
     * Offset sent with every read and write request; it is never fetched from the server and
     * starts at 0.
     */
    protected long   filePointer = 0L;
    /**
     * Set only by the public constructor; it stays null when an instance is built from a raw
     * handle.
     */
    protected JFile  file = null;

    private static final int[] TEXT_MASK = {41, 108, 26, 82, 32};
    private static final String[] TEXT = new String[2];

    static {
        TEXT[0] = decode("");
        TEXT[1] = decode("");
    }

    // XORs each character with a repeating five-value key
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (chars[index] ^ TEXT_MASK[index % 5]);
        }
        return new String(chars).intern();
    }
    
    /**
     * Static so it can run inside the this(...) call before the instance exists; it opens the path
     * with fresh SftpFileAttributes and returns the server's handle.
     */
    private static byte[] openHandle(SftpFile file, JFileOpenFlags flags, JAcl$Mask mask) throws SftpException {        
        ArgChecks.checkNotNull(file);
        ArgChecks.checkNotNull(flags);
        ArgChecks.checkNotNull(mask);

        SftpClient sftp = (SftpClient) file.getFileSystem();

        byte[] handle = sftp.open(file.getPath(), flags, mask, new SftpFileAttributes());
        
        return handle;
    }
    
    public SftpRandomAccessFile(SftpFile file, JFileOpenFlags flags, JAcl$Mask mask) throws SftpException {
        this(openHandle(file, flags, mask), (SftpClient) file.getFileSystem());
        this.file = file;
    }
    
    /**
     * Builds an instance over a handle that is already open; getFile then returns null.
     */
    protected SftpRandomAccessFile(byte[] handle, SftpClient client) {
        ArgChecks.checkNotNull(handle);
        ArgChecks.checkNotNull(client);

        this.handle = handle;
        this.client = client;
    }
    
    /**
     * A second call returns at once; the handle is cleared only after client.close succeeds, so a
     * failed close leaves the instance usable.
     */
    public synchronized void close() throws IOException {
        try {
            if (handle == null) {
                return;
            }
            
            client.close(handle);
            handle = null;
        } catch (SftpException e) {
            throw new IOException(e.getMessage());
        }
    }

    public synchronized long getFilePointer() {
        return filePointer;
    }
    
    public synchronized void setFilePointer(long filePointer) {
        // Rejects negative offsets only; a pointer past the end of the file is accepted.
        ArgChecks.checkNotLess(filePointer, 0L, TEXT[1] + filePointer);
        
        this.filePointer = filePointer;
    }
    
    public synchronized int read() throws IOException {
        byte[] b = new byte[1];
        
        // The byte is masked to 0..255 so that 0xFF comes back as 255 and cannot be mistaken for
        // the -1 end-of-file result.
        int read = read(b);
        
        if (read <= 0) {
            return read;
        } else {
            return b[0] & 0xFF;
        }
    }
    
    public synchronized int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public synchronized int read(byte[] b, int off, int len) throws IOException {
        ensureNotClosed();
        
        try {
            // The server may return fewer than len bytes, and a null result means end of file.
            byte[] data = client.read(handle, filePointer, len);
    
            if (data == null) {
                return -1;
            }
            
            // Clamps to what actually arrived: asking for 4096 and receiving 1000 copies 1000
            // bytes and advances the pointer by 1000.
            len = len > data.length ? data.length : len;
    
            System.arraycopy(data, 0, b, off, len);
            
            filePointer = filePointer + len;
            
            return len;
        } catch (SftpException e) {
            throw new IOException(e.getMessage());
        }
    }

    public synchronized void write(int b) throws IOException {
        byte[] data = new byte[1];
        data[0] = (byte) (b & 0xFF);

        write(data);
    }
    
    public synchronized void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    public synchronized void write(byte[] b, int off, int len) throws IOException {
        ensureNotClosed();
              
        // Copies the requested slice so the client is handed exactly len bytes starting at off.
        byte[] data = new byte[len];
        System.arraycopy(b, off, data, 0, data.length);

        try {
            client.write(handle, filePointer, data);
            // The pointer moves only after the write succeeds, so a failed write can be retried at
            // the same offset.
            filePointer = filePointer + len;
        } catch (SftpException e) {
            throw new IOException(e.getMessage());
        }
    }

    public JFile getFile() {
        return file;
    }
    
    protected void ensureNotClosed() throws IOException {
        if (handle == null) {
            throw new IOException(TEXT[0]);
        }
    }
}
